// Stand-in for Minecraft's GuiGraphicsExtractor: records the text, fills, textures and tooltip a frame draws.
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    private final List<Text> texts = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();
    private final List<Blit> blits = new ArrayList<>();
    private List<String> tooltip = List.of();

    public record Text(String text, int x, int y, int color) {
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    public record Blit(Identifier texture, int x, int y, int width, int height) {
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        // Font and shadow are ignored; only the string, position and colour are recorded.
        texts.add(new Text(text.getString(), x, y, color));
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        // Records x unchanged, where the game centres the text on x.
        texts.add(new Text(text.getString(), x, y, color));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(x1, y1, x2, y2, color));
    }

    /** Refuses a texture that the resources lack, or whose size is not the one given. */
    public void blit(String pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        String path = "/assets/" + texture.namespace() + "/" + texture.path();
        try (InputStream in = GuiGraphicsExtractor.class.getResourceAsStream(path)) {
            BufferedImage image = in == null ? null : ImageIO.read(in);
            // The game draws its missing-texture placeholder instead of throwing; the pipeline, u
            // and v are ignored here.
            if (image == null || image.getWidth() != textureWidth || image.getHeight() != textureHeight) {
                throw new IllegalStateException("Missing or mis-sized texture " + texture);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        blits.add(new Blit(texture, x, y, width, height));
    }

    public void setTooltipForNextFrame(Component text, int mouseX, int mouseY) {
        tooltip = List.of(text.getString());
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int mouseX, int mouseY) {
        tooltip = lines.stream().map(Component::getString).toList();
    }

    public List<Text> texts() {
        return texts;
    }

    public List<Fill> fills() {
        return fills;
    }

    public List<Blit> blits() {
        return blits;
    }

    public List<String> tooltip() {
        return tooltip;
    }
}
