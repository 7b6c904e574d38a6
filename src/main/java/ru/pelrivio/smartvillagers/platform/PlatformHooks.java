/*
 * Gates entity actions on the world. canEntityGrief reads a game rule from a server-side level.
 * canEntityDestroy adds position, hardness and BlockEditPermission checks on top of it.
 * onBlockPlace asks BlockEditPermission, then posts an EntityPlaceEvent on EventBus. Everything is
 * static and holds no state.
 */
package ru.pelrivio.smartvillagers.platform;

import net.minecraft.class_1297;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3218;

public final class PlatformHooks {
    private PlatformHooks() {
    }

    /**
     * Returns false for any level that is not a class_3218, without reading the rule; the entity
     * argument never affects the result.
     */
    public static boolean canEntityGrief(class_1937 level, class_1297 entity) {
        return level instanceof class_3218 server
                && (Boolean) server.method_64395().method_76185(class_1928.field_19388);
    }

    @SuppressWarnings("unused")
    public static boolean getMobGriefingEvent(class_1937 level, class_1297 entity) {
        return canEntityGrief(level, entity);
    }

    public static boolean canEntityDestroy(class_1937 level, class_2338 pos, class_1297 entity) {
        if (!canEntityGrief(level, entity)) {
            return false;
        }
        // Both level checks must pass before the block state at pos is read.
        if (!level.method_8621().method_11952(pos) || !level.method_22340(pos)) {
            return false;
        }
        // Неразрушаемые блоки имеют отрицательную прочность
        if (level.method_8320(pos).method_26214(level, pos) < 0.0F) {
            return false;
        }
        // The trailing false here, against true in onBlockPlace, is the only difference between
        // the two permission queries.
        return BlockEditPermission.EVENT.invoker()
                .allow(level, pos, entity, level.method_8320(pos), false);
    }

    /**
     * Returns true if the permission listener refuses or EventBus.post returns true; the ||
     * short-circuits, so after a refusal the event is never posted.
     */
    public static boolean onBlockPlace(class_1297 entity, BlockSnapshot snapshot, class_2350 direction) {
        return !BlockEditPermission.EVENT.invoker()
                .allow(snapshot.getLevel(), snapshot.getPos(), entity, snapshot.getLevel().method_8320(snapshot.getPos()), true)
                || EventBus.INSTANCE.post(new BlockEvent.EntityPlaceEvent(snapshot,
                snapshot.getLevel().method_8320(snapshot.getPos()),
                entity));
    }
}
