/*
 * Draws a dragon entity from a data-driven group/cube model, then draws its controlling player as
 * a full player model with armor, attached to the dragon's pose. The per-frame render method
 * interpolates the dragon's yaw, pitch and roll, applies them along with the model scale, and
 * snapshots the animation clocks into a RenderState. It then walks the group tree depth-first,
 * emitting one quad per cube face. If the rider is a client player, a second walk of the same tree
 * finds the group named "player" and draws the rider there, at the dragon pose reached along that
 * path. The matrix stack is pushed and popped in matched pairs throughout, so every transform
 * stays local to its subtree.
 */
package trep.got.client.entity;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.ArmorRenderer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.impl.client.rendering.ArmorRendererRegistryImpl;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1092;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4722;
import net.minecraft.class_5253;
import net.minecraft.class_5601;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_6880;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_8053;
import net.minecraft.class_8685;
import net.minecraft.class_897;
import net.minecraft.class_9282;
import net.minecraft.class_9334;

import org.joml.Vector3f;

import trep.got.GotMod;
import trep.got.entity.DragonEntity;
import trep.got.entity.DragonModelData;
import trep.got.entity.DragonModelType;
import trep.got.entity.dragon.DragonOrigin;

@Environment(EnvType.CLIENT)
public final class DragonEntityRenderer extends class_897<DragonEntity> {
    /**
     * Fallback texture used when a Westerosi dragon's variant string has no entry in the variant
     * map.
     */
    private static final class_2960 DEFAULT_WESTEROSI_TEXTURE = class_2960.method_60655("agob", "textures/entity/dragon_westerosi/red.png");
    /**
     * Fallback texture used when a Valyrian dragon's variant string has no entry in the variant
     * map.
     */
    private static final class_2960 DEFAULT_VALYRIAN_TEXTURE = class_2960.method_60655("agob", "textures/entity/dragon_valyria/red.png");
    /**
     * Layer for the mounted-player model, registered in initialize and baked in the constructor,
     * so initialize must run before any renderer is built.
     */
    private static final class_5601 MOUNTED_PLAYER_MODEL_LAYER = new class_5601(class_2960.method_60655("agob", "dragon_mounted_player"), "main");
    private static final String HORIZONTALLY_FLIPPED_UV_CUBE = "wing_left_membrane_2";
    private static final float MOUNTED_PLAYER_CONTEXT_SCALE = 2.0F;
    private static final float MOUNTED_PLAYER_FORWARD_OFFSET = 1.5F;
    private static final float MOUNTED_PLAYER_HEAD_SCALE = 1.5F;
    private static final float MOUNTED_PLAYER_HEAD_BACK_OFFSET = 0.5F;
    /**
     * Zero pivot passed as the parent origin of the root group, so the root's pose position is
     * used as an absolute offset.
     */
    private static final Vector3f MODEL_ORIGIN = new Vector3f();
    /**
     * Armor slots drawn on the rider, in this order: chest, legs, feet, head.
     */
    private static final class_1304[] MOUNTED_ARMOR_SLOTS = new class_1304[]{class_1304.field_6174, class_1304.field_6172, class_1304.field_6166, class_1304.field_6169};
    /**
     * Keys of the form "dragonId:riderId" that have already been logged; Set.add returning false
     * suppresses repeat log lines for the same pair.
     */
    private static final Set<String> LOGGED_MOUNTED_VISUALS = ConcurrentHashMap.newKeySet();
    /**
     * Variant name to texture for Westerosi dragons, keyed by the lower-cased variant string that
     * the texture lookup produces.
     */
    private static final Map<String, class_2960> WESTEROSI_VARIANT_TEXTURES = Map.ofEntries(Map.entry("black", class_2960.method_60655("agob", "textures/entity/dragon_westerosi/black.png")), Map.entry("blue", class_2960.method_60655("agob", "textures/entity/dragon_westerosi/blue.png")), Map.entry("gray", class_2960.method_60655("agob", "textures/entity/dragon_westerosi/gray.png")), Map.entry("green", class_2960.method_60655("agob", "textures/entity/dragon_westerosi/green.png")), Map.entry("light_red", class_2960.method_60655("agob", "textures/entity/dragon_westerosi/light_red.png")), Map.entry("orange", class_2960.method_60655("agob", "textures/entity/dragon_westerosi/orange.png")), Map.entry("red", class_2960.method_60655("agob", "textures/entity/dragon_westerosi/red.png")), Map.entry("yellow", class_2960.method_60655("agob", "textures/entity/dragon_westerosi/yellow.png")), Map.entry("bloody", class_2960.method_60655("agob", "textures/entity/dragon_westerosi/old/dragons_bloody.png")), Map.entry("dark", class_2960.method_60655("agob", "textures/entity/dragon_westerosi/old/dragons_dark.png")), Map.entry("gold", class_2960.method_60655("agob", "textures/entity/dragon_westerosi/old/dragons_gold.png")), Map.entry("snowy", class_2960.method_60655("agob", "textures/entity/dragon_westerosi/old/dragons_snowy.png")), Map.entry("white", class_2960.method_60655("agob", "textures/entity/dragon_westerosi/white.png")));
    /**
     * Valyrian variants; this map has no "bloody", "dark", "gold" or "snowy" key, so those
     * variants fall back to the red default for Valyrian dragons.
     */
    private static final Map<String, class_2960> VALYRIAN_VARIANT_TEXTURES = Map.ofEntries(Map.entry("black", class_2960.method_60655("agob", "textures/entity/dragon_valyria/black.png")), Map.entry("blue", class_2960.method_60655("agob", "textures/entity/dragon_valyria/blue.png")), Map.entry("gray", class_2960.method_60655("agob", "textures/entity/dragon_valyria/gray.png")), Map.entry("green", class_2960.method_60655("agob", "textures/entity/dragon_valyria/green.png")), Map.entry("light_red", class_2960.method_60655("agob", "textures/entity/dragon_valyria/light_red.png")), Map.entry("orange", class_2960.method_60655("agob", "textures/entity/dragon_valyria/orange.png")), Map.entry("red", class_2960.method_60655("agob", "textures/entity/dragon_valyria/red.png")), Map.entry("yellow", class_2960.method_60655("agob", "textures/entity/dragon_valyria/yellow.png")), Map.entry("white", class_2960.method_60655("agob", "textures/entity/dragon_valyria/white.png")));
    private final DragonMountedPlayerModel mountedPlayerModel;
    /**
     * Player models baked from the wide-arm and slim-arm player layers; the skin model type of
     * each rider picks one of the two.
     */
    private final class_591<class_742> wideRiderModel;
    private final class_591<class_742> slimRiderModel;
    /**
     * Biped copies of the player layers that receive the rider's pose and are passed to custom
     * armor renderers as their context model.
     */
    private final class_572<class_742> wideArmorContextModel;
    private final class_572<class_742> slimArmorContextModel;
    /**
     * Armor models for inner (leggings) and outer (other slots) layers, in wide and slim forms.
     */
    private final class_572<class_742> wideInnerArmorModel;
    private final class_572<class_742> wideOuterArmorModel;
    private final class_572<class_742> slimInnerArmorModel;
    private final class_572<class_742> slimOuterArmorModel;
    /**
     * Armor trim atlas taken from the model manager, from which trim sprites are looked up by id.
     */
    private final class_1059 armorTrimsAtlas;

