/*
 * Runs the shop and restaurant economy among villagers. Players fill customers' wallets with coins
 * and use desks and shelves. Each tick, workers advance by one step. settle() is the single
 * payment point: it moves one coin from a customer's wallet into the manager's till and adds dirt,
 * which janitors then remove. All state lives in per-entity NBT under PREFIX keys: the manager
 * holds the till, dirt, sales and owner; a waiter holds the meal in transit and who it is for; a
 * customer holds the visit reservation keys. register() must run once to hook the interaction and
 * drop events.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_4140;
import net.minecraft.class_4142;
import net.minecraft.class_4208;

import ru.pelrivio.smartvillagers.BusinessProfessions;
import ru.pelrivio.smartvillagers.CookProfession;
import ru.pelrivio.smartvillagers.RebelProfession;
import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.platform.EntityData;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.LivingDropsEvent;
import ru.pelrivio.smartvillagers.platform.PlatformHooks;
import ru.pelrivio.smartvillagers.platform.PlayerInteractEvent;

/**
 * Shared shopping and business gameplay for the business professions and their customers.
 *
 * <p>Tray, wallet, manager and schedule state is saved under separate NBT keys.</p>
 */
public final class BusinessWork {
    /**
     * Every key starts with PREFIX. The visit keys are written as PREFIX + "Visit..." in some
     * places and as full literals such as "SmartVillagersBusinessVisitUntil" in others, so
     * changing PREFIX would split them into two unrelated keys.
     */
    static final String PREFIX = "SmartVillagersBusiness";
    /**
     * Held by customers and always read through wallet(), which clamps it to 0..64.
     */
    static final String WALLET = PREFIX + "Wallet";
    static final String SALES = PREFIX + "Sales";
    /**
     * CASH, INCOME, CREDIT, DIRT and SALES are stored on the manager, so every clerk, waiter and
     * janitor of a shop shares them; EXPERIENCE is stored on each worker.
     */
    static final String CASH = PREFIX + "Cash";
    static final String INCOME = PREFIX + "Income";
    static final String CREDIT = PREFIX + "Credit";
    static final String DIRT = PREFIX + "Dirt";
    static final String EXPERIENCE = PREFIX + "Experience";
    /**
     * NEXT is the earliest time tick() may act again; REASON is the short code that status() turns
     * into text.
     */
    static final String NEXT = PREFIX + "Next";
    static final String REASON = PREFIX + "Need";
    /**
     * TRAY through MANAGER describe a meal a waiter is carrying: the item, the packed source
     * position, the dimension id and the UUID strings of the customer and manager.
     */
    static final String TRAY = PREFIX + "Tray";
    static final String SOURCE = PREFIX + "Source";
    static final String DIMENSION = PREFIX + "Dimension";
    static final String CUSTOMER = PREFIX + "Customer";
    static final String MANAGER = PREFIX + "Manager";
    /**
     * UUID string of the first player to use the desk, stored on the manager; only that player may
     * withdraw the till.
     */
    static final String OWNER = PREFIX + "Owner";

    /**
     * Only these item kinds count as restaurant stock; market stock has no such limit.
     */
    private static final Set<class_1792> MEALS = Set.of(
            class_1802.field_8229, class_1802.field_8176, class_1802.field_8261, class_1802.field_8544,
            class_1802.field_8347, class_1802.field_8752, class_1802.field_8373, class_1802.field_8509,
            class_1802.field_8512, class_1802.field_8179, class_1802.field_8186, class_1802.field_8279,
            class_1802.field_8071);

    private BusinessWork() {
    }

