/*
 * Holds a YAML file as nested maps: the constructor reads it with SnakeYAML, and every access
 * walks a dotted path through them. addDefault creates missing sections and may record comment
 * lines for a path. saveConfig then writes the header, a blank line and each section recursively,
 * with those comments above their keys. Comments already in the file are dropped on reading, so
 * only those registered again before a save survive.
 */
package de.dalmevio.skyplayers.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML config file with dotted paths: "mysql.host" is the key host in the section mysql<br>
 * A default is only set where the file holds no value yet and may have comment lines above its key
 */
public class SimpleConfig {

    private File file;
    private String[] header;
    /**
     * Root of the tree: a Map value is a section and anything else a leaf, which is how get, set
     * and write tell them apart.
     */
    private Map<String, Object> values;
    private Map<String, String[]> comments = new HashMap<>();
    private Yaml yaml;

    public SimpleConfig(File file, String[] header) {
        this.file = file;
        this.header = header;
        DumperOptions options = new DumperOptions();
        // Block style dumps a list leaf as "- item" lines instead of an inline [a, b].
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        this.yaml = new Yaml(options);
        reloadConfig();
    }

    /**
     * An array default is stored as a List, so it is dumped as a YAML sequence and getStringList,
     * which reads only Lists, can return it.
     */
    public void addDefault(String path, Object value) {
        if (!contains(path)) {
            set(path, value instanceof Object[] ? Arrays.asList((Object[]) value) : value);
        }
    }

    public void addDefault(String path, Object value, String[] comment) {
        // The comment is kept even when the path already has a value, so the next save writes it
        // above the existing key.
        comments.put(path, comment);
        addDefault(path, value);
    }

    public boolean contains(String path) {
        // A key whose value is null, as an empty "key:" loads, counts as absent, so addDefault
        // fills it.
        return get(path) != null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        // A missing path, and any text other than true in any case, gives false.
        return Boolean.parseBoolean(getString(path));
    }

    public int getInt(String path) {
        // A missing path, or a value such as 3.5, makes parseInt throw NumberFormatException.
        return Integer.parseInt(getString(path));
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        // A missing or non-list value gives an empty list; items go through String.valueOf, so 5
        // becomes "5" and a null item "null".
        if (get(path) instanceof List) {
            for (Object value : (List<?>) get(path)) {
                list.add(String.valueOf(value));
            }
        }
        return list;
    }

    public void reloadConfig() {
        // Reset first, so an absent or empty file (load gives null) leaves an empty tree instead
        // of the previous values.
        values = new LinkedHashMap<>();
        if (!file.exists()) {
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            Map<String, Object> loaded = yaml.load(reader);
            if (loaded != null) {
                values = loaded;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveConfig() {
        StringBuilder out = new StringBuilder();
        for (String line : header) {
            out.append("# ").append(line).append("\n");
        }
        out.append("\n");
        write(out, values, "", "");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(out.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private void write(StringBuilder out, Map<String, Object> section, String path, String indent) {
        for (Map.Entry<String, Object> entry : section.entrySet()) {
            // path carries the parent keys with a trailing dot, so host under mysql finds its
            // comments under "mysql.host".
            String key = path + entry.getKey();
            if (comments.containsKey(key)) {
                for (String line : comments.get(key)) {
                    out.append(indent).append("# ").append(line).append("\n");
                }
            }
            if (entry.getValue() instanceof Map) {
                out.append(indent).append(entry.getKey()).append(":\n");
                write(out, (Map<String, Object>) entry.getValue(), key + ".", indent + "  ");
            } else {
                // The leaf is dumped as a one-entry map, and (?m)^ indents every line: a list
                // under mysql becomes "  key:", "  - a", "  - b". Java's ^ does not match after
                // the final newline, so no stray indent is added.
                out.append(yaml.dump(Collections.singletonMap(entry.getKey(), entry.getValue())).replaceAll("(?m)^", indent));
            }
        }
    }

    private Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            // Keys are looked up as Strings, so a key that SnakeYAML loads as a number, such as
            // 1:, is never found.
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private void set(String path, Object value) {
        Map<String, Object> section = values;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            // A missing or non-Map step is replaced by a new section: with a: x, set("a.b", 1)
            // turns a into {b: 1}.
            if (!(section.get(keys[i]) instanceof Map)) {
                section.put(keys[i], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(keys[i]);
        }
        section.put(keys[keys.length - 1], value);
    }
}
