// Stand-in for the game's Font: nothing is drawn.
package net.minecraft.client.gui;

public class Font {}
