/*
 * Supplies the text pages of the in-game guide to the new workplaces. This covers the laboratory,
 * the market and the restaurant, plus the staff roles, experiments, shelves, customer wallets and
 * help. The same topics appear twice: ten English pages come first, followed by ten Russian pages
 * in matching order. Index i and index i plus ten therefore cover the same subject, though the
 * wording differs in places.
 */
package ru.pelrivio.smartvillagers.tutorial;

import java.util.List;

/**
 * Holds no state and cannot be instantiated; pages is its only entry point.
 */
final class CivicGuide {
    private CivicGuide() {}

    /**
     * Builds a new immutable list on each call, so callers cannot add, remove or replace pages.
     * Any code that pages through it sees exactly twenty entries.
     */
    static List<String> pages() {
        // Each page starts with a bold title between §l and §r formatting codes. A blank line,
        // written as two newlines, separates the title from the body. Title and body are joined
        // into a single string, so a consumer that wants them apart has to split on that blank
        // line itself.
        return List.of(
                "§lNEW WORKPLACES§r\n\nThe bell planner now includes a laboratory, market and restaurant. " +
                        "Start each project yourself, or build and equip a suitable room by hand.",
                "§lSCIENTIST§r\n\nPlace a Lab Table for an unemployed adult. Experiments need a finished lab, " +
                        "a Specimen Terrarium and supplied storage.",
                "§lLAB EQUIPMENT§r\n\nUse a 9x9 room: solid floor and roof, walls, 4 glass blocks, " +
                        "2 bookshelves and a brewing stand. Keep a clear path to the table.",
                "§lEXPERIMENTS§r\n\nStore wheat seeds, sugar or redstone. The scientist consumes a batch " +
                        "and produces bone meal, slime or glowstone dust. Leave room for results.",
                "§lMARKET STAFF§r\n\nPlace a Market Desk, Cash Register and Cleaning Station in a finished shop. " +
                        "Unemployed adults claim manager, cashier and janitor jobs.",
                "§lMARKET SHELVES§r\n\nPut a chest or barrel directly below each Market Shelf and stock it with goods. " +
                        "Right-click the shelf to open its stock.",
                "§lCUSTOMER WALLETS§r\n\nShift-right-click a villager with an emerald to give it shopping money. " +
                        "Purchases spend real emeralds and remove real stock.",
                "§lMANAGER & JANITOR§r\n\nThe manager earns a share of actual sales. Skilled staff improve service. " +
                        "Visitors create dirt; the janitor cleans it to keep service running.",
                "§lRESTAURANT§r\n\nBuild a Restaurant Desk, Serving Station and kitchen. Stock prepared meals. " +
                        "Waiters carry food to customers; cooks can replenish supplies.",
                "§lPROGRESS & HELP§r\n\nKeep job blocks for trading and restocking. Ask a worker about its needs " +
                        "with Shift-right-click. Staff gain experience by completing useful work.",
                "§lНОВЫЕ ЗДАНИЯ§r\n\nВ пульте у колокола есть лаборатория, магазин и ресторан. Запусти стройку сам " +
                        "или построй и оборудуй помещение вручную.",
                "§lУЧЁНЫЙ§r\n\nПоставь лабораторный стол для безработного взрослого. Для опытов нужны готовая лаборатория, " +
                        "террариум с образцами и реагенты.",
                "§lЛАБОРАТОРИЯ§r\n\nКомната 9×9: пол, крыша, стены, 4 стекла, 2 книжные полки и зельеварка. Оставь проход к рабочему столу.",
                "§lОПЫТЫ§r\n\nПоложи в хранилище семена пшеницы, сахар или редстоун. Результаты: костная мука, слизь или светопыль. Оставь свободные ячейки.",
                "§lМАГАЗИН§r\n\nВ готовом помещении нужны стол управляющего, касса и пост уборщика. Безработные взрослые занимают эти рабочие места.",
                "§lТОВАРНЫЕ ПОЛКИ§r\n\nПод товарной полкой поставь сундук или бочку с товарами. ПКМ по полке открывает запас. Продажи расходуют товар.",
                "§lПОКУПАТЕЛИ§r\n\nShift + ПКМ по жителю с изумрудом — дать деньги на покупки. Житель тратит настоящие изумруды на товары или еду.",
                "§lУПРАВЛЯЮЩИЙ§r\n\nДоход идёт от продаж. Работа и опыт сотрудников влияют на обслуживание. Посетители оставляют грязь, уборщик её убирает.",
                "§lРЕСТОРАН§r\n\nПоставь стол управляющего рестораном и пост официанта. Запасай готовую еду. Официант относит её гостям, повар готовит новые порции.",
                "§lПОМОЩЬ§r\n\nСохраняй рабочие блоки для пополнения торгов. Shift + ПКМ по работнику: спроси, что ему нужно. Опыт растёт от выполненной работы."
        );
    }
}
