// Stand-in for Minecraft's ServerRecipeManager (class_1863): recipes read from every data/<ns>/recipe/*.json on the class path.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class class_1863 {
    private static final Pattern RECIPE_PATH = Pattern.compile("data/([^/]+)/recipe/(.+)\\.json");
    private Map<String, class_8786<?>> recipes;

    public Optional<class_8786<?>> method_8130(class_5321<class_1860<?>> key) {
        return Optional.ofNullable(recipes().get(key.method_29177().toString()));
    }

    @SuppressWarnings("unchecked")
    public <I extends class_1860.RecipeInput, T extends class_1860<I>> Optional<class_8786<T>> method_8132(class_3956<T> type, I input, class_1937 world) {
        for (class_8786<?> entry : recipes().values()) {
            if (entry.comp_1933().getType() == type && ((T) entry.comp_1933()).method_8115(input, world)) return Optional.of((class_8786<T>) entry);
        }
        return Optional.empty();
    }

    // Read on first use, after the mods have registered their items.
    private Map<String, class_8786<?>> recipes() {
        if (recipes == null) {
            recipes = new TreeMap<>();
            try {
                // Every class-path root holding a data folder is scanned in this stub, while
                // Minecraft loads recipes from data packs during a resource reload.
                Enumeration<URL> roots = class_1863.class.getClassLoader().getResources("data");
                while (roots.hasMoreElements()) readRoot(roots.nextElement());
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Cannot read recipes", e);
            }
        }
        return recipes;
    }

    private void readRoot(URL root) throws IOException, URISyntaxException {
        if (root.getProtocol().equals("jar")) {
            JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
            for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                if (!RECIPE_PATH.matcher(entry.getName()).matches()) continue;
                try (InputStream in = jar.getInputStream(entry)) {
                    add(entry.getName(), in);
                }
            }
        } else if (root.getProtocol().equals("file")) {
            Path data = Paths.get(root.toURI());
            try (Stream<Path> files = Files.walk(data)) {
                for (Path file : files.filter(Files::isRegularFile).toList()) {
                    try (InputStream in = Files.newInputStream(file)) {
                        add("data/" + data.relativize(file).toString().replace('\\', '/'), in);
                    }
                }
            }
        }
    }

    private void add(String path, InputStream in) {
        Matcher m = RECIPE_PATH.matcher(path);
        if (!m.matches()) return;
        String id = m.group(1) + ":" + m.group(2);
        // When two roots give the same id, the first one read wins in this stub, while in
        // Minecraft a higher data pack overrides a lower one.
        if (recipes.containsKey(id)) return;
        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        class_1860<?> recipe = parse(json);
        if (recipe != null) {
            recipes.put(id, new class_8786<>(class_5321.method_29179(class_7924.field_52178, class_2960.method_60654(id)), recipe));
        }
    }

    // Shaped, shapeless and smelting recipes; other kinds (e.g. smithing) and unknown result items are skipped.
    private static class_1860<?> parse(JsonObject json) {
        String type = json.get("type").getAsString();
        class_1799 result = json.has("result") ? result(json.getAsJsonObject("result")) : class_1799.field_8037;
        if (result.method_7960()) return null;
        switch (type) {
            case "minecraft:crafting_shaped": {
                List<String> pattern = new ArrayList<>();
                for (JsonElement row : json.getAsJsonArray("pattern")) pattern.add(row.getAsString());
                JsonObject key = json.getAsJsonObject("key");
                int top = pattern.size(), bottom = -1, left = Integer.MAX_VALUE, right = -1;
                for (int r = 0; r < pattern.size(); r++) {
                    String row = pattern.get(r);
                    for (int c = 0; c < row.length(); c++) {
                        if (row.charAt(c) == ' ') continue;
                        top = Math.min(top, r);
                        bottom = Math.max(bottom, r);
                        left = Math.min(left, c);
                        right = Math.max(right, c);
                    }
                }
                List<Optional<class_1860.Ingredient>> cells = new ArrayList<>();
                for (int r = top; r <= bottom; r++) {
                    for (int c = left; c <= right; c++) {
                        String row = pattern.get(r);
                        char symbol = c < row.length() ? row.charAt(c) : ' ';
                        cells.add(symbol == ' ' ? Optional.empty() : Optional.of(ingredient(key.get(String.valueOf(symbol)))));
                    }
                }
                return new class_1869(right - left + 1, bottom - top + 1, cells, result);
            }
            case "minecraft:crafting_shapeless": {
                List<class_1860.Ingredient> ingredients = new ArrayList<>();
                for (JsonElement element : json.getAsJsonArray("ingredients")) ingredients.add(ingredient(element));
                return new class_3955.ShapelessRecipe(ingredients, result);
            }
            case "minecraft:smelting":
                return new class_3861(ingredient(json.get("ingredient")), result);
            default:
                return null;
        }
    }

    // An item id or a list of item ids.
    private static class_1860.Ingredient ingredient(JsonElement json) {
        List<class_1792> items = new ArrayList<>();
        JsonArray ids = json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
        if (!json.isJsonArray()) ids.add(json);
        for (JsonElement id : ids) {
            class_1792 item = item(id.getAsString());
            if (item != null) items.add(item);
        }
        return new class_1860.Ingredient(items);
    }

    private static class_1799 result(JsonObject json) {
        class_1792 item = item(json.get("id").getAsString());
        return item == null ? class_1799.field_8037 : new class_1799(item, json.has("count") ? json.get("count").getAsInt() : 1);
    }

    private static class_1792 item(String id) {
        // A tag id gives null in this stub, so tag ingredients match nothing and a tag result
        // drops the recipe, unlike Minecraft, which resolves item tags.
        if (id.startsWith("#")) return null;
        class_1792 item = class_7923.field_41178.method_63535(class_2960.method_60654(id));
        return item == null || item == class_1802.field_8162 ? null : item;
    }
}
