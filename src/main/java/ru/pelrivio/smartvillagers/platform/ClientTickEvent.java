/*
 * Marker event type; its nested Post class carries no data.
 */
package ru.pelrivio.smartvillagers.platform;

public final class ClientTickEvent {
    public static final class Post {
    }
}
