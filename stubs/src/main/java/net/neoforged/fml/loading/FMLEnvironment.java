// Stand-in for the loader's FMLEnvironment; the start sets dist before the mods load.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
