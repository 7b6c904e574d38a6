/*
 * Declares every gameplay switch and tuning number of the mod as a static handle and builds them
 * all into one ConfigSpec inside a single "work" group. The static initializer runs once, on first
 * use of the class, so every handle and SPEC are assigned before any code can read them. Boolean
 * entries turn whole villager professions on or off. The int and double entries bound walk speed,
 * search radii, cargo sizes, combat damage and how many villagers one work pass updates. SPEC is
 * the built result that holds all of these entries.
 */
package ru.pelrivio.smartvillagers.config;

import ru.pelrivio.smartvillagers.platform.ConfigSpec;

public final class SmartVillagersConfig {
    /**
     * Built last in the static block, after every entry is defined and the group is popped, so it
     * contains all of them.
     */
    public static final ConfigSpec SPEC;

    /**
     * Profession toggles like this one are plain on/off entries, and every define(...) call in
     * this class passes true, so each starts enabled.
     */
    public static final ConfigSpec.BooleanValue FARMERS_HARVEST;
    public static final ConfigSpec.BooleanValue BEEKEEPERS_WORK;
    public static final ConfigSpec.BooleanValue COOKS_WORK;
    public static final ConfigSpec.BooleanValue SCIENTISTS_WORK;
    public static final ConfigSpec.BooleanValue BUSINESSES_WORK;
    public static final ConfigSpec.BooleanValue WOODCUTTERS_WORK;
    public static final ConfigSpec.BooleanValue FISHERS_WORK;
    /**
     * Speed modifier with default 0.45 and an accepted range of 0.2 to 1.25.
     */
    public static final ConfigSpec.DoubleValue WORK_WALK_SPEED;
    /**
     * Measured in game ticks: the default 1,600 is 1,600 / 20 = 80 seconds between catches, and
     * the 24,000 ceiling is 1,200 seconds.
     */
    public static final ConfigSpec.IntValue FISHER_CATCH_INTERVAL_TICKS;
    /**
     * Stored under the key "fisherDailyCatchMaximum", which differs from the field name. With the
     * default 10, each fisherman's daily target falls between 1 and 10 inclusive, and 0 turns the
     * limit off.
     */
    public static final ConfigSpec.IntValue FISHER_DAILY_CATCH_LIMIT;
    /**
     * Counted in food points, from 0 to 128; the default 24 is six 4-point loaves by the entry's
     * own description.
     */
    public static final ConfigSpec.IntValue FARMER_FOOD_RESERVE;
    public static final ConfigSpec.BooleanValue BUILDERS_MINE;
    public static final ConfigSpec.BooleanValue BUILDERS_CONSTRUCT;
    public static final ConfigSpec.BooleanValue GARDENERS_PLANT;
    public static final ConfigSpec.BooleanValue MINERS_WORK;
    /**
     * Accepted depth is 4 to 32, default 12.
     */
    public static final ConfigSpec.IntValue MINER_DEPTH;
    /**
     * Accepted length is 8 to 64, default 32, added after the staircase depth above.
     */
    public static final ConfigSpec.IntValue MINER_TUNNEL_LENGTH;
    /**
     * Accepted radius is 3 to 12, default 6.
     */
    public static final ConfigSpec.IntValue MINER_ORE_RADIUS;
    public static final ConfigSpec.BooleanValue GUARDS_DEFEND;
    public static final ConfigSpec.BooleanValue REBELS_ATTACK;
    /**
     * Accepted range is 1.0 to 20.0 with default 3.0, below the guard default of 5.0.
     */
    public static final ConfigSpec.DoubleValue REBEL_DAMAGE;
    /**
     * Accepted range is 4 to 32, default 16, measured from the camp, or from the rebel itself when
     * it has no job site.
     */
    public static final ConfigSpec.IntValue REBEL_RADIUS;
    public static final ConfigSpec.BooleanValue HEALERS_HEAL;
    public static final ConfigSpec.BooleanValue RESCUERS_WORK;
    public static final ConfigSpec.BooleanValue EXPEDITIONS_ENABLED;
    public static final ConfigSpec.BooleanValue BUILDINGS_UPGRADE;
    public static final ConfigSpec.BooleanValue COURIERS_WORK;
    /**
     * Accepted count is 1 to 16 routes per station, default 8.
     */
    public static final ConfigSpec.IntValue COURIER_MAX_ROUTES;
    /**
     * Accepted distance is 8 to 128, default 48, counted horizontally from the station.
     */
    public static final ConfigSpec.IntValue COURIER_ROUTE_RADIUS;

