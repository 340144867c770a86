// Stand-in for the loader's ModContainer: one loaded mod.
package net.neoforged.fml;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;

    /**
     * Built here from a bare mod id, while the loader's ModContainer is abstract and is made from
     * the loaded mod's info.
     */
    public ModContainer(String modId) {
        this.modId = modId;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        ModConfig.CONFIGS.add(new ModConfig(type, spec, modId));
    }
}
