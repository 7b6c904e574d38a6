/*
 * Hands out the two-language guide books built from GuideContent pages and records in the player's
 * entity data that they were given. On login, giveGuidesOnce checks one flag, gives the English
 * and Russian books, sets the flag and sends a message. On clone, copyReceipts carries every
 * listed receipt flag from the original player's data to the new entity's data. The recipe menu
 * calls giveGuide for a single language, and createGuide turns each text page into a component in
 * which every /villagerrecipes occurrence becomes a styled, clickable command.
 */
package ru.pelrivio.smartvillagers.tutorial;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_9262;
import net.minecraft.class_9302;
import net.minecraft.class_9334;

import ru.pelrivio.smartvillagers.platform.EntityData;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.PlayerEvent;

public final class TutorialBookHandler {
  /**
   * Only this key is checked before giving books; changing it makes every player receive the pair
   * again on their next login.
   */
  public static final String RECEIVED_KEY = "SmartVillagersReputationTutorialV29Received";

  private TutorialBookHandler() {}

  public static void register() {
    Events.EVENT_BUS.addListener(TutorialBookHandler::onPlayerLoggedIn);
    Events.EVENT_BUS.addListener(TutorialBookHandler::onPlayerClone);
  }

  /**
   * The older receipt keys are only copied on clone and never checked here, so they are carried
   * over along with the current one.
   */
  private static final List<String> RECEIPTS = List.of(
    "SmartVillagersMinerTutorialV18Received",
    "SmartVillagersCourierTutorialV19Received",
    "SmartVillagersMiningControlTutorialV20Received",
    "SmartVillagersFireSafetyTutorialV21Received",
    "SmartVillagersProfessionsTutorialV22Received",
    "SmartVillagersSupplyTutorialV23Received",
    "SmartVillagersUsabilityTutorialV25Received",
    "SmartVillagersFishingBalanceTutorialV26Received",
    "SmartVillagersForgeTutorialV27Received",
    "SmartVillagersVillageTutorialV28Received",
    RECEIVED_KEY
  );

  private static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
    if (event.getEntity() instanceof class_3222 player) giveGuidesOnce(player);
  }

  public static boolean giveGuidesOnce(class_3222 player) {
    class_2487 data = EntityData.get(player);
    // Returns false without giving anything once the flag is set; the flag is written only after
    // both books were handed over.
    if (data.method_68566(RECEIVED_KEY, false)) return false;
    giveGuide(player, "en");
    giveGuide(player, "ru");
    data.method_10556(RECEIVED_KEY, true);
    player.method_64398(class_2561.method_43471("message.smartvillagers.guide_pair_received").method_27692(class_124.field_1065));
    return true;
  }

  public static void giveGuide(class_3222 player, String language) {
    class_1799 book = createGuide(language);
    class_1661 inventory = player.method_31548();
    // When both lookups return negative, the book goes straight to method_7328. Otherwise
    // method_7394 tries to add it, and method_7328 is the fallback if that returns false.
    if (inventory.method_7376() < 0 && inventory.method_7390(book) < 0) {
      player.method_7328(book, false);
    } else if (!inventory.method_7394(book)) {
      player.method_7328(book, false);
    }
  }

  public static void onPlayerClone(PlayerEvent.Clone event) {
    copyReceipts(EntityData.get(event.getOriginal()), EntityData.get(event.getEntity()));
  }

  public static void copyReceipts(class_2487 original, class_2487 target) {
    // Only true flags are copied, so a flag already set on the target is never cleared.
    for (String key : RECEIPTS) if (original.method_68566(key, false)) target.method_10556(key, true);
  }

  public static class_1799 createGuide(String language) {
    List<class_9262<class_2561>> pages = new ArrayList<>();
    for (String page : GuideContent.pages(language))
      pages.add(class_9262.method_57137(pageComponent(page)));
    class_1799 book = new class_1799(class_1802.field_8360);
    book.method_57379(class_9334.field_49606, new class_9302(
      class_9262.method_57137(language.equals("ru") ? "Smart Villagers 0.34.0 - RU" : "Smart Villagers 0.34.0 - EN"),
      "Smart Villagers", 0, List.copyOf(pages), true));
    return book;
  }

  public static class_2561 pageComponent(String page) {
    String command = "/villagerrecipes";
    class_5250 result = class_2561.method_43473().method_27692(class_124.field_1074);
    int cursor = 0;
    // Splits the page at each command occurrence: "Type /villagerrecipes now" becomes "Type ", the
    // styled command and " now". A page without the command becomes a single plain child.
    while (true) {
      int match = page.indexOf(command, cursor);
      if (match < 0) break;
      result.method_10852(class_2561.method_43470(page.substring(cursor, match)));
      // The command text gets colour field_1058, the method_30938(true) style flag and a click
      // action built from the same command string.
      result.method_10852(class_2561.method_43470(command).method_27694(style -> style.method_10977(class_124.field_1058).method_30938(true).method_10958(new class_2558.class_10609(command))));
      cursor = match + command.length();
    }
    result.method_10852(class_2561.method_43470(page.substring(cursor)));
    return result;
  }
}
