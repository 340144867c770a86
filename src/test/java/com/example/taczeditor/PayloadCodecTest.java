/*
 * Checks the payloads' stream codecs directly on Netty buffers, without a running game. Ids over
 * 128 characters and item ids over 256 must fail to encode, and a too-long id must also fail to
 * decode. A list count that is negative or far beyond the bytes present must make decode throw
 * rather than build a list of that size.
 */
package com.example.taczeditor;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.example.taczeditor.network.AmmoEditorDataPayload;
import com.example.taczeditor.network.AmmoListPayload;
import com.example.taczeditor.network.GunEditorDataPayload;
import com.example.taczeditor.network.GunListPayload;
import com.example.taczeditor.network.RecipeMaterialEntry;
import com.example.taczeditor.network.SaveAmmoRecipePayload;
import com.example.taczeditor.network.SaveBatchStatsPayload;
import com.example.taczeditor.network.SaveGunRecipePayload;
import com.example.taczeditor.network.SaveStatsPayload;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    /**
     * One character over the 128 allowed for ids.
     */
    private static final String LONG_ID = "a".repeat(129);
    private static final List<RecipeMaterialEntry> NONE = List.of();

    @Test
    void idsOverTheirLimitFailToEncodeAndToDecode() {
        encodeFails(SaveStatsPayload.STREAM_CODEC, new SaveStatsPayload(LONG_ID, 1, 1, 1));
        encodeFails(SaveGunRecipePayload.STREAM_CODEC, new SaveGunRecipePayload(LONG_ID, NONE));
        encodeFails(SaveAmmoRecipePayload.STREAM_CODEC, new SaveAmmoRecipePayload(LONG_ID, NONE));
        encodeFails(GunEditorDataPayload.STREAM_CODEC, new GunEditorDataPayload(LONG_ID, 1, 1, 1, NONE));
        encodeFails(AmmoEditorDataPayload.STREAM_CODEC, new AmmoEditorDataPayload(LONG_ID, NONE));
        encodeFails(GunListPayload.STREAM_CODEC, new GunListPayload(List.of(LONG_ID)));
        encodeFails(AmmoListPayload.STREAM_CODEC, new AmmoListPayload(List.of(LONG_ID)));
        encodeFails(SaveBatchStatsPayload.STREAM_CODEC, new SaveBatchStatsPayload(List.of(LONG_ID), 1, 1, 1));
        encodeFails(SaveGunRecipePayload.STREAM_CODEC,
                new SaveGunRecipePayload("tacz:ak47", List.of(new RecipeMaterialEntry("a".repeat(257), 1))));
        // The writer is given a limit of 32767 so that the long id reaches the buffer, and the
        // codec's own limit must then reject it on read.
        FriendlyByteBuf buffer = buffer(b -> b.writeUtf(LONG_ID, 32767));
        assertThrows(IllegalStateException.class, () -> SaveStatsPayload.STREAM_CODEC.decode(buffer));
    }

    @Test
    void negativeOrOverstatedCountsFailToDecodeWithoutReservingThem() {
        // -1 is never a valid size, and Integer.MAX_VALUE is far more than the single entry in the
        // buffer.
        for (int count : new int[] {-1, Integer.MAX_VALUE}) {
            Consumer<FriendlyByteBuf> id = b -> b.writeUtf("tacz:ak47", 128);
            // The id lists (gun list, ammo list and batch) begin with their count, so no head is
            // written before it.
            decodeFails(GunListPayload.STREAM_CODEC, count, b -> {});
            decodeFails(AmmoListPayload.STREAM_CODEC, count, b -> {});
            decodeFails(SaveBatchStatsPayload.STREAM_CODEC, count, b -> {});
            decodeFails(SaveGunRecipePayload.STREAM_CODEC, count, id);
            decodeFails(SaveAmmoRecipePayload.STREAM_CODEC, count, id);
            decodeFails(AmmoEditorDataPayload.STREAM_CODEC, count, id);
            // The gun editor data payload has two floats and a var-int between its id and its
            // material list.
            decodeFails(GunEditorDataPayload.STREAM_CODEC, count, id.andThen(b -> {
                b.writeFloat(1);
                b.writeFloat(1);
                b.writeVarInt(1);
            }));
        }
    }

    private static <T> void encodeFails(StreamCodec<FriendlyByteBuf, T> codec, T payload) {
        // Encoding must throw IllegalArgumentException, and the payload's text is the failure
        // message.
        assertThrows(IllegalArgumentException.class, () -> codec.encode(buffer(b -> {}), payload), payload.toString());
    }

    /** A buffer with the fields before the list, then count, then one entry's worth of bytes. */
    private static void decodeFails(StreamCodec<FriendlyByteBuf, ?> codec, int count, Consumer<FriendlyByteBuf> head) {
        // The string and var-int after the count make up one entry's bytes, so a decoder that
        // reads entry by entry runs out of data.
        FriendlyByteBuf buffer = buffer(head.andThen(b -> {
            b.writeVarInt(count);
            b.writeUtf("minecraft:stick", 256);
            b.writeVarInt(1);
        }));
        // Any RuntimeException passes, but an OutOfMemoryError from sizing a list to
        // Integer.MAX_VALUE is an Error and would fail the test.
        assertThrows(RuntimeException.class, () -> codec.decode(buffer), codec + " " + count);
    }

    private static FriendlyByteBuf buffer(Consumer<FriendlyByteBuf> fill) {
        // Unpooled.buffer grows as it is written, so fill may write any amount.
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        fill.accept(buffer);
        return buffer;
    }
}
