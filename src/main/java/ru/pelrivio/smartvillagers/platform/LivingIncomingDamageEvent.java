package ru.pelrivio.smartvillagers.platform;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

/**
 * Posted before damage is applied; canceling it stops the damage.
 */
public class LivingIncomingDamageEvent extends LivingEvent {
    private final class_1282 source;
    public LivingIncomingDamageEvent(class_1309 entity, class_1282 source, float amount) { super(entity); this.source = source; }
    public class_1282 getSource() { return source; }
}
