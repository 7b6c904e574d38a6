/*
 * Covers the guide books and the recipe menu. The first test gets the English book by command,
 * checks its title, author, page count, first page and the clickable /villagerrecipes link, then
 * fills the inventory so the Russian book is dropped at the player's feet. The second test opens
 * the recipe menu and checks that the catalogue lists the 17 workstation ids in order, that clicks
 * never move items out, the recipe grid, paging and the book button. The third test checks the
 * one-time login gift and its flag across rejoin and respawn. Books are found by title through the
 * title and book helpers.
 */
package ru.pelrivio.smartvillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_9302;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;

import ru.pelrivio.smartvillagers.platform.EntityData;
import ru.pelrivio.smartvillagers.tutorial.RecipeGuideMenu;
import ru.pelrivio.smartvillagers.tutorial.TutorialBookHandler;

class GuideTest {
    /**
     * Expected text of the login message. The login test also checks its colour.
     */
    private static final String GOT_BOOKS = "You received the Smart Villagers guide in English and Russian.";

    @Test
    void guideCommandGivesLaidOutBookOrDropsItWhenFull() {
        class_2338 origin = TestHost.area();
        class_3222 player = TestHost.player("GuideReader", origin);
        class_1661 inventory = player.method_31548();
        // Counting from a baseline keeps this test correct even though a new player already holds
        // the two login books.
        int before = TestHost.count(inventory, class_1802.field_8360);
        assertEquals(1, TestHost.run(player, "/villagerguide en"));
        assertEquals(before + 1, TestHost.count(inventory, class_1802.field_8360));

        // book() throws AssertionError when no stack has this title, so this call is also an
        // existence check.
        class_9302 book = book(inventory, "Smart Villagers 0.34.0 - EN");
        assertEquals("Smart Villagers", book.author());
        // The first page is the title section laid out in lines of the book's width.
        assertEquals(86, book.pages().size());
        assertTrue(book.pages().get(0).raw().getString().startsWith("SMART VILLAGERS\n\nWelcome! This mod\ngives villagers useful\njobs."),
                book.pages().get(0).raw().getString());
        boolean linked = false;
        for (var raw : book.pages()) {
            class_2561 page = raw.raw();
            for (class_2561 part : page.method_10855()) {
                // Only parts whose click event is a run-command event count. Each must run
                // /villagerrecipes and show the same text.
                if (part.method_10866().getClickEvent() instanceof class_2558.class_10609 click) {
                    assertEquals("/villagerrecipes", click.command());
                    assertEquals("/villagerrecipes", part.getString());
                    linked = true;
                }
            }
        }
        assertTrue(linked, "no page links /villagerrecipes");

        // A full inventory: the Russian book lands at the player's feet instead.
        for (int slot = 0; slot < class_1661.MAIN_SIZE; slot++) inventory.method_5447(slot, new class_1799(class_1802.field_20391, 64));
        TestHost.run(player, "/villagerguide ru");
        assertEquals(0, TestHost.count(inventory, class_1802.field_8360));
        List<class_1542> dropped = new ArrayList<>();
        for (var entity : TestHost.level().liveEntities()) {
            // Item entities count only within a squared distance of 9, that is 3 blocks, and only
            // if they carry the Russian title.
            if (entity instanceof class_1542 item && item.method_5858(player) < 9 && title(item.method_6983()).equals("Smart Villagers 0.34.0 - RU")) dropped.add(item);
        }
        // Exactly one drop rules out both a missing book and a duplicate.
        assertEquals(1, dropped.size());
    }

