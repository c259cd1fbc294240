/*
 * Mutable per-player character state: the chosen religion, kingdom, option, genetic trait and
 * personality trait ids, a remembered original kingdom and option, castle titles with one active
 * title, and skin-builder and tailor sub-profiles. Setters turn null into an empty string (or
 * DEFAULT for the skin profile), so the string getters never return null. Castle titles keep their
 * insertion order, and granting or revoking a title can move the active title. toNbt and fromNbt
 * round-trip the state through class_2487; fromNbt rebuilds titles through grantCastleTitle and
 * fills the original selection last.
 */
package trep.got.character;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;

public final class PlayerCharacterProfile {
	/**
	 * Each id field uses "" to mean unset; setters map null to "", and hasSelection tests with
	 * isBlank.
	 */
	private String selectedReligionId = "";
	private String selectedKingdomId = "";
	private String selectedOptionId = "";
	private String selectedGeneticTraitId = "";
	/**
	 * The original kingdom and option are filled once by initializeOriginalSelection and restored
	 * by resetCurrentSelectionToOriginal.
	 */
	private String originalSelectedKingdomId = "";
	private String originalSelectedOptionId = "";
	private String activeCastleTitleId = "";
	private PlayerSkinBuilderProfile skinBuilderProfile = PlayerSkinBuilderProfile.DEFAULT;
	/**
	 * An owned instance with no setter: copyFrom copies into it, and only fromNbt replaces it.
	 */
	private PlayerTailorProfile tailorProfile = new PlayerTailorProfile();
	/**
	 * Insertion order decides which title becomes active after the active one is revoked.
	 */
	private final Set<String> grantedCastleTitleIds = new LinkedHashSet<>();
    private final Set<String> selectedPersonalityTraitIds = new LinkedHashSet<>();

	public String getSelectedReligionId() {
		return this.selectedReligionId;
	}

	public void setSelectedReligionId(String selectedReligionId) {
		this.selectedReligionId = selectedReligionId == null ? "" : selectedReligionId;
	}

	public String getSelectedKingdomId() {
		return this.selectedKingdomId;
	}

	public void setSelectedKingdomId(String selectedKingdomId) {
		this.selectedKingdomId = selectedKingdomId == null ? "" : selectedKingdomId;
	}

	public String getSelectedOptionId() {
		return this.selectedOptionId;
	}

	public void setSelectedOptionId(String selectedOptionId) {
		this.selectedOptionId = selectedOptionId == null ? "" : selectedOptionId;
	}

	public String getSelectedGeneticTraitId() {
		return this.selectedGeneticTraitId;
	}

	public void setSelectedGeneticTraitId(String selectedGeneticTraitId) {
		this.selectedGeneticTraitId = selectedGeneticTraitId == null ? "" : selectedGeneticTraitId;
	}

    /**
     * Returns an unmodifiable snapshot; Set.copyOf does not keep insertion order, and edits must
     * go through the setter.
     */
    public Set<String> getSelectedPersonalityTraitIds() {
        return Set.copyOf(this.selectedPersonalityTraitIds);
    }

    /**
     * Replaces the whole set. Null clears it, and null or blank entries are skipped; ids are
     * neither checked against PlayerPersonalityTrait nor capped in number.
     */
    public void setSelectedPersonalityTraitIds(Set<String> selectedPersonalityTraitIds) {
        this.selectedPersonalityTraitIds.clear();
        if (selectedPersonalityTraitIds == null) {
            return;
        }

        for (String traitId : selectedPersonalityTraitIds) {
            if (traitId != null && !traitId.isBlank()) {
                this.selectedPersonalityTraitIds.add(traitId);
            }
        }
    }

	public PlayerSkinBuilderProfile getSkinBuilderProfile() {
		return this.skinBuilderProfile;
	}

	public void setSkinBuilderProfile(PlayerSkinBuilderProfile skinBuilderProfile) {
		this.skinBuilderProfile = skinBuilderProfile == null ? PlayerSkinBuilderProfile.DEFAULT : skinBuilderProfile;
	}

	/**
	 * Returns the live instance, so changes made by callers change this profile.
	 */
	public PlayerTailorProfile getTailorProfile() {
		return this.tailorProfile;
	}

	public String getOriginalSelectedKingdomId() {
		return this.originalSelectedKingdomId;
	}

