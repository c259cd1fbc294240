/*
 * Loads dragon models from JSON resources into a tree of group and cube nodes with keyframed
 * animation clips, and caches one instance per model type. It can also compose a modular model by
 * grafting part groups from several source models under a single body group. get(DragonModelType)
 * loads lazily through load. get(DragonEntity) returns either that plain model or a composed one,
 * cached under a key built from base type, animation type and encoded parts. seatOffset,
 * fireOutputOffset and fireOutputDirection build an animation state from the entity, walk the tree
 * with resolvePose layering walk, fly, dive, idle and fire per group, and read the transform of a
 * named group.
 */
package trep.got.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import trep.got.entity.dragon.DragonModelPartGroup;
import trep.got.entity.dragon.DragonModelParts;
import trep.got.entity.dragon.DragonOrigin;

public final class DragonModelData {

	public static final class_2960 MODEL_ID = class_2960.method_60655("agob", "dragon");

	/**
	 * Plain models, one per type, filled by computeIfAbsent on first request and never removed,
	 * since only this class can reach the map.
	 */
	private static final Map<DragonModelType, DragonModelData> INSTANCES = new EnumMap<>(DragonModelType.class);
	/**
	 * Composed models keyed by the string built in get(DragonEntity), filled once per key and
	 * never removed.
	 */
	private static final Map<String, DragonModelData> MODULAR_INSTANCES = new HashMap<>();

	/**
	 * First group found at the top level of the outliner; every named group and cube this class
	 * reads hangs below it.
	 */
	private final GroupNode root;
	private final int textureWidth;
	private final int textureHeight;
	/**
	 * Rest-pose seat position: the seat group's origin divided by 16 with 0.18 added to y. The
	 * animated seatOffset falls back to it when no group named seat is found.
	 */
	private final class_243 seatOffset;
	/**
	 * Negated lowest rest-pose corner y, so translating by it lifts the lowest counted cube to y =
	 * 0; a lowest corner at -0.25 gives 0.25.
	 */
	private final float groundOffset;
	private final Map<String, AnimationClip> animations;

	private DragonModelData(GroupNode root, int textureWidth, int textureHeight, class_243 seatOffset, float groundOffset, Map<String, AnimationClip> animations) {
		this.root = root;
		this.textureWidth = textureWidth;
		this.textureHeight = textureHeight;
		this.seatOffset = seatOffset;
		this.groundOffset = groundOffset;
		// Callers pass mutable HashMaps, so the copy keeps later changes to those maps from
		// reaching this instance.
		this.animations = Map.copyOf(animations);
	}

	public static DragonModelData get() {
		return get(DragonModelType.DEFAULT);
	}

	/**
	 * A null entity or a default part selection reuses the plain cached model; only a real part
	 * mix goes through composition.
	 */
	public static DragonModelData get(DragonEntity dragon) {
		if (dragon == null) {
			return get(DragonModelType.DEFAULT);
		}

        var parts = dragon.getModelParts();

		if (parts.isDefault()) {
			return get(dragon.getBaseModelType());
		}

		DragonModelType baseModelType = dragon.getBaseModelType();

        var animationModelType = dragon.getAnimationModelType();
		// Composed models are cached per base type, animation type and part selection
		String key = baseModelType.id() + "|" + animationModelType.id() + "|" + parts.encode();
		// compose receives only the base type and parts, so the animation type affects which cache
		// entry is used, not what is built.
		return MODULAR_INSTANCES.computeIfAbsent(key, ignored -> compose(baseModelType, parts));
	}

