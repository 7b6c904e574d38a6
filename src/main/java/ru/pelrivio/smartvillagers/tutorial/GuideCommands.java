/*
 * Registers two player-only commands with Brigadier. "villagerrecipes" opens a RecipeGuideMenu
 * screen, and "villagerguide" followed by "en" or "ru" hands out the tutorial book through
 * TutorialBookHandler. register() subscribes one instance to the event bus, and that instance's
 * command-registration handler passes the event's dispatcher to registerCommands.
 */
package ru.pelrivio.smartvillagers.tutorial;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;

import ru.pelrivio.smartvillagers.platform.EventBus;
import ru.pelrivio.smartvillagers.platform.RegisterCommandsEvent;
import ru.pelrivio.smartvillagers.platform.SubscribeEvent;

public final class GuideCommands {
    /**
     * Static guard: repeated register() calls never add a second event subscriber.
     */
    private static boolean registered;

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        EventBus.INSTANCE.register(new GuideCommands());
    }

    @SubscribeEvent
    public void commands(RegisterCommandsEvent event) {
        registerCommands(event.getDispatcher());
    }

    public static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("villagerrecipes")
                .requires(source -> source.method_9228() instanceof class_3222)
                .executes(context -> openRecipes(context.getSource().method_9207())));
        // Bare "villagerguide" has no executes, so only the "en" and "ru" subcommands run, and
        // each passes its own literal as the language code.
        dispatcher.register(class_2170.method_9247("villagerguide")
                .requires(source -> source.method_9228() instanceof class_3222)
                .then(class_2170.method_9247("en")
                        .executes(context -> give(context.getSource().method_9207(), "en")))
                .then(class_2170.method_9247("ru")
                        .executes(context -> give(context.getSource().method_9207(), "ru"))));
    }

    public static int openRecipes(class_3222 player) {
        player.method_17355(new class_747(
                (id, inventory, ignored) -> new RecipeGuideMenu(id, inventory, player),
                class_2561.method_43471("screen.smartvillagers.recipes.title")));
        return 1;
    }

    private static int give(class_3222 player, String language) {
        TutorialBookHandler.giveGuide(player, language);
        return 1;
    }
}