    public DragonEntityRenderer(class_5617.class_5618 context) {
        super(context);
        // Each baked model below is owned by this renderer and reused across frames and riders, so
        // its part transforms are overwritten before every draw.
        this.mountedPlayerModel = new DragonMountedPlayerModel(context.method_32167(MOUNTED_PLAYER_MODEL_LAYER));
        this.wideRiderModel = new class_591<class_742>(context.method_32167(class_5602.field_27577), false);
        this.slimRiderModel = new class_591<class_742>(context.method_32167(class_5602.field_27581), true);
        this.wideArmorContextModel = new class_572<class_742>(context.method_32167(class_5602.field_27577));
        this.slimArmorContextModel = new class_572<class_742>(context.method_32167(class_5602.field_27581));
        this.wideInnerArmorModel = new class_572<class_742>(context.method_32167(class_5602.field_27579));
        this.wideOuterArmorModel = new class_572<class_742>(context.method_32167(class_5602.field_27580));
        this.slimInnerArmorModel = new class_572<class_742>(context.method_32167(class_5602.field_27582));
        this.slimOuterArmorModel = new class_572<class_742>(context.method_32167(class_5602.field_27583));
        class_1092 modelManager = context.method_48481();
        this.armorTrimsAtlas = modelManager.method_24153(class_4722.field_42071);
        // Base shadow radius; method_3936 rescales it by the dragon's model scale every frame.
        this.field_4673 = 2.8F;
    }

