/*
 * Message carrying an ammo id and its full list of recipe materials. write() and read() share one
 * layout that must stay in step: the ammo id capped at 128 chars, a VarInt entry count, then for
 * each entry an item id capped at 256 chars and a VarInt count.
 */
package com.example.taczeditor.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SaveAmmoRecipePayload(String ammoId, List<RecipeMaterialEntry> materials)
        implements CustomPacketPayload {

    public static final Type<SaveAmmoRecipePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tacz_editor", "save_ammo_recipe"));

    public static final StreamCodec<FriendlyByteBuf, SaveAmmoRecipePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> write(buf, payload),
                    buf -> read(buf)
            );

    private static void write(FriendlyByteBuf buf, SaveAmmoRecipePayload payload) {
        buf.writeUtf(payload.ammoId(), 128);
        buf.writeVarInt(payload.materials().size());
        for (RecipeMaterialEntry entry : payload.materials()) {
            buf.writeUtf(entry.itemId(), 256);
            buf.writeVarInt(entry.count());
        }
    }

    private static SaveAmmoRecipePayload read(FriendlyByteBuf buf) {
        String ammoId = buf.readUtf(128);
        int size = buf.readVarInt();
        // Capacity is bounded by the bytes left rather than the claimed size, because each entry
        // needs at least two bytes; a claimed size of 1000000 with 40 bytes left starts the list
        // at 40, and the loop throws when the buffer runs out.
        List<RecipeMaterialEntry> materials = new ArrayList<>(Math.min(size, buf.readableBytes()));
        for (int i = 0; i < size; i++) {
            String itemId = buf.readUtf(256);
            int count = buf.readVarInt();
            materials.add(new RecipeMaterialEntry(itemId, count));
        }
        return new SaveAmmoRecipePayload(ammoId, materials);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