    /**
     * Each handler returns true when it consumed the interaction, and the event is then cancelled
     * so the normal interaction does not also run.
     */
    public static void register() {
        Events.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteract event) -> {
            if (onGift(event)) {
                event.setCanceled(true);
            }
        });
        Events.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock event) -> {
            if (onBlock(event)) {
                event.setCanceled(true);
            }
        });
        Events.EVENT_BUS.addListener(BusinessWork::onDrops);
    }

    static Set<class_1792> supplyMeals() {
        return MEALS;
    }

    /**
     * A villager that has lost its business role but still carries a tray item is still handled,
     * so tick() can deliver or return that meal.
     */
    public static boolean handles(class_1646 v) {
        return BusinessProfessions.isBusinessWorker(v) || !tray(v).method_7960();
    }

    public static boolean hasPending(class_1646 v) {
        return !tray(v).method_7960();
    }

    /**
     * A customer counts as being on a visit only while VisitUntil is in the future and it passes
     * the state checks and available(). Otherwise the three visit keys are removed here, so a
     * stale reservation cannot hold the customer or block customers() from choosing it again.
     */
    public static boolean controlsCustomer(class_3218 level, class_1646 v) {
        if (FireEscape.active(v)) return false;
        boolean active = !v.method_6109() && !v.method_6113() && !v.method_18009() && !v.method_5765()
                && !BusinessProfessions.isBusinessWorker(v) && !RebelProfession.isRebel(v)
                && EntityData.get(v).method_68080(PREFIX + "VisitUntil", 0L) > level.method_75260()
                && available(v);
        if (!active) {
            EntityData.get(v).method_10551(PREFIX + "VisitUntil");
            EntityData.get(v).method_10551(PREFIX + "VisitManager");
            EntityData.get(v).method_10551(PREFIX + "VisitWaiter");
        }
        return active;
    }

    /**
     * A villager busy with another task, or carrying cargo, a cook or science ingredient, or a
     * beekeeper tool, is not available as a customer.
     */
    private static boolean available(class_1646 v) {
        return EntityData.get(v).method_68564("SmartVillagersTask", "").isEmpty()
                && VillagerCargo.get(v).method_7960() && CookWork.ingredient(v).method_7960()
                && ScienceWork.ingredient(v).method_7960() && BeekeeperWork.tool(v).method_7960();
    }

    public static boolean validBuilding(class_3218 level, class_2338 desk) {
        return indoor(level, desk);
    }

    /**
     * Clamped on read: a stored 70 reads as 64 and a negative value reads as 0.
     */
    public static int wallet(class_1646 v) {
        return Math.max(0, Math.min(64,
                EntityData.get(v).method_68083(WALLET, 0)));
    }

    static boolean canReceiveShoppingGift(class_1646 v) {
        return !v.method_6109() && !BusinessProfessions.isBusinessWorker(v)
                && !RebelProfession.isRebel(v);
    }

    /**
     * number() never returns below 0; add() clamps the sum to 0..1,000,000, so DIRT 2 plus -3 is
     * stored as 0.
     */
    static int number(class_1646 v, String key) { return Math.max(0, EntityData.get(v).method_68083(key, 0)); }

    static void add(class_1646 v, String key, int amount) {
        EntityData.get(v).method_10569(key, Math.max(0, Math.min(1_000_000, number(v, key) + amount)));
    }

    /**
     * The tray is one stack kept in the villager's NBT under TRAY; an empty stack means no meal is
     * being carried.
     */
    static class_1799 tray(class_1646 v) {
        return VillagerCargo.readStack(v, EntityData.get(v), TRAY);
    }

    static void tray(class_1646 v, class_1799 value) {
        VillagerCargo.storeStack(v, EntityData.get(v), TRAY, value);
    }

    /** Job site of the villager if it holds the station block of its role, otherwise null. */
    public static class_2338 station(class_3218 level, class_1646 v) {
        // Returns null when the job-site memory is missing, points into another dimension, is not
        // loaded, or no longer holds the station block for the villager's role; tick() reports
        // null as "station".
        Optional<class_4208> site = v.method_18868().method_18904(class_4140.field_18439);
        if (site.isEmpty() || !site.get().comp_2207().equals(level.method_27983())) return null;
        class_2338 p = site.get().comp_2208();
        return level.method_22340(p) && level.method_8320(p).method_27852(BusinessProfessions.station(
                BusinessProfessions.role(v))) ? p : null;
    }

    /**
     * A desk is indoors only if the block below has a sturdy top face, a collidable block sits
     * 2..6 above, and at least three of the four horizontal directions meet a collidable block
     * within 8 blocks at the height one above the desk. An unloaded position stops the scan in
     * that direction without counting a wall.
     */
    public static boolean indoor(class_3218 level, class_2338 desk) {
        if (!level.method_22340(desk) || !level.method_8320(desk.method_10074()).method_26206(
                level, desk.method_10074(), class_2350.field_11036)) return false;
        boolean roof = false;
        // The loop ends at the first collidable block, so any one block in that column counts as a
        // roof.
        for (int y = 2; y <= 6 && !roof; y++) {
            roof = !level.method_8320(desk.method_10086(y)).method_26220(
                    level, desk.method_10086(y)).method_1110();
        }
        if (!roof) return false;
        int walls = 0;
        for (class_2350 d : class_2350.class_2353.field_11062) {
            for (int n = 1; n <= 8; n++) {
                // Steps n blocks out in direction d, then one up.
                class_2338 p = desk.method_10079(d, n).method_10084();
                if (!level.method_22340(p)) break;
                if (!level.method_8320(p).method_26220(level, p).method_1110()) {
                    walls++;
                    break;
                }
            }
        }
        return walls >= 3;
    }

    /**
     * Candidates are adult, living villagers of the given role within a 20/6/20 box whose station
     * lies within squared distance 100 (10 blocks) of the site and at most 2 blocks higher or
     * lower. The nearest station wins, and ties go to the lower UUID string, so repeated calls
     * pick the same manager. Returns null when none qualify.
     */
    static class_1646 manager(class_3218 level, class_2338 employeeSite, int kind) {
        return level.method_8390(class_1646.class,
                        new class_238(employeeSite).method_1009(20, 6, 20),
                        v -> !v.method_6109() && v.method_5805()
                                && BusinessProfessions.role(v) == kind).stream()
                .filter(v -> {
                    class_2338 p = station(level, v);
                    return p != null && p.method_10262(employeeSite) <= 100
                            && Math.abs(p.method_10264() - employeeSite.method_10264()) <= 2;
                })
                .min(Comparator.comparingDouble((class_1646 v) ->
                        station(level, v).method_10262(employeeSite))
                        .thenComparing(v -> v.method_5667().toString()))
                .orElse(null);
    }

    /** Nearer of the market and restaurant managers around the site. */
    static class_1646 anyManager(class_3218 level, class_2338 site) {
        // Role 0 is the market manager and role 1 the restaurant manager; on equal distance the
        // market manager is returned.
        class_1646 a = manager(level, site, 0), b = manager(level, site, 1);
        if (a == null) return b;
        if (b == null) return a;
        return station(level, a).method_10262(site) <= station(level, b).method_10262(site) ? a : b;
    }

    /**
     * Order matters. The NEXT gate throttles work to once per 20 ticks, and sell() or clean() may
     * push it further. A carried meal is handled before the opening-hours checks, so a waiter
     * still returns a meal after closing: deliver() is allowed to serve only for role 4 with the
     * config on, and otherwise returns the meal. Shops close in the second half of each 24000 time
     * cycle.
     */
    public static void tick(class_3218 level, class_1646 v, VillageWorkManager work) {
        if (FireEscape.active(v)) return;
        if (level.method_75260() < EntityData.get(v).method_68080(NEXT, 0L)) return;
        EntityData.get(v).method_10544(NEXT, level.method_75260() + 20);
        int role = BusinessProfessions.role(v);
        if (v.method_6113() || v.method_18009() || v.method_5765()) {
            need(v, "closed");
            return;
        }
        if (!tray(v).method_7960()) {
            deliver(level, v, work, role == 4
                    && SmartVillagersConfig.BUSINESSES_WORK.get());
            return;
        }
        if (!SmartVillagersConfig.BUSINESSES_WORK.get() || v.method_6109()
                || Math.floorMod(level.method_8532(), 24000L) >= 12000L
                || !PlatformHooks.canEntityGrief(level, v)) {
            need(v, "closed");
            return;
        }
        class_2338 site = station(level, v);
        if (site == null) {
            need(v, "station");
            return;
        }
        // Managers (roles 0 and 1) only report state and stand at their desk; customers walk to
        // them.
        if (role <= 1) {
            if (!indoor(level, site)) {
                need(v, "building");
                return;
            }
            need(v, number(v, DIRT) >= 8 ? "dirty" : "open");
            if (!near(level, v, site, work)) approach(level, v, site, work);
            return;
        }
        // Janitors (role 3) work for whichever manager is nearer; clerks (role 2) only for a
        // market manager (0) and waiters (role 4) only for a restaurant manager (1).
        class_1646 boss = role == 3 ? anyManager(level, site)
                : manager(level, site, role == 4 ? 1 : 0);
        if (boss == null) {
            need(v, "manager");
            return;
        }
        class_2338 desk = station(level, boss);
        // The building check uses the manager's desk, not the employee's own station.
        if (!indoor(level, desk)) {
            need(v, "building");
            return;
        }
        if (role == 3) {
            clean(level, v, boss, site, work);
            return;
        }
        if (number(boss, DIRT) >= 8) {
            need(v, "dirty");
            return;
        }
        // CASH plus INCOME is capped at 4096. settle() repeats this check, so sales stop until the
        // owner withdraws.
        if (number(boss, CASH) + number(boss, INCOME) >= 4096) {
            need(v, "full_till");
            return;
        }
        if (role == 2) sell(level, v, boss, site, desk, work);
        else if (role == 4) serve(level, v, boss, site, desk, work);
    }

    private static void need(class_1646 v, String reason) {
        EntityData.get(v).method_10582(REASON, reason);
    }

    /**
     * Searches a 14/4/14 box around the desk for villagers with coins, past their VisitAfter
     * cooldown and available. A villager already on a visit is included only if that visit belongs
     * to this manager and no waiter has reserved it. The result is sorted by distance to the desk
     * centre, so callers try the nearest first.
     */
    static List<class_1646> customers(class_3218 level, class_2338 desk, class_1646 boss) {
        List<class_1646> list = level.method_8390(class_1646.class,
                new class_238(desk).method_1009(14, 4, 14), v -> v.method_5805()
                        && !FireEscape.active(v)
                        && !v.method_6109() && !v.method_6113() && !v.method_18009()
                        && !v.method_5765() && !BusinessProfessions.isBusinessWorker(v)
                        && !RebelProfession.isRebel(v) && wallet(v) > 0
                        && EntityData.get(v).method_68080("SmartVillagersBusinessVisitAfter", 0L)
                        <= level.method_75260()
                        && available(v) && (EntityData.get(v).method_68080(PREFIX + "VisitUntil", 0L)
                        <= level.method_75260() || EntityData.get(v).method_68564(
                        PREFIX + "VisitManager", "").equals(boss.method_5667().toString()))
                        && (EntityData.get(v).method_68080(PREFIX + "VisitUntil", 0L)
                        <= level.method_75260() || EntityData.get(v).method_68564(
                        PREFIX + "VisitWaiter", "").isEmpty()));
        list.sort(Comparator.comparingDouble(v ->
                v.method_5649(desk.method_10263() + .5, desk.method_10264(), desk.method_10260() + .5)));
        return list;
    }

    /**
     * Returns a container only for the two storage block kinds checked here, and null for unloaded
     * positions.
     */
    static class_1263 storage(class_3218 level, class_2338 p) {
        if (!level.method_22340(p)) return null;
        class_2680 state = level.method_8320(p);
        if (!state.method_27852(class_2246.field_10034) && !state.method_27852(class_2246.field_16328)) return null;
        return level.method_8321(p) instanceof class_1263 c ? c : null;
    }

    /**
     * Stores a position and slot, not the item, so callers re-read the container before taking
     * anything.
     */
    private record Stock(class_2338 pos, int slot) {}

    /**
     * Whether the storage belongs to the desk's business: below a shelf for a market,
     * beside a kitchen table or serving station for a restaurant.
     */
    static boolean assignedStock(class_3218 level, class_2338 desk, class_2338 stock,
                                 boolean restaurant) {
        // The storage must belong to the manager nearest to it, and that manager's station must be
        // this desk; neighbouring shops therefore never share a chest. A market chest also needs a
        // market shelf directly above it, and a restaurant chest needs a kitchen table or serving
        // station beside it.
        class_1646 closest = anyManager(level, stock);
        if (closest == null || !desk.equals(station(level, closest))) return false;
        if (!restaurant)
            return level.method_8320(stock.method_10084()).method_27852(BusinessProfessions.MARKET_SHELF.get());
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            class_2338 p = stock.method_10093(direction);
            if (!level.method_22340(p)) continue;
            class_2680 state = level.method_8320(p);
            if (state.method_27852(CookProfession.TABLE.get())
                    || state.method_27852(BusinessProfessions.SERVING_STATION.get())) return true;
        }
        return false;
    }

    /**
     * Scans 17×3×17 positions around the desk and lists every non-empty slot except the coin item
     * and one other excluded item; a restaurant also skips anything not in MEALS. Slots are sorted
     * by squared distance from their container to the desk.
     */
    private static List<Stock> stock(class_3218 level, class_2338 desk, boolean restaurant) {
        List<Stock> found = new ArrayList<>();
        for (class_2338 p : class_2338.method_10097(desk.method_10069(-8, -1, -8), desk.method_10069(8, 1, 8))) {
            class_1263 c = storage(level, p);
            if (c == null || !assignedStock(level, desk, p, restaurant)) continue;
            for (int slot = 0; slot < c.method_5439(); slot++) {
                class_1799 item = c.method_5438(slot);
                if (item.method_7960() || item.method_31574(class_1802.field_8687)
                        || item.method_31574(class_1802.field_8733)
                        || (restaurant && !MEALS.contains(item.method_7909()))) continue;
                found.add(new Stock(p.method_10062(), slot));
            }
        }
        found.sort(Comparator.comparingDouble(s -> s.pos().method_10262(desk)));
        return found;
    }

    /**
     * Only reports room for the whole stack: an empty slot, or an equal item whose count plus the
     * new count fits within both its own limit and the inventory limit. A partial fit returns
     * false.
     */
    static boolean room(class_1263 inventory, class_1799 stack) {
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 old = inventory.method_5438(i);
            if (old.method_7960() || (class_1799.method_31577(old, stack)
                    && old.method_7947() + stack.method_7947() <= Math.min(old.method_7914(),
                    inventory.method_5444()))) return true;
        }
        return false;
    }

    /**
     * Merges into a matching stack first and uses an empty slot only after that. The empty slot
     * gets a copy, so the caller's stack is never placed into the inventory itself. An empty stack
     * counts as inserted.
     */
    static boolean insert(class_1263 inventory, class_1799 stack) {
        if (stack.method_7960()) return true;
        if (!room(inventory, stack)) return false;
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 old = inventory.method_5438(i);
            if (!old.method_7960() && class_1799.method_31577(old, stack)
                    && old.method_7947() + stack.method_7947() <= Math.min(
                    old.method_7914(), inventory.method_5444())) {
                old.method_7933(stack.method_7947());
                inventory.method_5431();
                return true;
            }
        }
        for (int i = 0; i < inventory.method_5439(); i++) {
            if (inventory.method_5438(i).method_7960()) {
                inventory.method_5447(i, stack.method_7972());
                inventory.method_5431();
                return true;
            }
        }
        return false;
    }

    /**
     * Takes one coin and ends the customer's visit: the visit keys are removed, VisitAfter starts
     * a 1,200-tick cooldown, and the customer stops walking. It returns false without changes if
     * either villager is fleeing a fire, the customer has no coin, or the till is full.
     */
    static boolean settle(class_3218 level, class_1646 clerk, class_1646 boss, class_1646 customer) {
        if (FireEscape.active(clerk) || FireEscape.active(customer)) return false;
        if (wallet(customer) < 1 || number(boss, CASH)
                + number(boss, INCOME) >= 4096) return false;
        EntityData.get(customer).method_10569(WALLET, wallet(customer) - 1);
        EntityData.get(customer).method_10544(
                "SmartVillagersBusinessVisitAfter", level.method_75260() + 1_200);
        EntityData.get(customer).method_10551("SmartVillagersBusinessVisitStarted");
        EntityData.get(customer).method_10551("SmartVillagersBusinessVisitUntil");
        EntityData.get(customer).method_10551("SmartVillagersBusinessVisitManager");
        EntityData.get(customer).method_10551("SmartVillagersBusinessVisitWaiter");
        // Removes the walk-target memory that approach() sets and stops navigation, so the
        // customer stops heading to the shop.
        customer.method_18868().method_18875(class_4140.field_18445);
        customer.method_5942().method_6340();
        // Skill is 1 + EXPERIENCE/8, capped at 5: 0 experience gives 1, and 32 or more gives 5.
        int skill = Math.min(5, 1 + number(clerk, EXPERIENCE) / 8);
        // Skilled staff accumulate credit that turns every sixth point into manager income
        int points = number(boss, CREDIT) + skill;
        // Each sale adds exactly one coin to either INCOME or CASH. For example, CREDIT 4 plus
        // skill 3 gives 7, so INCOME rises by 1 and CREDIT becomes 1; CREDIT 2 plus skill 1 gives
        // 3, so CASH rises by 1 and CREDIT becomes 3. Since the remainder is at most 4 and skill
        // at most 5, points never reach 12.
        if (points >= 6) {
            add(boss, INCOME, 1);
            points -= 6;
        } else add(boss, CASH, 1);
        EntityData.get(boss).method_10569(CREDIT, points);
        add(boss, SALES, 1);
        add(boss, DIRT, 1);
        add(clerk, EXPERIENCE, 1);
        level.method_65096(class_2398.field_11211,
                customer.method_23317(), customer.method_23318() + 1.7, customer.method_23321(), 3, .2, .2, .2, .02);
        return true;
    }

    /**
     * The clerk must first be at its own register. Then, for each customer from nearest to
     * farthest, it tries stock slots within squared distance 36 (6 blocks) of the register that
     * the customer has room for. The first match either sends the customer to that display or
     * completes the sale, and the method returns at once, so each call serves at most one
     * customer.
     */
    private static void sell(class_3218 level, class_1646 clerk, class_1646 boss,
                             class_2338 site, class_2338 desk, VillageWorkManager work) {
        if (!near(level, clerk, site, work)) {
            need(clerk, "checkout");
            approach(level, clerk, site, work);
            return;
        }
        List<Stock> stocks = stock(level, desk, false);
        if (stocks.isEmpty()) {
            need(clerk, "stock");
            return;
        }
        for (class_1646 customer : customers(level, desk, boss)) {
            for (Stock s : stocks) {
                if (s.pos().method_10262(site) > 36) continue;
                class_1263 c = storage(level, s.pos());
                if (c == null) continue;
                // A one-item copy is used only to test room; nothing leaves the chest until
                // payment succeeds.
                class_1799 item = c.method_5438(s.slot()).method_7972();
                item.method_7939(1);
                if (!room(customer.method_35199(), item)) continue;
                // The display is the block above the chest, where the market shelf stands.
                class_2338 display = s.pos().method_10084();
                if (!near(level, customer, display, work)) {
                    need(clerk, "customer");
                    EntityData.get(customer).method_10582(PREFIX + "VisitManager", boss.method_5667().toString());
                    approach(level, customer, display, work);
                    return;
                }
                // Payment comes before removal, so a failed settle() leaves the stock untouched.
                if (!settle(level, clerk, boss, customer)) return;
                insert(customer.method_35199(), c.method_5434(s.slot(), 1));
                c.method_5431();
                need(clerk, "sold");
                // The pause shrinks with experience: 140 ticks at 0 experience, 100 at 40, never
                // below 40.
                EntityData.get(clerk).method_10544(NEXT,
                        level.method_75260() + Math.max(40, 140 - number(clerk, EXPERIENCE)));
                return;
            }
        }
        need(clerk, "customer");
    }

    /**
     * Uses the nearest customer and the stock slot nearest the desk. The customer is marked for
     * this manager and sent toward the waiter's station on each call, even while the waiter is
     * still walking to the stock.
     */
    private static void serve(class_3218 level, class_1646 waiter, class_1646 boss,
                              class_2338 site, class_2338 desk, VillageWorkManager work) {
        List<Stock> stocks = stock(level, desk, true);
        if (stocks.isEmpty()) {
            need(waiter, "meals");
            return;
        }
        List<class_1646> customers = customers(level, desk, boss);
        if (customers.isEmpty()) {
            need(waiter, "customer");
            return;
        }
        class_1646 customer = customers.get(0);
        EntityData.get(customer).method_10582(PREFIX + "VisitManager", boss.method_5667().toString());
        approach(level, customer, site, work);
        Stock s = stocks.get(0);
        if (!near(level, waiter, s.pos(), work)) {
            need(waiter, "pickup");
            approach(level, waiter, s.pos(), work);
            return;
        }
        class_1263 c = storage(level, s.pos());
        if (c == null) return;
        // Taking one item from the slot; an empty result means the slot was emptied since stock()
        // scanned it.
        class_1799 item = c.method_5434(s.slot(), 1);
        if (item.method_7960()) return;
        c.method_5431();
        tray(waiter, item);
        // Records everything deliver() and returnTray() need later: where the meal came from, in
        // which dimension, who it is for, whose shop it is, and when the reservation began.
        class_2487 d = EntityData.get(waiter);
        d.method_10544(SOURCE, s.pos().method_10063());
        d.method_10582(DIMENSION, level.method_27983().method_29177().toString());
        d.method_10582(CUSTOMER, customer.method_5667().toString());
        d.method_10582(MANAGER, boss.method_5667().toString());
        d.method_10544("SmartVillagersBusinessReservedAt", level.method_75260());
        // Reserves the customer for this waiter for 600 ticks, which keeps other waiters from
        // choosing it in customers().
        EntityData.get(customer).method_10582(
                "SmartVillagersBusinessVisitWaiter", waiter.method_5667().toString());
        EntityData.get(customer).method_10544(
                "SmartVillagersBusinessVisitUntil", level.method_75260() + 600);
        need(waiter, "serving");
    }

    /**
     * An empty or malformed id gives null instead of an exception.
     */
    private static class_1646 entity(class_3218 level, String id) {
        try { return level.method_66347(UUID.fromString(id)) instanceof class_1646 v ? v : null; }
        catch (IllegalArgumentException ignored) { return null; }
    }

    /**
     * Rechecks the whole chain on every call: the waiter's permission and station, a living
     * restaurant manager that is still the nearest one, an indoor desk, a valid customer that is
     * still reserved by this waiter and this manager, opening hours, dirt below 8, the same
     * dimension, the customer within 14 blocks of the desk, and a reservation younger than 600
     * ticks. Any failure returns the meal.
     */
    private static void deliver(class_3218 level, class_1646 waiter,
                                VillageWorkManager work, boolean allowed) {
        class_2487 d = EntityData.get(waiter);
        class_1799 meal = tray(waiter);
        class_1646 customer = entity(level, d.method_68564(CUSTOMER, ""));
        class_1646 boss = entity(level, d.method_68564(MANAGER, ""));
        if (customer != null && FireEscape.active(customer)) return;
        class_2338 site = station(level, waiter);
        class_2338 desk = boss == null ? null : station(level, boss);
        // desk is null whenever boss is null, so the desk check comes before any call on boss.
        // wallet() reads the waiter when customer is null so it never gets null, and customer !=
        // null still fails the check in that case.
        boolean valid = allowed && PlatformHooks.canEntityGrief(level, waiter)
                && site != null && desk != null && boss.method_5805()
                && BusinessProfessions.role(boss) == 1 && manager(level, site, 1) == boss
                && indoor(level, desk) && wallet(customer == null ? waiter : customer) > 0
                && customer != null && customer.method_5805() && canReceiveShoppingGift(customer)
                && available(customer) && !customer.method_6113() && !customer.method_18009()
                && !customer.method_5765()
                && Math.floorMod(level.method_8532(), 24000L) < 12000L
                && EntityData.get(customer).method_68564(
                        "SmartVillagersBusinessVisitManager", "").equals(boss.method_5667().toString())
                && EntityData.get(customer).method_68564(
                        "SmartVillagersBusinessVisitWaiter", "")
                        .equals(waiter.method_5667().toString())
                && EntityData.get(customer).method_68080(
                        "SmartVillagersBusinessVisitUntil", 0L) > level.method_75260()
                && number(boss, DIRT) < 8
                && d.method_68564(DIMENSION, "").equals(level.method_27983().method_29177().toString())
                && customer.method_24515().method_10262(desk) <= 196
                && EntityData.get(customer).method_68080(
                        "SmartVillagersBusinessVisitAfter", 0L) <= level.method_75260()
                && level.method_75260() - d.method_68080(
                        "SmartVillagersBusinessReservedAt", 0L) < 600;
        if (valid) {
            approach(level, customer, site, work);
            // The meal is handed over only when the waiter stands near the customer and the
            // customer stands near the waiter's station.
            if (near(level, waiter, customer.method_24515(), work)
                    && near(level, customer, site, work)) {
                // If payment fails, for example because the till filled meanwhile, the meal goes
                // back to storage.
                if (!settle(level, waiter, boss, customer)) {
                    returnTray(level, waiter, work);
                    return;
                }
                customer.method_6025(2);
                EntityData.get(customer).method_10544(
                        "SmartVillagersBusinessFedUntil", level.method_75260() + 2_400);
                // For these four meal items, a copy of the meal is also put into the customer's
                // inventory.
                if (meal.method_31574(class_1802.field_8229) || meal.method_31574(class_1802.field_8179)
                        || meal.method_31574(class_1802.field_8567) || meal.method_31574(class_1802.field_8186))
                    customer.method_35199().method_5491(meal.method_7972());
                clearTray(waiter);
                need(waiter, "served");
                return;
            }
            approach(level, waiter, customer.method_24515(), work);
            return;
        }
        returnTray(level, waiter, work);
    }

    /**
     * Gives up the customer first, then puts the meal away. If the meal was taken in another
     * dimension, it tries the waiter's inventory and then the first container with room in a
     * 13×3×13 box around the waiter. Otherwise it tries the recorded source container, then the
     * waiter's inventory. When nothing succeeds, the tray stays and the attempt repeats on a later
     * tick.
     */
    private static void returnTray(class_3218 level, class_1646 v, VillageWorkManager work) {
        need(v, "return");
        class_2487 d = EntityData.get(v);
        releaseDiner(level, v);
        if (!d.method_68564(DIMENSION, "").equals(level.method_27983().method_29177().toString())) {
            if (insert(v.method_35199(), tray(v))) {
                clearTray(v);
                return;
            }
            // In another dimension: store the meal in any nearby chest or barrel
            for (class_2338 p : class_2338.method_10097(v.method_24515().method_10069(-6, -1, -6),
                    v.method_24515().method_10069(6, 1, 6))) {
                class_1263 c = storage(level, p);
                if (c != null && room(c, tray(v))) {
                    if (near(level, v, p, work)) {
                        insert(c, tray(v));
                        clearTray(v);
                    } else {
                        approach(level, v, p, work);
                    }
                    return;
                }
            }
            return;
        }
        // SOURCE holds the position packed by serve().
        class_2338 p = class_2338.method_10092(d.method_68080(SOURCE, 0L));
        class_1263 c = storage(level, p);
        if (c != null && room(c, tray(v))) {
            if (!near(level, v, p, work)) {
                approach(level, v, p, work);
                return;
            }
            if (insert(c, tray(v))) clearTray(v);
            return;
        }
        if (insert(v.method_35199(), tray(v))) clearTray(v);
    }

    /**
     * Clears the customer's visit only if it is still reserved by this waiter, so another waiter's
     * reservation is left intact. The tray, SOURCE and DIMENSION are kept because returnTray()
     * still needs them.
     */
    private static void releaseDiner(class_3218 level, class_1646 waiter) {
        class_2487 d = EntityData.get(waiter);
        class_1646 customer = entity(level, d.method_68564(CUSTOMER, ""));
        if (customer != null && EntityData.get(customer).method_68564(
                "SmartVillagersBusinessVisitWaiter", "").equals(waiter.method_5667().toString())) {
            class_2487 visit = EntityData.get(customer);
            visit.method_10551("SmartVillagersBusinessVisitStarted");
            visit.method_10551("SmartVillagersBusinessVisitUntil");
            visit.method_10551("SmartVillagersBusinessVisitManager");
            visit.method_10551("SmartVillagersBusinessVisitWaiter");
            if (!FireEscape.active(customer)) {
                customer.method_18868().method_18875(class_4140.field_18445);
                customer.method_5942().method_6340();
            }
        }
        d.method_10551(CUSTOMER);
        d.method_10551(MANAGER);
        d.method_10551("SmartVillagersBusinessReservedAt");
    }

    /**
     * Empties the tray and removes every delivery key together, so no key is left pointing at a
     * meal already handed over.
     */
    private static void clearTray(class_1646 waiter) {
        tray(waiter, class_1799.field_8037);
        class_2487 d = EntityData.get(waiter);
        d.method_10551(SOURCE);
        d.method_10551(DIMENSION);
        d.method_10551(CUSTOMER);
        d.method_10551(MANAGER);
        d.method_10551("SmartVillagersBusinessReservedAt");
    }

    /**
     * The janitor walks to the manager's desk and then removes 1 + EXPERIENCE/12 dirt, at most 3
     * per step: 0 experience removes 1, 12 removes 2, and 24 or more removes 3. It then waits 80
     * ticks.
     */
    private static void clean(class_3218 level, class_1646 janitor, class_1646 boss,
                              class_2338 site, VillageWorkManager work) {
        if (number(boss, DIRT) == 0) {
            need(janitor, "clean");
            return;
        }
        class_2338 desk = station(level, boss);
        if (!near(level, janitor, desk, work)) {
            need(janitor, "cleaning");
            approach(level, janitor, desk, work);
            return;
        }
        add(boss, DIRT, -Math.min(3, 1 + number(janitor, EXPERIENCE) / 12));
        add(janitor, EXPERIENCE, 1);
        need(janitor, "cleaning");
        EntityData.get(janitor).method_10544(NEXT, level.method_75260() + 80);
        level.method_65096(class_2398.field_11204,
                janitor.method_23317(), janitor.method_23318() + .2, janitor.method_23321(), 8, .6, .1, .6, .01);
    }

    /**
     * Close means within distance 3 as measured by isClose, plus a clear line of sight from the
     * villager's block to the target.
     */
    private static boolean near(class_3218 l, class_1646 v, class_2338 p, VillageWorkManager w) {
        return w.isClose(v, p, 3) && w.hasClearLineOfSight(l, v, v.method_24515(), p);
    }

    /**
     * Customers, which are non-workers, get a visit timer. The first call records the start; after
     * more than 400 ticks the visit is abandoned and a 400-tick VisitAfter cooldown begins. Each
     * call also keeps VisitUntil at least 100 ticks ahead, so controlsCustomer() keeps the visit
     * alive while the customer walks.
     */
    private static void approach(class_3218 l, class_1646 v, class_2338 p, VillageWorkManager w) {
        if (FireEscape.active(v)) return;
        if (!BusinessProfessions.isBusinessWorker(v)) {
            class_2487 d = EntityData.get(v);
            long started = d.method_68080("SmartVillagersBusinessVisitStarted", 0L);
            // Customers give up a visit that takes too long and wait before the next one
            if (started > 0 && l.method_75260() - started > 400) {
                d.method_10544("SmartVillagersBusinessVisitAfter", l.method_75260() + 400);
                d.method_10551("SmartVillagersBusinessVisitStarted");
                d.method_10551("SmartVillagersBusinessVisitUntil");
                return;
            }
            if (started == 0) d.method_10544("SmartVillagersBusinessVisitStarted", l.method_75260());
            d.method_10544("SmartVillagersBusinessVisitUntil",
                    Math.max(d.method_68080("SmartVillagersBusinessVisitUntil", 0L),
                            l.method_75260() + 100));
        }
        // Picks a reachable standing spot near the target, moves there at speed .65, and stores
        // the same spot as the walk-target memory that settle() and releaseDiner() later remove.
        w.findReachableStandPosition(l, v, p, 2, -1, 1, 3).ifPresent(s -> {
            w.moveTo(v, s, .65);
            v.method_18868().method_18878(class_4140.field_18445, new class_4142(s, .65F, 0));
        });
    }

    /**
     * Managers (roles 0 and 1) get their shop totals. Every other role gets the text for its last
     * reason code. Codes without text, such as "open", "sold", "serving" or "cleaning", fall
     * through to the skill line, which uses the same formula as settle().
     */
    public static String status(class_1646 v, boolean russian) {
        int role = BusinessProfessions.role(v);
        String reason = EntityData.get(v).method_68564(REASON, "");
        if (role != 0 && role != 1) {
            String key = switch (reason) {
                case "building" -> russian
                        ? "Нужно готовое здание с крышей и стенами."
                        : "Needs a finished building with a roof and walls.";
                case "manager" -> russian ? "Нужен управляющий рядом." : "Needs a nearby manager.";
                case "station" -> russian ? "Нужно рабочее место." : "Needs a workstation.";
                case "dirty" -> russian
                        ? "Грязно: нужен уборщик." : "Too dirty: needs a janitor.";
                case "stock" -> russian
                        ? "Нужны товары в сундуке или бочке под полкой; касса не дальше 6 блоков."
                        : "Stock a chest/barrel below a shelf within 6 blocks of the register.";
                case "meals" -> russian
                        ? "Нужна готовая еда в сундуке/бочке рядом с кухонным столом или станцией официанта."
                        : "Needs prepared food in a chest/barrel beside the kitchen table or serving station.";
                case "customer" -> russian
                        ? "Жду покупателей с изумрудами." : "Waiting for customers with emeralds.";
                case "full_till" -> russian
                        ? "Касса заполнена: заберите выручку." : "Till is full: collect the proceeds.";
                case "closed" -> russian ? "Сейчас не рабочее время." : "Currently off duty.";
                case "return" -> russian ? "Возвращаю еду на склад." : "Returning the meal to storage.";
                default -> (russian ? "Навык работы: " : "Work skill: ")
                        + Math.min(5, 1 + number(v, EXPERIENCE) / 8) + "/5";
            };
            return key;
        }
        return (russian ? "Продаж: " : "Sales: ") + number(v, SALES)
                + (russian ? "; касса: " : "; till: ") + number(v, CASH)
                + (russian ? "; доход управляющего: " : "; manager income: ") + number(v, INCOME)
                + (russian ? "; грязь: " : "; dirt: ") + number(v, DIRT) + "/8";
    }

    /**
     * Returning true makes the listener in register() cancel the event, and the result set here
     * marks the interaction as handled.
     */
    public static boolean onGift(PlayerInteractEvent.EntityInteract event) {
        if (!gift(event)) return false;
        event.setCancellationResult(class_1269.field_5812);
        return true;
    }

    /**
     * Applies only to a server player using the main hand while sneaking, targeting an adult
     * villager and holding the coin item. Workers and rebels get a refusal message, and the click
     * is still consumed.
     */
    private static boolean gift(PlayerInteractEvent.EntityInteract e) {
        if (!(e.getEntity() instanceof class_3222 p) || e.getHand() != class_1268.field_5808
                || !p.method_5715() || !(e.getTarget() instanceof class_1646 v)
                || v.method_6109() || !p.method_6047().method_31574(class_1802.field_8687)) return false;
        if (!canReceiveShoppingGift(v)) {
            p.method_7353(class_2561.method_43471(
                    "message.smartvillagers.business.not_shopper"), true);
            return true;
        }
        // At most 4 coins per click, limited by the held count and the wallet's room. With a
        // wallet of 62 and 10 held, 2 move; with a full wallet the count is 0, nothing moves, and
        // the message is still sent.
        int count = Math.min(4, Math.min(p.method_6047().method_7947(),
                64 - wallet(v)));
        if (count > 0) {
            p.method_6047().method_7934(count);
            EntityData.get(v).method_10569(WALLET, wallet(v) + count);
        }
        p.method_7353(class_2561.method_43469(
                "message.smartvillagers.business.gift", count, wallet(v)), true);
        return true;
    }

    public static boolean onBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!block(event)) return false;
        event.setCancellationResult(class_1269.field_5812);
        return true;
    }

    private static boolean block(PlayerInteractEvent.RightClickBlock e) {
        if (!(e.getEntity() instanceof class_3222 p) || e.getHand() != class_1268.field_5808)
            return false;
        class_3218 level = p.method_51469();
        class_2338 pos = e.getPos();
        class_2680 state = level.method_8320(pos);
        // A shelf opens the container below it. Sneaking with an item in hand is passed through so
        // the normal block interaction can run.
        if (state.method_27852(BusinessProfessions.MARKET_SHELF.get())) {
            if (p.method_5715() && !p.method_6047().method_7960()) return false;
            class_1263 c = storage(level, pos.method_10074());
            if (c instanceof class_3908 menu) {
                p.method_17355(menu);
            } else p.method_7353(
                    class_2561.method_43471("message.smartvillagers.business.shelf"), true);
            return true;
        }
        int kind = state.method_27852(BusinessProfessions.MARKET_DESK.get()) ? 0
                : state.method_27852(BusinessProfessions.RESTAURANT_DESK.get()) ? 1 : -1;
        if (kind < 0) return false;
        class_1646 boss = manager(level, pos, kind);
        // The desk answers only if the manager nearest to it has exactly this block as its
        // station.
        if (boss == null || !pos.equals(station(level, boss))) {
            p.method_7353(
                    class_2561.method_43471("message.smartvillagers.business.no_manager"), true);
            return true;
        }
        class_2487 d = EntityData.get(boss);
        // The first player to use the desk becomes its owner
        String owner = d.method_68564(OWNER, "");
        if (owner.isEmpty()) {
            d.method_10582(OWNER, p.method_5667().toString());
            owner = p.method_5667().toString();
        }
        if (p.method_5715() && p.method_6047().method_7960()) {
            if (!owner.equals(p.method_5667().toString())) {
                p.method_7353(
                        class_2561.method_43471("message.smartvillagers.business.owner"), true);
                return true;
            }
            // Withdraws up to 64 coins. The player's inventory keeps what fits and the leftover
            // stays in money, so taken is what actually moved. Cash is drained before income: with
            // a total of 100, cash 50 and all 64 fitting, cash drops to 0 and income by 14.
            int total = number(boss, CASH) + number(boss, INCOME);
            int amount = Math.min(64, total);
            class_1799 money = new class_1799(class_1802.field_8687, amount);
            p.method_31548().method_7394(money);
            int taken = amount - money.method_7947();
            int cashTaken = Math.min(number(boss, CASH), taken);
            add(boss, CASH, -cashTaken);
            add(boss, INCOME, -(taken - cashTaken));
            p.method_7353(class_2561.method_43469(
                    "message.smartvillagers.business.collected", taken), true);
            return true;
        }
        // Any other click shows the totals, whether the desk passes indoor(), and a help message.
        p.method_7353(class_2561.method_43469(
                "message.smartvillagers.business.status", number(boss, SALES),
                number(boss, CASH), number(boss, INCOME), number(boss, DIRT),
                indoor(level, pos) ? "✓" : "✗"), false);
        p.method_7353(
                class_2561.method_43471("message.smartvillagers.business.help"), false);
        return true;
    }

    /**
     * Ends any reservation the dying villager holds as a waiter and drops its tray meal. Its
     * wallet, cash and income are dropped as coins in stacks of 64 (150 becomes 64, 64 and 22).
     * The three coin keys are then removed so the coins cannot be dropped twice.
     */
    public static void onDrops(LivingDropsEvent e) {
        if (!(e.getEntity() instanceof class_1646 v)) return;
        if (v.method_73183() instanceof class_3218 level) releaseDiner(level, v);
        class_1799 meal = tray(v);
        if (!meal.method_7960()) {
            e.getDrops().add(new class_1542(v.method_73183(), v.method_23317(), v.method_23318(), v.method_23321(), meal));
            clearTray(v);
        }
        int coins = wallet(v) + number(v, CASH) + number(v, INCOME);
        while (coins > 0) {
            int count = Math.min(64, coins);
            e.getDrops().add(new class_1542(v.method_73183(), v.method_23317(), v.method_23318(), v.method_23321(),
                    new class_1799(class_1802.field_8687, count)));
            coins -= count;
        }
        EntityData.get(v).method_10551(WALLET);
        EntityData.get(v).method_10551(CASH);
        EntityData.get(v).method_10551(INCOME);
    }
}
