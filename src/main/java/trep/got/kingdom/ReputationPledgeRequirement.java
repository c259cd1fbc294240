/*
 * Names the unlock a pledge option needs and checks it against a profile's flags, with lowercase
 * ids for lookup from data.
 */
package trep.got.kingdom;

public enum ReputationPledgeRequirement {
	NONE("none"),
	KNIGHTHOOD_CEREMONY("knighthood_ceremony"),
	SELLSWORD_CONTRACT("sellsword_contract"),
	BAPTISED("baptised");

	private final String id;

	ReputationPledgeRequirement(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	/**
	 * A null profile fails every requirement, NONE included.
	 */
	public boolean isMet(ReputationProfile profile) {
		if (profile == null) {
			return false;
		}
		return switch (this) {
			case NONE -> true;
			case KNIGHTHOOD_CEREMONY -> profile.hasKnighthoodCeremonyCompleted();
			case SELLSWORD_CONTRACT -> profile.hasSellswordContractCompleted();
			case BAPTISED -> profile.isBaptised();
		};
	}

	/**
	 * Null, blank or unknown ids fall back to NONE, so a misspelled id makes an option
	 * unconditional.
	 */
	public static ReputationPledgeRequirement byId(String id) {
		if (id == null || id.isBlank()) {
			return NONE;
		}
		for (ReputationPledgeRequirement requirement : values()) {
			if (requirement.id.equals(id)) {
				return requirement;
			}
		}
		return NONE;
	}
}
