// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// ParticleTypes: the simple particles the mod spawns. Their vanilla ids are not in the name table, so
// each id is the field name; the stand-in draws nothing, so only identity matters.
public class class_2398 {
    public static final class_2400 field_11201 = new class_2400(class_2960.method_60656("field_11201"));
    public static final class_2400 field_11202 = new class_2400(class_2960.method_60656("field_11202"));
    public static final class_2400 field_11204 = new class_2400(class_2960.method_60656("field_11204"));
    public static final class_2400 field_11207 = new class_2400(class_2960.method_60656("field_11207"));
    public static final class_2400 field_11211 = new class_2400(class_2960.method_60656("field_11211"));
    public static final class_2400 field_11215 = new class_2400(class_2960.method_60656("field_11215"));
    public static final class_2400 field_11231 = new class_2400(class_2960.method_60656("field_11231"));
    public static final class_2400 field_11244 = new class_2400(class_2960.method_60656("field_11244"));
    public static final class_2400 field_11248 = new class_2400(class_2960.method_60656("field_11248"));
    public static final class_2400 field_11251 = new class_2400(class_2960.method_60656("field_11251"));
    public static final class_2400 field_17741 = new class_2400(class_2960.method_60656("field_17741"));
}
