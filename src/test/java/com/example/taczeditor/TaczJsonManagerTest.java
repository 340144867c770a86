/*
 * Calls TaczJsonManager directly on the files that Game writes, checking the rules behind the
 * screens. These cover which ids are safe, where guns, ammo and recipes are looked up, how recoil
 * is read back, and how damage, recoil and RPM are rewritten. Each update returns a future, and
 * joining it lets the test read the file after the write.
 */
package com.example.taczeditor;

import static com.example.taczeditor.network.TaczJsonManager.isSafeId;
import static com.example.taczeditor.network.TaczJsonManager.isValidItemId;
import static com.example.taczeditor.network.TaczJsonManager.listAvailableAmmo;
import static com.example.taczeditor.network.TaczJsonManager.listAvailableGuns;
import static com.example.taczeditor.network.TaczJsonManager.loadAmmoRecipeMaterials;
import static com.example.taczeditor.network.TaczJsonManager.loadGunRecipeMaterials;
import static com.example.taczeditor.network.TaczJsonManager.readGunData;
import static com.example.taczeditor.network.TaczJsonManager.updateGunData;
import static com.example.taczeditor.network.TaczJsonManager.updateGunDataRelative;
import static com.example.taczeditor.network.TaczJsonManager.updateGunRecipeFromMaterials;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.taczeditor.network.GunChangeResult;
import com.example.taczeditor.network.RecipeMaterialEntry;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The file rules that the jobs rest on. The server is null here, so no reload is queued. */
class TaczJsonManagerTest extends Game {

    @Test
    void idsAreSafeOnlyWithoutTraversalAndItemsMustBeRegistered() {
        assertTrue(isSafeId("tacz:ak47") && isSafeId("ak47") && isSafeId("a".repeat(128)));
        // Each of these is refused: null, empty, over 128 characters, an empty or .. path, .. in
        // the namespace, and any slash or backslash.
        for (String id : Arrays.asList(null, "", "a".repeat(129), "tacz:", "tacz:..", "../x:ak47", "tacz:a/b", "tacz:a\\b")) {
            assertFalse(isSafeId(id), id);
        }
        // A bare id takes the minecraft namespace. The item must exist in the registry, and the id
        // must be well formed.
        assertTrue(isValidItemId("minecraft:iron_ingot") && isValidItemId("iron_ingot"));
        assertFalse(isValidItemId("minecraft:unobtainium") || isValidItemId("Not An Id"));
    }

    @Test
    void listsFindEveryLayoutAndNamespaceOnceAndReadFromTheFoundPack() throws Exception {
        // ns:a exists in two layouts with different damage, b and c sit in the other two layouts,
        // and notes.json lacks the _data suffix.
        write("tacz/addon/data/ns/guns/data/a_data.json", "{\"bullet\": {\"damage\": 1}}");
        write("tacz/addon/data/ns/data/guns/a_data.json", "{\"bullet\": {\"damage\": 2}}");
        write("tacz/addon/data/ns/data/guns/b_data.json", "{}");
        write("tacz/addon/data/ns/data/guns/data/c_data.json", "{}");
        write("tacz/addon/data/ns/guns/data/notes.json", "{}");
        write("tacz/addon/data/ns/index/ammo/slug.json", "{}");
        // Each name is listed once and sorted, and notes is left out.
        assertEquals(List.of("extra:mp5", "ns:a", "ns:b", "ns:c", "tacz:ak47", "tacz:glock_17"), listAvailableGuns());
        assertEquals(List.of("extra:9mm", "ns:slug", "tacz:762x39"), listAvailableAmmo());
        // A damage of 1 shows that the guns/data copy of ns:a wins over the data/guns copy.
        assertEquals(1, readGunData("ns:a").damage);
        assertEquals(6.5f, readGunData("extra:mp5").damage);
    }

    @Test
    void recoilMultiplierIsReadBackPitchFirstSkippingNearZeroOriginals() throws Exception {
        write(AK47, "{\"recoil\": {\"pitch\": [{\"value\": [0, 3]}], \"yaw\": [{\"value\": [2]}]},"
                + " \"original_recoil\": {\"pitch\": [{\"value\": [0.00001, 2]}], \"yaw\": [{\"value\": [4]}]}}");
        // Pitch is tried first, and originals close to zero are skipped: 0.00001 is passed over,
        // and 3 / 2 = 1.5.
        assertEquals(1.5f, readGunData("tacz:ak47").recoil, 1e-6);
        write(AK47, "{\"recoil\": {\"pitch\": [{\"value\": [0]}], \"yaw\": [{\"value\": [2]}]},"
                + " \"original_recoil\": {\"pitch\": [{\"value\": [0]}], \"yaw\": [{\"value\": [4]}]}}");
        // With every pitch original at 0, yaw is used instead: 2 / 4 = 0.5.
        assertEquals(0.5f, readGunData("tacz:ak47").recoil, 1e-6);
    }

    @Test
    void damageAdjustPointsKeepTheirRatioRoundedToTenths() throws Exception {
        updateGunData("tacz:ak47", 30, 1, 600, null).join();
        // Going from 20 to 30 scales the adjust points by 1.5, so 20 becomes 30.0 and 16.5 becomes
        // 24.75, rounded to 24.8.
        assertEquals("[{\"distance\":10,\"damage\":30.0},{\"distance\":40,\"damage\":24.8}]", adjusts(read(AK47)));
        write(AK47, "{\"bullet\": {\"damage\": 0, \"extra_damage\": {\"damage_adjust\": [{\"damage\": 7}]}}}");
        updateGunData("tacz:ak47", 10, 1, 600, null).join();
        // With a base damage of 0 there is no ratio, so the point keeps its 7, written as 7.0.
        assertEquals("[{\"damage\":7.0}]", adjusts(read(AK47)));
    }

