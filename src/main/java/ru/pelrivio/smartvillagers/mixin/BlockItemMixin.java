/*
 * Turns a use of method_7712 on class_1747 into posts of block-place events. At HEAD it snapshots
 * the position from context.method_8037() and five positions offset from it. At RETURN it compares
 * each snapshot with the level's current state and posts one event covering the positions that
 * differ. If that post is cancelled, it restores those blocks, returns one item and forces
 * field_5814 as the result. The snapshot list is the only state the two hooks share, and it lives
 * on the instance between them.
 */
package ru.pelrivio.smartvillagers.mixin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.pelrivio.smartvillagers.platform.BlockEvent;
import ru.pelrivio.smartvillagers.platform.BlockSnapshot;
import ru.pelrivio.smartvillagers.platform.EventBus;

@Mixin(class_1747.class)
public abstract class BlockItemMixin {
    /**
     * Set only by before and cleared by after; null means the HEAD hook skipped, so after returns
     * at once.
     */
    @Unique
    private List<BlockSnapshot> smartvillagers$before;

    @Inject(method = "method_7712(Lnet/minecraft/class_1750;)Lnet/minecraft/class_1269;", at = @At("HEAD"))
    private void before(class_1750 context, CallbackInfoReturnable<class_1269> ci) {
        // Returning here leaves the field null, which is why calls with method_8608 set or with no
        // method_8036 value are never reported.
        if (context.method_8045().method_8608() || context.method_8036() == null) return;
        smartvillagers$before = new ArrayList<>();
        class_1937 level = context.method_8045();
        class_2338 pos = context.method_8037();
        // Only these six positions are snapshotted, so a change at any other position is not
        // reported.
        for (class_2338 p : List.of(pos, pos.method_10084(), pos.method_10095(), pos.method_10072(), pos.method_10078(), pos.method_10067())) {
            smartvillagers$before.add(BlockSnapshot.create(level.method_27983(), level, p));
        }
    }

    @Inject(method = "method_7712(Lnet/minecraft/class_1750;)Lnet/minecraft/class_1269;", at = @At("RETURN"), cancellable = true)
    private void after(class_1750 context, CallbackInfoReturnable<class_1269> ci) {
        if (context.method_8045().method_8608() || smartvillagers$before == null) return;
        List<BlockSnapshot> before = smartvillagers$before;
        // Cleared before any early return, so a list from one call cannot carry over into the next
        // call on this instance.
        smartvillagers$before = null;
        if (!ci.getReturnValue().method_23665()) return;
        class_1937 level = context.method_8045();
        // Compared with !=, so a snapshot counts as changed only when the level now holds a
        // different state object at that position.
        List<BlockSnapshot> changed = before.stream().filter(s -> level.method_8320(s.getPos()) != s.getReplacedBlock()).toList();
        if (changed.isEmpty()) return;
        // One changed position gives EntityPlaceEvent; two to six give EntityMultiPlaceEvent. Both
        // take the state now at the first changed position; for example, if pos and one offset
        // differ, a multi event carries a list of two.
        BlockEvent.EntityPlaceEvent event = changed.size() == 1
                ? new BlockEvent.EntityPlaceEvent(changed.get(0), level.method_8320(changed.get(0).getPos()), context.method_8036())
                : new BlockEvent.EntityMultiPlaceEvent(changed, level.method_8320(changed.get(0).getPos()), context.method_8036());
        if (EventBus.INSTANCE.post(event)) {
            // Placement was cancelled: roll back the blocks and give the item back outside creative mode.
            for (int i = changed.size() - 1; i >= 0; i--) changed.get(i).restore(true, true);
            if (!context.method_8036().method_31549().field_7477) context.method_8041().method_7933(1);
            // Replaces whatever result method_7712 returned.
            ci.setReturnValue(class_1269.field_5814);
        }
    }
}
