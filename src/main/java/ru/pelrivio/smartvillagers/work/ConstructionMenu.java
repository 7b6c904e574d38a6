/*
 * Server-side planner menu for bell-anchored construction projects, shown to one player as a
 * six-row chest whose slots act as buttons. Each player has one Draft, stored in
 * ConstructionPreview.drafts, that keeps their blueprint choice, origin, rotation, worker count,
 * layer filter and page between menu openings. The Dashboard draws one of three pages: 0 is the
 * main controls, 1 is the blueprint list and 2 is materials. A click goes through method_7593 to
 * choose, which edits the Draft or the bell's ConstructionJobs.Job and then redraws. When an
 * active job exists at the bell, bind copies its blocks, origin and workers into the Draft.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

final class ConstructionMenu {
  /**
   * Twenty-one content slots, seven per row on the chest rows 1 to 3, skipping the border columns.
   * Pages 1 and 2 lay out their lists through these slots, so one list page holds GRID.length
   * entries.
   */
  static final int[] GRID = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};

  /**
   * Per-player planner state. It outlives any single menu so that reopening, position picking and
   * the particle preview all see the same settings.
   */
  static final class Draft {
    class_2338 bell;
    class_2338 origin;
    Blueprint blueprint;
    int rotation = 0;
    int workers = 1;
    /**
     * -1 shows every layer; otherwise it is a zero-based Y index into the blueprint.
     */
    int layer = -1;
    /**
     * Round-robin index into the rotated cells, advanced by the preview tick so each pass draws
     * the next batch.
     */
    int cursor = 0;
    /**
     * List page for menu pages 1 and 2. refresh clamps it, so choose can increment it without a
     * bound.
     */
    int page = 0;
    String dimension;
    String error = "";
    boolean preview = false;
    boolean selecting = false;
    boolean cancelConfirm = false;
    /**
     * Time on the level clock after which ConstructionPreview.tick drops the draft; most
     * interactions push it 2400 ahead.
     */
    long expires;
    List<String> files = List.of();
    List<Blueprint> builtin = Blueprint.builtins();
    ConstructionJobs.Job boundJob;

    /**
     * Places the default origin 5 blocks along X and Z from the bell and starts on the first
     * built-in blueprint. If a job is already active at the bell, bind then replaces these values
     * with the job's own.
     */
    Draft(class_3222 player, class_2338 bell) {
      this.bell = bell.method_10062();
      this.origin = bell.method_10069(5, 0, 5);
      this.blueprint = builtin.get(0);
      this.dimension = player.method_51469().method_27983().method_29177().toString();
      this.expires = player.method_51469().method_75260() + 2400L;
      ConstructionJobs.Job job = ConstructionJobs.get(player.method_51469()).at(bell);
      bind(job); reload();
    }

    /**
     * On failure the message goes to error for the menu to show, and the list falls back to empty
     * so page 1 still works.
     */
    void reload() {
      try { files = SchematicIo.files(); } catch (Exception e) { error = e.getMessage() == null ? "error" : e.getMessage(); files = List.of(); }
    }

    /**
     * Turns the preview off once the bound job completes or is cancelled. While the job is active
     * and the preview is on, the expiry keeps moving forward, so the draft is not dropped during a
     * long build.
     */
    void refreshPreview(ConstructionJobs.Job job, long now) {
      if (boundJob != null && (boundJob.complete || boundJob.cancelled)) preview = false;
      if (active(job) && preview) expires = now + 2400L;
      bind(job);
    }

    /**
     * Copies a job's state in only when it is a different job than the one already bound, so edits
     * to the layer or cursor survive repeated calls for the same job. When no active job exists,
     * only the binding is cleared and the draft keeps the last blueprint.
     */
    void bind(ConstructionJobs.Job job) {
      if (active(job) && boundJob != job) {
        blueprint = new Blueprint(job.name, job.blocks); origin = job.origin; rotation = 0; workers = job.workers; layer = -1; cursor = 0; selecting = false; cancelConfirm = false; boundJob = job;
      } else if (!active(job)) boundJob = null;
    }
  }

  /**
   * All planner text uses translation keys under one prefix; args fill the placeholders.
   */
  static class_2561 tr(String key, Object... args) { return class_2561.method_43469("screen.smartvillagers.planner." + key, args); }

  /**
   * Reuses the stored draft only when it is for the same bell in the same dimension; otherwise it
   * starts fresh. Opening always ends position picking and renews the expiry.
   */
  static void open(class_3222 player, class_2338 bell) {
    Draft draft = ConstructionPreview.drafts.get(player.method_5667());
    if (draft == null || !draft.bell.equals(bell) || !draft.dimension.equals(player.method_51469().method_27983().method_29177().toString())) draft = new Draft(player, bell);
    draft.selecting = false; draft.expires = player.method_51469().method_75260() + 2400L;
    ConstructionPreview.drafts.put(player.method_5667(), draft); show(player, draft, 0);
  }

  /**
   * Builds a display-only stack whose custom name and lore lines carry the button text.
   */
  static class_1799 icon(class_1792 item, class_2561 name, class_2561... lore) {
    class_1799 stack = new class_1799(item); stack.method_57379(class_9334.field_49631, name); stack.method_57379(class_9334.field_49632, new class_9290(Arrays.asList(lore))); return stack;
  }
  /**
   * Built-in names are stored as "builtin:<key>" and translated after the 8-character prefix; file
   * names are shown literally.
   */
  static class_2561 blueprintName(Blueprint bp) { return bp.name.startsWith("builtin:") ? tr(bp.name.substring(8)) : class_2561.method_43470(bp.name); }
  static boolean active(ConstructionJobs.Job job) { return job != null && !job.cancelled && !job.complete; }

  /**
   * Each page switch opens a new menu, which replaces the current one for the player.
   */
  static void show(class_3222 owner, Draft draft, int page) {
    owner.method_17355(new class_747((id, inventory, player) -> new Dashboard(id, inventory, owner, draft, page), tr("title")));
  }

  /**
   * Chest menu backed by a 54-slot inventory that holds only icons; the player cannot move
   * anything, and each click is read as a button press.
   */
  static final class Dashboard extends class_1707 {
    final class_3222 owner; final Draft draft; final class_1277 icons; final int page; int ticks;
    Dashboard(int id, class_1661 inventory, class_3222 owner, Draft draft, int page) { this(id, inventory, owner, draft, page, new class_1277(54)); }
    Dashboard(int id, class_1661 inventory, class_3222 owner, Draft draft, int page, class_1277 icons) {
      super(class_3917.field_17327, id, inventory, icons, 6); this.owner = owner; this.draft = draft; this.icons = icons; this.page = page; refresh();
    }

    /**
     * Stays open only for the owner while alive, in the draft's dimension, within 12 blocks of the
     * bell (144 is the squared distance), and while the block at the bell position is still
     * class_2246.field_16332.
     */
    @Override public boolean method_7597(class_1657 player) {
      return player == owner && owner.method_5805() && owner.method_51469().method_27983().method_29177().toString().equals(draft.dimension)
          && owner.method_24515().method_10262(draft.bell) <= 144.0 && owner.method_51469().method_8320(draft.bell).method_27852(class_2246.field_16332);
    }
    /**
     * Returns an empty stack, so shift-moving items into or out of the icon grid never transfers
     * anything.
     */
    @Override public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }

    @Override public void method_7593(int slot, int button, class_1713 type, class_1657 player) {
      // Clicks outside the 54 chest slots, such as the player's own inventory, are ignored.
      if (player != owner || !method_7597(player) || slot < 0 || slot >= 54) return;
      boolean actionable = type == class_1713.field_7790 || type == class_1713.field_7794;
      if (!actionable) return;
      // Button 1 reverses the direction and the second accepted click type scales by 8. For
      // example, a right click of that type gives -1 × 8 = -8.
      int amount = (button == 1 ? -1 : 1) * (type == class_1713.field_7794 ? 8 : 1);
      try { choose(slot, amount); } catch (Exception e) { draft.error = e.getMessage() == null ? "error" : e.getMessage(); }
      // If choose opened another page, that new menu is now current, so this stale one is not
      // redrawn.
      if (owner.field_7512 == this) { refresh(); method_7623(); }
    }

    // Re-renders every 20 ticks so the shown job state stays current.
    @Override public void method_7623() { if (++ticks % 20 == 0) refresh(); super.method_7623(); }

    /**
     * Single-line button, tinted with the class_124.field_1075 formatting.
     */
    void put(int slot, class_1792 item, String key, Object... args) {
      icons.method_5447(slot, icon(item, tr(key, args).method_27661().method_27692(class_124.field_1075)));
    }

    /**
     * Redraws every slot from scratch: filler first, then the page content. Because it re-reads
     * the job at the bell and rebinds, the job shown is the current one.
     */
    void refresh() {
      for (int i = 0; i < 54; i++) icons.method_5447(i, icon(i >= 9 && i < 45 ? class_1802.field_8871 : class_1802.field_8085, class_2561.method_43470(" ")));
      put(4, class_1802.field_16315, "title"); put(45, class_1802.field_8107, "back");
      ConstructionJobs.Job job = ConstructionJobs.get(owner.method_51469()).at(draft.bell); draft.bind(job);

      if (page == 1) {
        int total = draft.builtin.size() + draft.files.size();
        // Clamps the page to the last one that exists. With 25 entries the largest page is
        // (25-1)/21 = 1; with 0 entries it is 0.
        draft.page = Math.max(0, Math.min(draft.page, Math.max(0, (total - 1) / GRID.length)));
        for (int n = 0; n < GRID.length; n++) {
          int index = draft.page * GRID.length + n; if (index >= total) break;
          // Built-ins come first, then the schematic files, so a file's index is offset by the
          // number of built-ins.
          class_2561 name = index < draft.builtin.size() ? blueprintName(draft.builtin.get(index)) : class_2561.method_43470(draft.files.get(index - draft.builtin.size()));
          icons.method_5447(GRID[n], icon(index < draft.builtin.size() ? class_1802.field_20390 : class_1802.field_8407, name.method_27661().method_27692(class_124.field_1075), tr("select_hint")));
        }
        // The page total rounds up. With 25 entries that is (25+20)/21 = 2, and it is never shown
        // as less than 1.
        put(46, class_1802.field_8107, "previous"); put(49, class_1802.field_8529, "page", draft.page + 1, Math.max(1, (total + GRID.length - 1) / GRID.length));
        put(52, class_1802.field_27070, "reload"); put(53, class_1802.field_8107, "next"); showError(); return;
      }
      if (page == 2) {
        Map<class_1792, Integer> needed = new LinkedHashMap<>();
        // With an active job, the job's own blocks are counted and the ones already finished are
        // skipped. Otherwise the whole draft blueprint is counted at its current rotation.
        List<Blueprint.Cell> cells = active(job) ? job.blocks : draft.blueprint.rotated(draft.rotation);
        for (int i = 0; i < cells.size(); i++) if (!active(job) || !job.finished.get(i)) {
          int cost = ConstructionPlanner.itemCost(cells.get(i).state());
          // Costs for the same item add up, and insertion order follows the first cell that needs
          // each item.
          if (cost > 0) needed.merge(cells.get(i).state().method_26204().method_8389(), cost, Integer::sum);
        }
        Map<class_1792, Integer> stock = new HashMap<>();
        // Counts every item held in the stores that ConstructionPlanner finds for this bell. Each
        // one is cast to a container, so the block entity at a store position must be a
        // class_1263.
        for (class_2338 store : ConstructionPlanner.stores(owner.method_51469(), draft.bell)) {
          class_1263 container = (class_1263) owner.method_51469().method_8321(store);
          for (int n = 0; n < container.method_5439(); n++)
            if (!container.method_5438(n).method_7960()) stock.merge(container.method_5438(n).method_7909(), container.method_5438(n).method_7947(), Integer::sum);
        }
        List<Map.Entry<class_1792, Integer>> entries = new ArrayList<>(needed.entrySet());
        draft.page = Math.max(0, Math.min(draft.page, Math.max(0, (entries.size() - 1) / GRID.length)));
        for (int n = 0; n < GRID.length; n++) {
          int index = draft.page * GRID.length + n; if (index >= entries.size()) break;
          var e = entries.get(index);
          // The lore shows the amount needed next to the amount in stock, with 0 when no store
          // holds that item.
          icons.method_5447(GRID[n], icon(e.getKey(), new class_1799(e.getKey()).method_7964(), tr("counts", e.getValue(), stock.getOrDefault(e.getKey(), 0))));
        }
        put(46, class_1802.field_8107, "previous"); put(49, class_1802.field_8106, "storage_hint"); put(53, class_1802.field_8107, "next"); showError(); return;
      }
      // From here on is the main page (page 0).
      icons.method_5447(10, icon(class_1802.field_20390, blueprintName(draft.blueprint).method_27661().method_27692(class_124.field_1075),
          tr("dimensions", draft.blueprint.width, draft.blueprint.height, draft.blueprint.length, draft.blueprint.cells.size()), tr("select_hint")));
      icons.method_5447(12, icon(class_1802.field_8251, tr("position"), tr("position_hint")));
      put(14, class_1802.field_38747, "rotation", draft.rotation * 90);
      icons.method_5447(16, icon(class_1802.field_8086, tr("workers", active(job) ? job.workers : draft.workers), tr("adjust_hint"), tr("mason_hint")));
      icons.method_5447(20, icon(class_1802.field_8264, class_2561.method_43470("X: " + draft.origin.method_10263()), tr("adjust_hint")));
      icons.method_5447(22, icon(class_1802.field_8131, class_2561.method_43470("Y: " + draft.origin.method_10264()), tr("adjust_hint")));
      icons.method_5447(24, icon(class_1802.field_8345, class_2561.method_43470("Z: " + draft.origin.method_10260()), tr("adjust_hint")));
      // The layer is shown one-based, or as "all" when the filter is -1.
      put(28, class_1802.field_8106, "materials"); put(30, class_1802.field_8280, "layer", draft.layer < 0 ? tr("all") : Integer.valueOf(draft.layer + 1));
      put(32, class_1802.field_8449, "preview"); put(34, class_1802.field_8634, "hide_preview"); put(38, class_1802.field_8733, "start");
      put(40, active(job) && !job.paused ? class_1802.field_8530 : class_1802.field_8865, active(job) && !job.paused ? "pause" : "resume");
      put(42, class_1802.field_8077, draft.cancelConfirm ? "cancel_confirm" : "cancel");
      // Without a job, progress counts the draft blueprint's cells. With a job it shows finished
      // cells against job blocks and the number of assigned workers.
      icons.method_5447(44, icon(class_1802.field_8557, tr(job == null ? "ready" : job.cancelled ? "cancelled" : job.complete ? "complete" : job.status),
          tr("progress", job == null ? 0 : job.finished.cardinality(), job == null ? draft.blueprint.cells.size() : job.blocks.size(), job == null ? 0 : job.assigned.size())));
      put(49, class_1802.field_8674, "help"); put(53, class_1802.field_8857, "legacy"); showError();
    }

    /**
     * The error replaces the title icon in slot 4. It is drawn last so it stays on top.
     */
    void showError() { if (!draft.error.isEmpty()) icons.method_5447(4, icon(class_1802.field_8879, tr("error"), class_2561.method_43470(draft.error))); }

    /**
     * Rejects changes to a project that another player owns; an absent job passes the check.
     */
    void requireOwner(ConstructionJobs.Job job) {
      if (job != null && !job.owner.equals(owner.method_5667())) throw new IllegalArgumentException("Project belongs to another player");
    }

    /**
     * Every click re-registers the draft, renews its expiry and clears the last error. It also
     * rebinds the job, so the checks below see the job's current state.
     */
    void choose(int slot, int amount) throws Exception {
      ConstructionPreview.drafts.put(owner.method_5667(), draft); draft.expires = owner.method_51469().method_75260() + 2400L; draft.error = "";
      ConstructionJobs data = ConstructionJobs.get(owner.method_51469()); ConstructionJobs.Job job = data.at(draft.bell); draft.bind(job);
      // Slot 45 always returns to the main page and resets the list page.
      if (slot == 45) { draft.page = 0; show(owner, draft, 0); return; }
      if (page == 1) {
        // These are separate checks, so only the one matching the slot runs; the page upper bound
        // is applied at refresh.
        if (slot == 46) draft.page = Math.max(0, draft.page - 1); if (slot == 53) draft.page++; if (slot == 52) draft.reload();
        for (int n = 0; n < GRID.length; n++) if (slot == GRID[n]) {
          int index = draft.page * GRID.length + n; if (index >= draft.builtin.size() + draft.files.size()) return;
          if (active(job)) throw new IllegalArgumentException("Cancel the current project before selecting a new building");
          // Reading a file can throw; method_7593 turns that into the shown error.
          draft.blueprint = index < draft.builtin.size() ? draft.builtin.get(index) : SchematicIo.read(draft.files.get(index - draft.builtin.size()));
          draft.layer = -1; draft.page = 0; show(owner, draft, 0); return;
        }
        return;
      }
      if (page == 2) { if (slot == 46) draft.page = Math.max(0, draft.page - 1); if (slot == 53) draft.page++; return; }
      if (slot == 10) { draft.page = 0; show(owner, draft, 1); return; }
      if (slot == 28) { draft.page = 0; show(owner, draft, 2); return; }
      // Workers step by the click's sign only, so a scaled click still changes the count by 1,
      // kept within 1 to 8. For an active job the value is written into the job and saved.
      if (slot == 16) { requireOwner(job); draft.workers = Math.max(1, Math.min(8, (active(job) ? job.workers : draft.workers) + Integer.signum(amount))); if (active(job)) { job.workers = draft.workers; data.method_80(); } return; }
      if (slot == 40) { requireOwner(job); if (active(job)) ConstructionPlanner.pause(owner.method_51469(), job, !job.paused); return; }
      // Cancel needs two clicks. The first only arms the confirmation, and the second pauses the
      // job, marks it cancelled, saves, and clears the preview.
      if (slot == 42) { requireOwner(job); if (active(job)) { if (!draft.cancelConfirm) { draft.cancelConfirm = true; return; } ConstructionPlanner.pause(owner.method_51469(), job, true); job.cancelled = true; data.method_80(); draft.cancelConfirm = false; draft.preview = false; PreviewSync.clear(owner); } return; }
      if (slot == 32) { draft.preview = true; owner.method_7346(); owner.method_64398(tr("preview_hint")); return; }
      if (slot == 34) { draft.preview = false; PreviewSync.clear(owner); return; }
      // Cycles the filter -1, 0, 1, … height-1, then back to -1.
      if (slot == 30) { draft.layer++; if (draft.layer >= draft.blueprint.height) draft.layer = -1; return; }
      if (slot == 49) { owner.method_64398(tr("help_text")); return; }
      if (slot == 53) { new VillageControlManager().openControlMenu(owner, draft.bell); return; }
      // The remaining slots change placement or start a build, and they are blocked once a job is
      // active.
      if (slot != 12 && slot != 14 && slot != 20 && slot != 22 && slot != 24 && slot != 38) return;
      if (active(job)) throw new IllegalArgumentException("Project already started; position and rotation are locked");
      if (slot == 12) { draft.selecting = true; owner.method_7346(); owner.method_64398(tr("position_hint")); return; }
      // floorMod keeps the quarter-turn count within 0 to 3; for example, 0 plus a reverse click
      // gives 3.
      if (slot == 14) { draft.rotation = Math.floorMod(draft.rotation + Integer.signum(amount), 4); return; }
      if (slot == 20 || slot == 22 || slot == 24) {
        class_2338 next = draft.origin.method_10069(slot == 20 ? amount : 0, slot == 22 ? amount : 0, slot == 24 ? amount : 0);
        // The squared-distance limit of 6400 is 80 blocks. The offending move is refused and the
        // origin is left unchanged.
        if (next.method_10262(draft.bell) > 6400.0) throw new IllegalArgumentException("Position must be within 80 blocks of the bell");
        draft.origin = next; return;
      }
      // After starting, the preview is turned on and the expiry is extended so the new build stays
      // visible.
      if (slot == 38) { ConstructionPlanner.start(owner.method_51469(), owner, draft.bell, draft.origin, draft.blueprint, draft.rotation, draft.workers); draft.preview = true; draft.expires = owner.method_51469().method_75260() + 2400L; }
    }
  }
}
