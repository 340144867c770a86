/*
 * Empty request message that receivers recognise only by the type id tacz_editor:request_settings,
 * as it carries no data.
 */
package com.example.taczeditor.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Requests the current settings
public record RequestSettingsPayload() implements CustomPacketPayload {
    public static final Type<RequestSettingsPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tacz_editor", "request_settings"));

    /**
     * Encoding writes nothing and decoding always hands back this pre-built instance, so no
     * constructor runs per message.
     */
    public static final StreamCodec<FriendlyByteBuf, RequestSettingsPayload> STREAM_CODEC =
            StreamCodec.unit(new RequestSettingsPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
