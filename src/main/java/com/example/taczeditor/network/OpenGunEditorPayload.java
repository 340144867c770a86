/*
 * Message that names one gun entry by its id string, identified on the wire as
 * tacz_editor:open_gun_editor.
 */
package com.example.taczeditor.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenGunEditorPayload(String gunId) implements CustomPacketPayload {

    public static final Type<OpenGunEditorPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tacz_editor", "open_gun_editor"));

    /**
     * The wire form is only gunId as a UTF-8 string, and decoding passes it straight to the record
     * constructor, so any added field needs its own getter and codec pair here.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenGunEditorPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, OpenGunEditorPayload::gunId,
                    OpenGunEditorPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
