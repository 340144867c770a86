/*
 * Drives the operator's client through the tacz_editor command and its screens with the shared
 * game's actions (show, click, type, mouse, wheel), then checks what is printed and what ends up
 * in the JSON files. Each test starts from the data and root path that Game's reset restores, so
 * one test's saves and settings never reach the next. The type action picks an edit box by its
 * number. On the gun editor, box 1 is damage, box 2 the recoil multiplier and box 3 the RPM, as
 * the saved values show.
 */
package com.example.taczeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** One test a job, as the operator works through the command and the screens. */
class JobsTest extends Game {
    /**
     * The server config text as written while the game loaded, before any test could change the
     * root path.
     */
    private static String configAtStart;

    /** Runs after the game has started, before any test. */
    @BeforeAll
    static void readTheConfigAtStart() throws Exception {
        // JUnit runs Game's inherited @BeforeAll first, so the game has started and written the
        // config by the time this reads it.
        configAtStart = Files.readString(CONFIG);
    }

    @Test
    void loadRegistersThePayloadsAndWritesTheServerConfig() {
        // Registration is logged during start, so it is looked for in the output Game kept from
        // start rather than in a later action.
        assertTrue(startOutput.contains("[TaczEditor] Пакеты сети зарегистрированы"), startOutput);
        assertTrue(configAtStart.contains("taczRootPath = \"tacz/\""), configAtStart);
    }

    @Test
    void gunListShowsEveryPackSortedWithIconsAndButtons() throws Exception {
        String out = act("/tacz_editor", "show");
        // Guns from every pack are sorted by full id, so extra:mp5 comes before the tacz ones, and
        // icons are printed after the buttons. ak47's icon is the ak47_slot.png written into the
        // resource pack, while mp5's is textures/gun/slot/mp5.png under its own namespace.
        assertOrder(out, "[screen] TaczGunListScreen", "[button] extra:mp5 ", "[button] tacz:ak47 ", "[button] tacz:glock_17 ",
                "[button] Batch Edit", "[button] Ammo List", "[button] Close", "[button] Settings",
                "[icon] extra:textures/gun/slot/mp5.png", "[icon] tacz:textures/gun/slot/ak47_slot.png");
    }

    @Test
    void gunListPagesTenAtATime() throws Exception {
        // With nine zz guns there are twelve in all. The first page holds mp5, ak47, glock_17 and
        // zz0 to zz6, and the second holds only zz7 and zz8.
        for (int i = 0; i < 9; i++) write(PACK + "guns/data/zz" + i + "_data.json", "{}");
        String first = act("/tacz_editor", "show");
        // The first page has no up button. Clicking v leads to the second page, which has ^ and no
        // ak47.
        assertTrue(first.contains("[button] tacz:zz6 ") && !first.contains("tacz:zz7 ") && !first.contains("[button] ^"), first);
        String second = act("click v", "show");
        assertTrue(second.contains("[button] tacz:zz8 ") && !second.contains("tacz:ak47 ") && second.contains("[button] ^"), second);
    }

    @Test
    void anEmptyFolderShowsRefreshAndTheEmptyText() throws Exception {
        delete("tacz");
        // A pack folder with no data leaves nothing to list, so the screen offers Refresh above
        // the empty text.
        Files.createDirectories(Path.of("tacz/tacz_default_gun"));
        String out = act("/tacz_editor", "show");
        assertOrder(out, "[button] Refresh", "[text] Nothing found.");
        // Refresh asks the server again and reopens the list screen.
        assertTrue(act("click Refresh").contains("[screen] TaczGunListScreen"));
    }

