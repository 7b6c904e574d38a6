/*
 * Wires up the client: the preview renderer joins the shared event bus, and packets on the preview
 * channel are decoded as they arrive and applied through PreviewSync. A system property can also
 * start a smoke test by reflection.
 */
package ru.pelrivio.smartvillagers.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import ru.pelrivio.smartvillagers.platform.EventBus;
import ru.pelrivio.smartvillagers.work.PreviewPacket;
import ru.pelrivio.smartvillagers.work.PreviewSync;

public final class FabricClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		PreviewRenderer.register(EventBus.INSTANCE);
		ClientPlayNetworking.registerGlobalReceiver(PreviewSync.CHANNEL, (client, handler, buffer, sender) -> {
			PreviewPacket packet = PreviewPacket.decode(buffer);
			// Decoding happens in the receiver, but applying the packet is queued with
			// client.execute so it runs on the client thread.
			client.execute(() -> PreviewSync.receive(packet));
		});
		if (Boolean.getBoolean("smartvillagers.fabricSmoke")) {
			try {
				Class.forName("ru.pelrivio.smartvillagers.work.FabricSmokeTest").getMethod("register").invoke(null);
			} catch (ReflectiveOperationException exception) {
				throw new IllegalStateException("Could not start native client smoke", exception);
			}
		}
	}
}
