/*
 * Answers a builder villager's chat question about building materials. isQuestion decides whether
 * a message asks about materials, project finds the villager's construction job, summarize tallies
 * the items still needed for unfinished blocks against what sits in storage near the bell and what
 * assigned builders carry, and response turns that Summary into a Russian or English reply listing
 * the shortfalls.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1263;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5250;

final class BuilderMaterials {
    private BuilderMaterials() {}
    /**
     * needed holds the item cost of unsatisfied blocks whose positions were all visible; missing
     * holds needed minus available where the result is positive; loaded is false once any block or
     * unit position failed the visibility check.
     */
    record Summary(Map<class_1792, Integer> needed, Map<class_1792, Integer> missing, boolean loaded) {}

    /**
     * Only builders answer. Lowercasing with Locale.ROOT and then matching substrings lets "Need
     * LOGS?" match through "need", and it also matches longer words that contain a stem.
     */
    static boolean isQuestion(class_1646 villager, String message) {
        if (!ConstructionPlanner.builder(villager)) return false;
        String text = message.toLowerCase(Locale.ROOT);
        return List.of("нуж", "надо", "требу", "помощ", "ресурс", "материал", "хват", "стекл", "бревн", "брёвн", "доск",
                "need", "help", "resource", "material", "suppl", "missing", "glass", "wood", "logs").stream().anyMatch(text::contains);
    }

    static ConstructionJobs.Job project(class_3218 level, class_1646 villager) {
        List<ConstructionJobs.Job> active = ConstructionJobs.get(level).jobs.stream().filter(ConstructionMenu::active).toList();
        // An assigned job wins even over a nearer one, and the first assigned job in list order is
        // returned. method_10262 compares squared distances, so 2304 is 48 × 48.
        for (ConstructionJobs.Job job : active) if (job.assigned.contains(villager.method_5667())) return job;
        // Otherwise pick the nearest active job within 48 blocks of the bell
        return active.stream().filter(j -> villager.method_24515().method_10262(j.bell) < 2304)
                .min(Comparator.comparingDouble(j -> villager.method_24515().method_10262(j.bell))).orElse(null);
    }

    static Summary summarize(class_3218 level, ConstructionJobs.Job job) {
        Map<class_1792, Integer> needed = new LinkedHashMap<>();
        Map<class_1792, Integer> available = new HashMap<>();
        boolean loaded = true;
        // Blocks are checked one at a time, and a block counts only if its own position and every
        // position in its unit pass the visibility check.
        for (int i = 0; i < job.blocks.size(); i++) {
            class_2680 state = job.blocks.get(i).state();
            int cost = ConstructionPlanner.itemCost(state);
            if (cost <= 0) continue;
            List<Integer> unit = ConstructionPlanner.unit(job, i);
            boolean visible = level.method_22340(job.world(i)) && unit.stream().allMatch(n -> level.method_22340(job.world(n)));
            // An invisible block is left out of needed, but the loop goes on so that the visible
            // blocks are still totalled.
            if (!visible) loaded = false;
            else if (!ConstructionPlanner.unitSatisfied(level, job, i)) needed.merge(state.method_26204().method_8389(), cost, Integer::sum);
        }
        // Every non-empty slot of every container near the bell is pooled by item, so items that
        // no block needs are counted but ignored later.
        for (class_2338 pos : ConstructionPlanner.stores(level, job.bell)) {
            if (!(level.method_8321(pos) instanceof class_1263 c)) continue;
            for (int s = 0; s < c.method_5439(); s++) {
                class_1799 stack = c.method_5438(s);
                if (!stack.method_7960()) available.merge(stack.method_7909(), stack.method_7947(), Integer::sum);
            }
        }
        // Assigned IDs that do not resolve to a builder villager are skipped, so their cargo is
        // not counted.
        for (UUID id : job.assigned) {
            if (!(level.method_66347(id) instanceof class_1646 worker) || !ConstructionPlanner.builder(worker)) continue;
            class_1799 carried = VillagerCargo.get(worker);
            if (!carried.method_7960()) available.merge(carried.method_7909(), carried.method_7947(), Integer::sum);
        }
        Map<class_1792, Integer> missing = new LinkedHashMap<>();
        for (var e : needed.entrySet()) {
            // Needing 64 glass with 40 in storage and 10 carried gives a lack of 14, and an item
            // with 0 or less lack is dropped.
            int lack = e.getValue() - available.getOrDefault(e.getKey(), 0);
            if (lack > 0) missing.put(e.getKey(), lack);
        }
        return new Summary(Collections.unmodifiableMap(needed), Collections.unmodifiableMap(missing), loaded);
    }

    static class_2561 response(class_3218 level, class_1646 villager, boolean ru) {
        ConstructionJobs.Job job = project(level, villager);
        if (job == null) return class_2561.method_43470(ru
                ? "Мне ещё не назначен проект. Shift + ПКМ по колоколу: выбери постройку и нажми «Начать стройку»."
                : "I have no assigned project yet. Shift-right-click a bell, choose a blueprint and press Start.");
        // "builtin:" is 8 characters long, so the remaining key is translated; other names are
        // shown as they are.
        class_2561 title = job.name.startsWith("builtin:")
                ? ConstructionMenu.tr(job.name.substring(8)) : class_2561.method_43470(job.name);
        class_5250 reply = class_2561.method_43470(ru ? "Проект «" : "Project \"").method_10852(title)
                .method_27693(ru ? "». " : "\". ");
        // A paused job still gets its materials report.
        if (job.paused) reply.method_27693(ru ? "Стройка на паузе. " : "Construction is paused. ");
        Summary s = summarize(level, job);
        // This check must come before the needed check, because invisible blocks are excluded from
        // needed, and an empty map would otherwise wrongly claim the build is finished.
        if (!s.loaded()) return reply.method_27693(ru ? "Часть стройки выгружена. Подойди к ней, чтобы я проверил оставшиеся материалы."
                : "Part of the build is unloaded. Move closer so I can check the remaining materials.");
        if (s.needed().isEmpty()) return reply.method_27693(ru ? "Все блоки проекта уже установлены." : "All project blocks are already in place.");
        if (s.missing().isEmpty()) return reply.method_27693(ru
                ? "Материалы для оставшихся блоков есть в хранилищах у колокола или их уже несут строители. Если работа стоит, проверь доступ к складу и стройке."
                : "Materials for the remaining blocks are in storage by the bell or already carried by builders. If work is stalled, check access to storage and the build.");
        reply.method_27693(ru ? "Ещё нужно принести:\n" : "Still needed:\n");
        var items = new ArrayList<>(s.missing().entrySet());
        // Largest shortfalls come first; the sort is stable, so ties keep their block order.
        items.sort(Map.Entry.<class_1792, Integer>comparingByValue().reversed());
        // At most 16 item lines are listed, so with 20 missing types 16 are shown, followed by
        // "And 4 more item types."
        for (int i = 0; i < Math.min(16, items.size()); i++) {
            var e = items.get(i);
            reply.method_27693("• ").method_10852(new class_1799(e.getKey()).method_7964()).method_27693(" × " + e.getValue() + "\n");
        }
        if (items.size() > 16) reply.method_27693(ru ? "И ещё " + (items.size() - 16) + " видов. " : "And " + (items.size() - 16) + " more item types. ");
        return reply.method_27693(ru ? "Положи их в сундук или бочку у колокола. Полный список: пульт → «Материалы»."
                : "Put them in a chest or barrel by the bell. Full list: planner → Materials.");
    }
}
