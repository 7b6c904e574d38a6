// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** FarmlandBlock: tilled soil, a little lower than a full block; trampled back to dirt. */
public class class_2344 extends class_2248 {
    public static final class_2758 field_11009 = class_2741.field_12510; // MOISTURE

    public class_2344(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11009);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_2248.method_9541(0, 0, 0, 16, 15, 16);
    }

    /**
     * onLandedUpon: on a server world, a living entity landing with enough fall distance (chance
     * fallDistance - 0.5) turns the farmland to dirt; mobs only when mob griefing is on.
     */
    @Override
    public void method_9554(class_1937 world, class_2680 state, class_2338 pos, class_1297 entity, double fallDistance) {
        if (world instanceof class_3218 server && entity instanceof class_1309
                && world.field_9229.method_43057() < fallDistance - 0.5
                && (entity instanceof class_1657 || Boolean.TRUE.equals(server.method_64395().method_76185(class_1928.field_19388)))) {
            method_10125(entity, state, world, pos);
        }
        super.method_9554(world, state, pos, entity, fallDistance);
    }

    /** setToDirt */
    public static void method_10125(class_1297 entity, class_2680 state, class_1937 world, class_2338 pos) {
        world.method_8652(pos, class_2246.field_10566.method_9564(), 3);
    }
}
