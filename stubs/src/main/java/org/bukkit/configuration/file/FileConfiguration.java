// Stand-in for the Bukkit API: values under dotted paths in nested sections, with defaults
// behind them, loaded from and saved to a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;

public abstract class FileConfiguration {

    protected Map<String, Object> values = new LinkedHashMap<>();
    private FileConfiguration defaults;
    private final FileConfigurationOptions options = new FileConfigurationOptions();

    /** The value at the path, or the default's when this configuration has none. */
    public Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = values;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.get(keys[i]) instanceof Map)) {
                section.put(keys[i], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(keys[i]);
        }
        section.put(keys[keys.length - 1], value);
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean && (Boolean) get(path);
    }

    public int getInt(String path) {
        return get(path) instanceof Number ? ((Number) get(path)).intValue() : 0;
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    public FileConfigurationOptions options() {
        return options;
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath()));
    }

    /**
     * Writes only into a folder that already exists: Files.writeString throws when parent folders
     * are missing, while Bukkit's save creates them first.
     */
    public void save(File file) throws IOException {
        if (options.copyDefaults() && defaults != null) {
            copyMissing(defaults.values, values);
        }
        Files.writeString(file.toPath(), saveToString());
    }

    @SuppressWarnings("unchecked")
    private static void copyMissing(Map<String, Object> from, Map<String, Object> to) {
        from.forEach((key, value) -> {
            if (value instanceof Map && to.get(key) instanceof Map) {
                copyMissing((Map<String, Object>) value, (Map<String, Object>) to.get(key));
            } else {
                to.putIfAbsent(key, value);
            }
        });
    }

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    public abstract String saveToString();
}
