/*
 * Renders kingdom NPCs on player-shaped models and chooses each NPC's skin texture. The
 * constructor builds a wide and a slim model, adds two extra feature layers sized by the kingdom's
 * arm setting, and adds the indicator layer. Before each render, the active model is swapped per
 * entity. Texture lookup tries, in order, a female composite, a male composite, the kingdom
 * option's preview skin, a fixed special preview for one kingdom, and finally a fallback skin
 * chosen when the renderer is built.
 */
package trep.got.client.entity;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1068;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_8685;
import net.minecraft.class_922;
import net.minecraft.class_970;
import net.minecraft.class_989;

import trep.got.character.CharacterSelectionOption;
import trep.got.client.character.CustomPlayerSkinResolver;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.registry.GotCharacterOptions;

@Environment(EnvType.CLIENT)
public final class KingdomNpcRenderer<T extends AbstractKingdomNpcEntity> extends class_922<T, class_591<T>> {
	/**
	 * Maps a kingdom id to the skin used when its character option supplies no preview texture.
	 */
	private static final Map<class_2960, class_2960> SPECIAL_PREVIEW_TEXTURES = Map.of(
		class_2960.method_60655("agob", "the_nights_watch"),
		class_2960.method_60655("agob", "textures/entity/npc/peasant_wildling.png")
	);
	private final class_591<T> wideModel;
	private final class_591<T> slimModel;
	/**
	 * Chosen once in the constructor and never refreshed afterwards.
	 */
	private final class_8685 fallbackSkin;
	private final CharacterSelectionOption option;
	private final class_2960 kingdomId;

	public KingdomNpcRenderer(class_5617.class_5618 context, class_2960 kingdomId) {
		super(context, new AgobCombatPlayerEntityModel<>(context.method_32167(class_5602.field_27577), false), 0.5F);
		this.wideModel = this.method_4038();
		this.slimModel = new AgobCombatPlayerEntityModel<>(context.method_32167(class_5602.field_27581), true);
		this.kingdomId = kingdomId;
		this.option = GotCharacterOptions.getByKingdomId(kingdomId);
		// Only the kingdom's smallArms flag decides this, so the two added layers keep one model
		// size even when a female NPC swaps the body to the slim model.
		boolean slim = isSlim(kingdomId);
		this.method_4046((class_3887) new class_970(
			this,
			new class_572(context.method_32167(slim ? class_5602.field_27582 : class_5602.field_27579)),
			new class_572(context.method_32167(slim ? class_5602.field_27583 : class_5602.field_27580)),
			context.method_48481()
		));
		this.method_4046((class_3887) new class_989(this, context.method_43338()));
		this.method_4046(new KingdomNpcIndicatorFeatureRenderer<>(this, context.method_32168(), context.method_32166()));
		class_310 client = class_310.method_1551();
		// Uses the local player's skin if a player exists at construction time. Otherwise it uses
		// a default skin picked from a UUID hashed from the kingdom id, so a given kingdom always
		// gets the same one.
		this.fallbackSkin = client.field_1724 != null
			? client.field_1724.method_52814()
			: class_1068.method_4648(UUID.nameUUIDFromBytes(kingdomId.toString().getBytes(StandardCharsets.UTF_8)));
	}

	@Override
	public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
		// Must be set before calling super, because the superclass renders whatever model is in
		// this field.
		this.field_4737 = this.usesSlimModel(entity) ? this.slimModel : this.wideModel;
		super.method_4054(entity, yaw, tickDelta, matrices, vertexConsumers, light);
	}

	@Override
	public class_2960 method_3931(T entity) {
		// Female resolution is attempted first and receives the kingdom option. Male resolution
		// returns null for female or missing appearances, so at most one of the two produces a
		// texture.
		class_2960 femaleTexture = FemaleNpcTextureManager.resolve(this.fallbackSkin, this.option, entity);
		if (femaleTexture != null) {
			return femaleTexture;
		}
		class_2960 maleTexture = MaleNpcTextureManager.resolve(this.fallbackSkin, entity);
		if (maleTexture != null) {
			return maleTexture;
		}
		// Used only when neither appearance composite applies, for example when the NPC has no
		// appearance profile.
		if (this.option != null && this.option.previewSkinTexture() != null) {
			return CustomPlayerSkinResolver.resolve(class_310.method_1551(), this.option.previewSkinTexture(),
				this.usesSlimModel(entity), this.fallbackSkin, "kingdom_npc").comp_1626();
		}
		class_2960 specialPreview = SPECIAL_PREVIEW_TEXTURES.get(this.kingdomId);
		if (specialPreview != null) {
			return CustomPlayerSkinResolver.resolve(class_310.method_1551(), specialPreview,
				this.usesSlimModel(entity), this.fallbackSkin, "kingdom_npc").comp_1626();
		}
		return this.fallbackSkin.comp_1626();
	}

	@Override
	protected boolean method_4055(T entity) {
		return false;
	}

	private static boolean isSlim(class_2960 kingdomId) {
		CharacterSelectionOption option = GotCharacterOptions.getByKingdomId(kingdomId);
		if (option != null) {
			return option.smallArms();
		}
		return false;
	}

	/**
	 * True for any NPC whose appearance is female, or for every NPC of a kingdom flagged with
	 * small arms.
	 */
	private boolean usesSlimModel(T entity) {
		return (entity != null
			&& entity.getNpcAppearance() != null
			&& entity.getNpcAppearance().isFemale())
			|| isSlim(this.kingdomId);
	}
}
