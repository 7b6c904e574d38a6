/*
 * Builds the list of illustrated crafting recipes shown in the recipe menu. load scans the mod's
 * recipe JSON resources and keeps shaped recipes with a resolvable result. It expands each pattern
 * into nine Cells and requires the recipe id to be found through level.method_8503().method_3772()
 * before adding an Entry. Each Cell holds the items an ingredient accepts, resolved by ingredient
 * from plain ids, tags or arrays, plus a label the menu uses for lore. A file that fails a check
 * is logged and skipped without affecting the others, and the result is sorted by id and returned
 * unmodifiable.
 */
package ru.pelrivio.smartvillagers.tutorial;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3298;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import ru.pelrivio.smartvillagers.SmartVillagersMod;

public final class WorkstationRecipes {
  private WorkstationRecipes() {}

  public record Cell(List<class_1792> alternatives, String tag) {
    public Cell { alternatives = List.copyOf(alternatives); }
    public boolean empty() { return alternatives.isEmpty(); }
    /**
     * Shows each alternative for 40 ticks in turn: tick 85 with three alternatives gives
     * floorMod(2, 3) = 2, the third item. An empty cell yields the empty stack.
     */
    public class_1799 icon(long tick) { return empty() ? class_1799.field_8037 : new class_1799(alternatives.get(Math.floorMod(tick / 40L, alternatives.size()))); }
  }

  public record Entry(String id, List<Cell> grid, class_1799 result) {
    public Entry {
      grid = List.copyOf(grid);
      result = result.method_7972();
      // A grid of any size other than 9, or an empty result, throws; inside load this makes the
      // catch skip that file.
      if (grid.size() != 9 || result.method_7960()) throw new IllegalArgumentException("Invalid illustrated recipe");
    }
    @Override public class_1799 result() { return result.method_7972(); }
  }

  /**
   * Shared blank cell, used for spaces in the pattern and for plain ids that resolve to
   * class_1802.field_8162.
   */
  private static final Cell EMPTY = new Cell(List.of(), "");

  public static List<Entry> load(class_3218 level) {
    List<Entry> result = new ArrayList<>();
    // Only resources in the smartvillagers namespace whose path ends in .json are read.
    Map<class_2960, class_3298> resources = level.method_8503().method_34864().method_14488("recipe", location -> location.method_12836().equals("smartvillagers") && location.method_12832().endsWith(".json"));
    for (Map.Entry<class_2960, class_3298> resource : resources.entrySet()) try (InputStreamReader reader = new InputStreamReader(resource.getValue().method_14482(), StandardCharsets.UTF_8)) {
      JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
      if (!json.get("type").getAsString().equals("minecraft:crafting_shaped")) continue;
      JsonObject preview = json.getAsJsonObject("result");
      class_1792 item = item(preview.get("id").getAsString());
      // A result id that resolves to class_1802.field_8162 skips the file without a log line.
      if (item == class_1802.field_8162) continue;
      List<Cell> grid = new ArrayList<>(); JsonObject keys = json.getAsJsonObject("key"); JsonArray pattern = json.getAsJsonArray("pattern");
      if (pattern.isEmpty() || pattern.size() > 3) throw new IllegalArgumentException("Invalid crafting height");
      // Short and missing rows are padded with spaces, so pattern ["AB"] yields cells A and B,
      // then a blank and six more blanks. A non-space symbol whose key yields no items throws.
      for (int row = 0; row < 3; ++row) { String line = row < pattern.size() ? pattern.get(row).getAsString() : ""; if (line.length() > 3) throw new IllegalArgumentException("Invalid crafting width"); for (int col = 0; col < 3; ++col) { char symbol = col < line.length() ? line.charAt(col) : ' '; Cell cell = symbol == ' ' ? EMPTY : ingredient(keys.get(String.valueOf(symbol))); if (symbol != ' ' && cell.empty()) throw new IllegalArgumentException("Missing crafting ingredient"); grid.add(cell); } }
      // count defaults to 1 and must lie between 1 and method_7914() of a stack of the result
      // item.
      int count = preview.has("count") ? preview.get("count").getAsInt() : 1; if (count < 1 || count > new class_1799(item).method_7914()) throw new IllegalArgumentException("Invalid result count");
      String path = resource.getKey().method_12832();
      // The id drops the "recipe/" prefix and the ".json" suffix, so
      // smartvillagers:recipe/tools/saw.json becomes smartvillagers:tools/saw.
      String id = resource.getKey().method_12836() + ":" + path.substring("recipe/".length(), path.length() - ".json".length());
      // Recipes whose id the lookup does not find are skipped without a log line.
      if (level.method_8503().method_3772().method_8130(class_5321.method_29179(class_7924.field_52178, class_2960.method_60654(id))).isPresent()) result.add(new Entry(id, grid, new class_1799(item, count)));
    } catch (Exception failure) { SmartVillagersMod.LOGGER.warn("Cannot illustrate recipe {}: {}", resource.getKey(), failure.getMessage()); }
    // Sorting by id gives the catalogue a fixed order, independent of the resource map's iteration
    // order.
    result.sort(Comparator.comparing(Entry::id)); return List.copyOf(result);
  }

  private static class_1792 item(String id) { return class_7923.field_41178.method_63535(class_2960.method_60654(id)); }

  private static Cell ingredient(JsonElement value) {
    if (value == null || value.isJsonNull()) throw new IllegalArgumentException("Undefined recipe key");
    // Arrays merge the alternatives of each element in order, dropping duplicates and the
    // elements' own labels, and are labelled "alternatives". If every element resolves to nothing,
    // the cell is empty and load rejects it.
    if (value.isJsonArray()) { List<class_1792> choices = new ArrayList<>(); for (JsonElement part : value.getAsJsonArray()) for (class_1792 item : ingredient(part).alternatives()) if (!choices.contains(item)) choices.add(item); return new Cell(choices, "alternatives"); }
    // A string is taken as an id, an object with "tag" becomes "#" plus the tag, and any other
    // object must carry "item".
    String id = value.isJsonPrimitive() ? value.getAsString() : value.getAsJsonObject().has("tag") ? "#" + value.getAsJsonObject().get("tag").getAsString() : value.getAsJsonObject().get("item").getAsString();
    // An unknown plain id gives EMPTY, which load reports as a missing ingredient.
    if (!id.startsWith("#")) { class_1792 item = item(id); return item == class_1802.field_8162 ? EMPTY : new Cell(List.of(item), ""); }
    String tagName = id.substring(1); class_6862<class_1792> tag = class_6862.method_40092(class_7924.field_41197, class_2960.method_60654(tagName)); List<class_1792> choices = new ArrayList<>();
    // Tag members are found by testing a stack of every registered item, then sorted by registry
    // id string, which fixes the order the menu cycles through.
    for (class_1792 item : class_7923.field_41178) if (new class_1799(item).method_31573(tag)) choices.add(item);
    choices.sort(Comparator.comparing(choice -> class_7923.field_41178.method_10221(choice).toString())); return new Cell(choices, tagName);
  }
}
