/*
 * Turns a villager's job into a Russian or English display name and sends a player a translated
 * message counting scientists and five business roles. Both methods read roles through
 * ScienceProfession and BusinessProfessions.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.List;

import net.minecraft.class_1646;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import ru.pelrivio.smartvillagers.BusinessProfessions;
import ru.pelrivio.smartvillagers.MinerProfession;
import ru.pelrivio.smartvillagers.ScienceProfession;

final class CivicStatus {
    private CivicStatus() {
    }

    /**
     * Miner is checked first, then scientist, then the business role id; an id not listed gives
     * null.
     */
    static String roleName(class_1646 villager, boolean russian) {
        if (MinerProfession.isMiner(villager)) {
            return russian ? "шахтёр" : "miner";
        }
        return switch (ScienceProfession.isScientist(villager) ? "scientist" : BusinessProfessions.roleId(villager)) {
            case "scientist" -> russian ? "учёный" : "scientist";
            case "market_manager" -> russian ? "управляющий магазином" : "market manager";
            case "cashier" -> russian ? "кассир" : "cashier";
            case "janitor" -> russian ? "уборщик" : "janitor";
            case "waiter" -> russian ? "официант" : "waiter";
            case "restaurant_manager" -> russian ? "управляющий рестораном" : "restaurant manager";
            default -> null;
        };
    }

    static void send(class_3222 player, List<class_1646> villagers) {
        // Scientists are counted here apart from the role loop, so a villager can add to both the
        // scientist count and a business role count.
        long scientists = villagers.stream().filter(ScienceProfession::isScientist).count();
        String[] roles = {"market_manager", "restaurant_manager", "cashier", "janitor", "waiter"};
        long[] counts = new long[roles.length];
        for (class_1646 villager : villagers) {
            String role = BusinessProfessions.roleId(villager);
            for (int i = 0; i < roles.length; i++) {
                if (roles[i].equals(role)) {
                    counts[i]++;
                }
            }
        }
        // The counts after the scientist count follow the roles array: market manager, restaurant
        // manager, cashier, janitor, waiter; the translation key has to expect that order.
        player.method_64398(class_2561.method_43469(
                "message.smartvillagers.civic.count",
                scientists,
                counts[0],
                counts[1],
                counts[2],
                counts[3],
                counts[4]
        ));
    }
}
