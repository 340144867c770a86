/*
 * Message carrying a gun id and the complete list of recipe materials for it. The layout is the
 * gun id (128 chars at most), a VarInt entry count, and for each entry an item id (256 chars at
 * most) followed by a VarInt count. write() and read() follow this order field by field, so
 * changing one without the other breaks decoding.
 */
package com.example.taczeditor.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SaveGunRecipePayload(String gunId, List<RecipeMaterialEntry> materials)
        implements CustomPacketPayload {

    public static final Type<SaveGunRecipePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tacz_editor", "save_gun_recipe"));

    public static final StreamCodec<FriendlyByteBuf, SaveGunRecipePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> write(buf, payload),
                    buf -> read(buf)
            );

    private static void write(FriendlyByteBuf buf, SaveGunRecipePayload payload) {
        buf.writeUtf(payload.gunId(), 128);
        buf.writeVarInt(payload.materials().size());
        for (RecipeMaterialEntry entry : payload.materials()) {
            buf.writeUtf(entry.itemId(), 256);
            buf.writeVarInt(entry.count());
        }
    }

    private static SaveGunRecipePayload read(FriendlyByteBuf buf) {
        String gunId = buf.readUtf(128);
        int size = buf.readVarInt();
        // Sizing with min(size, readableBytes) keeps a bogus count from reserving a huge array:
        // every entry consumes two or more bytes, so the true entry count can never exceed the
        // remaining bytes.
        List<RecipeMaterialEntry> materials = new ArrayList<>(Math.min(size, buf.readableBytes()));
        for (int i = 0; i < size; i++) {
            String itemId = buf.readUtf(256);
            int count = buf.readVarInt();
            materials.add(new RecipeMaterialEntry(itemId, count));
        }
        return new SaveGunRecipePayload(gunId, materials);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
