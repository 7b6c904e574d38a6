// Stand-in for the Fabric API (not the real library): written from the mod's callers.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.minecraft.class_243;
import net.minecraft.class_4587;

/** What a world render callback gets: the matrix stack and the extracted world state. */
public interface WorldRenderContext {
    class_4587 matrices();

    WorldState worldState();

    /** The world render state; only its camera part is used. */
    final class WorldState {
        // camera render state
        public final CameraState field_63082 = new CameraState();
    }

    /** The camera render state. */
    final class CameraState {
        // camera position
        public class_243 field_63078;
    }
}
