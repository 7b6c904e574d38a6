// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** DamageSources: builds the damage sources a world hands out. */
public class class_8109 {
    public class_1282 method_48812(class_1309 attacker) { return new class_1282("mob", attacker, attacker); } // mobAttack

    public class_1282 method_48830() { return new class_1282("generic", null, null); } // generic
}
