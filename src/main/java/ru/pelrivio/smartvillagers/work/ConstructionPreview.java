/*
 * Position picking and the particle outline for planner drafts. A right click with the main hand
 * on a block while a draft is selecting sets the origin just above that block and enables the
 * preview. On each level tick, tick walks all drafts: it drops drafts whose player is gone, that
 * have expired, or whose player left the level, keeps drafts in sync with their bound job, and
 * then hands the outline to PreviewSync or draws a capped batch of particle cubes.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.PlayerInteractEvent;
import ru.pelrivio.smartvillagers.platform.ServerStoppedEvent;

public final class ConstructionPreview {
  public static void register() {
    ConstructionPreview listener = new ConstructionPreview();
    // Cancelling the event stops the normal block interaction when a click was used to pick a
    // position.
    Events.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock event) -> { if (listener.select(event)) event.setCanceled(true); });
    Events.EVENT_BUS.addListener(listener::stopped);
  }
  /**
   * One draft per player UUID, shared with ConstructionMenu; cleared when the server stops.
   */
  static final Map<UUID, ConstructionMenu.Draft> drafts = new HashMap<>();

  public void stopped(ServerStoppedEvent event) {
    drafts.clear();
    PreviewSync.reset();
  }
  public boolean select(PlayerInteractEvent.RightClickBlock event) {
    // Only server players clicking with the class_1268.field_5808 hand are handled; any other case
    // leaves the event alone.
    if (!(event.getEntity() instanceof class_3222 player) || event.getHand() != class_1268.field_5808) return false;
    ConstructionMenu.Draft draft = drafts.get(player.method_5667());
    if (draft == null || !draft.selecting || !draft.dimension.equals(player.method_51469().method_27983().method_29177().toString()))
      return false;
    event.setCancellationResult(class_1269.field_5812);
    // The origin is the block above the clicked one; a click beyond 80 blocks from the bell is
    // refused, but the click is still consumed.
    class_2338 origin = event.getPos().method_10084();
    if (origin.method_10262(draft.bell) > 6400.0) { player.method_64398(ConstructionMenu.tr("outside")); return true; }
    draft.origin = origin; draft.selecting = false; draft.preview = true;
    draft.expires = player.method_51469().method_75260() + 2400L;
    player.method_64398(ConstructionMenu.tr("position_set", origin.method_10263(), origin.method_10264(), origin.method_10260()));
    return true;
  }

  static void tick(class_3218 level) {
    Iterator<Map.Entry<UUID, ConstructionMenu.Draft>> iterator = drafts.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<UUID, ConstructionMenu.Draft> entry = iterator.next();
      ConstructionMenu.Draft draft = entry.getValue();
      class_3222 player = level.method_8503().method_3760().method_14602(entry.getKey());
      // A player who is no longer online loses both the draft and its sync state.
      if (player == null) { PreviewSync.forget(entry.getKey()); iterator.remove(); continue; }
      // Drafts for other dimensions are left for that level's own tick.
      if (!draft.dimension.equals(level.method_27983().method_29177().toString())) continue;
      ConstructionJobs.Job job = ConstructionJobs.get(level).at(draft.bell);
      draft.refreshPreview(job, level.method_75260());
      // Removal here also clears the player's shown preview.
      if (player.method_51469() != level || level.method_75260() > draft.expires) {
        PreviewSync.clear(player);
        iterator.remove();
        continue;
      }
      draft.bind(job);
      // The outline is hidden while the preview is off or the player is farther than 112 blocks
      // (12544 squared) from the origin.
      if (!draft.preview || draft.blueprint == null || player.method_24515().method_10262(draft.origin) > 12544.0) {
        PreviewSync.clear(player);
        continue;
      }
      // When PreviewSync handles the draft, no particles are drawn on this tick.
      if (PreviewSync.show(player, draft)) continue;
      List<Blueprint.Cell> cells = draft.blueprint.rotated(draft.rotation);
      int drawn = 0, checked = 0;
      // Each tick draws at most 160 cells and checks each cell at most once; the cursor carries
      // over, so large blueprints are drawn across several ticks.
      while (drawn < 160 && checked < cells.size()) {
        Blueprint.Cell cell = cells.get(Math.floorMod(draft.cursor++, cells.size()));
        checked++;
        if (draft.layer >= 0 && cell.pos().method_10264() != draft.layer) continue;
        class_2338 target = draft.origin.method_10081(cell.pos());
        if (!level.method_22340(target) || level.method_31606(target)) continue;
        boolean blocked = !ConstructionPlanner.replaceable(level, target, cell.state());
        // One colour marks a target that cannot be replaced, one a target whose block already
        // matches, and the third a target still to build.
        int rgb = blocked ? 0xF04E55 : (ConstructionPlanner.satisfied(level.method_8320(target), cell.state()) ? 0x55D68B : 0x5DCFFF);
        class_2390 particle = new class_2390(rgb, 0.55F);
        // One particle is sent to this player only at each of the block's 8 corners.
        for (int x : new int[]{0, 1}) for (int y : new int[]{0, 1}) for (int z : new int[]{0, 1})
          level.method_14166(player, particle, true, false, target.method_10263() + x, target.method_10264() + y, target.method_10260() + z, 1, 0.0, 0.0, 0.0, 0.0);
        drawn++;
      }
    }
  }
}
