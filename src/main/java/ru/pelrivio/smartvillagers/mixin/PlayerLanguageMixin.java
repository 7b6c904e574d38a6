package ru.pelrivio.smartvillagers.mixin;

import net.minecraft.class_8791;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.pelrivio.smartvillagers.platform.EntityData;

@Mixin(class_3222.class)
public abstract class PlayerLanguageMixin {
	@Inject(method = "method_14213", at = @At("HEAD"))
	private void language(class_8791 options, CallbackInfo callback) {
		// The key must match the one PlayerLocale reads. Injecting at HEAD stores the value before
		// method_14213 itself runs.
		EntityData.get((class_3222) (Object) this).method_10582("SmartVillagersClientLanguage", options.comp_1951());
	}
}
