/*
 * Wraps the command dispatcher; getDispatcher returns the same value as the record's dispatcher()
 * accessor.
 */
package ru.pelrivio.smartvillagers.platform;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;

public record RegisterCommandsEvent(CommandDispatcher<class_2168> dispatcher) {
    public CommandDispatcher<class_2168> getDispatcher() {
        return dispatcher;
    }
}
