/*
 * Holds the data for one castle resident and converts it to and from a keyed tag. Every other
 * constructor and fromNbt go through the canonical constructor, which replaces null inputs. As a
 * result, no stored field is null except the two optional positions. toNbt and fromNbt use the
 * same keys. A position is written only when set and read only when its key is present, so an
 * unset position comes back as null.
 */
package trep.got.castle;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;

import trep.got.character.NpcAppearanceProfile;
import trep.got.character.NpcAttributeProfile;
import trep.got.entity.KingdomNpcRole;

public record CastleNpcProfile(
	String id,
	UUID uuid,
	String roleId,
	int seedOffset,
	String displayName,
	NpcAttributeProfile attributes,
	NpcAppearanceProfile appearance,
	boolean nobleSpouse,
	String spouseProfileId,
        class_2338 pointOfInterest,
        class_2338 preferredSpawnPos,
        int pointOfInterestRadius
) {

	/**
	 * The shorter constructors fill the omitted fields with EMPTY profiles, no spouse, an empty
	 * spouse id, no positions and a radius of 0.
	 */
	public CastleNpcProfile(String id, UUID uuid, String roleId, int seedOffset, String displayName, NpcAttributeProfile attributes) {
	        this(id, uuid, roleId, seedOffset, displayName, attributes, NpcAppearanceProfile.EMPTY, false, "", null, null, 0);
	}

	public CastleNpcProfile(String id, UUID uuid, String roleId, int seedOffset, String displayName) {
	        this(id, uuid, roleId, seedOffset, displayName, NpcAttributeProfile.EMPTY, NpcAppearanceProfile.EMPTY, false, "", null, null, 0);
	}

	public CastleNpcProfile(String id, UUID uuid, String roleId, int seedOffset, String displayName, NpcAttributeProfile attributes, NpcAppearanceProfile appearance, boolean nobleSpouse, String spouseProfileId) {
	        this(id, uuid, roleId, seedOffset, displayName, attributes, appearance, nobleSpouse, spouseProfileId, null, null, 0);
	}

    /**
     * A null uuid becomes a new random UUID on each construction, so input without one gets a
     * different identity every time. The radius is floored at 0, so -5 becomes 0. A non-null
     * position is replaced by its method_10062 result.
     */
    public CastleNpcProfile {
        id = id == null ? "" : id;
        uuid = uuid == null ? UUID.randomUUID() : uuid;
        roleId = roleId == null ? KingdomNpcRole.CIVILIAN.name() : roleId;
        displayName = displayName == null ? "" : displayName;
        attributes = attributes == null ? NpcAttributeProfile.EMPTY : attributes;
        appearance = appearance == null ? NpcAppearanceProfile.EMPTY : appearance;
        spouseProfileId = spouseProfileId == null ? "" : spouseProfileId;
        pointOfInterest = pointOfInterest == null ? null : pointOfInterest.method_10062();
        preferredSpawnPos = preferredSpawnPos == null ? null : preferredSpawnPos.method_10062();
        pointOfInterestRadius = Math.max(0, pointOfInterestRadius);
    }

	/**
	 * roleId is kept exactly as given. A string that is not an exact constant name is still
	 * written back by toNbt, while this method reports CIVILIAN for it.
	 */
	public KingdomNpcRole role() {
		try {
			return KingdomNpcRole.valueOf(roleId);
		} catch (IllegalArgumentException ignored) {
			return KingdomNpcRole.CIVILIAN;
		}
	}

	public class_2487 toNbt() {
		class_2487 nbt = new class_2487();
		nbt.method_10582("id", id);
		nbt.method_25927("uuid", uuid);
		nbt.method_10582("role_id", roleId);
		nbt.method_10569("seed_offset", seedOffset);
		nbt.method_10582("display_name", displayName);
		nbt.method_10566("attributes", attributes.toNbt());
		nbt.method_10566("appearance", appearance.toNbt());
		nbt.method_10556("noble_spouse", nobleSpouse);
		nbt.method_10582("spouse_profile_id", spouseProfileId);
		if (pointOfInterest != null) {
			nbt.method_10544("point_of_interest", pointOfInterest.method_10063());
		}
		if (preferredSpawnPos != null) {
			nbt.method_10544("preferred_spawn_pos", preferredSpawnPos.method_10063());
		}
		nbt.method_10569("point_of_interest_radius", pointOfInterestRadius);
		return nbt;
	}

	public static CastleNpcProfile fromNbt(class_2487 nbt) {
		// A nested profile is decoded only when its key holds tag type 10. Any other type, or a
		// missing key, gives the EMPTY profile.
		NpcAttributeProfile attributes = nbt.method_10573("attributes", 10)
			? NpcAttributeProfile.fromNbt(nbt.method_10562("attributes"))
			: NpcAttributeProfile.EMPTY;
		NpcAppearanceProfile appearance = nbt.method_10573("appearance", 10)
			? NpcAppearanceProfile.fromNbt(nbt.method_10562("appearance"))
			: NpcAppearanceProfile.EMPTY;
		return new CastleNpcProfile(
			nbt.method_10558("id"),
			nbt.method_25928("uuid") ? nbt.method_25926("uuid") : UUID.randomUUID(),
			nbt.method_10558("role_id"),
			nbt.method_10550("seed_offset"),
			nbt.method_10558("display_name"),
			attributes,
			appearance,
			nbt.method_10577("noble_spouse"),
			nbt.method_10558("spouse_profile_id"),
			nbt.method_10545("point_of_interest") ? class_2338.method_10092(nbt.method_10537("point_of_interest")) : null,
			nbt.method_10545("preferred_spawn_pos") ? class_2338.method_10092(nbt.method_10537("preferred_spawn_pos")) : null,
			nbt.method_10550("point_of_interest_radius")
		);
	}
}