    /**
     * These entries sit in the same "work" group as the ones above; the blank line only groups
     * them visually.
     */
    public static final ConfigSpec.IntValue WORK_RADIUS;
    public static final ConfigSpec.IntValue GARDEN_RADIUS;
    public static final ConfigSpec.IntValue STORAGE_RADIUS;
    public static final ConfigSpec.IntValue CONSTRUCTION_RADIUS;
    /**
     * Accepted range is 0 to 8, default 2; zero stops new houses but leaves repairs on.
     */
    public static final ConfigSpec.IntValue MAX_BUILDINGS_PER_VILLAGE;
    public static final ConfigSpec.IntValue MAX_CARGO;
    /**
     * At the default 16 and two passes per second, at most 16 × 2 = 32 villager updates happen
     * each second.
     */
    public static final ConfigSpec.IntValue MAX_WORKERS_PER_PASS;
    public static final ConfigSpec.IntValue COMMUNITY_RADIUS;
    /**
     * Whole Minecraft days, 0 to 7, default 1; zero lets an upgrade follow completion without a
     * wait.
     */
    public static final ConfigSpec.IntValue UPGRADE_DELAY_DAYS;
    /**
     * Same 1.0 to 20.0 range as rebel damage, with the higher default of 5.0.
     */
    public static final ConfigSpec.DoubleValue GUARD_DAMAGE;
    /**
     * Accepted range is 1 to 32, default 8: a source holding 20 items keeps 8 and leaves 12 as
     * surplus to move.
     */
    public static final ConfigSpec.IntValue COURIER_RESERVE;

