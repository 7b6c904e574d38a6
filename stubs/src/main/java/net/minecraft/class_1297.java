// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/** Entity: id, UUID, position, rotation, bounding box, world, removal, custom name, saved data. */
public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public int field_6012; // age
    private final class_1299<?> type;
    private class_1937 world;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid;
    protected final class_5819 random = new class_5819();
    private double x, y, z;
    private float yaw, pitch;
    private class_243 velocity = new class_243(0, 0, 0);
    private class_1297.class_5529 removalReason;
    private class_2561 customName;
    private boolean customNameVisible;
    private boolean sneaking;
    private int fireTicks;
    private float fallDistance;
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.uuid = new UUID(random.method_43055(), random.method_43055());
    }

    public class_1299<?> method_5864() { return type; } // getType

    /** The world the entity is in (newer getter). */
    public class_1937 method_73183() { return world; }

    public void method_5866(class_1937 world) { this.world = world; } // setWorld

    public int method_5628() { return id; } // getId

    public void method_5838(int id) { this.id = id; } // setId

    public UUID method_5667() { return uuid; } // getUuid

    public void method_5826(UUID uuid) { this.uuid = uuid; } // setUuid

    public class_5819 method_59922() { return random; } // getRandom

    // ---- position and movement ----

    public double method_23317() { return x; } // getX

    public double method_23318() { return y; } // getY

    public double method_23321() { return z; } // getZ

    public double method_23320() { return y + type.method_18388() * 0.85; } // getEyeY

    /** The entity's position (newer getter). */
    public class_243 method_73189() { return new class_243(x, y, z); }

    public class_243 method_33571() { return new class_243(x, method_23320(), z); } // getEyePos

    public class_2338 method_24515() { // getBlockPos
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public void method_5814(double x, double y, double z) { // setPosition
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float method_36454() { return yaw; } // getYaw

    public float method_36455() { return pitch; } // getPitch

    public void method_36456(float yaw) { this.yaw = yaw; } // setYaw

    public void method_36457(float pitch) { this.pitch = pitch; } // setPitch

    public class_243 method_5828(float tickDelta) { // getRotationVec
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        double cos = Math.cos(p);
        return new class_243(Math.sin(w) * cos, -Math.sin(p), Math.cos(w) * cos);
    }

    public class_243 method_18798() { return velocity; } // getVelocity

    public void method_18800(double x, double y, double z) { velocity = new class_243(x, y, z); } // setVelocity

    public class_238 method_5829() { // getBoundingBox
        double half = type.method_17685() / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + type.method_18388(), z + half);
    }

    /** On the ground when the block under the feet has a collision shape. */
    public boolean method_24828() { // isOnGround
        class_2338 below = new class_2338((int) Math.floor(x), (int) Math.floor(y - 0.01), (int) Math.floor(z));
        return !world.method_8320(below).method_26220(world, below).method_1110();
    }

    public void method_38785() { fallDistance = 0; } // onLanding

    /**
     * fall: called after a vertical move. In the air the drop adds to the fall distance; on
     * landing the block landed on is told (onLandedUpon) with the distance fallen, then it resets.
     */
    protected void method_5623(double heightDifference, boolean onGround, class_2680 state, class_2338 landedPosition) {
        if (onGround) {
            if (fallDistance > 0.0F) state.method_26204().method_9554(world, state, landedPosition, this, fallDistance);
            method_38785();
        } else if (heightDifference < 0.0) {
            fallDistance -= (float) heightDifference;
        }
    }

    public boolean method_5799() { // isTouchingWater
        return world.method_8316(method_24515()).method_15767(class_3486.field_15517);
    }

    public double method_5649(double x, double y, double z) { // squaredDistanceTo
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5707(class_243 pos) { return method_5649(pos.field_1352, pos.field_1351, pos.field_1350); } // squaredDistanceTo

    public double method_5858(class_1297 other) { return method_5649(other.x, other.y, other.z); } // squaredDistanceTo

    // ---- state ----

    public boolean method_31481() { return removalReason != null; } // isRemoved

    public class_1297.class_5529 method_35049() { return removalReason; } // getRemovalReason

    public void method_5650(class_1297.class_5529 reason) { // remove
        if (removalReason == null) removalReason = reason;
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
        for (class_1297 passenger : passengers) passenger.vehicle = null;
        passengers.clear();
    }

    public void method_31472() { method_5650(class_1297.class_5529.field_26999); } // discard

    public boolean method_5805() { return !method_31481(); } // isAlive

    public boolean method_5809() { return fireTicks > 0; } // isOnFire

    public int method_20802() { return fireTicks; } // getFireTicks

    public void method_20803(int ticks) { fireTicks = ticks; } // setFireTicks

    public boolean method_5715() { return sneaking; } // isSneaking

    public void method_5660(boolean sneaking) { this.sneaking = sneaking; } // setSneaking

    public boolean method_7325() { return false; } // isSpectator

    /** Entities are teammates only through a shared scoreboard team; the stand-in has no teams. */
    public boolean method_5722(class_1297 other) { return false; } // isTeammate

    public boolean method_5765() { return vehicle != null; } // hasVehicle

    public class_1297 method_5854() { return vehicle; } // getVehicle

    public List<class_1297> method_5685() { return List.copyOf(passengers); } // getPassengerList

    public boolean method_5804(class_1297 mount) { // startRiding
        if (mount == this || vehicle != null) return false;
        vehicle = mount;
        mount.passengers.add(this);
        return true;
    }

    public void method_5848() { // stopRiding
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    public void method_5783(class_3414 sound, float volume, float pitch) { // playSound
        world.method_8396(null, method_24515(), sound, class_3419.field_15254, volume, pitch);
    }

    /** Plain entities take no damage; living entities override this. */
    public boolean method_64397(class_3218 world, class_1282 source, float amount) { return false; } // damage

    // ---- names ----

    public boolean method_16914() { return customName != null; } // hasCustomName

    public class_2561 method_5797() { return customName; } // getCustomName

    public void method_5665(class_2561 name) { customName = name; } // setCustomName

    public void method_5880(boolean visible) { customNameVisible = visible; } // setCustomNameVisible

    public boolean method_5807() { return customNameVisible; } // isCustomNameVisible

    public class_2561 method_5476() { return customName != null ? customName : type.method_5897(); } // getDisplayName

    // ---- ticking ----

    /** One game tick of this entity; subclasses add their own behaviour. */
    public void method_5773() { // tick
        field_6012++;
        // Water puts the fire out; otherwise it burns down a tick at a time.
        if (fireTicks > 0 && method_5799()) fireTicks = 0;
        else if (fireTicks > 0) fireTicks--;
    }

    // ---- saved data ----

    /** Writes the entity's own fields into the view. */
    public void method_5647(class_11372 view) { // writeData
        class_2487 nbt = view.nbt();
        nbt.method_10549("PosX", x);
        nbt.method_10549("PosY", y);
        nbt.method_10549("PosZ", z);
        nbt.method_10548("Yaw", yaw);
        nbt.method_10548("Pitch", pitch);
        nbt.method_10582("UUID", uuid.toString());
        nbt.method_10569("Fire", fireTicks);
        nbt.method_10548("FallDistance", fallDistance);
        // Kept as its plain string: the stand-in has no text codec.
        if (customName != null) nbt.method_10582("CustomName", customName.getString());
        if (customNameVisible) nbt.method_10556("CustomNameVisible", true);
    }

    /** Reads back what method_5647 wrote. */
    public void method_5651(class_11368 view) { // readData
        class_2487 nbt = view.nbt();
        method_5814(nbt.method_68563("PosX", x), nbt.method_68563("PosY", y), nbt.method_68563("PosZ", z));
        yaw = nbt.method_66563("Yaw", 0.0F);
        pitch = nbt.method_66563("Pitch", 0.0F);
        String id = nbt.method_68564("UUID", "");
        if (!id.isEmpty()) uuid = UUID.fromString(id);
        fireTicks = nbt.method_68083("Fire", 0);
        fallDistance = nbt.method_66563("FallDistance", 0.0F);
        customName = nbt.method_10545("CustomName") ? class_2561.method_43470(nbt.method_68564("CustomName", "")) : null;
        customNameVisible = nbt.method_68566("CustomNameVisible", false);
    }

    public enum class_5529 {
        field_26998(true), // KILLED
        field_26999(true), // DISCARDED
        field_27000(false), // UNLOADED_TO_CHUNK
        field_27001(false), // UNLOADED_WITH_PLAYER
        field_27002(false); // CHANGED_DIMENSION

        private final boolean destroy;

        class_5529(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean method_31486() { return destroy; } // shouldDestroy
    }
}
