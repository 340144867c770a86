/*
 * Network message carrying a gun id with damage, recoil and RPM. StreamCodec.composite writes the
 * four fields in the listed order, and on decode it reads them in that order and passes them to
 * the record constructor.
 */
package com.example.taczeditor.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GunStatPayload(
    String gunId,
    float damage,
    float recoil,
    int rpm
) implements CustomPacketPayload {

    public static final Type<GunStatPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("tacz_editor", "gun_stat"));

    public static final StreamCodec<FriendlyByteBuf, GunStatPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, GunStatPayload::gunId,
            ByteBufCodecs.FLOAT, GunStatPayload::damage,
            ByteBufCodecs.FLOAT, GunStatPayload::recoil,
            ByteBufCodecs.INT, GunStatPayload::rpm,
            GunStatPayload::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