	public void setOriginalSelectedKingdomId(String originalSelectedKingdomId) {
		this.originalSelectedKingdomId = originalSelectedKingdomId == null ? "" : originalSelectedKingdomId;
	}

	public String getOriginalSelectedOptionId() {
		return this.originalSelectedOptionId;
	}

	public void setOriginalSelectedOptionId(String originalSelectedOptionId) {
		this.originalSelectedOptionId = originalSelectedOptionId == null ? "" : originalSelectedOptionId;
	}

	/**
	 * Fills only blank fields, so the first non-blank value sticks: with the originals blank,
	 * (north, knight) is stored, and a later call with (south, squire) is ignored.
	 */
	public void initializeOriginalSelection(String kingdomId, String optionId) {
		if (this.originalSelectedKingdomId.isBlank()) {
			this.originalSelectedKingdomId = kingdomId == null ? "" : kingdomId;
		}
		if (this.originalSelectedOptionId.isBlank()) {
			this.originalSelectedOptionId = optionId == null ? "" : optionId;
		}
	}

	/**
	 * If the originals are blank, the current kingdom becomes blank and hasSelection turns false;
	 * the religion is left untouched.
	 */
	public void resetCurrentSelectionToOriginal() {
		this.selectedKingdomId = this.originalSelectedKingdomId;
		this.selectedOptionId = this.originalSelectedOptionId;
	}

	/**
	 * Requires both religion and kingdom; the option and the traits are not considered.
	 */
	public boolean hasSelection() {
		return !this.selectedReligionId.isBlank() && !this.selectedKingdomId.isBlank();
	}

	public String getActiveCastleTitleId() {
		return this.activeCastleTitleId;
	}

	public void setActiveCastleTitleId(String activeCastleTitleId) {
		this.activeCastleTitleId = activeCastleTitleId == null ? "" : activeCastleTitleId;
	}

	public Set<String> getGrantedCastleTitleIds() {
		return Set.copyOf(this.grantedCastleTitleIds);
	}

	public boolean hasCastleTitle(String castleId) {
		return castleId != null && this.grantedCastleTitleIds.contains(castleId);
	}

	/**
	 * The first title granted while none is active becomes active. Later grants leave the active
	 * title alone, and granting an id again changes nothing.
	 */
	public void grantCastleTitle(String castleId) {
		if (castleId == null || castleId.isBlank()) {
			return;
		}

		this.grantedCastleTitleIds.add(castleId);
		if (this.activeCastleTitleId.isBlank()) {
			this.activeCastleTitleId = castleId;
		}
	}

	/**
	 * Revoking the active title falls back to the earliest-granted remaining title, or "" if none
	 * remain: with A, B and C granted and A active, revoking A makes B active.
	 */
	public void revokeCastleTitle(String castleId) {
		if (castleId == null || castleId.isBlank()) {
			return;
		}

		this.grantedCastleTitleIds.remove(castleId);
		if (this.activeCastleTitleId.equals(castleId)) {
			this.activeCastleTitleId = this.grantedCastleTitleIds.stream().findFirst().orElse("");
		}
	}

	public void clearCastleTitles() {
		this.activeCastleTitleId = "";
		this.grantedCastleTitleIds.clear();
	}

	/**
	 * other must be non-null. The sets are copied rather than shared, the tailor profile is copied
	 * into the owned instance, and the skin profile reference is shared.
	 */
	public void copyFrom(PlayerCharacterProfile other) {
		this.selectedReligionId = other.selectedReligionId;
		this.selectedKingdomId = other.selectedKingdomId;
		this.selectedOptionId = other.selectedOptionId;
		this.selectedGeneticTraitId = other.selectedGeneticTraitId;
		this.originalSelectedKingdomId = other.originalSelectedKingdomId;
		this.originalSelectedOptionId = other.originalSelectedOptionId;
		this.activeCastleTitleId = other.activeCastleTitleId;
		this.skinBuilderProfile = other.skinBuilderProfile;
		this.tailorProfile.copyFrom(other.tailorProfile);
		this.grantedCastleTitleIds.clear();
		this.grantedCastleTitleIds.addAll(other.grantedCastleTitleIds);
        this.selectedPersonalityTraitIds.clear();
        this.selectedPersonalityTraitIds.addAll(other.selectedPersonalityTraitIds);
	}

