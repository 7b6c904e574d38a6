/*
 * Registers the /villagermaintenance command tree, which lets a player near a bell view and edit
 * that bell's VillageMaintenance plan. Each action is registered twice: once at the root, using
 * the nearest bell from VillageBells.findNearest, and once under "at <bell>" with an explicit
 * position. Both go through apply, which checks that the player is near a loaded bell block, runs
 * the action on the level's VillageMaintenance data and turns IllegalArgumentException codes into
 * translated error lines. show prints plan progress and clickable command suggestions.
 */
package ru.pelrivio.smartvillagers.work;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2262;
import net.minecraft.class_2267;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

/** Command-only Village Bell overlay for building and paving services. */
final class MaintenanceControls {
    private static final int BELL_REACH = 8, MAX_LINE_LENGTH = 65;
    /**
     * Exception messages that have their own error.<code> translation. Any other or null message
     * shows the generic "rejected" text.
     */
    private static final Set<String> EDIT_ERRORS = Set.of("bell", "protected", "owner", "plan_limit",
            "outside", "storage", "storage_conflict", "mark_limit", "mark_conflict", "occupied", "no_plan");

    private MaintenanceControls() {}

    /**
     * Receives the level, player, bell and maintenance data after apply has checked the bell.
     */
    @FunctionalInterface private interface Action {
        int run(class_3218 level, class_3222 player, class_2338 bell, VillageMaintenance data) throws CommandSyntaxException;
    }

