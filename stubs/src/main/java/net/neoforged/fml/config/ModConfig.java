// Stand-in for the loader's ModConfig: a registered config and where a SERVER config is loaded from.
package net.neoforged.fml.config;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, String modId) {
    public static final List<ModConfig> CONFIGS = new CopyOnWriteArrayList<>();

    public enum Type { SERVER }

    /** Loads each SERVER config from dir/<modid>-server.toml. */
    public static void loadServerConfigs(File dir) {
        for (ModConfig config : CONFIGS) {
            if (config.type == Type.SERVER) config.spec.load(new File(dir, config.modId + "-server.toml"));
        }
    }
}
