/*
 * Tracks each player's standing with villages and runs simple delivery quests, through listeners
 * that register() attaches to a shared event bus and through one command tree. Trades, hurting and
 * killing villagers feed VillageReputation. Quest state, quest cooldown and the score-display
 * preference live as keys in the player's EntityData compound, and onPlayerClone copies them to
 * the new player. A quest is accepted on one qualifying interaction with a villager and completed
 * on a later one with the same villager, once enough of the item is carried. Completion pays out
 * items, experience, reputation and village prosperity, and a prosperity gain that raises the
 * village stage is announced to nearby players.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3852;
import net.minecraft.class_5250;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

import ru.pelrivio.smartvillagers.BeekeeperProfession;
import ru.pelrivio.smartvillagers.CookProfession;
import ru.pelrivio.smartvillagers.GuardProfession;
import ru.pelrivio.smartvillagers.RebelProfession;
import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.platform.EntityData;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.LivingDeathEvent;
import ru.pelrivio.smartvillagers.platform.LivingIncomingDamageEvent;
import ru.pelrivio.smartvillagers.platform.PlayerEvent;
import ru.pelrivio.smartvillagers.platform.PlayerInteractEvent;
import ru.pelrivio.smartvillagers.platform.RegisterCommandsEvent;
import ru.pelrivio.smartvillagers.platform.TradeWithVillagerEvent;

/**
 * Holds no fields; all state lives in player data, VillageReputation and VillageConstructionData,
 * so the instance made by register() only carries the listener methods.
 */
public final class VillageProgressManager {

    /**
     * Keys in the player's EntityData compound. onPlayerClone copies every one of them, so a newly
     * added key must also be added there or it will not reach the clone target.
     */
    private static final String REPUTATION_KEY          = "SmartVillagersReputation";
    private static final String TRADE_COUNT_KEY         = "SmartVillagersReputationTrades";
    private static final String HIDE_REPUTATION_SCORE_KEY = "SmartVillagersHideReputationScore";
    /**
     * Together these four keys describe one active quest and its cooldown: the item's registry id
     * as a string, the required count, the giver's UUID as a string, and the game tick before
     * which no new quest is handed out.
     */
    private static final String QUEST_ITEM_KEY          = "SmartVillagersQuestItem";
    private static final String QUEST_COUNT_KEY         = "SmartVillagersQuestCount";
    private static final String QUEST_VILLAGER_KEY      = "SmartVillagersQuestVillager";
    private static final String QUEST_COOLDOWN_KEY      = "SmartVillagersQuestCooldown";

    VillageProgressManager() {}

