// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

/** LivingEntity: health, damage and death, drops, equipment, brain, sleeping. */
public abstract class class_1309 extends class_1297 {
    private float health;
    private boolean dead;
    private class_2338 sleepingPosition;
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    protected class_4095<?> brain;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        health = method_6063();
        brain = method_18867();
    }

    /** The brain this entity starts with; mobs with memories and tasks override it. */
    protected class_4095<?> method_18867() { return new class_4095<>(); } // createBrain

    public class_4095<?> method_18868() { return brain; } // getBrain

    // ---- health ----

    public float method_6032() { return health; } // getHealth

    public void method_6033(float health) { this.health = Math.max(0.0F, Math.min(health, method_6063())); } // setHealth

    public float method_6063() { return 20.0F; } // getMaxHealth

    public void method_6025(float amount) { // heal
        if (health > 0.0F) method_6033(health + amount);
    }

    @Override
    public boolean method_5805() { return !method_31481() && health > 0.0F; } // isAlive

    public boolean method_29504() { return dead; } // isDead

    /** Takes the damage; at zero health the entity dies. */
    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) { // damage
        if (method_31481() || dead || health <= 0.0F || amount <= 0.0F) return false;
        if (method_6113()) method_18400();
        method_6033(health - amount);
        if (health <= 0.0F) method_6078(source);
        return true;
    }

    /** Dies: drops on a server world, then leaves the world. */
    public void method_6078(class_1282 source) { // onDeath
        if (method_31481() || dead) return;
        dead = true;
        if (method_73183() instanceof class_3218 server) method_16080(server, source);
        method_5650(class_1297.class_5529.field_26998);
    }

    /** Drops what the entity carries; subclasses decide what that is. */
    public void method_16080(class_3218 world, class_1282 source) { // drop
        method_16078(world, source);
    }

    /** Drops equipment; plain living entities keep theirs, mobs override. */
    protected void method_16078(class_3218 world, class_1282 source) { } // dropEquipment

    /** Spawns an item entity with the stack at the entity's position. */
    public class_1542 method_5775(class_3218 world, class_1799 stack) { // dropStack
        if (stack.method_7960()) return null;
        class_1542 item = new class_1542(world, method_23317(), method_23318(), method_23321(), stack);
        world.method_8649(item);
        return item;
    }

    // ---- equipment ----

    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); } // getEquippedStack

    public void method_5673(class_1304 slot, class_1799 stack) { // equipStack
        if (stack == null || stack.method_7960()) equipment.remove(slot);
        else equipment.put(slot, stack);
    }

    public class_1799 method_6047() { return method_6118(class_1304.field_6173); } // getMainHandStack

    public class_1799 method_5998(class_1268 hand) { // getStackInHand
        return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
    }

    public void method_6122(class_1268 hand, class_1799 stack) { // setStackInHand
        method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack);
    }

    /** Swinging is only an animation; the stand-in counts the swings. */
    public void method_6104(class_1268 hand) { swings++; } // swingHand

    public int swings;

    // ---- senses and movement ----

    /** Line of sight: no block with a collision shape on the straight line between the eyes. */
    public boolean method_6057(class_1297 other) { // canSee
        if (other.method_73183() != method_73183()) return false;
        class_243 from = method_33571(), to = other.method_33571();
        double distance = Math.sqrt(from.method_1025(to));
        if (distance > 128.0) return false;
        int steps = (int) Math.ceil(distance * 4);
        for (int i = 1; i < steps; i++) {
            class_243 p = from.method_35590(to, i / (double) steps);
            class_2338 pos = new class_2338((int) Math.floor(p.field_1352), (int) Math.floor(p.field_1351), (int) Math.floor(p.field_1350));
            if (!method_73183().method_8320(pos).method_26220(method_73183(), pos).method_1110()) return false;
        }
        return true;
    }

    /** Climbing when the feet are in a ladder. */
    public boolean method_6101() { // isClimbing
        return method_73183().method_8320(method_24515()).method_27852(class_2246.field_9983);
    }

    public boolean method_6109() { return false; } // isBaby

    /** The luck attribute, 0 without effects or gear. */
    public float method_7292() { return 0.0F; } // getLuck

    // ---- sleeping ----

    public boolean method_6113() { return sleepingPosition != null; } // isSleeping

    public void method_18403(class_2338 pos) { sleepingPosition = pos; } // sleep

    public void method_18400() { sleepingPosition = null; } // wakeUp

    // ---- saved data ----

    @Override
    public void method_5647(class_11372 view) {
        super.method_5647(view);
        view.nbt().method_10548("Health", health);
        for (class_1304 slot : class_1304.values()) {
            class_1799 stack = method_6118(slot);
            if (!stack.method_7960()) view.method_71468("Equip_" + slot.method_5923(), class_1799.field_24671, stack);
        }
    }

    @Override
    public void method_5651(class_11368 view) {
        super.method_5651(view);
        health = view.nbt().method_66563("Health", method_6063());
        for (class_1304 slot : class_1304.values()) {
            method_5673(slot, view.method_71426("Equip_" + slot.method_5923(), class_1799.field_24671).orElse(class_1799.field_8037));
        }
    }
}
