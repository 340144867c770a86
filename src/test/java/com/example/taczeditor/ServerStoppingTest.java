package com.example.taczeditor;

import static com.example.taczeditor.Game.act;
import static org.junit.jupiter.api.Assertions.assertFalse;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import org.junit.jupiter.api.Test;

class ServerStoppingTest {

    @Test
    void serverStoppingCancelsThePendingReloadAndStopsTheTimer() throws Exception {
        Game.start(Dist.CLIENT, 4);
        act("/tacz_editor \"tacz:ak47\"", "click Save");
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("TaCZ-Editor-Timer")).findFirst().orElseThrow();
        // Posted as the server begins to stop, while it still takes tasks.
        ModLoader.EVENT_BUS.post(new ServerStoppingEvent());
        String after = act("wait 3.5");
        assertFalse(after.contains("tacz reload"), after);
        timer.join(1000);
        assertFalse(timer.isAlive());
    }
}