    /**
     * Each call creates a new manager and adds six listeners. The interaction listener is wrapped
     * so that a true result from onEntityInteract cancels the event.
     */
    public static void register() {
        VillageProgressManager manager = new VillageProgressManager();
        Events.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteract event) -> { if (manager.onEntityInteract(event)) event.setCanceled(true); });
        Events.EVENT_BUS.addListener(manager::onTrade);
        Events.EVENT_BUS.addListener(manager::onVillagerHurt);
        Events.EVENT_BUS.addListener(manager::onVillagerDeath);
        Events.EVENT_BUS.addListener(manager::onPlayerClone);
        Events.EVENT_BUS.addListener(manager::onRegisterCommands);
    }

    /**
     * Returns true only when a quest interaction was handled, which makes the wrapper in
     * register() cancel the event; any other interaction passes through untouched.
     */
    private boolean onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof class_3222 player)
                || !(event.getTarget() instanceof class_1646 villager)) return false;
        // All three must hold: the hand is field_5808, method_5715 is true for the player, and the
        // stack from method_6047 matches field_8407.
        if (event.getHand() != class_1268.field_5808
                || !player.method_5715()
                || !player.method_6047().method_31574(class_1802.field_8407)) return false;
        // The result is set before handleQuest runs, so it is reported whether the quest is then
        // accepted, completed or refused.
        event.setCancellationResult(class_1269.field_5812);
        handleQuest(player, villager);
        return true;
    }

    /**
     * Each trade event counts as one trade for that player in the villager's village. Villagers
     * with no VillageReputation are ignored.
     */
    private void onTrade(TradeWithVillagerEvent event) {
        if (event.getEntity() instanceof class_3222 player
                && event.getAbstractVillager() instanceof class_1646 villager) {
            VillageReputation.forVillager(villager)
                    .ifPresent(reputation -> reputation.recordTrades(player.method_5667(), 1));
        }
    }

    /**
     * Damage from a player (the entity from method_5529) costs 2 reputation. Villagers that
     * RebelWork.isHostile reports are skipped, so fighting them costs nothing.
     */
    private boolean onVillagerHurt(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof class_1646 villager
                && !RebelWork.isHostile(villager)
                && event.getSource().method_5529() instanceof class_3222 player) {
            changeReputation(player, villager, -2, VillageReputation.Reason.HURT);
        }
        return false;
    }

    /**
     * Handles two things for a dying villager: quests it gave are cancelled for each listed
     * player, and a player killer loses reputation.
     */
    private boolean onVillagerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof class_1646 villager)) return false;
        // Quest cleanup needs the server's player list, which is reached only when method_73183
        // yields a class_3218.
        if (villager.method_73183() instanceof class_3218 level) {
            // Every player in the list from method_14571 is checked, not just the killer, because
            // any of them may hold a quest from this villager.
            for (class_3222 questOwner : level.method_8503().method_3760().method_14571()) {
                class_2487 questData = EntityData.get(questOwner);
                if (cancelQuestFromDeadGiver(questData, villager.method_5667())) {
                    // A lost giver sets a 200-tick cooldown. At the 20 ticks per second that
                    // historyAge uses, that is ten seconds, against 6000 ticks after a completed
                    // quest.
                    questData.method_10544(QUEST_COOLDOWN_KEY, questOwner.method_51469().method_75260() + 200L);
                    questOwner.method_64398(
                            class_2561.method_43471("message.smartvillagers.quest.giver_lost")
                                    .method_27692(class_124.field_1054));
                }
            }
        }
        // A kill costs 15. Rebels cost nothing while SmartVillagersConfig.REBELS_ATTACK is on;
        // with it off, rebels count like any other villager.
        if (event.getSource().method_5529() instanceof class_3222 player
                && (!RebelProfession.isRebel(villager)
                    || !SmartVillagersConfig.REBELS_ATTACK.get())) {
            changeReputation(player, villager, -15, VillageReputation.Reason.KILL);
        }
        return false;
    }

    /**
     * Only keys present on the original are copied. The hide-score flag is the exception:
     * copyReputationScorePreference always writes it or removes it, so the target ends up matching
     * the source either way.
     */
    private void onPlayerClone(PlayerEvent.Clone event) {
        class_2487 source = EntityData.get(event.getOriginal());
        class_2487 target = EntityData.get(event.getEntity());
        copyInt(source, target, REPUTATION_KEY);
        copyInt(source, target, TRADE_COUNT_KEY);
        copyReputationScorePreference(source, target);
        copyInt(source, target, QUEST_COUNT_KEY);
        copyLong(source, target, QUEST_COOLDOWN_KEY);
        copyString(source, target, QUEST_ITEM_KEY);
        copyString(source, target, QUEST_VILLAGER_KEY);
    }

    /**
     * Builds /smartvillagers with the branches reputation (history, display on|off), quest
     * (cancel) and village. Each handler returns 1 on success and 0 after sending an error, for
     * example when the source has no player entity.
     */
    private void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                class_2170.method_9247("smartvillagers")
                        .then(class_2170.method_9247("reputation")
                                .executes(context -> showReputation(context.getSource(), false))
                                .then(class_2170.method_9247("history")
                                        .executes(context -> showReputation(context.getSource(), true)))
                                .then(class_2170.method_9247("display")
                                        .then(class_2170.method_9247("on")
                                                .executes(context -> updateReputationDisplay(
                                                        context.getSource(), true)))
                                        .then(class_2170.method_9247("off")
                                                .executes(context -> updateReputationDisplay(
                                                        context.getSource(), false)))))
                        .then(class_2170.method_9247("quest")
                                .executes(context -> {
                                    class_3222 player = player(context.getSource().method_44023());
                                    if (player == null) {
                                        context.getSource().method_9213(class_2561.method_43471("message.smartvillagers.no_player"));
                                        return 0;
                                    }
                                    showQuest(player);
                                    return 1;
                                })
                                .then(class_2170.method_9247("cancel")
                                        .executes(context -> cancelQuest(context.getSource()))))
                        .then(class_2170.method_9247("village")
                                .executes(context -> {
                                    class_3222 player = player(context.getSource().method_44023());
                                    if (player == null) {
                                        context.getSource().method_9213(class_2561.method_43471("message.smartvillagers.no_player"));
                                        return 0;
                                    }
                                    showVillage(player);
                                    return 1;
                                })));
    }

    /**
     * Both branches need a village. It is looked up with VillageReputation.nearby at the player's
     * method_24515 position, and without one the command fails with 0.
     */
    private int showReputation(class_2168 source, boolean showHistory) {
        class_3222 player = player(source.method_44023());
        if (player == null) {
            source.method_9213(class_2561.method_43471("message.smartvillagers.no_player"));
            return 0;
        }
        Optional<VillageReputation> nearby = VillageReputation.nearby(player.method_51469(), player.method_24515());
        if (nearby.isEmpty()) {
            source.method_9213(class_2561.method_43471("command.smartvillagers.reputation.no_village"));
            return 0;
        }
        if (showHistory) {
            showReputationHistory(player, nearby.get());
        } else {
            player.method_64398(reputationSummary(player, nearby.get()));
            // The second line holds clickable buttons. One runs the history command; the other
            // toggles the score display to the opposite of its current state.
            player.method_64398(class_2561.method_43473()
                    .method_10852(reputationButton("history", "/smartvillagers reputation history"))
                    .method_27693(" ")
                    .method_10852(displayButton(player)));
        }
        return 1;
    }

    /**
     * The bell position (from method_23854) and the rank from reputationRank are always included.
     * The numeric score is added only while the player has not hidden it.
     */
    static class_2561 reputationSummary(class_3222 player, VillageReputation reputation) {
        int score = reputation.score(player.method_5667());
        String bellPosition = reputation.bell().method_23854();
        class_2561 rank = reputationRank(score);
        return isReputationScoreShown(player)
                ? class_2561.method_43469("command.smartvillagers.reputation",
                        bellPosition, score, rank)
                : class_2561.method_43469("command.smartvillagers.reputation.hidden",
                        bellPosition, rank);
    }

    /**
     * Prints a header with the bell position, then one line per entry in the order history()
     * returns them. Entries are green for gains and red for zero or losses.
     */
    private static void showReputationHistory(class_3222 player, VillageReputation reputation) {
        List<VillageReputation.Entry> history = reputation.history(player.method_5667());
        player.method_64398(class_2561.method_43469("command.smartvillagers.reputation.history",
                reputation.bell().method_23854()));
        if (history.isEmpty()) {
            player.method_64398(class_2561.method_43471("command.smartvillagers.reputation.history.empty"));
            return;
        }
        // Ages are measured against the reputation level's game time, the same clock the entries'
        // gameTime values come from.
        long now = reputation.level().method_75260();
        for (VillageReputation.Entry entry : history) {
            int delta = entry.delta();
            // The key is built from the enum constant name, lower-cased with Locale.ROOT so the
            // default locale cannot alter it. For example, HURT gives
            // reputation.smartvillagers.reason.hurt, so any new Reason constant needs a matching
            // key.
            class_2561 reason = class_2561.method_43471("reputation.smartvillagers.reason."
                    + entry.reason().name().toLowerCase(Locale.ROOT));
            player.method_64398(class_2561.method_43469(
                    "command.smartvillagers.reputation.history.entry",
                    signedDelta(delta), reason, historyAge(now, entry.gameTime()))
                    .method_27692(delta > 0 ? class_124.field_1060 : class_124.field_1061));
        }
    }

    /**
     * Only positive values get an explicit plus sign, since negatives already carry a minus.
     * Examples: 6 gives +6, -2 gives -2 and 0 gives 0.
     */
    private static String signedDelta(int delta) {
        return delta > 0 ? "+" + delta : Integer.toString(delta);
    }

    /**
     * Converts the tick difference to seconds at 20 ticks per second, then reports the largest
     * whole unit, truncating. Example: 7300 ticks is 365 s, which reads as 6 minutes ago. A future
     * entryTick is clamped to zero and reads as just now.
     */
    private static class_2561 historyAge(long now, long entryTick) {
        long seconds = Math.max(0, now - entryTick) / 20L;
        if (seconds == 0) return class_2561.method_43471(
                "reputation.smartvillagers.history.just_now");
        if (seconds < 60) return class_2561.method_43469(
                "reputation.smartvillagers.history.seconds_ago", seconds);
        if (seconds < 3600) return class_2561.method_43469(
                "reputation.smartvillagers.history.minutes_ago", seconds / 60);
        return class_2561.method_43469("reputation.smartvillagers.history.hours_ago",
                seconds / 3600);
    }

    /**
     * Stores the preference first, so displayButton, built afterwards, already offers the reverse
     * toggle in the reply.
     */
    private int updateReputationDisplay(class_2168 source, boolean shown) {
        class_3222 player = player(source.method_44023());
        if (player == null) {
            source.method_9213(class_2561.method_43471("message.smartvillagers.no_player"));
            return 0;
        }
        setReputationScoreShown(player, shown);
        player.method_64398(class_2561.method_43471(shown
                        ? "command.smartvillagers.reputation.display.shown"
                        : "command.smartvillagers.reputation.display.hidden")
                .method_27693(" ")
                .method_10852(displayButton(player)));
        return 1;
    }

    /**
     * When the score is shown, the button is hide_score and runs display off; when hidden, it is
     * show_score and runs display on.
     */
    private static class_2561 displayButton(class_3222 player) {
        return isReputationScoreShown(player)
                ? reputationButton("hide_score", "/smartvillagers reputation display off")
                : reputationButton("show_score", "/smartvillagers reputation display on");
    }

    /**
     * Builds "[label]" text with field_1075 styling and a click event that runs the given command
     * string.
     */
    private static class_2561 reputationButton(String key, String command) {
        return class_2561.method_43470("[")
                .method_10852(class_2561.method_43471(
                        "button.smartvillagers.reputation." + key))
                .method_27693("]")
                .method_27694(style -> style.method_10977(class_124.field_1075)
                        .method_10958(new class_2558.class_10609(command)));
    }

    /**
     * A missing flag means the score is shown; only a stored true hides it, so new players see
     * scores by default.
     */
    static boolean isReputationScoreShown(class_3222 player) {
        return !EntityData.get(player).method_68566(HIDE_REPUTATION_SCORE_KEY, false);
    }

    /**
     * Showing removes the key instead of storing false, so the default state is simply no key at
     * all.
     */
    static void setReputationScoreShown(class_3222 player, boolean shown) {
        class_2487 data = EntityData.get(player);
        if (shown) data.method_10551(HIDE_REPUTATION_SCORE_KEY);
        else data.method_10556(HIDE_REPUTATION_SCORE_KEY, true);
    }

    /**
     * Unlike copyInt and the other copy helpers, this also clears the target's flag when the
     * source lacks it.
     */
    static void copyReputationScorePreference(class_2487 source, class_2487 target) {
        if (source.method_68566(HIDE_REPUTATION_SCORE_KEY, false)) {
            target.method_10556(HIDE_REPUTATION_SCORE_KEY, true);
        } else {
            target.method_10551(HIDE_REPUTATION_SCORE_KEY);
        }
    }

    /**
     * Rebels refuse outright. Otherwise there are three paths: with an active quest, it checks the
     * giver and the carried amount and pays out; without one, it refuses during the cooldown;
     * otherwise it assigns this villager's quest.
     */
    private void handleQuest(class_3222 player, class_1646 villager) {
        if (RebelProfession.isRebel(villager)) {
            player.method_64398(
                    class_2561.method_43471("message.smartvillagers.rebel.no_quest")
                            .method_27692(class_124.field_1061));
            return;
        }
        class_2487 data = EntityData.get(player);
        class_1792 activeItem  = questItem(data);
        int          activeCount = data.method_68083(QUEST_COUNT_KEY, 0);
        // A quest counts as active only with both a real item and a positive count; the same test
        // is used in showQuest and cancelQuest.
        if (activeItem != class_1802.field_8162 && activeCount > 0) {
            // Only the villager whose UUID was stored on acceptance can take the delivery.
            if (!isQuestGiver(data, villager.method_5667())) {
                player.method_64398(
                        class_2561.method_43471("message.smartvillagers.quest.wrong_villager")
                                .method_27692(class_124.field_1061));
                return;
            }
            // Counts across every inventory slot, not just the held stack, so items spread over
            // several slots add up.
            int carried = countItem(player, activeItem);
            if (carried < activeCount) {
                player.method_64398(class_2561.method_43469("message.smartvillagers.quest.progress",
                        carried, activeCount, itemName(activeItem))
                        .method_27692(class_124.field_1054));
                return;
            }
            // Items are removed before any reward is given. countItem has just confirmed at least
            // activeCount are present, so exactly that many are consumed.
            removeItems(player, activeItem, activeCount);
            Optional<VillageReputation> reputation = VillageReputation.forVillager(villager);
            // The score is read before the quest bonus is applied, so the reward tier reflects
            // standing before this delivery. Outside any village it counts as 0.
            int currentScore = reputation.map(value -> value.score(player.method_5667())).orElse(0);
            // The reward is 2, plus 1 per 8 items (integer division), plus a tier bonus: 2 at a
            // score of 60 or more, 1 at 25 or more. Examples: 24 items at score 30 give 2 + 3 + 1
            // = 6; 12 items at score 60 give 2 + 1 + 2 = 5.
            int reward = 2 + activeCount / 8
                    + (currentScore >= 60 ? 2 : currentScore >= 25 ? 1 : 0);
            give(player, new class_1799(class_1802.field_8687, reward));
            // method_7255 receives 15 plus the delivered count, for example 39 for a 24-item
            // quest.
            player.method_7255(15 + activeCount);
            // The 6 reputation and 12 prosperity apply only when the villager has a village.
            // Otherwise newScore falls back to 0, but then the message without a score is chosen.
            int newScore = reputation.map(value ->
                    value.change(player.method_5667(), 6, VillageReputation.Reason.QUEST)).orElse(0);
            reputation.ifPresent(value -> addProsperity(value.level(), value.bell(), 12));
            clearQuest(data);
            // Completion starts a 6000-tick cooldown, five minutes at 20 ticks per second, before
            // a new quest can be taken.
            data.method_10544(QUEST_COOLDOWN_KEY, player.method_51469().method_75260() + 6000L);
            class_5250 completion = reputation.isPresent() && isReputationScoreShown(player)
                    ? class_2561.method_43469("message.smartvillagers.quest.completed", reward, newScore)
                    : class_2561.method_43469("message.smartvillagers.quest.completed_outside_village", reward);
            player.method_64398(completion
                    .method_27692(class_124.field_1060));
            player.method_51469().method_65096(class_2398.field_11211,
                    villager.method_23317(), villager.method_23318() + 1.4,
                    villager.method_23321(), 10, 0.35, 0.45, 0.35, 0.03);
            villager.method_5783(class_3417.field_19152, 0.9f, 1.05f);
            return;
        }
        // The cooldown blocks only new quests, not deliveries. A missing key reads as 0, so a
        // player with no stored cooldown is not held back.
        if (player.method_51469().method_75260()
                < data.method_68080(QUEST_COOLDOWN_KEY, 0L)) {
            player.method_64398(class_2561.method_43471("message.smartvillagers.quest.cooldown")
                    .method_27692(class_124.field_1080));
            return;
        }
        // Accepting a quest overwrites the item, count and giver keys. The item is stored as its
        // registry id string so that questItem can parse it back.
        Quest quest = questFor(villager);
        data.method_10582(QUEST_ITEM_KEY,
                class_7923.field_41178.method_10221(quest.item()).toString());
        data.method_10569(QUEST_COUNT_KEY, quest.count());
        data.method_10582(QUEST_VILLAGER_KEY, villager.method_5667().toString());
        player.method_64398(class_2561.method_43469("message.smartvillagers.quest.accepted",
                quest.count(), itemName(quest.item())).method_27692(class_124.field_1065));
        player.method_64398(class_2561.method_43471("message.smartvillagers.quest.hint")
                .method_27692(class_124.field_1080));
        villager.method_5783(class_3417.field_14815, 0.8f, 1.0f);
    }

    /**
     * Checks run top to bottom and the first match wins, so the three mod-profession tests take
     * precedence over the profession holder from method_7231. A villager matching none of them
     * gets the final 12-count fallback.
     */
    private Quest questFor(class_1646 villager) {
        if (BeekeeperProfession.isBeekeeper(villager))
            return new Quest(class_1802.field_8469, 12);
        if (CookProfession.isCook(villager))
            return new Quest(class_1802.field_8567, 24);
        if (GuardProfession.isGuard(villager))
            return new Quest(class_1802.field_8620, 8);

        class_6880<class_3852> profession = villager.method_7231().comp_3521();
        if (profession.method_40225(class_3852.field_17061))
            return new Quest(class_1802.field_20412, 24);
        if (profession.method_40225(class_3852.field_17056))
            return new Quest(class_1802.field_8861, 20);
        if (profession.method_40225(class_3852.field_17058))
            return new Quest(class_1802.field_8583, 16);
        if (profession.method_40225(class_3852.field_17064))
            return new Quest(class_1802.field_33400, 8);
        if (profession.method_40225(class_3852.field_17055))
            return new Quest(class_1802.field_8725, 12);
        if (profession.method_40225(class_3852.field_17057))
            return new Quest(class_1802.field_8429, 12);
        if (profession.method_40225(class_3852.field_17054))
            return new Quest(class_1802.field_8280, 16);
        if (profession.method_40225(class_3852.field_17063))
            return new Quest(class_1802.field_19044, 16);
        return new Quest(class_1802.field_8229, 12);
    }

    /**
     * Reports the carried count against the required count and never changes quest data.
     */
    private void showQuest(class_3222 player) {
        class_2487 data = EntityData.get(player);
        class_1792 item  = questItem(data);
        int          cnt  = data.method_68083(QUEST_COUNT_KEY, 0);
        if (item == class_1802.field_8162 || cnt <= 0) {
            player.method_64398(class_2561.method_43471("command.smartvillagers.quest.none"));
            return;
        }
        player.method_64398(class_2561.method_43469("command.smartvillagers.quest.active",
                countItem(player, item), cnt, itemName(item)));
    }

    /**
     * Finds the nearest bell with VillageBells.findNearest (arguments 64 and 8). It then prints
     * the stage name, prosperity, completed buildings, and the building limit that buildingLimit
     * derives from the configured maximum.
     */
    private void showVillage(class_3222 player) {
        Optional<class_2338> bell = VillageBells.findNearest(player.method_51469(), player.method_24515(), 64, 8);
        if (bell.isEmpty()) {
            player.method_64398(class_2561.method_43471("command.smartvillagers.village.no_bell"));
            return;
        }
        class_2338 pos = bell.get();
        VillageConstructionData data = VillageConstructionData.get(player.method_51469());
        int stage = data.villageStage(pos);
        player.method_64398(class_2561.method_43469("command.smartvillagers.village",
                stageName(stage), data.prosperity(pos), data.completedForBell(pos),
                data.buildingLimit(pos, SmartVillagersConfig.MAX_BUILDINGS_PER_VILLAGE.get())));
    }

    /**
     * Returns this player's score in the villager's village, or 0 when the villager has none, the
     * same fallback handleQuest uses.
     */
    static int reputation(class_3222 player, class_1646 villager) {
        return VillageReputation.forVillager(villager)
                .map(reputation -> reputation.score(player.method_5667())).orElse(0);
    }

    /**
     * Compares the stage before and after adding, so messages and effects fire only when the
     * amount lifts the village into a higher stage. A gain within the same stage, or a negative
     * amount, stays silent.
     */
    static void addProsperity(class_3218 level, class_2338 bell, int amount) {
        VillageConstructionData data  = VillageConstructionData.get(level);
        int              before = data.villageStage(bell);
        data.addProsperity(bell, amount);
        int after = data.villageStage(bell);
        if (after <= before) return;
        for (class_3222 player : level.method_18456()) {
            // The threshold 96.0 * 96.0 = 9216 treats method_10262 as a squared distance, so
            // players within 96 blocks of the bell are told.
            if (player.method_24515().method_10262(bell) <= 96.0 * 96.0)
                player.method_64398(class_2561.method_43469("message.smartvillagers.village.upgraded",
                        stageName(after)).method_27692(class_124.field_1065));
        }
        level.method_65096(class_2398.field_11211, bell.method_10263() + 0.5,
                bell.method_10264() + 1.2, bell.method_10260() + 0.5,
                24, 0.8, 0.8, 0.8, 0.05);
        level.method_8396(null, bell, class_3417.field_14709,
                class_3419.field_15245, 0.9f, 1.0f);
    }

    private static class_2561 stageName(int stage) {
        // Clamps the stage to 0..3 so any value maps to an existing key. For example, stage 5
        // shows stage.3 and -1 shows stage.0.
        return class_2561.method_43471("village.smartvillagers.stage." + Math.max(0, Math.min(3, stage)));
    }

    /**
     * Thresholds are inclusive lower bounds: 60 hero, 25 friend, 0 neutral, -25 unwelcome, and
     * anything lower is enemy. For example, 24 is neutral and -26 is enemy. handleQuest's reward
     * tiers reuse the 60 and 25 cut-offs.
     */
    private static class_2561 reputationRank(int value) {
        String rank = value >= 60 ? "hero"
                : value >= 25 ? "friend"
                : value >= 0 ? "neutral"
                : value >= -25 ? "unwelcome" : "enemy";
        return class_2561.method_43471("reputation.smartvillagers.rank." + rank);
    }

    /**
     * Does nothing for villagers without a VillageReputation.
     */
    private void changeReputation(class_3222 player, class_1646 villager,
                                   int change, VillageReputation.Reason reason) {
        VillageReputation.forVillager(villager).ifPresent(reputation -> {
            int oldScore = reputation.score(player.method_5667());
            int newScore = reputation.change(player.method_5667(), change, reason);
            // The message reports newScore - oldScore, which is what change() actually returned
            // rather than the requested amount. If the score did not move, no message is sent. The
            // colour follows the sign of the requested change.
            if (newScore == oldScore) return;
            String bellPosition = reputation.bell().method_23854();
            String delta = signedDelta(newScore - oldScore);
            class_5250 message = isReputationScoreShown(player)
                    ? class_2561.method_43469("message.smartvillagers.reputation.changed",
                            bellPosition, delta, newScore)
                    : class_2561.method_43469("message.smartvillagers.reputation.changed_hidden",
                            bellPosition, delta);
            player.method_64398(message.method_27692(change > 0 ? class_124.field_1060 : class_124.field_1061));
        });
    }

    /**
     * A missing or unparsable id gives field_8162, which every caller treats as no active quest. A
     * parsable id is looked up in class_7923.field_41178.
     */
    private class_1792 questItem(class_2487 data) {
        class_2960 id = class_2960.method_12829(data.method_68564(QUEST_ITEM_KEY, ""));
        return id == null ? class_1802.field_8162 : class_7923.field_41178.method_63535(id);
    }

    /**
     * A missing or malformed stored UUID makes UUID.fromString throw IllegalArgumentException,
     * which is mapped to false.
     */
    private boolean isQuestGiver(class_2487 data, UUID villagerId) {
        try {
            return villagerId.equals(UUID.fromString(data.method_68564(QUEST_VILLAGER_KEY, "")));
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    /**
     * Called by onVillagerDeath once per listed player. It clears the quest only when this
     * villager was the giver and reports whether it did, so the caller adds the cooldown and
     * message only in that case.
     */
    boolean cancelQuestFromDeadGiver(class_2487 data, UUID villagerId) {
        if (!isQuestGiver(data, villagerId)) return false;
        clearQuest(data);
        return true;
    }

    /**
     * Needs an active quest, by the same test as showQuest. It clears the quest and sets the short
     * 200-tick cooldown also used when a giver dies.
     */
    private int cancelQuest(class_2168 source) {
        class_3222 player = player(source.method_44023());
        if (player == null) {
            source.method_9213(class_2561.method_43471("message.smartvillagers.no_player"));
            return 0;
        }
        class_2487 data = EntityData.get(player);
        if (questItem(data) == class_1802.field_8162
                || data.method_68083(QUEST_COUNT_KEY, 0) <= 0) {
            source.method_9213(class_2561.method_43471("command.smartvillagers.quest.none"));
            return 0;
        }
        clearQuest(data);
        data.method_10544(QUEST_COOLDOWN_KEY, player.method_51469().method_75260() + 200L);
        source.method_9226(() -> class_2561.method_43471("command.smartvillagers.quest.cancelled"), false);
        return 1;
    }

    /**
     * Sums the stack sizes of matching stacks over every slot index below method_5439.
     */
    private int countItem(class_3222 player, class_1792 item) {
        int amount = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(item)) amount += stack.method_7947();
        }
        return amount;
    }

    /**
     * Takes from slots in index order until the amount is used up. If fewer items are present, the
     * loop simply ends with remaining above zero.
     */
    private void removeItems(class_3222 player, class_1792 item, int amount) {
        int remaining = amount;
        for (int i = 0; i < player.method_31548().method_5439() && remaining > 0; i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (!stack.method_31574(item)) continue;
            int removed = Math.min(remaining, stack.method_7947());
            stack.method_7934(removed);
            remaining -= removed;
        }
        // method_5431 is called once after the loop, however many slots were changed.
        player.method_31548().method_5431();
    }

    private void give(class_3222 player, class_1799 stack) {
        if (!player.method_31548().method_7394(stack)) player.method_7328(stack, false);
    }

    /**
     * Uses a one-item stack so that messages show the stack's display name for the item.
     */
    private class_2561 itemName(class_1792 item) {
        return new class_1799(item).method_7964();
    }

    /**
     * Removes the three quest keys but leaves the cooldown, which each caller sets separately
     * afterwards.
     */
    private void clearQuest(class_2487 data) {
        data.method_10551(QUEST_ITEM_KEY);
        data.method_10551(QUEST_COUNT_KEY);
        data.method_10551(QUEST_VILLAGER_KEY);
    }

    /**
     * The copy helpers write only when the key exists, so absent keys stay absent instead of
     * becoming defaults.
     */
    private void copyInt(class_2487 source, class_2487 target, String key) {
        if (source.method_10545(key)) target.method_10569(key, source.method_68083(key, 0));
    }

    private void copyLong(class_2487 source, class_2487 target, String key) {
        if (source.method_10545(key)) target.method_10544(key, source.method_68080(key, 0L));
    }

    private void copyString(class_2487 source, class_2487 target, String key) {
        if (source.method_10545(key)) target.method_10582(key, source.method_68564(key, ""));
    }

    /**
     * Returns null for a null or non-player entity; each command handler checks for this first.
     */
    private class_3222 player(class_1297 entity) {
        return entity instanceof class_3222 player ? player : null;
    }

    /**
     * The item and required count for one quest assignment, passed only from questFor to
     * handleQuest.
     */
    private record Quest(class_1792 item, int count) {}
}
