/*
 * Keeps one maintenance plan per bell position: its owner's UUID, an optional storage position, a
 * pause flag and marks that assign ROAD, FENCE or TORCH blocks to positions. Each mutator first
 * calls editable to check the player, the bell and ownership, then checkPoint for each position it
 * touches, and builds a new immutable Plan that put stores. put calls method_80 only when the
 * stored plan really changes. load rebuilds the map from a compound tag, applying the same limits
 * and dropping duplicates, and save writes it back in the same layout.
 */
package ru.pelrivio.smartvillagers.work;

import com.mojang.serialization.Codec;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_10741;
import net.minecraft.class_1792;
import net.minecraft.class_18;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2503;
import net.minecraft.class_2519;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4284;

final class VillageMaintenance extends class_18 {
  private static final String NAME = "smartvillagers_village_maintenance";
  /**
   * Converts between a compound tag and this object by running load on read and save into a fresh
   * compound on write.
   */
  private static final Codec<VillageMaintenance> CODEC = class_2487.field_25128.xmap(
      VillageMaintenance::load, data -> data.save(new class_2487()));
  private static final class_10741<VillageMaintenance> TYPE =
      new class_10741(NAME, VillageMaintenance::new, CODEC, class_4284.field_45080);
  /**
   * The radii are compared as squared distances, so 32 allows up to 1024 and 8 allows up to 64.
   */
  static final int MARK_RADIUS = 32;
  static final int STORE_RADIUS = 8;
  static final int MANAGEMENT_RADIUS = 8;
  static final int MAX_MARKS = 128;
  private static final int MAX_PLANS = 64;

  /**
   * Plans are keyed by bell position. LinkedHashMap keeps insertion order, so save writes plans in
   * creation order, and replacing an existing key keeps its slot.
   */
  private final Map<class_2338, Plan> villages = new LinkedHashMap<>();

  enum Kind {
    ROAD(class_2246.field_10445),
    FENCE(class_2246.field_10620),
    TORCH(class_2246.field_10336);
    private final class_2248 block;
    Kind(class_2248 block) { this.block = block; }
    class_2248 block() { return block; }
    class_1792 item() { return block.method_8389(); }
  }

  record Mark(class_2338 pos, Kind kind) {
    Mark { pos = pos.method_10062(); }
  }

  record Plan(class_2338 bell, UUID owner, class_2338 store, boolean paused, List<Mark> marks) {
    Plan {
      bell = bell.method_10062();
      if (store != null) store = store.method_10062();
      // List.copyOf makes the marks unmodifiable and rejects null elements, so a Plan's list
      // cannot change after construction.
      marks = List.copyOf(marks);
    }
  }

  static VillageMaintenance get(class_3218 level) {
    return (VillageMaintenance) level.method_17983().method_17924(TYPE);
  }

  Plan plan(class_2338 bell) { return villages.get(bell); }
  /**
   * Returns a snapshot, so callers can neither modify the map nor see later edits through it.
   */
  Collection<Plan> plans() { return List.copyOf(villages.values()); }

  void setStorage(class_3218 level, class_3222 player, class_2338 bell, class_2338 store) {
    Plan current = editable(level, player, bell);
    // The raw position is checked before it is resolved, and the resolved address is checked
    // again, because canonicalStore may return a different block.
    checkPoint(level, player, bell, store, STORE_RADIUS);
    class_2338 address = CourierRoutes.canonicalStore(level, store);
    if (address == null) throw new IllegalArgumentException("storage");
    checkPoint(level, player, bell, address, STORE_RADIUS);
    class_2680 state = level.method_8320(address);
    // Both halves of a double chest have to be in range and editable.
    if ((Object) state.method_26204() instanceof class_2281
        && state.method_11654((class_2769) class_2281.field_10770) != class_2745.field_12569) {
      class_2338 became = address.method_10093(class_2281.method_9758(state));
      checkPoint(level, player, bell, became, STORE_RADIUS);
    }
    // Storage addresses are compared after canonicalizing each other plan's store, so two bells
    // cannot share one container through different halves.
    for (Plan other : villages.values()) {
      if (!other.bell().equals(bell)
          && address.equals(CourierRoutes.canonicalStore(level, other.store()))) {
        throw new IllegalArgumentException("storage_conflict");
      }
    }
    // newPlan runs only when no plan exists yet, so the MAX_PLANS limit applies only to creating a
    // plan.
    Plan base = current == null ? newPlan(player, bell) : current;
    put(new Plan(bell, base.owner(), address, base.paused(), base.marks()));
  }

