// Stand-in for Minecraft's ContainerObjectSelectionList: rows of widgets stacked from the list's top.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractWidget {
    private static final int ROW_GAP = 4;
    protected boolean centerListVertically = true;
    private final List<E> entries = new ArrayList<>();
    private final List<Integer> rowHeights = new ArrayList<>();

    protected ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
    }

    public void updateSizeAndPosition(int width, int height, int x, int y) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    protected int addEntry(E entry, int height) {
        entries.add(entry);
        rowHeights.add(height);
        return entries.size() - 1;
    }

    public int getRowWidth() {
        return 220;
    }

    public List<E> children() {
        return entries;
    }

    /** Lays each row out under the one before, centred across the list, then lets it draw. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Rows always start at the list's top with no scrolling or clipping, whatever
        // centerListVertically says, where the game can centre and scroll them.
        int rowTop = y;
        for (int i = 0; i < entries.size(); i++) {
            E entry = entries.get(i);
            entry.contentX = x + (width - getRowWidth()) / 2;
            entry.contentY = rowTop;
            entry.contentWidth = getRowWidth();
            entry.contentHeight = rowHeights.get(i) - ROW_GAP;
            rowTop += rowHeights.get(i);
            // hovered is always false here.
            entry.extractContent(graphics, mouseX, mouseY, false, partialTick);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY) {
        // Offers the click to each child widget of each row until one takes it, rather than only
        // to the row under the mouse.
        return entries.stream().flatMap(entry -> entry.children().stream())
                .anyMatch(child -> child instanceof AbstractWidget widget && widget.mouseClicked(mouseX, mouseY));
    }

    public abstract static class Entry<E extends Entry<E>> {
        int contentX;
        int contentY;
        int contentWidth;
        int contentHeight;

        public int getContentX() {
            return contentX;
        }

        public int getContentY() {
            return contentY;
        }

        public int getContentWidth() {
            return contentWidth;
        }

        public int getContentHeight() {
            return contentHeight;
        }

        public abstract List<? extends GuiEventListener> children();

        public abstract List<? extends NarratableEntry> narratables();

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);
    }
}