    static {
        // Each comment(...) call is chained straight into the entry it labels, so move a comment
        // and its define together.
        ConfigSpec.Builder builder = new ConfigSpec.Builder();
        // Every entry below is defined inside this one "work" group until pop() closes it.
        builder.comment("Smart Villagers common settings").push("work");
        FARMERS_HARVEST = builder
                .comment("Allow farmer villagers to harvest mature crops and replant them.")
                .define("farmersHarvest", true);
        BEEKEEPERS_WORK = builder
                .comment("Allow beekeepers to borrow bottles/shears, harvest ripe smoked hives and return their cargo.")
                .define("beekeepersWork", true);
        COOKS_WORK = builder
                .comment("Allow cooks to take small food batches from village storage, prepare them at a kitchen table, and return the meals.")
                .define("cooksWork", true);
        SCIENTISTS_WORK = builder
                .comment("Allow scientists to run supplied experiments inside equipped laboratories.")
                .define("scientistsWork", true);
        BUSINESSES_WORK = builder
                .comment("Allow market and restaurant managers, cashiers, janitors and waiters to operate supplied businesses.")
                .define("businessesWork", true);
        WOODCUTTERS_WORK = builder
                .comment("Allow dedicated lumberjacks and legacy fletcher workers to cut natural tree logs.")
                .define("woodcuttersWork", true);
        FISHERS_WORK = builder
                .comment("Allow fishermen at their claimed barrels to fish at player-selected water using real fishing rods.")
                .define("fishersWork", true);
        WORK_WALK_SPEED = builder
                .comment("Maximum movement speed modifier for normal Smart Villagers work. Emergency "
                        + "fire escape, combat and rescue keep their own speeds.")
                .defineInRange("workWalkSpeed", 0.45D, 0.2D, 1.25D);
        FISHER_CATCH_INTERVAL_TICKS = builder
                .comment("Minimum game ticks between a fisherman's real catches. The first cast still uses "
                        + "the native fishing wait and rod enchantments. 20 ticks = one second.")
                .defineInRange("fisherCatchIntervalTicks", 1_600, 0, 24_000);
        FISHER_DAILY_CATCH_LIMIT = builder
                .comment("Each fisherman samples a persistent daily fish target from 1 to this maximum, "
                        + "inclusive. Only actual fish items count; junk and treasure are preserved. Zero "
                        + "disables the daily fish limit.")
                .defineInRange("fisherDailyCatchMaximum", 10, 0, 64);
        FARMER_FOOD_RESERVE = builder
                .comment("Food points a farmer keeps from real harvested crops for eating, breeding and "
                        + "sharing. Bread is worth4; carrots, potatoes and beetroot1. Zero disables this "
                        + "extra reserve.")
                .defineInRange("farmerFoodReserve", 24, 0, 128);
        BUILDERS_MINE = builder
                .comment("Allow mason villagers to work as builders and mine exposed stone, coal, iron, copper, and clay in covered mines.")
                .define("buildersMine", true);
        BUILDERS_CONSTRUCT = builder
                .comment("Allow mason villagers to build projects explicitly started by a player using the bell planner.")
                .define("buildersConstruct", true);
        GARDENERS_PLANT = builder
                .comment("Allow shepherd villagers to work as gardeners, taking saplings and flowers from storage and planting them outdoors.")
                .define("gardenersPlant", true);
        MINERS_WORK = builder
                .comment("Allow toolsmith villagers to work as dedicated miners in exposed, covered mines.")
                .define("minersWork", true);
        MINER_DEPTH = builder
                .comment("Maximum descending staircase depth for a dedicated miner's own mine.")
                .defineInRange("minerDepth", 12, 4, 32);
        MINER_TUNNEL_LENGTH = builder
                .comment("Maximum horizontal tunnel extension after the staircase.")
                .defineInRange("minerTunnelLength", 32, 8, 64);
        MINER_ORE_RADIUS = builder
                .comment("Loaded-block radius for reachable exposed ore around a dedicated miner.")
                .defineInRange("minerOreRadius", 6, 3, 12);
        GUARDS_DEFEND = builder
                .comment("Allow guards, armorers and weaponsmiths to fight nearby monsters and hostile rebels.")
                .define("guardsDefend", true);
        REBELS_ATTACK = builder
                .comment("Allow adult rebels recruited at rebel camps to attack other villagers. Guards defend against enabled rebels.")
                .define("rebelsAttack", true);
        REBEL_DAMAGE = builder
                .comment("Damage dealt by a rebel per strike, at most once per second.")
                .defineInRange("rebelDamage", 3.0D, 1.0D, 20.0D);
        REBEL_RADIUS = builder
                .comment("Maximum target distance from a rebel's camp, or from the rebel if it has no job site.")
                .defineInRange("rebelRadius", 16, 4, 32);
        HEALERS_HEAL = builder
                .comment("Allow cleric villagers to heal injured villagers and survival players.")
                .define("healersHeal", true);
        RESCUERS_WORK = builder
                .comment("Allow leatherworker villagers to rescue critically injured villagers and guide them back to the bell.")
                .define("rescuersWork", true);
        EXPEDITIONS_ENABLED = builder
                .comment("Allow cartographer villagers to travel on safe daytime resource expeditions.")
                .define("expeditionsEnabled", true);
        BUILDINGS_UPGRADE = builder
                .comment("Allow builders to add a reinforced second-tier roof to completed Smart Villagers houses.")
                .define("buildingsUpgrade", true);
        COURIERS_WORK = builder
                .comment("Allow dedicated courier villagers to carry real items along player-configured chest and barrel delivery routes.")
                .define("couriersWork", true);
        COURIER_MAX_ROUTES = builder
                .comment("Maximum player-configured delivery routes per courier station.")
                .defineInRange("courierMaxRoutes", 8, 1, 16);
        COURIER_ROUTE_RADIUS = builder
                .comment("Maximum horizontal distance of route endpoints from their courier station. "
                        + "Endpoints must be loaded.")
                .defineInRange("courierRouteRadius", 48, 8, 128);
        WORK_RADIUS = builder
                .comment("Horizontal search radius for crops and natural trees.")
                .defineInRange("workRadius", 14, 6, 32);
        GARDEN_RADIUS = builder
                .comment("Horizontal radius in which gardeners search for planting spaces and plant supplies.")
                .defineInRange("gardenRadius", 12, 6, 24);
        STORAGE_RADIUS = builder
                .comment("Horizontal search radius for a chest or barrel.")
                .defineInRange("storageRadius", 24, 8, 48);
        CONSTRUCTION_RADIUS = builder
                .comment("Maximum distance from a village bell at which builders may create houses.")
                .defineInRange("constructionRadius", 32, 16, 64);
        MAX_BUILDINGS_PER_VILLAGE = builder
                .comment("Maximum number of Smart Villagers houses around one bell. Set to zero to disable new houses while keeping repairs enabled.")
                .defineInRange("maxBuildingsPerVillage", 2, 0, 8);
        MAX_CARGO = builder
                .comment("Workers deliver cargo after collecting this many items.")
                .defineInRange("maxCargo", 12, 1, 64);
        MAX_WORKERS_PER_PASS = builder
                .comment("Maximum villagers updated in one level work pass. A pass occurs twice per second.")
                .defineInRange("maxWorkersPerPass", 16, 1, 64);
        COMMUNITY_RADIUS = builder
                .comment("Radius used by guards, healers, rescuers, and expedition staging.")
                .defineInRange("communityRadius", 24, 8, 64);
        UPGRADE_DELAY_DAYS = builder
                .comment("Minecraft days builders wait before upgrading a newly completed house.")
                .defineInRange("upgradeDelayDays", 1, 0, 7);
        GUARD_DAMAGE = builder
                .comment("Damage dealt by a villager guard per strike.")
                .defineInRange("guardDamage", 5.0D, 1.0D, 20.0D);
        COURIER_RESERVE = builder
                .comment("Items a courier leaves in the source storage before moving the surplus elsewhere.")
                .defineInRange("courierReserve", 8, 1, 32);
        // pop() balances the earlier push("work"), so build() runs with no group left open.
        builder.pop();
        SPEC = builder.build();
    }

    /**
     * Private constructor; the class only holds static handles and is never instantiated.
     */
    private SmartVillagersConfig() {
    }
}
