/*
 * Tracks apprenticeship progress for farmer and smith villagers in a tag stored under one key of
 * each villager's entity data. Harvest and repair events call harvested and repaired. These always
 * raise a work counter, raise a lesson counter when a qualified mentor of the same role is close
 * by, and then write the tag back. A farmer who reaches the lesson target for one crop takes it as
 * a specialty, and a four-step harvest cycle then drives bonusHarvest. A smith who reaches its
 * target counts as trained. status turns the same counters into a Russian or English message.
 */
package ru.pelrivio.smartvillagers.work;

import net.minecraft.class_1646;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3852;

import ru.pelrivio.smartvillagers.SmithProfession;
import ru.pelrivio.smartvillagers.platform.EntityData;

final class Apprenticeship {
    private static final String DATA = "SmartVillagersApprenticeship";
    private static final String FARM_WORK = "FarmWork";
    private static final String SMITH_WORK = "SmithWork";
    private static final String SPECIALTY = "FarmSpecialty";
    private static final String HARVEST_CYCLE = "HarvestCycle";
    private static final String SMITH_LESSONS = "SmithLessons";
    private static final int FARM_LESSON_TARGET = 16, SMITH_LESSON_TARGET = 12;
    /**
     * A villager at trade level 3 or higher can always mentor. Below that level, 32 farm harvests
     * or 24 smith repairs also qualify it.
     */
    private static final int FARM_MENTOR_WORK = 32, SMITH_MENTOR_WORK = 24, MENTOR_TRADE_LEVEL = 3;
    /**
     * Used twice: to widen the search box and as the exact radius, compared squared.
     */
    private static final double MENTOR_DISTANCE = 12.0;
    private static final int BONUS_INTERVAL = 4;

    private Apprenticeship() {}

    static boolean supports(class_1646 worker) {
        return role(worker) != null;
    }

    /**
     * Reads the cycle before harvested advances it. A caller that checks this first gets a bonus
     * when the stored cycle is 3, so the fourth harvest of each cycle gives the bonus.
     */
    static boolean bonusHarvest(class_1646 worker, class_2680 state) {
        Role role = role(worker);
        Crop crop = crop(state);
        if (role != Role.FARMER || crop == null || !eligible(worker)) return false;
        class_2487 data = training(worker);
        // The last step of each harvest cycle of the specialty crop gives the bonus
        return crop == specialty(data) && data.method_68083(HARVEST_CYCLE, 0) == BONUS_INTERVAL - 1;
    }

    static void harvested(class_3218 world, class_1646 worker, class_2680 state) {
        Role role = role(worker);
        Crop crop = crop(state);
        if (role != Role.FARMER || crop == null || !eligible(worker)) return;

        class_2487 data = training(worker);
        // Counts every eligible harvest of a known crop, with or without a mentor and up to 32. A
        // farmer can therefore become a mentor through work alone.
        increment(data, FARM_WORK, FARM_MENTOR_WORK);
        Crop chosen = specialty(data);
        // After a specialty is chosen, only that crop moves the cycle, and other crops change
        // nothing but the work counter. Before that, lessons are counted per crop under its enum
        // name, such as "WHEAT", and only while a mentor is near. The first crop to reach 16
        // becomes the specialty, with the cycle reset.
        if (chosen == crop) {
            // floorMod keeps a stored value that is out of range or negative inside 0..3. For
            // example, -1 becomes 3, and the next stored value is then 0.
            int cycle = Math.floorMod(data.method_68083(HARVEST_CYCLE, 0), BONUS_INTERVAL);
            data.method_10569(HARVEST_CYCLE, (cycle + 1) % BONUS_INTERVAL);
        } else if (chosen == null && hasMentor(world, worker, role) && increment(data, crop.name(), FARM_LESSON_TARGET) >= FARM_LESSON_TARGET) {
            data.method_10582(SPECIALTY, crop.name());
            data.method_10569(HARVEST_CYCLE, 0);
        }
        // The tag is put back under DATA after every change, so progress stays with the entity's
        // data.
        EntityData.get(worker).method_10566(DATA, data);
    }

    static boolean trainedSmith(class_1646 worker) {
        return role(worker) == Role.SMITH && training(worker).method_68083(SMITH_LESSONS, 0) >= SMITH_LESSON_TARGET;
    }

    static void repaired(class_3218 world, class_1646 worker) {
        if (role(worker) != Role.SMITH || !eligible(worker)) return;
        class_2487 data = training(worker);
        increment(data, SMITH_WORK, SMITH_MENTOR_WORK);
        // Lessons stop at 12. They advance only when a mentor is found, while the work counter
        // above grows regardless.
        if (data.method_68083(SMITH_LESSONS, 0) < SMITH_LESSON_TARGET && hasMentor(world, worker, Role.SMITH)) {
            increment(data, SMITH_LESSONS, SMITH_LESSON_TARGET);
        }
        EntityData.get(worker).method_10566(DATA, data);
    }

