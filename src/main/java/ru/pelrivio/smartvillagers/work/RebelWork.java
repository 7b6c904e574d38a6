/*
 * Runs a rebel villager each tick. It names rebels, picks the nearest non-rebel villager around
 * the home point or the rebel, moves toward it, and strikes it when close, with a 20-tick
 * cooldown. State lives in the villager's EntityData under three keys. PURSUING marks a chase this
 * code started, so clearPursuit only stops movement it set up. COOLDOWN holds the earliest time of
 * the next hit. NAMED marks a name this code set, so clearName removes only that name. tick
 * returns whether the villager is a rebel.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.Comparator;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1646;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4140;
import net.minecraft.class_4142;

import ru.pelrivio.smartvillagers.RebelProfession;
import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.platform.EntityData;

public final class RebelWork {
    private static final String PURSUING = "SmartVillagersRebelPursuing", COOLDOWN = "SmartVillagersRebelCooldown";
    private static final String NAMED = "SmartVillagersRebelNamed";
    private RebelWork() { }

    public static boolean isHostile(class_1646 villager) {
        // Rebel status alone is not enough: the method_6109 and method_5805 checks and the
        // REBELS_ATTACK setting must also pass. tick uses this same test before it searches for a
        // target.
        return RebelProfession.isRebel(villager) && !villager.method_6109()
                && villager.method_5805() && SmartVillagersConfig.REBELS_ATTACK.get();
    }

    static boolean tick(class_3218 level, class_1646 rebel) {
        // While FireEscape is active, nothing below runs, not even cleanup, so the escape keeps
        // control of movement.
        if (FireEscape.active(rebel)) return RebelProfession.isRebel(rebel);
        if (!RebelProfession.isRebel(rebel)) {
            clearPursuit(rebel);
            clearName(rebel);
            return false;
        }
        // Only villagers without a custom name get the rebel name, and NAMED records that this
        // code set it.
        if (!rebel.method_16914()) {
            rebel.method_5665(rebelName());
            rebel.method_5880(true);
            EntityData.get(rebel).method_10556(NAMED, true);
        }
        // Rebels that are not hostile or are in any of the three listed states drop their pursuit
        // but still count as rebels.
        if (!isHostile(rebel) || rebel.method_18009() || rebel.method_5765() || rebel.method_6113()) {
            clearPursuit(rebel);
            return true;
        }
        var radius = SmartVillagersConfig.REBEL_RADIUS.get().intValue();
        // Search around the home point when it is in this dimension, otherwise around the rebel
        var anchor = rebel.method_18868().method_18904(class_4140.field_18438)
                .filter(home -> home.comp_2207().equals(level.method_27983()))
                .map(home -> home.comp_2208()).orElse(rebel.method_24515());
        // The box extends radius horizontally and 8 vertically around the anchor, and the filter
        // then compares squared distance to the anchor with radius*radius. For example, radius 16
        // accepts a squared distance up to 256. Among the matches, the one nearest the rebel
        // itself wins.
        var target = level.method_8390(class_1646.class,
                        new class_238(anchor).method_1009(radius, 8.0D, radius),
                        other -> other != rebel && other.method_5805() && !RebelProfession.isRebel(other)
                                && !other.method_5722(rebel) && anchor.method_10262(other.method_24515()) <= (double) radius * radius)
                .stream().min(Comparator.comparingDouble(rebel::method_5858)).orElse(null);
        if (target == null) {
            clearPursuit(rebel);
            return true;
        }
        var data = EntityData.get(rebel);
        data.method_10556(PURSUING, true);
        rebel.method_5988().method_6226(target, 30.0F, 30.0F);
        // When the target is beyond the 6.25 threshold or fails method_6057, the memory and the
        // navigation both point at the target with 1.05, and no strike happens.
        if (rebel.method_5858(target) > 6.25D || !rebel.method_6057(target)) {
            rebel.method_18868().method_18878(class_4140.field_18445,
                    new class_4142(target, 1.05F, 1));
            rebel.method_5942().method_6335(target, 1.05D);
            return true;
        }
        // Movement stops before any strike, so the rebel does not keep pushing into the target.
        rebel.method_5942().method_6340();
        rebel.method_18868().method_18875(class_4140.field_18445);
        // COOLDOWN defaults to 0, so the first strike happens at once. Each hit then sets it to
        // the current method_75260 value plus 20, which allows at most one hit every 20 units of
        // that counter.
        if (level.method_75260() < data.method_68080(COOLDOWN, 0L)) return true;
        target.method_64397(level, level.method_48963().method_48812(rebel), SmartVillagersConfig.REBEL_DAMAGE.get().floatValue());
        rebel.method_6104(class_1268.field_5808);
        level.method_65096(class_2398.field_11231, rebel.method_23317(), rebel.method_23318() + 1.9D, rebel.method_23321(),
                2, 0.2D, 0.15D, 0.2D, 0.0D);
        level.method_8396(null, rebel.method_24515(), class_3417.field_14706, class_3419.field_15254, 0.7F, 0.8F);
        data.method_10544(COOLDOWN, level.method_75260() + 20L);
        return true;
    }

    private static void clearPursuit(class_1646 rebel) {
        var data = EntityData.get(rebel);
        // Cleanup only runs when PURSUING is set, so villagers this code never chased keep their
        // own navigation and memories.
        if (!data.method_68566(PURSUING, false)) return;
        data.method_10551(PURSUING);
        // During a fire escape, its movement and memory are left untouched, and only the flag is
        // cleared.
        if (!FireEscape.active(rebel)) {
            rebel.method_5942().method_6340();
            rebel.method_18868().method_18875(class_4140.field_18445);
        }
    }

    private static class_2561 rebelName() {
        return class_2561.method_43471("entity.minecraft.villager.smartvillagers.rebel")
                .method_27692(class_124.field_1061);
    }

    private static void clearName(class_1646 villager) {
        var data = EntityData.get(villager);
        if (!data.method_68566(NAMED, false)) return;
        data.method_10551(NAMED);
        // The name is removed only if it still equals the rebel name, so a name changed since then
        // stays.
        if (rebelName().equals(villager.method_5797())) {
            villager.method_5665(null);
            villager.method_5880(false);
        }
    }
}