  int add(class_3218 level, class_3222 player, class_2338 bell, Kind kind, List<class_2338> targets) {
    Plan current = editable(level, player, bell);
    // A null kind, or a null, empty or oversized target list, is rejected before any work.
    if (kind == null || targets == null || targets.isEmpty() || targets.size() > MAX_MARKS) {
      throw new IllegalArgumentException("mark_limit");
    }
    Plan base = current == null ? newPlan(player, bell) : current;
    Map<class_2338, Mark> marks = new LinkedHashMap<>();
    for (Mark mark : base.marks()) marks.put(mark.pos(), mark);
    // Positions already marked by other bells, which no two plans may share.
    Set<class_2338> occupied = new HashSet<>();
    for (Plan other : villages.values()) {
      if (!other.bell().equals(bell)) for (Mark mark : other.marks()) occupied.add(mark.pos());
    }
    // The edit is all or nothing: every check throws before put, so a bad target leaves the stored
    // plan unchanged.
    for (class_2338 target : targets) {
      checkPoint(level, player, bell, target, MARK_RADIUS);
      if (occupied.contains(target)) throw new IllegalArgumentException("mark_conflict");
      Mark previous = marks.get(target);
      // A repeated target with the same kind is skipped, so duplicates in the list are harmless.
      // The same position with a different kind is a conflict.
      if (previous != null) {
        if (previous.kind() != kind) throw new IllegalArgumentException("mark_conflict");
        continue;
      }
      class_2680 state = level.method_8320(target);
      if (!state.method_26215() && !state.method_27852(kind.block())) {
        throw new IllegalArgumentException("occupied");
      }
      marks.put(target.method_10062(), new Mark(target, kind));
      // Example: with 126 stored marks and 3 new targets, the third put brings the size to 129,
      // which throws, and none of the three are saved.
      if (marks.size() > MAX_MARKS) throw new IllegalArgumentException("mark_limit");
    }
    // Counts only new marks. If none are added, nothing is stored, so calling add never creates an
    // empty plan.
    int added = marks.size() - base.marks().size();
    if (added > 0) {
      put(new Plan(bell, base.owner(), base.store(), base.paused(), List.copyOf(marks.values())));
    }
    return added;
  }

  boolean remove(class_3218 level, class_3222 player, class_2338 bell, class_2338 target) {
    Plan current = editable(level, player, bell);
    if (current == null) return false;
    checkPoint(level, player, bell, target, MARK_RADIUS);
    List<Mark> remaining = current.marks().stream().filter(mark -> !mark.pos().equals(target)).toList();
    // Returns false when no mark sat at the target. The filter keeps the remaining marks in their
    // order.
    if (remaining.size() == current.marks().size()) return false;
    put(new Plan(bell, current.owner(), current.store(), current.paused(), remaining));
    return true;
  }

  void setPaused(class_3218 level, class_3222 player, class_2338 bell, boolean paused) {
    Plan current = editable(level, player, bell);
    // Pausing needs an existing plan, because editable returns null for a bell without one.
    if (current == null) throw new IllegalArgumentException("no_plan");
    put(new Plan(bell, current.owner(), current.store(), paused, current.marks()));
  }

  private Plan editable(class_3218 level, class_3222 player, class_2338 bell) {
    if (player.method_51469() != level || !player.method_5805() || player.method_7325() || bell == null
        || !valid(level, bell) || !level.method_8320(bell).method_27852(class_2246.field_16332)
        || player.method_5707(class_243.method_24953(bell)) > MANAGEMENT_RADIUS * MANAGEMENT_RADIUS) {
      throw new IllegalArgumentException("bell");
    }
    if (!level.method_8505(player, bell)) throw new IllegalArgumentException("protected");
    Plan current = villages.get(bell);
    // Ownership is checked only when a plan already exists. Otherwise null is returned and the
    // caller creates one owned by this player.
    if (current != null && !current.owner().equals(player.method_5667())) {
      throw new IllegalArgumentException("owner");
    }
    return current;
  }

  private Plan newPlan(class_3222 player, class_2338 bell) {
    if (villages.size() >= MAX_PLANS) throw new IllegalArgumentException("plan_limit");
    return new Plan(bell, player.method_5667(), null, false, List.of());
  }

  private static void checkPoint(class_3218 level, class_3222 player, class_2338 bell,
      class_2338 pos, int radius) {
    // Null, out-of-radius or invalid positions all fail with the same "outside" key before the
    // protection check.
    if (pos == null || pos.method_10262(bell) > radius * radius || !valid(level, pos)) {
      throw new IllegalArgumentException("outside");
    }
    if (!level.method_8505(player, pos)) throw new IllegalArgumentException("protected");
  }