    @Test
    void recipeMenuShowsCatalogueGridsAndHandsOutBooks() {
        class_3222 player = TestHost.player("RecipeReader", TestHost.area());
        TestHost.run(player, "/villagerrecipes");
        // The cast fails with ClassCastException if the command opened any other menu.
        RecipeGuideMenu menu = (RecipeGuideMenu) player.field_7512;

        // The catalogue: one entry for each of the mod's 17 workstation blocks, sorted by id.
        List<String> shown = new ArrayList<>();
        // Slots 9 to 35 are the catalogue rows. Stacks of the filler item are skipped, so only
        // real entries are collected.
        for (int slot = 9; slot < 36; slot++) {
            class_1799 icon = stack(menu, slot);
            if (!icon.method_31574(class_1802.field_8871)) shown.add(class_7923.field_41178.method_10221(icon.method_7909()).toString());
        }
        assertEquals(List.of("smartvillagers:apiary_table", "smartvillagers:cash_register", "smartvillagers:cleaning_station",
                "smartvillagers:courier_station", "smartvillagers:forge_station", "smartvillagers:guard_post",
                "smartvillagers:kitchen_table", "smartvillagers:lab_table", "smartvillagers:lumberjack_station",
                "smartvillagers:market_desk", "smartvillagers:market_shelf", "smartvillagers:mining_controller",
                "smartvillagers:mining_station", "smartvillagers:rebel_camp", "smartvillagers:restaurant_desk",
                "smartvillagers:serving_station", "smartvillagers:test_subject"), shown);

        // Nothing comes out: a shift-click and a plain click leave the cursor and inventory as they were.
        class_1792 apiary = item("smartvillagers:apiary_table");
        // Books carried before the clicks, for the check after slot 8 hands one out.
        int carried = TestHost.count(player.method_31548(), class_1802.field_8360);
        // A shift-click on the first entry must not put the block into the inventory.
        menu.method_7593(10, 0, class_1713.field_7794, player);
        assertEquals(0, TestHost.count(player.method_31548(), apiary));
        // A click on the first entry shows the Apiary Table: 3 honeycombs over 5 planks (a cycling tag).
        menu.method_7593(10, 0, class_1713.field_7790, player);
        assertTrue(menu.getCursorStack().method_7960());
        assertEquals(0, TestHost.count(player.method_31548(), apiary));
        // In this layout the result sits in slot 25 and the ingredients fill a 3x3 grid starting
        // at slot 11, with rows 11-13, 20-22 and 29-31. The checks cover the honeycomb row, an
        // empty slot 30 and slot 23.
        assertTrue(stack(menu, 25).method_31574(apiary));
        for (int slot : new int[] {11, 12, 13}) assertTrue(stack(menu, slot).method_31574(class_1802.field_20414));
        assertTrue(stack(menu, 30).method_7960());
        assertTrue(stack(menu, 23).method_31574(class_1802.field_8107));
        class_1799 plank = stack(menu, 20);
        assertTrue(plank.toString().endsWith("_planks"), plank.toString());
        // After 40 ticks the plank slot must show a different planks item, which shows the tag's
        // items are cycled.
        TestHost.tick(40);
        assertNotEquals(plank.method_7909(), stack(menu, 20).method_7909());

        // Next steps to the following recipe; the bottom middle goes back to the catalogue.
        menu.method_7593(53, 0, class_1713.field_7790, player);
        assertTrue(stack(menu, 25).method_31574(item("smartvillagers:cash_register")));
        menu.method_7593(49, 0, class_1713.field_7790, player);
        assertTrue(stack(menu, 10).method_31574(apiary));

        // Slot 8 hands out the Russian book and closes the menu.
        menu.method_7593(8, 0, class_1713.field_7790, player);
        // A different open menu object shows that the recipe menu was closed.
        assertNotSame(menu, player.field_7512);
        assertEquals(carried + 1, TestHost.count(player.method_31548(), class_1802.field_8360));
        book(player.method_31548(), "Smart Villagers 0.34.0 - RU");
    }

    @Test
    void firstLoginGivesBothBooksOnceAndRespawnKeepsTheFlag() {
        class_2338 origin = TestHost.area();
        class_3222 player = TestHost.player("Newcomer", origin);
        // A brand-new player gets both books at once.
        assertEquals(2, TestHost.count(player.method_31548(), class_1802.field_8360));
        book(player.method_31548(), "Smart Villagers 0.34.0 - EN");
        book(player.method_31548(), "Smart Villagers 0.34.0 - RU");
        assertTrue(EntityData.get(player).method_68566(TutorialBookHandler.RECEIVED_KEY, false));
        class_2561 message = player.receivedMessages().get(player.receivedMessages().size() - 1);
        assertEquals(GOT_BOOKS, message.getString());
        assertEquals(class_124.field_1065, message.method_10866().getColor());

        // Rejoining under the same name must find the stored flag, so no books arrive and the
        // message is not repeated.
        TestHost.host().server().method_3760().disconnect(player);
        class_3222 again = TestHost.player("Newcomer", origin);
        assertEquals(0, TestHost.count(again.method_31548(), class_1802.field_8360));
        assertFalse(TestHost.said(again).contains(GOT_BOOKS));

        // A second flag is set just before respawn to check that the respawned player keeps other
        // stored data too, not only the guide flag.
        EntityData.get(again).method_10556("SmartVillagersMinerTutorialV18Received", true);
        class_3222 respawned = TestHost.host().server().method_3760().respawn(again, false);
        assertTrue(EntityData.get(respawned).method_68566(TutorialBookHandler.RECEIVED_KEY, false));
        assertTrue(EntityData.get(respawned).method_68566("SmartVillagersMinerTutorialV18Received", false));
    }

    private static class_1792 item(String id) {
        return class_7923.field_41178.method_63535(class_2960.method_60654(id));
    }

    private static class_1799 stack(class_1703 menu, int slot) {
        return menu.getSlot(slot).getStack();
    }

    /**
     * Stacks without book content give an empty title, so they never match the titles searched
     * for.
     */
    private static String title(class_1799 stack) {
        class_9302 book = stack.get(class_9334.field_49606);
        return book == null ? "" : book.title().raw();
    }

    /** The written book with this title in the inventory. */
    private static class_9302 book(class_1661 inventory, String title) {
        // Returns the first matching slot's book content. Later copies are ignored.
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            if (title(inventory.method_5438(slot)).equals(title)) return inventory.method_5438(slot).get(class_9334.field_49606);
        }
        throw new AssertionError("no book " + title);
    }
}
