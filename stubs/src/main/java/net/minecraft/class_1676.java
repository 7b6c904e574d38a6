// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.UUID;

/** ProjectileEntity: a thrown or shot entity with an owner. */
public abstract class class_1676 extends class_1297 {
    private class_1297 owner;
    private UUID ownerUuid;

    protected class_1676(class_1299<? extends class_1676> type, class_1937 world) {
        super(type, world);
    }

    public void method_7432(class_1297 owner) { // setOwner
        this.owner = owner;
        this.ownerUuid = owner == null ? null : owner.method_5667();
    }

    public class_1297 method_24921() { return owner; } // getOwner

    @Override
    public void method_5647(class_11372 view) {
        super.method_5647(view);
        if (ownerUuid != null) view.nbt().method_10582("Owner", ownerUuid.toString());
    }

    @Override
    public void method_5651(class_11368 view) {
        super.method_5651(view);
        String id = view.nbt().method_68564("Owner", "");
        ownerUuid = id.isEmpty() ? null : UUID.fromString(id);
    }
}