    static String status(class_1646 worker, boolean russian) {
        Role role = role(worker);
        if (role == null) return "";
        class_2487 data = training(worker);
        if (role == Role.FARMER) {
            Crop specialty = specialty(data);
            if (specialty != null) {
                return russian
                        ? "Моя специализация — " + specialty.name(true) + ". Каждый четвёртый сбор даёт на единицу больше, если есть место."
                        : "I specialize in " + specialty.name(false) + ". Every fourth harvest yields one extra item if I have room.";
            }
            // Picks the crop with the most lessons. Ties go to the earlier enum constant, starting
            // from WHEAT. If all counts are 0, lessons stays 0 and the code falls through to the
            // mentor message.
            Crop learning = Crop.WHEAT;
            for (Crop crop : Crop.values()) {
                if (data.method_68083(crop.name(), 0) > data.method_68083(learning.name(), 0)) learning = crop;
            }
            int lessons = data.method_68083(learning.name(), 0);
            if (lessons > 0) {
                return russian
                        ? "Осваиваю культуру «" + learning.name(true) + "» (" + lessons + "/" + FARM_LESSON_TARGET + ")."
                        : "I am learning to grow " + learning.name(false) + " (" + lessons + "/" + FARM_LESSON_TARGET + ").";
            }
        } else {
            int lessons = data.method_68083(SMITH_LESSONS, 0);
            if (lessons >= SMITH_LESSON_TARGET) {
                return russian
                        ? "Я мастер ремонта. Восстанавливаю до трети прочности за один материал."
                        : "I am a master repairer. Each material restores up to one third of an item's durability.";
            }
            if (lessons > 0) {
                return russian
                        ? "Учусь ремонту инструментов (" + lessons + "/" + SMITH_LESSON_TARGET + ")."
                        : "I am learning tool repair (" + lessons + "/" + SMITH_LESSON_TARGET + ").";
            }
        }
        // Shown when there is no specialty, mastery or lesson progress to report.
        return canMentor(worker, role)
                ? (russian ? "Могу обучать соседей с такой же профессией." : "I can mentor nearby villagers who share my profession.")
                : (russian ? "Могу учиться во время работы, когда рядом опытный наставник моей профессии." : "I can learn while working near an experienced villager of my profession.");
    }

    private static Role role(class_1646 worker) {
        // Farmers are recognised by their profession entry, and smiths by SmithProfession. A null
        // result makes every public method a no-op or return its default.
        if (worker.method_7231().comp_3521().method_40225(class_3852.field_17056)) return Role.FARMER;
        return SmithProfession.isSmith(worker) ? Role.SMITH : null;
    }

    private static class_2487 training(class_1646 worker) {
        return EntityData.get(worker).method_68568(DATA);
    }

    private static Crop specialty(class_2487 data) {
        // A missing tag or a name that matches no enum constant means there is no specialty.
        String stored = data.method_68564(SPECIALTY, "");
        for (Crop crop : Crop.values()) if (crop.name().equals(stored)) return crop;
        return null;
    }

    private static Crop crop(class_2680 state) {
        for (Crop crop : Crop.values()) if (state.method_27852(crop.block)) return crop;
        return null;
    }

    private static boolean eligible(class_1646 worker) {
        return worker.method_5805() && !worker.method_6109() && !worker.method_6113()
                && !worker.method_5987() && !worker.method_5765();
    }

    private static boolean hasMentor(class_3218 world, class_1646 worker, Role role) {
        // The box query widens the worker's box by 12 on each side, so its corners reach beyond 12
        // blocks. The squared-distance check trims the match to a true radius. The worker itself
        // and ineligible or different-role villagers are never counted.
        return !world.method_8390(class_1646.class, worker.method_5829().method_1014(MENTOR_DISTANCE), villager ->
                villager != worker && eligible(villager) && role(villager) == role
                        && worker.method_5858(villager) <= MENTOR_DISTANCE * MENTOR_DISTANCE
                        && canMentor(villager, role)).isEmpty();
    }

    private static boolean canMentor(class_1646 worker, Role role) {
        // The trade level alone is enough, and the training tag is not read.
        if (worker.method_7231().comp_3522() >= MENTOR_TRADE_LEVEL) return true;
        class_2487 data = training(worker);
        return role == Role.FARMER
                ? specialty(data) != null || data.method_68083(FARM_WORK, 0) >= FARM_MENTOR_WORK
                : data.method_68083(SMITH_LESSONS, 0) >= SMITH_LESSON_TARGET
                || data.method_68083(SMITH_WORK, 0) >= SMITH_MENTOR_WORK;
    }

    private static int increment(class_2487 data, String key, int limit) {
        // Clamps the stored value into 0..limit before adding one. With limit 16, a stored -5
        // becomes 1 and a stored 40 stays 16. Callers compare the return value with the target.
        int previous = Math.max(0, Math.min(limit, data.method_68083(key, 0)));
        int value = Math.min(limit, previous + 1);
        data.method_10569(key, value);
        return value;
    }

    private enum Role { FARMER, SMITH }

    /**
     * Ties each tracked crop block to its display names. The declaration order decides
     * tie-breaking in status.
     */
    private enum Crop {
        WHEAT(class_2246.field_10293, "пшеница", "wheat"),
        CARROTS(class_2246.field_10609, "морковь", "carrots"),
        POTATOES(class_2246.field_10247, "картофель", "potatoes"),
        BEETROOTS(class_2246.field_10341, "свёкла", "beetroot");

        private final class_2248 block;
        private final String russianName, englishName;

        Crop(class_2248 block, String russianName, String englishName) {
            this.block = block;
            this.russianName = russianName;
            this.englishName = englishName;
        }

        String name(boolean russian) {
            return russian ? russianName : englishName;
        }
    }
}
