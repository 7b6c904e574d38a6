/*
 * Base event carrying an entity. The constructor is protected, so instances come only from
 * subclasses such as Post.
 */
package ru.pelrivio.smartvillagers.platform;

import net.minecraft.class_1297;

public class EntityTickEvent {
    private final class_1297 entity;
    protected EntityTickEvent(class_1297 entity) { this.entity = entity; }
    public class_1297 getEntity() { return entity; }
    public static final class Post extends EntityTickEvent { public Post(class_1297 entity) { super(entity); } }
}
