/*
 * Network message carrying one gun's id, damage, recoil, rate of fire and recipe materials. The
 * encoder writes the id, two floats, the RPM, the entry count and then each entry's item id and
 * count, and the decoder reads them back in the same sequence, so adding or reordering a field
 * means editing both lambdas.
 */
package com.example.taczeditor.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GunEditorDataPayload(
    String gunId,
    float damage,
    float recoil,
    int rpm,
    List<RecipeMaterialEntry> materials
) implements CustomPacketPayload {

    public static final Type<GunEditorDataPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("tacz_editor", "gun_editor_data"));

    public static final StreamCodec<FriendlyByteBuf, GunEditorDataPayload> STREAM_CODEC =
        StreamCodec.of(
            (buf, pkt) -> {
                buf.writeUtf(pkt.gunId(), 128);
                buf.writeFloat(pkt.damage());
                buf.writeFloat(pkt.recoil());
                // RPM goes out as a VarInt: one byte for 0 to 127 and two bytes up to 16383, so
                // 600 takes two bytes, while a negative value takes five.
                buf.writeVarInt(pkt.rpm());
                buf.writeVarInt(pkt.materials().size());
                for (RecipeMaterialEntry entry : pkt.materials()) {
                    buf.writeUtf(entry.itemId(), 256);
                    buf.writeVarInt(entry.count());
                }
            },
            buf -> {
                String gunId = buf.readUtf(128);
                float damage = buf.readFloat();
                float recoil = buf.readFloat();
                int rpm = buf.readVarInt();
                int size = buf.readVarInt();
                // Capacity is capped by the remaining bytes since each entry needs at least two,
                // which keeps an inflated count from preallocating a huge list.
                List<RecipeMaterialEntry> materials = new ArrayList<>(Math.min(size, buf.readableBytes()));
                for (int i = 0; i < size; i++) {
                    String itemId = buf.readUtf(256);
                    int count = buf.readVarInt();
                    materials.add(new RecipeMaterialEntry(itemId, count));
                }
                return new GunEditorDataPayload(gunId, damage, recoil, rpm, materials);
            }
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
