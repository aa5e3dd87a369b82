// Stand-in for Minecraft's Checkbox: a labelled box that flips on a click.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractWidget {
    private static final int BOX_SIZE = 17;
    private boolean selected;
    private final OnValueChange onValueChange;

    private Checkbox(Component message, int maxWidth, boolean selected, OnValueChange onValueChange) {
        // The width is the whole maxWidth here, where the game fits it to the box and label, up to
        // maxWidth.
        super(0, 0, maxWidth, BOX_SIZE, message);
        this.selected = selected;
        this.onValueChange = onValueChange;
    }

    public static Builder builder(Component message, Font font) {
        return new Builder(message);
    }

    public boolean selected() {
        return selected;
    }

    public void adjustWidth(int maxWidth, Font font) {
        setWidth(maxWidth);
    }

    @Override
    protected void onClick() {
        selected = !selected;
        onValueChange.onValueChange(this, selected);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Only the label is recorded; no box or tick is drawn.
        graphics.text(null, message, x + BOX_SIZE + 4, y + 4, 0xFFE0E0E0, true);
    }

    @FunctionalInterface
    public interface OnValueChange {
        void onValueChange(Checkbox checkbox, boolean value);
    }

    public static final class Builder {
        private final Component message;
        private boolean selected;
        private OnValueChange onValueChange = (checkbox, value) -> {
        };
        private Tooltip tooltip;
        private int maxWidth;

        private Builder(Component message) {
            this.message = message;
        }

        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder onValueChange(OnValueChange onValueChange) {
            this.onValueChange = onValueChange;
            return this;
        }

        public Builder tooltip(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Checkbox build() {
            Checkbox checkbox = new Checkbox(message, maxWidth, selected, onValueChange);
            checkbox.setTooltip(tooltip);
            return checkbox;
        }
    }
}
