// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** NbtHelper */
public final class class_2512 {
    private class_2512() {
    }

    /**
     * fromBlockState: {Name: "namespace:path", Properties: {name: value, ...}}; Properties is left
     * out when the state has none.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static class_2487 method_10686(class_2680 state) {
        class_2487 tag = new class_2487();
        tag.method_10582("Name", class_7923.field_41175.method_10221(state.method_26204()).toString());
        class_2487 properties = new class_2487();
        for (Object entry : state.method_28501()) {
            class_2769 property = (class_2769) entry;
            properties.method_10582(property.method_11899(), property.method_11901(state.method_11654(property)));
        }
        if (!properties.method_33133()) tag.method_10566("Properties", properties);
        return tag;
    }
}
