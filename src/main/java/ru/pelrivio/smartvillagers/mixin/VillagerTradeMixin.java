/*
 * Posts a TradeWithVillagerEvent at the head of class_3988.method_8262, before the method body
 * runs. It carries the player from method_8257, the offer and the villager. The result of the post
 * is ignored, so listeners cannot stop the call here.
 */
package ru.pelrivio.smartvillagers.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_1914;
import net.minecraft.class_3988;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.pelrivio.smartvillagers.platform.EventBus;
import ru.pelrivio.smartvillagers.platform.TradeWithVillagerEvent;

@Mixin(class_3988.class)
public abstract class VillagerTradeMixin {
    @Inject(method = "method_8262", at = @At("HEAD"))
    private void trade(class_1914 offer, CallbackInfo ci) {
        class_3988 villager = (class_3988) (Object) this;
        class_1657 player = villager.method_8257();
        // No event is posted when method_8257 returns null or when method_8608 is true.
        if (player != null && !villager.method_73183().method_8608()) {
            EventBus.INSTANCE.post(new TradeWithVillagerEvent(player, offer, villager));
        }
    }
}
