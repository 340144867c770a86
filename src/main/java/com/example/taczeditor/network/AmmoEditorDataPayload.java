/*
 * Network message carrying one ammo id and its recipe materials, each an item id with a count. The
 * encoder writes the id, then the entry count, then each entry's item id and count, and the
 * decoder reads the fields in exactly that order, so the two lambdas must change together.
 */
package com.example.taczeditor.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AmmoEditorDataPayload(
    String ammoId,
    List<RecipeMaterialEntry> materials
) implements CustomPacketPayload {

    public static final Type<AmmoEditorDataPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("tacz_editor", "ammo_editor_data"));

    public static final StreamCodec<FriendlyByteBuf, AmmoEditorDataPayload> STREAM_CODEC =
        StreamCodec.of(
            (buf, pkt) -> {
                // writeUtf and readUtf use matching limits, 128 characters for the ammo id and 256
                // for item ids, and a longer string fails to encode or decode.
                buf.writeUtf(pkt.ammoId(), 128);
                buf.writeVarInt(pkt.materials().size());
                for (RecipeMaterialEntry entry : pkt.materials()) {
                    buf.writeUtf(entry.itemId(), 256);
                    buf.writeVarInt(entry.count());
                }
            },
            buf -> {
                String ammoId = buf.readUtf(128);
                int size = buf.readVarInt();
                // Initial capacity is capped by the bytes left because every entry takes at least
                // two bytes, so a large declared count cannot force a huge allocation before
                // reading runs out.
                List<RecipeMaterialEntry> materials = new ArrayList<>(Math.min(size, buf.readableBytes()));
                for (int i = 0; i < size; i++) {
                    String itemId = buf.readUtf(256);
                    int count = buf.readVarInt();
                    materials.add(new RecipeMaterialEntry(itemId, count));
                }
                return new AmmoEditorDataPayload(ammoId, materials);
            }
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
