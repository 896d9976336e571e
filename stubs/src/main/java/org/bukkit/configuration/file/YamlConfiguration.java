// Stand-in for the Bukkit API: a configuration kept as YAML, read and written by SnakeYAML.
// A Location is written as a section marked "==: Location" and read back as a Location.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    @Override
    @SuppressWarnings("unchecked")
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object data;
        try {
            data = new Yaml().load(contents);
        } catch (YAMLException ex) {
            throw new InvalidConfigurationException(ex.getMessage());
        }
        if (data != null && !(data instanceof Map)) {
            throw new InvalidConfigurationException("The top level is not a section");
        }
        values = data == null ? new LinkedHashMap<>() : (Map<String, Object>) fromYaml(data);
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(toYaml(values));
    }

    private static Object fromYaml(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<?, ?> map = (Map<?, ?>) value;
        if ("Location".equals(map.get("=="))) {
            return new Location(String.valueOf(map.get("world")), number(map, "x"), number(map, "y"), number(map, "z"));
        }
        Map<String, Object> section = new LinkedHashMap<>();
        map.forEach((key, inner) -> section.put(String.valueOf(key), fromYaml(inner)));
        return section;
    }

    private static double number(Map<?, ?> map, String key) {
        return ((Number) map.get(key)).doubleValue();
    }

    private static Object toYaml(Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Only world, x, y and z are written, so a saved Location keeps no yaw or pitch, both of
        // which Bukkit's Location serialization also stores.
        if (value instanceof Location) {
            Location location = (Location) value;
            map.put("==", "Location");
            map.put("world", location.getWorld());
            map.put("x", location.getX());
            map.put("y", location.getY());
            map.put("z", location.getZ());
            return map;
        }
        if (!(value instanceof Map)) {
            return value;
        }
        ((Map<?, ?>) value).forEach((key, inner) -> map.put(String.valueOf(key), toYaml(inner)));
        return map;
    }
}