    @Test
    void originalRecoilIsSnapshottedOnceSoEditsDoNotCompound() throws Exception {
        // The first edit snapshots [0.6,0.8] as original_recoil. The second edit scales that
        // snapshot rather than the already scaled recoil, so 0.5 gives [0.3,0.4].
        updateGunData("tacz:ak47", 20, 1.5f, 600, null).join();
        updateGunData("tacz:ak47", 20, 0.5f, 600, null).join();
        JsonObject gun = read(AK47);
        assertEquals("[0.6,0.8]", firstPitch(gun.getAsJsonObject("original_recoil")));
        assertEquals("[0.3,0.4]", firstPitch(gun.getAsJsonObject("recoil")));
        assertEquals(0.5f, readGunData("tacz:ak47").recoil, 1e-6);
        // A batch recoil factor of 2 also works from the snapshot: 0.6 times 2 and 0.8 times 2,
        // not twice the current 0.3 and 0.4.
        updateGunDataRelative(List.of("tacz:ak47"), 1, 2, 1, null).join();
        assertEquals("[1.2,1.6]", firstPitch(read(AK47).getAsJsonObject("recoil")));
    }

    @Test
    void batchRoundsRpmWithAFloorOfOneAndReportsAMissingFile() throws Exception {
        write(AK47, "{\"rpm\": 605, \"recoil\": {\"pitch\": [{\"value\": [1]}]}}");
        write(PACK + "guns/data/glock_17_data.json", "{\"rpm\": 4}");
        // 605 times 0.1 = 60.5 rounds to 61, 4 times 0.1 = 0.4 is raised to 1, and a recoil factor
        // of 1 writes no original_recoil.
        List<GunChangeResult> results = updateGunDataRelative(List.of("tacz:ak47", "tacz:glock_17", "tacz:nope"), 1, 1, 0.1f, null).join();
        assertEquals(61, read(AK47).get("rpm").getAsInt());
        assertEquals(1, read(PACK + "guns/data/glock_17_data.json").get("rpm").getAsInt());
        assertFalse(read(AK47).has("original_recoil"));
        // Results keep the order of the ids, and tacz:nope, which has no file, gets its own error
        // message while the others are still saved.
        assertEquals("файл не найден", results.get(2).errorMessage());
    }

    @Test
    void recipesNotListedYetAreFoundInTheirPackAndNeverInAnotherNamespace() throws Exception {
        write("tacz/extra_pack/data/extra/data/guns/p90_data.json", "{}");
        write("tacz/extra_pack/data/extra/recipe/gun/p90.json", "{\"materials\": [{\"item\": {\"item\": \"minecraft:paper\"}}]}");
        // extra:p90's recipe is found under extra_pack's own recipe folder, and a material with no
        // count is read as 1.
        assertEquals(List.of(new RecipeMaterialEntry("minecraft:paper", 1)), loadGunRecipeMaterials("extra:p90"));
        write("tacz/extra_pack/data/extra/data/index/ammo/45acp.json", "{}");
        write("tacz/extra_pack/data/extra/recipe/ammo/45acp.json", "{\"materials\": [{\"item\": {\"item\": \"minecraft:paper\"}}]}");
        assertEquals(List.of(new RecipeMaterialEntry("minecraft:paper", 1)), loadAmmoRecipeMaterials("extra:45acp"));
        // extra:762x39 gets no materials, even though tacz has a 762x39 recipe.
        assertEquals(List.of(), loadAmmoRecipeMaterials("extra:762x39"));
    }

    @Test
    void aSavedRecipeKeepsItsTagsAndTheTagsThatShowNoItem() throws Exception {
        write(PACK + "recipe/gun/ak47.json", "{\"materials\": [{\"item\": {\"tag\": \"c:unknown\"}, \"count\": 3},"
                + " {\"item\": {\"tag\": \"c:ingots\"}, \"count\": 1}, {\"item\": {\"item\": \"minecraft:iron_ingot\"}, \"count\": 2}]}");
        // c:unknown resolves to no item, yet after a load and save it is still there, now after
        // the materials that were loaded, with its count of 3. c:ingots stays a tag.
        updateGunRecipeFromMaterials("tacz:ak47", loadGunRecipeMaterials("tacz:ak47"), null).join();
        assertEquals("[{\"item\":{\"tag\":\"c:ingots\"},\"count\":1},{\"item\":{\"item\":\"minecraft:iron_ingot\"},\"count\":2},"
                + "{\"item\":{\"tag\":\"c:unknown\"},\"count\":3}]", read(PACK + "recipe/gun/ak47.json").get("materials").toString());
    }

    /**
     * The damage_adjust array as JSON text.
     */
    private static String adjusts(JsonObject gun) {
        return gun.getAsJsonObject("bullet").getAsJsonObject("extra_damage").get("damage_adjust").toString();
    }

    /**
     * The value array of the first pitch point as JSON text.
     */
    private static String firstPitch(JsonObject recoil) {
        return recoil.getAsJsonArray("pitch").get(0).getAsJsonObject().get("value").toString();
    }
}
