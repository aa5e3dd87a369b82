// Stand-in for Minecraft's Component: text that is literal or looked up in the language file.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import org.jetbrains.annotations.Nullable;

public final class Component {
    private final String key;
    private final Object[] args;
    private final boolean literal;
    @Nullable
    private ChatFormatting style;

    private Component(String key, Object[] args, boolean literal) {
        this.key = key;
        this.args = args;
        this.literal = literal;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args, false);
    }

    public static Component literal(String text) {
        return new Component(text, new Object[0], true);
    }

    public static Component empty() {
        return literal("");
    }

    public Component withStyle(ChatFormatting style) {
        // Replaces any earlier formatting; Minecraft adds the new one to the style.
        this.style = style;
        return this;
    }

    @Nullable
    public ChatFormatting getStyle() {
        return style;
    }

    /** The English text: the translation with its %s arguments filled in, or the key when there is none. */
    public String getString() {
        if (literal) {
            return key;
        }
        Object[] values = Arrays.stream(args).map(arg -> arg instanceof Component component ? component.getString() : arg).toArray();
        return String.format(Locale.ROOT, Language.getInstance().getOrDefault(key), values);
    }

    @Override
    public String toString() {
        return getString();
    }
}