  private static boolean valid(class_3218 level, class_2338 pos) {
    return !level.method_31606(pos) && level.method_8621().method_11952(pos) && level.method_22340(pos);
  }

  private void put(Plan plan) {
    // Records compare all components, including list contents, so writing an identical plan
    // neither replaces it nor calls method_80.
    if (!Objects.equals(villages.get(plan.bell()), plan)) {
      villages.put(plan.bell(), plan);
      method_80();
    }
  }

  static VillageMaintenance load(class_2487 root) {
    VillageMaintenance data = new VillageMaintenance();
    class_2499 entries = root.method_68569("Villages");
    Set<class_2338> occupied = new HashSet<>();
    Set<class_2338> assignedStores = new HashSet<>();
    // At most MAX_PLANS entries are read. Entries with the wrong tag types, or with an owner that
    // UUID.fromString rejects, are skipped.
    for (int i = 0; i < entries.size() && i < MAX_PLANS; i++) {
      class_2487 entry = entries.method_68582(i);
      if (!(entry.method_10580("Bell") instanceof class_2503)
          || !(entry.method_10580("Owner") instanceof class_2519)) continue;
      UUID owner;
      try {
        owner = UUID.fromString(entry.method_68564("Owner", ""));
      } catch (IllegalArgumentException ignored) {
        continue;
      }
      class_2338 bell = class_2338.method_10092(entry.method_68080("Bell", 0L));
      // When a bell appears twice, the first entry wins.
      if (data.villages.containsKey(bell)) continue;
      class_2338 store = null;
      if (entry.method_10580("Storage") instanceof class_2503) {
        class_2338 saved = class_2338.method_10092(entry.method_68080("Storage", 0L));
        // A storage is dropped if it equals the bell, lies beyond MANAGEMENT_RADIUS, or was
        // already taken by an earlier plan. The plan is still loaded, just without storage.
        if (!saved.equals(bell) && saved.method_10262(bell) <= MANAGEMENT_RADIUS * MANAGEMENT_RADIUS
            && assignedStores.add(saved)) {
          store = saved;
        }
      }
      class_2499 points = entry.method_68569("Marks");
      Map<class_2338, Mark> marks = new LinkedHashMap<>();
      // The MAX_MARKS cap counts entries read, not marks kept, so skipped entries still use up
      // slots.
      for (int j = 0; j < points.size() && j < MAX_MARKS; j++) {
        class_2487 point = points.method_68582(j);
        if (!(point.method_10580("Position") instanceof class_2503)
            || !(point.method_10580("Kind") instanceof class_2519)) continue;
        class_2338 pos = class_2338.method_10092(point.method_68080("Position", 0L));
        if (pos.equals(bell) || pos.method_10262(bell) > MARK_RADIUS * MARK_RADIUS) continue;
        Kind kind;
        try {
          kind = Kind.valueOf(point.method_68564("Kind", ""));
        } catch (IllegalArgumentException ignored) {
          continue;
        }
        // occupied is shared across all plans, so a position marked by several bells stays only
        // with the first one loaded.
        if (occupied.add(pos)) marks.put(pos, new Mark(pos, kind));
      }
      data.villages.put(bell, new Plan(
          bell, owner, store, entry.method_68566("Paused", false), List.copyOf(marks.values())));
    }
    return data;
  }

  public class_2487 save(class_2487 root) {
    class_2499 entries = new class_2499();
    for (Plan plan : villages.values()) {
      class_2487 entry = new class_2487();
      entry.method_10544("Bell", plan.bell().method_10063());
      entry.method_10582("Owner", plan.owner().toString());
      // Storage is omitted when absent, which load reads back as null.
      if (plan.store() != null) {
        entry.method_10544("Storage", plan.store().method_10063());
      }
      entry.method_10556("Paused", plan.paused());
      class_2499 points = new class_2499();
      for (Mark mark : plan.marks()) {
        class_2487 point = new class_2487();
        point.method_10544("Position", mark.pos().method_10063());
        // Kinds are written by enum name, which Kind.valueOf in load expects. A renamed constant
        // would make old marks be skipped.
        point.method_10582("Kind", mark.kind().name());
        points.add(point);
      }
      entry.method_10566("Marks", points);
      entries.add(entry);
    }
    root.method_10566("Villages", entries);
    return root;
  }
}
