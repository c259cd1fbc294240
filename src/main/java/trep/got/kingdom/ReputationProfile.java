/*
 * Holds one player's reputation: title, experience, route and three unlock flags, saved to and
 * loaded from NBT. Most mutators end in reconcileTitle, which keeps promoting while the current
 * title offers an advance this profile qualifies for. setExactTitle and copyFrom write fields
 * directly and skip that step. Progress queries measure experience from the current title's floor
 * up to its step size.
 */
package trep.got.kingdom;

import net.minecraft.class_2487;
import net.minecraft.class_3532;

public final class ReputationProfile {
	private ReputationTitle title = ReputationTitle.PEASANT;
	private int experience;
	private boolean knighthoodCeremonyCompleted;
	private boolean sellswordContractCompleted;
	private boolean baptised;
	private ReputationRoute currentRoute = ReputationRoute.NONE;

	public ReputationTitle getTitle() {
		return this.title;
	}

	/**
	 * Null becomes PEASANT. A title without a route keeps the previous route. Reconciliation may
	 * then promote past the given title.
	 */
	public void setTitle(ReputationTitle title) {
		this.title = title == null ? ReputationTitle.PEASANT : title;
		if (this.title.getRoute() != ReputationRoute.NONE) {
			this.currentRoute = this.title.getRoute();
		}
		this.reconcileTitle();
	}

	/**
	 * No reconciliation follows, so the title stays exactly as given even if the profile could
	 * advance. A ROYAL-route title, for example, marks the ceremony done and clears the other two
	 * flags.
	 */
	public void setExactTitle(ReputationTitle title) {
		this.title = title == null ? ReputationTitle.PEASANT : title;
		this.experience = this.title.totalExperienceRequired();
		switch (this.title.getRoute()) {
			case ROYAL -> {
				this.currentRoute = ReputationRoute.ROYAL;
				this.knighthoodCeremonyCompleted = true;
				this.sellswordContractCompleted = false;
				this.baptised = false;
			}
			case MERCENARY -> {
				this.currentRoute = ReputationRoute.MERCENARY;
				this.knighthoodCeremonyCompleted = false;
				this.sellswordContractCompleted = true;
				this.baptised = false;
			}
			case GOLDEN_COMPANY -> {
				this.currentRoute = ReputationRoute.GOLDEN_COMPANY;
				this.knighthoodCeremonyCompleted = false;
				this.sellswordContractCompleted = true;
				this.baptised = false;
			}
			case RELIGIOUS -> {
				this.currentRoute = ReputationRoute.RELIGIOUS;
				this.knighthoodCeremonyCompleted = false;
				this.sellswordContractCompleted = false;
				this.baptised = true;
			}
			case NIGHTS_WATCH -> {
				this.currentRoute = ReputationRoute.NIGHTS_WATCH;
				this.knighthoodCeremonyCompleted = false;
				this.sellswordContractCompleted = false;
				this.baptised = false;
			}
			case WILDLING -> {
				this.currentRoute = ReputationRoute.WILDLING;
				this.knighthoodCeremonyCompleted = false;
				this.sellswordContractCompleted = false;
				this.baptised = false;
			}
			case NONE -> {
				this.currentRoute = ReputationRoute.NONE;
				this.knighthoodCeremonyCompleted = false;
				this.sellswordContractCompleted = false;
				this.baptised = false;
			}
		}
	}

	public int getExperience() {
		return this.experience;
	}

	/**
	 * Negative values become 0. Nothing in this class moves the title back down when experience
	 * falls.
	 */
	public void setExperience(int experience) {
		this.experience = Math.max(0, experience);
		this.reconcileTitle();
	}

	public boolean hasKnighthoodCeremonyCompleted() {
		return this.knighthoodCeremonyCompleted;
	}

	public void setKnighthoodCeremonyCompleted(boolean knighthoodCeremonyCompleted) {
		this.knighthoodCeremonyCompleted = knighthoodCeremonyCompleted;
		this.reconcileTitle();
	}

	public boolean hasSellswordContractCompleted() {
		return this.sellswordContractCompleted;
	}

	public void setSellswordContractCompleted(boolean sellswordContractCompleted) {
		this.sellswordContractCompleted = sellswordContractCompleted;
		this.reconcileTitle();
	}

	public boolean isBaptised() {
		return this.baptised;
	}

	public void setBaptised(boolean baptised) {
		this.baptised = baptised;
		this.reconcileTitle();
	}

	public ReputationRoute getCurrentRoute() {
		return this.currentRoute;
	}

