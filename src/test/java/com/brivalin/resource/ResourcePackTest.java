/*
 * Builds the Polymer resource pack after running the mod's initialisation and loads every zip
 * entry into a map. It checks that the listed textures exist and decode as images, that the UI
 * font file exists, and that every brivalin: reference in every JSON file resolves to a file in
 * the pack. collect walks each parsed JSON tree and records each unresolved reference as "source
 * -> target".
 */
package com.brivalin.resource;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import eu.pb4.polymer.resourcepack.api.PolymerResourcePackUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourcePackTest {

    @Test
    void packHoldsGeneratedTexturesFontAndEveryReferencedFile(@TempDir Path dir) throws Exception {
        Main.initialize(); // runs BrivaLinMod.onInitialize, which calls ResourcePackSetup.init()
        Path zipPath = PolymerResourcePackUtils.buildMain(dir.resolve("polymer/resource_pack.zip"));
        // TreeMap keeps entries sorted by path, so JSON files are walked, and missing references
        // reported, in a stable order.
        Map<String, byte[]> pack = new TreeMap<>();
        try (ZipFile zip = new ZipFile(zipPath.toFile())) {
            // All bytes are read inside the try, while the zip is still open.
            for (ZipEntry e : zip.stream().toList()) pack.put(e.getName(), zip.getInputStream(e).readAllBytes());
        }

        for (String tex : List.of("block/iron_chest_front", "block/gold_chest_top", "block/diamond_chest_side",
                "block/digital_chest_front", "block/digital_chest_red_top", "block/quantum_hopper_inside",
                "block/quantum_hopper_lime_side", "block/quantum_furnace_front_on", "block/quantum_furnace_blue_top",
                "gui/chest_background", "gui/chest_background_cyan", "gui/crafting_background", "gui/furnace_background")) {
            byte[] png = pack.get("assets/brivalin/textures/" + tex + ".png");
            assertNotNull(png, tex);
            // ImageIO.read returns null when no reader recognises the bytes, so this catches files
            // that exist but are not images.
            assertNotNull(ImageIO.read(new ByteArrayInputStream(png)), tex);
        }
        assertTrue(pack.containsKey("assets/brivalin/font/ui_font.json"));

        List<String> missing = new ArrayList<>();
        for (Map.Entry<String, byte[]> file : pack.entrySet()) {
            if (!file.getKey().endsWith(".json")) continue;
            // Each JSON file starts with no key, and its own path is passed along for the report.
            collect(null, JsonParser.parseString(new String(file.getValue(), StandardCharsets.UTF_8)), file.getKey(), pack, missing);
        }
        // Every unresolved reference is gathered first, so one failure lists them all.
        assertTrue(missing.isEmpty(), "missing: " + missing);
    }

    // "model"/"parent" name a model, "file" a texture file, any other brivalin: value a texture.
    private static void collect(String key, JsonElement json, String from, Map<String, byte[]> pack, List<String> missing) {
        if (json.isJsonObject()) {
            json.getAsJsonObject().entrySet().forEach(e -> collect(e.getKey(), e.getValue(), from, pack, missing));
        } else if (json.isJsonArray()) {
            // Array elements keep the array's key, so a value inside a list resolves as if it sat
            // directly under that key.
            json.getAsJsonArray().forEach(e -> collect(key, e, from, pack, missing));
        } else if (json.isJsonPrimitive() && json.getAsString().startsWith("brivalin:")) {
            String path = json.getAsString().substring("brivalin:".length());
            // For example, "brivalin:block/iron_chest" under "parent" must exist as
            // assets/brivalin/models/block/iron_chest.json. Under "file" it gets no extension
            // added, and under any other key it becomes
            // assets/brivalin/textures/block/iron_chest.png.
            String target = "assets/brivalin/" + switch (key) {
                case "model", "parent" -> "models/" + path + ".json";
                case "file" -> "textures/" + path;
                default -> "textures/" + path + ".png";
            };
            if (!pack.containsKey(target)) missing.add(from + " -> " + target);
        }
    }
}
