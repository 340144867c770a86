// Stand-in for the game's start: loads the mods, starts the integrated server, joins one player and then reads
// one action a line from standard input, the way a player acts (see the README).
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLEnvironment;

public class Main {
    /** Everything printed since the start, log lines included. */
    private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();
    private static MinecraftServer server;
    private static int mouseX = -1, mouseY = -1;

    /** Options: --permission N (the player's permission level, 4 unless given). */
    public static void main(String[] args) throws Exception {
        // The game's launcher has no such option. Here only exactly the two arguments --permission
        // N are read, and anything else gives level 4.
        start(Dist.CLIENT, args.length == 2 && args[0].equals("--permission") ? Integer.parseInt(args[1]) : 4);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) act(line.trim());
        }
        stop();
        System.exit(0);
    }

    /** Starts the game as dist with one player of that permission level; returns what it printed. */
    public static synchronized String start(Dist dist, int permission) throws Exception {
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                console.write(b);
                OUTPUT.write(b);
            }

            @Override
            public synchronized void write(byte[] b, int off, int len) {
                console.write(b, off, len);
                OUTPUT.write(b, off, len);
            }
        }, true, StandardCharsets.UTF_8));
        int mark = OUTPUT.size();
        FMLEnvironment.dist = dist;
        ModLoader.loadMods();
        server = new MinecraftServer();
        server.start();
        Minecraft.getInstance().player = new ServerPlayer(new GameProfile("Player"), server, permission);
        print("[join] Player joined with permission level " + permission);
        return since(mark);
    }

    /** Posts ServerStoppingEvent and stops the server. */
    public static synchronized void stop() throws Exception {
        server.waitForTasks();
        server.stop();
    }

    public static void print(String line) {
        System.out.println(line);
    }

    /** Does one action and lets the work it starts settle; returns what was printed meanwhile. */
    public static synchronized String act(String line) throws Exception {
        int mark = OUTPUT.size();
        print("> " + line);
        Minecraft mc = Minecraft.getInstance();
        String[] words = line.split(" ", 3);
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        try {
            if (line.startsWith("/")) {
                ServerPlayer player = mc.player;
                server.execute(() -> server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line));
            } else if (words[0].equals("console")) {
                server.execute(() -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), rest));
            } else if (words[0].equals("wait")) {
                Thread.sleep((long) (Double.parseDouble(rest) * 1000));
            } else if (mc.screen == null) {
                print("[no screen]");
            } else {
                actOnScreen(mc.screen, words, rest);
            }
            settle();
        } catch (Exception e) {
            print("[error] " + e);
        }
        return since(mark);
    }

    private static void actOnScreen(Screen screen, String[] words, String rest) {
        List<AbstractWidget> widgets = screen.children();
        switch (words[0]) {
            case "show" -> {
                GuiGraphics graphics = new GuiGraphics();
                screen.render(graphics, mouseX, mouseY, 0);
                print("[show] " + screen.getClass().getSimpleName() + ": " + screen.getTitle().getString());
                graphics.drawn.forEach(drawn -> print("  " + drawn));
            }
            case "click" -> widgets.stream()
                    .filter(w -> (w instanceof Button || w instanceof Checkbox) && w.getMessage().getString().equals(rest))
                    .findFirst().ifPresentOrElse(AbstractWidget::onClick, () -> print("[no such button] " + rest));
            case "type" -> {
                List<AbstractWidget> boxes = widgets.stream().filter(w -> w instanceof EditBox).toList();
                int n = Integer.parseInt(words[1]);
                if (n < 1 || n > boxes.size()) print("[no such box] " + n);
                else ((EditBox) boxes.get(n - 1)).setValue(words.length > 2 ? words[2] : "");
            }
            case "mouse" -> {
                mouseX = Integer.parseInt(words[1]);
                mouseY = Integer.parseInt(words[2]);
                screen.mouseClicked(mouseX, mouseY, 0);
            }
            case "wheel" -> screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(rest));
            case "esc" -> screen.onClose();
            default -> print("[unknown action] " + String.join(" ", words));
        }
    }

    /** Runs the client's tasks until the server thread, its workers, the async pool and the client are all idle. */
    private static void settle() throws Exception {
        boolean busy = true;
        while (busy) {
            server.waitForTasks();
            boolean quiet = ForkJoinPool.commonPool().awaitQuiescence(30, TimeUnit.SECONDS);
            boolean background = server.hasBackgroundWork();
            if (background) Thread.sleep(10);
            server.waitForTasks();
            busy = Minecraft.getInstance().runTasks() | !quiet | background;
        }
    }

    private static String since(int mark) {
        System.out.flush();
        byte[] all = OUTPUT.toByteArray();
        return new String(all, mark, all.length - mark, StandardCharsets.UTF_8);
    }
}
