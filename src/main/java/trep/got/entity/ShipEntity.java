/*
 * Drives a sailing vessel entity that replaces inherited boat paddling with its own cruise-speed
 * and turn model, holds itself at the water surface, and maps riders onto per-variant seat
 * anchors. Each tick runs in order: controls, inherited movement, surface snapping, the physics
 * core, a platform-transform refresh, and, on the server only, vessel collision resolution.
 * Materials, hull HP, sail bend and voyage autopilot state are synchronized tracked values; speed,
 * turn and drift are plain fields saved to NBT. Voyage mode, set only when both a captain UUID and
 * a player UUID are present, swaps key input for steering toward a target yaw and speed. The
 * variant comes from the entity type and sets seats, dimensions, speed, mass and model data.
 */
package trep.got.entity;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1690;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3532;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5712;
import net.minecraft.class_6880;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import trep.got.physics.PhysicsCoreRegistry;
import trep.got.registry.GotCastles;
import trep.got.registry.GotEntities;
import trep.got.registry.GotItems;
import trep.got.vehicle.collision.VesselCollisionResolver;
import trep.got.vehicle.platform.PlatformEntity;
import trep.got.vehicle.platform.PlatformHull;
import trep.got.vehicle.platform.PlatformRuntime;
import trep.got.vehicle.platform.PlatformTransform;

