// Stand-in for the mod loader: finds each mod through META-INF/neoforge.mods.toml on the class path, constructs
// its @Mod class, registers its @EventBusSubscriber classes, loads its en_us.json and registers its payloads.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class ModLoader {
    /** The game bus. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    public static void loadMods() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<IEventBus> modBuses = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources(MODS_TOML))) {
            List<Class<?>> classes = new ArrayList<>();
            for (String name : classNames(url)) classes.add(Class.forName(name, false, loader));
            Config toml;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                toml = new TomlParser().parse(reader);
            }
            for (Config mod : toml.<List<Config>>get("mods")) {
                String modId = mod.get("modId");
                IEventBus modBus = BusBuilder.builder().build();
                modBuses.add(modBus);
                loadLanguage(loader, modId);
                for (Class<?> c : classes) {
                    if (c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId)) {
                        construct(c, modBus, new ModContainer(modId));
                    }
                }
                for (Class<?> c : classes) {
                    EventBusSubscriber subscriber = c.getAnnotation(EventBusSubscriber.class);
                    // No side filter here, while the game's @EventBusSubscriber can limit a class
                    // to a Dist.
                    if (subscriber != null && subscriber.modid().equals(modId)) {
                        (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : EVENT_BUS).register(c);
                    }
                }
            }
        }
        modBuses.forEach(bus -> bus.post(new RegisterPayloadHandlersEvent()));
    }

    /** Hands each constructor parameter the mod bus or the container, by its type. */
    private static void construct(Class<?> c, IEventBus modBus, ModContainer container) throws Exception {
        Constructor<?> constructor = c.getConstructors()[0];
        // Any parameter other than IEventBus gets the container here; the game's loader also
        // accepts a Dist parameter.
        Object[] args = Stream.of(constructor.getParameterTypes())
                .map(type -> type == IEventBus.class ? modBus : container)
                .toArray();
        constructor.newInstance(args);
    }

    /** The classes under the class path root (folder or jar) that holds the mods.toml. */
    private static List<String> classNames(URL modsToml) throws Exception {
        List<String> files = new ArrayList<>();
        if (modsToml.getProtocol().equals("jar")) {
            ((JarURLConnection) modsToml.openConnection()).getJarFile().stream().forEach(e -> files.add(e.getName()));
        } else {
            Path root = Path.of(modsToml.toURI()).getParent().getParent();
            try (Stream<Path> walk = Files.walk(root)) {
                walk.forEach(p -> files.add(root.relativize(p).toString()));
            }
        }
        return files.stream().filter(f -> f.endsWith(".class"))
                .map(f -> f.substring(0, f.length() - ".class".length()).replace('/', '.')).toList();
    }

    @SuppressWarnings("unchecked")
    private static void loadLanguage(ClassLoader loader, String modId) throws Exception {
        // Only English is loaded, from the class path, where the game loads the selected language
        // from its resource packs.
        URL lang = loader.getResource("assets/" + modId + "/lang/en_us.json");
        if (lang == null) return;
        try (Reader reader = new InputStreamReader(lang.openStream(), StandardCharsets.UTF_8)) {
            Component.LANGUAGE.putAll(new Gson().fromJson(reader, Map.class));
        }
    }
}
