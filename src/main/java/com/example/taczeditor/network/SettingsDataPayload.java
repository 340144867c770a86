/*
 * Message that carries a single root path string, identified as tacz_editor:settings_data.
 */
package com.example.taczeditor.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Carries the current settings data
public record SettingsDataPayload(String taczRootPath) implements CustomPacketPayload {
    public static final Type<SettingsDataPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tacz_editor", "settings_data"));

    /**
     * The codec writes taczRootPath as one length-prefixed UTF-8 string and rebuilds the record
     * from it, so any field added later needs another getter and codec pair in this composite.
     */
    public static final StreamCodec<FriendlyByteBuf, SettingsDataPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, SettingsDataPayload::taczRootPath,
                    SettingsDataPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
