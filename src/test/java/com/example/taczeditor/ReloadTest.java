/*
 * Makes three saves in quick succession (two gun stats and one ammo recipe) and checks that no
 * reload runs during them. Waiting 3.5 s after the last save then runs exactly one reload, which
 * reports all three merged.
 */
package com.example.taczeditor;

import static com.example.taczeditor.Game.act;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Saves queue one "tacz reload" about 3 s after the last of them. */
class ReloadTest {

    @BeforeAll
    static void startGame() throws Exception {
        Game.start(Dist.CLIENT, 4);
    }

    @Test
    void savesWithinTheWindowMergeIntoOneReload() throws Exception {
        String saves = act("/tacz_editor \"tacz:ak47\"", "click Save", "/tacz_editor \"tacz:glock_17\"", "click Save",
                "/tacz_editor", "click Ammo List", "click tacz:762x39", "click Save recipe");
        assertFalse(saves.contains("tacz reload"), saves);
        String reload = act("wait 3.5");
        assertTrue(reload.contains("[TaczEditor] Выполняю reload (объединено сохранений: 3)"), reload);
        // The console reports tacz reload as unknown once per run, and splitting on that line
        // gives one more piece than there were runs.
        assertEquals(1, reload.split("\\[console] Unknown or incomplete command: tacz reload").length - 1, reload);
    }
}
