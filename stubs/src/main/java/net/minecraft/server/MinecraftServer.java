// Stand-in for the game's integrated server: a server thread, commands, SERVER configs and the lifecycle events.
package net.minecraft.server;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

public class MinecraftServer {
    /** The server thread and the workers it starts (such as CompletableFuture's on a small machine). */
    private final ThreadGroup threads = new ThreadGroup("Server");
    private final ExecutorService thread = Executors.newSingleThreadExecutor(task -> new Thread(threads, task, "Server thread"));
    private final Commands commands = new Commands();
    private volatile boolean running;

    /** Loads the SERVER configs from world/serverconfig, registers the commands and posts ServerStartingEvent. */
    public void start() {
        ModConfig.loadServerConfigs(new File("world/serverconfig"));
        ModLoader.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        ModLoader.EVENT_BUS.post(new ServerStartingEvent());
        running = true;
    }

    public void stop() {
        ModLoader.EVENT_BUS.post(new ServerStoppingEvent());
        running = false;
        thread.shutdown();
    }

    /** Runs task on the server thread; throws RejectedExecutionException once the server has stopped. */
    public void execute(Runnable task) {
        thread.execute(task);
    }

    /** Returns once every task handed to the server thread so far has run. */
    public void waitForTasks() throws InterruptedException, ExecutionException {
        if (!thread.isShutdown()) thread.submit(() -> {}).get();
    }

    /** Whether a worker that the server thread started, not a daemon, still runs. */
    public boolean hasBackgroundWork() {
        Thread[] all = new Thread[threads.activeCount() + 8];
        int count = threads.enumerate(all);
        return Arrays.stream(all, 0, count).anyMatch(t -> !t.isDaemon() && !t.getName().equals("Server thread"));
    }

    public boolean isRunning() {
        return running;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The server console, at permission level 4. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(null, 4);
    }
}
