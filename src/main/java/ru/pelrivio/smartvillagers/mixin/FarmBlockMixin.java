/*
 * Runs after class_2344's method_9554 returns, and passes the position to FarmerSoil.noteTrampled
 * when the level is a class_3218, the entity is a class_1646 and the incoming state matches
 * class_2246.field_10362. Any other combination leaves the call untouched.
 */
package ru.pelrivio.smartvillagers.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2344;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.pelrivio.smartvillagers.work.FarmerSoil;

@Mixin(class_2344.class)
public abstract class FarmBlockMixin {
    @Inject(method = "method_9554", at = @At("RETURN"))
    private void smartVillagers$recordTrampledPlot(
            class_1937 level,
            class_2680 state,
            class_2338 pos,
            class_1297 entity,
            double fallDistance,
            CallbackInfo info
    ) {
        // The test uses the state argument as it was at call time, so it still matches even if the
        // injected method replaced the block before returning.
        if (level instanceof class_3218 serverLevel
                && entity instanceof class_1646
                && state.method_27852(class_2246.field_10362)) {
            FarmerSoil.noteTrampled(serverLevel, pos);
        }
    }
}
