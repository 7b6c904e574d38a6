// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.Set;

/** PointOfInterestType: the block states that are this point of interest, its tickets and search distance. */
public record class_4158(Set<class_2680> comp_815, int comp_816, int comp_817) { // blockStates, ticketCount, searchDistance
    public boolean method_19159(class_2680 state) { return comp_815.contains(state); } // contains
}
