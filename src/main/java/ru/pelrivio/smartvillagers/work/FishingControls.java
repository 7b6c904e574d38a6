/*
 * Gives players a chat menu and a /fishing command tree for managing fisher villagers: open the
 * menu, choose a water block, start or pause work, and recover the rod and catches. Players reach
 * the menu by sneak-right-clicking a fisher, or by sneak-right-clicking its station block with an
 * empty hand, and the menu's buttons run the same subcommands. The select subcommand stores a
 * pending Selection per player in the shared SELECTING map. The block-use handler consumes that
 * Selection when the player sneak-clicks water before it expires. Most commands pass through
 * accessible for their distance and liveness checks and hand the actual state changes to
 * FishingWork.
 */
package ru.pelrivio.smartvillagers.work;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3852;
import net.minecraft.class_3959;
import net.minecraft.class_5242;
import net.minecraft.class_5250;

import ru.pelrivio.smartvillagers.platform.EntityData;
import ru.pelrivio.smartvillagers.platform.EventPriority;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.PlayerEvent;
import ru.pelrivio.smartvillagers.platform.PlayerInteractEvent;
import ru.pelrivio.smartvillagers.platform.RegisterCommandsEvent;
import ru.pelrivio.smartvillagers.platform.ServerStoppedEvent;
import ru.pelrivio.smartvillagers.platform.SubscribeEvent;

public final class FishingControls {
  /**
   * A pending water choice: the villager it is for, the dimension id the player was in when it
   * started, and the game time after which it lapses.
   */
  private record Selection(UUID villager, String dimension, long until) {}

  /**
   * Keyed by player UUID, so each player has at most one pending selection, and a new begin
   * overwrites the old one. Entries are removed on success, cancel, expiry, logout and server
   * stop.
   */
  private static final Map<UUID, Selection> SELECTING = new HashMap<>();
  private static boolean registered;

  /**
   * The flag makes repeated calls subscribe only one handler instance; a second instance would
   * handle every event twice.
   */
  public static void register() {
    if (registered) return;
    registered = true;
    Events.EVENT_BUS.register(new FishingControls());
  }

  @SubscribeEvent
  public void commands(RegisterCommandsEvent event) {
    registerCommands(event.getDispatcher());
  }

