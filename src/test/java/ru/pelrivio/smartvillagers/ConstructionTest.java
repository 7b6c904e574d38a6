/*
 * Exercises the bell-side construction planner end to end. Sneak-using a bell opens a chest menu
 * whose slots act as buttons, and the tests press them with the same slot clicks a client sends.
 * Results are read back from slot names and lore, from chat text, from packets captured by
 * ServerPlayNetworking and from the test client's rendered vertices. Anything that closes the menu
 * forces a reopen before the next click.
 */
package ru.pelrivio.smartvillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_124;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_4597;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;
import ru.pelrivio.smartvillagers.work.PreviewPacket;

class ConstructionTest {
    /**
     * Slots 10-16, 19-25 and 28-34 are the middle seven columns of rows 1 to 3 in a nine-wide
     * menu. The materials check reads the first entry.
     */
    static final int[] GRID = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};

    /** Sneak + right-click on the bell with the main hand. */
    static void openPlanner(class_3222 player, class_2338 bell) {
        player.method_5660(true);
        TestHost.host().useBlock(player, bell, class_1268.field_5808);
        // Sneaking is reset so a later use of the bell by this player is a plain use, which opens
        // nothing.
        player.method_5660(false);
    }

    /**
     * Always sends mouse button 0; tests that need the opposite step pass button 1 directly.
     */
    static void click(class_3222 player, int slot) { player.field_7512.method_7593(slot, 0, class_1713.field_7790, player); }

    static void shiftClick(class_3222 player, int slot) { player.field_7512.method_7593(slot, 0, class_1713.field_7794, player); }

    static String name(class_3222 player, int slot) { return player.field_7512.getSlot(slot).getStack().method_7964().getString(); }

    static String lore(class_3222 player, int slot) {
        var lore = player.field_7512.getSlot(slot).getStack().get(class_9334.field_49632);
        // Returns an empty string when the stack has no lore, otherwise the text of each line
        // joined by newlines.
        return lore == null ? "" : lore.lines().stream().map(class_2561::getString).collect(Collectors.joining("\n"));
    }

    @Test
    void sneakingUseOnBellOpensPlannerThatStaysValidNearTheBell() {
        class_2338 bell = TestHost.area();
        TestHost.set(bell, class_2246.field_16332);
        class_3222 player = TestHost.player("Planner", bell.method_10069(3, 0, 0));
        TestHost.host().useBlock(player, bell, class_1268.field_5808);
        assertNull(player.field_7512, "no planner without sneaking");
        openPlanner(player, bell);
        class_1707 menu = assertInstanceOf(class_1707.class, player.field_7512);
        assertEquals(6, menu.getRows());
        assertEquals("Building Planner", name(player, 4));
        TestHost.tick(1);
        assertTrue(player.field_7512 == menu, "still open within 12 blocks");
        // Moves the player 13 blocks out along x, past the 12-block limit named in the assertions.
        player.method_5814(bell.method_10263() + 13.5, bell.method_10264(), bell.method_10260() + 0.5);
        TestHost.tick(1);
        assertNull(player.field_7512, "closed beyond 12 blocks");
        player.method_5814(bell.method_10263() + 3.5, bell.method_10264(), bell.method_10260() + 0.5);
        openPlanner(player, bell);
        TestHost.set(bell, class_2246.field_10124);
        TestHost.tick(1);
        assertNull(player.field_7512, "closed once the bell is gone");
    }

    @Test
    void placingSetsOriginAndMenuShowsRotationWorkersNudgesLayerAndMaterials() {
        class_2338 bell = TestHost.area();
        TestHost.set(bell, class_2246.field_16332);
        class_2338 chest = bell.method_10069(-2, 0, 0);
        TestHost.set(chest, class_2246.field_10034);
        TestHost.container(chest).method_5447(0, new class_1799(class_1802.field_20412, 10));
        class_3222 player = TestHost.player("Placer", bell.method_10069(2, 0, 0));
        openPlanner(player, bell);
        // Slot 12 closes the menu and puts the player into position picking, where the next block
        // click is taken as the building position.
        click(player, 12);
        assertNull(player.field_7512);
        assertTrue(TestHost.said(player).contains("Right-click a block to set the building position."), TestHost.said(player));
        // A click 90 blocks away is refused for exceeding the 80-block radius, and the next click
        // can still set the position.
        TestHost.host().useBlock(player, bell.method_10069(90, -1, 0), class_1268.field_5808);
        assertTrue(TestHost.said(player).contains("within 80 blocks of the bell"), TestHost.said(player));
        class_2338 ground = bell.method_10069(6, -1, 3);
        TestHost.host().useBlock(player, ground, class_1268.field_5808);
        int x = ground.method_10263(), z = ground.method_10260();
        assertTrue(TestHost.said(player).contains("Position set to " + x + " 65 " + z + "."), TestHost.said(player));

        openPlanner(player, bell);
        assertEquals("X: " + x, name(player, 20));
        // Shift-click moves X by 8, and button 1 on the Z slot moves it by -1.
        shiftClick(player, 20);
        assertEquals("X: " + (x + 8), name(player, 20));
        player.field_7512.method_7593(24, 1, class_1713.field_7790, player);
        assertEquals("Z: " + (z - 1), name(player, 24));
        click(player, 14);
        assertEquals("Rotation: 90°", name(player, 14));
        // Nine left-clicks end at 8 builders, and one right-click steps back to 7.
        for (int i = 0; i < 9; i++) click(player, 16);
        assertEquals("Builders: 8", name(player, 16));
        player.field_7512.method_7593(16, 1, class_1713.field_7790, player);
        assertEquals("Builders: 7", name(player, 16));
        click(player, 30);
        assertEquals("Layer: 1", name(player, 30));

        // After slot 28 is pressed, the first grid slot's lore compares the 25 needed with the 10
        // placed in the chest two blocks from the bell.
        click(player, 28);
        assertTrue(lore(player, GRID[0]).contains("Needed: 25, in storage: 10"), lore(player, GRID[0]));
    }

    @Test
    void previewIsSentToTheClientAndDrawnTintedElseShownAsDust() {
        class_2338 bell = TestHost.area();
        TestHost.set(bell, class_2246.field_16332);
        class_3222 player = TestHost.player("Previewer", bell.method_10069(2, 0, 0));
        // The test client joins as this player, so the server sends it preview packets. The viewer
        // added later has no client and gets particles instead.
        class_310 client = class_310.method_1551();
        client.join(player);
        openPlanner(player, bell);
        click(player, 32);
        assertNull(player.field_7512);
        // Earlier packets are cleared so the 40-tick window counts only what the preview sends.
        ServerPlayNetworking.clearSent();
        TestHost.tick(40);
        List<PreviewPacket> sent = ServerPlayNetworking.sent().stream().filter(s -> s.player() == player)
                .map(s -> (PreviewPacket) s.payload()).toList();
        assertEquals(List.of(PreviewPacket.FULL, PreviewPacket.KEEP_ALIVE), sent.stream().map(PreviewPacket::kind).toList());
        PreviewPacket full = sent.get(0);
        // With no position picked, the preview origin is the bell offset by (5,0,5).
        assertEquals(bell.method_10069(5, 0, 5), full.origin());

        List<class_4597.Vertex> frame = client.renderFrame();
        assertEquals(24 * full.cells().size(), frame.size());
        // Every vertex shares one colour, packed as ARGB with alpha 89 and red, green and blue
        // 178, 229 and 255.
        assertTrue(frame.stream().allMatch(v -> v.argb == (89 << 24 | 178 << 16 | 229 << 8 | 255)), "ghost tint");
        class_4597.Vertex far = frame.get(0), near = frame.get(frame.size() - 24);
        // Compares the first vertex's distance from the coordinate origin with that of the last
        // cell's first vertex: cells are ordered so the farthest is drawn first.
        assertTrue(near.x * near.x + near.y * near.y + near.z * near.z < far.x * far.x + far.y * far.y + far.z * far.z, "farthest drawn first");
        PreviewPacket.Cell first = full.cells().get(0);
        // Placing the first cell's block state in the world makes that cell match, so after one
        // tick it drops out of the frame, 24 vertices fewer.
        TestHost.level().method_8652(full.origin().method_10081(first.relative()), first.state(), 3);
        TestHost.tick(1);
        assertEquals(24 * (full.cells().size() - 1), client.renderFrame().size(), "built cells are not drawn");

        openPlanner(player, bell);
        click(player, 34);
        // Slot 34 makes a CLEAR packet the newest one sent, and the next frame is empty.
        assertEquals(PreviewPacket.CLEAR, ((PreviewPacket) ServerPlayNetworking.sent().get(ServerPlayNetworking.sent().size() - 1).payload()).kind());
        TestHost.tick(1);
        assertEquals(0, client.renderFrame().size());

        class_3222 vanilla = TestHost.player("VanillaViewer", bell.method_10069(-2, 0, 0));
        class_2338 otherBell = bell.method_10069(0, 0, -10);
        TestHost.set(otherBell, class_2246.field_16332);
        // The second bell is 10 blocks away along z, and the viewer stands 2.5 blocks from it so
        // the planner opens within reach.
        vanilla.method_5814(otherBell.method_10263() + 2.5, otherBell.method_10264(), otherBell.method_10260() + 0.5);
        openPlanner(vanilla, otherBell);
        click(vanilla, 32);
        TestHost.tick(20);
        // No client joined for this player, so no packet reaches it; instead 8 dust particles per
        // cell arrive, all in colour 0x5DCFFF.
        assertTrue(ServerPlayNetworking.sent().stream().noneMatch(s -> s.player() == vanilla));
        assertEquals(8 * full.cells().size(), vanilla.receivedParticles.size());
        assertTrue(vanilla.receivedParticles.stream().allMatch(p -> p instanceof class_2390 dust && dust.color() == 0x5DCFFF));
    }

    /** A 3x2x2 cabin: cobblestone, an oak door (both halves) and a white bed (foot and head). */
    private static void cabin() throws java.io.IOException {
        // The twelve trailing numbers are palette indices, one per cell of the 3x2x2 volume. Read
        // with x fastest, then z, then y, the bottom layer holds three cobblestone, the lower door
        // half and both bed parts, which is why the plan later asks for × 3.
        SchematicTest.sponge("cabin.schem", 2, 3, 2, 2, List.of("minecraft:air", "minecraft:cobblestone",
                "minecraft:oak_door[half=lower,facing=south]", "minecraft:oak_door[half=upper,facing=south]",
                "minecraft:white_bed[part=foot,facing=east]", "minecraft:white_bed[part=head,facing=east]"),
                1, 2, 1, 4, 5, 1, 0, 3, 0, 0, 0, 0);
    }

    @Test
    void masonsFetchFromTheBellStoresAndBuildTheProjectByDay() throws java.io.IOException {
        cabin();
        class_2338 bell = TestHost.area();
        TestHost.set(bell, class_2246.field_16332);
        class_2338 chest = bell.method_10069(-2, 0, 0);
        TestHost.set(chest, class_2246.field_10034);
        class_1263 store = TestHost.container(chest);
        class_3222 player = TestHost.player("Builder", bell.method_10069(2, 0, 0));
        // These two villagers, 3 blocks on either side of the bell, are the builders. They share
        // one profession.
        TestHost.villager(bell.method_10069(0, 0, 3), net.minecraft.class_3852.field_17061, null);
        TestHost.villager(bell.method_10069(0, 0, -3), net.minecraft.class_3852.field_17061, null);
        openPlanner(player, bell);
        SchematicTest.select(player, "cabin.schem");
        click(player, 16);
        // Time 13000 is night, so the first status after starting is the rest message.
        TestHost.level().setTimeOfDay(13000L);
        click(player, 38);
        assertEquals("Pause", name(player, 40));
        TestHost.tick(40);
        assertEquals("Builders rest at night", name(player, 44));

        TestHost.run(player, "/villager say need materials");
        String reply = TestHost.said(player);
        assertTrue(reply.contains("Project \"cabin.schem\"") && reply.contains("Still needed:") && reply.contains(" × 3"), reply);

        store.method_5447(0, new class_1799(class_1802.field_20412, 3));
        store.method_5447(1, new class_1799(class_2246.field_10149.method_8389(), 1));
        store.method_5447(2, new class_1799(class_2246.field_10120.method_8389(), 1));
        // Time 1000 is morning, so the builders can work once the chest holds 3 of the block, one
        // door item and one bed item.
        TestHost.level().setTimeOfDay(1000L);
        class_2338 origin = bell.method_10069(5, 0, 5);
        // Polls every 20 ticks, up to 150 times (3000 ticks), until the status slot reads
        // Complete.
        for (int i = 0; i < 150 && !name(player, 44).equals("Complete"); i++) TestHost.tick(20);
        assertEquals("Complete", name(player, 44), lore(player, 44));
        var level = TestHost.level();
        assertEquals(class_2246.field_10445, level.method_8320(origin).method_26204());
        assertEquals(class_2246.field_10149, level.method_8320(origin.method_10069(1, 0, 0)).method_26204());
        assertEquals(class_2246.field_10149, level.method_8320(origin.method_10069(1, 1, 0)).method_26204());
        assertEquals(class_2246.field_10120, level.method_8320(origin.method_10069(0, 0, 1)).method_26204());
        assertEquals(class_2246.field_10120, level.method_8320(origin.method_10069(1, 0, 1)).method_26204());
        assertTrue(store.method_5442(), "materials were taken from the chest");
    }

    @Test
    void startPauseResumeCancelAndStatusWithStartRefusals() {
        class_2338 bell = TestHost.area();
        TestHost.set(bell, class_2246.field_16332);
        class_2338 neighbour = bell.method_10069(0, 0, 2);
        // A second bell 2 blocks away; with both plans at their default origins, their buildings
        // overlap.
        TestHost.set(neighbour, class_2246.field_16332);
        class_3222 player = TestHost.player("Foreman", bell.method_10069(2, 0, 0));
        openPlanner(player, bell);
        click(player, 38);
        assertEquals("Pause", name(player, 40));
        click(player, 40);
        assertEquals("Resume", name(player, 40));
        TestHost.tick(20);
        click(player, 44);
        assertEquals("Paused", name(player, 44));
        click(player, 40);
        TestHost.tick(20);
        click(player, 44);
        assertEquals("No builders assigned", name(player, 44));
        click(player, 38);
        // A second start on the running project is refused, and the reason appears in the lore of
        // the title slot.
        assertEquals("Project already started; position and rotation are locked", lore(player, 4));

        openPlanner(player, neighbour);
        click(player, 38);
        assertEquals("overlap", lore(player, 4), "the neighbour's plan overlaps the running one");

        openPlanner(player, bell);
        click(player, 42);
        // Cancelling takes two clicks: the first only arms the button.
        assertEquals("Click again to cancel", name(player, 42));
        click(player, 42);
        assertEquals("Cancelled", name(player, 44));
        openPlanner(player, neighbour);
        click(player, 38);
        assertEquals("Pause", name(player, 40), "starts once the overlapping job is cancelled");
    }

    @Test
    void controlChestSetsPriorityMarkersReportsAndOpensThePlanner() {
        class_2338 bell = TestHost.area();
        TestHost.set(bell, class_2246.field_16332);
        class_3222 player = TestHost.player("Controller", bell.method_10069(2, 0, 0));
        TestHost.villager(bell.method_10069(0, 0, 3), net.minecraft.class_3852.field_17061, null);
        String[] expected = {"Village priority set to building.", "Construction markers turned off.", "Builders 1", "Rebels nearby: 0"};
        // Slot 23 is pressed twice so that two different lines of its report can each be checked.
        int[] slots = {13, 21, 23, 23};
        for (int i = 0; i < slots.length; i++) {
            openPlanner(player, bell);
            // Slot 53 of the planner opens the three-row control menu, and each button click below
            // then closes it.
            click(player, 53);
            assertEquals(3, ((class_1707) player.field_7512).getRows());
            click(player, slots[i]);
            TestHost.tick(1);
            assertNull(player.field_7512);
            assertTrue(TestHost.said(player).contains(expected[i]), TestHost.said(player));
        }
        openPlanner(player, bell);
        click(player, 53);
        // Only the selected priority is highlighted.
        assertEquals(class_124.field_1060, player.field_7512.getSlot(13).getStack().method_7964().method_10866().getColor());
        assertEquals(class_124.field_1068, player.field_7512.getSlot(12).getStack().method_7964().method_10866().getColor());
        // A hotbar key over a button takes nothing out of the menu.
        player.field_7512.method_7593(13, 8, class_1713.field_7791, player);
        // Swapping with hotbar key 8 over slot 13 must leave that hotbar slot empty.
        assertTrue(player.method_31548().method_5438(8).method_7960(), "no button in the hotbar");
        click(player, 16);
        TestHost.tick(1);
        assertEquals("Building Planner", name(player, 4));
    }
}