    @Test
    void gunEditorShowsTheFileStatsAndTheRecipe() throws Exception {
        String stats = act("/tacz_editor", "click tacz:ak47", "show");
        // ak47 has no original_recoil yet, so its recoil multiplier reads 1.0.
        assertOrder(stats, "[screen] TaczGunEditorScreen", "\"20.0\" (Damage)", "\"1.0\" (Recoil multiplier)", "\"600\" (Rate of fire");
        // The tag c:ingots/gold shows as its first item.
        assertOrder(act("click Craft", "show"), "[editbox] \"12\" (count)", "[editbox] \"2\" (count)",
                "[item] minecraft:iron_ingot", "[text] Iron Ingot", "[item] minecraft:gold_ingot", "[text] Gold Ingot");
        // An id that climbs out of the folder with .. opens nothing.
        assertFalse(act("/tacz_editor \"../ak47\"").contains("[screen]"));
        // A gun with no data file still opens, with the values 20.0, 1.0 and 350.
        assertOrder(act("/tacz_editor \"tacz:missing\"", "show"), "\"20.0\" (Damage)", "\"1.0\" (Recoil", "\"350\" (Rate");
        // An add-on gun not listed yet is read from its own pack, and a missing one never from another namespace.
        write("tacz/extra_pack/data/extra/data/guns/ak47_data.json", "{\"rpm\": 900, \"bullet\": {\"damage\": 9}}");
        String addon = act("/tacz_editor \"extra:ak47\"", "show", "click Craft", "show");
        // extra:ak47 is read from extra_pack even though tacz:ak47 exists, and it gets none of
        // tacz's recipe.
        assertOrder(addon, "\"9.0\" (Damage)", "\"900\" (Rate", "[text] No materials yet.");
        // other:ak47 matches no pack, so it reads neither tacz's ak47 file nor its recipe.
        assertOrder(act("/tacz_editor \"other:ak47\"", "show", "click Craft", "show"), "\"350\" (Rate", "[text] No materials yet.");
    }

    @Test
    void savingStatsRewritesTheGunFileAndReports() throws Exception {
        String bad = act("/tacz_editor \"tacz:ak47\"", "type 3 0", "click Save", "show");
        // An RPM of 0 is refused on the screen itself: the error shows and the screen stays open.
        assertTrue(bad.contains("[text] RPM must be above 0.") && !bad.contains("[screen] closed"), bad);
        // Then damage 30, a recoil multiplier of 1.5 and RPM 650 are saved together and reported
        // in chat.
        String out = act("type 1 30", "type 2 1.5", "type 3 650", "click Save");
        assertTrue(out.contains("[chat] Saved tacz:ak47: damage 20.0 -> 30.0, RPM 600 -> 650."), out);
        JsonObject gun = read(AK47);
        assertEquals(650, gun.get("rpm").getAsInt());
        // Each damage_adjust point keeps its ratio to the base damage. Going from 20 to 30 is a
        // factor of 1.5, so 20 becomes 30.0, and 16.5 times 1.5 = 24.75 rounds to 24.8.
        assertEquals("{\"damage\":30.0,\"extra_damage\":{\"damage_adjust\":[{\"distance\":10,\"damage\":30.0},{\"distance\":40,\"damage\":24.8}]}}",
                gun.get("bullet").toString());
        // The recoil from before the first edit is kept in original_recoil, and the new recoil is
        // that value times the multiplier: 0.8 times 1.5 = 1.2.
        assertEquals("[0.6,0.8]", gun.getAsJsonObject("original_recoil").getAsJsonArray("pitch").get(0).getAsJsonObject().get("value").toString());
        assertEquals(1.2f, gun.getAsJsonObject("recoil").getAsJsonArray("pitch").get(0).getAsJsonObject().getAsJsonArray("value").get(1).getAsFloat(), 1e-6);
    }

    @Test
    void gunRecipeEditsAreSavedIntoTheRecipeFile() throws Exception {
        // X removes the first material (12 iron ingots) and Add material opens the picker. Typing
        // diamond filters the picker, and the click at 220,50 takes the first item shown.
        act("/tacz_editor \"tacz:ak47\"", "click Craft", "click X", "click Add material", "type 1 diamond", "mouse 220 50");
        assertOrder(act("show"), "[editbox] \"2\" (count)", "[editbox] \"1\" (count)", "[item] minecraft:gold_ingot", "[item] minecraft:diamond");
        // Box 2 is now the diamond's count, while the gold tag entry stays first.
        String out = act("type 2 3", "click Save recipe");
        assertTrue(out.contains("[chat] Recipe of tacz:ak47 saved: 2 -> 2 materials."), out);
        JsonObject recipe = read(PACK + "recipe/gun/ak47.json");
        // The gold material is still written as its tag, not as the gold ingot it was shown as.
        assertEquals("[{\"item\":{\"tag\":\"c:ingots/gold\"},\"count\":2},{\"item\":{\"item\":\"minecraft:diamond\"},\"count\":3}]",
                recipe.get("materials").toString());
        // Keys other than materials, such as type and result, are left as they were.
        assertEquals("tacz:gun_smith_table_crafting", recipe.get("type").getAsString());
        assertEquals("tacz:ak47", recipe.getAsJsonObject("result").get("id").getAsString());
    }

