/*
 * Supplies the text of an in-game villager guide in English or Russian, as an ordered list of
 * titled sections, and turns it into pages. The public methods form one chain: pages calls layout,
 * layout calls sections, and sections picks one of two private builders by an exact language code.
 * layout passes the chosen sections to GuidePaginator.paginate together with a word for continued
 * content in the same language, and pages keeps only each page's text. No state is kept between
 * calls, so each call builds the section list again and lays it out again.
 */
package ru.pelrivio.smartvillagers.tutorial;

import java.util.List;

/**
 * Language-specific guide text and its page layout.
 */
public final class GuideContent {
    /**
     * The private constructor, together with the final class, means no instance can exist. Every
     * entry point is static and works only from its argument, so callers never need setup or a
     * required order of calls.
     */
    private GuideContent() {
    }

    /**
     * Returns the guide's sections for a language code, and is the one place that checks the code.
     * layout and pages both reach the text through this method, so any language they accept is the
     * one accepted here. Each call returns a newly built list from the matching builder. The list
     * comes from List.of, so it cannot be modified and holds no null entries. Callers that want to
     * change the order or add an entry must copy it first.
     */
    public static List<GuidePaginator.Section> sections(String language) {
        // The switch expression matches the string exactly and is case-sensitive. "en" is
        // accepted, but "EN", " en" or "en_us" fall to the default branch. The switch has no case
        // null, so a null language throws NullPointerException when the switch runs, before any
        // branch is chosen, and not the IllegalArgumentException below. Callers passing a code
        // taken from user input have to normalise it first.
        return switch (language) {
            // English text is returned only for the two-letter code "en". The guide text itself
            // tells players to run /villagerguide en, so that command argument and this case label
            // have to match by hand.
            case "en" -> english();
            // Russian text is returned only for "ru". The guide text refers players to
            // /villagerguide ru, which must match this label.
            case "ru" -> russian();
            // Any other non-null code fails here instead of falling back to English. The message
            // lists the two codes the switch accepts. Because layout and pages both go through
            // this method, they fail the same way for an unknown code.
            default -> throw new IllegalArgumentException("Guide language must be en or ru");
        };
    }

    /** Paginates the sections of the given language with a localized continuation label. */
    public static List<GuidePaginator.Page> layout(String language) {
        // The arguments are evaluated left to right, so sections(language) runs before the
        // ternary. A null code or an unknown code therefore throws inside sections, and the equals
        // call is reached only with "en" or "ru". For example, "ru" picks the Russian word and
        // "en" picks "continued". "continued" is never used for an unsupported language, because
        // such a call has already failed. A language added to the switch would also need its own
        // branch here, or it would get the English word.
        return GuidePaginator.paginate(
                sections(language),
                language.equals("ru") ? "продолжение" : "continued");
    }

    /** Plain text of each laid-out page. */
    public static List<String> pages(String language) {
        // Builds the full layout and keeps only each page's text, in the order the pages are
        // returned. Stream.toList gives an unmodifiable list. Nothing is cached, so every call
        // rebuilds the sections and paginates them again. Callers that need both the Page objects
        // and their text should call layout once and read text() from it, rather than calling both
        // methods.
        return layout(language).stream().map(GuidePaginator.Page::text).toList();
    }

