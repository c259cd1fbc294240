/*
 * Builds and caches glint render layers that take a caller-chosen texture, with one cache for each
 * layer flavour: armor entity, translucent, plain, entity and direct entity. Each getter builds
 * its layer through computeIfAbsent the first time a texture is asked for and returns that same
 * instance afterwards. Layers are built through RenderLayerAccessor from render phases read via
 * RenderPhaseAccessor. Each layer's name joins a flavour name with the texture id, so no two
 * cached layers share a name.
 */
package trep.got.client.render.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_4668;

import trep.got.mixin.client.RenderLayerAccessor;
import trep.got.mixin.client.RenderPhaseAccessor;

@Environment(EnvType.CLIENT)
public final class RuneGlintRenderLayers {
	/**
	 * Keeping a separate map per flavour lets one texture map to a distinct layer in each flavour.
	 * ConcurrentHashMap makes computeIfAbsent atomic, so concurrent callers still get a single
	 * layer per texture.
	 */
	private static final Map<class_2960, class_1921> ARMOR_ENTITY_GLINT = new ConcurrentHashMap<>();
	private static final Map<class_2960, class_1921> GLINT_TRANSLUCENT = new ConcurrentHashMap<>();
	private static final Map<class_2960, class_1921> GLINT = new ConcurrentHashMap<>();
	private static final Map<class_2960, class_1921> ENTITY_GLINT = new ConcurrentHashMap<>();
	private static final Map<class_2960, class_1921> DIRECT_ENTITY_GLINT = new ConcurrentHashMap<>();

	private RuneGlintRenderLayers() {
	}

	/**
	 * Only this flavour passes true for view-offset Z layering. With that flag set, create adds
	 * the extra layering phase.
	 */
	public static class_1921 getArmorEntityGlint(class_2960 texture) {
		return ARMOR_ENTITY_GLINT.computeIfAbsent(texture, id -> create(
				"agob_rune_armor_entity_glint",
				RenderPhaseAccessor.agob$getArmorEntityGlintProgram(),
				id,
				RenderPhaseAccessor.agob$getEntityGlintTexturing(),
				true,
				false,
				true
		));
	}

	/**
	 * The translucent and entity flavours go through createWithTarget, which always sets the
	 * item-entity target phase.
	 */
	public static class_1921 getGlintTranslucent(class_2960 texture) {
		return GLINT_TRANSLUCENT.computeIfAbsent(texture, id -> createWithTarget(
				"agob_rune_glint_translucent",
				RenderPhaseAccessor.agob$getTranslucentGlintProgram(),
				id,
				RenderPhaseAccessor.agob$getGlintTexturing(),
				RenderPhaseAccessor.agob$getItemEntityTarget()
		));
	}

	/**
	 * This is the plain flavour, with no optional phases. RuneGlintTextures routes both
	 * GUI_DYNAMIC and ITEM here, so those two share one cached layer per texture.
	 */
	public static class_1921 getGlint(class_2960 texture) {
		return GLINT.computeIfAbsent(texture, id -> create(
				"agob_rune_glint",
				RenderPhaseAccessor.agob$getGlintProgram(),
				id,
				RenderPhaseAccessor.agob$getGlintTexturing(),
				false,
				false,
				false
		));
	}

	public static class_1921 getEntityGlint(class_2960 texture) {
		return ENTITY_GLINT.computeIfAbsent(texture, id -> createWithTarget(
				"agob_rune_entity_glint",
				RenderPhaseAccessor.agob$getEntityGlintProgram(),
				id,
				RenderPhaseAccessor.agob$getEntityGlintTexturing(),
				RenderPhaseAccessor.agob$getItemEntityTarget()
		));
	}

	public static class_1921 getDirectEntityGlint(class_2960 texture) {
		return DIRECT_ENTITY_GLINT.computeIfAbsent(texture, id -> create(
				"agob_rune_entity_glint_direct",
				RenderPhaseAccessor.agob$getDirectEntityGlintProgram(),
				id,
				RenderPhaseAccessor.agob$getEntityGlintTexturing(),
				false,
				false,
				false
		));
	}

	/**
	 * Sets the same texture, colour-mask, culling, depth-test and transparency phases as
	 * createWithTarget. Only the program and texturing vary per flavour, and the two optional
	 * phases are added only when their flags are set.
	 */
	private static class_1921 create(
			String name,
			class_4668.class_5942 program,
			class_2960 texture,
			class_4668.class_4684 texturing,
			boolean viewOffsetLayering,
			boolean targetItemEntity,
			boolean armorLike
	) {
		class_1921.class_4688.class_4689 builder = class_1921.class_4688.method_23598()
				.method_34578(program)
				.method_34577(new class_4668.class_4683(texture, true, false))
				.method_23616(RenderPhaseAccessor.agob$getColorMask())
				.method_23603(RenderPhaseAccessor.agob$getDisableCulling())
				.method_23604(RenderPhaseAccessor.agob$getEqualDepthTest())
				.method_23615(RenderPhaseAccessor.agob$getGlintTransparency())
				.method_23614(texturing);
		// With both flags false, the builder holds only the shared phases above plus the given
		// program and texturing.
		if (viewOffsetLayering) {
			builder.method_23607(RenderPhaseAccessor.agob$getViewOffsetZLayering());
		}
		if (targetItemEntity) {
			builder.method_23610(RenderPhaseAccessor.agob$getItemEntityTarget());
		}
		// The name is the flavour string, a ':' and the texture id's string form. For example,
		// getGlint with the fire rune texture yields "agob_rune_glint:" followed by that id.
		return RenderLayerAccessor.agob$invokeOf(
				name + ':' + texture,
				class_290.field_1585,
				class_293.class_5596.field_27382,
				1536,
				builder.method_23617(false)
		);
	}

	/**
	 * Builds the same phases as create but always adds the given target phase and never adds
	 * view-offset layering.
	 */
	private static class_1921 createWithTarget(
			String name,
			class_4668.class_5942 program,
			class_2960 texture,
			class_4668.class_4684 texturing,
			class_4668.class_4678 target
	) {
		class_1921.class_4688 parameters = class_1921.class_4688.method_23598()
				.method_34578(program)
				.method_34577(new class_4668.class_4683(texture, true, false))
				.method_23616(RenderPhaseAccessor.agob$getColorMask())
				.method_23603(RenderPhaseAccessor.agob$getDisableCulling())
				.method_23604(RenderPhaseAccessor.agob$getEqualDepthTest())
				.method_23615(RenderPhaseAccessor.agob$getGlintTransparency())
				.method_23614(texturing)
				.method_23610(target)
				.method_23617(false);
		return RenderLayerAccessor.agob$invokeOf(
				name + ':' + texture,
				class_290.field_1585,
				class_293.class_5596.field_27382,
				1536,
				parameters
		);
	}
}
