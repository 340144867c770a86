/*
 * Network message carrying a list of ammo ids, encoded as a VarInt count followed by each id as a
 * UTF string of at most 128 characters, and read back in the same order.
 */
package com.example.taczeditor.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AmmoListPayload(List<String> ammoIds) implements CustomPacketPayload {

    public static final Type<AmmoListPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("tacz_editor", "ammo_list"));

    public static final StreamCodec<FriendlyByteBuf, AmmoListPayload> STREAM_CODEC =
        StreamCodec.of(
            (buf, pkt) -> {
                buf.writeVarInt(pkt.ammoIds().size());
                for (String id : pkt.ammoIds()) {
                    buf.writeUtf(id, 128);
                }
            },
            buf -> {
                int size = buf.readVarInt();
                // Capacity is capped by the bytes remaining because each id costs at least one
                // byte, so a count of a million with ten bytes left preallocates only ten slots.
                List<String> ids = new ArrayList<>(Math.min(size, buf.readableBytes()));
                for (int i = 0; i < size; i++) {
                    ids.add(buf.readUtf(128));
                }
                return new AmmoListPayload(ids);
            }
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
