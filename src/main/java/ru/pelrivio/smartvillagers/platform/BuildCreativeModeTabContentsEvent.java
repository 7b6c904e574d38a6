/*
 * Carries a creative tab key and a consumer for that tab. Both accept overloads wrap the item in a
 * new class_1799 before handing it to the consumer.
 */
package ru.pelrivio.smartvillagers.platform;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_5321;

public record BuildCreativeModeTabContentsEvent(class_5321<class_1761> tab, Consumer<class_1799> consumer) {
    public class_5321<class_1761> getTabKey() {
        return tab;
    }

    public void accept(class_1935 item) {
        consumer.accept(new class_1799(item));
    }

    /**
     * The supplier is resolved at call time, so the item must already be obtainable when the event
     * is posted.
     */
    public void accept(Supplier<? extends class_1792> item) {
        consumer.accept(new class_1799(item.get()));
    }
}
