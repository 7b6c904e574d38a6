/*
 * Gives every class_1297 an extra class_2487 compound, exposed through PersistentData. It is
 * written under "SmartVillagersData" after method_5647 and read back at the start of method_5651.
 * When that key yields an empty compound, loading instead gathers keys starting with
 * "SmartVillagers" from the ForgeData and NeoForgeData compounds.
 */
package ru.pelrivio.smartvillagers.mixin;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1297;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.pelrivio.smartvillagers.platform.PersistentData;

@Mixin(class_1297.class)
public abstract class EntityDataMixin implements PersistentData {
    /**
     * Starts empty and is never set to null. load replaces it, and smartvillagers$data() returns
     * this field itself rather than a separate object.
     */
    @Unique
    private class_2487 smartvillagers$data = new class_2487();

    @Override
    public class_2487 smartvillagers$data() {
        return smartvillagers$data;
    }

    @Inject(method = "method_5647", at = @At("RETURN"))
    private void save(class_11372 output, CallbackInfo ci) {
        // An empty compound is not written; on load the missing key falls back to a new empty
        // compound.
        if (!smartvillagers$data.method_33133()) {
            output.method_71468("SmartVillagersData", class_2487.field_25128, smartvillagers$data.method_10553());
        }
    }

    @Inject(method = "method_5651", at = @At("HEAD"))
    private void load(class_11368 input, CallbackInfo ci) {
        smartvillagers$data = input.method_71426("SmartVillagersData", class_2487.field_25128)
                .orElseGet(class_2487::new)
                .method_10553();
        // Migration runs only when the own key gave nothing, so once SmartVillagersData holds
        // data, the older compounds are ignored.
        if (smartvillagers$data.method_33133()) {
            // Migrate data stored by the Forge/NeoForge builds.
            for (String name : new String[] {"ForgeData", "NeoForgeData"}) {
                class_2487 legacy = input.method_71426(name, class_2487.field_25128).orElseGet(class_2487::new);
                // Both sources feed the same compound; a key present in both ends up with the
                // NeoForgeData value because that name is processed second.
                for (String key : legacy.method_10541()) {
                    if (key.startsWith("SmartVillagers")) {
                        smartvillagers$data.method_10566(key, legacy.method_10580(key).method_10707());
                    }
                }
            }
        }
    }
}
