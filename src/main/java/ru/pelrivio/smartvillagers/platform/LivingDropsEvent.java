/*
 * Living-entity event carrying a source and the drops collection. The collection is stored as
 * given, so handlers see the caller's own collection.
 */
package ru.pelrivio.smartvillagers.platform;

import java.util.Collection;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1542;

public class LivingDropsEvent extends LivingEvent {
    private final class_1282 source;
    private final Collection<class_1542> drops;
    /**
     * Delegates to the full constructor with lootingLevel 0.
     */
    public LivingDropsEvent(class_1309 entity, class_1282 source, Collection<class_1542> drops, boolean recentlyHit) { this(entity, source, drops, 0, recentlyHit); }
    public LivingDropsEvent(class_1309 entity, class_1282 source, Collection<class_1542> drops, int lootingLevel, boolean recentlyHit) { super(entity); this.source = source; this.drops = drops; }
    public class_1282 getSource() { return source; }
    public Collection<class_1542> getDrops() { return drops; }
}
