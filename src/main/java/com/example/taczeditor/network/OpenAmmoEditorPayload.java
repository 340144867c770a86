/*
 * Message that names one ammo entry by its id string, identified on the wire as
 * tacz_editor:open_ammo_editor.
 */
package com.example.taczeditor.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenAmmoEditorPayload(String ammoId) implements CustomPacketPayload {

    public static final Type<OpenAmmoEditorPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tacz_editor", "open_ammo_editor"));

    /**
     * composite pairs the single record component with the stock UTF-8 string codec and rebuilds
     * the record through its constructor, so the whole payload is just that one string.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenAmmoEditorPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, OpenAmmoEditorPayload::ammoId,
                    OpenAmmoEditorPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
