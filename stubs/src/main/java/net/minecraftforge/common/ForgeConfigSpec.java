// Stand-in for Forge's ForgeConfigSpec: typed values read from a plain "key = value" file.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public boolean isLoaded() {
        return file != null;
    }

    /** Every value starts from its default; a line with a known key and a valid, in-range value replaces it. */
    public void load(Path file) {
        values.forEach(ConfigValue::reset);
        try {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file)) {
                    String[] parts = line.split("=", 2);
                    if (parts.length == 2) {
                        values.stream().filter(value -> value.path.equals(parts[0].trim())).forEach(value -> value.accept(parts[1].trim()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.file = file;
    }

    public void save() {
        try {
            Files.createDirectories(file.getParent());
            // Writes bare "key = value" lines in declaration order, while Forge saves TOML with
            // each value's comments and range.
            Files.writeString(file, values.stream().map(value -> value.path + " = " + value.value).collect(Collectors.joining("\n", "", "\n")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * Drops the comment, which Forge writes above the next value in the file.
         */
        public Builder comment(String comment) {
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, min, max));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values));
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public abstract static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private T value;
        private ForgeConfigSpec spec;

        private ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public T get() {
            if (!spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        public T getDefault() {
            return defaultValue;
        }

        private void reset() {
            value = defaultValue;
        }

        private void accept(String text) {
            T parsed = parse(text);
            if (parsed != null) {
                value = parsed;
            }
        }

        /** The value the text holds, or null when it is not valid for this entry. */
        abstract T parse(String text);
    }

    /** A number that is valid only between its bounds. */
    private abstract static class RangedValue<T extends Comparable<T>> extends ConfigValue<T> {
        private final T min;
        private final T max;
        private final Function<String, T> parser;

        private RangedValue(String path, T defaultValue, T min, T max, Function<String, T> parser) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
            this.parser = parser;
        }

        @Override
        T parse(String text) {
            try {
                T parsed = parser.apply(text);
                return parsed.compareTo(min) >= 0 && parsed.compareTo(max) <= 0 ? parsed : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    public static final class IntValue extends RangedValue<Integer> {
        private IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, min, max, Integer::valueOf);
        }
    }

    public static final class DoubleValue extends RangedValue<Double> {
        private DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue, min, max, Double::valueOf);
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        private BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue);
        }

        @Override
        Boolean parse(String text) {
            return text.equals("true") || text.equals("false") ? Boolean.valueOf(text) : null;
        }
    }
}
