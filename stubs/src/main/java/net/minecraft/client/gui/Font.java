// Stand-in for Minecraft's Font: the stand-in draws no glyphs, so a font only names itself.
package net.minecraft.client.gui;

public final class Font {
}
