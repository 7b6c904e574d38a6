package ru.pelrivio.smartvillagers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class StartupTest {
    @Test
    void statusCommandAnswers() {
        class_3222 player = TestHost.player("Starter", TestHost.area());
        TestHost.run(player, "/smartvillagers status");
        assertTrue(TestHost.said(player).contains("Villagers nearby"), TestHost.said(player));
    }
}
