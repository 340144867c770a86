// Stand-in for the game's ServerPlayer: the joined player, with a permission level and a chat.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.main.Main;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** Set while the player is joined, null once he has left. */
    public Object connection = new Object();
    private final MinecraftServer server;
    private final int permissionLevel;

    public ServerPlayer(GameProfile gameProfile, MinecraftServer server, int permissionLevel) {
        super(gameProfile);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, permissionLevel);
    }

    public void sendSystemMessage(Component message) {
        Main.print("[chat] " + message.getString());
    }
}
