/*
 * Hooks three methods of class_1309 and reports each through EventBus: incoming damage at the head
 * of method_64397, death at the head of method_6078, and drops after method_16080. The damage and
 * death hooks can cancel the original method. The drops hook collects nothing itself, so it spawns
 * only the items that listeners add to its list.
 */
package ru.pelrivio.smartvillagers.mixin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.pelrivio.smartvillagers.platform.EventBus;
import ru.pelrivio.smartvillagers.platform.LivingDeathEvent;
import ru.pelrivio.smartvillagers.platform.LivingDropsEvent;
import ru.pelrivio.smartvillagers.platform.LivingIncomingDamageEvent;

@Mixin(class_1309.class)
public abstract class LivingEntityMixin {
    @Inject(method = "method_64397", at = @At("HEAD"), cancellable = true)
    private void hurt(class_3218 level, class_1282 source, float amount, CallbackInfoReturnable<Boolean> ci) {
        class_1309 entity = (class_1309) (Object) this;
        // Posted on every call with no method_8608 check; a cancelled post makes the method return
        // false without running its body.
        if (EventBus.INSTANCE.post(new LivingIncomingDamageEvent(entity, source, amount))) ci.setReturnValue(false);
    }

    @Inject(method = "method_6078", at = @At("HEAD"), cancellable = true)
    private void death(class_1282 source, CallbackInfo ci) {
        class_1309 entity = (class_1309) (Object) this;
        // The check comes first, so the event is posted only when method_8608 is false; otherwise
        // the method always continues.
        if (!entity.method_73183().method_8608() && EventBus.INSTANCE.post(new LivingDeathEvent(entity, source))) {
            ci.cancel();
        }
    }

    @Inject(method = "method_16080", at = @At("TAIL"))
    private void drops(class_3218 level, class_1282 source, CallbackInfo ci) {
        class_1309 entity = (class_1309) (Object) this;
        // An empty list is handed to listeners, and whatever they add is spawned below; 0 and
        // false fill the remaining constructor arguments.
        List<class_1542> drops = new ArrayList<>();
        LivingDropsEvent event = new LivingDropsEvent(
                entity, source, drops, 0, false);
        EventBus.INSTANCE.post(event);
        // Cancellation drops the whole list. With no listener adding items, the loop spawns
        // nothing.
        if (!event.isCanceled()) {
            for (class_1542 drop : drops) {
                level.method_8649(drop);
            }
        }
    }
}
