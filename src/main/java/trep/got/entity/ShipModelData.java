/*
 * Loads one vessel model per variant on first request and keeps it for later calls. load parses
 * the JSON resource into lookups of cubes and groups keyed by uuid, then walks the outliner to
 * link them into a tree of GroupNode and CubeNode. That tree is walked again to collect boxes,
 * which give the fallback pivot, the bounds for fallback seats and the hull boxes. The lowest
 * seat's height then sets the support threshold handed to PlatformHullFactory.mergeBoxes.
 */
package trep.got.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;

import org.joml.Vector3f;

import trep.got.vehicle.platform.PlatformHull;
import trep.got.vehicle.platform.PlatformHullFactory;

/**
 * A vessel's model read once from its model file: the render tree, the texture size, the pivot
 * the ship turns around, the seats and the hull boxes for platform collision. Local positions are
 * model pixels divided by 16.
 */
public final class ShipModelData {
	/**
	 * Filled by get through computeIfAbsent, so each variant is loaded once; if load throws,
	 * nothing is stored and the next call tries again.
	 */
	private static final Map<VesselVariant, ShipModelData> INSTANCES = new EnumMap<>(VesselVariant.class);
	/**
	 * A box supports standing when its top reaches half a block below the lowest seat.
	 */
	private static final double SUPPORT_BELOW_SEAT = 0.5D;

	private final GroupNode root;
	private final int textureWidth;
	private final int textureHeight;
	/**
	 * In blocks, from the pivot group's origin, or from modelBounds when no group is named
	 * "pivot".
	 */
	private final class_243 pivot;
	private final List<SeatAnchor> seats;
	private final PlatformHull platformHull;

	private ShipModelData(GroupNode root, int textureWidth, int textureHeight, class_243 pivot, List<SeatAnchor> seats, PlatformHull platformHull) {
		this.root = root;
		this.textureWidth = textureWidth;
		this.textureHeight = textureHeight;
		this.pivot = pivot;
		// List.copyOf gives an unmodifiable list, so seats() can return it directly; it throws on
		// a null element.
		this.seats = List.copyOf(seats);
		this.platformHull = platformHull;
	}

	public static ShipModelData get(VesselVariant variant) {
		// A null variant maps to SHIP, so get(null) and get(SHIP) return the same instance.
		var resolved = variant == null ? VesselVariant.SHIP : variant;
		return INSTANCES.computeIfAbsent(resolved, ShipModelData::load);
	}

	public GroupNode root() {
		return this.root;
	}

	public int textureWidth() {
		return this.textureWidth;
	}

	public int textureHeight() {
		return this.textureHeight;
	}

	public class_243 pivot() {
		return this.pivot;
	}

	public List<SeatAnchor> seats() {
		return this.seats;
	}

	public PlatformHull platformHull() {
		return this.platformHull;
	}

	/**
	 * Reads a model JSON with resolution, elements, groups and outliner. Seats come from groups
	 * named "seat1", "seat2" and so on in number order, or from the variant's fallback layout when
	 * the model has none. The pivot is a "pivot" group's origin, else the centre of all cubes.
	 * Every cube except flat sail cloth becomes a hull box. Throws IllegalStateException when the
	 * resource or a root group is missing, or on read failure.
	 */
	private static ShipModelData load(VesselVariant variant) {
		// getResourceAsStream returns null instead of throwing for a missing path, hence the
		// explicit check; try-with-resources closes the stream on every exit.
		try (var stream = ShipModelData.class.getResourceAsStream(variant.modelResourcePath())) {
			if (stream == null) {
				throw new IllegalStateException("Missing ship model resource " + variant.modelResourcePath());
			}

			// A missing "resolution", "width" or "height" entry fails here with an unchecked
			// exception rather than the IllegalStateException below.
			var rootJson = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
			var resolution = rootJson.getAsJsonObject("resolution");
			var textureWidth = resolution.get("width").getAsInt();
			var textureHeight = resolution.get("height").getAsInt();

			// Cubes and groups are indexed before the outliner is read, because the outliner
			// refers to both only by uuid.
			var cubesById = parseCubes(rootJson.getAsJsonArray("elements"));
			var groupsById = parseGroups(rootJson.getAsJsonArray("groups"));
			var root = parseOutliner(rootJson.getAsJsonArray("outliner"), cubesById, groupsById);
			if (root == null) {
				throw new IllegalStateException("Ship model outliner did not contain a root group");
			}

			List<class_238> allBoxes = new ArrayList<>();
			List<class_238> hullBoxes = new ArrayList<>();
			collectBoxes(root, allBoxes, hullBoxes);
			class_238 modelBounds = PlatformHull.enclose(allBoxes);
			// When every cube is flat sail cloth, there are no hull boxes, so the whole model's
			// bounds stand in for fallback seat placement.
			class_238 hullBounds = hullBoxes.isEmpty() ? modelBounds : PlatformHull.enclose(hullBoxes);

			// groupsById is a HashMap, so if several groups are named "pivot", which one is found
			// first is not defined.
			var pivotGroup = groupsById.values().stream().filter(group -> "pivot".equals(group.name())).findFirst();
			// Origins are in model pixels; an origin of (24, 8, -16) gives a pivot of (1.5, 0.5,
			// -1.0).
			class_243 pivot = pivotGroup
				.map(group -> new class_243(group.origin().x() / 16.0D, group.origin().y() / 16.0D, group.origin().z() / 16.0D))
				.orElseGet(() -> modelBounds.method_1005());

			List<SeatAnchor> seats = parseSeats(groupsById);
			if (seats.isEmpty()) {
				seats = variant.createFallbackSeats(hullBounds);
			}
			// With seats at y 1.0 and 0.75, lowestSeatY is 0.75 and the threshold passed on is
			// 0.25; hullBounds.field_1325 is used only if the seat list is still empty.
			double lowestSeatY = seats.stream().mapToDouble(seat -> seat.localPos().field_1351).min().orElse(hullBounds.field_1325);

			return new ShipModelData(root, textureWidth, textureHeight, pivot, seats,
				PlatformHullFactory.mergeBoxes(hullBoxes, lowestSeatY - SUPPORT_BELOW_SEAT));
		} catch (IOException exception) {
			throw new IllegalStateException("Failed to read ship model data for " + variant.id(), exception);
		}
	}

