/*
 * Starts a dedicated server with an operator at level 4 and runs the command. The gun_list payload
 * meant for a client then reaches a server-side handler, which logs the channel, and no screen
 * appears.
 */
package com.example.taczeditor;

import static com.example.taczeditor.Game.act;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.Test;

class DedicatedServerTest {

    @Test
    void clientBoundPayloadsGetTheNoOpHandler() throws Exception {
        Game.start(Dist.DEDICATED_SERVER, 4);
        String out = act("/tacz_editor");
        assertTrue(out.contains("[TaczEditor] Неожиданный вызов серверной заглушки для клиентского канала: tacz_editor:gun_list"), out);
        assertFalse(out.contains("[screen]"), out);
    }
}