    /**
     * Builds the English guide. Each Section takes a title and a body. Every body is a Java text
     * block whose shared leading indentation is stripped, and an empty line inside it stays as a
     * blank line between paragraphs. The closing delimiter sits on the last line of text, so no
     * body ends with a line break. Bodies hold command names (/villagerrecipes, /smartvillagers
     * status, /villager ai-status), the server setting workWalkSpeed and the environment variable
     * OPENAI_API_KEY as plain words. Nothing in this file checks them against real commands or
     * settings, so a rename elsewhere needs a matching edit here and in the Russian text.
     */
    private static List<GuidePaginator.Section> english() {
        // The order of entries is the order in which sections are handed to the paginator, so
        // moving an entry moves its text in the book. The list is not tied to the Russian one by
        // index or key, so a section added to one language is not added to the other. Numbers in
        // the text are plain words, such as the 1-10 daily fish limit, the 80 seconds between
        // catches, the 12-block mentor range and the mine ranges 1-15, 1-64 and 1-32. They are not
        // read from any setting, so a change to those rules elsewhere needs a matching edit in
        // both builders.
        return List.of(
                new GuidePaginator.Section("SMART VILLAGERS", """
                        Welcome! This mod gives villagers useful jobs.

                        They work during the day, gather resources, and deliver them to nearby chests or barrels."""),

                new GuidePaginator.Section("GETTING STARTED", """
                        1. Use an unemployed adult villager. A green-coated nitwit cannot take a job. Keep a clear path to its job block.

                        2. Let it claim the job during the day. Keep its real tools and supplies in nearby storage.

                        3. Ask about work with sneak-right-click. Check the worker’s status when it stops."""),

                new GuidePaginator.Section("RECIPES AND HELP", """
                        Run /villagerrecipes to see workplace recipes as real item icons in a crafting grid. Choose a block, then inspect its ingredients and output.

                        Need another guide? Use /villagerguide en for English or /villagerguide ru for Russian. Each book contains one language."""),

                new GuidePaginator.Section("FARMER", """
                        Place a composter for an unemployed adult. Provide mature crops, farmland, water and a nearby chest or barrel. Keep the route clear.

                        Farmers replant, keep a food reserve and put spare produce in storage. Three real wheat can become one bread.

                        If a villager tramples farmland, the farmer can retill it with a hoe. To deliver one automatically, enable the courier supply network, link a source with hoes and the farm chest or barrel as a destination."""),

                new GuidePaginator.Section("FARM APPRENTICES", """
                        Adult farmers learn during a successful harvest with an awake adult farmer mentor within 12 blocks. A farmer can mentor at trade level 3+, after 32 successful harvests, or after completing an apprenticeship.

                        The first crop harvested 16 times under supervision becomes the specialty. Every fourth harvest of that crop adds one item if cargo has room. The skill stays. Ask about Work to see progress."""),

                new GuidePaginator.Section("FARMER FOOD SHARING", """
                        By default a farmer saves up to 6 bread or 24 root vegetables. It can share part with a hungry adult nearby while keeping food for itself.

                        Sharing uses real food. Breeding still needs available suitable beds and the normal Minecraft conditions. The server can change the reserve."""),

                new GuidePaginator.Section("WORKER JOBS", """
                        Farmers use composters. Lumberjacks use a Chopping Bench and cut natural trees. A shepherd can work as a gardener, planting flowers and saplings.

                        Keep the job block and check its work setup."""),

                new GuidePaginator.Section("FISHERMAN", """
                        Give a fisherman a barrel and store a fishing rod nearby.

                        Sneak-right-click the barrel empty-handed. Select water and start. Keep a clear dry bank."""),

                new GuidePaginator.Section("FISHING CATCH", """
                        The fisherman casts, waits and returns the catch and rod. Rods wear out.

                        Vanilla loot and enchantments apply. Treasure needs open water. Couriers can deliver fish."""),

                new GuidePaginator.Section("FISHING PACE", """
                        Each Minecraft day, a fisherman gets a random limit of 1-10 fish. Junk and treasure do not count. The daily limit survives reloads.

                        At least 80 seconds between catches. The rod returns to storage during breaks. The server can change the maximum."""),

                new GuidePaginator.Section("BUILDER", """
                        A mason with a stonecutter waits for your building order.

                        Shift-right-click a bell, choose a plan and press Start. No house starts automatically."""),

                new GuidePaginator.Section("BUILD A HOUSE", """
                        1. Place a village bell.
                        2. Leave a flat, open area nearby.
                        3. Put logs and cobblestone in a chest.
                        4. Give a villager the mason profession.

                        Then shift-right-click the bell, choose a plan and press Start."""),

                new GuidePaginator.Section("BELL CONTROLS", """
                        Sneak and right-click a village bell to open the control menu.

                        Choose a blueprint, position and workers. Press Start to build, Pause to wait, or Cancel to end the project."""),

                new GuidePaginator.Section("BUILDING PLANNER", """
                        Shift-right-click a bell. Choose a building or schematic, location and 1-8 masons. Preview first, then start.

                        Place supplies in chests or barrels within 8 blocks. Pause and resume in the same menu."""),

                new GuidePaginator.Section("VILLAGE MAINTENANCE", """
                        Shift-right-click a bell and open Village Maintenance. Link a chest or barrel within 8 blocks. Mark cobblestone road blocks, oak fences or torches within 32 blocks. Use the same height for a straight row.

                        A mason with a stonecutter builds or replaces marked blocks during the day, using real items. Work runs while the plan owner is in the same world. Link this chest as a destination on a courier's supply network to restock it."""),

                new GuidePaginator.Section("MINER", """
                        Mining Station: 3 cobblestone, 2 planks, 1 iron ingot and 1 torch. Place it near an unemployed adult.

                        Put a pickaxe in a nearby chest or barrel. Leave free slots for the loot."""),

                new GuidePaginator.Section("THE MINER'S MINE", """
                        The miner digs a walkable descending passage, extends a tunnel and adds side branches. He can reuse compatible stairs within 6 blocks horizontally and 2 vertically of the station. Loot goes to storage.

                        Iron, diamond or netherite pickaxes are needed for valuable ores."""),

                new GuidePaginator.Section("MINING PANEL", """
                        Craft: 4 planks, 2 iron, redstone, paper and a compass.

                        Place within 32 blocks of a Mining Station. Right-click the panel and choose the station."""),

                new GuidePaginator.Section("MINE DIMENSIONS", """
                        Lower work area:
                        Width: 1-15
                        Length: 1-64
                        Depth: 1-32

                        Start/pause at the panel. Resizing waits for the miner to return with his tool and loot."""),

                new GuidePaginator.Section("MINING COBBLESTONE", """
                        To collect cobblestone, let the miner excavate natural stone using a pickaxe without Silk Touch. The stone drops real cobblestone, which goes to storage.

                        Silk Touch returns stone instead. A flat field without stone will not create cobblestone. Miners protect player buildings and do not farm placed cobblestone."""),

                new GuidePaginator.Section("MINER QUICK CHECK", """
                        1. Mining Station and claimed miner job.
                        2. Nearby chest or barrel: pickaxe and free slots.
                        3. Leave dry ground near the station. The miner can dig its own entrance.
                        4. Mining Controller within 32 blocks: choose station, set width, length and depth, then Start.
                        5. Work during the day. Read the panel status before changing the setup."""),

                new GuidePaginator.Section("LUMBERJACK", """
                        An unemployed adult claims a Lumberjack Station and gets its outfit and trades.

                        Right-click: mark two area corners, choose wood and press Start."""),

                new GuidePaginator.Section("FORESTRY SUPPLIES", """
                        Store an axe and matching saplings nearby. Leave space for logs and the axe.

                        The marked area must contain the whole tree. Controls include Pause."""),

                new GuidePaginator.Section("SMITH", """
                        Craft a Forge Station with 2 iron ingots, a furnace and 5 stone.

                        Place it by an unemployed adult villager.

                        Keep repair materials in a nearby chest or barrel."""),

                new GuidePaginator.Section("FORGE SETUP", """
                        Sneak-right-click the forge.

                        1. Workshop store: chest/barrel within 6 blocks.
                        2. Courier station.
                        3. Add worker store: select tool chests.

                        Enable the service."""),

                new GuidePaginator.Section("SMITH APPRENTICES", """
                        An adult smith learns while repairing tools if an awake adult smith mentor is within 12 blocks. A smith can mentor at trade level 3+, after 24 repair steps paid with materials, or after completing an apprenticeship.

                        After 12 supervised repair steps, each material restores up to a third of a tool's durability instead of a quarter. The skill stays. Ask about Work to see progress."""),

                new GuidePaginator.Section("FORGE DELIVERIES", """
                        The smith and courier must claim their stations. Worker stores and the forge must be within courier range.

                        Tools with 25% durability or less are collected. The courier returns repaired tools to the original store. Leave free slots and clear paths."""),

                new GuidePaginator.Section("REPAIR QUEUE", """
                        The forge menu lists each tool, its delivery stage, remaining durability and original return store.

                        An entry at the workshop also shows its repair material."""),

                new GuidePaginator.Section("REPAIR MATERIALS", """
                        One material restores up to 25% durability in 10 seconds of work. Use planks for wood, cobblestone for stone, ingots for copper/iron/gold/netherite, diamonds for diamond, string for rods, and iron for shears.

                        Enchantments and custom names are preserved."""),

                new GuidePaginator.Section("COURIER", """
                        Courier Station: 6 planks + 2 paper + 1 compass. An unemployed adult can claim it.

                        The courier has a blue outfit, individual trades and player-assigned deliveries. Right-click the station to configure routes."""),

                new GuidePaginator.Section("DELIVERY ROUTES", """
                        Choose Add at the station. Right-click a source chest/barrel, then a destination.

                        Hold an item when choosing Add to start with that item. Empty hand starts an unrestricted route."""),

                new GuidePaginator.Section("ROUTE FILTER", """
                        Open Filter next to a route. Hold each item you want delivered and choose Add held item. Remove entries from the list or choose Allow all.

                        Example: add cod and salmon to leave the fishing rod in the barrel."""),

                new GuidePaginator.Section("AUTO SUPPLIES", """
                        Courier Station: open Automatic supplies. Link source and destination stores, then enable orders.

                        Destinations belong by an active building bell or in a restaurant kitchen."""),

                new GuidePaginator.Section("SUPPLY CHAINS", """
                        Couriers carry only requested shortages. Keep work paths clear.

                        A working lumberjack makes 4 matching planks from 1 log at the bench. Restaurant cooks turn delivered raw fish into meals."""),

                new GuidePaginator.Section("BEEKEEPER", """
                        Apiary Table: 3 honeycombs + 5 planks. Place it near an unemployed adult.

                        Add hives with bees and flowers. A ripe hive needs smoke from a lit campfire below before harvesting."""),

                new GuidePaginator.Section("APIARY SUPPLIES", """
                        Put glass bottles or shears in a chest.

                        Bottle: 1 honey bottle. Shears: 3 honeycombs.

                        Borrowed shears return with 1 durability used. Leave free slots for the harvest."""),

                new GuidePaginator.Section("COOK", """
                        Kitchen Table: 1 smoker + 5 planks. Place it near an unemployed adult.

                        Put raw meat, fish, potatoes, kelp, or wheat in a nearby chest or barrel. The cook prepares up to four portions and returns every meal to storage."""),

                new GuidePaginator.Section("GUARD", """
                        Guard Post: 1 target + 5 planks. Place it near an unemployed adult.

                        The guard seeks nearby monsters and fights them. Armorers and weaponsmiths continue to defend the village too."""),

                new GuidePaginator.Section("REBEL", """
                        Rebel Camp: 1 red banner + 5 planks. An unemployed adult can claim it.

                        Rebels hurt and kill villagers. Guards fight back. Remove an untraded rebel's camp to let it leave the job."""),

                new GuidePaginator.Section("NEW WORKPLACES", """
                        The bell planner now includes a laboratory, market and restaurant. Start each project yourself, or build and equip a suitable room by hand."""),

                new GuidePaginator.Section("SCIENTIST", """
                        Place a Lab Table for an unemployed adult. Experiments need a finished lab, a Specimen Terrarium and supplied storage."""),

                new GuidePaginator.Section("LAB EQUIPMENT", """
                        Use a 9x9 room: solid floor and roof, walls, 4 glass blocks, 2 bookshelves and a brewing stand. Keep a clear path to the table."""),

                new GuidePaginator.Section("EXPERIMENTS", """
                        Store wheat seeds, sugar or redstone. The scientist consumes a batch and produces bone meal, slime or glowstone dust. Leave room for results."""),

                new GuidePaginator.Section("MARKET STAFF", """
                        Place a Market Desk, Cash Register and Cleaning Station in a finished shop. Unemployed adults claim manager, cashier and janitor jobs."""),

                new GuidePaginator.Section("MARKET SHELVES", """
                        Put a chest or barrel directly below each Market Shelf and stock it with goods. Right-click the shelf to open its stock."""),

                new GuidePaginator.Section("CUSTOMER WALLETS", """
                        Shift-right-click a villager with an emerald to give it shopping money. Purchases spend real emeralds and remove real stock."""),

                new GuidePaginator.Section("MANAGER & JANITOR", """
                        The manager earns a share of actual sales. Skilled staff improve service. Visitors create dirt; the janitor cleans it to keep service running."""),

                new GuidePaginator.Section("RESTAURANT", """
                        Build a Restaurant Desk, Serving Station and kitchen. Stock prepared meals. Waiters carry food to customers; cooks can replenish supplies."""),

                new GuidePaginator.Section("PROFESSION TRADES", """
                        Right-click a villager to trade. Keep the job block for restocking.

                        Market and restaurant staff offer job-related trades. For instance, check a janitor for cleaning supplies and a waiter for meals."""),

                new GuidePaginator.Section("THE MAYOR", """
                        A village with at least 3 adults elects its most experienced resident as mayor.

                        Every minute the mayor checks shared wood and stone, then chooses building, mining, or balanced priority. The mayor meets residents at the bell."""),

                new GuidePaginator.Section("VILLAGE TEAM", """
                        Miner — a separate mining profession with its own station, outfit and trades.

                        Guard — a dedicated guard, armorer, or weaponsmith who fights monsters.

                        Healer — a cleric who restores health."""),

                new GuidePaginator.Section("RESCUE & EXPEDITIONS", """
                        Leatherworkers rescue badly injured villagers and guide them to the bell.

                        Cartographers travel on expeditions and return with useful resources."""),

                new GuidePaginator.Section("STORAGE & REPAIRS", """
                        Place chests or barrels near work areas. All worker jobs use the shared supply of resources.

                        Builders use resources for your projects. Finished houses are not automatically repaired or upgraded."""),

                new GuidePaginator.Section("QUESTS & REPUTATION", """
                        Hold paper and sneak-right-click a villager to take or turn in a quest.

                        Quests and trades raise reputation with that village. Attacking its residents lowers it. Villages track your reputation separately."""),

                new GuidePaginator.Section("REPUTATION HISTORY", """
                        Run /smartvillagers reputation near a bell. Use the chat buttons to view the last 20 changes for that village or hide the current score.

                        History starts after the update. Your display setting is personal."""),

                new GuidePaginator.Section("VILLAGE GROWTH", """
                        Completed houses, roof upgrades, and quests add prosperity.

                        Settlement → Village → Town → City. Each stage lets builders create more houses.

                        Check with /smartvillagers village."""),

                new GuidePaginator.Section("VILLAGE FESTIVALS", """
                        Every few days villagers gather at the bell for a fair. A wedding may occur when enough adults live nearby.

                        Defeating the last nearby raider starts a 90-second victory festival and adds prosperity."""),

                new GuidePaginator.Section("TALK TO VILLAGERS", """
                        1. Stand near a villager.
                        2. Shift-right-click them.
                        3. Choose a topic in the menu.

                        Buttons stay in the menu.
                        Custom question:
                        /villager say <message>."""),

                new GuidePaginator.Section("DIALOGUE MODE", """
                        Bottom buttons choose local or cloud mode. Green is active.

                        Local works offline. Cloud uses AI and requires API setup.

                        You can also use /villager mode local or /villager mode cloud."""),

                new GuidePaginator.Section("CLOUD AI SETUP", """
                        1. Close Minecraft and its launcher.
                        2. Set OPENAI_API_KEY on the server PC.
                        3. Restart the launcher and game.
                        4. Run:
                        /villager ai-status

                        Never put your secret key in chat. API use may cost money."""),

                new GuidePaginator.Section("AI HELP", """
                        Not configured: set the key, then restart the launcher.

                        No reply: check internet, API balance, model, and /villager ai-status.

                        AI receives your message, name, and limited village context."""),

                new GuidePaginator.Section("USEFUL COMMANDS", """
                        /smartvillagers status
                        Workers, cargo, buildings.

                        /smartvillagers reputation
                        Your reputation in the nearest village.

                        /smartvillagers quest
                        Current quest."""),

                new GuidePaginator.Section("MORE COMMANDS", """
                        /smartvillagers quest cancel
                        Cancels a lost quest.

                        /villager ai-status
                        Checks cloud AI without showing your key.

                        Enjoy growing your village!"""),

                new GuidePaginator.Section("FIRE SAFETY", """
                        Burning villagers run to nearby reachable shallow water.

                        Work pauses; tools and cargo stay with them. Keep a clear path to the water."""),

                new GuidePaginator.Section("CALMER WORK", """
                        Normal job movement is slower by default. The server can adjust workWalkSpeed. Emergency movement, such as escaping fire, remains urgent.

                        Workers can pause because of time of day, full storage, missing tools or a blocked route. Ask about work and read the station or controller status."""),

                new GuidePaginator.Section("PROGRESS & HELP", """
                        Keep job blocks for trading and restocking. Ask a worker about its needs with Shift-right-click. Staff gain experience by completing useful work.""")
        );
    }

