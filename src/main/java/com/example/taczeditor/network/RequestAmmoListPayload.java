/*
 * Field-less request identified as tacz_editor:request_ammo_list, so the type id alone tells the
 * receiver what is asked.
 */
package com.example.taczeditor.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Requests the ammo list
public record RequestAmmoListPayload() implements CustomPacketPayload {
    public static final Type<RequestAmmoListPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tacz_editor", "request_ammo_list"));

    /**
     * unit writes no bytes and returns this same instance on every decode, which works because all
     * records without components are equal.
     */
    public static final StreamCodec<FriendlyByteBuf, RequestAmmoListPayload> STREAM_CODEC =
            StreamCodec.unit(new RequestAmmoListPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