	private static List<SeatAnchor> parseSeats(Map<String, GroupTemplate> groupsById) {
		List<GroupTemplate> seatGroups = new ArrayList<>();
		for (var group : groupsById.values()) {
			if (seatNumber(group.name()) >= 0) {
				seatGroups.add(group);
			}
		}
		// Sorting by number puts a bare "seat" (0) ahead of "seat1"; two names with the same
		// number, like "seat2" and "seat02", keep their HashMap iteration order.
		seatGroups.sort(Comparator.comparingInt(group -> seatNumber(group.name())));
		List<SeatAnchor> seats = new ArrayList<>();
		for (var group : seatGroups) {
			seats.add(new SeatAnchor(group.name(), new class_243(group.origin().x() / 16.0D, group.origin().y() / 16.0D, group.origin().z() / 16.0D)));
		}
		return seats;
	}

	/**
	 * "seat" alone is number 0 and "seat3" is 3; any other name gives -1.
	 */
	private static int seatNumber(String name) {
		// The match is case-sensitive, so "Seat1" is not a seat.
		if (!name.startsWith("seat")) {
			return -1;
		}
		String digits = name.substring("seat".length());
		if (digits.isEmpty()) {
			return 0;
		}
		// A digit run beyond int range, such as "seat99999999999", passes this check and then
		// makes parseInt throw NumberFormatException.
		for (int index = 0; index < digits.length(); index++) {
			if (!Character.isDigit(digits.charAt(index))) {
				return -1;
			}
		}
		return Integer.parseInt(digits);
	}

	/**
	 * Walks the tree depth first in outliner order; every cube goes into allBoxes, and only cubes
	 * that are not sail cloth go into hullBoxes.
	 */
	private static void collectBoxes(GroupNode group, List<class_238> allBoxes, List<class_238> hullBoxes) {
		for (var child : group.children()) {
			if (child instanceof GroupNode childGroup) {
				collectBoxes(childGroup, allBoxes, hullBoxes);
			} else if (child instanceof CubeNode cube) {
				// Cube corners are absolute model positions; group rotations are not applied.
				var box = new class_238(
					cube.from().x() / 16.0D, cube.from().y() / 16.0D, cube.from().z() / 16.0D,
					cube.to().x() / 16.0D, cube.to().y() / 16.0D, cube.to().z() / 16.0D);
				allBoxes.add(box);
				// Sail cloth is drawn as a bending sheet and never blocks, matching the renderer's
				// test: flat in Z and named like a sail.
				boolean flatZ = Math.abs(cube.to().z() - cube.from().z()) < 1.0E-5F;
				// Both tests must hold: a thin cube named "Mast" or a thick one named "MainSail"
				// still becomes a hull box.
				if (!(flatZ && cube.name().toLowerCase().contains("sail"))) {
					hullBoxes.add(box);
				}
			}
		}
	}