    /**
     * Only sources whose entity is a class_3222 pass the requirement, so apply's player lookup
     * always finds a player.
     */
    static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("villagermaintenance")
                .requires(source -> source.method_9228() instanceof class_3222);
        RequiredArgumentBuilder<class_2168, class_2267> atBell = class_2170.method_9244("bell", class_2262.method_9698());
        registerActions(root, false);
        registerActions(atBell, true);
        dispatcher.register(root.then(class_2170.method_9247("at").then(atBell)));
    }

    /**
     * explicitBell chooses where apply gets the bell: from the "bell" argument or from a nearby
     * search. The bare command and "status" both show the plan. Each Kind gets an add subcommand
     * under its lowercase name, taking either a single target or a target plus an end for a line.
     */
    private static void registerActions(ArgumentBuilder<class_2168, ?> parent, boolean explicitBell) {
        parent.executes(c -> apply(c, explicitBell, (l,p,b,d) -> show(p, b)));
        parent.then(class_2170.method_9247("status").executes(c -> apply(c, explicitBell, (l,p,b,d) -> show(p, b))));
        parent.then(class_2170.method_9247("store").then(class_2170.method_9244("store", class_2262.method_9698())
                .executes(c -> apply(c, explicitBell, (l,p,b,d) -> {
                    class_2338 pos = class_2262.method_48299(c, "store"); d.setStorage(l,p,b,pos);
                    return show(p,b); }))));
        LiteralArgumentBuilder<class_2168> add = class_2170.method_9247("add");
        for (VillageMaintenance.Kind kind : VillageMaintenance.Kind.values()) {
            RequiredArgumentBuilder<class_2168, class_2267> target =
            class_2170.method_9244("target", class_2262.method_9698()).executes(c -> mark(c, explicitBell, kind, false));
            target.then(class_2170.method_9244("end", class_2262.method_9698()).executes(c -> mark(c, explicitBell, kind, true)));
            add.then(class_2170.method_9247(kind.name().toLowerCase(Locale.ROOT)).then(target));
        }
        parent.then(add);
        parent.then(class_2170.method_9247("remove").then(class_2170.method_9244("target", class_2262.method_9698())
                .executes(c -> apply(c, explicitBell, (l,p,b,d) -> {
                    boolean removed = d.remove(l,p,b,class_2262.method_48299(c, "target"));
                    // Returns 1 only when a mark was removed.
                    p.method_64398(tr(removed ? "removed" : "missing_mark")); return removed ? 1 : 0; }))));
        parent.then(class_2170.method_9247("pause").executes(c -> pause(c, explicitBell, true)));
        parent.then(class_2170.method_9247("resume").executes(c -> pause(c, explicitBell, false)));
    }

    /**
     * An empty point list reports invalid_line without touching the data. Any add returns 1, even
     * when added is zero.
     */
    private static int mark(CommandContext<class_2168> context, boolean explicitBell,
            VillageMaintenance.Kind kind, boolean line) throws CommandSyntaxException {
        return apply(context, explicitBell, (level, player, bell, data) -> {
            class_2338 first = class_2262.method_48299(context, "target");
            List<class_2338> points = line
                    ? straightLine(first, class_2262.method_48299(context, "end")) : List.of(first);
            if (points.isEmpty()) {
                player.method_64398(tr("invalid_line").method_27692(class_124.field_1061));
                return 0;
            }
            int added = data.add(level, player, bell, kind, points);
            player.method_64398(tr("added", added)); return 1;
        });
    }

    /**
     * Only points on the same Y that share X or Z are accepted, so diagonal or vertical spans
     * return empty. Length is the larger axis span plus one, computed as a long, and spans over 65
     * points also return empty. Example: (0,64,0) to (0,64,4) gives length 5, dx 0 and dz 1,
     * producing z from 0 to 4. A repeated point gives a single point.
     */
    private static List<class_2338> straightLine(class_2338 first, class_2338 end) {
        if (first.method_10264() != end.method_10264()
                || first.method_10263() != end.method_10263() && first.method_10260() != end.method_10260()) return List.of();
        long length = Math.max(Math.abs((long)end.method_10263() - first.method_10263()),
                Math.abs((long)end.method_10260() - first.method_10260())) + 1L;
        if (length > MAX_LINE_LENGTH) return List.of();
        int dx = Integer.compare(end.method_10263(), first.method_10263()), dz = Integer.compare(end.method_10260(), first.method_10260());
        List<class_2338> points = new ArrayList<>((int)length);
        for (int i = 0; i < length; i++) points.add(first.method_10069(dx * i, 0, dz * i));
        return points;
    }

    private static int pause(CommandContext<class_2168> context, boolean explicitBell,
            boolean paused) throws CommandSyntaxException {
        return apply(context, explicitBell, (level, player, bell, data) -> {
            data.setPaused(level, player, bell, paused); return show(player, bell); });
    }

    /**
     * The bell check runs before the action, so explicit coordinates must also be a bell block
     * within 8 blocks.
     */
    private static int apply(CommandContext<class_2168> context, boolean explicitBell,
            Action action) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        class_3218 level = player.method_51469();
        class_2338 bell = explicitBell ? class_2262.method_48299(context, "bell")
                : VillageBells.findNearest(level, player.method_24515(), BELL_REACH, BELL_REACH).orElse(null);
        if (!nearBell(player, bell)) return denied(player);
        try {
            return action.run(level, player, bell, VillageMaintenance.get(level));
        } catch (IllegalArgumentException rejected) {
            String code = rejected.getMessage();
            String key = code != null && EDIT_ERRORS.contains(code) ? "error." + code : "rejected";
            player.method_64398(tr(key).method_27692(class_124.field_1061));
            return 0;
        }
    }

    /**
     * Marks in unloaded positions are counted separately, and a loaded mark counts as ready when
     * its block already matches its kind's block. A player who is not the owner gets only the
     * status lines and returns before the edit suggestions. The suggestions always use the
     * explicit "at" form with the bell's coordinates.
     */
    static int show(class_3222 player, class_2338 bell) {
        if (!nearBell(player, bell)) return denied(player);
        class_3218 level = player.method_51469();
        VillageMaintenance.Plan plan = VillageMaintenance.get(level).plan(bell);
        player.method_64398(tr("title").method_27692(class_124.field_1065));
        if (plan == null) player.method_64398(tr("no_plan"));
        else {
            int ready = 0, unloaded = 0;
            for (VillageMaintenance.Mark mark : plan.marks()) {
                if (!level.method_22340(mark.pos())) unloaded++;
                else if (level.method_8320(mark.pos()).method_27852(mark.kind().block())) ready++;
            }
            player.method_64398(tr(plan.paused() ? "paused" : "running", ready, plan.marks().size(), unloaded));
            player.method_64398(plan.store() == null ? tr("no_store") : tr("stock", coordinates(plan.store())));
            if (!player.method_5667().equals(plan.owner())) {
                player.method_64398(tr("owner"));
                return 1;
            }
        }
        String prefix = "/villagermaintenance at " + coordinates(bell) + " ";
        player.method_64398(suggestion("set_store", prefix + "store ").method_27693(" ")
                .method_10852(suggestion("add_road", prefix + "add road ")).method_27693(" ")
                .method_10852(suggestion("add_fence", prefix + "add fence ")).method_27693(" ")
                .method_10852(suggestion("add_torch", prefix + "add torch ")));
        // "remove" is offered only when a plan exists, next to a button that offers resume while
        // paused and pause otherwise.
        if (plan != null) player.method_64398(suggestion("remove", prefix + "remove ").method_27693(" ")
                .method_10852(runButton(plan.paused() ? "resume" : "pause", prefix + (plan.paused() ? "resume" : "pause"))));
        player.method_64398(tr("help"));
        return 1;
    }

    /**
     * The player must be alive, fail method_7325, and be within 8 blocks of the bell centre
     * (squared 64), and the loaded block must be class_2246.field_16332.
     */
    private static boolean nearBell(class_3222 player, class_2338 bell) {
        class_3218 level = player.method_51469();
        return player.method_5805() && !player.method_7325() && bell != null && level.method_22340(bell)
                && player.method_5707(class_243.method_24953(bell)) <= 64.0
                && level.method_8320(bell).method_27852(class_2246.field_16332);
    }

    private static int denied(class_3222 player) {
        player.method_64398(tr("need_bell").method_27692(class_124.field_1061));
        return 0;
    }

    private static String coordinates(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }

    /**
     * suggestion and runButton differ only in the click event class attached to the styled text.
     */
    private static class_5250 suggestion(String name, String command) {
        return tr(name).method_27694(style -> style.method_10977(class_124.field_1075)
                .method_10958(new class_2558.class_10610(command)));
    }

    private static class_2561 runButton(String name, String command) {
        return tr(name).method_27694(style -> style.method_10977(class_124.field_1075)
                .method_10958(new class_2558.class_10609(command)));
    }

    /**
     * Every message key is prefixed with message.smartvillagers.maintenance.
     */
    private static class_5250 tr(String key, Object... args) {
        return class_2561.method_43469("message.smartvillagers.maintenance." + key, args);
    }
}
