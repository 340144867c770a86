/*
 * Message carrying one path string under the type id tacz_editor:set_tacz_path.
 */
package com.example.taczeditor.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Sets the TACZ root path
public record SetTaczPathPayload(String path) implements CustomPacketPayload {
    public static final Type<SetTaczPathPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tacz_editor", "set_tacz_path"));

    /**
     * composite maps the lone path component to a UTF-8 string and back through the record
     * constructor, so the wire form is exactly that string with its length prefix.
     */
    public static final StreamCodec<FriendlyByteBuf, SetTaczPathPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, SetTaczPathPayload::path,
                    SetTaczPathPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