	private static Map<String, CubeNode> parseCubes(JsonArray elements) {
		Map<String, CubeNode> cubesById = new HashMap<>();
		for (var element : elements) {
			var object = element.getAsJsonObject();
			// Entries without a uuid, or with a type other than "cube", are skipped, so the
			// outliner can never resolve to them.
			if (!object.has("uuid") || !"cube".equals(object.get("type").getAsString())) {
				continue;
			}

			var from = readVector(object.getAsJsonArray("from"));
			var to = readVector(object.getAsJsonArray("to"));
			// A missing origin or rotation defaults to the zero vector.
			var origin = object.has("origin") ? readVector(object.getAsJsonArray("origin")) : new Vector3f();
			var rotation = object.has("rotation") ? readVector(object.getAsJsonArray("rotation")) : new Vector3f();

			// Collected in an EnumMap, then frozen with Map.copyOf before being stored in the
			// CubeNode.
			Map<class_2350, FaceUv> faces = new EnumMap<>(class_2350.class);
			var faceObject = object.getAsJsonObject("faces");
			for (var faceEntry : faceObject.entrySet()) {
				var direction = parseDirection(faceEntry.getKey());
				if (direction == null) {
					continue;
				}

				var uvArray = faceEntry.getValue().getAsJsonObject().getAsJsonArray("uv");
				// The four uv values are read in order as u0, v0, u1, v1.
				faces.put(direction, new FaceUv(uvArray.get(0).getAsFloat(), uvArray.get(1).getAsFloat(), uvArray.get(2).getAsFloat(), uvArray.get(3).getAsFloat()));
			}

			// If two cubes share a uuid, the later one replaces the earlier; mirror_uv defaults to
			// false when absent.
			cubesById.put(object.get("uuid").getAsString(), new CubeNode(object.get("name").getAsString(), from, to, origin, rotation, object.has("mirror_uv") && object.get("mirror_uv").getAsBoolean(), Map.copyOf(faces)));
		}

		return cubesById;
	}

	private static Map<String, GroupTemplate> parseGroups(JsonArray groups) {
		Map<String, GroupTemplate> groupsById = new HashMap<>();
		// Without a "groups" array, every outliner object resolves as a cube or null, so
		// parseOutliner finds no root and load throws.
		if (groups == null) {
			return groupsById;
		}
		for (var element : groups) {
			var object = element.getAsJsonObject();
			var uuid = object.get("uuid").getAsString();
			groupsById.put(uuid, new GroupTemplate(uuid, object.get("name").getAsString(), object.has("origin") ? readVector(object.getAsJsonArray("origin")) : new Vector3f(), object.has("rotation") ? readVector(object.getAsJsonArray("rotation")) : new Vector3f()));
		}

		return groupsById;
	}

	/**
	 * Only the first top-level entry that resolves to a group is kept; any top-level entries after
	 * it are ignored.
	 */
	private static GroupNode parseOutliner(JsonArray outliner, Map<String, CubeNode> cubesById, Map<String, GroupTemplate> groupsById) {
		for (var child : outliner) {
			var parsed = parseOutlinerNode(child, cubesById, groupsById);
			if (parsed instanceof GroupNode group) {
				return group;
			}
		}

		return null;
	}

	/**
	 * A string entry is a cube uuid; an object is a group, unless its uuid has no group template,
	 * in which case it is looked up as a cube.
	 */
	private static RenderNode parseOutlinerNode(JsonElement element, Map<String, CubeNode> cubesById, Map<String, GroupTemplate> groupsById) {
		if (element.isJsonPrimitive()) {
			return cubesById.get(element.getAsString());
		}

		var object = element.getAsJsonObject();
		var uuid = object.get("uuid").getAsString();
		var template = groupsById.get(uuid);

		if (template == null) {
			// An unknown uuid yields null here, and callers drop null children.
			return cubesById.get(uuid);
		}

		List<RenderNode> children = new ArrayList<>();
		for (var child : object.getAsJsonArray("children")) {
			var parsed = parseOutlinerNode(child, cubesById, groupsById);
			if (parsed != null) {
				children.add(parsed);
			}
		}

		// Name, origin and rotation come from the group template; the outliner supplies only the
		// child order.
		return new GroupNode(template.uuid(), template.name(), template.origin(), template.rotation(), List.copyOf(children));
	}

	private static Vector3f readVector(JsonArray array) {
		return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
	}

	/**
	 * Face names not listed here return null, and parseCubes skips that face.
	 */
	private static class_2350 parseDirection(String name) {
		return switch (name) {
			case "north" -> class_2350.field_11043;
			case "south" -> class_2350.field_11035;
			case "east" -> class_2350.field_11034;
			case "west" -> class_2350.field_11039;
			case "up" -> class_2350.field_11036;
			case "down" -> class_2350.field_11033;
			default -> null;
		};
	}

	/**
	 * Sealed to the two node kinds, so the instanceof branches in collectBoxes and parseOutliner
	 * cover every node.
	 */
	public sealed interface RenderNode permits GroupNode, CubeNode {}

	public record GroupNode(
		String uuid,
		String name,
		Vector3f origin,
		Vector3f rotation,
		List<RenderNode> children
	) implements RenderNode {}

	public record CubeNode(
		String name,
		Vector3f from,
		Vector3f to,
		Vector3f origin,
		Vector3f rotation,
		boolean mirrorUv,
		Map<class_2350, FaceUv> faces
	) implements RenderNode {}

	/**
	 * Holds a group's data from the "groups" array before parseOutlinerNode attaches its children.
	 */
	private record GroupTemplate(
		String uuid,
		String name,
		Vector3f origin,
		Vector3f rotation
	) {}

	public record FaceUv(
		float u0,
		float v0,
		float u1,
		float v1
	) {}

	/**
	 * A named seat and its local position.
	 */
	public record SeatAnchor(String name, class_243 localPos) {}
}
