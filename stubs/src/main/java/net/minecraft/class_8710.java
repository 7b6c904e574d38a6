// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** CustomPayload: a mod packet, identified by its Id. */
public interface class_8710 {
    // getId
    class_9154<? extends class_8710> method_56479();

    /** CustomPayload.Id: the channel id of a payload type. */
    record class_9154<T extends class_8710>(class_2960 id) {
    }
}
