// Stand-in for the game's client: the open screen, the client thread's task queue and the resources.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private static final int WIDTH = 640;
    private static final int HEIGHT = 360;

    private final Font font = new Font();
    private final ResourceManager resourceManager = new ResourceManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public Screen screen;
    /** In the integrated game the client's player is the server's player. */
    public ServerPlayer player;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Opens screen at the window's size (null closes the open one). */
    public void setScreen(Screen screen) {
        this.screen = screen;
        Main.print(screen == null ? "[screen] closed" : "[screen] " + screen.getClass().getSimpleName() + ": " + screen.getTitle().getString());
        if (screen != null) screen.init(WIDTH, HEIGHT, font);
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** Queues task for the client thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks on the calling (client) thread; false when there were none. */
    public boolean runTasks() {
        boolean ran = false;
        for (Runnable task; (task = tasks.poll()) != null; ran = true) task.run();
        return ran;
    }
}
