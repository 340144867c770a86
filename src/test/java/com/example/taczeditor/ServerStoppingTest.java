/*
 * Saves once, which queues a reload and starts the timer thread, then posts ServerStoppingEvent.
 * It checks that the queued reload never runs and that the thread ends. A second server started in
 * the same game then gets its own reload, showing that the timer starts again when needed.
 */
package com.example.taczeditor;

import static com.example.taczeditor.Game.act;
import static com.example.taczeditor.network.TaczJsonManager.updateGunData;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import org.junit.jupiter.api.Test;

class ServerStoppingTest {

    @Test
    void serverStoppingCancelsThePendingReloadAndStopsTheTimerUntilTheNextServer() throws Exception {
        Game.start(Dist.CLIENT, 4);
        act("/tacz_editor \"tacz:ak47\"", "click Save");
        // Found by name while the save's reload is still pending.
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("TaCZ-Editor-Timer")).findFirst().orElseThrow();
        // Posted as the server begins to stop, while it still takes tasks.
        ModLoader.EVENT_BUS.post(new ServerStoppingEvent());
        String after = act("wait 3.5");
        assertFalse(after.contains("tacz reload"), after);
        timer.join(1000);
        assertFalse(timer.isAlive());
        // Another world opened in the same game gets its reloads.
        MinecraftServer next = new MinecraftServer();
        next.start();
        // join waits for the write, so the reload is queued before the wait begins.
        updateGunData("tacz:ak47", 30, 1, 600, next).join();
        assertTrue(act("wait 3.5").contains("[TaczEditor] Выполняю reload (объединено сохранений: 1)"));
        next.stop();
    }
}
