/*
 * Message naming a list of gun ids together with three multipliers for damage, recoil and rpm. The
 * layout is a VarInt id count, each id capped at 128 chars, then the three floats in the order
 * damage, recoil, rpm. read() must mirror write() exactly, because the floats are bare 4-byte
 * values and a swap would silently exchange the multipliers.
 */
package com.example.taczeditor.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SaveBatchStatsPayload(
        List<String> gunIds,
        float damageMultiplier,
        float recoilMultiplier,
        float rpmMultiplier) implements CustomPacketPayload {

    public static final Type<SaveBatchStatsPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tacz_editor", "save_batch_stats"));

    public static final StreamCodec<FriendlyByteBuf, SaveBatchStatsPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> write(buf, payload),
                    buf -> read(buf)
            );

    private static void write(FriendlyByteBuf buf, SaveBatchStatsPayload payload) {
        buf.writeVarInt(payload.gunIds().size());
        for (String id : payload.gunIds()) {
            buf.writeUtf(id, 128);
        }
        buf.writeFloat(payload.damageMultiplier());
        buf.writeFloat(payload.recoilMultiplier());
        buf.writeFloat(payload.rpmMultiplier());
    }

    private static SaveBatchStatsPayload read(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        // Each id costs at least one length byte, so the bytes left bound the real count; a forged
        // size of 1000000 with 12 bytes left reserves room for 12 entries, not a million.
        List<String> ids = new ArrayList<>(Math.min(size, buf.readableBytes()));
        for (int i = 0; i < size; i++) {
            ids.add(buf.readUtf(128));
        }
        float damage = buf.readFloat();
        float recoil = buf.readFloat();
        float rpm = buf.readFloat();
        return new SaveBatchStatsPayload(ids, damage, recoil, rpm);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
