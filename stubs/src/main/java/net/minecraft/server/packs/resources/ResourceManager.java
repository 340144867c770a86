// Stand-in for the game's resource manager: assets/<namespace>/<path> on the class path or in a folder pack
// under resourcepacks/.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {

    /** Where the resource was found. */
    public Optional<String> getResource(ResourceLocation id) {
        String path = "assets/" + id.namespace() + "/" + id.path();
        URL url = Thread.currentThread().getContextClassLoader().getResource(path);
        if (url != null) return Optional.of(url.toString());
        File[] packs = new File("resourcepacks").listFiles(File::isDirectory);
        for (File pack : packs == null ? new File[0] : packs) {
            File file = new File(pack, path);
            if (file.isFile()) return Optional.of(file.getPath());
        }
        return Optional.empty();
    }
}