	public void setCurrentRoute(ReputationRoute currentRoute) {
		this.currentRoute = currentRoute;
		this.reconcileTitle();
	}

	/**
	 * Zero and negative gains are ignored, so losses must go through setExperience.
	 */
	public void addExperience(int experience) {
		if (experience <= 0) {
			return;
		}
		this.experience += experience;
		this.reconcileTitle();
	}

	/**
	 * At max rank this reports the full step. Otherwise it is experience above the floor, bounded
	 * by 0 and the step: with a floor of 100 and a step of 50, 130 gives 30 and 200 gives 50.
	 */
	public int getProgressExperience() {
		if (this.title.isMaxRank()) {
			return this.title.getExperienceToNextTitle();
		}
		int currentFloor = this.title.totalExperienceRequired();
		return class_3532.method_15340(this.experience - currentFloor, 0, this.getExperienceForNextTitle());
	}

	public int getExperienceForNextTitle() {
		return this.title.getExperienceToNextTitle();
	}

	/**
	 * Max rank and a non-positive step both report 1.0, which also avoids dividing by zero.
	 */
	public float getProgressRatio() {
		if (this.title.isMaxRank()) {
			return 1.0F;
		}
		int required = this.getExperienceForNextTitle();
		if (required <= 0) {
			return 1.0F;
		}
		return class_3532.method_15363((float) this.getProgressExperience() / required, 0.0F, 1.0F);
	}

	/**
	 * Fields are copied as they are, with no reconciliation.
	 */
	public void copyFrom(ReputationProfile other) {
		this.title = other.title;
		this.experience = other.experience;
		this.knighthoodCeremonyCompleted = other.knighthoodCeremonyCompleted;
		this.sellswordContractCompleted = other.sellswordContractCompleted;
		this.baptised = other.baptised;
		this.currentRoute = other.currentRoute;
	}

	/**
	 * The title is stored by its id and the route by its enum name, which fromNbt reads back with
	 * valueOf.
	 */
	public class_2487 toNbt() {
		class_2487 nbt = new class_2487();
		nbt.method_10582("title", this.title.getId());
		nbt.method_10569("experience", this.experience);
		nbt.method_10556("knighthood_ceremony_completed", this.knighthoodCeremonyCompleted);
		nbt.method_10556("sellsword_contract_completed", this.sellswordContractCompleted);
		nbt.method_10556("baptised", this.baptised);
		nbt.method_10582("route", this.currentRoute.name());
		return nbt;
	}

	/**
	 * Missing keys keep their defaults, negative experience becomes 0, and an unknown route name
	 * falls back to NONE.
	 */
	public static ReputationProfile fromNbt(class_2487 nbt) {
		ReputationProfile profile = new ReputationProfile();
		if (nbt.method_10545("title")) {
			profile.title = ReputationTitle.byId(nbt.method_10558("title"));
		}
		if (nbt.method_10545("experience")) {
			profile.experience = Math.max(0, nbt.method_10550("experience"));
		}
		if (nbt.method_10545("knighthood_ceremony_completed")) {
			profile.knighthoodCeremonyCompleted = nbt.method_10577("knighthood_ceremony_completed");
		}
		if (nbt.method_10545("sellsword_contract_completed")) {
			profile.sellswordContractCompleted = nbt.method_10577("sellsword_contract_completed");
		}
		if (nbt.method_10545("baptised")) {
			profile.baptised = nbt.method_10577("baptised");
		}
		if (nbt.method_10545("route")) {
			try {
				profile.currentRoute = ReputationRoute.valueOf(nbt.method_10558("route"));
			} catch (IllegalArgumentException ignored) {
				profile.currentRoute = ReputationRoute.NONE;
			}
		}
		// Reconciling after loading can promote the profile past the saved title.
		profile.reconcileTitle();
		return profile;
	}

	/**
	 * The loop follows options one after another, so one large gain can pass several titles in a
	 * single call. The first routed title reached also sets the route if none was chosen yet.
	 */
	private void reconcileTitle() {
		// A soldier without a route stays put until a pledge chooses one.
		if (this.title == ReputationTitle.SOLDIER && this.currentRoute == ReputationRoute.NONE) {
			return;
		}
		ReputationTitle.ProgressionOption nextOption;
		while ((nextOption = this.title.getAdvancableOption(this)) != null) {
			this.title = nextOption.nextTitle();
			if (this.currentRoute == ReputationRoute.NONE && this.title.getRoute() != ReputationRoute.NONE) {
				this.currentRoute = this.title.getRoute();
			}
		}
	}
}