    /**
     * Builds the Russian guide with the same Section constructor and the same text-block rules as
     * the English builder. Titles are upper-case Cyrillic, and the bodies use «» quotes for menu
     * labels such as «Начать стройку». Its opening title is the only title in this list with an
     * embedded \n line break, so it holds two lines, while the English opening title holds one.
     * The text repeats the same command names, workWalkSpeed and OPENAI_API_KEY in Latin letters,
     * so they stay the same as in English and need the same edits if they change.
     */
    private static List<GuidePaginator.Section> russian() {
        // The entries follow the same topics in the same sequence as the English list, but each is
        // written separately. Several are shorter or reworded; for example, the dialogue-mode
        // entry gives only /villager mode, while the English one gives both local and cloud forms.
        // Because List.of rejects null elements, every entry here must be a real Section, and an
        // edit that leaves a null fails when this method is called.
        return List.of(
                new GuidePaginator.Section("SMART VILLAGERS\nРУССКИЙ ТУТОРИАЛ", """
                        Добро пожаловать! Этот мод добавляет жителям полезные профессии.

                        Они работают днём, добывают ресурсы и относят их в ближайшие сундуки или бочки."""),

                new GuidePaginator.Section("С ЧЕГО НАЧАТЬ", """
                        1. Нужен взрослый безработный житель. Нищий в зелёной одежде профессию не получит. Оставь проход к рабочему блоку.

                        2. Дай жителю занять место днём. Положи настоящие инструменты и материалы в хранилище рядом.

                        3. Shift + ПКМ по жителю: спроси о работе. Если он остановился, прочитай его статус."""),

                new GuidePaginator.Section("РЕЦЕПТЫ И ПОМОЩЬ", """
                        Команда /villagerrecipes показывает рецепты рабочих блоков: настоящие значки предметов в сетке крафта. Выбери блок и посмотри ингредиенты и результат.

                        Повторно получить книгу: /villagerguide ru — русская, /villagerguide en — английская. В каждой книге только один язык."""),

                new GuidePaginator.Section("ФЕРМЕР", """
                        Поставь компостер для взрослого безработного. Нужны зрелые посевы, грядки, вода и сундук или бочка рядом. Оставь проход.

                        Фермер сажает заново, оставляет запас еды и складывает лишний урожай. Из трёх настоящих единиц пшеницы получается один хлеб.

                        Если житель вытопчет грядку, фермер восстановит её мотыгой. Для доставки включи сеть снабжения курьера и подключи склад с мотыгами как источник, а сундук или бочку у компостера как получателя."""),

                new GuidePaginator.Section("УЧЕНИКИ ФЕРМЕРА", """
                        Взрослый фермер учится при сборе урожая, если не дальше 12 блоков есть бодрствующий взрослый фермер-наставник. Наставником может стать фермер с уровнем торговли от 3, после 32 сборов или после своего обучения.

                        Культура, собранная 16 раз с наставником, становится специализацией. Каждый четвёртый сбор этой культуры даёт одну дополнительную единицу, если есть место. Навык сохраняется. Прогресс виден в диалоге «Работа»."""),

                new GuidePaginator.Section("ЕДА ФЕРМЕРА", """
                        По умолчанию фермер запасает до 6 хлебов или 24 корнеплодов. Часть еды он может передать голодному взрослому рядом, сохранив еду для себя.

                        Передаются настоящие продукты. Для размножения нужны свободные подходящие кровати и обычные условия Minecraft. Размер запаса настраивается на сервере."""),

                new GuidePaginator.Section("ПРОФЕССИИ", """
                        Фермеру нужен компостер. Лесоруб работает у верстака лесоруба и рубит природные деревья. Пастух может работать садоводом: сажать цветы и саженцы.

                        Сохраняй рабочий блок и проверь настройки работы."""),

                new GuidePaginator.Section("РЫБАК", """
                        Рыбаку нужны своя бочка и удочка в хранилище рядом.

                        Shift + ПКМ пустой рукой по бочке: выбери воду и начни рыбалку. Нужен сухой берег."""),

                new GuidePaginator.Section("УЛОВ", """
                        Рыбак ждёт поклёвку, затем относит улов и удочку на склад. Удочка изнашивается.

                        Чары учитываются. Сокровищам нужен открытый водоём. Курьер может доставлять рыбу."""),

                new GuidePaginator.Section("ТЕМП РЫБАЛКИ", """
                        На каждые игровые сутки рыбак получает случайный лимит от 1 до 10 рыб. Мусор и сокровища не учитываются. Лимит сохраняется при перезаходе.

                        Между поклёвками не меньше 80 секунд. На перерыве удочка возвращается на склад. Максимум задаётся на сервере."""),

                new GuidePaginator.Section("СТРОИТЕЛЬ", """
                        Каменщик с камнерезом ждёт твоего задания.

                        Shift + ПКМ по колоколу: выбери проект и нажми «Начать стройку». Сам дома не начинает."""),

                new GuidePaginator.Section("КАК ПОСТРОИТЬ ДОМ", """
                        1. Поставь колокол.
                        2. Оставь рядом ровное место.
                        3. Положи брёвна и булыжник в сундук.
                        4. Сделай жителя каменщиком.

                        Затем Shift + ПКМ по колоколу: выбери проект и нажми «Начать стройку»."""),

                new GuidePaginator.Section("УПРАВЛЕНИЕ КОЛОКОЛОМ", """
                        Shift + ПКМ по колоколу. Выбери схему, место и строителей. Нажми «Начать стройку». Проект можно приостановить или отменить."""),

                new GuidePaginator.Section("СТРОЙКА", """
                        Shift + ПКМ по колоколу. Выберите здание, место и 1-8 каменщиков. Проверьте схему и нажмите старт.

                        Материалы: сундуки и бочки в 8 блоках. В меню есть пауза и продолжение."""),

                new GuidePaginator.Section("ОБСЛУЖИВАНИЕ ДЕРЕВНИ", """
                        Shift + ПКМ по колоколу. Открой «Обслуживание деревни». Выбери сундук или бочку в 8 блоках. Отметь булыжную дорогу, дубовый забор или факелы в 32 блоках. Ряд ставится на одной высоте.

                        Каменщик с камнерезом днём ставит и восстанавливает отмеченные блоки за реальные материалы. Владелец плана должен быть в том же мире. Свяжи склад с сетью курьера как получателя."""),

                new GuidePaginator.Section("СТАНЦИЯ ШАХТЁРА", """
                        Крафт: 3 булыжника, 2 доски, 1 железный слиток и 1 факел. Поставь рядом со взрослым безработным.

                        В сундук рядом положи кирку и оставь свободное место для добычи."""),

                new GuidePaginator.Section("ШАХТА ШАХТЁРА", """
                        Шахтёр копает ступенчатый спуск, основной тоннель и боковые выработки. Может использовать подходящий спуск в пределах 6 блоков по горизонтали и 2 по высоте от станции. Добычу относит на склад.

                        Для ценных руд нужна железная, алмазная или незеритовая кирка."""),

                new GuidePaginator.Section("ПУЛЬТ ШАХТЁРА", """
                        Крафт: 4 доски, 2 железа, редстоун, бумага и компас.

                        Поставь в пределах 32 блоков от станции. Нажми ПКМ по пульту и выбери станцию."""),

                new GuidePaginator.Section("РАЗМЕРЫ ШАХТЫ", """
                        Нижняя выработка:
                        Ширина: 1-15
                        Длина: 1-64
                        Глубина: 1-32

                        Старт и пауза — в пульте. Новые размеры применятся после возврата жителя с грузом."""),

                new GuidePaginator.Section("ДОБЫЧА БУЛЫЖНИКА", """
                        Пусть шахтёр копает природный камень киркой без «Шёлкового касания». Камень даёт настоящий булыжник, который житель относит на склад.

                        «Шёлковое касание» даёт камень. На равнине без камня булыжник не появится. Шахтёры берегут постройки игрока и не добывают поставленный булыжник."""),

                new GuidePaginator.Section("ПРОВЕРКА ШАХТЁРА", """
                        1. Станция шахтёра и занятая профессия.
                        2. Сундук или бочка рядом: кирка и свободные ячейки.
                        3. Оставь сухое место у станции. Шахтёр сам может выкопать вход.
                        4. Пульт в пределах 32 блоков: выбери станцию, размеры и глубину, нажми «Старт».
                        5. Работать нужно днём. Перед изменением настройки прочитай статус пульта."""),

                new GuidePaginator.Section("ЛЕСОРУБ", """
                        Безработный занимает верстак лесоруба. У него свои форма и торги.

                        ПКМ: отметь два угла участка, выбери породу и нажми «Начать»."""),

                new GuidePaginator.Section("ЗАПАСЫ ЛЕСОРУБА", """
                        Положи рядом топор и саженцы. Оставь место для древесины и топора.

                        Дерево должно целиком входить в участок. У верстака есть пауза."""),

                new GuidePaginator.Section("КУЗНЕЦ", """
                        Кузница: 2 железных слитка, печь и 5 камней.

                        Поставь её рядом со взрослым безработным жителем.

                        Материалы ремонта храни в сундуке или бочке рядом."""),

                new GuidePaginator.Section("НАСТРОЙКА КУЗНИЦЫ", """
                        Shift + ПКМ по кузнице.

                        Выбери в меню:
                        1. Склад кузницы в 6 блоках.
                        2. Станцию курьера.
                        3. Добавь склады работников.

                        Нажми «Включить»."""),

                new GuidePaginator.Section("УЧЕНИКИ КУЗНЕЦА", """
                        Взрослый кузнец учится при ремонте, если не дальше 12 блоков есть бодрствующий взрослый кузнец-наставник. Наставником может стать кузнец с уровнем торговли от 3, после 24 шагов ремонта за материалы или после своего обучения.

                        После 12 шагов с наставником единица материала восстанавливает до трети прочности инструмента вместо четверти. Навык сохраняется. Прогресс виден в диалоге «Работа»."""),

                new GuidePaginator.Section("ДОСТАВКА В КУЗНИЦУ", """
                        Кузнец и курьер должны занять свои рабочие места. Кузница и склады работников должны находиться в радиусе станции курьера.

                        На ремонт забирают инструменты с прочностью 25% и меньше. Курьер возвращает их на исходный склад. Оставь место в сундуках и свободный путь."""),

                new GuidePaginator.Section("ОЧЕРЕДЬ РЕМОНТА", """
                        В меню кузницы видно каждый инструмент, этап доставки, оставшуюся прочность и исходный склад возврата.

                        Для инструмента в кузнице также указан материал ремонта."""),

                new GuidePaginator.Section("МАТЕРИАЛЫ ДЛЯ РЕМОНТА", """
                        Один материал за 10 секунд работы восстанавливает до 25% прочности. Для дерева нужны доски, для камня — булыжник, для меди, железа, золота и незерита — слитки. Для алмазных инструментов — алмазы, для удочек — нить, для ножниц — железо.

                        Зачарования и имя сохраняются."""),

                new GuidePaginator.Section("КУРЬЕР", """
                        Стол курьера: 6 досок + 2 бумаги + 1 компас. Его занимает взрослый безработный.

                        У курьера синяя форма, свои торги и маршруты. Нажми ПКМ по столу для настройки доставок."""),

                new GuidePaginator.Section("МАРШРУТЫ ДОСТАВКИ", """
                        Выбери «Добавить» у стола. Нажми ПКМ по сундуку или бочке отправления, затем получения.

                        Предмет в руке задаёт начальный фильтр. Пустая рука разрешает всё."""),

                new GuidePaginator.Section("ФИЛЬТР МАРШРУТА", """
                        В меню стола нажми «Фильтр» рядом с маршрутом. Возьми нужный предмет в руку и добавь его. Можно исключать предметы из списка или разрешить всё.

                        Добавь треску и лосося, чтобы удочка осталась в бочке."""),

                new GuidePaginator.Section("АВТОСНАБЖЕНИЕ", """
                        Стол курьера: открой «Автоснабжение». Подключи источники и получателей. Включи заявки.

                        Получатель: склад у колокола стройки или на кухне ресторана."""),

                new GuidePaginator.Section("ЦЕПОЧКИ", """
                        Курьер доставляет только недостающее. Оставь свободный путь.

                        Лесоруб делает 4 доски из 1 бревна у верстака. Повар готовит сырую рыбу. Настрой рабочие места."""),

                new GuidePaginator.Section("ПАСЕЧНИК", """
                        Стол пасечника: 3 соты + 5 досок. Поставь рядом со взрослым безработным.

                        Нужны ульи с пчёлами, цветы и дым костра под ульями. Сбор идёт из полных ульев."""),

                new GuidePaginator.Section("ЗАПАСЫ ПАСЕКИ", """
                        Положи бутылочки или ножницы в сундук.

                        Бутылочка: 1 мёд. Ножницы: 3 соты.

                        Ножницы возвращаются с потерей 1 прочности. Оставь место для добычи."""),

                new GuidePaginator.Section("ПОВАР", """
                        Кухонный стол: 1 коптильня + 5 досок. Поставь рядом с безработным взрослым.

                        Положи в хранилище мясо, рыбу, картофель, ламинарию или пшеницу. Повар готовит до 4 порций и возвращает еду."""),

                new GuidePaginator.Section("СТРАЖНИК", """
                        Пост стражника: 1 мишень + 5 досок. Поставь рядом с безработным взрослым.

                        Стражник ищет монстров и вступает в бой. Бронники и оружейники тоже защищают деревню."""),

                new GuidePaginator.Section("БУНТАРЬ", """
                        Лагерь: 1 красный флаг + 5 досок. Поставьте возле взрослого безработного.

                        Бунтарь ранит и убивает жителей. Стражники дают отпор. Без торговли уберите лагерь — он сможет сменить профессию."""),

                new GuidePaginator.Section("НОВЫЕ ЗДАНИЯ", """
                        В пульте у колокола есть лаборатория, магазин и ресторан. Запусти стройку сам или построй и оборудуй помещение вручную."""),

                new GuidePaginator.Section("УЧЁНЫЙ", """
                        Поставь лабораторный стол для безработного взрослого. Для опытов нужны готовая лаборатория, террариум с образцами и реагенты."""),

                new GuidePaginator.Section("ЛАБОРАТОРИЯ", """
                        Комната 9×9: пол, крыша, стены, 4 стекла, 2 книжные полки и зельеварка. Оставь проход к рабочему столу."""),

                new GuidePaginator.Section("ОПЫТЫ", """
                        Положи в хранилище семена пшеницы, сахар или редстоун. Результаты: костная мука, слизь или светопыль. Оставь свободные ячейки."""),

                new GuidePaginator.Section("МАГАЗИН", """
                        В готовом помещении нужны стол управляющего, касса и пост уборщика. Безработные взрослые занимают эти рабочие места."""),

                new GuidePaginator.Section("ТОВАРНЫЕ ПОЛКИ", """
                        Под товарной полкой поставь сундук или бочку с товарами. ПКМ по полке открывает запас. Продажи расходуют товар."""),

                new GuidePaginator.Section("ПОКУПАТЕЛИ", """
                        Shift + ПКМ по жителю с изумрудом — дать деньги на покупки. Житель тратит настоящие изумруды на товары или еду."""),

                new GuidePaginator.Section("УПРАВЛЯЮЩИЙ", """
                        Доход идёт от продаж. Работа и опыт сотрудников влияют на обслуживание. Посетители оставляют грязь, уборщик её убирает."""),

                new GuidePaginator.Section("РЕСТОРАН", """
                        Поставь стол управляющего рестораном и пост официанта. Запасай готовую еду. Официант относит её гостям, повар готовит новые порции."""),

                new GuidePaginator.Section("ТОРГОВЛЯ", """
                        Нажми ПКМ по жителю для торговли. Рабочий блок нужен для пополнения товаров.

                        Сделки сотрудников зависят от профессии. Уборщик предлагает товары для уборки, у официанта ищи еду."""),

                new GuidePaginator.Section("МЭР ДЕРЕВНИ", """
                        При 3 взрослых жителях самый опытный становится мэром.

                        Раз в минуту он проверяет дерево и камень и выбирает строительство, добычу или баланс.
                        Мэр собирает жителей у колокола."""),

                new GuidePaginator.Section("КОМАНДА ДЕРЕВНИ", """
                        Шахтёр — отдельная профессия со своей станцией, скином и торговлей.

                        Страж — стражник, бронник или оружейник.

                        Лекарь — лечит жителей."""),

                new GuidePaginator.Section("СПАСЕНИЕ И ПОХОДЫ", """
                        Кожевники спасают тяжело раненых жителей и ведут их к колоколу.

                        Картографы отправляются в экспедиции и приносят полезные ресурсы."""),

                new GuidePaginator.Section("СКЛАД И РЕМОНТ", """
                        Поставь сундуки или бочки рядом с рабочими местами. Все профессии берут ресурсы из общего запаса.

                        Строители работают по твоим проектам. Готовые дома сами не ремонтируют и не улучшают."""),

                new GuidePaginator.Section("ЗАДАНИЯ И РЕПУТАЦИЯ", """
                        С бумагой в руке нажми Shift + ПКМ по жителю, чтобы получить или сдать задание.

                        Задания и торговля повышают репутацию в его деревне. Нападения на жителей снижают её. У каждой деревни свой счёт."""),

                new GuidePaginator.Section("ИСТОРИЯ РЕПУТАЦИИ", """
                        Введи /smartvillagers reputation у колокола. Кнопки в чате покажут последние 20 изменений в этой деревне или скроют текущий счёт.

                        История ведётся с обновления. Настройка показа личная."""),

                new GuidePaginator.Section("РАЗВИТИЕ ДЕРЕВНИ", """
                        Дома, крыши и задания дают процветание.

                        Поселение → Деревня → Городок → Город. Каждый уровень разрешает больше домов.

                        Проверка: /smartvillagers village."""),

                new GuidePaginator.Section("ПРАЗДНИКИ ДЕРЕВНИ", """
                        Раз в несколько дней жители собираются у колокола на ярмарку. Иногда проходит свадьба.

                        Победа над последним налётчиком запускает праздник на 90 секунд и повышает процветание."""),

                new GuidePaginator.Section("РАЗГОВОРЫ", """
                        1. Встань рядом с жителем.
                        2. Shift + ПКМ открывает окно.
                        3. Выбери тему разговора.

                        Кнопки остаются в меню.
                        Свой вопрос:
                        /villager say <вопрос>."""),

                new GuidePaginator.Section("РЕЖИМ ОБЩЕНИЯ", """
                        Нижние кнопки переключают локальный и облачный режим. Зелёным отмечен выбранный.

                        Локальный работает без интернета. Облачный использует ИИ и требует API.
                        Команда: /villager mode."""),

                new GuidePaginator.Section("ОБЛАЧНЫЙ ИИ", """
                        1. Закрой игру и лаунчер.
                        2. Задай OPENAI_API_KEY на сервере.
                        3. Перезапусти игру.
                        4. Введи: /villager ai-status

                        Не публикуй ключ. API может быть платным."""),

                new GuidePaginator.Section("ПОМОЩЬ С ИИ", """
                        Нет настройки: задай ключ и перезапусти лаунчер.

                        Нет ответа: проверь интернет, баланс API, модель и /villager ai-status.

                        ИИ получает вопрос, имя игрока и часть данных о деревне."""),

                new GuidePaginator.Section("КОМАНДЫ", """
                        /smartvillagers status
                        Работники, грузы, дома.

                        /smartvillagers reputation
                        Репутация в ближайшей деревне.

                        /smartvillagers quest
                        Текущее задание."""),

                new GuidePaginator.Section("ЕЩЁ КОМАНДЫ", """
                        /smartvillagers quest cancel
                        Отменяет потерянное задание.

                        /villager ai-status
                        Проверяет ИИ, не показывая ключ.

                        Удачи в развитии деревни!"""),

                new GuidePaginator.Section("ПОЖАРНАЯ ПОМОЩЬ", """
                        Горящий житель бежит к доступной мелкой воде поблизости.

                        Работа на паузе, груз и инструменты остаются у него. Оставь свободный путь к воде."""),

                new GuidePaginator.Section("СПОКОЙНАЯ РАБОТА", """
                        Обычная рабочая ходьба по умолчанию медленнее. На сервере есть настройка workWalkSpeed. Спасение от огня остаётся быстрым.

                        Причиной остановки бывают время суток, полный склад, отсутствие инструмента или преграда. Спроси жителя о работе и прочитай статус его станции или пульта."""),

                new GuidePaginator.Section("ПОМОЩЬ", """
                        Сохраняй рабочие блоки для пополнения торгов. Shift + ПКМ по работнику: спроси, что ему нужно. Опыт растёт от выполненной работы.""")
        );
    }
}
