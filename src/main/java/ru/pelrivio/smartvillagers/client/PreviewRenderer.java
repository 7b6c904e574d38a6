/*
 * Draws a client-side build preview as ghost blocks for target cells the world does not yet match.
 * Incoming preview packets reach PreviewSync on the client, and the receiver installed here stores
 * them in one shared PreviewScene and marks the cache dirty. Each client tick rebuilds an
 * immutable snapshot of unmatched cells from the scene's packet for the current dimension. Each
 * main render pass draws that snapshot as tinted translucent blocks. Disconnecting, or ticking
 * without a world or player, clears everything.
 */
package ru.pelrivio.smartvillagers.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_1059;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_776;
import net.minecraft.class_9799;

import ru.pelrivio.smartvillagers.platform.ClientTickEvent;
import ru.pelrivio.smartvillagers.platform.EventBus;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.work.PreviewPacket;
import ru.pelrivio.smartvillagers.work.PreviewScene;
import ru.pelrivio.smartvillagers.work.PreviewSync;

public final class PreviewRenderer {
	/**
	 * Queried by dimension id string and current nanoTime in both tick and draw.
	 */
	private static final PreviewScene scene = new PreviewScene();
	/**
	 * Created on the first draw that has something to show, then reused every frame.
	 */
	private static class_4597.class_4598 buffers;
	/**
	 * Built by tick and read by draw, sorted by ascending method_10262 value from the player's
	 * block position.
	 */
	private static List<PreviewPacket.Cell> visible = List.of();
	private static int ticks;
	/**
	 * Forces the next tick to rebuild instead of waiting for the ten-tick interval.
	 */
	private static boolean dirty;
	private static final int DRAW_LIMIT = 4096;

	private PreviewRenderer() {
	}

	/**
	 * Each smoke test is loaded reflectively only when its system property is true. A missing
	 * class or method throws IllegalStateException out of register.
	 */
	public static void register(EventBus modBus) {
		if (Boolean.getBoolean("smartvillagers.professionSmoke")) {
			try {
				Class.forName("ru.pelrivio.smartvillagers.work.ProfessionSmokeTest").getMethod("register").invoke(null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Profession smoke test unavailable", e);
			}
		}
		if (Boolean.getBoolean("smartvillagers.previewSmoke")) {
			try {
				Class.forName("ru.pelrivio.smartvillagers.work.PreviewSmokeTest").getMethod("register").invoke(null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Preview smoke test unavailable", e);
			}
		}
		// Installed before the network receiver below. Packets of kind 2 update the scene without
		// forcing an early rebuild.
		PreviewSync.setClientReceiver(packet -> {
			scene.accept(packet, System.nanoTime());
			if (packet.kind() != 2) dirty = true;
		});
		ClientPlayNetworking.registerGlobalReceiver(PreviewPacket.TYPE, (payload, context) ->
				context.client().execute(() -> PreviewSync.receive((PreviewPacket) payload)));
		WorldRenderEvents.END_MAIN.register(context -> draw(context.matrices(), context.worldState().field_63082.field_63078));
		// The snapshot is rebuilt first, then ClientTickEvent.Post is posted for listeners on the
		// platform bus.
		ClientTickEvents.END_CLIENT_TICK.register(mc -> {
			tick();
			Events.EVENT_BUS.post(new ClientTickEvent.Post());
		});
		ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) -> clear());
	}

	private static void clear() {
		scene.clear();
		visible = List.of();
		dirty = true;
	}

	private static void tick() {
		class_310 mc = class_310.method_1551();
		// Without a world or player, the scene itself is dropped, not just the snapshot.
		if (mc.field_1687 == null || mc.field_1724 == null) {
			clear();
			return;
		}
		PreviewPacket packet = scene.visible(mc.field_1687.method_27983().method_29177().toString(), System.nanoTime());
		// No packet for this dimension: empty the snapshot and stay dirty, so a later packet is
		// rebuilt at once.
		if (packet == null) {
			visible = List.of();
			dirty = true;
			return;
		}
		// && short-circuits, so ticks advances only on non-dirty calls. For example, the counter
		// goes from 9 to 10, and 10 % 10 == 0 triggers a rebuild.
		if (!dirty && ++ticks % 10 != 0) return;
		dirty = false;
		List<PreviewPacket.Cell> next = new ArrayList<>();
		for (PreviewPacket.Cell cell : packet.cells()) {
			// A negative layer keeps every cell. Otherwise only cells whose relative method_10264
			// equals layer are kept.
			if (packet.layer() >= 0 && cell.relative().method_10264() != packet.layer()) continue;
			class_2338 pos = packet.origin().method_10081(cell.relative());
			// 12,544 is 112 squared. Cells failing method_22340 or beyond that method_10262 value
			// are skipped.
			if (!mc.field_1687.method_22340(pos) || mc.field_1724.method_24515().method_10262(pos) > 12_544) continue;
			if (!PreviewScene.satisfied(mc.field_1687.method_8320(pos), cell.state())) next.add(cell);
		}
		next.sort(Comparator.comparingDouble(cell -> mc.field_1724.method_24515().method_10262(packet.origin().method_10081(cell.relative()))));
		// Because the sort is ascending, the DRAW_LIMIT cut keeps the lowest-valued cells.
		visible = List.copyOf(next.subList(0, Math.min(DRAW_LIMIT, next.size())));
	}

