/*
 * Six-row menu that shows the illustrated workstation recipes as icons in a 54-slot container and
 * lets the owner browse them by clicking. Each accepted click, and every twentieth method_7623
 * call, rebuilds all icons from two fields: selected (-1 for the catalogue, otherwise a recipe
 * index) and page. The catalogue lays out up to 21 results per page. Picking one switches to a
 * detail view with the 3x3 grid, an arrow and the result. Slot transfers are refused, and the two
 * top corners close the menu and hand out a guide book in one language.
 */
package ru.pelrivio.smartvillagers.tutorial;

import java.util.Arrays;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public final class RecipeGuideMenu extends class_1707 {
  /**
   * Slot indices in the 9-wide grid: 45, 49 and 53 are the left, middle and right of the bottom
   * row, and 0 and 8 are the top corners.
   */
  static final int PREVIOUS = 45, BACK = 49, NEXT = 53, ENGLISH = 0, RUSSIAN = 8;
  private final class_3222 owner;
  private final class_1277 icons;
  private final List<WorkstationRecipes.Entry> recipes;
  /**
   * selected is -1 while the catalogue is shown and otherwise an index into recipes; page is used
   * only in the catalogue; ticks counts method_7623 calls.
   */
  private int selected = -1, page, ticks;

  public RecipeGuideMenu(int id, class_1661 inventory, class_3222 player) {
    // Recipes are loaded again from the player's level each time a menu is built, into a fresh
    // 54-slot icon container.
    this(id, inventory, player, new class_1277(54), WorkstationRecipes.load(player.method_51469()));
  }

  private RecipeGuideMenu(int id, class_1661 inventory, class_3222 player, class_1277 icons, List<WorkstationRecipes.Entry> recipes) {
    super(class_3917.field_17327, id, inventory, icons, 6);
    // The list is copied and the icons are filled inside the constructor, so the first view is
    // already populated.
    owner = player; this.icons = icons; this.recipes = List.copyOf(recipes); refresh();
  }

  @Override public boolean method_7597(class_1657 player) { return player == owner && owner.method_5805(); }
  /**
   * Refusing every slot keeps the icon stacks inside the container; method_7601 likewise moves
   * nothing and returns an empty stack.
   */
  @Override public boolean method_7615(class_1735 slot) { return false; }
  @Override public boolean method_7613(class_1799 stack, class_1735 slot) { return false; }
  @Override public class_1799 method_7601(class_1657 player, int slot) { if (player == owner && owner.field_7512 == this) method_37420(); return class_1799.field_8037; }

  @Override public void method_7593(int slot, int button, class_1713 type, class_1657 player) {
    // Clicks from another player, or after the owner's open menu is no longer this one, are
    // dropped without a rebuild.
    if (player != owner || owner.field_7512 != this) return;
    if (!method_7597(player)) { owner.method_7346(); return; }
    // Only click type field_7790 with button 0 or 1 on one of the 54 icon slots acts; other clicks
    // fall through to the rebuild below.
    if (type == class_1713.field_7790 && (button == 0 || button == 1) && slot >= 0 && slot < 54) {
      if (slot == ENGLISH || slot == RUSSIAN) {
        owner.method_7346();
        // The menu is closed before the book is given, and the early return skips the rebuild.
        TutorialBookHandler.giveGuide(owner, slot == RUSSIAN ? "ru" : "en");
        return;
      } else if (slot == BACK) { selected = -1; page = 0;
      } else if (slot == PREVIOUS || slot == NEXT) {
        int direction = slot == PREVIOUS ? -1 : 1;
        // In the detail view the arrows step through recipes with wrap-around: with 10 recipes,
        // PREVIOUS from index 0 gives floorMod(-1, 10) = 9. Otherwise they turn catalogue pages,
        // counted as size rounded up to multiples of 21 with a minimum of one: 22 recipes give (22
        // + 20) / 21 = 2 pages, and none give 1.
        if (selected >= 0 && !recipes.isEmpty()) selected = Math.floorMod(selected + direction, recipes.size());
        else page = Math.floorMod(page + direction, Math.max(1, (recipes.size() + 20) / 21));
      } else if (selected < 0) {
        // Catalogue pages show 3 rows of 7 recipes, framed by the border columns.
        int row = slot / 9, column = slot % 9, index = page * 21 + (row - 1) * 7 + column - 1;
        // Border slots and empty tiles are ignored: slot 10 maps to index page * 21, slot 34 to
        // page * 21 + 20, and an index past the end of the list selects nothing.
        if (row >= 1 && row <= 3 && column >= 1 && column <= 7 && index < recipes.size()) selected = index;
      }
    }
    // Icons are rebuilt after every click that passes the owner checks, even one that changed
    // nothing.
    refresh(); method_37420();
  }

  @Override public void method_7623() {
    // Every 20th call rebuilds the icons so that ingredient cells with several alternatives read
    // the level time again and cycle.
    if (++ticks % 20 == 0 && method_7597(owner)) refresh();
    super.method_7623();
  }

  private static class_2561 tr(String key, Object... args) { return class_2561.method_43469("screen.smartvillagers.recipes." + key, args); }

  private void refresh() {
    // Every slot is first reset to a blank-named filler, so no icon from the previous view
    // survives.
    for (int i = 0; i < 54; ++i) icons.method_5447(i, icon(new class_1799(class_1802.field_8871), class_2561.method_43470(" ")));
    put(ENGLISH, class_1802.field_8360, "english");
    put(RUSSIAN, class_1802.field_8360, "russian");
    put(PREVIOUS, class_1802.field_8107, "previous");
    put(NEXT, class_1802.field_8107, "next");
    put(BACK, class_1802.field_8529, "catalogue");
    // With no recipes, only this marker is added besides the navigation buttons; selected and page
    // are not read.
    if (recipes.isEmpty()) { put(4, class_1802.field_8077, "empty"); return; }
    if (selected < 0) {
      icons.method_5447(4, icon(new class_1799(class_1802.field_8465), tr("choose"), tr("choose_hint")));
      for (int n = 0; n < 21 && page * 21 + n < recipes.size(); ++n) {
        WorkstationRecipes.Entry recipe = recipes.get(page * 21 + n); class_1799 result = recipe.result();
        // Tile n lands in rows 1-3, columns 1-7: n = 0 goes to slot 10, n = 7 to slot 19, and n =
        // 20 to slot 34.
        icons.method_5447((n / 7 + 1) * 9 + n % 7 + 1, icon(result, result.method_7964(), tr("show")));
      }
      return;
    }
    WorkstationRecipes.Entry recipe = recipes.get(selected); class_1799 result = recipe.result();
    // The header gets the 1-based position and the total as arguments, e.g. 3 and 10 for index 2
    // of ten recipes.
    icons.method_5447(4, icon(result, result.method_7964(), tr("position", selected + 1, recipes.size())));
    for (int n = 0; n < 9; ++n) {
      WorkstationRecipes.Cell ingredient = recipe.grid().get(n); class_1799 picture = ingredient.icon(owner.method_51469().method_75260());
      // Empty cells keep the empty stack, which clears the filler. Filled cells get lore chosen by
      // their tag, with dedicated keys for the planks and logs tags.
      if (!picture.method_7960()) picture = icon(picture, picture.method_7964(), ingredient.tag().isEmpty() ? tr("ingredient") : tr(ingredient.tag().equals("minecraft:planks") ? "planks" : ingredient.tag().equals("minecraft:logs") ? "logs" : "alternatives"));
      // Grid cell n maps to rows 1-3, columns 2-4: n = 0 to slot 11, n = 4 to slot 21, and n = 8
      // to slot 33. This leaves slot 23 for the arrow and slot 25 for the result.
      icons.method_5447((n / 3 + 1) * 9 + n % 3 + 2, picture);
    }
    icons.method_5447(23, icon(new class_1799(class_1802.field_8107), tr("makes")));
    icons.method_5447(25, icon(result, result.method_7964(), tr("output", result.method_7947()), tr("craft_hint")));
    icons.method_5447(40, icon(new class_1799(class_1802.field_8465), tr("grid"), tr("grid_hint")));
  }

  private void put(int slot, class_1792 item, String key) { icons.method_5447(slot, icon(new class_1799(item), tr(key))); }

  /**
   * The name gets colour field_1075 and each lore line field_1080, and both get the same
   * method_10978(false) style change.
   */
  private static class_1799 icon(class_1799 source, class_2561 name, class_2561... lore) {
    class_1799 stack = source.method_7972();
    stack.method_57379(class_9334.field_49631, name.method_27661().method_27692(class_124.field_1075).method_27694(style -> style.method_10978(false)));
    stack.method_57379(class_9334.field_49632, new class_9290(Arrays.stream(lore).map(line -> line.method_27661().method_27692(class_124.field_1080).method_27694(style -> style.method_10978(false))).toList()));
    return stack;
  }
}
