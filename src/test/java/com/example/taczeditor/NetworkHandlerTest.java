/*
 * Sends hand-made payloads from the operator's client to test the checks the server makes on its
 * own: stat values, recipe sizes and items, batch sizes, ids and the root path. Refused values get
 * a chat error, while an unsafe id gets no answer at all, and in each case the gun file stays as
 * it was.
 */
package com.example.taczeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.taczeditor.network.RecipeMaterialEntry;
import com.example.taczeditor.network.SaveBatchStatsPayload;
import com.example.taczeditor.network.SaveGunRecipePayload;
import com.example.taczeditor.network.SaveStatsPayload;
import com.example.taczeditor.network.SetTaczPathPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The server's own checks on what a client sends, past the screens' checks. */
class NetworkHandlerTest extends Game {

    @Test
    void statsMustBeFiniteAndAboveZero() throws Exception {
        String gun = Files.readString(Path.of(AK47));
        // NaN, infinity, a zero recoil multiplier and a zero RPM are each refused.
        for (SaveStatsPayload payload : List.of(new SaveStatsPayload("tacz:ak47", Float.NaN, 1, 600),
                new SaveStatsPayload("tacz:ak47", 20, Float.POSITIVE_INFINITY, 600),
                new SaveStatsPayload("tacz:ak47", 20, 0, 600), new SaveStatsPayload("tacz:ak47", 20, 1, 0))) {
            assertTrue(send(payload).contains("[chat] §cНедопустимые значения характеристик"), payload.toString());
        }
        // An id containing .. is dropped without any chat reply.
        assertFalse(send(new SaveStatsPayload("tacz:../ak47", 30, 1, 600)).contains("[chat]"));
        assertEquals(gun, Files.readString(Path.of(AK47)));
    }

    @Test
    void recipeMaterialsAreLimitedInNumberCountAndItem() throws Exception {
        // 65 materials are too many, counts of 0 and 1,000,001 are out of range, and an
        // unregistered item is named in its error.
        assertTrue(send(recipe(65, "minecraft:stick", 1)).contains("[chat] §cСлишком много материалов в рецепте"));
        assertTrue(send(recipe(1, "minecraft:stick", 0)).contains("[chat] §cНедопустимое количество материала"));
        assertTrue(send(recipe(1, "minecraft:stick", 1_000_001)).contains("[chat] §cНедопустимое количество материала"));
        assertTrue(send(recipe(1, "minecraft:unobtainium", 1)).contains("[chat] §cНеизвестный предмет: minecraft:unobtainium"));
        // The limits are inclusive: 64 materials of count 1,000,000 are accepted, and the report
        // compares ak47's 2 old materials with the 64 new ones.
        assertTrue(send(recipe(64, "minecraft:stick", 1_000_000)).contains("[chat] Recipe of tacz:ak47 saved: 2 -> 64 materials."));
    }

    @Test
    void batchIsLimitedToFiveHundredSafeIdsAndPositiveMultipliers() throws Exception {
        String gun = Files.readString(Path.of(AK47));
        // More than 500 ids is refused as a whole.
        assertTrue(send(new SaveBatchStatsPayload(Collections.nCopies(501, "tacz:ak47"), 2, 1, 1))
                .contains("[chat] §cСлишком много стволов за раз"));
        // One unsafe id drops the whole batch silently, so ak47 is not doubled either.
        assertFalse(send(new SaveBatchStatsPayload(List.of("tacz:ak47", "../ak47"), 2, 1, 1)).contains("[chat]"));
        // Every multiplier must be finite and above 0.
        assertTrue(send(new SaveBatchStatsPayload(List.of("tacz:ak47"), 2, Float.NaN, 1)).contains("[chat] §cНедопустимые множители"));
        assertTrue(send(new SaveBatchStatsPayload(List.of("tacz:ak47"), 2, 1, 0)).contains("[chat] §cНедопустимые множители"));
        assertEquals(gun, Files.readString(Path.of(AK47)));
    }

    @Test
    void pathIsTrimmedAndMustBeNonEmptyShortAndInsideTheServerFolder() throws Exception {
        // A blank path, a path of 257 characters, one with a .. part and an absolute path outside
        // the working folder are each refused.
        for (String path : List.of("   ", "a".repeat(257), "a/../b", Path.of("../tacz").toAbsolutePath().normalize().toString())) {
            assertTrue(send(new SetTaczPathPayload(path)).contains("[chat] §cНедопустимый путь"), path);
        }
        // 256 characters is the most allowed, counted after trimming, and the trimmed path is what
        // is echoed and stored.
        assertTrue(send(new SetTaczPathPayload(" " + "a".repeat(256) + " ")).contains("[chat] §aПуть сохранён: " + "a".repeat(256) + "\n"));
        assertFalse(Files.readString(CONFIG).contains(" " + "a".repeat(256)));
    }

    /**
     * Builds a tacz:ak47 recipe payload with the given number of identical materials.
     */
    private static SaveGunRecipePayload recipe(int entries, String item, int count) {
        return new SaveGunRecipePayload("tacz:ak47", Collections.nCopies(entries, new RecipeMaterialEntry(item, count)));
    }
}
