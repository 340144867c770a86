// Stand-in for the game's Player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

public abstract class Player {
    private final GameProfile gameProfile;

    /**
     * Takes only the profile, where the game's Player is also built with a level, a position and a
     * rotation.
     */
    protected Player(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }
}
