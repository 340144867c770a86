/*
 * Message carrying one gun id with new damage, recoil and rpm values; damage and recoil go as
 * 4-byte floats and rpm as a VarInt. write() and read() handle the fields in the same fixed order
 * because nothing in the stream labels them.
 */
package com.example.taczeditor.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SaveStatsPayload(String gunId, float damage, float recoil, int rpm)
        implements CustomPacketPayload {

    public static final Type<SaveStatsPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tacz_editor", "save_stats"));

    public static final StreamCodec<FriendlyByteBuf, SaveStatsPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> write(buf, payload),
                    buf -> read(buf)
            );

    private static void write(FriendlyByteBuf buf, SaveStatsPayload payload) {
        // writeUtf throws for an id over 128 characters, matching the cap that readUtf enforces in
        // read().
        buf.writeUtf(payload.gunId(), 128);
        buf.writeFloat(payload.damage());
        buf.writeFloat(payload.recoil());
        // As a VarInt, an rpm from 128 to 16383 takes two bytes, while a negative value would take
        // five.
        buf.writeVarInt(payload.rpm());
    }

    private static SaveStatsPayload read(FriendlyByteBuf buf) {
        String gunId = buf.readUtf(128);
        float damage = buf.readFloat();
        float recoil = buf.readFloat();
        int rpm = buf.readVarInt();
        return new SaveStatsPayload(gunId, damage, recoil, rpm);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