	public static DragonModelData get(DragonModelType type) {
        // A null type resolves to DEFAULT. If load throws, computeIfAbsent records no entry, so
        // the next request tries the resource again.
        var resolvedType = type == null ? DragonModelType.DEFAULT : type;
		return INSTANCES.computeIfAbsent(resolvedType, DragonModelData::load);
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

	public class_243 seatOffset() {
		return this.seatOffset;
	}

	/**
	 * Builds the current animation state from the entity and finds the group named seat in the
	 * posed tree. Its pivot gets the same 0.18 y lift as the rest value, so the two results stay
	 * comparable.
	 */
	public class_243 seatOffset(DragonEntity dragon, float tickDelta) {
        var state = new AnimationState(
			dragon.getWalkAnimationTime(tickDelta),
			dragon.getFlyAnimationTime(tickDelta),
			dragon.getDiveAnimationTime(tickDelta),
			dragon.getIdleAnimationTime(tickDelta),
			dragon.getWalkAnimationWeight(),
			dragon.getFlyAnimationWeight(),
			dragon.getDiveAnimationWeight(),
			dragon.getFireBreathAnimationProgress(tickDelta)
		);
        // Starting from the ground lift puts every anchor in the frame where the lowest rest
        // corner sits at y = 0.
        var transform = new Matrix4f().translate(0.0F, this.groundOffset, 0.0F);
        // The zero parent origin makes the root's own origin act as its offset from the model
        // origin.
        var seatOrigin = findGroupOrigin(this, this.root, "seat", state, tickDelta, transform, new Vector3f());
		if (seatOrigin == null) {
			return this.seatOffset;
		}

		return new class_243(seatOrigin.x, seatOrigin.y + 0.18D, seatOrigin.z);
	}

	/**
	 * Returns the point fire should leave from. The pivot of a group named output wins; without
	 * one, a point ahead of the jaw pivot is used; without a jaw, a fixed constant.
	 */
	public class_243 fireOutputOffset(DragonEntity dragon, float tickDelta) {
        var state = new AnimationState(
			dragon.getWalkAnimationTime(tickDelta),
			dragon.getFlyAnimationTime(tickDelta),
			dragon.getDiveAnimationTime(tickDelta),
			dragon.getIdleAnimationTime(tickDelta),
			dragon.getWalkAnimationWeight(),
			dragon.getFlyAnimationWeight(),
			dragon.getDiveAnimationWeight(),
			dragon.getFireBreathAnimationProgress(tickDelta)
		);
        var transform = new Matrix4f().translate(0.0F, this.groundOffset, 0.0F);
		var outputTransform = findGroupTransform(this, this.root, "output", state, tickDelta, transform, new Vector3f());
		if (outputTransform != null) {
			var output = outputTransform.transformPosition(0.0F, 0.0F, 0.0F, new Vector3f());
			return new class_243(output.x, output.y, output.z);
		}

        // The jaw fallback and the constant below hold only for models that lack an output group.
        var jawTransform = findGroupTransform(this, this.root, "jaw", state, tickDelta, transform, new Vector3f());
		if (jawTransform == null) {
			return new class_243(0.0D, 1.25D, -3.95D);
		}

        // 0.6875 is taken along local negative z, so the point follows the jaw's current rotation
        // as well as its pivot.
        var output = jawTransform.transformPosition(0.0F, 0.0F, -0.6875F, new Vector3f());
		return new class_243(output.x, output.y, output.z);
	}

	/**
	 * Uses the same output, then jaw, lookup order as fireOutputOffset, but maps local negative z
	 * as a direction. Translation is ignored, and the result is normalised.
	 */
	public class_243 fireOutputDirection(DragonEntity dragon, float tickDelta) {
        var state = new AnimationState(
			dragon.getWalkAnimationTime(tickDelta),
			dragon.getFlyAnimationTime(tickDelta),
			dragon.getDiveAnimationTime(tickDelta),
			dragon.getIdleAnimationTime(tickDelta),
			dragon.getWalkAnimationWeight(),
			dragon.getFlyAnimationWeight(),
			dragon.getDiveAnimationWeight(),
			dragon.getFireBreathAnimationProgress(tickDelta)
		);
        var transform = new Matrix4f().translate(0.0F, this.groundOffset, 0.0F);
		var outputTransform = findGroupTransform(this, this.root, "output", state, tickDelta, transform, new Vector3f());
		if (outputTransform != null) {
            var direction = outputTransform.transformDirection(0.0F, 0.0F, -1.0F, new Vector3f()).normalize();
			return new class_243(direction.x, direction.y, direction.z);
		}

        var jawTransform = findGroupTransform(this, this.root, "jaw", state, tickDelta, transform, new Vector3f());
		if (jawTransform == null) {
			return new class_243(0.0D, 0.0D, -1.0D);
		}

        var direction = jawTransform.transformDirection(0.0F, 0.0F, -1.0F, new Vector3f()).normalize();
		return new class_243(direction.x, direction.y, direction.z);
	}

	public float groundOffset() {
		return this.groundOffset;
	}

	/**
	 * resolvePose checks this for "idle" and "fire" to choose between a clip and the procedural
	 * fallback.
	 */
	public Optional<AnimationClip> animation(String name) {
		return Optional.ofNullable(this.animations.get(name));
	}

	/**
	 * Gives one group's layered origin and rotation on their own, as model-unit offsets, not a
	 * transform combined with its parents.
	 */
	public PoseSample poseForGroup(GroupNode group, float walkAnimationTime, float flyAnimationTime, float diveAnimationTime, float idleAnimationTime, float walkWeight, float flyWeight, float diveWeight, float fireBreathProgress) {
		return resolvePose(this, group, new AnimationState(walkAnimationTime, flyAnimationTime, diveAnimationTime, idleAnimationTime, walkWeight, flyWeight, diveWeight, fireBreathProgress), 1.0F);
	}

	/**
	 * Cubes and group templates are indexed by uuid before the outliner is read, because the
	 * outliner refers to both only by uuid. A missing resource, root group or seat template throws
	 * IllegalStateException, and an IOException from reading or closing is wrapped in one.
	 */
	private static DragonModelData load(DragonModelType type) {
		try (var stream = DragonModelData.class.getResourceAsStream(type.resourcePath())) {
			if (stream == null) {
				throw new IllegalStateException("Missing dragon model resource " + type.resourcePath());
			}

            var rootJson = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            var resolution = rootJson.getAsJsonObject("resolution");
            var textureWidth = resolution.get("width").getAsInt();
            var textureHeight = resolution.get("height").getAsInt();

            var cubesById = parseCubes(rootJson.getAsJsonArray("elements"));
            var groupsById = parseGroups(rootJson.getAsJsonArray("groups"));
            var root = parseOutliner(rootJson.getAsJsonArray("outliner"), cubesById, groupsById);

			if (root == null) {
				throw new IllegalStateException("Dragon model outliner did not contain a root group");
			}

			// Searches every group template, including any the outliner never places, and takes
			// whichever one named seat the HashMap yields first.
			var seat = groupsById.values().stream()
				.filter(group -> "seat".equals(group.name()))
				.findFirst()
				.orElseThrow(() -> new IllegalStateException("Dragon model missing seat group"));

            // Measured on the rest pose only; animations are not applied.
            var minY = findMinRenderedY(root);

			return new DragonModelData(root, textureWidth, textureHeight,
				new class_243(seat.origin().x() / 16.0D, seat.origin().y() / 16.0D + 0.18D, seat.origin().z() / 16.0D),
				-minY,
				parseAnimations(rootJson.getAsJsonArray("animations")));
		} catch (IOException exception) {
			throw new IllegalStateException("Failed to read dragon model data for " + type.id(), exception);
		}
	}

	/**
	 * Rebuilds the body group's children in a fixed order: base player groups, then neck, wings,
	 * legs, tail, torso and stomach from each part's source model, then base seat groups. The new
	 * body keeps the base body's uuid, name, pivot and rotation. The new root keeps the base
	 * root's and holds only this body, so any other root or body children of the base are left
	 * out.
	 */
	private static DragonModelData compose(DragonModelType baseModelType, DragonModelParts parts) {
        var base = get(baseModelType);
        var baseBody = findGroup(base.root(), "body").orElseThrow(() -> new IllegalStateException("Dragon model missing body group"));
        List<RenderNode> bodyChildren = new ArrayList<>();

		copyBodyGroups(base, bodyChildren, "player");
		appendPart(bodyChildren, parts, baseModelType, DragonModelPartGroup.NECK);
		appendPart(bodyChildren, parts, baseModelType, DragonModelPartGroup.WINGS);
		appendPart(bodyChildren, parts, baseModelType, DragonModelPartGroup.LEGS);
		appendPart(bodyChildren, parts, baseModelType, DragonModelPartGroup.TAIL);
		appendPart(bodyChildren, parts, baseModelType, DragonModelPartGroup.TORSO);
		appendPart(bodyChildren, parts, baseModelType, DragonModelPartGroup.STOMACH);
		copyBodyGroups(base, bodyChildren, "seat");

        // The vectors are copied so a composed model never shares mutable Vector3f instances with
        // the cached base model.
        var body = new GroupNode(baseBody.uuid(), baseBody.name(), copy(baseBody.origin()), copy(baseBody.rotation()), List.copyOf(bodyChildren));
        var root = new GroupNode(base.root().uuid(), base.root().name(), copy(base.root().origin()), copy(base.root().rotation()), List.of(body));
        // The seat must come from the copied base seat groups; if the base body has none,
        // composition throws.
        var seat = findGroup(root, "seat").orElseThrow(() -> new IllegalStateException("Dragon modular model missing seat group"));
        var minY = findMinRenderedY(root);
		return new DragonModelData(root, base.textureWidth(), base.textureHeight(),
			new class_243(seat.origin().x() / 16.0D, seat.origin().y() / 16.0D + 0.18D, seat.origin().z() / 16.0D),
			-minY,
			composeAnimations(baseModelType, parts));
	}

	/**
	 * Starts from the base type's clips when its origin is VALYRIAN, and from DEFAULT's otherwise.
	 * For each modular part whose source uses its own animations, it overlays that source's tracks
	 * for the uuids under the part's groups. This works because copyNode keeps group uuids, so
	 * tracks keyed by uuid still match the grafted groups.
	 */
	private static Map<String, AnimationClip> composeAnimations(DragonModelType baseModelType, DragonModelParts parts) {
        var origin = baseModelType.origin();
        var result = new HashMap<>(get(origin == DragonOrigin.VALYRIAN ? baseModelType : DragonModelType.DEFAULT).animations);

		for (var group : DragonModelPartGroup.values()) {
			if (!group.isModular()) {
				continue;
			}

            var sourceModelType = parts.sourceModelType(group, origin);
			if (!usesVariantAnimations(group, sourceModelType)) {
				continue;
			}

            var source = get(sourceModelType);
			mergeAnimationBones(result, source.animations, partGroupUuids(source, group));
		}

		return Map.copyOf(result);
	}

	/**
	 * SPIKY sources supply animations for every part, LONGNECK only for wings, and any other
	 * source keeps the starting clip set.
	 */
	private static boolean usesVariantAnimations(DragonModelPartGroup group, DragonModelType sourceModelType) {
		if (sourceModelType == DragonModelType.SPIKY) {
			return true;
		}

		if (sourceModelType != DragonModelType.LONGNECK) {
			return false;
		}

		return group == DragonModelPartGroup.WINGS;
	}

	/**
	 * For each source clip, the target clip of the same name gets the source's tracks for the
	 * listed uuids, replacing tracks already there. Uuids the source lacks keep the target's
	 * tracks. A clip missing from the target is added with only those bones, using the source's
	 * length and loop. An empty uuid list changes nothing.
	 */
	private static void mergeAnimationBones(Map<String, AnimationClip> target, Map<String, AnimationClip> source, List<String> boneUuids) {
		if (boneUuids.isEmpty()) {
			return;
		}

		for (var entry : source.entrySet()) {
            var sourceClip = entry.getValue();
            var targetClip = target.get(entry.getKey());
            var bones = targetClip == null ? new HashMap<String, BoneAnimation>() : new HashMap<>(targetClip.bones());

			for (var boneUuid : boneUuids) {
				var sourceBone = sourceClip.bones().get(boneUuid);
				if (sourceBone != null) {
					bones.put(boneUuid, sourceBone);
				}
			}

			if (targetClip == null) {
				target.put(entry.getKey(), new AnimationClip(sourceClip.name(), sourceClip.length(), sourceClip.loop(), Map.copyOf(bones)));
			} else {
				target.put(entry.getKey(), new AnimationClip(targetClip.name(), targetClip.length(), targetClip.loop(), Map.copyOf(bones)));
			}
		}
	}

	/**
	 * Returns the uuids of the part's root groups and every nested group in depth-first order,
	 * parent before children; cubes carry no uuid.
	 */
	private static List<String> partGroupUuids(DragonModelData source, DragonModelPartGroup group) {
        var groups = partRootGroups(source, group);
        List<String> uuids = new ArrayList<>();
		for (var rootGroup : groups) {
			collectGroupUuids(rootGroup, uuids);
		}

		return List.copyOf(uuids);
	}

	/**
	 * Picks source groups by the same names appendPart uses: a grouping name first, then
	 * individual limbs. For the tail, the fallback is the tail_1 child of torso. Torso adds every
	 * scales group to the first torso match.
	 */
	private static List<GroupNode> partRootGroups(DragonModelData source, DragonModelPartGroup group) {
		return switch (group) {
			case NECK -> firstBodyGroups(source, "neck", "neck_1");
			case WINGS -> {
                var groups = firstBodyGroups(source, "wings");
				yield groups.isEmpty() ? bodyGroups(source, "foreleg_left", "foreleg_right") : groups;
			}
			case LEGS -> {
                var groups = firstBodyGroups(source, "legs");
				yield groups.isEmpty() ? bodyGroups(source, "hindleg_left", "hindleg_right") : groups;
			}
			case TAIL -> {
                var groups = firstBodyGroups(source, "tail");
				yield groups.isEmpty() ? childGroups(source, "torso", "tail_1") : groups;
			}
			case TORSO -> {
                var groups = new ArrayList<GroupNode>();
				groups.addAll(firstBodyGroups(source, "torso"));
				groups.addAll(bodyGroups(source, "scales"));
				yield groups;
			}
			case STOMACH -> firstBodyGroups(source, "stomach");
			default -> List.of();
		};
	}

	/**
	 * Pre-order recursion; cube children are skipped because only groups have animation tracks.
	 */
	private static void collectGroupUuids(GroupNode group, List<String> uuids) {
		uuids.add(group.uuid());
		for (var child : group.children()) {
			if (child instanceof GroupNode childGroup) {
				collectGroupUuids(childGroup, uuids);
			}
		}
	}

	/**
	 * The source model is chosen per part from the base origin. Wings, legs, tail and stomach
	 * first try one grouping group and fall back to separate limbs or cubes. The torso is copied
	 * without its tail_1 child, because the TAIL step grafts the tail separately, and then scales
	 * groups are added.
	 */
	private static void appendPart(List<RenderNode> bodyChildren, DragonModelParts parts, DragonModelType baseModelType, DragonModelPartGroup group) {
        var source = get(parts.sourceModelType(group, baseModelType.origin()));

		switch (group) {
			case NECK -> {
				copyFirstBodyGroups(source, bodyChildren, List.of("neck", "neck_1"));
			}
			case WINGS -> {
				if (!copyFirstBodyGroups(source, bodyChildren, List.of("wings"))) {
					copyBodyGroups(source, bodyChildren, "foreleg_left", "foreleg_right");
				}
			}
			case LEGS -> {
				if (!copyFirstBodyGroups(source, bodyChildren, List.of("legs"))) {
					copyBodyGroups(source, bodyChildren, "hindleg_left", "hindleg_right");
				}
			}
			case TAIL -> {
				if (!copyFirstBodyGroups(source, bodyChildren, List.of("tail"))) {
					// With no tail group, the torso is copied with only its tail_1 children and no
					// cubes. This keeps the torso pivot chain above the tail without duplicating
					// torso geometry.
					copyFilteredBodyGroup(source, bodyChildren, "torso", List.of("tail_1"));
				}
			}
			case TORSO -> {
				if (!copyFirstBodyGroups(source, bodyChildren, List.of("torso"), List.of("tail_1"))) {
					copyBodyGroups(source, bodyChildren, "scales");
				}
				copyBodyGroups(source, bodyChildren, "scales");
			}
			case STOMACH -> {
				if (!copyFirstBodyGroups(source, bodyChildren, List.of("stomach"))) {
					copyBodyCubes(source, bodyChildren, "belly", "chest_left", "chest_right");
				}
			}
			default -> {
			}
		}
	}

	private static boolean copyFirstBodyGroups(DragonModelData source, List<RenderNode> output, List<String> names) {
		return copyFirstBodyGroups(source, output, names, List.of());
	}

	/**
	 * Tries the names in order and stops at the first one that matches any direct body child
	 * group, copying every group with that name. Excluded child names are removed at every depth.
	 * If neck is absent but neck_1 exists, only the neck_1 groups are copied and true is returned.
	 */
	private static boolean copyFirstBodyGroups(DragonModelData source, List<RenderNode> output, List<String> names, List<String> excludedChildren) {
		for (var name : names) {
            var matches = bodyGroups(source, name).stream().map(group -> copyNode(group, excludedChildren)).toList();
			if (!matches.isEmpty()) {
				output.addAll(matches);
				return true;
			}
		}

		return false;
	}

	/**
	 * Copies every matching body group keeping only the listed direct child groups; see
	 * copyNodeWithOnly.
	 */
	private static void copyFilteredBodyGroup(DragonModelData source, List<RenderNode> output, String groupName, List<String> includedChildren) {
		bodyGroups(source, groupName).stream()
			.map(child -> copyNodeWithOnly(child, includedChildren))
			.forEach(output::add);
	}

	/**
	 * Output order is by name first, then by position among the body's children.
	 */
	private static void copyBodyGroups(DragonModelData source, List<RenderNode> output, String... names) {
		for (var name : names) {
			bodyGroups(source, name).stream()
				.map(DragonModelData::copyNode)
				.forEach(output::add);
		}
	}

	/**
	 * Only direct cube children of the body match, and they come out in body order, not in the
	 * order of the names.
	 */
	private static void copyBodyCubes(DragonModelData source, List<RenderNode> output, String... names) {
        var wanted = new LinkedHashMap<String, Boolean>();
		for (var name : names) {
			wanted.put(name, true);
		}

		bodyChildren(source).stream()
			.filter(child -> child instanceof CubeNode cube && wanted.containsKey(cube.name()))
			.map(DragonModelData::copyNode)
			.forEach(output::add);
	}

	/**
	 * Finds body anywhere in the tree by depth-first search; with no body group every copy helper
	 * yields nothing.
	 */
	private static List<RenderNode> bodyChildren(DragonModelData source) {
		return findGroup(source.root(), "body").map(GroupNode::children).orElse(List.of());
	}

	private static List<GroupNode> firstBodyGroups(DragonModelData source, String... names) {
		for (var name : names) {
            var groups = bodyGroups(source, name);
			if (!groups.isEmpty()) {
				return groups;
			}
		}

		return List.of();
	}

	/**
	 * Only direct children of the body group are checked, and the result keeps body order whatever
	 * the order of the names; the LinkedHashMap serves as a name set.
	 */
	private static List<GroupNode> bodyGroups(DragonModelData source, String... names) {
        var wanted = new LinkedHashMap<String, Boolean>();
		for (var name : names) {
			wanted.put(name, true);
		}

		return bodyChildren(source).stream()
			.filter(child -> child instanceof GroupNode group && wanted.containsKey(group.name()))
			.map(child -> (GroupNode) child)
			.toList();
	}

	/**
	 * Looks one level below each matching body group, so deeper descendants with the wanted names
	 * are not returned.
	 */
	private static List<GroupNode> childGroups(DragonModelData source, String parentName, String... childNames) {
        var wanted = new LinkedHashMap<String, Boolean>();
		for (var name : childNames) {
			wanted.put(name, true);
		}

		return bodyGroups(source, parentName).stream()
			.flatMap(group -> group.children().stream())
			.filter(child -> child instanceof GroupNode childGroup && wanted.containsKey(childGroup.name()))
			.map(child -> (GroupNode) child)
			.toList();
	}

	/**
	 * Pre-order search in child order, including the starting group itself; the first match wins.
	 */
	private static Optional<GroupNode> findGroup(GroupNode group, String name) {
		if (name.equals(group.name())) {
			return Optional.of(group);
		}

		for (var child : group.children()) {
			if (child instanceof GroupNode childGroup) {
                var found = findGroup(childGroup, name);
				if (found.isPresent()) {
					return found;
				}
			}
		}

		return Optional.empty();
	}

	private static RenderNode copyNode(RenderNode node) {
		return copyNode(node, List.of());
	}

	/**
	 * Deep-copies pivots, rotations and corners, dropping child groups whose names are excluded at
	 * every level. Cubes are never excluded, and a cube's faces map is reused, not copied.
	 */
	private static RenderNode copyNode(RenderNode node, List<String> excludedGroupNames) {
		if (node instanceof GroupNode group) {
            var children = group.children().stream()
				.filter(child -> !(child instanceof GroupNode childGroup) || !excludedGroupNames.contains(childGroup.name()))
				.map(child -> copyNode(child, excludedGroupNames))
				.toList();
			return new GroupNode(group.uuid(), group.name(), copy(group.origin()), copy(group.rotation()), List.copyOf(children));
		}

		if (node instanceof CubeNode cube) {
			return new CubeNode(cube.name(), copy(cube.from()), copy(cube.to()), copy(cube.origin()), copy(cube.rotation()), cube.mirrorUv(), cube.faces());
		}

		return node;
	}

	/**
	 * Keeps only direct child groups in the list and drops every cube at this level; the kept
	 * children are copied in full with nothing excluded.
	 */
	private static RenderNode copyNodeWithOnly(RenderNode node, List<String> includedGroupNames) {
		if (node instanceof GroupNode group) {
            var children = group.children().stream()
				.filter(child -> child instanceof GroupNode childGroup && includedGroupNames.contains(childGroup.name()))
				.map(DragonModelData::copyNode)
				.toList();
			return new GroupNode(group.uuid(), group.name(), copy(group.origin()), copy(group.rotation()), List.copyOf(children));
		}

		return copyNode(node);
	}

	private static Vector3f copy(Vector3f vector) {
		return new Vector3f(vector);
	}

	/**
	 * A model with no counted cubes gives positive infinity, which maps to 0, so its groundOffset
	 * is 0.
	 */
	private static float findMinRenderedY(GroupNode root) {
        var minY = findMinRenderedY(root, new Matrix4f(), new Vector3f());
		return minY == Float.POSITIVE_INFINITY ? 0.0F : minY;
	}

	/**
	 * Uses the same pivot-relative chain as rendering-time lookups, but in the rest pose. Any
	 * group named player, with its whole subtree, is ignored.
	 */
	private static float findMinRenderedY(RenderNode node, Matrix4f parentTransform, Vector3f parentOrigin) {
		if (node instanceof GroupNode group) {
			// The rider group does not count towards the model's ground contact
			if ("player".equals(group.name())) {
				return Float.POSITIVE_INFINITY;
			}

            var transform = applyModelTransform(parentTransform, group.origin(), group.rotation(), parentOrigin);
            var minY = Float.POSITIVE_INFINITY;
			for (var child : group.children()) {
				minY = Math.min(minY, findMinRenderedY(child, transform, group.origin()));
			}

			return minY;
		}

		if (node instanceof CubeNode cube) {
            var transform = applyModelTransform(parentTransform, cube.origin(), cube.rotation(), parentOrigin);
            var minY = Float.POSITIVE_INFINITY;

			for (var x : new float[] {cube.from().x(), cube.to().x()}) {
				for (var y : new float[] {cube.from().y(), cube.to().y()}) {
					for (var z : new float[] {cube.from().z(), cube.to().z()}) {
                        // Corners are placed relative to the cube's own pivot. Example: a cube
                        // directly under a root with origin 0, from (0,-4,0) to (16,8,16), pivot
                        // (8,0,8), no rotation, is translated by (0.5,0,0.5). Its corner y values
                        // are -0.25 and 0.5, so the minimum is -0.25.
                        var corner = transform.transformPosition((x - cube.origin().x()) / 16.0F, (y - cube.origin().y()) / 16.0F, (z - cube.origin().z()) / 16.0F, new Vector3f());
						minY = Math.min(minY, corner.y());
					}
				}
			}

			return minY;
		}

		return Float.POSITIVE_INFINITY;
	}

	/**
	 * Moves by the pivot's offset from the parent pivot scaled by 1/16, then rotates in degrees
	 * converted with pi/180. The matrix is built as Z·Y·X, so a local point is turned about X
	 * first.
	 */
	private static Matrix4f applyModelTransform(Matrix4f parentTransform, Vector3f origin, Vector3f rotation, Vector3f parentOrigin) {
		return new Matrix4f(parentTransform)
			.translate((origin.x() - parentOrigin.x()) / 16.0F, (origin.y() - parentOrigin.y()) / 16.0F, (origin.z() - parentOrigin.z()) / 16.0F)
			.rotateZ(rotation.z() * 0.017453292F)
			.rotateY(rotation.y() * 0.017453292F)
			.rotateX(rotation.x() * 0.017453292F);
	}

	/**
	 * A null array gives an empty map. A clip loops only when its loop field is the string "loop".
	 * Each keyframe uses only its first data point. Keyframes without data points and channels
	 * other than rotation and position are skipped. A bone with no usable frames is left out, so
	 * sampling it returns IDENTITY. A later clip with a duplicate name replaces an earlier one.
	 */
	private static Map<String, AnimationClip> parseAnimations(JsonArray animations) {
        Map<String, AnimationClip> result = new HashMap<>();
		if (animations == null) {
			return result;
		}

		for (JsonElement animationElement : animations) {
            JsonObject animationObject = animationElement.getAsJsonObject();
            var name = animationObject.get("name").getAsString();
			var length = animationObject.get("length").getAsFloat();
            var loop = animationObject.has("loop") && "loop".equals(animationObject.get("loop").getAsString());
            Map<String, BoneAnimation> bones = new HashMap<>();
            var animators = animationObject.getAsJsonObject("animators");

			if (animators != null) {
				for (var entry : animators.entrySet()) {
                    var animator = entry.getValue().getAsJsonObject();
                    List<Keyframe> rotationFrames = new ArrayList<>();
                    List<Keyframe> positionFrames = new ArrayList<>();
                    var keyframes = animator.getAsJsonArray("keyframes");

					if (keyframes != null) {
						for (JsonElement keyframeElement : keyframes) {
                            var keyframeObject = keyframeElement.getAsJsonObject();
							if (!keyframeObject.has("data_points") || keyframeObject.getAsJsonArray("data_points").isEmpty()) {
								continue;
							}

                            var dataPoint = keyframeObject.getAsJsonArray("data_points").get(0).getAsJsonObject();
                            var value = new Vector3f(dataPoint.get("x").getAsFloat(), dataPoint.get("y").getAsFloat(), dataPoint.get("z").getAsFloat());
                            var keyframe = new Keyframe(keyframeObject.get("time").getAsFloat(), value);
                            var channel = keyframeObject.get("channel").getAsString();

							if ("rotation".equals(channel)) {
								rotationFrames.add(keyframe);
							} else if ("position".equals(channel)) {
								positionFrames.add(keyframe);
							}
						}
					}

					if (!rotationFrames.isEmpty() || !positionFrames.isEmpty()) {
						// Animator keys are stored as bone keys, and resolvePose looks them up by
						// group uuid.
						bones.put(entry.getKey(), new BoneAnimation(sortFrames(rotationFrames), sortFrames(positionFrames), length, loop));
					}
				}
			}

			result.put(name, new AnimationClip(name, length, loop, Map.copyOf(bones)));
		}

		return result;
	}

	private static List<Keyframe> sortFrames(List<Keyframe> frames) {
		// List.sort is stable, so keyframes with equal times keep their file order.
		frames.sort((left, right) -> Float.compare(left.time(), right.time()));
		return List.copyOf(frames);
	}

	/**
	 * Elements without a uuid or whose type is not cube are skipped. A missing origin or rotation
	 * becomes zero, unknown face names are dropped, and mirror_uv defaults to false. A duplicate
	 * uuid keeps the later cube.
	 */
	private static Map<String, CubeNode> parseCubes(JsonArray elements) {
        Map<String, CubeNode> cubesById = new HashMap<>();
		for (var element : elements) {
            var object = element.getAsJsonObject();
			if (!object.has("uuid") || !"cube".equals(object.get("type").getAsString())) {
				continue;
			}

            var from = readVector(object.getAsJsonArray("from"));
            var to = readVector(object.getAsJsonArray("to"));
            var origin = object.has("origin") ? readVector(object.getAsJsonArray("origin")) : new Vector3f();
            var rotation = object.has("rotation") ? readVector(object.getAsJsonArray("rotation")) : new Vector3f();

            Map<class_2350, FaceUv> faces = new EnumMap<>(class_2350.class);
            var faceObject = object.getAsJsonObject("faces");
			for (var faceEntry : faceObject.entrySet()) {
                var direction = parseDirection(faceEntry.getKey());
				if (direction == null) {
					continue;
				}

				var uvArray = faceEntry.getValue().getAsJsonObject().getAsJsonArray("uv");
				faces.put(direction, new FaceUv(uvArray.get(0).getAsFloat(), uvArray.get(1).getAsFloat(), uvArray.get(2).getAsFloat(), uvArray.get(3).getAsFloat()));
			}

			cubesById.put(object.get("uuid").getAsString(), new CubeNode(object.get("name").getAsString(), from, to, origin, rotation, object.has("mirror_uv") && object.get("mirror_uv").getAsBoolean(), Map.copyOf(faces)));
		}

		return cubesById;
	}

	private static Map<String, GroupTemplate> parseGroups(JsonArray groups) {
        Map<String, GroupTemplate> groupsById = new HashMap<>();
		for (var element : groups) {
            var object = element.getAsJsonObject();
            var uuid = object.get("uuid").getAsString();
			groupsById.put(uuid, new GroupTemplate(uuid, object.get("name").getAsString(), object.has("origin") ? readVector(object.getAsJsonArray("origin")) : new Vector3f(), object.has("rotation") ? readVector(object.getAsJsonArray("rotation")) : new Vector3f()));
		}

		return groupsById;
	}

	/**
	 * Returns the first top-level entry that resolves to a group, ignoring top-level cubes and
	 * later groups; null makes load throw.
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
	 * A bare string is a cube uuid. An object is a group when its uuid has a template; otherwise
	 * it is looked up as a cube. Unknown uuids give null, and the parent drops them.
	 */
	private static RenderNode parseOutlinerNode(JsonElement element, Map<String, CubeNode> cubesById, Map<String, GroupTemplate> groupsById) {
		if (element.isJsonPrimitive()) {
			return cubesById.get(element.getAsString());
		}

        var object = element.getAsJsonObject();
        var uuid = object.get("uuid").getAsString();
        var template = groupsById.get(uuid);

		if (template == null) {
			return cubesById.get(uuid);
		}

        List<RenderNode> children = new ArrayList<>();
		for (var child : object.getAsJsonArray("children")) {
            var parsed = parseOutlinerNode(child, cubesById, groupsById);
			if (parsed != null) {
				children.add(parsed);
			}
		}

		// The template's vectors are used directly, not copied, as the group's pivot and rotation.
		return new GroupNode(template.uuid(), template.name(), template.origin(), template.rotation(), List.copyOf(children));
	}

	private static Vector3f readVector(JsonArray array) {
		return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
	}

	/**
	 * Maps the six face names to class_2350 constants; any other name gives null, and parseCubes
	 * then skips that face.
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
	 * Sealed to these two records, so the instanceof checks in this class cover every node kind.
	 */
	public sealed interface RenderNode permits GroupNode, CubeNode {}

	/**
	 * origin is the pivot in model units, where 16 units make one unit of the transforms built
	 * here; rotation is degrees per axis.
	 */
	public record GroupNode(
		String uuid,
		String name,
		Vector3f origin,
		Vector3f rotation,
		List<RenderNode> children
	) implements RenderNode {}

	/**
	 * from and to are opposite corners in model units; origin is the pivot that the corners and
	 * rotation refer to.
	 */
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
	 * A group as read from the groups array, before the outliner gives it children.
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

	public record PoseSample(Vector3f position, Vector3f rotation) {
		/**
		 * A shared instance; code in this class only reads its vectors, adding them into other
		 * vectors.
		 */
		public static final PoseSample IDENTITY = new PoseSample(new Vector3f(), new Vector3f());
	}

	public record AnimationClip(String name, float length, boolean loop, Map<String, BoneAnimation> bones) {
		/**
		 * A bone without a track gives IDENTITY. A positive bone length overrides the clip length.
		 * A looping bone with positive length maps time through class_3532.method_15341; otherwise
		 * class_3532.method_15363 bounds it between 0 and length.
		 */
		public PoseSample sample(String boneUuid, float timeSeconds) {
            var bone = this.bones.get(boneUuid);
			if (bone == null) {
				return PoseSample.IDENTITY;
			}

            var length = bone.length() > 0.0F ? bone.length() : this.length;
            var loop = bone.loop();
            var sampleTime = loop && length > 0.0F ? class_3532.method_15341(timeSeconds, length) : class_3532.method_15363(timeSeconds, 0.0F, length);
			return new PoseSample(bone.samplePosition(sampleTime), bone.sampleRotation(sampleTime));
		}
	}

	public record BoneAnimation(List<Keyframe> rotationFrames, List<Keyframe> positionFrames, float length, boolean loop) {
		public Vector3f sampleRotation(float time) {
			return sample(this.rotationFrames, time);
		}

		public Vector3f samplePosition(float time) {
			return sample(this.positionFrames, time);
		}

		/**
		 * No frames gives zero. A single frame, or a time at or before the first frame, gives the
		 * first value. A time after the last frame gives the last value. Between two frames, alpha
		 * is the fraction of the gap elapsed: frames at 0 and 1 sampled at 0.25 give 0.25. Frames
		 * less than 1e-5 apart use alpha 0.
		 */
		private static Vector3f sample(List<Keyframe> frames, float time) {
			if (frames.isEmpty()) {
				return new Vector3f();
			}

			if (frames.size() == 1 || time <= frames.get(0).time()) {
				return new Vector3f(frames.get(0).value());
			}

			for (var index = 0; index < frames.size() - 1; index++) {
                var current = frames.get(index);
                var next = frames.get(index + 1);
				if (time <= next.time()) {
                    var delta = next.time() - current.time();
                    var alpha = delta <= 1.0E-5F ? 0.0F : (time - current.time()) / delta;
					return new Vector3f(
						class_3532.method_16439(alpha, current.value().x(), next.value().x()),
						class_3532.method_16439(alpha, current.value().y(), next.value().y()),
						class_3532.method_16439(alpha, current.value().z(), next.value().z())
					);
				}
			}

			return new Vector3f(frames.get(frames.size() - 1).value());
		}
	}

	public record Keyframe(float time, Vector3f value) {}

	private static Vector3f findGroupOrigin(DragonModelData model, GroupNode group, String targetName, AnimationState state, float tickDelta, Matrix4f parentTransform, Vector3f parentOrigin) {
        // The pivot is the target group's transform applied to its local zero point.
        var transform = findGroupTransform(model, group, targetName, state, tickDelta, parentTransform, parentOrigin);
		return transform == null ? null : transform.transformPosition(0.0F, 0.0F, 0.0F, new Vector3f());
	}

	/**
	 * Each group moves by its posed origin minus the parent's posed origin, scaled by 1/16, then
	 * rotates Z·Y·X. This mirrors applyModelTransform with animation applied. The search is
	 * depth-first in child order, and only groups are visited. The first match returns a transform
	 * that includes its own pivot and rotation; no match gives null.
	 */
	private static Matrix4f findGroupTransform(DragonModelData model, GroupNode group, String targetName, AnimationState state, float tickDelta, Matrix4f parentTransform, Vector3f parentOrigin) {
        var pose = resolvePose(model, group, state, tickDelta);
        var transform = new Matrix4f(parentTransform)
			.translate((pose.position().x() - parentOrigin.x) / 16.0F, (pose.position().y() - parentOrigin.y) / 16.0F, (pose.position().z() - parentOrigin.z) / 16.0F)
			.rotateZ(pose.rotation().z() * 0.017453292F)
			.rotateY(pose.rotation().y() * 0.017453292F)
			.rotateX(pose.rotation().x() * 0.017453292F);
		if (targetName.equals(group.name())) {
			return transform;
		}

		for (var child : group.children()) {
			if (child instanceof GroupNode childGroup) {
                var result = findGroupTransform(model, childGroup, targetName, state, tickDelta, transform, pose.position());
				if (result != null) {
					return result;
				}
			}
		}

		return null;
	}

	/**
	 * Walk, fly and dive blend one after another from the rest pose toward each clip's offset.
	 * Idle gets whatever weight is left: walk 0.3, fly 0.8 and dive 0 give idle 0.2. Fire is added
	 * last: a fire clip adds its full offsets, otherwise fixed angles are scaled by progress.
	 */
	private static PoseSample resolvePose(DragonModelData model, GroupNode group, AnimationState state, float tickDelta) {
        var origin = new Vector3f(group.origin());
        var rotation = new Vector3f(group.rotation());

		applyClip(model, group.uuid(), "walk", state.walkAnimationTime(), state.walkWeight(), origin, rotation);
		applyClip(model, group.uuid(), "fly", state.flyAnimationTime(), state.flyWeight(), origin, rotation);
		applyClip(model, group.uuid(), "dive", state.diveAnimationTime(), state.diveWeight(), origin, rotation);

		// Idle fills whatever weight the movement animations leave over
        var idleWeight = Math.max(0.0F, 1.0F - Math.max(state.walkWeight(), Math.max(state.flyWeight(), state.diveWeight())));
		if (model.animation("idle").isPresent()) {
			applyClip(model, group.uuid(), "idle", state.idleAnimationTime(), idleWeight, origin, rotation);
		} else {
			applyIdle(group.name(), origin, rotation, state.idleAnimationTime(), idleWeight);
		}

		if (model.animation("fire").isPresent()) {
			applyFireAnimation(model, group.uuid(), state.fireBreathWeight(), origin, rotation);
		} else {
			applyFireBreath(group.name(), rotation, state.fireBreathWeight());
		}

		return new PoseSample(origin, rotation);
	}

	/**
	 * lerp toward origin plus offset by weight adds weight times the offset: an offset of 4 at
	 * weight 0.25 adds 1. A weight of zero or less, or a missing clip, leaves the pose unchanged.
	 */
	private static void applyClip(DragonModelData model, String boneUuid, String animationName, float animationTime, float weight, Vector3f origin, Vector3f rotation) {
		if (weight <= 0.0F) {
			return;
		}

		model.animation(animationName).ifPresent(clip -> {
            var sample = clip.sample(boneUuid, animationTime);
			origin.lerp(new Vector3f(origin).add(sample.position()), weight);
			rotation.lerp(new Vector3f(rotation).add(sample.rotation()), weight);
		});
	}

	/**
	 * Progress is bounded by class_3532.method_15363 between 0 and 1 and scaled by the clip length
	 * to pick a time. The sampled offsets are added unweighted.
	 */
	private static void applyFireAnimation(DragonModelData model, String boneUuid, float progress, Vector3f origin, Vector3f rotation) {
		if (progress <= 0.0F) {
			return;
		}

		model.animation("fire").ifPresent(clip -> {
            var sampleTime = class_3532.method_15363(progress, 0.0F, 1.0F) * clip.length();
            var sample = clip.sample(boneUuid, sampleTime);
			origin.add(sample.position());
			rotation.add(sample.rotation());
		});
	}

	/**
	 * Fallback when the model has no idle clip. Each term is class_3532.method_15374 of scaled
	 * time multiplied by weight, chosen by group name. Tail groups shift phase by their name hash
	 * so segments move out of step, the two wings get opposite signs, and other names are left
	 * unchanged.
	 */
	private static void applyIdle(String groupName, Vector3f origin, Vector3f rotation, float animationTime, float weight) {
		if (weight <= 0.0F) {
			return;
		}

        var bodyWave = class_3532.method_15374(animationTime * 1.6F) * weight;
		if ("body".equals(groupName)) {
			origin.add(0.0F, bodyWave * 0.45F, 0.0F);
			rotation.add(bodyWave * 1.1F, 0.0F, 0.0F);
		} else if (groupName.startsWith("neck")) {
			rotation.add(bodyWave * 1.5F, class_3532.method_15374(animationTime * 0.9F) * 1.2F * weight, 0.0F);
		} else if ("head".equals(groupName)) {
			rotation.add(bodyWave * 1.0F, class_3532.method_15374(animationTime * 0.85F) * 1.3F * weight, 0.0F);
		} else if (groupName.startsWith("tail")) {
			rotation.add(0.0F, class_3532.method_15374(animationTime * 1.2F + groupName.hashCode() * 0.05F) * 3.0F * weight, 0.0F);
		} else if ("wing_left".equals(groupName)) {
			rotation.add(0.0F, 0.0F, class_3532.method_15374(animationTime) * 0.8F * weight);
		} else if ("wing_right".equals(groupName)) {
			rotation.add(0.0F, 0.0F, -class_3532.method_15374(animationTime) * 0.8F * weight);
		}
	}

	/**
	 * Fallback when the model has no fire clip: adds an X rotation in degrees to neck, head and
	 * jaw groups. With clampedWeight 0.5 the jaw gets -13.75 and neck_2 gets -2; other groups get
	 * nothing.
	 */
	private static void applyFireBreath(String groupName, Vector3f rotation, float weight) {
		if (weight <= 0.0F) {
			return;
		}

        var clampedWeight = class_3532.method_15363(weight, 0.0F, 1.0F);
        var angle = switch (groupName) {
			case "neck" -> -10.0F * clampedWeight;
			case "neck_1" -> -10.0F * clampedWeight;
			case "neck_2" -> -4.0F * clampedWeight;
			case "head" -> 7.5F * clampedWeight;
			case "jaw" -> -27.5F * clampedWeight;
			default -> 0.0F;
		};
		rotation.add(angle, 0.0F, 0.0F);
	}

	/**
	 * Per-query snapshot of entity timing. fireBreathWeight carries the fire breath progress, used
	 * as clip progress or as procedural weight.
	 */
	private record AnimationState(
		float walkAnimationTime,
		float flyAnimationTime,
		float diveAnimationTime,
		float idleAnimationTime,
		float walkWeight,
		float flyWeight,
		float diveWeight,
		float fireBreathWeight
	) {}
}
