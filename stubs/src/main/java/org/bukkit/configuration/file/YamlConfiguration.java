// Stand-in for Bukkit's YAML configuration, read and written with SnakeYAML. Keys are top-level.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** Reads the file; a file that is missing or can't be read gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                Map<String, Object> loaded = new Yaml().load(reader);
                if (loaded != null) {
                    config.values.putAll(loaded);
                }
            } catch (IOException e) {
                System.out.println("Cannot load " + file + ": " + e);
            }
        }
        return config;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer writer = Files.newBufferedWriter(file.toPath())) {
            new Yaml(options).dump(values, writer);
        }
    }

    /** The very list that the configuration holds, so a change to it is saved with the configuration. */
    @SuppressWarnings("unchecked")
    public List<Object> getList(String path) {
        Object value = values.get(path);
        return value instanceof List ? (List<Object>) value : null;
    }

    /** A new list of the values as strings, empty when the key is missing. */
    public List<String> getStringList(String path) {
        List<String> strings = new ArrayList<>();
        List<Object> list = getList(path);
        if (list != null) {
            for (Object item : list) {
                // Every item becomes a string, null and maps included; Bukkit keeps only strings
                // and primitive wrappers.
                strings.add(String.valueOf(item));
            }
        }
        return strings;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(values.get(path));
    }

    public String getString(String path) {
        Object value = values.get(path);
        return value == null ? null : value.toString();
    }
}
