/*
 * Network message carrying a list of gun ids: a VarInt count, then each id as a UTF string limited
 * to 128 characters, decoded in the same order into a new list.
 */
package com.example.taczeditor.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GunListPayload(List<String> gunIds) implements CustomPacketPayload {

    public static final Type<GunListPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("tacz_editor", "gun_list"));

    public static final StreamCodec<FriendlyByteBuf, GunListPayload> STREAM_CODEC =
        StreamCodec.of(
            (buf, payload) -> {
                buf.writeVarInt(payload.gunIds().size());
                for (String id : payload.gunIds()) {
                    buf.writeUtf(id, 128);
                }
            },
            buf -> {
                int size = buf.readVarInt();
                // Each id costs at least one byte, so bounding the initial capacity by readable
                // bytes keeps an inflated count from reserving more slots than the data could
                // fill.
                List<String> ids = new ArrayList<>(Math.min(size, buf.readableBytes()));
                for (int i = 0; i < size; i++) {
                    ids.add(buf.readUtf(128));
                }
                return new GunListPayload(ids);
            }
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
