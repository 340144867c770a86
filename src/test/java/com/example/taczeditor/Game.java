package com.example.taczeditor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the game in the test's game folder (the working directory, one game per test JVM) with a
 * small tacz data set, and acts in it as the operator does. A test class that extends it shares one
 * operator's game, with fresh data and the tacz/ folder before each test.
 */
abstract class Game {
    static final String PACK = "tacz/tacz_default_gun/data/tacz/";
    static final String AK47 = PACK + "guns/data/ak47_data.json";
    static final Path CONFIG = Path.of("world/serverconfig/tacz_editor-server.toml");
    /** A second valid folder, its path longer than an edit box holds by default. */
    static final String FOLDER_B = "servers/the-second-tacz-folder-here";
    static String startOutput;

    @BeforeAll
    static void startOperatorGame() throws Exception {
        startOutput = start(Dist.CLIENT, 4);
    }

    @BeforeEach
    void reset() throws IOException {
        writeData();
        TaczEditorConfig.TACZ_ROOT_PATH.set("tacz/");
    }

    static String start(Dist dist, int permission) throws Exception {
        delete("world");
        delete("resourcepacks");
        write("resourcepacks/guns/assets/tacz/textures/gun/slot/ak47_slot.png", "png");
        writeData();
        return Main.start(dist, permission);
    }

    /** Two packs and namespaces under tacz/, and a second valid folder. */
    static void writeData() throws IOException {
        delete("tacz");
        delete("servers");
        write(AK47, """
                {"rpm": 600, "bullet": {"damage": 20, "extra_damage": {"damage_adjust": [{"distance": 10, "damage": 20}, {"distance": 40, "damage": 16.5}]}},
                 "recoil": {"pitch": [{"time": 0, "value": [0.6, 0.8]}, {"time": 0.3, "value": [0, 0]}], "yaw": [{"time": 0, "value": [-0.2, 0.2]}]}}""");
        write(PACK + "guns/data/glock_17_data.json", "{\"rpm\": 400, \"bullet\": {\"damage\": 5}}");
        write(PACK + "recipe/gun/ak47.json", """
                {"type": "tacz:gun_smith_table_crafting", "materials": [{"item": {"item": "minecraft:iron_ingot"}, "count": 12},
                 {"item": {"tag": "c:ingots/gold"}, "count": 2}], "result": {"id": "tacz:ak47"}}""");
        write(PACK + "index/ammo/762x39.json", "{}");
        write(PACK + "recipe/ammo/762x39.json", """
                {"materials": [{"item": {"item": "minecraft:copper_ingot"}, "count": 1},
                 {"item": {"item": "minecraft:gunpowder"}, "count": 1}], "result": {"count": 30}}""");
        write("tacz/extra_pack/data/extra/data/guns/mp5_data.json", "{\"rpm\": 800, \"bullet\": {\"damage\": 6.5}}");
        write("tacz/extra_pack/data/extra/data/index/ammo/9mm.json", "{}");
        write(FOLDER_B + "/tacz_default_gun/data/tacz/guns/data/m4a1_data.json", "{\"rpm\": 700, \"bullet\": {\"damage\": 8}}");
    }

    /** Does each action in turn; returns all that was printed meanwhile. */
    static String act(String... lines) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(Main.act(line));
        return out.toString();
    }

    /** Sends a payload from the client thread and lets the server answer; returns what was printed. */
    static String send(CustomPacketPayload payload) throws Exception {
        Minecraft.getInstance().execute(() -> PacketDistributor.sendToServer(payload));
        return Main.act("wait 0");
    }

    static void assertOrder(String out, String... parts) {
        int from = 0;
        for (String part : parts) {
            int at = out.indexOf(part, from);
            assertTrue(at >= 0, "'" + part + "' missing or out of order in:\n" + out);
            from = at + part.length();
        }
    }

    static void write(String path, String text) throws IOException {
        Files.createDirectories(Path.of(path).getParent());
        Files.writeString(Path.of(path), text);
    }

    static JsonObject read(String path) throws IOException {
        return JsonParser.parseString(Files.readString(Path.of(path))).getAsJsonObject();
    }

    static void delete(String dir) throws IOException {
        if (!Files.exists(Path.of(dir))) return;
        try (Stream<Path> walk = Files.walk(Path.of(dir))) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
