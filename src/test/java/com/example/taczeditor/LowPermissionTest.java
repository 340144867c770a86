/*
 * Starts a client game whose player has permission level 0, and checks that the editor gives him
 * nothing. The command is not offered to him, and each request or save payload sent straight from
 * his client gets neither a screen nor a chat answer. The gun file and the server config are
 * compared before and after, to show that the saves changed nothing on disk.
 */
package com.example.taczeditor;

import static com.example.taczeditor.Game.AK47;
import static com.example.taczeditor.Game.CONFIG;
import static com.example.taczeditor.Game.act;
import static com.example.taczeditor.Game.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.taczeditor.network.OpenAmmoEditorPayload;
import com.example.taczeditor.network.OpenGunEditorPayload;
import com.example.taczeditor.network.RecipeMaterialEntry;
import com.example.taczeditor.network.RequestAmmoListPayload;
import com.example.taczeditor.network.RequestGunListPayload;
import com.example.taczeditor.network.RequestSettingsPayload;
import com.example.taczeditor.network.SaveBatchStatsPayload;
import com.example.taczeditor.network.SaveGunRecipePayload;
import com.example.taczeditor.network.SaveStatsPayload;
import com.example.taczeditor.network.SetTaczPathPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A player below permission level 2. */
class LowPermissionTest {

    @BeforeAll
    static void startGame() throws Exception {
        // Level 0, below the level 2 that the command requires.
        Game.start(Dist.CLIENT, 0);
    }

    @Test
    void theCommandIsUnknownToHimAndNeedsAPlayerOnTheConsole() throws Exception {
        // The command is hidden from him, so the game calls it unknown.
        assertTrue(act("/tacz_editor").contains("[command failed] Unknown or incomplete command: tacz_editor"));
        // Run from the console, the command has no player to show screens to, and it fails.
        assertTrue(act("console tacz_editor").contains("[console] A player is required to run this command here"));
    }

    @Test
    void hisRequestsAndSavesGetNoAnswer() throws Exception {
        String gun = Files.readString(Path.of(AK47));
        String config = Files.readString(CONFIG);
        // One payload of each client-to-server kind, each with values that pass the stat, recipe
        // and path checks, so only the permission check can stop them.
        for (CustomPacketPayload payload : List.of(new RequestGunListPayload(), new RequestAmmoListPayload(),
                new RequestSettingsPayload(), new OpenGunEditorPayload("tacz:ak47"), new OpenAmmoEditorPayload("tacz:762x39"),
                new SaveStatsPayload("tacz:ak47", 99, 1, 100), new SaveBatchStatsPayload(List.of("tacz:ak47"), 2, 1, 1),
                new SaveGunRecipePayload("tacz:ak47", List.of(new RecipeMaterialEntry("minecraft:stick", 1))),
                new SetTaczPathPayload("other"))) {
            String out = send(payload);
            assertFalse(out.contains("[screen]") || out.contains("[chat]"), out);
        }
        // Neither file was rewritten.
        assertEquals(gun, Files.readString(Path.of(AK47)));
        assertEquals(config, Files.readString(CONFIG));
    }
}
