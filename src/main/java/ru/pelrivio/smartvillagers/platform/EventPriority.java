/*
 * Handler order for EventBus; HIGHEST runs first by declaration order.
 */
package ru.pelrivio.smartvillagers.platform;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