  /**
   * The requires check admits only server players, because every executes fetches the player from
   * the source. Each villager argument is a UUID, and the menu buttons build these same commands,
   * so typed commands and chat clicks share one path.
   */
  static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
    dispatcher.register(class_2170.method_9247("fishing")
        .requires(source -> source.method_9228() instanceof class_3222)
        .then(class_2170.method_9247("menu")
            .then(class_2170.method_9244("villager", class_5242.method_27643())
                .executes(c -> menu(c.getSource().method_9207(),
                    class_5242.method_27645(c, "villager")))))
        .then(class_2170.method_9247("select")
            .then(class_2170.method_9244("villager", class_5242.method_27643())
                .executes(c -> begin(c.getSource().method_9207(),
                    class_5242.method_27645(c, "villager")))))
        .then(class_2170.method_9247("water")
            .then(class_2170.method_9244("villager", class_5242.method_27643())
                .then(class_2170.method_9244("water", class_2262.method_9698())
                    .executes(c -> select(c.getSource().method_9207(),
                        class_5242.method_27645(c, "villager"),
                        class_2262.method_48299(c, "water"))))))
        .then(class_2170.method_9247("run")
            .then(class_2170.method_9244("villager", class_5242.method_27643())
                .then(class_2170.method_9244("running", BoolArgumentType.bool())
                    .executes(c -> run(c.getSource().method_9207(),
                        class_5242.method_27645(c, "villager"),
                        BoolArgumentType.getBool(c, "running"))))))
        .then(class_2170.method_9247("cargo")
            .then(class_2170.method_9244("villager", class_5242.method_27643())
                .executes(c -> recover(c.getSource().method_9207(),
                    class_5242.method_27645(c, "villager")))))
        .then(class_2170.method_9247("cancel").executes(c -> {
          // Removing an absent entry does nothing, so cancel reports success even when no
          // selection was pending.
          var player = c.getSource().method_9207();
          SELECTING.remove(player.method_5667());
          tell(player, "Выбор водоёма отменён.", "Water selection cancelled.");
          return 1;
        })));
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public void blockUse(PlayerInteractEvent.RightClickBlock event) {
    // Only main-hand clicks by non-spectator server players pass, so the off-hand pass of the same
    // click is not handled a second time.
    if (!(event.getEntity() instanceof class_3222 player)
        || player.method_7325() || event.getHand() != class_1268.field_5808) return;
    if (SELECTING.containsKey(player.method_5667())) {
      var request = SELECTING.get(player.method_5667());
      // A selection lapses when the player has changed dimension or the game time is past until.
      // For example, begin at time 5000 sets until to 6200, so a click at 6201 expires it.
      if (!request.dimension().equals(player.method_51469().method_27983()
          .method_29177().toString()) || player.method_51469().method_75260() > request.until()) {
        SELECTING.remove(player.method_5667());
        tell(player, "Выбор истёк. Открой меню рыбака снова.",
            "Selection expired. Open the fisher's menu again.");
        return;
      }
      // A click without sneaking falls through to normal behaviour and leaves the selection
      // pending.
      if (!player.method_5715()) return;
      var eye = player.method_33571();
      // Casts a ray up to 8 blocks along the player's view from eye height, and the hit block is
      // tried first as the water.
      var hit = player.method_51469().method_17742(new class_3959(eye,
          eye.method_1019(player.method_5828(1.0F).method_1021(8.0)),
          class_3959.class_3960.field_17559, class_3959.class_242.field_1347, player));
      var water = hit.method_17777();
      // If the ray hit is not fishable, the block next to the clicked face is tried instead, which
      // covers clicking the bank or a block behind the water.
      if (!FishingWork.fishableWater(player.method_51469(), water)) {
        water = event.getPos().method_10093(event.getFace());
        if (!FishingWork.fishableWater(player.method_51469(), water)) {
          tell(player, "Выбери поверхность воды: Shift + ПКМ по воде или блоку за ней.",
              "Select the water surface: sneak and right-click the water or a block behind it.");
          return;
        }
      }
      // Cancelling with a handled result keeps the vanilla interaction with the clicked block from
      // also running.
      event.setCanceled(true);
      event.setCancellationResult(class_1269.field_5812);
      // On failure the selection is kept, so the player can try another spot until it lapses.
      if (select(player, request.villager(), water) > 0) SELECTING.remove(player.method_5667());
      return;
    }
    // Outside a selection, only a sneaking click with an empty main hand on this one block type
    // can open the menu.
    if (!player.method_5715() || !player.method_6047().method_7960()
        || !player.method_51469().method_8320(event.getPos()).method_27852(class_2246.field_16328)) return;
    // Searches a box expanded 40 blocks around the clicked block for living villagers of the
    // fisher profession whose recorded station is exactly this position.
    var fishers = player.method_51469().method_8390(class_1646.class,
        new class_238(event.getPos()).method_1014(40.0),
        entity -> entity.method_5805()
            && entity.method_7231().comp_3521().method_40225(class_3852.field_17057)
            && event.getPos().equals(FishingWork.station(entity)));
    if (fishers.isEmpty()) return;
    // When several fishers share one station, the menu opens for the fisher nearest the player.
    fishers.sort(Comparator.comparingDouble(entity -> entity.method_5858(player)));
    event.setCanceled(true);
    event.setCancellationResult(class_1269.field_5812);
    menu(player, fishers.get(0).method_5667());
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public void entityUse(PlayerInteractEvent.EntityInteract event) {
    // Sneak-clicking a handled villager opens its menu only within squared distance 64 (8 blocks),
    // which matches accessible's villager range.
    if (!(event.getEntity() instanceof class_3222 p) || p.method_7325()
        || event.getHand() != class_1268.field_5808 || !p.method_5715()
        || !(event.getTarget() instanceof class_1646 villager)
        || !FishingWork.handles(villager) || p.method_5858(villager) > 64.0) return;
    event.setCanceled(true);
    event.setCancellationResult(class_1269.field_5812);
    menu(p, villager.method_5667());
  }

  @SubscribeEvent
  public void logout(PlayerEvent.PlayerLoggedOutEvent e) {
    SELECTING.remove(e.getEntity().method_5667());
  }

  @SubscribeEvent
  public void stopped(ServerStoppedEvent e) {
    SELECTING.clear();
  }

  /**
   * Returns the villager only if all of these hold: the player is alive and not spectating, and
   * the UUID resolves in the player's current world to a living villager that FishingWork handles.
   * The player must also be within 8 blocks of the villager, or within 10 blocks of its station's
   * centre. Otherwise it returns null, which callers turn into the denied message.
   */
  static class_1646 accessible(class_3222 p, UUID id) {
    class_1297 entity = p.method_51469().method_66347(id);
    if (!p.method_5805() || p.method_7325()
        || !(entity instanceof class_1646 villager) || !villager.method_5805()
        || !FishingWork.handles(villager)) return null;
    // When the station is null, the && short-circuits before the station is used, so only the
    // villager distance counts.
    var station = FishingWork.station(villager);
    return p.method_5858(villager) <= 64.0
        || station != null && p.method_5707(class_243.method_24953(station)) <= 100.0
            ? villager : null;
  }

  static int menu(class_3222 p, UUID id) {
    class_1646 v = accessible(p, id);
    if (v == null) return denied(p);
    p.method_64398(class_2561.method_43470(text(p, "Рыбак", "Fisherman"))
        .method_27695(class_124.field_1065, class_124.field_1067));
    p.method_64398(class_2561.method_43470(FishingWork.status(v, russian(p))));
    if (FishingWork.configured(v)) {
      // The chosen water is kept in entity data as a packed long and unpacked here into block
      // coordinates for display.
      var w = class_2338.method_10092(EntityData.get(v)
          .method_68080("SmartVillagersFishingWater", 0L));
      p.method_64398(class_2561.method_43470(text(p, "Водоём: ", "Water: ") + w.method_10263()
          + ", " + w.method_10264() + ", " + w.method_10260() + text(p,
          FishingWork.openWater(p.method_51469(), w) ? " — открытая вода"
              : " — небольшой водоём: без сокровищ",
          FishingWork.openWater(p.method_51469(), w) ? " — open water" : " — small pool: no treasure")));
    }
    // The Start/Pause button carries the negation of the current running flag, so one click
    // toggles it. For example, a running fisher gets "/fishing run <id> false".
    p.method_64398(class_2561.method_43473()
        .method_10852(button(p, "Выбрать водоём", "Select water",
            "/fishing select " + id)).method_27693(" ")
        .method_10852(button(p, FishingWork.running(v) ? "Пауза" : "Начать",
            FishingWork.running(v) ? "Pause" : "Start",
            "/fishing run " + id + " " + !FishingWork.running(v))).method_27693(" ")
        .method_10852(button(p, "Обновить", "Refresh", "/fishing menu " + id)));
    p.method_64398(button(p, "Забрать удочку и улов", "Recover rod and catches",
        "/fishing cargo " + id));
    tell(p, "Положи удочку в рабочую бочку или сундук в 4 блоках от неё. Обычный ПКМ открывает бочку; Shift + ПКМ пустой рукой — это меню.",
        "Put a rod in the work barrel or a chest within 4 blocks. Normal right-click opens the barrel; sneak and right-click with an empty hand opens this menu.");
    return 1;
  }

  /**
   * Runs the same access check as the menu before opening a selection window.
   */
  static int begin(class_3222 p, UUID id) {
    if (accessible(p, id) == null) return denied(p);
    // The selection stays open for 1200 ticks (60 seconds).
    SELECTING.put(p.method_5667(), new Selection(id,
        p.method_51469().method_27983().method_29177().toString(),
        p.method_51469().method_75260() + 1200L));
    tell(p, "За 60 секунд подойди к водоёму и нажми Shift + ПКМ по поверхности воды или блоку за ней. Водоём должен быть не дальше 32 блоков от бочки. Затем нажми «Начать».",
        "Within 60 seconds, walk to the water, then sneak and right-click its surface or a block behind it. Choose water within 32 blocks of the barrel, then press Start.");
    p.method_64398(button(p, "Отмена", "Cancel", "/fishing cancel"));
    return 1;
  }

  static int select(class_3222 p, UUID id, class_2338 water) {
    class_1646 v = accessible(p, id);
    // When the normal distance check fails, a live selection for this same villager may still
    // authorise the choice, provided it has not lapsed and the villager is alive and has a
    // station.
    if (v == null) {
      // An active selection lets the player pick water away from the fisher and the barrel.
      var request = SELECTING.get(p.method_5667());
      var entity = p.method_51469().method_66347(id);
      if (request == null || !request.villager().equals(id)
          || p.method_51469().method_75260() > request.until()
          || !(entity instanceof class_1646 villager) || !villager.method_5805()
          || FishingWork.station(villager) == null || !p.method_5805() || p.method_7325()) return denied(p);
      v = villager;
    }
    // Both paths still require the player to be within 10 blocks of the water block's centre
    // (squared 100). FishingWork.configure then runs its own checks and stores the water.
    if (p.method_5707(class_243.method_24953(water)) > 100.0
        || !FishingWork.configure(p.method_51469(), v, water)) {
      tell(p, "Нужна настоящая вода в 32 блоках от бочки, свободная сверху, и безопасный доступный берег.",
          "Choose real surface water within 32 blocks of the barrel, with clear space above and a safely reachable bank.");
      return 0;
    }
    tell(p, "Водоём выбран. Открой меню рыбака и нажми «Начать».",
        "Water selected. Open the fisher's menu and press Start.");
    return 1;
  }

  /**
   * Only starting requires configured water; pausing works for any accessible villager. Reopening
   * the menu refreshes the button label to the new state.
   */
  static int run(class_3222 p, UUID id, boolean running) {
    class_1646 v = accessible(p, id);
    if (v == null) return denied(p);
    if (running && !FishingWork.configured(v)) {
      tell(p, "Сначала выбери водоём.", "Select water first.");
      return 0;
    }
    FishingWork.setRunning(v, running);
    return menu(p, id);
  }

  /**
   * The access rule here is stricter than accessible alone: being near the station is not enough,
   * and the player must be within 8 blocks of the villager itself. Work is paused before the cargo
   * is taken.
   */
  static int recover(class_3222 p, UUID id) {
    class_1646 v = accessible(p, id);
    if (v == null || p.method_5858(v) > 64.0) return denied(p);
    FishingWork.setRunning(v, false);
    int count = 0;
    for (var stack : FishingWork.takeCargo(v)) {
      // The count is read before inserting, because inserting can shrink the stack. Whatever does
      // not fit is dropped at the player, and the total becomes the command result.
      count += stack.method_7947();
      if (!p.method_7270(stack) && !stack.method_7960()) p.method_7328(stack, false);
    }
    tell(p, "Получено предметов: " + count + ". Рыбалка приостановлена.",
        "Recovered " + count + " items. Fishing is paused.");
    return count;
  }

  /**
   * Produces a bracketed, coloured label that runs the given command when clicked in chat.
   */
  private static class_5250 button(class_3222 p, String ru, String en, String command) {
    return class_2561.method_43470("[" + text(p, ru, en) + "]")
        .method_27694(style -> style.method_10977(class_124.field_1075)
            .method_10958(new class_2558.class_10609(command)));
  }
  private static int denied(class_3222 p) {
    tell(p, "Подойди ближе к рыбаку или его рабочей бочке.",
        "Move closer to the fisher or their work barrel.");
    return 0;
  }
  /**
   * Picks Russian when the client's language code starts with "ru", such as "ru_ru"; every other
   * language gets English.
   */
  private static boolean russian(class_3222 p) {
    return p.method_53823().comp_1951().toLowerCase(Locale.ROOT).startsWith("ru");
  }
  private static String text(class_3222 p, String ru, String en) { return russian(p) ? ru : en; }
  private static void tell(class_3222 p, String ru, String en) {
    p.method_64398(class_2561.method_43470(text(p, ru, en)));
  }
}
