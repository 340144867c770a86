/*
 * Bootstraps the mod. The constructor adds NetworkHandler.register as a listener on the mod event
 * bus and registers the server config spec. A nested subscriber on the game bus passes the command
 * dispatcher to NetworkHandler.registerCommand each time commands are registered.
 */
package com.example.taczeditor;

import com.example.taczeditor.network.NetworkHandler;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Точка входа мода.
 */
@Mod(TaczEditor.MODID)
public class TaczEditor {
    public static final String MODID = "tacz_editor";

    public TaczEditor(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(NetworkHandler::register);
        // SPEC is a static field that TaczEditorConfig builds in its static initializer, so it is
        // already complete when it is registered here.
        modContainer.registerConfig(ModConfig.Type.SERVER, TaczEditorConfig.SPEC);
    }

    /**
     * This uses the GAME bus rather than the mod bus because RegisterCommandsEvent is posted on
     * the game bus.
     */
    @EventBusSubscriber(modid = MODID, bus = EventBusSubscriber.Bus.GAME)
    public static class CommandRegister {
        @SubscribeEvent
        public static void onRegisterCommands(RegisterCommandsEvent event) {
            NetworkHandler.registerCommand(event.getDispatcher());
        }
    }
}