    @Test
    void recipeSaveRefusesAnEmptyListAndReportsAMissingFile() throws Exception {
        String empty = act("/tacz_editor \"tacz:ak47\"", "click Craft", "click X", "click X", "click Save recipe", "show");
        // Removing both materials and saving is refused on the screen, which stays open.
        assertTrue(empty.contains("[text] The recipe is empty") && !empty.contains("[screen] closed"), empty);
        // glock_17 has no recipe file, so the save fails and the reason is sent to chat.
        String missing = act("/tacz_editor \"tacz:glock_17\"", "click Craft", "click Add material", "mouse 220 50", "click Save recipe");
        assertTrue(missing.contains("[chat] Could not save the recipe of tacz:glock_17: файл рецепта не найден"), missing);
    }

    @Test
    void itemPickerFiltersScrollsAndGoesBack() throws Exception {
        String all = act("/tacz_editor \"tacz:ak47\"", "click Craft", "click Add material", "show");
        // Unfiltered, the picker's first slot at 212,47 holds iron_ingot, air is never offered,
        // and a v button shows that there are more rows.
        assertTrue(all.contains("[item] minecraft:iron_ingot at 212,47") && !all.contains("minecraft:air") && all.contains("[button] v "), all);
        // One wheel step down moves gold_ingot into that first slot.
        assertTrue(act("wheel -1", "show").contains("[item] minecraft:gold_ingot at 212,47"));
        String byId = act("type 1 NUGG", "show");
        // The filter ignores case and matches ids: NUGG finds both nuggets and drops the ingots.
        assertOrder(byId, "[item] minecraft:iron_nugget", "[item] minecraft:gold_nugget");
        assertFalse(byId.contains("minecraft:iron_ingot"), byId);
        // dust finds redstone, whose id lacks the word, so the item's shown name is matched as
        // well.
        assertTrue(act("type 1 dust", "show").contains("[item] minecraft:redstone"));
        // A filter with no match shows the empty text.
        assertTrue(act("type 1 zzz", "show").contains("[text] No items found"));
        String back = act("mouse 380 20", "show");
        // The click at 380,20 leaves the picker without picking, so the editor still has its two
        // count boxes, which split the output into three pieces.
        assertTrue(back.contains("[screen] TaczGunEditorScreen") && back.split("\\(count\\)").length == 3, back);
    }

    @Test
    void ammoListOpensTheAmmoRecipe() throws Exception {
        // The ammo list is sorted too, and the extra pack's 9mm gets an icon path under
        // textures/ammo/slot.
        assertOrder(act("/tacz_editor", "click Ammo List", "show"), "[screen] TaczAmmoListScreen",
                "[button] extra:9mm ", "[button] tacz:762x39 ", "[icon] extra:textures/ammo/slot/9mm.png");
        assertOrder(act("click tacz:762x39", "show"), "[screen] TaczAmmoRecipeScreen",
                "[item] minecraft:copper_ingot", "[item] minecraft:gunpowder");
    }

    @Test
    void ammoRecipeIsSavedIntoTheAmmoRecipeFile() throws Exception {
        // Box 2 is the second material's count (gunpowder here), set to 4.
        String out = act("/tacz_editor", "click Ammo List", "click tacz:762x39", "type 2 4", "click Save recipe");
        assertTrue(out.contains("[chat] Recipe of tacz:762x39 saved: 2 -> 2 materials."), out);
        JsonObject recipe = read(PACK + "recipe/ammo/762x39.json");
        assertEquals(4, recipe.getAsJsonArray("materials").get(1).getAsJsonObject().get("count").getAsInt());
        // The result's count of 30 is kept.
        assertEquals(30, recipe.getAsJsonObject("result").get("count").getAsInt());
    }

