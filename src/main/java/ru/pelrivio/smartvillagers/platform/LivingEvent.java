/*
 * Cancellable base event that holds a living entity. LivingTickEvent adds no fields; its distinct
 * type lets EventBus route tick handlers separately.
 */
package ru.pelrivio.smartvillagers.platform;

import net.minecraft.class_1309;

public class LivingEvent extends Cancellable {
    private final class_1309 entity;
    public LivingEvent(class_1309 entity) { this.entity = entity; }
    public class_1309 getEntity() { return entity; }
    public static final class LivingTickEvent extends LivingEvent {
        public LivingTickEvent(class_1309 entity) { super(entity); }
    }
}
