/*
 * Wires up every part of the mod once, from the Fabric initializer. onInitialize takes the shared
 * EventBus and, when a system property asks for it, registers development game test classes by
 * reflection. It then registers professions, work and control handlers, loads the common config
 * file and registers the village managers, in the order written. Profession classes and
 * PreviewSync receive the bus so their registries and listeners attach to it, while the other work
 * and manager classes register without arguments.
 */
package ru.pelrivio.smartvillagers;

import com.mojang.logging.LogUtils;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;

import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.platform.EventBus;
import ru.pelrivio.smartvillagers.platform.FabricBridge;
import ru.pelrivio.smartvillagers.tutorial.GuideCommands;
import ru.pelrivio.smartvillagers.tutorial.TutorialBookHandler;
import ru.pelrivio.smartvillagers.work.ConstructionPlanner;
import ru.pelrivio.smartvillagers.work.ConstructionPreview;
import ru.pelrivio.smartvillagers.work.CourierControls;
import ru.pelrivio.smartvillagers.work.CourierWork;
import ru.pelrivio.smartvillagers.work.FireEscape;
import ru.pelrivio.smartvillagers.work.FishingControls;
import ru.pelrivio.smartvillagers.work.FishingWork;
import ru.pelrivio.smartvillagers.work.ForgeControls;
import ru.pelrivio.smartvillagers.work.ForgeWork;
import ru.pelrivio.smartvillagers.work.LumberjackControls;
import ru.pelrivio.smartvillagers.work.LumberjackWork;
import ru.pelrivio.smartvillagers.work.MinerWork;
import ru.pelrivio.smartvillagers.work.PreviewSync;
import ru.pelrivio.smartvillagers.work.ScienceWork;
import ru.pelrivio.smartvillagers.work.SupplyControls;
import ru.pelrivio.smartvillagers.work.VillageCommunityManager;
import ru.pelrivio.smartvillagers.work.VillageControlManager;
import ru.pelrivio.smartvillagers.work.VillageFestivalManager;
import ru.pelrivio.smartvillagers.work.VillageMayorManager;
import ru.pelrivio.smartvillagers.work.VillageProgressManager;
import ru.pelrivio.smartvillagers.work.VillageWorkManager;
import ru.pelrivio.smartvillagers.work.VillagerDialogueManager;

public final class SmartVillagersMod implements ModInitializer {
    /**
     * Namespace used when building ids and keys, as in the block and item keys of the profession
     * classes.
     */
    public static final String MOD_ID = "smartvillagers";
    public static final Logger LOGGER = LogUtils.getLogger();

    @Override
    public void onInitialize() {
        // This one bus instance is handed to the test classes, every profession registration, the
        // interaction listener and PreviewSync.
        EventBus bus = EventBus.INSTANCE;
        // Development game tests are looked up by class name and only registered when the system property is set
        if (Boolean.getBoolean("smartvillagers.apiaryTests")) {
            for (String test : new String[]{
                    "GuideBook",
                    "RecipeGuide",
                    "ProfessionBalance",
                    "ConstructionSupply",
                    "RestaurantSupply",
                    "SupplyControls",
                    "SupplyOrders",
                    "SupplyProduction",
                    "Courier",
                    "RepairCourier",
                    "RepairOrders",
                    "ForgeControls",
                    "CourierControls",
                    "CourierProfession",
                    "Lumberjack",
                    "Fishing",
                    "ProfessionExpansion",
                    "NativeFabric",
                    "FireEscape",
                    "FireWorkPause",
                    "MiningControls",
                    "MiningLayout",
                    "Miner",
                    "WorkstationRender",
                    "BuilderMaterials",
                    "WorkerRecovery",
                    "Civic",
                    "Science",
                    "Business",
                    "Mayor",
                    "Preview",
                    "Beekeeper",
                    "Construction",
                    "Trade",
                    "Rebel"
            }) try {
                // Each name expands to ru.pelrivio.smartvillagers.work.<name>GameTests; for example,
                // "Miner" becomes MinerGameTests. Its register(EventBus) is invoked with a null
                // receiver, so it must be static.
                Class.forName("ru.pelrivio.smartvillagers.work." + test + "GameTests")
                        .getMethod("register", EventBus.class).invoke(null, bus);
            } catch (ReflectiveOperationException failure) {
                // A missing class or method, or an exception thrown inside a test's register,
                // stops mod initialization here instead of skipping that test set, because invoke
                // wraps such exceptions in a ReflectiveOperationException.
                throw new IllegalStateException("Cannot register native development tests", failure);
            }
        }
        // Boolean.getBoolean above is true only when the property's text equals true, ignoring
        // case. Profession classes take the bus so their deferred registries attach before the
        // work and control handlers below are registered.
        ScienceProfession.register(bus);
        MinerProfession.register(bus);
        MiningController.register(bus);
        CourierProfession.register(bus);
        SmithProfession.register(bus);
        LumberjackProfession.register(bus);
        ForgeControls.register();
        LumberjackWork.register();
        LumberjackControls.register();
        FishingWork.register();
        FishingControls.register();
        CourierWork.register();
        CourierControls.register();
        SupplyControls.register();
        GuideCommands.register();
        MinerWork.register();
        ScienceWork.register();
        ForgeWork.register();
        BusinessProfessions.register(bus);
        BeekeeperProfession.register(bus);
        CookProfession.register(bus);
        GuardProfession.register(bus);
        RebelProfession.register(bus);
        // Interaction events on the shared bus go to ProfessionTrades.onInteract, the same class
        // that supplies the business and smith offers.
        bus.addListener(ProfessionTrades::onInteract);
        // The config is read from smartvillagers-common.json in the Fabric config directory, after
        // every profession and work registration above and before the village managers below.
        SmartVillagersConfig.SPEC.load(FabricLoader.getInstance().getConfigDir().resolve("smartvillagers-common.json"));
        VillageWorkManager.register();
        VillageCommunityManager.register();
        VillageProgressManager.register();
        VillagerDialogueManager.register();
        TutorialBookHandler.register();
        VillageFestivalManager.register();
        VillageControlManager.register();
        ConstructionPlanner.register();
        ConstructionPreview.register();
        VillageMayorManager.register();
        PreviewSync.register(bus);
        FabricBridge.register();
        FireEscape.register();
        LOGGER.info("Smart Villagers Fabric is ready to organize village work");
    }
}
