package ru.pelrivio.smartvillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1268;
import net.minecraft.class_1646;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_3852;
import org.junit.jupiter.api.Test;

/** Villager dialogue: the sneak-click topic menu, local answers, /villager say and cloud mode. */
class DialogueTest {
    /** Sneak + right-click with an empty hand opens the menu. */
    private static void open(class_3222 player, class_1646 villager) {
        player.method_5660(true);
        TestHost.host().useEntity(player, villager, class_1268.field_5808);
        player.method_5660(false);
        assertTrue(player.field_7512 instanceof class_1707, "menu open");
    }

    /** Opens the menu, clicks the slot and ticks the server. */
    private static void choose(class_3222 player, class_1646 villager, int slot) {
        open(player, villager);
        player.field_7512.method_7593(slot, 0, class_1713.field_7790, player);
        TestHost.tick(1);
    }

    private static String last(class_3222 player) {
        String[] lines = TestHost.said(player).split("\n");
        return lines[lines.length - 1];
    }

    @Test
    void topicsAnswerLocallyWithCooldownAndTrustPerPlayer() {
        class_2338 area = TestHost.area();
        class_3222 player = TestHost.player("Talker", area);
        class_1646 farmer = TestHost.villager(area.method_10069(2, 0, 0), class_3852.field_17056, null);
        TestHost.tick(60); // a new villager's last talk reads as tick 0
        // A hotbar key over the greeting button takes nothing out of the menu.
        open(player, farmer);
        player.field_7512.method_7593(10, 8, class_1713.field_7791, player);
        assertTrue(player.method_31548().method_5438(8).method_7960(), "no button in the hotbar");
        choose(player, farmer, 10);
        assertTrue(TestHost.said(player).endsWith("Ask your own question: /villager say <message>\n"
                + "<Villager farmer> Hello, Talker. I am farmer. What would you like to ask?\n"), TestHost.said(player));
        // A second talk within 60 ticks waits.
        TestHost.run(player, "/villager say how are you");
        assertEquals("The villager needs a moment before talking again.", last(player));
        // Trust: 1 for the greeting button, 2 a typed talk; at 20 the greeting turns friendly.
        for (int i = 0; i < 10; i++) {
            TestHost.tick(60);
            TestHost.run(player, "/villager say hello");
            assertEquals(i == 9, last(player).startsWith("<Villager farmer> Good to see you again, Talker."), last(player));
        }
        class_3222 stranger = TestHost.player("Stranger", area.method_10069(0, 0, 1));
        TestHost.tick(60);
        TestHost.run(stranger, "/villager say привет");
        assertEquals("<Житель-фермер> Привет, Stranger. Я фермер. О чём хочешь спросить?", last(stranger));
        // English greetings are whole words: "hi" inside "which" and "this" is no greeting.
        TestHost.tick(60);
        TestHost.run(stranger, "/villager say which resources does this village need?");
        assertEquals("<Villager farmer> The village needs a bell to organize work and construction.", last(stranger));
        TestHost.tick(60);
        TestHost.run(stranger, "/villager say hi");
        assertTrue(last(stranger).startsWith("<Villager farmer> Hello, Stranger."), last(stranger));
        // A villager 14 blocks off on the diagonal is inside the search box but beyond 12 blocks.
        class_2338 alone = TestHost.area();
        TestHost.villager(alone.method_10069(10, 0, 10), class_3852.field_17056, null);
        class_3222 lost = TestHost.player("Alone", alone);
        assertEquals(0, TestHost.run(lost, "/villager say hello"));
        assertEquals("No villager nearby.", last(lost));
    }

    @Test
    void cloudModeAnswersThroughTheEndpoint() throws InterruptedException {
        class_2338 area = TestHost.area();
        class_3222 player = TestHost.player("Cloudy", area);
        class_1646 farmer = TestHost.villager(area.method_10069(2, 0, 0), class_3852.field_17056, null);
        String model = System.getenv().getOrDefault("OPENAI_MODEL", "gpt-4o-mini");
        TestHost.run(player, "/villager ai-status");
        assertEquals("Cloud AI is ready: model " + model + " at 127.0.0.1.", last(player));
        TestHost.run(player, "/villager mode cloud");
        assertEquals("Dialogue mode set to cloud AI.", last(player));
        TestHost.tick(60);
        TestHost.run(player, "/villager say Where is the blacksmith?");
        // The reply comes back from the endpoint's thread and is handed to the server's queue.
        String reply = "<Villager farmer> You asked about \"Where is the blacksmith?\"; " + model + " villager here.";
        for (long end = System.currentTimeMillis() + 10_000; !TestHost.said(player).contains(reply) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            TestHost.tick(1);
        }
        assertEquals(reply, last(player));
        // Menu slot 21 switches back to local.
        choose(player, farmer, 21);
        assertEquals("Dialogue mode set to local.", last(player));
        TestHost.run(player, "/villager mode");
        assertEquals("Dialogue mode: local", last(player));
    }
}