	/**
	 * These keys must match the ones read in fromNbt; the skin and tailor profiles nest their own
	 * toNbt output.
	 */
	public class_2487 toNbt() {
		class_2487 nbt = new class_2487();
		nbt.method_10582("selected_religion_id", this.selectedReligionId);
		nbt.method_10582("selected_kingdom_id", this.selectedKingdomId);
		nbt.method_10582("selected_option_id", this.selectedOptionId);
		nbt.method_10582("selected_genetic_trait_id", this.selectedGeneticTraitId);
		nbt.method_10582("original_selected_kingdom_id", this.originalSelectedKingdomId);
		nbt.method_10582("original_selected_option_id", this.originalSelectedOptionId);
		nbt.method_10582("active_castle_title_id", this.activeCastleTitleId);
		nbt.method_10566("skin_builder_profile", this.skinBuilderProfile.toNbt());
		nbt.method_10566("tailor_profile", this.tailorProfile.toNbt());
		class_2499 castleList = new class_2499();
		for (String castleId : this.grantedCastleTitleIds) {
			castleList.add(class_2519.method_23256(castleId));
		}
		nbt.method_10566("granted_castle_title_ids", castleList);
        class_2499 personalityList = new class_2499();
        for (String traitId : this.selectedPersonalityTraitIds) {
            personalityList.add(class_2519.method_23256(traitId));
        }
        nbt.method_10566("selected_personality_trait_ids", personalityList);
		return nbt;
	}

	/**
	 * Each field is read only when its key is present, so absent keys keep their defaults; nbt
	 * itself must be non-null.
	 */
	public static PlayerCharacterProfile fromNbt(class_2487 nbt) {
		PlayerCharacterProfile profile = new PlayerCharacterProfile();
		if (nbt.method_10545("selected_religion_id")) {
			profile.setSelectedReligionId(nbt.method_10558("selected_religion_id"));
		}
		if (nbt.method_10545("selected_kingdom_id")) {
			profile.setSelectedKingdomId(nbt.method_10558("selected_kingdom_id"));
		}
		if (nbt.method_10545("selected_option_id")) {
			profile.setSelectedOptionId(nbt.method_10558("selected_option_id"));
		}
		if (nbt.method_10545("selected_genetic_trait_id")) {
			profile.setSelectedGeneticTraitId(nbt.method_10558("selected_genetic_trait_id"));
		}
		if (nbt.method_10545("original_selected_kingdom_id")) {
			profile.setOriginalSelectedKingdomId(nbt.method_10558("original_selected_kingdom_id"));
		}
		if (nbt.method_10545("original_selected_option_id")) {
			profile.setOriginalSelectedOptionId(nbt.method_10558("original_selected_option_id"));
		}
		if (nbt.method_10545("active_castle_title_id")) {
			profile.setActiveCastleTitleId(nbt.method_10558("active_castle_title_id"));
		}
		if (nbt.method_10573("skin_builder_profile", 10)) {
			profile.setSkinBuilderProfile(PlayerSkinBuilderProfile.fromNbt(nbt.method_10562("skin_builder_profile")));
		}
		if (nbt.method_10573("tailor_profile", 10)) {
			profile.tailorProfile = PlayerTailorProfile.fromNbt(nbt.method_10562("tailor_profile"));
		}
		// Titles go through grantCastleTitle, so blank ids are skipped. Because the active id was
		// read first, a stored non-blank active title wins; otherwise the first listed title
		// becomes active.
		if (nbt.method_10545("granted_castle_title_ids")) {
			class_2499 castleList = nbt.method_10554("granted_castle_title_ids", 8);
			for (int index = 0; index < castleList.size(); index++) {
				profile.grantCastleTitle(castleList.method_10608(index));
			}
		}
        if (nbt.method_10545("selected_personality_trait_ids")) {
            class_2499 personalityList = nbt.method_10554("selected_personality_trait_ids", 8);
            for (int index = 0; index < personalityList.size(); index++) {
                String traitId = personalityList.method_10608(index);
                // Blank ids are dropped as in the setter, but this writes the field directly.
                if (!traitId.isBlank()) {
                    profile.selectedPersonalityTraitIds.add(traitId);
                }
            }
        }
		// Runs after the current ids are loaded, so a tag with missing or blank original keys
		// takes the loaded kingdom and option as the original pair.
		profile.initializeOriginalSelection(profile.selectedKingdomId, profile.selectedOptionId);
		return profile;
	}
}
