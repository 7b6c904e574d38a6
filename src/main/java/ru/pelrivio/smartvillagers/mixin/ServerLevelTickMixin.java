/*
 * After class_3218 finishes method_18762 for an entity or method_18763 for a passenger, posts tick
 * events for that entity through one shared helper. Both hooks are at TAIL and cancel nothing.
 */
package ru.pelrivio.smartvillagers.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.pelrivio.smartvillagers.platform.EntityTickEvent;
import ru.pelrivio.smartvillagers.platform.EventBus;
import ru.pelrivio.smartvillagers.platform.LivingEvent;

@Mixin(class_3218.class)
public abstract class ServerLevelTickMixin {
    @Inject(method = "method_18762", at = @At("TAIL"))
    private void afterEntity(class_1297 entity, CallbackInfo ci) {
        post(entity);
    }

    @Inject(method = "method_18763", at = @At("TAIL"))
    private void afterPassenger(class_1297 vehicle, class_1297 passenger, CallbackInfo ci) {
        // Only the passenger gets events here; the vehicle is not posted.
        post(passenger);
    }

    /**
     * Every ticked entity gets EntityTickEvent.Post first, and class_1309 instances then get a
     * LivingTickEvent, so listeners see them in that order.
     */
    private static void post(class_1297 entity) {
        EventBus.INSTANCE.post(new EntityTickEvent.Post(entity));
        if (entity instanceof class_1309 living) {
            EventBus.INSTANCE.post(new LivingEvent.LivingTickEvent(living));
        }
    }
}
