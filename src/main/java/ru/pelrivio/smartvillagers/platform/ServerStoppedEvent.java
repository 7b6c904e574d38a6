package ru.pelrivio.smartvillagers.platform;

/**
 * Platform event emitted when the server finishes stopping.
 */
public final class ServerStoppedEvent {
}
