// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// SoundEvents: the sounds the mod plays. Their vanilla ids are not in the name table, so each id is
// the field name; the stand-in plays no sound, so only identity matters.
public class class_3417 {
    public static final class_3414 field_14559 = class_3414.of("field_14559");
    public static final class_3414 field_14596 = class_3414.of("field_14596");
    public static final class_3414 field_14706 = class_3414.of("field_14706");
    public static final class_3414 field_14709 = class_3414.of("field_14709");
    public static final class_3414 field_14779 = class_3414.of("field_14779");
    public static final class_3414 field_14815 = class_3414.of("field_14815");
    public static final class_3414 field_14846 = class_3414.of("field_14846");
    public static final class_3414 field_14933 = class_3414.of("field_14933");
    public static final class_3414 field_14978 = class_3414.of("field_14978");
    public static final class_3414 field_15093 = class_3414.of("field_15093");
    public static final class_3414 field_17618 = class_3414.of("field_17618");
    public static final class_3414 field_19152 = class_3414.of("field_19152");
    public static final class_3414 field_20611 = class_3414.of("field_20611");
    public static final class_3414 field_20669 = class_3414.of("field_20669");
    public static final class_3414 field_20670 = class_3414.of("field_20670");
    public static final class_3414 field_20671 = class_3414.of("field_20671");
    public static final class_3414 field_20672 = class_3414.of("field_20672");
    public static final class_3414 field_20673 = class_3414.of("field_20673");
    public static final class_3414 field_20675 = class_3414.of("field_20675");
    public static final class_3414 field_20677 = class_3414.of("field_20677");
    public static final class_3414 field_20680 = class_3414.of("field_20680");
}
