/*
 * Reads and edits TaCZ gun data and recipe JSON files kept in pack folders under a TaCZ root
 * directory, on behalf of a Minecraft server. The root comes from the configured path, or else
 * from a fixed list of relative candidates, and is cached. Each pack's data/<namespace> folders
 * are scanned to fill maps from full IDs to the pack that holds them. File lookups consult those
 * maps, rescan when an ID is absent, and try several folder layouts before falling back to a
 * default path. Readers return defaults or empty lists when a file is missing or unreadable, while
 * writers run via CompletableFuture.supplyAsync, rewrite the JSON in place and then call
 * NetworkHandler.queueReload(server).
 */
package com.example.taczeditor.network;

import com.example.taczeditor.TaczEditorConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaczJsonManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("TaczEditor");
    /**
     * Pretty printing means every rewritten recipe or gun file comes out indented, whatever its
     * layout was before.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // ── Ограничения ───────────────────────────────────────────────────────────
    public static final int MAX_MATERIALS    = 64;
    public static final int MAX_MATERIAL_COUNT = 1_000_000;
    public static final int MAX_BATCH_IDS    = 500;

    // ── Публичные классы-результаты ───────────────────────────────────────────

    public static class GunStats {
        /**
         * These defaults are what readGunData returns when the file is missing or cannot be
         * parsed. A recoil of 1.0 means the current recoil equals original_recoil, or that no
         * comparison was possible.
         */
        public float damage  = 20.0f;
        public float recoil  = 1.0f;
        public int   rpm     = 350;
    }

    // Расположение файла оружия/патрона: в папке конкретного дополнения tacz.
    private record PackLocation(File packRoot, String namespace) {}

    // ── Кэши расположения ─────────────────────────────────────────────────────
    // Ключ — полный ID вида "tacz:m4a1", значение — откуда он взялся.
    private static final Map<String, PackLocation> GUN_LOCATIONS  = new ConcurrentHashMap<>();
    /**
     * Concurrent maps, because the list methods clear and refill them from supplyAsync tasks as
     * well as from callers' threads. The first pack that supplies an ID keeps its entry for the
     * rest of that scan.
     */
    private static final Map<String, PackLocation> AMMO_LOCATIONS = new ConcurrentHashMap<>();

    // ── Директории TaCZ (динамическое определение пути) ──────────────────────
    // Кэш — используется, пока это папка из конфига и она валидна, иначе путь определяется заново
    private static volatile File cachedTaczRoot = null;

    /**
     * Проверяет что переданная папка является корнем TaCZ (содержит tacz_default_gun).
     */
    private static boolean isValidTaczRoot(File dir) {
        // The marker only has to exist; it is not checked to be a directory.
        return dir.exists() && dir.isDirectory() && new File(dir, "tacz_default_gun").exists();
    }

    /**
     * Возвращает корневую папку TaCZ.
     * Сначала проверяет путь из конфига (TACZ_ROOT_PATH).
     * Если не найден — ищет по стандартным путам и сохраняет найденный в конфиг.
     */
    private static File taczRoot() {
        // Возвращаем кэш, если это всё ещё папка из конфига и она валидна
        if (cachedTaczRoot != null && isValidTaczRoot(cachedTaczRoot)
                && cachedTaczRoot.equals(new File(TaczEditorConfig.TACZ_ROOT_PATH.get()))) {
            // The cache is used only while it still equals the configured path. File.equals
            // compares abstract paths, so "tacz" and "./tacz" count as different even when they
            // resolve to the same folder.
            return cachedTaczRoot;
        }

        // Читаем путь из конфига
        File configured = new File(TaczEditorConfig.TACZ_ROOT_PATH.get());
        // A valid configured path wins over auto-detection and is cached as given.
        if (isValidTaczRoot(configured)) {
            cachedTaczRoot = configured;
            return configured;
        }

        // Автоопределение: стандартные кандидаты
        String[] candidates = {
            "tacz",
            "./tacz",
            "world/tacz",
            "config/tacz",
            "../tacz",
        };

        // Candidates are relative, so they resolve against the process working directory; the
        // first valid one in this order wins.
        for (String candidate : candidates) {
            File candidateFile = new File(candidate);
            if (isValidTaczRoot(candidateFile)) {
                LOGGER.info("[TaczEditor] Автоопределение: найдена папка TaCZ по пути '{}', сохраняю в конфиг",
                    candidateFile.getAbsolutePath());
                // Сохраняем найденный путь в конфиг
                TaczEditorConfig.TACZ_ROOT_PATH.set(candidate);
                // The path is persisted so the next start finds it through the configured branch.
                TaczEditorConfig.SPEC.save();
                // Because the candidate string itself was stored in the config, new File(config)
                // equals this cached File, and the fast path at the top succeeds on later calls.
                cachedTaczRoot = candidateFile;
                return candidateFile;
            }
        }

        // Пока не найдена — возвращаем путь из конфига (серверу нужно будет исправить конфиг)
        LOGGER.warn("[TaczEditor] Папка TaCZ не найдена ни по конфигу ('{}'), ни автоопределением",
            configured.getPath());
        // The invalid path is cached, but the cache check requires isValidTaczRoot, so detection
        // runs again on every call until a root appears.
        cachedTaczRoot = configured;
        return configured;
    }

    // ── Валидация ─────────────────────────────────────────────────────────────

    /**
     * Проверяет что ID не содержит path traversal символы.
     * Допустимые форматы: "name", "namespace:name".
     * Запрещено: "..", "/", "\\", абсолютные пути.
     */
    public static boolean isSafeId(String id) {
        // Splits only at the first colon, and each part is checked on its own. "tacz:m4a1" passes,
        // "tacz:" fails because the name is empty, and ":x" is treated as a bare name. With
        // "a:b:c", the later colon stays inside the name "b:c".
        if (id == null || id.isEmpty() || id.length() > 128) return false;
        // Разбираем namespace:name — каждая часть проверяется отдельно
        String cleanId = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        String namespace = id.contains(":") ? id.substring(0, id.indexOf(':')) : "";
        return isSafeSegment(cleanId) && (namespace.isEmpty() || isSafeSegment(namespace));
    }

    private static boolean isSafeSegment(String s) {
        if (s.isEmpty()) return false;
        // The checks are substring checks, so "a..b" is rejected as well as "../x".
        return !s.contains("..") && !s.contains("/") && !s.contains("\\");
    }

    /**
     * Проверяет что строка является валидным ресурс-локейшном МИНECRAFT предметов.
     */
    public static boolean isValidItemId(String itemId) {
        // tryParse returns null for a malformed location, and the registry check then rejects
        // well-formed IDs that name no registered item.
        ResourceLocation rl = ResourceLocation.tryParse(itemId);
        return rl != null && BuiltInRegistries.ITEM.containsKey(rl);
    }

    // ── Вспомогательное: список корней паков ─────────────────────────────────

    /**
     * Возвращает все паки, в которых может лежать контент TaCZ.
     * Пути в data/ зависят только от структуры внутри пака, не от конкретного мода.
     */
    private static List<File> findPackRoots() {
        // Every direct subdirectory of the root counts as a pack. The result is empty when the
        // root is missing, and listFiles gives no guaranteed order.
        List<File> packs = new ArrayList<>();
        File root = taczRoot();
        if (root.exists() && root.isDirectory()) {
            File[] children = root.listFiles(File::isDirectory);
            if (children != null) Collections.addAll(packs, children);
        }
        return packs;
    }

    /**
     * Namespaces are the subfolders of <pack>/data; a pack without a data folder contributes none.
     */
    private static List<File> findNamespaceDirs(File packRoot) {
        List<File> namespaces = new ArrayList<>();
        File dataDir = new File(packRoot, "data");
        if (dataDir.exists() && dataDir.isDirectory()) {
            File[] children = dataDir.listFiles(File::isDirectory);
            if (children != null) Collections.addAll(namespaces, children);
        }
        return namespaces;
    }

    // ── Списки доступных единиц ───────────────────────────────────────────────

    /**
     * Возвращает полные ID всех стволов вида "namespace:имя".
     * Сканирует каждый пак/дополнение в tacz/ целиком, включая аддоны от других мододелов.
     * Обновляет GUN_LOCATIONS.
     */
    public static List<String> listAvailableGuns() {
        // Cleared first so that deleted files drop out, then refilled. Callers such as
        // findGunDataFile rely on the rescan to pick up files added since the last listing.
        GUN_LOCATIONS.clear();
        Set<String> result = new LinkedHashSet<>();
        for (File packRoot : findPackRoots()) {
            for (File namespaceDir : findNamespaceDirs(packRoot)) {
                String namespace = namespaceDir.getName();
                // Three layouts are scanned, matching the three candidates tried by
                // findGunDataFile and updateGunData. The LinkedHashSet removes IDs seen in more
                // than one layout or pack.
                scanGunDataDir(new File(namespaceDir, "guns/data"), packRoot, namespace, result);
                scanGunDataDir(new File(namespaceDir, "data/guns"), packRoot, namespace, result);
                scanGunDataDir(new File(namespaceDir, "data/guns/data"), packRoot, namespace, result);
            }
        }
        List<String> sorted = new ArrayList<>(result);
        // Sorted by plain string order, so "a:z" comes before "b:a" and uppercase sorts before
        // lowercase.
        sorted.sort(String::compareTo);
        LOGGER.info("[TaczEditor] Найдено {} стволов (включая аддон-паки)", sorted.size());
        return sorted;
    }

    private static void scanGunDataDir(File dir, File packRoot, String namespace, Set<String> result) {
        if (!dir.exists() || !dir.isDirectory()) return;
        File[] files = dir.listFiles((d, name) -> name.endsWith("_data.json"));
        if (files == null) return;
        for (File f : files) {
            // "m4a1_data.json" gives cleanId "m4a1" and fullId "<namespace>:m4a1"; files not
            // ending in _data.json are ignored.
            String cleanId = f.getName().substring(0, f.getName().length() - "_data.json".length());
            String fullId  = namespace + ":" + cleanId;
            // putIfAbsent keeps the first pack met for an ID. Because listFiles order is
            // unspecified, which duplicate wins is not fixed.
            GUN_LOCATIONS.putIfAbsent(fullId, new PackLocation(packRoot, namespace));
            result.add(fullId);
        }
    }

    /**
     * Возвращает полные ID всех патронов вида "namespace:имя".
     * Сканирует каждый пак/дополнение в tacz/ целиком, включая аддоны от других мододелов.
     * Обновляет AMMO_LOCATIONS.
     */
    public static List<String> listAvailableAmmo() {
        // Same scheme as listAvailableGuns, but over index/ammo and data/index/ammo, where every
        // .json file counts.
        AMMO_LOCATIONS.clear();
        Set<String> result = new LinkedHashSet<>();
        for (File packRoot : findPackRoots()) {
            for (File namespaceDir : findNamespaceDirs(packRoot)) {
                String namespace = namespaceDir.getName();
                scanAmmoDataDir(new File(namespaceDir, "index/ammo"), packRoot, namespace, result);
                scanAmmoDataDir(new File(namespaceDir, "data/index/ammo"), packRoot, namespace, result);
            }
        }
        List<String> sorted = new ArrayList<>(result);
        sorted.sort(String::compareTo);
        LOGGER.info("[TaczEditor] Найдено {} патронов (включая аддон-паки)", sorted.size());
        return sorted;
    }

    private static void scanAmmoDataDir(File dir, File packRoot, String namespace, Set<String> result) {
        if (!dir.exists() || !dir.isDirectory()) return;
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) return;
        for (File f : files) {
            // "foo.json" becomes "<namespace>:foo".
            String cleanId = f.getName().substring(0, f.getName().length() - ".json".length());
            String fullId  = namespace + ":" + cleanId;
            AMMO_LOCATIONS.putIfAbsent(fullId, new PackLocation(packRoot, namespace));
            result.add(fullId);
        }
    }

    // ── Разрешение путей с учётом расположения ────────────────────────────────

    /**
     * Извлекает чистый ID из полного формата "namespace:имя".
     */
    private static String cleanIdOf(String fullId) {
        // Only the first colon splits; an ID without one is returned whole.
        return fullId.contains(":") ? fullId.substring(fullId.indexOf(':') + 1) : fullId;
    }

    /**
     * Namespace из полного ID; "tacz" для ID без namespace.
     */
    private static String namespaceOf(String fullId) {
        // Pairs with cleanIdOf: "m4a1" maps to namespace "tacz" and name "m4a1".
        return fullId.contains(":") ? fullId.substring(0, fullId.indexOf(':')) : "tacz";
    }

    /**
     * The result may not exist, so callers check exists() before reading or writing.
     */
    private static File findGunDataFile(String fullGunId) {
        String cleanId = cleanIdOf(fullGunId);
        // Пробуем точный путь от GUN_LOCATIONS, затем все известные паттерны данных гайнов.
        // An id not met yet (no list since the server started, or a new file) is looked for by a
        // new scan of the packs.
        if (!GUN_LOCATIONS.containsKey(fullGunId)) listAvailableGuns();
        // Still null after a rescan when no pack holds the ID; the fallback then looks only inside
        // tacz_default_gun under the root.
        PackLocation loc = GUN_LOCATIONS.get(fullGunId);
        List<File> candidates = new ArrayList<>();
        if (loc != null) {
            candidates.add(new File(loc.packRoot(), "data/" + loc.namespace() + "/guns/data/" + cleanId + "_data.json"));
            candidates.add(new File(loc.packRoot(), "data/" + loc.namespace() + "/data/guns/" + cleanId + "_data.json"));
            candidates.add(new File(loc.packRoot(), "data/" + loc.namespace() + "/data/guns/data/" + cleanId + "_data.json"));
        } else {
            // With no location found, only tacz_default_gun is searched, in the ID's namespace.
            String namespace = namespaceOf(fullGunId);
            candidates.add(new File(taczRoot(), "tacz_default_gun/data/" + namespace + "/guns/data/" + cleanId + "_data.json"));
            candidates.add(new File(taczRoot(), "tacz_default_gun/data/" + namespace + "/data/guns/" + cleanId + "_data.json"));
            candidates.add(new File(taczRoot(), "tacz_default_gun/data/" + namespace + "/data/guns/data/" + cleanId + "_data.json"));
        }
        // The first existing candidate in list order wins, so the guns/data layout takes
        // precedence when several exist.
        for (File f : candidates) if (f.exists()) return f;
        return candidates.get(1); // возвращаем стандартный путь для корректной ошибки «файл не найден»
    }

    /**
     * The recipe is looked for in the pack that supplied the gun data, using GUN_LOCATIONS. A
     * recipe stored in another pack is therefore not found.
     */
    private static File findRecipeFile(String fullGunId) {
        String cleanId = cleanIdOf(fullGunId);
        if (!GUN_LOCATIONS.containsKey(fullGunId)) listAvailableGuns();
        PackLocation loc = GUN_LOCATIONS.get(fullGunId);
        List<File> candidates = new ArrayList<>();
        if (loc != null) {
            // Three layouts are tried for a known location, but only the first two in the fallback
            // branch below.
            candidates.add(new File(loc.packRoot(), "data/" + loc.namespace() + "/recipe/gun/" + cleanId + ".json"));
            candidates.add(new File(loc.packRoot(), "data/" + loc.namespace() + "/data/recipe/gun/" + cleanId + ".json"));
            candidates.add(new File(loc.packRoot(), "data/" + loc.namespace() + "/recipes/gun/" + cleanId + ".json"));
        } else {
            String namespace = namespaceOf(fullGunId);
            candidates.add(new File(taczRoot(), "tacz_default_gun/data/" + namespace + "/recipe/gun/" + cleanId + ".json"));
            candidates.add(new File(taczRoot(), "tacz_default_gun/data/" + namespace + "/data/recipe/gun/" + cleanId + ".json"));
        }
        for (File f : candidates) if (f.exists()) return f;
        LOGGER.warn("[TaczEditor] Файл рецепта для '{}' не найден, используется путь по умолчанию: {}",
            fullGunId, candidates.get(0).getAbsolutePath());
        // The first layout is the default; readMaterialsFromFile then returns an empty list, and
        // writeMaterialsToFile reports a failure.
        return candidates.get(0);
    }

    /**
     * Mirrors findRecipeFile but keys on AMMO_LOCATIONS, rescanning ammo when the ID is unknown.
     */
    private static File findAmmoRecipeFile(String fullAmmoId) {
        String cleanId = cleanIdOf(fullAmmoId);
        if (!AMMO_LOCATIONS.containsKey(fullAmmoId)) listAvailableAmmo();
        PackLocation loc = AMMO_LOCATIONS.get(fullAmmoId);
        List<File> candidates = new ArrayList<>();
        if (loc != null) {
            candidates.add(new File(loc.packRoot(), "data/" + loc.namespace() + "/recipe/ammo/" + cleanId + ".json"));
            candidates.add(new File(loc.packRoot(), "data/" + loc.namespace() + "/data/recipe/ammo/" + cleanId + ".json"));
            candidates.add(new File(loc.packRoot(), "data/" + loc.namespace() + "/recipes/ammo/" + cleanId + ".json"));
        } else {
            String namespace = namespaceOf(fullAmmoId);
            candidates.add(new File(taczRoot(), "tacz_default_gun/data/" + namespace + "/recipe/ammo/" + cleanId + ".json"));
            candidates.add(new File(taczRoot(), "tacz_default_gun/data/" + namespace + "/data/recipe/ammo/" + cleanId + ".json"));
        }
        for (File f : candidates) if (f.exists()) return f;
        LOGGER.warn("[TaczEditor] Файл рецепта патрона для '{}' не найден, используется путь по умолчанию: {}",
            fullAmmoId, candidates.get(0).getAbsolutePath());
        return candidates.get(0);
    }

    // ── Чтение оружия ─────────────────────────────────────────────────────────

    public static GunStats readGunData(String gunId) {
        // Defaults are overwritten only for keys present in the file. If a later getAs call
        // throws, fields already set stay set, so a partly read file can mix file values and
        // defaults.
        GunStats stats = new GunStats();
        File gunFile = findGunDataFile(gunId);

        if (gunFile.exists()) {
            try (FileReader reader = new FileReader(gunFile)) {
                // Gson returns null for an empty file, so the has call below throws and is caught,
                // and the defaults are returned.
                JsonObject json = GSON.fromJson(reader, JsonObject.class);

                if (json.has("rpm")) stats.rpm = json.get("rpm").getAsInt();

                if (json.has("bullet") && json.get("bullet").isJsonObject()) {
                    JsonObject bullet = json.getAsJsonObject("bullet");
                    if (bullet.has("damage")) stats.damage = bullet.get("damage").getAsFloat();
                }

                // Recoil is reported as the ratio between recoil and original_recoil. After
                // updateGunData with modifier m, this reads back as m, provided original_recoil
                // has a non-zero value.
                stats.recoil = computeRecoilMultiplier(json);

            } catch (Exception e) {
                LOGGER.error("[TaczEditor] Ошибка чтения gun data для '{}'", gunId, e);
            }
        }
        return stats;
    }

    /**
     * Pitch is tried first and yaw only if pitch yields no ratio. A pitch or yaw key that is not
     * an array makes getAsJsonArray throw, which readGunData catches.
     */
    private static float computeRecoilMultiplier(JsonObject json) {
        if (!json.has("recoil") || !json.get("recoil").isJsonObject()) return 1.0f;
        if (!json.has("original_recoil") || !json.get("original_recoil").isJsonObject()) return 1.0f;

        JsonObject current  = json.getAsJsonObject("recoil");
        JsonObject original = json.getAsJsonObject("original_recoil");

        Float ratio = findRecoilRatio(
            current.has("pitch") ? current.getAsJsonArray("pitch") : null,
            original.has("pitch") ? original.getAsJsonArray("pitch") : null);
        if (ratio == null) ratio = findRecoilRatio(
            current.has("yaw") ? current.getAsJsonArray("yaw") : null,
            original.has("yaw") ? original.getAsJsonArray("yaw") : null);

        return ratio != null ? ratio : 1.0f;
    }

    /**
     * Returns the ratio at the first position whose original value is non-zero, comparing entries
     * index by index up to the shorter length. For example, original [{value:[0, 2.0]}] against
     * current [{value:[0, 3.0]}] skips j=0 and returns 1.5. Returns null if every original value
     * is near zero.
     */
    private static Float findRecoilRatio(JsonArray currentTimeline, JsonArray originalTimeline) {
        if (currentTimeline == null || originalTimeline == null) return null;
        int size = Math.min(currentTimeline.size(), originalTimeline.size());
        for (int i = 0; i < size; i++) {
            if (!currentTimeline.get(i).isJsonObject() || !originalTimeline.get(i).isJsonObject()) continue;
            JsonObject currentPoint  = currentTimeline.get(i).getAsJsonObject();
            JsonObject originalPoint = originalTimeline.get(i).getAsJsonObject();
            if (!currentPoint.has("value") || !originalPoint.has("value")) continue;
            if (!currentPoint.get("value").isJsonArray() || !originalPoint.get("value").isJsonArray()) continue;
            JsonArray currentValues  = currentPoint.getAsJsonArray("value");
            JsonArray originalValues = originalPoint.getAsJsonArray("value");
            int valSize = Math.min(currentValues.size(), originalValues.size());
            for (int j = 0; j < valSize; j++) {
                float originalVal = originalValues.get(j).getAsFloat();
                if (Math.abs(originalVal) > 0.0001f)
                    return currentValues.get(j).getAsFloat() / originalVal;
            }
        }
        return null;
    }

    // ── Чтение рецептов ───────────────────────────────────────────────────────

    public static List<RecipeMaterialEntry> loadGunRecipeMaterials(String gunId) {
        // Materials come back in file order, with tags shown as their first item, which is the
        // form writeMaterialsToFile expects to receive.
        return readMaterialsFromFile(findRecipeFile(gunId));
    }

    public static List<RecipeMaterialEntry> loadAmmoRecipeMaterials(String ammoId) {
        return readMaterialsFromFile(findAmmoRecipeFile(ammoId));
    }

    /**
     * Returns an empty list for a missing file or a non-array materials key. On an exception,
     * entries already collected are still returned.
     */
    private static List<RecipeMaterialEntry> readMaterialsFromFile(File recipeFile) {
        List<RecipeMaterialEntry> result = new ArrayList<>();
        if (!recipeFile.exists()) return result;

        try (FileReader reader = new FileReader(recipeFile)) {
            JsonObject json = GSON.fromJson(reader, JsonObject.class);
            if (!json.has("materials") || !json.get("materials").isJsonArray()) return result;

            for (JsonElement element : json.getAsJsonArray("materials")) {
                if (!element.isJsonObject()) continue;
                JsonObject material = element.getAsJsonObject();
                // A missing count defaults to 1. Entries whose item is not an object are skipped,
                // and are also dropped when the recipe is next written.
                int count = material.has("count") ? material.get("count").getAsInt() : 1;
                if (!material.has("item") || !material.get("item").isJsonObject()) continue;

                JsonObject itemObj = material.getAsJsonObject("item");
                if (itemObj.has("item")) {
                    // Item IDs are passed on as written in the file, without a registry check.
                    result.add(new RecipeMaterialEntry(itemObj.get("item").getAsString(), count));
                } else if (itemObj.has("tag")) {
                    // A tag is shown as its first item. Saving the recipe writes the tag back
                    // for an entry of that item.
                    String resolvedId = firstItemOfTag(itemObj.get("tag").getAsString());
                    // A tag that resolves to no item produces no entry, so the list can be shorter
                    // than the file's materials array.
                    if (resolvedId != null) result.add(new RecipeMaterialEntry(resolvedId, count));
                }
            }

        } catch (Exception e) {
            LOGGER.error("[TaczEditor] Ошибка чтения материалов из '{}'",
                recipeFile.getAbsolutePath(), e);
        }
        return result;
    }

    /**
     * The first item of a tag, which readMaterialsFromFile shows in the tag's place; null for an
     * unknown, empty or invalid tag.
     */
    private static String firstItemOfTag(String tagId) {
        // ResourceLocation.parse throws on a malformed tag ID; that is caught here and reported as
        // null. The lookup uses the item registry's tags as currently bound on this side.
        try {
            Optional<HolderSet.Named<Item>> tagGroup =
                BuiltInRegistries.ITEM.getTag(TagKey.create(Registries.ITEM, ResourceLocation.parse(tagId)));
            // The first entry is taken in the holder set's own order. The same tag must resolve to
            // the same item here and in writeMaterialsToFile for the tag to be written back.
            if (tagGroup.isPresent() && tagGroup.get().size() > 0)
                return BuiltInRegistries.ITEM.getKey(tagGroup.get().get(0).value()).toString();
        } catch (Exception e) {
            LOGGER.warn("[TaczEditor] Не удалось разрешить тег '{}' при чтении рецепта", tagId);
        }
        return null;
    }

    // ── Запись рецептов ───────────────────────────────────────────────────────

    public static CompletableFuture<RecipeChangeResult> updateGunRecipeFromMaterials(
            String gunId,
            List<RecipeMaterialEntry> materials,
            MinecraftServer server) {

        // supplyAsync without an executor runs on the common ForkJoinPool, so the lookup, file I/O
        // and reload request all happen off the caller's thread.
        return CompletableFuture.supplyAsync(
            () -> writeMaterialsToFile(gunId, findRecipeFile(gunId), materials, server));
    }

    public static CompletableFuture<RecipeChangeResult> updateAmmoRecipeFromMaterials(
            String ammoId,
            List<RecipeMaterialEntry> materials,
            MinecraftServer server) {

        return CompletableFuture.supplyAsync(
            () -> writeMaterialsToFile(ammoId, findAmmoRecipeFile(ammoId), materials, server));
    }

    /**
     * Replaces only the materials array and keeps every other key in the recipe object. The file
     * must already exist, since nothing here creates one.
     */
    private static RecipeChangeResult writeMaterialsToFile(
            String id,
            File   recipeFile,
            List<RecipeMaterialEntry> materials,
            MinecraftServer server) {

        if (!recipeFile.exists())
            return RecipeChangeResult.failure(id, "файл рецепта не найден");

        try {
            JsonObject json;
            try (FileReader reader = new FileReader(recipeFile)) {
                json = GSON.fromJson(reader, JsonObject.class);
            }

            // oldCount counts raw array elements, including any that readMaterialsFromFile
            // skipped.
            int oldCount = (json.has("materials") && json.get("materials").isJsonArray())
                ? json.getAsJsonArray("materials").size() : 0;

            // readMaterialsFromFile shows a tag as its first item: an entry of that item is written
            // back as the tag. A tag that showed no item was never sent, so it is kept as it was.
            List<String> tagItems = new ArrayList<>();
            // tagItems and tagIds are parallel lists: index i holds a tag's first item and the tag
            // itself.
            List<String> tagIds = new ArrayList<>();
            List<JsonElement> unshownTags = new ArrayList<>();
            if (json.has("materials") && json.get("materials").isJsonArray()) {
                for (JsonElement element : json.getAsJsonArray("materials")) {
                    if (!element.isJsonObject() || !element.getAsJsonObject().has("item")
                            || !element.getAsJsonObject().get("item").isJsonObject()) continue;
                    JsonObject itemObj = element.getAsJsonObject().getAsJsonObject("item");
                    // Entries with both item and tag are read as plain items, matching
                    // readMaterialsFromFile.
                    if (itemObj.has("item") || !itemObj.has("tag")) continue;
                    String tagId = itemObj.get("tag").getAsString();
                    String firstItem = firstItemOfTag(tagId);
                    if (firstItem == null) unshownTags.add(element);
                    else { tagItems.add(firstItem); tagIds.add(tagId); }
                }
            }

            JsonArray materialsArray = new JsonArray();
            for (RecipeMaterialEntry entry : materials) {
                JsonObject materialEntry = new JsonObject();
                JsonObject itemTypeObj   = new JsonObject();
                // For example, if the file had tag T with first item X and the client sends [X×3,
                // Y×1], the result is [{tag:T, count:3}, {item:Y, count:1}]. Removing the matched
                // index from both lists keeps them aligned, so a second X is written as a plain
                // item.
                int tag = tagItems.indexOf(entry.itemId());
                if (tag < 0) itemTypeObj.addProperty("item", entry.itemId());
                else { tagItems.remove(tag); itemTypeObj.addProperty("tag", tagIds.remove(tag)); }
                materialEntry.add("item", itemTypeObj);
                materialEntry.addProperty("count", entry.count());
                materialsArray.add(materialEntry);
            }
            // Unresolvable tags are appended after the sent materials. Non-object elements and
            // entries without an item object are not carried over.
            unshownTags.forEach(materialsArray::add);

            json.add("materials", materialsArray);
            // FileWriter truncates and rewrites the whole file.
            try (FileWriter writer = new FileWriter(recipeFile)) { GSON.toJson(json, writer); }

            LOGGER.info("[TaczEditor] Рецепт '{}' записан ({} -> {} материалов)",
                id, oldCount, materialsArray.size());
            // A reload is queued only after a successful write; the failure paths return without
            // one.
            NetworkHandler.queueReload(server);
            return RecipeChangeResult.success(id, oldCount, materialsArray.size());

        } catch (Exception e) {
            LOGGER.error("[TaczEditor] Ошибка сохранения рецепта для '{}'", id, e);
            return RecipeChangeResult.failure(id, e.getMessage());
        }
    }

    // ── Запись параметров оружия ──────────────────────────────────────────────

    public static CompletableFuture<GunChangeResult> updateGunData(
            String gunId,
            float  damage,
            float  recoilModifier,
            int    rpm,
            MinecraftServer server) {

        // Values are absolute here, unlike updateGunDataRelative. Damage and rpm are set directly,
        // and recoilModifier is applied to original_recoil.
        return CompletableFuture.supplyAsync(() -> {
            File gunFile = findGunDataFile(gunId);
            if (!gunFile.exists())
                return GunChangeResult.failure(gunId, "файл gun data не найден");

            try {
                JsonObject json;
                try (FileReader reader = new FileReader(gunFile)) {
                    json = GSON.fromJson(reader, JsonObject.class);
                }

                // rpm is written only if the key already exists. When it is absent, oldRpm reports
                // the requested value, so the result shows no change.
                int oldRpm = json.has("rpm") ? json.get("rpm").getAsInt() : rpm;
                if (json.has("rpm")) json.addProperty("rpm", rpm);

                // Damage is added to bullet even when it had no damage key. In that case oldDamage
                // equals the new value, and the ratio for damage_adjust is 1.
                float oldDamage = damage; // по умолчанию если bullet не найден

                if (json.has("bullet") && json.get("bullet").isJsonObject()) {
                    JsonObject bullet = json.getAsJsonObject("bullet");
                    oldDamage = bullet.has("damage") ? bullet.get("damage").getAsFloat() : damage;
                    bullet.addProperty("damage", damage);

                    // Пропорционально масштабируем extra_damage.damage_adjust[].damage
                    if (bullet.has("extra_damage") && bullet.get("extra_damage").isJsonObject()) {
                        JsonObject extraDamage = bullet.getAsJsonObject("extra_damage");
                        if (extraDamage.has("damage_adjust") && extraDamage.get("damage_adjust").isJsonArray()) {
                            // For example, an old damage of 20 and new damage of 30 give ratio
                            // 1.5, so an adjust point of 13.3 becomes round(199.5)/10 = 20.0. A
                            // non-positive old damage leaves the points unscaled.
                            float ratio = (oldDamage > 0.0f) ? (damage / oldDamage) : 1.0f;
                            JsonArray adjusts = extraDamage.getAsJsonArray("damage_adjust");
                            for (JsonElement elem : adjusts) {
                                if (!elem.isJsonObject()) continue;
                                JsonObject point = elem.getAsJsonObject();
                                if (!point.has("damage")) continue;
                                float oldPointDamage = point.get("damage").getAsFloat();
                                point.addProperty("damage",
                                    Math.round(oldPointDamage * ratio * 10f) / 10f);
                            }
                        }
                    }
                }

                // The first edit stores a copy of the current recoil as original_recoil, and every
                // later edit scales that stored copy. Applying 0.5 twice therefore gives half the
                // first-seen recoil, not a quarter.
                if (json.has("recoil") && json.get("recoil").isJsonObject()) {
                    JsonObject recoilObj = json.getAsJsonObject("recoil");
                    JsonObject originalRecoil;
                    if (json.has("original_recoil") && json.get("original_recoil").isJsonObject()) {
                        originalRecoil = json.getAsJsonObject("original_recoil").deepCopy();
                    } else {
                        originalRecoil = recoilObj.deepCopy();
                        json.add("original_recoil", originalRecoil);
                    }
                    JsonObject modifiedRecoil = originalRecoil.deepCopy();
                    // getAsJsonArray returns null for an absent key, which scaleRecoilTimeline
                    // ignores; a non-array value throws and ends in a failure result.
                    scaleRecoilTimeline(modifiedRecoil.getAsJsonArray("pitch"), recoilModifier);
                    scaleRecoilTimeline(modifiedRecoil.getAsJsonArray("yaw"),   recoilModifier);
                    json.add("recoil", modifiedRecoil);
                }

                // The reload is queued only after the write succeeds; on an exception the file may
                // already be partly written.
                try (FileWriter writer = new FileWriter(gunFile)) { GSON.toJson(json, writer); }
                NetworkHandler.queueReload(server);
                return GunChangeResult.success(gunId, oldDamage, damage, oldRpm, rpm);
            } catch (Exception e) {
                LOGGER.error("[TaczEditor] Ошибка сохранения gun data для '{}'", gunId, e);
                return GunChangeResult.failure(gunId, e.getMessage());
            }
        });
    }

    /**
     * Массовое применение относительных модификаторов.
     * Каждый ствол читает текущий урон, домножает на множитель и записывает.
     */
    public static CompletableFuture<List<GunChangeResult>> updateGunDataRelative(
            List<String> gunIds,
            float damageMultiplier,
            float recoilMultiplier,
            float rpmMultiplier,
            MinecraftServer server) {

        // Guns are processed one by one, and a failure is recorded without stopping the loop. A
        // single reload is queued at the end, even if every gun failed.
        return CompletableFuture.supplyAsync(() -> {
            List<GunChangeResult> results = new ArrayList<>();
            for (String gunId : gunIds) {
                File gunFile = findGunDataFile(gunId);
                if (!gunFile.exists()) {
                    results.add(GunChangeResult.failure(gunId, "файл не найден"));
                    continue;
                }
                try {
                    JsonObject json;
                    try (FileReader reader = new FileReader(gunFile)) {
                        json = GSON.fromJson(reader, JsonObject.class);
                    }

                    // ── RPM ──────────────────────────────────────────────────
                    // Используем реальное значение из файла.
                    // Fallback на 0 если поле отсутствует — тогда newRpm тоже 0.
                    int oldRpm = json.has("rpm") ? json.get("rpm").getAsInt() : 0;
                    int newRpm = oldRpm;
                    if (json.has("rpm")) {
                        // Rounded and clamped to at least 1: 600×0.5 gives 300, while 1×0.4 rounds
                        // to 0 and becomes 1.
                        newRpm = Math.max(1, Math.round(oldRpm * rpmMultiplier));
                        json.addProperty("rpm", newRpm);
                    }

                    // ── Урон ──────────────────────────────────────────────────
                    float oldDamage = 0f;
                    float newDamage = 0f;
                    if (json.has("bullet") && json.get("bullet").isJsonObject()) {
                        JsonObject bullet = json.getAsJsonObject("bullet");
                        if (bullet.has("damage")) {
                            oldDamage = bullet.get("damage").getAsFloat();
                            // The main damage is stored unrounded, while damage_adjust points are
                            // rounded to one decimal: 12.34×1.5 = 18.51 gives 185.1, which rounds
                            // to 185, so 18.5.
                            newDamage = oldDamage * damageMultiplier;
                            bullet.addProperty("damage", newDamage);

                            // Пропорционально масштабируем adjusts многоуровневого урона
                            if (bullet.has("extra_damage") && bullet.get("extra_damage").isJsonObject()) {
                                JsonObject extraDamage = bullet.getAsJsonObject("extra_damage");
                                if (extraDamage.has("damage_adjust") && extraDamage.get("damage_adjust").isJsonArray()) {
                                    JsonArray adjusts = extraDamage.getAsJsonArray("damage_adjust");
                                    for (JsonElement elem : adjusts) {
                                        if (!elem.isJsonObject()) continue;
                                        JsonObject point = elem.getAsJsonObject();
                                        if (!point.has("damage")) continue;
                                        float oldPointDamage = point.get("damage").getAsFloat();
                                        point.addProperty("damage",
                                            Math.round(oldPointDamage * damageMultiplier * 10f) / 10f);
                                    }
                                }
                            }
                        }
                    }

                    // ── Отдача ───────────────────────────────────────────────
                    if (recoilMultiplier != 1.0f && json.has("recoil") && json.get("recoil").isJsonObject()) {
                        JsonObject recoilObj = json.getAsJsonObject("recoil");
                        JsonObject originalRecoil;
                        if (json.has("original_recoil") && json.get("original_recoil").isJsonObject()) {
                            originalRecoil = json.getAsJsonObject("original_recoil").deepCopy();
                        } else {
                            originalRecoil = recoilObj.deepCopy();
                            json.add("original_recoil", originalRecoil);
                        }
                        JsonObject modifiedRecoil = originalRecoil.deepCopy();
                        scaleRecoilTimeline(modifiedRecoil.getAsJsonArray("pitch"), recoilMultiplier);
                        scaleRecoilTimeline(modifiedRecoil.getAsJsonArray("yaw"),   recoilMultiplier);
                        json.add("recoil", modifiedRecoil);
                    }

                    try (FileWriter writer = new FileWriter(gunFile)) { GSON.toJson(json, writer); }
                    // When bullet or its damage is missing, both damage values are reported as 0.
                    results.add(GunChangeResult.success(gunId, oldDamage, newDamage, oldRpm, newRpm));
                } catch (Exception e) {
                    LOGGER.error("[TaczEditor] Batch: ошибка обновления '{}'", gunId, e);
                    results.add(GunChangeResult.failure(gunId, e.getMessage()));
                }
            }
            NetworkHandler.queueReload(server);
            return results;
        });
    }

    /**
     * Scales values in place. For example, value [2.0, 4.0] with modifier 0.5 becomes [1.0, 2.0].
     * Every point must be a JSON object, since getAsJsonObject throws otherwise and the caller
     * reports a failure for that gun.
     */
    private static void scaleRecoilTimeline(JsonArray timeline, float modifier) {
        if (timeline == null) return;
        for (int i = 0; i < timeline.size(); i++) {
            JsonObject point = timeline.get(i).getAsJsonObject();
            if (!point.has("value") || !point.get("value").isJsonArray()) continue;
            JsonArray valueArr = point.getAsJsonArray("value");
            for (int j = 0; j < valueArr.size(); j++) {
                float originalVal = valueArr.get(j).getAsFloat();
                // Each number is replaced by a new primitive holding the float product, so integer
                // values in the file come back with a decimal point.
                valueArr.set(j, GSON.toJsonTree(originalVal * modifier));
            }
        }
    }
}