public final class ShipEntity extends class_1690 implements PlatformEntity {
    /**
     * Synchronized tracked values. Each key is registered separately against this class, so the
     * three String material keys, the two UUID keys and the three Float keys each get their own
     * slot even though they share a serializer type.
     */
    private static final class_2940<Float> SAIL_BEND = class_2945.method_12791(ShipEntity.class, class_2943.field_13320);
    private static final class_2940<String> PLANK_WOOD_MATERIAL = class_2945.method_12791(ShipEntity.class, class_2943.field_13326);
    private static final class_2940<String> LOG_WOOD_MATERIAL = class_2945.method_12791(ShipEntity.class, class_2943.field_13326);
    private static final class_2940<String> WOOL_MATERIAL = class_2945.method_12791(ShipEntity.class, class_2943.field_13326);
    private static final class_2940<Integer> HULL_HP = class_2945.method_12791(ShipEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> VOYAGE_MODE = class_2945.method_12791(ShipEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> VOYAGE_CAPTAIN_UUID = class_2945.method_12791(ShipEntity.class, class_2943.field_13313);
    private static final class_2940<Optional<UUID>> VOYAGE_PLAYER_UUID = class_2945.method_12791(ShipEntity.class, class_2943.field_13313);
    private static final class_2940<Float> VOYAGE_TARGET_SPEED = class_2945.method_12791(ShipEntity.class, class_2943.field_13320);
    private static final class_2940<Float> VOYAGE_TARGET_YAW = class_2945.method_12791(ShipEntity.class, class_2943.field_13320);

    /**
     * Shared scale passed into both the platform transform and the seat transform, so collision
     * geometry and seat positions use the same model scaling.
     */
    public static final double MODEL_SCALE = 2.0;
    private static final double DEFAULT_WATERLINE_OFFSET = 0.25;
    /**
     * Per-tick cruise-speed limit and change, each multiplied by the variant's speed or
     * acceleration multiplier. At multiplier 1, going from rest to 0.68 takes 0.68 / 0.0028333 =
     * 240 ticks of held forward input.
     */
    private static final double BASE_MAX_CRUISE_SPEED = 0.68;
    private static final double BASE_SPEED_STEP = 0.0028333333333333335;
    /**
     * Manual steering: input adds 0.045 per tick to turnVelocity, which is clamped to ±0.95. It
     * then decays by 0.84 when no key is held and by 0.95 while one is held.
     */
    private static final float TURN_ACCELERATION = 0.045F;
    private static final float TURN_DAMPING_IDLE = 0.84F;
    private static final float TURN_DAMPING_ACTIVE = 0.95F;
    private static final float MAX_TURN_RATE = 0.95F;

    /**
     * Holds the current and previous platform transform and the broad-phase box. It is updated
     * every tick and refreshed again after a server-side collision displacement.
     */
    private final PlatformRuntime platformRuntime = new PlatformRuntime();

    /**
     * Diagnostic sail values written together only through setSailPhysicsDebug.
     */
    private float sailTargetBend;
    private float sailForwardSpeed;
    private float sailResponse;
    /**
     * Raw key state captured by method_7535 and read by applyShipControls. It is cleared whenever
     * voyage mode or a non-player controller drives the ship.
     */
    private boolean shipPressingLeft;
    private boolean shipPressingRight;
    private boolean shipPressingForward;
    private boolean shipPressingBack;
    /**
     * cruiseSpeed is the live forward speed. persistedCruiseSpeed records the last speed a player
     * or the autopilot chose, so the ship keeps that speed after the controlling player leaves.
     */
    private double cruiseSpeed;
    private double persistedCruiseSpeed;
    private float turnVelocity;
    /**
     * Horizontal push and yaw spin from collisions. They are added to the steered motion each tick
     * and decay separately from it.
     */
    private class_243 collisionDriftVelocity = class_243.field_1353;
    private float collisionTurnVelocity;
    /**
     * Kept at zero or above by its setter and saved to NBT; nothing in this class counts it down.
     */
    private int impactCooldownTicks;
    /**
     * Water surface height cached for up to four ticks; NaN means no value has been computed yet.
     */
    private double cachedSurfaceY = Double.NaN;
    private int surfaceYCacheTick = -1;

    /**
     * Constructor used when the entity type is created. The variant is later derived from this
     * type.
     */
    public ShipEntity(class_1299<? extends class_1690> entityType, class_1937 world) {
        super((class_1299)entityType, world);
    }

    /**
     * Creates a ship of the SHIP type and places it at the given coordinates, keeping its current
     * yaw and pitch.
     */
    public ShipEntity(class_1937 world, double x, double y, double z) {
        this(GotEntities.SHIP, world);
        this.method_5808(x, y, z, this.method_36454(), this.method_36455());
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(SAIL_BEND, 0.0F);
        builder.method_56912(PLANK_WOOD_MATERIAL, VesselMaterialProfile.DEFAULT.plankWoodFamily().plankId().toString());
        builder.method_56912(LOG_WOOD_MATERIAL, VesselMaterialProfile.DEFAULT.logWoodFamily().plankId().toString());
        builder.method_56912(WOOL_MATERIAL, VesselMaterialProfile.DEFAULT.woolFamily().blockId().toString());
        builder.method_56912(HULL_HP, this.getMaxHullHp());
        builder.method_56912(VOYAGE_MODE, false);
        builder.method_56912(VOYAGE_CAPTAIN_UUID, Optional.empty());
        builder.method_56912(VOYAGE_PLAYER_UUID, Optional.empty());
        builder.method_56912(VOYAGE_TARGET_SPEED, 0.0F);
        builder.method_56912(VOYAGE_TARGET_YAW, 0.0F);
    }

    @Override
    public void method_5773() {
        // Ship controls run on the side that simulates movement. They also run on the client
        // whenever voyage mode is on, so the client can predict autopilot steering.
        if (this.method_5787() || this.isVoyageMode() && this.method_37908().field_9236) {
            this.applyShipControls();
        }

        // Inherited movement runs after the controls, so it uses the velocity they just set.
        // Surface snapping then undoes any vertical drift that movement caused.
        super.method_5773();
        this.stabilizeOnWaterSurface();
        PhysicsCoreRegistry.tickShip(this);
        this.platformRuntime.update(this, this.createPlatformTransform(), this.agob$getPlatformHull());
        // Collision resolution between vessels runs only on the server; clients see its results
        // through synchronized position and velocity.
        if (!this.method_37908().field_9236) {
            VesselCollisionResolver.resolve(this);
        }
    }

    /**
     * Players already riding the ship get no interaction from it.
     */
    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        if (this.method_5626(player)) {
            return class_1269.field_5811;
        }

        return super.method_5688(player, hand);
    }

    @Override
    public class_1309 method_5642() {
        for (class_1297 passenger : this.method_5685()) {
            if (this.isVoyageCaptain(passenger) && passenger instanceof class_1309 livingPassenger) {
                return livingPassenger;
            }

            if (this.isVoyageMode() && passenger instanceof AbstractKingdomCaptainNpcEntity voyageCaptain) {
                return voyageCaptain;
            }

            if (passenger instanceof AbstractKingdomCaptainNpcEntity captainEntity) {
                return captainEntity;
            }
        }

        return super.method_5642();
    }

    @Override
    public class_1297 method_31483() {
        // In voyage mode the whole passenger list is searched for the voyage captain before any
        // captain NPC is accepted, so the first passenger can differ from list order.
        if (this.isVoyageMode()) {
            for (class_1297 passenger : this.method_5685()) {
                if (this.isVoyageCaptain(passenger)) {
                    return passenger;
                }
            }

            for (class_1297 passenger : this.method_5685()) {
                if (passenger instanceof AbstractKingdomCaptainNpcEntity) {
                    return passenger;
                }
            }
        }

        return super.method_31483();
    }

    /**
     * Limits passengers to the vessel variant's seat count.
     */
    @Override
    protected boolean method_5818(class_1297 passenger) {
        // Allows boarding only while the passenger count is below the variant's seat count. With
        // three seats, a third passenger can board but a fourth cannot.
        return this.method_5685().size() < this.method_42281();
    }

    /**
     * Keeps the voyage captain and voyage player aboard while voyage mode is active.
     */
    @Override
    public void method_5793(class_1297 passenger) {
        // While voyage mode is active, the voyage captain and voyage player are ignored here and
        // stay aboard, unless their own link to this ship is already cleared.
        if (this.isVoyageMode() && passenger.method_5854() == this && (this.isVoyageCaptain(passenger) || this.isVoyagePlayer(passenger))) {
            return;
        }

        super.method_5793(passenger);
    }

    @Override
    protected int method_42281() {
        // The seat count comes from the vessel variant, so every variant has its own passenger
        // limit.
        return this.getVesselVariant().seatCount();
    }

    /**
     * Exposes the seat attachment point positions from the selected vessel model.
     */
    @Override
    protected class_243 method_52533(class_1297 passenger, class_4048 dimensions, float scaleFactor) {
        // A negative index means no seat mapping could be found, so the inherited attachment
        // position is used. Otherwise the seat anchor is returned as an offset from the entity
        // position.
        int seatIndex = this.resolveSeatIndex(passenger);
        if (seatIndex < 0) {
            return super.method_52533(passenger, dimensions, scaleFactor);
        }

        return this.getAttachmentOffset(this.getSeatAnchorLocalPos(seatIndex));
    }

    /**
     * Repositions vanilla passengers onto the per-slot seat layout while preserving heading changes.
     */
    @Override
    protected void method_5865(class_1297 passenger, class_1297.class_4738 positionUpdater) {
        int seatIndex = this.resolveSeatIndex(passenger);
        if (seatIndex < 0) {
            super.method_5865(passenger, positionUpdater);
            return;
        }

        // Seat anchors are turned into world coordinates through the seat transform, so they
        // follow the ship's position and heading.
        class_243 worldPos = this.getSeatWorldPos(seatIndex);
        // A captain NPC in voyage mode is centred vertically on the seat point by lowering it by
        // half its height. Its heading is then locked to the ship's yaw with level pitch, so it
        // always faces the bow.
        if (this.isVoyageMode() && passenger instanceof AbstractKingdomCaptainNpcEntity) {
            double captainY = worldPos.field_1351 - passenger.method_17682() * 0.5;
            positionUpdater.accept(passenger, worldPos.field_1352, captainY, worldPos.field_1350);
            passenger.method_36456(this.method_36454());
            passenger.method_5636(this.method_36454());
            passenger.method_5847(this.method_36454());
            passenger.method_36457(0.0F);
            return;
        }

        // Other passengers are shifted by their own vehicle attachment, so the attachment point,
        // not the feet, lands on the seat.
        class_243 vehicleAttachment = passenger.method_55668(this);
        positionUpdater.accept(
            passenger,
            worldPos.field_1352 - vehicleAttachment.field_1352,
            worldPos.field_1351 - vehicleAttachment.field_1351,
            worldPos.field_1350 - vehicleAttachment.field_1350
        );
        // Passenger yaw is turned by how far the ship turned since last tick (yaw minus previous
        // yaw). A ship turning 2° per tick carries a rider 2° with it while still allowing the
        // rider to look around.
        passenger.method_36456(passenger.method_36454() + this.method_36454() - this.field_5982);
        passenger.method_5636(this.method_36454());
        passenger.method_5847(passenger.method_5791() + this.method_36454() - this.field_5982);
        this.method_7546(passenger);
    }

    /**
     * Seat anchor for the given index in world coordinates; out-of-range indices are clamped by
     * getSeatAnchorLocalPos.
     */
    public class_243 getSeatWorldPos(int seatIndex) {
        return this.toWorld(this.getSeatAnchorLocalPos(seatIndex));
    }

    public class_243 method_24829(class_1309 passenger) {
        // The preferred exit is one block above the deck point at local (0, 1, 0). If that block
        // is neither air nor free of collision, the port side at local x = -1.8 is tried next. If
        // port is also blocked, the starboard point is returned without being tested.
        class_243 deckTop = this.toWorld(new class_243(0.0, 1.0, 0.0)).method_1031(0.0, 1.0, 0.0);
        class_2338 deckPos = class_2338.method_49638(deckTop);
        if (!this.method_37908().method_22347(deckPos) && !this.method_37908().method_8320(deckPos).method_26220(this.method_37908(), deckPos).method_1110()) {
            class_243 starboard = this.toWorld(new class_243(1.8, 0.1, 0.0));
            class_243 port = this.toWorld(new class_243(-1.8, 0.1, 0.0));
            class_2338 portPos = class_2338.method_49638(port);
            if (!this.method_37908().method_22347(portPos) && !this.method_37908().method_8320(portPos).method_26220(this.method_37908(), portPos).method_1110()) {
                return starboard;
            }

            return port;
        }

        return deckTop;
    }

    /**
     * Empty override: the inherited response to this call is suppressed for vessels.
     */
    public void method_5700(boolean drag) {
    }

    @Override
    public void method_5759(double x, double y, double z, float yaw, float pitch, int interpolationSteps) {
        // While the ship is in or under water, incoming interpolation targets use the computed
        // waterline height instead of the sent Y, and pitch is forced to zero. This keeps
        // client-side smoothing in line with server surface snapping.
        double targetY = this.method_5799() || this.method_5869() ? this.findSurfaceY() - this.getWaterlineOffset() : y;
        super.method_5759(x, targetY, z, yaw, 0.0F, interpolationSteps);
    }

    @Override
    public double method_53827() {
        // In water the current Y is returned directly, so nothing interpolates the height away
        // from the snapped waterline.
        if (this.method_5799() || this.method_5869()) {
            return this.method_23318();
        }

        return super.method_53827();
    }

    public class_1792 method_7557() {
        // Each variant maps to its own item; the switch lists every VesselVariant constant.
        return switch (this.getVesselVariant()) {
            case SHIP -> GotItems.SHIP;
            case GALLEY -> GotItems.GALLEY;
            case LONGSHIP -> GotItems.LONGSHIP;
        };
    }

    /**
     * Reports a fixed boat type; vessels do not store one.
     */
    public class_1690.class_1692 method_47885() {
        // The returned type is always the same constant, because vessels are told apart by entity
        // type and material profile.
        return class_1690.class_1692.field_7727;
    }

    /**
     * Empty on purpose: no boat type is stored, so setting one has no effect.
     */
    public void method_47884(class_1690.class_1692 type) {
    }

    /**
     * Stores input for the ship's own controls; vanilla paddling receives no input.
     */
    @Override
    public void method_7535(boolean pressingLeft, boolean pressingRight, boolean pressingForward, boolean pressingBack) {
        // Keys are kept for applyShipControls. The parent receives all-false input, so its own
        // paddling never adds thrust or turn on top of the ship model.
        this.shipPressingLeft = pressingLeft;
        this.shipPressingRight = pressingRight;
        this.shipPressingForward = pressingForward;
        this.shipPressingBack = pressingBack;
        super.method_7535(false, false, false, false);
    }

    /**
     * Sail bend is a synchronized tracked value, so a value set on the server reaches clients.
     */
    public float getSailBend() {
        return this.field_6011.method_12789(SAIL_BEND);
    }

    public void setSailBend(float sailBend) {
        this.field_6011.method_12778(SAIL_BEND, sailBend);
    }

    public void setSailPhysicsDebug(float sailTargetBend, float sailForwardSpeed, float sailResponse) {
        this.sailTargetBend = sailTargetBend;
        this.sailForwardSpeed = sailForwardSpeed;
        this.sailResponse = sailResponse;
    }

    public float getCruiseSpeed() {
        return (float)this.cruiseSpeed;
    }

    public void setVoyageMode(@Nullable UUID captainUuid, @Nullable UUID playerUuid) {
        // Voyage mode turns on only when both UUIDs are non-null. If either is missing, both
        // stored UUID values are still written, and the autopilot is reset to yaw 0 and speed 0.
        this.field_6011.method_12778(VOYAGE_MODE, captainUuid != null && playerUuid != null);
        this.field_6011.method_12778(VOYAGE_CAPTAIN_UUID, Optional.ofNullable(captainUuid));
        this.field_6011.method_12778(VOYAGE_PLAYER_UUID, Optional.ofNullable(playerUuid));
        if (captainUuid == null || playerUuid == null) {
            this.setVoyageAutopilot(0.0F, 0.0);
        }
    }

    public boolean isVoyageMode() {
        return this.field_6011.method_12789(VOYAGE_MODE);
    }

    public void setVoyageAutopilot(float targetYaw, double targetSpeed) {
        this.field_6011.method_12778(VOYAGE_TARGET_YAW, targetYaw);
        // Negative target speeds are clamped to zero, so -0.3 is stored as 0.0; applyShipControls
        // also caps it at the variant's maximum.
        this.field_6011.method_12778(VOYAGE_TARGET_SPEED, (float)Math.max(0.0, targetSpeed));
    }

    public float getPersistedCruiseSpeed() {
        return (float)this.persistedCruiseSpeed;
    }

    public String getPlankWoodMaterialId() {
        return this.field_6011.method_12789(PLANK_WOOD_MATERIAL);
    }

    public String getLogWoodMaterialId() {
        return this.field_6011.method_12789(LOG_WOOD_MATERIAL);
    }

    public String getWoolMaterialId() {
        return this.field_6011.method_12789(WOOL_MATERIAL);
    }

    public VesselMaterialProfile getMaterialProfile() {
        // Builds a profile from the three synchronized id strings; createDropStack uses it to
        // label the dropped item.
        return VesselMaterialProfile.fromIds(this.getPlankWoodMaterialId(), this.getLogWoodMaterialId(), this.getWoolMaterialId());
    }

    public void applyMaterialProfile(VesselMaterialProfile profile) {
        this.field_6011.method_12778(PLANK_WOOD_MATERIAL, profile.plankWoodFamily().plankId().toString());
        // The log entry is stored from the log family's plank id, and fromIds later reads it back
        // from that string.
        this.field_6011.method_12778(LOG_WOOD_MATERIAL, profile.logWoodFamily().plankId().toString());
        this.field_6011.method_12778(WOOL_MATERIAL, profile.woolFamily().blockId().toString());
    }

    public int getHullHp() {
        return this.field_6011.method_12789(HULL_HP);
    }

    public void setHullHp(int hullHp) {
        // HP is clamped to the range 0 to the variant maximum. Negative damage totals therefore
        // store 0, and values above the maximum store the maximum.
        this.field_6011.method_12778(HULL_HP, class_3532.method_15340(hullHp, 0, this.getMaxHullHp()));
    }

    public int getMaxHullHp() {
        return this.getVesselVariant().maxHullHp();
    }

    public void resetHullHp() {
        this.setHullHp(this.getMaxHullHp());
    }

    public boolean isDrivingForward() {
        return this.shipPressingForward;
    }

    @Override
    public void method_5652(class_2487 nbt) {
        // Drift is saved without a Y component because collision drift is always kept horizontal.
        // Voyage UUIDs are written only when present, and their absence is what turns voyage mode
        // off on reload.
        super.method_5652(nbt);
        nbt.method_10549("ShipCruiseSpeed", this.cruiseSpeed);
        nbt.method_10549("ShipPersistedCruiseSpeed", this.persistedCruiseSpeed);
        nbt.method_10548("ShipTurnVelocity", this.turnVelocity);
        nbt.method_10549("ShipCollisionDriftX", this.collisionDriftVelocity.field_1352);
        nbt.method_10549("ShipCollisionDriftZ", this.collisionDriftVelocity.field_1350);
        nbt.method_10548("ShipCollisionTurnVelocity", this.collisionTurnVelocity);
        nbt.method_10569("ShipImpactCooldown", this.impactCooldownTicks);
        nbt.method_10582("ShipPlankWoodMaterial", this.getPlankWoodMaterialId());
        nbt.method_10582("ShipLogWoodMaterial", this.getLogWoodMaterialId());
        nbt.method_10582("ShipWoolMaterial", this.getWoolMaterialId());
        nbt.method_10569("ShipHullHp", this.getHullHp());
        nbt.method_10556("ShipVoyageMode", this.isVoyageMode());
        nbt.method_10548("ShipVoyageTargetSpeed", this.field_6011.method_12789(VOYAGE_TARGET_SPEED));
        nbt.method_10548("ShipVoyageTargetYaw", this.field_6011.method_12789(VOYAGE_TARGET_YAW));

        UUID voyageCaptainUuid = this.getVoyageCaptainUuid();
        if (voyageCaptainUuid != null) {
            nbt.method_25927("ShipVoyageCaptainUuid", voyageCaptainUuid);
        }

        UUID voyagePlayerUuid = this.getVoyagePlayerUuid();
        if (voyagePlayerUuid != null) {
            nbt.method_25927("ShipVoyagePlayerUuid", voyagePlayerUuid);
        }
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        this.cruiseSpeed = nbt.method_10574("ShipCruiseSpeed");
        // A missing persisted-speed key falls back to the loaded cruise speed, so the ship resumes
        // its saved motion.
        this.persistedCruiseSpeed = nbt.method_10545("ShipPersistedCruiseSpeed") ? nbt.method_10574("ShipPersistedCruiseSpeed") : this.cruiseSpeed;
        this.turnVelocity = nbt.method_10583("ShipTurnVelocity");
        this.collisionDriftVelocity = new class_243(
            nbt.method_10545("ShipCollisionDriftX") ? nbt.method_10574("ShipCollisionDriftX") : 0.0,
            0.0,
            nbt.method_10545("ShipCollisionDriftZ") ? nbt.method_10574("ShipCollisionDriftZ") : 0.0
        );
        this.collisionTurnVelocity = nbt.method_10545("ShipCollisionTurnVelocity") ? nbt.method_10583("ShipCollisionTurnVelocity") : 0.0F;
        this.impactCooldownTicks = nbt.method_10550("ShipImpactCooldown");
        // If the plank key is missing, the id is read from "ShipWoodMaterial". If the log key is
        // missing, the log material copies the plank id.
        String plankWood = nbt.method_10545("ShipPlankWoodMaterial")
            ? nbt.method_10558("ShipPlankWoodMaterial")
            : nbt.method_10558("ShipWoodMaterial");
        String logWood = nbt.method_10545("ShipLogWoodMaterial")
            ? nbt.method_10558("ShipLogWoodMaterial")
            : plankWood;
        this.applyMaterialProfile(VesselMaterialProfile.fromIds(plankWood, logWood, nbt.method_10558("ShipWoolMaterial")));
        // A missing HP key restores full hull HP for the variant rather than zero.
        this.setHullHp(nbt.method_10545("ShipHullHp") ? nbt.method_10550("ShipHullHp") : this.getMaxHullHp());
        // Voyage mode is restored before the autopilot. setVoyageMode may zero the targets, and
        // the saved yaw and speed must be written after it to win.
        this.setVoyageMode(
            nbt.method_25928("ShipVoyageCaptainUuid") ? nbt.method_25926("ShipVoyageCaptainUuid") : null,
            nbt.method_25928("ShipVoyagePlayerUuid") ? nbt.method_25926("ShipVoyagePlayerUuid") : null
        );
        this.setVoyageAutopilot(
            nbt.method_10545("ShipVoyageTargetYaw") ? nbt.method_10583("ShipVoyageTargetYaw") : this.method_36454(),
            nbt.method_10545("ShipVoyageTargetSpeed") ? nbt.method_10583("ShipVoyageTargetSpeed") : 0.0
        );
    }

    public class_1799 method_31480() {
        // The pick-block stack carries the same material profile as the drop.
        return this.createDropStack();
    }

    public class_4048 method_18377(class_4050 pose) {
        // Width and height per variant. The same size is used for every pose.
        return switch (this.getVesselVariant()) {
            case SHIP -> class_4048.method_18385(2.2F, 3.0F);
            case GALLEY -> class_4048.method_18385(2.6F, 3.0F);
            case LONGSHIP -> class_4048.method_18385(3.4F, 5.0F);
        };
    }

    @Override
    protected class_238 method_33332() {
        // The box is centred on x and z and rises from the entity's Y by the variant height. For a
        // SHIP of width 2.2, it spans x ± 1.1 and Y to Y + 3.0.
        class_4048 dimensions = this.method_18377(this.method_18376());
        double halfWidth = dimensions.comp_2185() * 0.5;
        return new class_238(
            this.method_23317() - halfWidth,
            this.method_23318(),
            this.method_23321() - halfWidth,
            this.method_23317() + halfWidth,
            this.method_23318() + dimensions.comp_2186(),
            this.method_23321() + halfWidth
        );
    }

    /**
     * Vessels report themselves as neither collidable nor pushable, and they ignore entity pushes.
     * Contact between vessels is handled instead by VesselCollisionResolver and the impulse and
     * displacement methods below.
     */
    public boolean method_30948() {
        return false;
    }

    public boolean method_5810() {
        return false;
    }

    @Override
    public boolean method_30949(class_1297 other) {
        return false;
    }

    public void method_5697(class_1297 entity) {
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Removed ships and damage sources this entity is invulnerable to are ignored. Otherwise
        // the hit wobble is flipped and restarted on both sides before the server applies damage.
        if (this.method_31481() || this.method_5679(source)) {
            return false;
        }

        this.method_54300(-this.method_54296());
        this.method_54299(10);
        this.method_54297(this.method_54294() + amount * 10.0F);
        this.method_5785();
        if (this.method_37908().field_9236) {
            return true;
        }

        // A creative-mode player removes the ship at once, without reducing HP and without a drop,
        // after voyage bookkeeping has run.
        if (source.method_5529() instanceof class_1657 player && player.method_31549().field_7477) {
            GotCastles.handleVoyageShipDestroyed(this);
            this.method_31472();
            return true;
        }

        // Hull damage is rounded up, so a hit of 2.5 removes 3 HP. Reaching zero runs the destroy
        // path.
        this.setHullHp(this.getHullHp() - class_3532.method_15386(amount));
        this.method_32875(class_5712.field_28736, source.method_5529());
        if (this.getHullHp() <= 0) {
            this.method_7516(source);
        }

        return true;
    }

    /**
     * Destroys the ship, dropping it as an item when the game rule allows entity drops.
     */
    protected void method_7516(class_1282 source) {
        // Voyage bookkeeping runs first, so voyage state is handled before the entity is
        // discarded. The drop keeps the material profile through createDropStack.
        GotCastles.handleVoyageShipDestroyed(this);
        this.method_5772();
        this.method_32876(class_5712.field_37676);
        if (this.method_37908().method_8450().method_8355(class_1928.field_19393)) {
            this.method_5775(this.createDropStack());
        }

        this.method_31472();
    }

    @Override
    public PlatformHull agob$getPlatformHull() {
        // Hull geometry comes from the variant's model data; the platform runtime combines it with
        // the current transform.
        return ShipModelData.get(this.getVesselVariant()).platformHull();
    }

    @Override
    public PlatformTransform agob$getPlatformTransform() {
        return this.platformRuntime.currentTransform();
    }

    @Override
    public PlatformTransform agob$getPreviousPlatformTransform() {
        return this.platformRuntime.previousTransform();
    }

    @Override
    public class_238 agob$getPlatformBroadPhaseBox() {
        return this.platformRuntime.broadPhaseBox();
    }

    public class_243 toWorld(class_243 local) {
        // Uses the seat transform, which passes the raw yaw, so world positions match the seat
        // offsets.
        return this.createSeatTransform().localToWorld(local);
    }

    private class_243 getAttachmentOffset(class_243 local) {
        class_243 world = this.createSeatTransform().localToWorld(local);
        // Subtracts the entity position to turn a world point into an attachment offset relative
        // to the ship.
        return world.method_1020(this.method_19538());
    }

    public class_243 toWorld(Vector3f local) {
        return this.toWorld(new class_243((double)local.x(), (double)local.y(), (double)local.z()));
    }

    private void applyShipControls() {
        // Autopilot branch: any held keys are cleared, and speed moves toward the target by at
        // most one step per tick. With step 0.00283, a target of 0.5 and a current speed of 0.499,
        // one tick lands exactly on 0.5.
        if (this.isVoyageMode()) {
            this.shipPressingLeft = false;
            this.shipPressingRight = false;
            this.shipPressingForward = false;
            this.shipPressingBack = false;

            double maxCruiseSpeed = this.getMaxCruiseSpeed();
            double desiredSpeed = Math.min(maxCruiseSpeed, Math.max(0.0, (double)this.field_6011.method_12789(VOYAGE_TARGET_SPEED)));
            double speedStep = this.getSpeedStep();
            if (this.cruiseSpeed < desiredSpeed) {
                this.cruiseSpeed = Math.min(desiredSpeed, this.cruiseSpeed + speedStep);
            } else {
                this.cruiseSpeed = Math.max(desiredSpeed, this.cruiseSpeed - speedStep);
            }
            this.persistedCruiseSpeed = this.cruiseSpeed;

            float targetYaw = this.field_6011.method_12789(VOYAGE_TARGET_YAW);
            // The yaw error is wrapped to -180..180, so the ship always turns the short way
            // around.
            float yawDelta = class_3532.method_15393(targetYaw - this.method_36454());
            // The turn rate is 15% of the error, capped at ±0.95. A 30° error gives 4.5, which is
            // clamped to 0.95; a 4° error gives 0.6.
            this.turnVelocity = class_3532.method_15363(yawDelta * 0.15F, -MAX_TURN_RATE, MAX_TURN_RATE);
            this.method_36456(this.method_36454() + this.turnVelocity + this.collisionTurnVelocity);
            this.turnVelocity *= 0.95F;
            this.collisionTurnVelocity *= 0.88F;

            class_243 velocity = this.method_18798();
            // A forward unit vector is built from yaw alone. The voyage branch replaces horizontal
            // velocity with forward cruise plus drift, so sideways motion is dropped, but vertical
            // velocity is kept.
            class_243 forward = class_243.method_1030(0.0F, this.method_36454());
            class_243 forwardHorizontal = new class_243(forward.field_1352, 0.0, forward.field_1350).method_1029();
            class_243 adjustedVelocity = forwardHorizontal.method_1021(this.cruiseSpeed).method_1019(this.collisionDriftVelocity);
            this.collisionDriftVelocity = this.dampCollisionDrift(this.collisionDriftVelocity, 0.9);
            this.method_18800(adjustedVelocity.field_1352, velocity.field_1351, adjustedVelocity.field_1350);
            return;
        }

        // Manual branch. When the controller is not a player, the ship keeps at least its last
        // chosen speed, so it keeps sailing after the helmsman dismounts.
        class_1297 controller = this.method_5642();
        double maxCruiseSpeed = this.getMaxCruiseSpeed();
        double speedStep = this.getSpeedStep();

        if (!(controller instanceof class_1657)) {
            this.shipPressingLeft = false;
            this.shipPressingRight = false;
            this.shipPressingForward = false;
            this.shipPressingBack = false;
            this.cruiseSpeed = Math.max(this.cruiseSpeed, this.persistedCruiseSpeed);
        } else {
            if (this.shipPressingForward) {
                this.cruiseSpeed = Math.min(maxCruiseSpeed, this.cruiseSpeed + speedStep);
            }

            if (this.shipPressingBack) {
                this.cruiseSpeed = Math.max(0.0, this.cruiseSpeed - speedStep);
            }

            this.persistedCruiseSpeed = this.cruiseSpeed;
        }

        // Left subtracts and right adds; holding both cancels to zero, which also selects the idle
        // damping.
        int turnInput = 0;
        if (this.shipPressingLeft) {
            turnInput--;
        }

        if (this.shipPressingRight) {
            turnInput++;
        }

        if (turnInput != 0) {
            this.turnVelocity += (float)turnInput * TURN_ACCELERATION;
        }

        // Turning scales with speed: 0.2 at rest up to 0.8 at full cruise. A ship at half speed
        // turns at 0.5 times its turn velocity. A non-positive maximum gives ratio 0 and avoids
        // dividing by zero.
        float speedRatio = maxCruiseSpeed <= 0.0 ? 0.0F : (float)(this.cruiseSpeed / maxCruiseSpeed);
        float turnScale = 0.2F + speedRatio * 0.6F;
        this.turnVelocity = class_3532.method_15363(this.turnVelocity, -MAX_TURN_RATE, MAX_TURN_RATE);
        this.method_36456(this.method_36454() + this.turnVelocity * turnScale + this.collisionTurnVelocity);
        this.turnVelocity *= turnInput == 0 ? TURN_DAMPING_IDLE : TURN_DAMPING_ACTIVE;
        this.collisionTurnVelocity *= 0.86F;

        class_243 velocity = this.method_18798();
        class_243 forward = class_243.method_1030(0.0F, this.method_36454());
        class_243 forwardHorizontal = new class_243(forward.field_1352, 0.0, forward.field_1350).method_1029();
        // Horizontal velocity is split into forward and sideways parts. The forward part is
        // replaced by cruise speed, while 65% of the sideways part is kept each tick, so a 0.2
        // sideways slide becomes 0.13.
        class_243 horizontalVelocity = new class_243(velocity.field_1352, 0.0, velocity.field_1350);
        double forwardComponent = horizontalVelocity.method_1026(forwardHorizontal);
        class_243 lateralVelocity = horizontalVelocity.method_1020(forwardHorizontal.method_1021(forwardComponent)).method_1021(0.65);
        class_243 cruiseVelocity = forwardHorizontal.method_1021(this.cruiseSpeed);
        class_243 adjustedVelocity = cruiseVelocity.method_1019(lateralVelocity).method_1019(this.collisionDriftVelocity);
        this.collisionDriftVelocity = this.dampCollisionDrift(this.collisionDriftVelocity, 0.82);

        this.method_18800(adjustedVelocity.field_1352, velocity.field_1351, adjustedVelocity.field_1350);
    }

    private class_243 dampCollisionDrift(class_243 drift, double damping) {
        // Drift decays by the given factor and snaps to zero once its horizontal squared length
        // drops below 0.0001 (length 0.01), so it ends instead of shrinking forever.
        class_243 damped = new class_243(drift.field_1352 * damping, 0.0, drift.field_1350 * damping);
        return damped.method_37268() < 0.0001 ? class_243.field_1353 : damped;
    }

    private int resolveSeatIndex(class_1297 passenger) {
        // In voyage mode, the captain (by UUID or as any captain NPC) gets seat 0, and the voyage
        // player or any player gets seat 1. Others use their list index, which is -1 when they are
        // not aboard.
        if (this.isVoyageMode()) {
            if (this.isVoyageCaptain(passenger) || passenger instanceof AbstractKingdomCaptainNpcEntity) {
                return 0;
            }

            if (this.isVoyagePlayer(passenger) || passenger instanceof class_1657) {
                return 1;
            }
        }

        return this.method_5685().indexOf(passenger);
    }

    private boolean isVoyageCaptain(class_1297 passenger) {
        UUID voyageCaptainUuid = this.getVoyageCaptainUuid();
        // Both sides are null-checked, so a missing captain UUID or passenger never matches.
        return voyageCaptainUuid != null && passenger != null && voyageCaptainUuid.equals(passenger.method_5667());
    }

    private boolean isVoyagePlayer(class_1297 passenger) {
        UUID voyagePlayerUuid = this.getVoyagePlayerUuid();
        return voyagePlayerUuid != null && passenger != null && voyagePlayerUuid.equals(passenger.method_5667());
    }

    @Nullable
    public UUID getVoyageCaptainUuid() {
        return this.field_6011.method_12789(VOYAGE_CAPTAIN_UUID).orElse(null);
    }

    @Nullable
    public UUID getVoyagePlayerUuid() {
        return this.field_6011.method_12789(VOYAGE_PLAYER_UUID).orElse(null);
    }

    private void stabilizeOnWaterSurface() {
        // Outside water gravity is restored and nothing else changes. In water gravity is turned
        // off, and the ship sits at the surface minus the 0.25 waterline offset.
        if (!this.method_5799() && !this.method_5869()) {
            this.method_5875(false);
            return;
        }

        this.method_5875(true);
        double targetY = this.findSurfaceY() - this.getWaterlineOffset();
        // Position is rewritten only when off by more than 0.0025, avoiding repeated small
        // set-position calls once settled.
        if (Math.abs(this.method_23318() - targetY) > 0.0025) {
            this.method_5814(this.method_23317(), targetY, this.method_23321());
        }

        // Previous and last-render Y are set to the target, so rendering does not interpolate a
        // bob. Vertical velocity, pitch and fall distance are zeroed.
        this.field_6036 = targetY;
        this.field_5971 = targetY;
        class_243 velocity = this.method_18798();
        this.method_18800(velocity.field_1352, 0.0, velocity.field_1350);
        this.method_36457(0.0F);
        this.field_6017 = 0.0F;
    }

    private double findSurfaceY() {
        // The cached height is reused while fewer than four ticks have passed since it was
        // computed; the fourth tick after it recomputes.
        if (!Double.isNaN(this.cachedSurfaceY) && this.field_6012 - this.surfaceYCacheTick < 4) {
            return this.cachedSurfaceY;
        }

        this.surfaceYCacheTick = this.field_6012;

        class_2338.class_2339 mutable = class_2338.method_49637(this.method_23317(), this.method_23318(), this.method_23321()).method_25503();
        // Nine block positions are scanned, from two above the entity down to six below. The first
        // still-water block found is taken as the surface.
        for (int offset = 2; offset >= -6; offset--) {
            mutable.method_10102(this.method_23317(), this.method_23318() + (double)offset, this.method_23321());
            class_3610 fluidState = this.method_37908().method_8316(mutable);
            if (fluidState.method_15771() && fluidState.method_39360(class_3612.field_15910)) {
                // Surface height is the block's Y plus the fluid's height inside that block.
                this.cachedSurfaceY = (double)mutable.method_10264() + fluidState.method_15763(this.method_37908(), mutable);
                return this.cachedSurfaceY;
            }
        }

        // When no still water is in range, the inherited water-height lookup is used and cached.
        this.cachedSurfaceY = this.method_7544();
        return this.cachedSurfaceY;
    }

    public VesselVariant getVesselVariant() {
        // The variant is decided only by entity type; any type other than GALLEY or LONGSHIP
        // counts as SHIP.
        if (this.method_5864() == GotEntities.GALLEY) {
            return VesselVariant.GALLEY;
        }

        if (this.method_5864() == GotEntities.LONGSHIP) {
            return VesselVariant.LONGSHIP;
        }

        return VesselVariant.SHIP;
    }

    private double getMaxCruiseSpeed() {
        return BASE_MAX_CRUISE_SPEED * this.getVesselVariant().speedMultiplier();
    }

    private class_243 getSeatAnchorLocalPos(int seatIndex) {
        List<ShipModelData.SeatAnchor> seats = ShipModelData.get(this.getVesselVariant()).seats();
        // The index is clamped into the seat list, so -1 maps to seat 0 and an index past the end
        // maps to the last seat.
        ShipModelData.SeatAnchor seat = seats.get(Math.min(Math.max(seatIndex, 0), seats.size() - 1));
        return seat.localPos();
    }

    private double getSpeedStep() {
        return BASE_SPEED_STEP * this.getVesselVariant().accelerationMultiplier();
    }

    public int getImpactCooldownTicks() {
        return this.impactCooldownTicks;
    }

    public void setImpactCooldownTicks(int impactCooldownTicks) {
        // Negative cooldowns are stored as 0.
        this.impactCooldownTicks = Math.max(impactCooldownTicks, 0);
    }

    public void applyCollisionImpulse(class_243 horizontalImpulse, float yawImpulse) {
        // Impulses add to the existing drift, and the horizontal length is capped at 1.25. Drift
        // (0,0,0) plus impulse (1,0,1) has length 1.414 and is scaled to about (0.884, 0, 0.884).
        // Yaw impulse accumulates within ±2.5.
        class_243 nextDrift = new class_243(
            this.collisionDriftVelocity.field_1352 + horizontalImpulse.field_1352,
            0.0,
            this.collisionDriftVelocity.field_1350 + horizontalImpulse.field_1350
        );

        double maxDrift = 1.25;
        double length = nextDrift.method_37267();
        if (length > maxDrift) {
            nextDrift = nextDrift.method_1029().method_1021(maxDrift);
        }

        this.collisionDriftVelocity = nextDrift;
        this.collisionTurnVelocity = class_3532.method_15363(this.collisionTurnVelocity + yawImpulse, -2.5F, 2.5F);
        this.method_5785();
    }

    public void displaceForCollision(class_243 horizontalDisplacement) {
        // Displacements with squared length below 1e-6 are ignored. Y never changes here.
        if (horizontalDisplacement.method_1027() < 1.0E-6) {
            return;
        }

        this.method_5814(
            this.method_23317() + horizontalDisplacement.field_1352,
            this.method_23318(),
            this.method_23321() + horizontalDisplacement.field_1350
        );

        // After a server-side move, the platform runtime is refreshed at once, so later collision
        // checks in the same tick see the new hull position.
        if (!this.method_37908().field_9236) {
            this.platformRuntime.refresh(this, this.createPlatformTransform(), this.agob$getPlatformHull());
        }

        this.method_5785();
    }

    public class_243 getCollisionDriftVelocity() {
        return this.collisionDriftVelocity;
    }

    public double getCollisionMass() {
        // Relative mass per variant, with the SHIP as baseline 1.0.
        return switch (this.getVesselVariant()) {
            case SHIP -> 1.0;
            case GALLEY -> 1.35;
            case LONGSHIP -> 2.2;
        };
    }

    private double getWaterlineOffset() {
        return DEFAULT_WATERLINE_OFFSET;
    }

    public double getModelYOffset() {
        // Vertical model offset per variant; LONGSHIP uses 6.875, and the other two use 2.75. It
        // feeds both transforms.
        return switch (this.getVesselVariant()) {
            case SHIP, GALLEY -> 2.75;
            case LONGSHIP -> 6.875;
        };
    }

    /**
     * Embeds the entity's wood and wool profile into the dropped item.
     */
    private class_1799 createDropStack() {
        class_1799 stack = new class_1799(this.method_7557());
        this.getMaterialProfile().apply(stack);
        return stack;
    }

    private PlatformTransform createPlatformTransform() {
        // Platform transform for the hull, with the yaw angle wrapped to -180..180.
        return new PlatformTransform(
            this.method_19538(),
            ShipModelData.get(this.getVesselVariant()).pivot(),
            MODEL_SCALE,
            this.getModelYOffset(),
            this.method_36454(),
            class_3532.method_15393(this.method_36454())
        );
    }

    private PlatformTransform createSeatTransform() {
        // Same as the platform transform except the last angle is the raw, unwrapped yaw; toWorld
        // and seat offsets use this version.
        return new PlatformTransform(
            this.method_19538(),
            ShipModelData.get(this.getVesselVariant()).pivot(),
            MODEL_SCALE,
            this.getModelYOffset(),
            this.method_36454(),
            this.method_36454()
        );
    }
}
