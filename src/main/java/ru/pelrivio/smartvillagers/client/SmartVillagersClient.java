/*
 * Client entry point: at startup it hands the shared platform bus to PreviewRenderer to register
 * its hooks.
 */
package ru.pelrivio.smartvillagers.client;

import net.fabricmc.api.ClientModInitializer;

import ru.pelrivio.smartvillagers.platform.EventBus;

public final class SmartVillagersClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		PreviewRenderer.register(EventBus.INSTANCE);
	}
}
