/*
 * Receives five kinds of server payload on the client. Each handler uses enqueueWork to move its
 * work onto the main client thread before it touches screens. List and settings payloads simply
 * open the matching screen. The editor payloads first create the screen, then make it current, and
 * only then fill it with the data they carry.
 */
package com.example.taczeditor.client;

import com.example.taczeditor.network.AmmoEditorDataPayload;
import com.example.taczeditor.network.AmmoListPayload;
import com.example.taczeditor.network.GunEditorDataPayload;
import com.example.taczeditor.network.GunListPayload;
import com.example.taczeditor.network.SettingsDataPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Клиентский обработчик network-пакетов — открывает экраны GUI.
 */
public class ClientNetworkHandler {

    public static void handleGunList(GunListPayload payload, IPayloadContext context) {
        context.enqueueWork(() ->
                Minecraft.getInstance().setScreen(new TaczGunListScreen(payload.gunIds())));
    }

    public static void handleAmmoList(AmmoListPayload payload, IPayloadContext context) {
        context.enqueueWork(() ->
                Minecraft.getInstance().setScreen(new TaczAmmoListScreen(payload.ammoIds())));
    }

    public static void handleGunEditorData(GunEditorDataPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            TaczGunEditorScreen screen = new TaczGunEditorScreen(payload.gunId());
            // The screen becomes current before the loaded stats and recipe are passed to it,
            // which is the same order the ammo handler uses below.
            Minecraft.getInstance().setScreen(screen);
            screen.setLoadedStats(payload.damage(), payload.recoil(), payload.rpm());
            screen.setLoadedRecipe(payload.materials());
        });
    }

    public static void handleAmmoEditorData(AmmoEditorDataPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            TaczAmmoRecipeScreen screen = new TaczAmmoRecipeScreen(payload.ammoId());
            // setScreen runs the screen's init, which assigns font and width. setLoadedRecipe
            // calls rebuild, and rebuild builds EditBoxes with that font and positions rows from
            // that width, so these two calls cannot be swapped.
            Minecraft.getInstance().setScreen(screen);
            screen.setLoadedRecipe(payload.materials());
        });
    }

    public static void handleSettingsData(SettingsDataPayload payload, IPayloadContext context) {
        context.enqueueWork(() ->
                Minecraft.getInstance().setScreen(new TaczSettingsScreen(payload.taczRootPath())));
    }

}
