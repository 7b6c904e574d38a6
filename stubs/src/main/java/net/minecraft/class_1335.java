// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** MoveControl: steers the mob in a straight line to a point, a little each tick, until it is there. */
public class class_1335 {
    protected final class_1308 field_6371; // entity
    private double targetX, targetY, targetZ;
    private double speed;
    private boolean moving;

    public class_1335(class_1308 entity) {
        field_6371 = entity;
    }

    public void method_6239(double x, double y, double z, double speed) { // moveTo
        targetX = x;
        targetY = y;
        targetZ = z;
        this.speed = speed;
        moving = speed > 0;
    }

    public boolean method_6241() { return moving; } // isMoving

    public double method_6236() { return targetX; } // getTargetX

    public double method_6235() { return targetY; } // getTargetY

    public double method_6237() { return targetZ; } // getTargetZ

    public double method_6242() { return speed; } // getSpeed

    public void method_6240() { // tick
        if (!moving) return;
        double dx = targetX - field_6371.method_23317(), dy = targetY - field_6371.method_23318(), dz = targetZ - field_6371.method_23321();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double step = speed * field_6371.method_6029();
        if (distance <= step) {
            field_6371.method_5814(targetX, targetY, targetZ);
            moving = false;
        } else {
            field_6371.method_5814(field_6371.method_23317() + dx / distance * step,
                    field_6371.method_23318() + dy / distance * step, field_6371.method_23321() + dz / distance * step);
        }
        if (dx * dx + dz * dz > 1.0E-6) field_6371.method_36456((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
    }
}