    /**
     * Must be called during client setup before the renderer is constructed, since the constructor
     * bakes MOUNTED_PLAYER_MODEL_LAYER.
     */
    public static void initialize() {
        EntityModelLayerRegistry.registerModelLayer(MOUNTED_PLAYER_MODEL_LAYER, DragonMountedPlayerModel::getTexturedModelData);

        // Preload the model data for every dragon model type.
        for(DragonModelType type : DragonModelType.values()) {
            DragonModelData.get(type);
        }
    }

    /**
     * Renders one dragon for one frame, with the rider drawn inside the same matrix push so it
     * inherits the dragon's rotation and scale.
     */
    public void method_3936(DragonEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        DragonModelData model = DragonModelData.get(entity);
        float dragonScale = entity.getModelScale();
        // Shadow grows with the model, e.g. scale 0.5 gives 2.8 * 0.5 = 1.4.
        this.field_4673 = 2.8F * dragonScale;
        matrices.method_22903();
        class_1309 rider = entity.method_5642();
        // When flying with a controlling passenger, the body is shifted by the gap between the
        // mounted flight root position and the interpolated entity position, so the drawn dragon
        // sits where the rider expects it.
        if (entity.isFlightActive() && rider != null) {
            class_243 correction = entity.getMountedFlightRenderRootPos(rider, tickDelta).method_1020(entity.method_30950(tickDelta));
            matrices.method_22904(correction.field_1352, correction.field_1351, correction.field_1350);
        }

        // Yaw uses angle interpolation, which takes the short way across the ±180 wrap; pitch uses
        // plain linear interpolation.
        float renderYaw = class_3532.method_17821(tickDelta, entity.field_5982, entity.method_36454());
        float renderPitch = class_3532.method_16439(tickDelta, entity.field_6004, entity.method_36455());
        float renderRoll = entity.getVisualFlightRoll(tickDelta);
        // Rotations are applied yaw, then pitch, then roll. The 180-degree offset turns the model
        // to face the entity's heading.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F - renderYaw));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(-renderPitch));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(renderRoll));
        // The ground offset is in blocks and multiplied by the scale before the scale itself is
        // pushed, so it is not scaled twice.
        matrices.method_46416(0.0F, model.groundOffset() * dragonScale, 0.0F);
        matrices.method_22905(dragonScale, dragonScale, dragonScale);
        class_4588 consumer = vertexConsumers.getBuffer(class_1921.method_23578(this.method_3931(entity)));
        // One snapshot of animation clocks and blend weights is shared by the dragon walk and the
        // rider walk, so both resolve identical poses for each group.
        RenderState state = new RenderState(entity.getWalkAnimationTime(tickDelta), entity.getFlyAnimationTime(tickDelta), entity.getDiveAnimationTime(tickDelta), entity.getIdleAnimationTime(tickDelta), entity.getWalkAnimationWeight(), entity.getFlyAnimationWeight(), entity.getDiveAnimationWeight(), entity.getFireBreathAnimationProgress(tickDelta));
        // Renders the body with the default (no hurt flash) overlay, starting from the zero pivot.
        renderGroup(model, model.root(), matrices, consumer, light, class_4608.field_21444, MODEL_ORIGIN, state, tickDelta);
        // Only client player riders get a drawn proxy; other controlling entities are not drawn
        // here.
        if (rider instanceof class_742) {
            renderMountedPlayerProxy(model, entity, (class_742)rider, dragonScale, matrices, vertexConsumers, light, state, tickDelta);
        }

        // Popped before calling the superclass, so whatever it draws is not affected by the
        // dragon's rotation or scale.
        matrices.method_22909();
        super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    /**
     * Logs the first time a dragon/rider id pair is seen, then draws the rider attached to the
     * dragon's "player" group.
     */
    private void renderMountedPlayerProxy(DragonModelData model, DragonEntity dragon, class_742 rider, float dragonScale, class_4587 matrices, class_4597 vertexConsumers, int light, RenderState state, float tickDelta) {
        String logKey = dragon.method_5628() + ":" + rider.method_5628();
        if (LOGGED_MOUNTED_VISUALS.add(logKey)) {
            GotMod.LOGGER.info("Dragon mounted rider visual active dragonId={} rider={} source=dragon_model_player_context", dragon.method_5628(), rider.method_5477().getString());
        }

        renderMountedPlayerContext(model, model.root(), rider, dragonScale, matrices, vertexConsumers, light, MODEL_ORIGIN, state, tickDelta);
    }

    /**
     * Depth-first search for the group named "player", applying each group's pose along the way.
     * It returns true once the rider is drawn, so sibling subtrees are skipped. If no such group
     * exists, it returns false and no rider is drawn.
     */
    private boolean renderMountedPlayerContext(DragonModelData model, DragonModelData.GroupNode group, class_742 rider, float dragonScale, class_4587 matrices, class_4597 vertexConsumers, int light, Vector3f parentOrigin, RenderState state, float tickDelta) {
        matrices.method_22903();
        DragonModelData.PoseSample pose = resolvePose(model, group, state);
        // Pose positions are in model units of 1/16 block, relative to the parent pivot; e.g. a
        // group at y 24 under a root at y 0 moves up 1.5 blocks.
        matrices.method_46416((pose.position().x() - parentOrigin.x()) / 16.0F, (pose.position().y() - parentOrigin.y()) / 16.0F, (pose.position().z() - parentOrigin.z()) / 16.0F);
        // Rotation order Z, then Y, then X matches renderGroup, so the rider anchor lands at the
        // same place as the skipped group would.
        matrices.method_22907(class_7833.field_40718.rotationDegrees(pose.rotation().z()));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(pose.rotation().y()));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(pose.rotation().x()));
        if ("player".equals(group.name())) {
            // Undo the dragon scale so the rider keeps its normal size.
            float inverseDragonScale = dragonScale == 0.0F ? 1.0F : 1.0F / dragonScale;
            matrices.method_22905(inverseDragonScale, inverseDragonScale, inverseDragonScale);
            renderMountedPlayerAtContext(rider, matrices, vertexConsumers, light);
            // Every return path pops the push made at the top of this call, keeping the stack
            // balanced for the caller.
            matrices.method_22909();
            return true;
        } else {
            for(DragonModelData.RenderNode child : group.children()) {
                // Each child group is passed this group's pose position as its parent pivot, so
                // offsets stay relative down the tree.
                if (child instanceof DragonModelData.GroupNode childGroup && renderMountedPlayerContext(model, childGroup, rider, dragonScale, matrices, vertexConsumers, light, pose.position(), state, tickDelta)) {
                    matrices.method_22909();
                    return true;
                }
            }

            matrices.method_22909();
            return false;
        }
    }

    /**
     * Places the player model at the anchor: lifted 1.5 units, doubled in size, with Y negated
     * because the player model's Y axis points down. The model is posed from the live rider and
     * drawn with its skin, followed by its armor.
     */
    private void renderMountedPlayerAtContext(class_742 rider, class_4587 matrices, class_4597 vertexConsumers, int light) {
        matrices.method_22903();
        matrices.method_46416(0.0F, 1.5F, 0.0F);
        matrices.method_22905(2.0F, -2.0F, 2.0F);
        class_4588 riderConsumer = vertexConsumers.getBuffer(class_1921.method_23580(rider.method_52814().comp_1626()));
        // Slim skins select the slim-arm model so arm widths match the skin texture.
        boolean slim = rider.method_52814().comp_1629() == class_8685.class_7920.field_41122;
        class_591<class_742> riderModel = slim ? this.slimRiderModel : this.wideRiderModel;
        // The shared model is reposed from this rider before the head tweak, which adds to the
        // pose set here.
        this.mountedPlayerModel.applyTo(riderModel, rider);
        scaleMountedHeadToContext(riderModel);
        riderModel.method_2828(matrices, riderConsumer, light, class_4608.field_21444, -1);
        this.renderMountedArmor(rider, slim, riderModel, matrices, vertexConsumers, light);
        matrices.method_22909();
    }

    /**
     * Shrinks the head and hat to 0.75 per axis, so with the doubled model the head ends up 2 *
     * 0.75 = 1.5 times player size. It moves their pivots 4 model units down, and since Y points
     * down in model space that pulls the smaller head onto the neck.
     */
    private static void scaleMountedHeadToContext(class_591<?> model) {
        float headScale = 0.75F;
        model.field_3398.field_37938 = headScale;
        model.field_3398.field_37939 = headScale;
        model.field_3398.field_37940 = headScale;
        // The += adds to whatever pivot the model currently holds, so this must follow the
        // reposing done in renderMountedPlayerAtContext.
        model.field_3398.field_3656 += 4.0F;
        model.field_3394.field_37938 = headScale;
        model.field_3394.field_37939 = headScale;
        model.field_3394.field_37940 = headScale;
        model.field_3394.field_3656 += 4.0F;
    }

    /**
     * Copies the rider's part transforms into the context model once, then draws each non-empty
     * slot. An item with a registered Fabric armor renderer uses it; every other item takes the
     * vanilla path.
     */
    private void renderMountedArmor(class_742 rider, boolean slim, class_591<class_742> riderModel, class_4587 matrices, class_4597 vertexConsumers, int light) {
        matrices.method_22903();
        class_572<class_742> contextModel = slim ? this.slimArmorContextModel : this.wideArmorContextModel;
        copyBipedTransforms(riderModel, contextModel);

        for(class_1304 slot : MOUNTED_ARMOR_SLOTS) {
            class_1799 stack = rider.method_6118(slot);
            if (!stack.method_7960()) {
                ArmorRenderer customRenderer = ArmorRendererRegistryImpl.get(stack.method_7909());
                if (customRenderer != null) {
                    customRenderer.render(matrices, vertexConsumers, stack, rider, slot, light, castLivingModel(contextModel));
                } else {
                    this.renderVanillaMountedArmorSlot(rider, stack, slot, slim, contextModel, matrices, vertexConsumers, light);
                }
            }
        }

        matrices.method_22909();
    }

    /**
     * Unchecked generic cast to the parameter type ArmorRenderer.render expects. Erasure means
     * nothing is checked at run time.
     */
    private static class_572<class_1309> castLivingModel(class_572<?> model) {
        return (class_572<class_1309>)model;
    }

    /**
     * Draws only armor items whose own slot equals the slot being drawn, so an armor piece in a
     * mismatched slot is skipped. Every material layer is drawn, then the trim, then the
     * enchantment glint, all on the same posed armor model.
     */
    private void renderVanillaMountedArmorSlot(class_742 rider, class_1799 stack, class_1304 slot, boolean slim, class_572<class_742> contextModel, class_4587 matrices, class_4597 vertexConsumers, int light) {
        if (stack.method_7909() instanceof class_1738 armorItem && armorItem.method_7685() == slot) {
            class_572<class_742> model = this.getArmorModel(slim, slot);
            // Armor models take the rider's pose from the context model before visibility is
            // limited to the slot's parts.
            copyBipedTransforms(contextModel, model);
            setArmorVisibility(model, slot);
            // Leggings use the inner armor model, and the same flag picks the leggings texture of
            // each layer and the leggings trim sprite.
            boolean innerModel = usesInnerArmorModel(slot);
            class_1741 armorMaterial = armorItem.method_7686().comp_349();
            // Items in the dyeable tag get their dye color (or the given default) forced to full
            // alpha. Other items use -1, which is white, so nothing is tinted.
            int dyedColor = stack.method_31573(class_3489.field_48803) ? class_5253.class_5254.method_57174(class_9282.method_57470(stack, -6265536)) : -1;

            for(class_1741.class_9196 layer : armorMaterial.comp_2302()) {
                // Only layers flagged as dyeable take the dye color; others draw untinted.
                int color = layer.method_56692() ? dyedColor : -1;
                class_4588 vertexConsumer = vertexConsumers.getBuffer(class_1921.method_25448(layer.method_56693(innerModel)));
                model.method_2828(matrices, vertexConsumer, light, class_4608.field_21444, color);
            }

            class_8053 armorTrim = stack.method_57824(class_9334.field_49607);
            if (armorTrim != null) {
                this.renderArmorTrim(armorItem.method_7686(), matrices, vertexConsumers, light, armorTrim, model, innerModel);
            }

            if (stack.method_7958()) {
                model.method_60879(matrices, vertexConsumers.getBuffer(class_1921.method_27949()), light, class_4608.field_21444);
            }
        }
    }

    /**
     * The leggings flag chooses the leggings or generic trim model id for the material. The sprite
     * wraps the vertex consumer so the model's UVs are remapped into the sprite's area of the
     * atlas, and the pattern's decal flag picks the render layer.
     */
    private void renderArmorTrim(class_6880<class_1741> armorMaterial, class_4587 matrices, class_4597 vertexConsumers, int light, class_8053 trim, class_572<class_742> model, boolean leggings) {
        class_1058 sprite = this.armorTrimsAtlas.method_4608(leggings ? trim.method_48434(armorMaterial) : trim.method_48436(armorMaterial));
        class_4588 vertexConsumer = sprite.method_24108(vertexConsumers.getBuffer(class_4722.method_48480(trim.method_48424().comp_349().comp_1905())));
        model.method_60879(matrices, vertexConsumer, light, class_4608.field_21444);
    }

    /**
     * Four models cover wide/slim times inner/outer; legs map to inner, every other slot to outer.
     */
    private class_572<class_742> getArmorModel(boolean slim, class_1304 slot) {
        boolean inner = usesInnerArmorModel(slot);
        if (slim) {
            return inner ? this.slimInnerArmorModel : this.slimOuterArmorModel;
        } else {
            return inner ? this.wideInnerArmorModel : this.wideOuterArmorModel;
        }
    }

    private static boolean usesInnerArmorModel(class_1304 slot) {
        return slot == class_1304.field_6172;
    }

    /**
     * Copies pose (pivot and rotation) part by part from one biped to another. The hat is copied
     * only when both models have one.
     */
    private static void copyBipedTransforms(class_572<?> source, class_572<?> target) {
        target.field_3398.method_17138(source.field_3398);
        target.field_3391.method_17138(source.field_3391);
        target.field_3401.method_17138(source.field_3401);
        target.field_27433.method_17138(source.field_27433);
        target.field_3392.method_17138(source.field_3392);
        target.field_3397.method_17138(source.field_3397);
        if (target.field_3394 != null && source.field_3394 != null) {
            target.field_3394.method_17138(source.field_3394);
        }

    }

    /**
     * Hides every part, then shows only those the slot covers. The legs slot also shows the body
     * for the waist part of leggings, and the head slot shows the hat overlay. Slots outside these
     * four leave the model fully hidden.
     */
    private static void setArmorVisibility(class_572<?> model, class_1304 slot) {
        model.method_2805(false);
        switch (slot) {
            case field_6166:
                model.field_3392.field_3665 = true;
                model.field_3397.field_3665 = true;
                break;
            case field_6174:
                model.field_3391.field_3665 = true;
                model.field_3401.field_3665 = true;
                model.field_27433.field_3665 = true;
                break;
            case field_6172:
                model.field_3391.field_3665 = true;
                model.field_3392.field_3665 = true;
                model.field_3397.field_3665 = true;
                break;
            case field_6169:
                model.field_3398.field_3665 = true;
                model.field_3394.field_3665 = true;
        }

    }

    /**
     * Draws a group and its subtree, skipping the "player" anchor and everything under it. Groups
     * recurse; cubes are emitted as quads, each positioned relative to this group's pose position.
     */
    private static void renderGroup(DragonModelData model, DragonModelData.GroupNode group, class_4587 matrices, class_4588 consumer, int light, int overlay, Vector3f parentOrigin, RenderState state, float tickDelta) {
        // The rider anchor group is drawn separately.
        if ("player".equals(group.name())) {
            return;
        }
        matrices.method_22903();
        DragonModelData.PoseSample pose = resolvePose(model, group, state);
        matrices.method_46416((pose.position().x() - parentOrigin.x()) / 16.0F, (pose.position().y() - parentOrigin.y()) / 16.0F, (pose.position().z() - parentOrigin.z()) / 16.0F);
        matrices.method_22907(class_7833.field_40718.rotationDegrees(pose.rotation().z()));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(pose.rotation().y()));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(pose.rotation().x()));
        for(DragonModelData.RenderNode child : group.children()) {
            if (child instanceof DragonModelData.GroupNode childGroup) {
                renderGroup(model, childGroup, matrices, consumer, light, overlay, pose.position(), state, tickDelta);
            } else if (child instanceof DragonModelData.CubeNode cube) {
                renderCube(model, cube, matrices, consumer, light, overlay, pose.position());
            }
        }

        matrices.method_22909();
    }

    /**
     * Samples the group's blended pose from the frame's animation times and weights; both tree
     * walks go through here, so their poses match.
     */
    private static DragonModelData.PoseSample resolvePose(DragonModelData model, DragonModelData.GroupNode group, RenderState state) {
        return model.poseForGroup(group, state.walkAnimationTime(), state.flyAnimationTime(), state.diveAnimationTime(), state.idleAnimationTime(), state.walkWeight(), state.flyWeight(), state.diveWeight(), state.fireBreathProgress());
    }

    /**
     * Moves to the cube's own origin relative to the parent pivot and applies the cube's rotation.
     * It then expresses the box corners relative to that origin in blocks, e.g. from.x -2 with
     * origin.x 0 gives x0 = -0.125.
     */
    private static void renderCube(DragonModelData model, DragonModelData.CubeNode cube, class_4587 matrices, class_4588 consumer, int light, int overlay, Vector3f parentOrigin) {
        matrices.method_22903();
        matrices.method_46416((cube.origin().x() - parentOrigin.x()) / 16.0F, (cube.origin().y() - parentOrigin.y()) / 16.0F, (cube.origin().z() - parentOrigin.z()) / 16.0F);
        matrices.method_22907(class_7833.field_40718.rotationDegrees(cube.rotation().z()));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(cube.rotation().y()));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(cube.rotation().x()));
        float x0 = (cube.from().x() - cube.origin().x()) / 16.0F;
        float y0 = (cube.from().y() - cube.origin().y()) / 16.0F;
        float z0 = (cube.from().z() - cube.origin().z()) / 16.0F;
        float x1 = (cube.to().x() - cube.origin().x()) / 16.0F;
        float y1 = (cube.to().y() - cube.origin().y()) / 16.0F;
        float z1 = (cube.to().z() - cube.origin().z()) / 16.0F;

        for(Map.Entry<class_2350, DragonModelData.FaceUv> entry : cube.faces().entrySet()) {
            DragonModelData.FaceUv uv = entry.getValue();
            // UVs are texel coordinates normalized by the model's texture size, e.g. u0 32 on a
            // 256-wide texture gives 0.125.
            float minU = uv.u0() / model.textureWidth();
            float minV = uv.v0() / model.textureHeight();
            float maxU = uv.u1() / model.textureWidth();
            float maxV = uv.v1() / model.textureHeight();
            // Mirrored cubes swap U ends, except flat wing or arm planes, which keep their UVs
            // unswapped.
            if (cube.mirrorUv() && !isFlatWingPlane(cube)) {
                float swap = minU;
                minU = maxU;
                maxU = swap;
            }

            // This cube always gets a U swap. If it is mirrored and not a flat wing plane, the two
            // swaps cancel and it ends up unswapped.
            if ("wing_left_membrane_2".equals(cube.name())) {
                float swap = minU;
                minU = maxU;
                maxU = swap;
            }

            // One quad per face present in the map, with an outward unit normal and four corners
            // paired with UVs. Directions with no entry draw nothing, so open faces are allowed.
            switch (entry.getKey()) {
                case field_11035:
                    EntityRenderGeometry.emitQuad(consumer, matrices, light, overlay, 0.0F, 0.0F, 1.0F, x0, y0, z1, minU, maxV, x1, y0, z1, maxU, maxV, x1, y1, z1, maxU, minV, x0, y1, z1, minU, minV);
                    break;
                case field_11039:
                    EntityRenderGeometry.emitQuad(consumer, matrices, light, overlay, -1.0F, 0.0F, 0.0F, x0, y0, z0, minU, maxV, x0, y0, z1, maxU, maxV, x0, y1, z1, maxU, minV, x0, y1, z0, minU, minV);
                    break;
                case field_11034:
                    EntityRenderGeometry.emitQuad(consumer, matrices, light, overlay, 1.0F, 0.0F, 0.0F, x1, y0, z1, minU, maxV, x1, y0, z0, maxU, maxV, x1, y1, z0, maxU, minV, x1, y1, z1, minU, minV);
                    break;
                case field_11033:
                    EntityRenderGeometry.emitQuad(consumer, matrices, light, overlay, 0.0F, -1.0F, 0.0F, x0, y0, z1, minU, minV, x1, y0, z1, maxU, minV, x1, y0, z0, maxU, maxV, x0, y0, z0, minU, maxV);
                    break;
                case field_11036:
                    EntityRenderGeometry.emitQuad(consumer, matrices, light, overlay, 0.0F, 1.0F, 0.0F, x0, y1, z0, minU, minV, x1, y1, z0, maxU, minV, x1, y1, z1, maxU, maxV, x0, y1, z1, minU, maxV);
                    break;
                case field_11043:
                    EntityRenderGeometry.emitQuad(consumer, matrices, light, overlay, 0.0F, 0.0F, -1.0F, x1, y0, z0, maxU, maxV, x0, y0, z0, minU, maxV, x0, y1, z0, minU, minV, x1, y1, z0, maxU, minV);
            }
        }

        matrices.method_22909();
    }

    /**
     * True only for a box with zero thickness on some axis (within 1e-4) whose lower-cased name
     * starts with "armleft" or "armright", or contains "wing".
     */
    private static boolean isFlatWingPlane(DragonModelData.CubeNode cube) {
        boolean flat = Math.abs(cube.from().x() - cube.to().x()) < 1.0E-4F || Math.abs(cube.from().y() - cube.to().y()) < 1.0E-4F || Math.abs(cube.from().z() - cube.to().z()) < 1.0E-4F;
        if (!flat) {
            return false;
        } else {
            String name = cube.name().toLowerCase(Locale.ROOT);
            return name.startsWith("armleft") || name.startsWith("armright") || name.contains("wing");
        }
    }

    /**
     * Chooses the texture map by origin and looks up the lower-cased variant, so "Black" and
     * "black" match. Unknown variants fall back to red, e.g. a Valyrian "gold" dragon renders red.
     */
    public class_2960 method_3931(DragonEntity entity) {
        String variant = entity.getVariant().toLowerCase(Locale.ROOT);
        return entity.getOrigin() == DragonOrigin.VALYRIAN ? VALYRIAN_VARIANT_TEXTURES.getOrDefault(variant, DEFAULT_VALYRIAN_TEXTURE) : WESTEROSI_VARIANT_TEXTURES.getOrDefault(variant, DEFAULT_WESTEROSI_TEXTURE);
    }

    /**
     * Per-frame snapshot of animation clocks and blend weights, built once in method_3936 and
     * passed unchanged to every pose lookup in both tree walks.
     */
    @Environment(EnvType.CLIENT)
    private static record RenderState(float walkAnimationTime, float flyAnimationTime, float diveAnimationTime, float idleAnimationTime, float walkWeight, float flyWeight, float diveWeight, float fireBreathProgress) {
        private RenderState(float walkAnimationTime, float flyAnimationTime, float diveAnimationTime, float idleAnimationTime, float walkWeight, float flyWeight, float diveWeight, float fireBreathProgress) {
            this.walkAnimationTime = walkAnimationTime;
            this.flyAnimationTime = flyAnimationTime;
            this.diveAnimationTime = diveAnimationTime;
            this.idleAnimationTime = idleAnimationTime;
            this.walkWeight = walkWeight;
            this.flyWeight = flyWeight;
            this.diveWeight = diveWeight;
            this.fireBreathProgress = fireBreathProgress;
        }

        public float walkAnimationTime() {
            return this.walkAnimationTime;
        }

        public float flyAnimationTime() {
            return this.flyAnimationTime;
        }

        public float diveAnimationTime() {
            return this.diveAnimationTime;
        }

        public float idleAnimationTime() {
            return this.idleAnimationTime;
        }

        public float walkWeight() {
            return this.walkWeight;
        }

        public float flyWeight() {
            return this.flyWeight;
        }

        public float diveWeight() {
            return this.diveWeight;
        }

        public float fireBreathProgress() {
            return this.fireBreathProgress;
        }
    }
}