	private static void draw(class_4587 pose, class_243 camera) {
		class_310 mc = class_310.method_1551();
		if (mc.field_1687 == null || camera == null) return;
		PreviewPacket packet = scene.visible(mc.field_1687.method_27983().method_29177().toString(), System.nanoTime());
		if (packet == null || visible.isEmpty()) return;
		// 0x200000 is 2,097,152 bytes.
		if (buffers == null) buffers = class_4597.method_22991(new class_9799(0x200000));
		class_1921 type = class_12249.method_76000(class_1059.field_5275);
		class_776 renderer = mc.method_1541();
		// Walking backwards draws the largest method_10262 values first and the smallest last.
		for (int i = visible.size() - 1; i >= 0; i--) {
			var cell = visible.get(i);
			class_2338 pos = packet.origin().method_10081(cell.relative());
			if (!mc.field_1687.method_22340(pos)) continue;
			class_2680 actual = mc.field_1687.method_8320(pos);
			// Checked again each frame, because the world can change between rebuilds.
			if (PreviewScene.satisfied(actual, cell.state())) continue;
			// The result picks both the tint and the box size.
			boolean blocked = !actual.method_26215() && (!actual.method_45474() || !actual.method_26227().method_15769());
		class_4588 alpha = new GhostVertices(buffers.method_73477(type), blocked);
		// Any render type that method_3353 asks for is routed to this one tinted consumer over the
		// single type buffer.
		class_4597 translucent = ignored -> alpha;
			pose.method_22903();
			// The pop sits in finally, so a throw while rendering still leaves the pose stack
			// balanced.
			try {
				// Blocked ghosts span -0.003 to 1.003, just outside the existing block. Free ones
				// span 0.003 to 0.997, just inside the cell.
				double border = blocked ? -0.003 : 0.003;
				float scale = blocked ? 1.006F : 0.994F;
				pose.method_22904(pos.method_10263() - camera.field_1352 + border, pos.method_10264() - camera.field_1351 + border, pos.method_10260() - camera.field_1350 + border);
				pose.method_22905(scale, scale, scale);
				// Any state whose method_26217 is not class_2464.field_11458 is swapped for
				// class_2246.field_10271's default state.
				class_2680 state = cell.state().method_26217() == class_2464.field_11458 ? cell.state() : class_2246.field_10271.method_9564();
				renderer.method_3353(state, pose, translucent, 0xF000F0, class_4608.field_21444);
			} finally {
				pose.method_22909();
			}
		}
		// Everything queued during the loop is flushed once, after it.
		buffers.method_22993();
	}

	/**
	 * Forwards every call unchanged except colour, whose channels are scaled by the tint and alpha
	 * by 0.35. Each method returns this rather than the delegate's result, so chained calls keep
	 * passing through the tint.
	 */
	private static final class GhostVertices implements class_4588 {
		private final class_4588 delegate;
		private final float red;
		private final float green;
		private final float blue;

		GhostVertices(class_4588 delegate, boolean blocked) {
			this.delegate = delegate;
			this.red = blocked ? 1.0F : 0.7F;
			this.green = blocked ? 0.23F : 0.9F;
			this.blue = blocked ? 0.23F : 1.0F;
		}

		@Override
		public class_4588 method_22912(float x, float y, float z) {
			delegate.method_22912(x, y, z);
			return this;
		}

		@Override
		public class_4588 method_1336(int red, int green, int blue, int alpha) {
			// With the blocked tint, white 255,255,255,255 becomes 255,58,58,89, because the casts
			// truncate 58.65 and 89.25.
			delegate.method_1336((int) (red * this.red), (int) (green * this.green), (int) (blue * this.blue), (int) (alpha * 0.35F));
			return this;
		}

		public class_4588 method_39415(int argb) {
			// For example, 0x80FF0000 unpacks to red 255 and alpha 128, which the free tint turns
			// into red 178 and alpha 44.
			return method_1336(argb >>> 16 & 0xFF, argb >>> 8 & 0xFF, argb & 0xFF, argb >>> 24 & 0xFF);
		}

		@Override
		public class_4588 method_22913(float u, float v) {
			delegate.method_22913(u, v);
			return this;
		}

		@Override
		public class_4588 method_60796(int u, int v) {
			delegate.method_60796(u, v);
			return this;
		}

		@Override
		public class_4588 method_22921(int u, int v) {
			delegate.method_22921(u, v);
			return this;
		}

		@Override
		public class_4588 method_22914(float x, float y, float z) {
			delegate.method_22914(x, y, z);
			return this;
		}

		@Override
		public class_4588 method_75298(float width) {
			delegate.method_75298(width);
			return this;
		}
	}
}