    @Test
    void batchEditScalesTheSelectedGuns() throws Exception {
        // Back returns from batch edit to the gun list.
        assertTrue(act("/tacz_editor", "click Batch Edit", "click Back").contains("[screen] TaczGunListScreen"));
        // Apply is checked in this order: no gun ticked, then multipliers that are not numbers,
        // then multipliers not above 0.
        assertTrue(act("click Batch Edit", "click Apply", "show").contains("[text] Select at least one gun."));
        assertTrue(act("click Select all", "type 1 x", "click Apply", "show").contains("[text] The multipliers must be numbers."));
        assertTrue(act("type 1 0", "click Apply", "show").contains("[text] The multipliers must be above 0."));
        // Select all ticked all three guns, and clicking glock_17 unticks it. Box 1 doubles damage
        // and box 3 halves RPM, while recoil keeps its default.
        String out = act("click tacz:glock_17", "type 1 2", "type 3 0.5", "click Apply");
        // mp5 goes from 6.5 times 2 = 13.0 and 800 times 0.5 = 400, and ak47 from 20 to 40 and 600
        // to 300.
        assertOrder(out, "[chat] Batch edit done: 2 saved, 0 failed.", "[chat]   extra:mp5: damage 6.5 -> 13.0, RPM 800 -> 400",
                "[chat]   tacz:ak47: damage 20.0 -> 40.0, RPM 600 -> 300");
        JsonObject gun = read(AK47);
        assertEquals(300, gun.get("rpm").getAsInt());
        // The damage_adjust point 16.5 doubles to 33.0.
        assertTrue(gun.get("bullet").toString().contains("\"damage\":33.0"), gun.toString());
        // With the recoil multiplier left at 1, no original_recoil snapshot is written.
        assertFalse(gun.has("original_recoil"));
        // The unticked glock_17 keeps its RPM of 400.
        assertEquals(400, read(PACK + "guns/data/glock_17_data.json").get("rpm").getAsInt());
    }

    @Test
    void batchEditKeepsTheTicksAndMultipliersOfEveryPage() throws Exception {
        for (int i = 0; i < 9; i++) write(PACK + "guns/data/zz" + i + "_data.json", "{\"bullet\": {\"damage\": 10}}");
        // ak47 is ticked and damage times 2 is typed on page one, zz8 is ticked on page two, and
        // the test goes back to page one before Apply. Both guns are saved with the same factor,
        // so ticks and typed values survive paging.
        String out = act("/tacz_editor", "click Batch Edit", "click tacz:ak47", "type 1 2", "click v", "click tacz:zz8", "click ^", "click Apply");
        assertOrder(out, "[chat] Batch edit done: 2 saved, 0 failed.", "[chat]   tacz:ak47: damage 20.0 -> 40.0",
                "[chat]   tacz:zz8: damage 10.0 -> 20.0");
    }

    @Test
    void settingsSaveTheFolderPathAndTheNextListComesFromIt() throws Exception {
        // The settings box shows the configured root.
        assertTrue(act("/tacz_editor", "click Settings", "show").contains("[editbox] \"tacz/\""));
        // A path climbing out of the server folder is refused.
        assertTrue(act("type 1 ../tacz", "click Save path").contains("[chat] §cНедопустимый путь"));
        // Spaces around the typed path are trimmed before it is saved and echoed, and the box
        // accepts a path longer than its default length.
        assertTrue(act("/tacz_editor", "click Settings", "type 1  " + FOLDER_B + " ", "click Save path")
                .contains("[chat] §aПуть сохранён: " + FOLDER_B + "\n"));
        // The new root is written to the server config file.
        assertTrue(Files.readString(CONFIG).contains("taczRootPath = \"" + FOLDER_B + "\""));
        String list = act("/tacz_editor", "show");
        // The next list is read from the new root, which holds m4a1 and no ak47.
        assertTrue(list.contains("[button] tacz:m4a1 ") && !list.contains("tacz:ak47"), list);
        assertTrue(act("click Settings", "show").contains("[editbox] \"" + FOLDER_B + "\""));
        // Clear icon cache reports its result on the screen.
        assertTrue(act("click Clear icon cache", "show").contains("[text] Icon cache cleared."));
    }

    @Test
    void aConfiguredFolderWithoutTheDefaultPackFallsBackToADetectedOne() throws Exception {
        // When the configured root has no default pack, the list comes from a detected folder that
        // holds one. That folder, tacz without a trailing slash, is then written back into the
        // config.
        TaczEditorConfig.TACZ_ROOT_PATH.set("nowhere");
        assertTrue(act("/tacz_editor", "show").contains("[button] tacz:ak47 "));
        assertTrue(Files.readString(CONFIG).contains("taczRootPath = \"tacz\""));
    }
}
