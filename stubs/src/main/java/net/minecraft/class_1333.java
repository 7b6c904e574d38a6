// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** LookControl: turns the mob's head (yaw and pitch) towards a point or an entity. */
public class class_1333 {
    protected final class_1308 field_6360; // entity
    private class_1297 targetEntity;
    private double x, y, z;
    private int lookTicks;

    public class_1333(class_1308 entity) {
        field_6360 = entity;
    }

    public void method_20248(double x, double y, double z) { // lookAt
        targetEntity = null;
        this.x = x;
        this.y = y;
        this.z = z;
        lookTicks = 2;
        face();
    }

    public void method_6226(class_1297 entity, float maxYawChange, float maxPitchChange) { // lookAt
        targetEntity = entity;
        lookTicks = 2;
        face();
    }

    public boolean method_38970() { return lookTicks > 0; } // isLookingAtSpecificPosition

    public void method_6231() { // tick
        if (lookTicks <= 0) return;
        face();
        lookTicks--;
    }

    private void face() {
        if (targetEntity != null) {
            x = targetEntity.method_23317();
            y = targetEntity.method_23320();
            z = targetEntity.method_23321();
        }
        double dx = x - field_6360.method_23317(), dy = y - field_6360.method_23320(), dz = z - field_6360.method_23321();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        field_6360.method_36456((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        field_6360.method_36457((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
    }
}
