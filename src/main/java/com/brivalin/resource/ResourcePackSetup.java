/*
 * Requests polymer-blocks client states for the metal chests, digital chests, quantum hoppers and
 * quantum furnaces, and fills the resource pack with the textures, models, item definitions, font
 * and blockstate files they draw on. init() must run first: it fills the static state maps, one
 * entry per tier or per colour key, and registers a callback that writes the pack data when
 * polymer builds the pack. The public getters then read those maps and turn a facing into an array
 * slot through facingIndex(), so a lookup before init() or for an unknown key returns null. The
 * private builders produce model and font JSON as strings that the callback encodes as UTF-8.
 */
package com.brivalin.resource;

import com.brivalin.BrivaLinMod;
import com.brivalin.storage.MetalChestTier;

import eu.pb4.polymer.blocks.api.BlockModelType;
import eu.pb4.polymer.blocks.api.PolymerBlockModel;
import eu.pb4.polymer.blocks.api.PolymerBlockResourceUtils;
import eu.pb4.polymer.resourcepack.api.PolymerResourcePackUtils;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1767;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

/**
 * Registers all polymer block states and injects the complete resource pack.
 */
public final class ResourcePackSetup {

    /** Mod namespace. */
    private static final String NS = "brivalin";

    /**
     * Everything here is static, so the private constructor stops instances from being made.
     */
    private ResourcePackSetup() {}

    // ── polymer-blocks states (metal chests + quantum blocks) ────────────────
    // Four Y-rotated states are requested per block (N/E/S/W).
    //
    // Index mapping for facingIndex():
    //   0 = NORTH  (Y=0)
    //   1 = EAST   (Y=90°)
    //   2 = SOUTH  (Y=180°)
    //   3 = WEST   (Y=270°)
    private static final int[] FACING_ROTATIONS = {0, 90, 180, 270};

    /**
     * One four-slot state array per metal tier, indexed by facingIndex(); an EnumMap keyed by
     * MetalChestTier, filled once in init().
     */
    private static final Map<MetalChestTier, class_2680[]> BLOCK_STATES = new EnumMap<>(MetalChestTier.class);
    /**
     * Keyed by colour value: 0 holds the undyed chest and each dyed chest sits at method_7789() +
     * 1, so dyed keys never collide with the default.
     */
    private static final Map<Integer, class_2680[]> DIGITAL_CHEST_STATES = new HashMap<>();
    /**
     * Same colour keys as the digital chest, but each value maps all six class_2350 constants to a
     * state instead of four Y rotations, because the hopper model is also turned about X.
     */
    private static final Map<Integer, Map<class_2350, class_2680>> QUANTUM_HOPPER_STATES = new HashMap<>();
    /**
     * Unlit furnace states, four per colour key in facingIndex() order; the lit states are kept
     * apart so the getter can switch maps on one boolean.
     */
    private static final Map<Integer, class_2680[]> QUANTUM_FURNACE_STATES = new HashMap<>();
    /**
     * Filled only through the three-argument registerQuantumFurnaceStates call with this map
     * passed in explicitly.
     */
    private static final Map<Integer, class_2680[]> QUANTUM_FURNACE_LIT_STATES = new HashMap<>();

    /**
     * Order matters: every requestBlock call runs here, before the pack is built, and the callback
     * registered below runs later, when polymer assembles the pack. Calling init() more than once
     * would request a second set of states and overwrite the map entries.
     */
    public static void init() {
        // ── Metal chests ────────────────────────────────────────────────────
        for (MetalChestTier tier : MetalChestTier.values()) {
            String name = tier.getRegistryName();
            // The model id must match a file under assets/brivalin/models/block/, such as
            // block/iron_chest for a tier whose registry name is iron_chest.
            class_2960 blockModelId = class_2960.method_60655("brivalin", "block/" + name);
            class_2680[] states = new class_2680[4];
            for (int i = 0; i < 4; i++) {
                // Only the Y rotation varies; slot i takes FACING_ROTATIONS[i], so slot 1 is the
                // model turned 90 degrees, the slot facingIndex() gives for field_11034.
                PolymerBlockModel model = PolymerBlockModel.of(blockModelId, 0, FACING_ROTATIONS[i]);
                // A null result is logged but still stored, so getBlockState can return null for
                // that tier and facing.
                states[i] = PolymerBlockResourceUtils.requestBlock(BlockModelType.FULL_BLOCK, model);
                if (states[i] == null) {
                    BrivaLinMod.LOGGER.warn("polymer-blocks returned null for {} rotation {}", name, FACING_ROTATIONS[i]);
                }
            }
            // The map keeps the array object, so a slot left null here stays null for every later
            // lookup.
            BLOCK_STATES.put(tier, states);
            BrivaLinMod.LOGGER.info("Requested polymer-blocks states for {} (4 rotations)", name);
        }

        // ── Default digital_chest (no dye) ──────────────────────────────────
        class_2960 defaultModel = class_2960.method_60655("brivalin", "block/digital_chest");
        // Same four-rotation request as the metal tiers, made once for the undyed model
        // block/digital_chest.
        class_2680[] defaultStates = new class_2680[4];
        for (int i = 0; i < 4; i++) {
            PolymerBlockModel model = PolymerBlockModel.of(defaultModel, 0, FACING_ROTATIONS[i]);
            defaultStates[i] = PolymerBlockResourceUtils.requestBlock(BlockModelType.FULL_BLOCK, model);
            if (defaultStates[i] == null) {
                BrivaLinMod.LOGGER.warn("polymer-blocks returned null for digital_chest default rotation {}", FACING_ROTATIONS[i]);
            }
        }
        // Key 0 is the undyed chest, the slot getBrivaLinState reads when given colour value 0.
        DIGITAL_CHEST_STATES.put(0, defaultStates);
        BrivaLinMod.LOGGER.info("Requested polymer-blocks states for digital_chest (default, 4 rotations)");

        // ── Dyed digital_chest (one variant per dye colour) ─────────────────
        for (class_1767 color : class_1767.values()) {
            // The model path adds the colour's method_7792() name, so each dyed chest has its own
            // model id, block/digital_chest_<name>.
            String modelName = "block/digital_chest_" + color.method_7792();
            class_2960 modelId = class_2960.method_60655("brivalin", modelName);
            class_2680[] states = new class_2680[4];
            for (int i = 0; i < 4; i++) {
                PolymerBlockModel dModel = PolymerBlockModel.of(modelId, 0, FACING_ROTATIONS[i]);
                states[i] = PolymerBlockResourceUtils.requestBlock(BlockModelType.FULL_BLOCK, dModel);
                if (states[i] == null) {
                    BrivaLinMod.LOGGER.warn("polymer-blocks returned null for digital_chest_{} rotation {}", color.method_7792(), FACING_ROTATIONS[i]);
                }
            }
            // For example, a colour whose method_7789() is 3 is stored under key 4.
            int colorValue = color.method_7789() + 1; // 0 is reserved for the undyed default
            // A duplicate colour value would overwrite the earlier array here, since put replaces
            // the value.
            DIGITAL_CHEST_STATES.put(colorValue, states);
            BrivaLinMod.LOGGER.info("Requested polymer-blocks states for digital_chest_{} (4 rotations)", color.method_7792());
        }

        // ── Quantum Hopper ──────────────────────────────────────────────────
        registerQuantumHopperStates(0, "quantum_hopper");
        // The six facings are requested inside registerQuantumHopperStates, which also stores the
        // map under key 0.
        BrivaLinMod.LOGGER.info("Requested polymer-blocks states for quantum_hopper (default, 6 facings)");

        // Dyed hoppers use the same +1 key offset as the digital chest, so one colour value can
        // look up both block kinds.
        for (class_1767 color : class_1767.values()) {
            int colorValue = color.method_7789() + 1;
            registerQuantumHopperStates(colorValue, "quantum_hopper_" + color.method_7792());
            BrivaLinMod.LOGGER.info("Requested polymer-blocks states for quantum_hopper_{} (6 facings)", color.method_7792());
        }

        // ── Quantum Furnace ─────────────────────────────────────────────────
        registerQuantumFurnaceStates(0, "quantum_furnace");
        // The two-argument overload always writes to QUANTUM_FURNACE_STATES, so the lit model has
        // to name QUANTUM_FURNACE_LIT_STATES to land in the lit map under the same key 0.
        registerQuantumFurnaceStates(0, "quantum_furnace_lit", QUANTUM_FURNACE_LIT_STATES);
        BrivaLinMod.LOGGER.info("Requested polymer-blocks states for quantum_furnace (default, 4 rotations)");
        BrivaLinMod.LOGGER.info("Requested polymer-blocks states for quantum_furnace_lit (default, 4 rotations)");

        // Every colour gets an unlit and a lit entry under the same key, which lets
        // getQuantumFurnaceState pick either with the lit flag.
        for (class_1767 color : class_1767.values()) {
            int colorValue = color.method_7789() + 1;
            registerQuantumFurnaceStates(colorValue, "quantum_furnace_" + color.method_7792());
            registerQuantumFurnaceStates(colorValue, "quantum_furnace_" + color.method_7792() + "_lit", QUANTUM_FURNACE_LIT_STATES);
            BrivaLinMod.LOGGER.info("Requested polymer-blocks states for quantum_furnace_{} (4 rotations)", color.method_7792());
            BrivaLinMod.LOGGER.info("Requested polymer-blocks states for quantum_furnace_{}_lit (4 rotations)", color.method_7792());
        }

        // ── Inject resource pack data ───────────────────────────────────────
        PolymerResourcePackUtils.RESOURCE_PACK_AFTER_INITIAL_CREATION_EVENT.register(builder -> {
            // The block texture paths below give model references such as
            // brivalin:block/iron_chest_top, which resolve to
            // assets/brivalin/textures/block/iron_chest_top.png.
            String texBase = "assets/brivalin/textures/block/";

            // Default chest textures (metal tiers)
            builder.addData(texBase + "iron_chest_top.png",    ChestTextureGenerator.ironTop());
            // The metal textures are written only for the iron, gold and diamond names; each set
            // has top, side and front images under matching file names.
            builder.addData(texBase + "iron_chest_side.png",   ChestTextureGenerator.ironSide());
            builder.addData(texBase + "iron_chest_front.png",  ChestTextureGenerator.ironFront());
            builder.addData(texBase + "gold_chest_top.png",    ChestTextureGenerator.goldTop());
            builder.addData(texBase + "gold_chest_side.png",   ChestTextureGenerator.goldSide());
            builder.addData(texBase + "gold_chest_front.png",  ChestTextureGenerator.goldFront());
            builder.addData(texBase + "diamond_chest_top.png",   ChestTextureGenerator.diamondTop());
            builder.addData(texBase + "diamond_chest_side.png",  ChestTextureGenerator.diamondSide());
            builder.addData(texBase + "diamond_chest_front.png", ChestTextureGenerator.diamondFront());

            // Default digital chest (no dye)
            builder.addData(texBase + "digital_chest_top.png",   ChestTextureGenerator.digitalTopDefault());
            builder.addData(texBase + "digital_chest_side.png",  ChestTextureGenerator.digitalSideDefault());
            builder.addData(texBase + "digital_chest_front.png", ChestTextureGenerator.digitalFrontDefault());

            // Dyed digital chest textures (one set per dye colour)
            for (class_1767 color : class_1767.values()) {
                // The accent colour from dyeAccentColor is the only thing that varies between dyed
                // texture sets, so the same generator draws every colour.
                int accent = ChestTextureGenerator.dyeAccentColor(color);
                String name = "digital_chest_" + color.method_7792();
                builder.addData(texBase + name + "_top.png",   ChestTextureGenerator.digitalTop(accent));
                builder.addData(texBase + name + "_side.png",  ChestTextureGenerator.digitalSide(accent));
                builder.addData(texBase + name + "_front.png", ChestTextureGenerator.digitalFront(accent));
            }

            // GUI overlay backgrounds
            String guiBase = "assets/brivalin/textures/gui/";
            // These PNG paths are the files the bitmap providers in generateFontJson point to, as
            // brivalin:gui/<name>.png.
            builder.addData(guiBase + "chest_background.png",    GuiTextureGenerator.chestGuiBackground());
            builder.addData(guiBase + "crafting_background.png", GuiTextureGenerator.craftingGuiBackground());
            builder.addData(guiBase + "furnace_background.png",  GuiTextureGenerator.quantumFurnaceBg());
            // Dyed variants, generated with the dye's accent colour
            for (class_1767 dyeColor : class_1767.values()) {
                // File names use method_7792(), matching the chest_background_<name>.png paths
                // written into the font JSON, so the two loops must use the same naming.
                int accent = ChestTextureGenerator.dyeAccentColor(dyeColor);
                builder.addData(guiBase + "chest_background_" + dyeColor.method_7792() + ".png",
                    GuiTextureGenerator.chestGuiBackground(accent));
            }

            // Font JSON with all bitmap providers
            builder.addData("assets/brivalin/font/ui_font.json",
                generateFontJson().getBytes(java.nio.charset.StandardCharsets.UTF_8));

            // ── Quantum Hopper textures + models ────────────────────────────
            builder.addData(texBase + "quantum_hopper_top.png", ChestTextureGenerator.quantumHopperTopDefault());
            // The four undyed hopper textures fill the top, side, bottom and inside slots that the
            // hopper model JSON reads.
            builder.addData(texBase + "quantum_hopper_side.png", ChestTextureGenerator.quantumHopperSideDefault());
            builder.addData(texBase + "quantum_hopper_bottom.png", ChestTextureGenerator.quantumHopperBottomDefault());
            builder.addData(texBase + "quantum_hopper_inside.png", ChestTextureGenerator.quantumHopperInsideDefault());
            // Each dyed hopper has four textures named quantum_hopper_<colour>_<slot>.png, the
            // names buildQuantumHopperModelJson refers to.
            for (class_1767 color : class_1767.values()) {
                int accent = ChestTextureGenerator.dyeAccentColor(color);
                String hname = "quantum_hopper_" + color.method_7792();
                builder.addData(texBase + hname + "_top.png", ChestTextureGenerator.quantumHopperTop(accent));
                builder.addData(texBase + hname + "_side.png", ChestTextureGenerator.quantumHopperSide(accent));
                builder.addData(texBase + hname + "_bottom.png", ChestTextureGenerator.quantumHopperBottom(accent));
                builder.addData(texBase + hname + "_inside.png", ChestTextureGenerator.quantumHopperInside(accent));
            }

            // Block models are generated only for the dyed hoppers; each is named
            // quantum_hopper_<colour>.json, the model id registerQuantumHopperStates requests for
            // that colour.
            String modelBase = "assets/brivalin/models/block/";
            for (class_1767 color : class_1767.values()) {
                builder.addData(modelBase + "quantum_hopper_" + color.method_7792() + ".json",
                    buildQuantumHopperModelJson(color.method_7792())
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }

            // Item models and item definitions go in separate folders: the definition under items/
            // points at the item model under models/item/.
            String itemModelBase = "assets/brivalin/models/item/";
            String itemDefBase = "assets/brivalin/items/";
            for (class_1767 color : class_1767.values()) {
                String colorName = color.method_7792();
                // The item model just takes the block model as its parent, so the held item looks
                // like the placed hopper.
                builder.addData(itemModelBase + "quantum_hopper_" + colorName + ".json",
                    ("{\"parent\":\"brivalin:block/quantum_hopper_" + colorName + "\"}")
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8));
                // Item definition pointing at the item model above
                builder.addData(itemDefBase + "quantum_hopper_" + colorName + ".json",
                    ("{\"model\":{\"type\":\"minecraft:model\",\"model\":\"brivalin:item/quantum_hopper_"
                        + colorName + "\"}}")
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }

            // ── Quantum Furnace textures + models ───────────────────────────
            builder.addData(texBase + "quantum_furnace_top.png", ChestTextureGenerator.quantumFurnaceTopDefault());
            // The _front_on texture is the one the lit furnace models put in their front slot.
            builder.addData(texBase + "quantum_furnace_side.png", ChestTextureGenerator.quantumFurnaceSideDefault());
            builder.addData(texBase + "quantum_furnace_front.png", ChestTextureGenerator.quantumFurnaceFrontDefault());
            builder.addData(texBase + "quantum_furnace_front_on.png", ChestTextureGenerator.quantumFurnaceFrontLitDefault());
            // Each dyed furnace gets the same four textures as the default, named
            // quantum_furnace_<colour>_<slot>.png.
            for (class_1767 color : class_1767.values()) {
                int accent = ChestTextureGenerator.dyeAccentColor(color);
                String fname = "quantum_furnace_" + color.method_7792();
                builder.addData(texBase + fname + "_top.png", ChestTextureGenerator.quantumFurnaceTop(accent));
                builder.addData(texBase + fname + "_side.png", ChestTextureGenerator.quantumFurnaceSide(accent));
                builder.addData(texBase + fname + "_front.png", ChestTextureGenerator.quantumFurnaceFront(accent));
                builder.addData(texBase + fname + "_front_on.png", ChestTextureGenerator.quantumFurnaceFrontLit(accent));
            }

            // The one-argument and zero-argument builders produce the unlit and lit default
            // models, named quantum_furnace.json and quantum_furnace_lit.json, which
            // registerQuantumFurnaceStates requests as block/quantum_furnace and
            // block/quantum_furnace_lit.
            builder.addData(modelBase + "quantum_furnace.json",
                buildQuantumFurnaceDefaultModelJson()
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            builder.addData(modelBase + "quantum_furnace_lit.json",
                buildQuantumFurnaceDefaultModelJson(true)
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            // For each colour both model files are written, so every lit state requested in init()
            // has a model of the same name.
            for (class_1767 color : class_1767.values()) {
                String colorName = color.method_7792();
                builder.addData(modelBase + "quantum_furnace_" + colorName + ".json",
                    buildQuantumFurnaceModelJson(colorName)
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8));
                builder.addData(modelBase + "quantum_furnace_" + colorName + "_lit.json",
                    buildQuantumFurnaceModelJson(colorName, true)
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }

            // Item models take the unlit block model as parent; no lit item model is written.
            builder.addData(itemModelBase + "quantum_furnace.json",
                "{\"parent\":\"brivalin:block/quantum_furnace\"}"
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            builder.addData(itemDefBase + "quantum_furnace.json",
                "{\"model\":{\"type\":\"minecraft:model\",\"model\":\"brivalin:item/quantum_furnace\"}}"
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            for (class_1767 color : class_1767.values()) {
                String colorName = color.method_7792();
                builder.addData(itemModelBase + "quantum_furnace_" + colorName + ".json",
                    ("{\"parent\":\"brivalin:block/quantum_furnace_" + colorName + "\"}")
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8));
                builder.addData(itemDefBase + "quantum_furnace_" + colorName + ".json",
                    ("{\"model\":{\"type\":\"minecraft:model\",\"model\":\"brivalin:item/quantum_furnace_"
                        + colorName + "\"}}")
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }

            // ── Item textures (keys + guide book) ───────────────────────────
            String itemTexBase = "assets/brivalin/textures/item/";
            // Each key has a base texture and a separate tint texture; the key model uses them as
            // its base and tint texture slots.
            builder.addData(itemTexBase + "digital_key.png", ChestTextureGenerator.generateDigitalKeyTexture());
            builder.addData(itemTexBase + "quantum_key.png", ChestTextureGenerator.generateQuantumKeyTexture());
            builder.addData(itemTexBase + "digital_chest_guide.png", ChestTextureGenerator.generateGuideBookTexture());
            builder.addData(itemTexBase + "digital_key_tint.png", ChestTextureGenerator.generateDigitalKeyTintTexture());
            builder.addData(itemTexBase + "quantum_key_tint.png", ChestTextureGenerator.generateQuantumKeyTintTexture());
            // The boolean only picks which cuboid list buildKeyItemModelJson uses; texture names
            // come from the first argument.
            builder.addData(itemModelBase + "digital_key.json", buildKeyItemModelJson("digital_key", false).getBytes(StandardCharsets.UTF_8));
            builder.addData(itemModelBase + "quantum_key.json", buildKeyItemModelJson("quantum_key", true).getBytes(StandardCharsets.UTF_8));
            // The definitions add a custom_model_data tint source, which colours the key model's
            // faces that carry tintindex 0.
            builder.addData(itemDefBase + "digital_key.json", buildKeyItemDefinitionJson("digital_key").getBytes(StandardCharsets.UTF_8));
            builder.addData(itemDefBase + "quantum_key.json", buildKeyItemDefinitionJson("quantum_key").getBytes(StandardCharsets.UTF_8));
            // Guide book uses a flat generated item model.
            builder.addData("assets/brivalin/models/item/digital_chest_guide.json",
                "{\"parent\":\"minecraft:item/generated\",\"textures\":{\"layer0\":\"brivalin:item/digital_chest_guide\"}}"
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            // The guide book item model has parent minecraft:item/generated with layer0 set, so it
            // is drawn flat from its one texture.
            builder.addData("assets/brivalin/items/digital_chest_guide.json",
                "{\"model\":{\"type\":\"minecraft:model\",\"model\":\"brivalin:item/digital_chest_guide\"}}"
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));

            // This log line runs inside the callback, each time the pack is built, not when init()
            // runs.
            BrivaLinMod.LOGGER.info("Injected per-face chest textures + GUI overlays into resource pack");

            // ── Defensive leaf-model overrides ──────────────────────────────
            // Points each vanilla leaf blockstate directly at its vanilla block model.
            String[] leafBlocks = {
                "oak_leaves", "spruce_leaves", "birch_leaves", "jungle_leaves", "acacia_leaves",
                "dark_oak_leaves", "mangrove_leaves", "azalea_leaves", "flowering_azalea_leaves",
                "cherry_leaves", "pale_oak_leaves"
            };
            // Writes a file in the minecraft namespace for each listed leaf block, replacing that
            // block's blockstate file in the generated pack.
            for (String leaf : leafBlocks) {
                // The empty variant key "" matches every state of the block, so all leaf property
                // combinations use the one vanilla model.
                String json = "{\"variants\":{\"\":{\"model\":\"minecraft:block/" + leaf + "\"}}}";
                builder.addData("assets/minecraft/blockstates/" + leaf + ".json",
                    json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            // leafBlocks.length is 11 here, the count of names in the array above.
            BrivaLinMod.LOGGER.info("Injected defensive vanilla leaf blockstate overrides ({} types)", leafBlocks.length);
        });

        // Add our mod's assets to the resource pack
        PolymerResourcePackUtils.addModAssets("brivalin");

        // Mark resource pack as required
        PolymerResourcePackUtils.markAsRequired();
    }

    // ── Font JSON ────────────────────────────────────────────────────────────
    private static String generateFontJson() {
        // Builds the JSON by appending strings, so each provider must end with a comma except the
        // last one, the space provider, which closes the array.
        StringBuilder sb = new StringBuilder();
        sb.append("{\"providers\":[");

        // Default chest background
        sb.append("{\"type\":\"bitmap\",\"file\":\"brivalin:gui/chest_background.png\",");
        // Every background bitmap uses ascent 13 and height 256 and maps one private-use
        // character, so printing that character draws the whole image as one glyph.
        sb.append("\"ascent\":13,\"height\":256,\"chars\":[\"\\uE001\"]},");

        // Crafting background
        sb.append("{\"type\":\"bitmap\",\"file\":\"brivalin:gui/crafting_background.png\",");
        sb.append("\"ascent\":13,\"height\":256,\"chars\":[\"\\uE002\"]},");

        // Quantum Furnace background
        sb.append("{\"type\":\"bitmap\",\"file\":\"brivalin:gui/furnace_background.png\",");
        sb.append("\"ascent\":13,\"height\":256,\"chars\":[\"\\uE003\"]},");

        // One dyed chest background per dye colour, glyphs starting at U+E010
        for (net.minecraft.class_1767 color : net.minecraft.class_1767.values()) {
            char glyph = (char) (0xE010 + color.method_7789());
            sb.append("{\"type\":\"bitmap\",\"file\":\"brivalin:gui/chest_background_")
              .append(color.method_7792())
              .append(".png\",\"ascent\":13,\"height\":256,\"chars\":[\"\\u")
              .append(String.format("%04X", (int) glyph))
              .append("\"]},");
        }

        // Space characters with negative advances
        sb.append("{\"type\":\"space\",\"advances\":{");
        sb.append("\"\\uF801\":-1,\"\\uF802\":-2,\"\\uF803\":-4,\"\\uF804\":-8,");
        sb.append("\"\\uF805\":-16,\"\\uF806\":-32,\"\\uF807\":-64,\"\\uF808\":-128");
        // Closes the space provider, the providers array and the root object; the dyed-background
        // loop always ends with a comma, which is valid only because this provider follows it.
        sb.append("}}]}");

        return sb.toString();
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    public static int facingIndex(class_2350 dir) {
        // Returns the array slot for a facing, matching the FACING_ROTATIONS order so slot i holds
        // the model turned by FACING_ROTATIONS[i] degrees.
        return switch (dir) {
            case field_11043 -> 0;    // North
            case field_11034 -> 1;    // East
            case field_11035 -> 2;    // South
            case field_11039 -> 3;    // West
            // Any facing other than the four listed ones falls to slot 2, the same state as
            // field_11035.
            default -> 2;             // Vertical facings map to South
        };
    }

    public static class_2680 getBlockState(MetalChestTier tier, class_2350 facing) {
        // Returns null both when init() has not run and when the tier has no entry; a slot whose
        // request failed also comes back null.
        class_2680[] states = BLOCK_STATES.get(tier);
        if (states == null) return null;
        return states[facingIndex(facing)];
    }

    /** Convenience: returns state for tier with default facing (South). */
    public static class_2680 getBlockState(MetalChestTier tier) {
        // field_11035 maps to slot 2 in facingIndex(), the model turned 180 degrees.
        return getBlockState(tier, class_2350.field_11035); // SOUTH = default
    }

    public static class_2680 getBrivaLinState(int colorValue, class_2350 facing) {
        // Unlike the hopper and furnace getters, this one has no fallback to key 0: an unknown
        // colour value returns null.
        class_2680[] states = DIGITAL_CHEST_STATES.get(colorValue);
        if (states == null) return null;
        return states[facingIndex(facing)];
    }

    public static class_2680 getQuantumHopperState(int colorValue, class_2350 facing) {
        // An unknown colour value falls back to the key 0 map; null comes back only if that
        // default is missing as well.
        Map<class_2350, class_2680> dirStates = QUANTUM_HOPPER_STATES.get(colorValue);
        if (dirStates == null) {
            dirStates = QUANTUM_HOPPER_STATES.get(0);
            if (dirStates == null) return null;
        }
        // A facing with no entry, or with a null state stored for it, falls back to the
        // field_11033 entry, the model as built with no rotation; that entry can itself be null.
        class_2680 state = dirStates.get(facing);
        if (state == null) {
            state = dirStates.get(class_2350.field_11033);
        }
        return state;
    }

    public static class_2680 getQuantumFurnaceState(int colorValue, class_2350 facing, boolean lit) {
        // The lit flag only chooses the map; the colour lookup and its fallback to key 0 work the
        // same in both.
        Map<Integer, class_2680[]> source = lit ? QUANTUM_FURNACE_LIT_STATES : QUANTUM_FURNACE_STATES;
        class_2680[] states = source.get(colorValue);
        if (states == null) {
            states = source.get(0);
            if (states == null) return null;
        }
        // As with the chests, every facing goes through facingIndex(), so the furnace only has
        // four horizontal looks.
        return states[facingIndex(facing)];
    }

    private static String buildQuantumHopperModelJson(String colorName) {
        String pfx = "brivalin:block/quantum_hopper_" + colorName;
        // Coordinates are in sixteenths of a block; the model stacks a top plate, four corner
        // pillars, a body with four panels, a ledge, then a funnel, nozzle and spout narrowing
        // down to y=0. Only the top plate's up face and the spout's down face have a cullface, so
        // every other face is drawn even next to a neighbouring block.
        return "{"
            + "\"parent\":\"minecraft:block/block\","
            + "\"textures\":{"
            +   "\"top\":\"" + pfx + "_top\","
            +   "\"side\":\"" + pfx + "_side\","
            +   "\"bottom\":\"" + pfx + "_bottom\","
            +   "\"inside\":\"" + pfx + "_inside\","
            +   "\"particle\":\"#side\""
            + "},"
            + "\"elements\":["
            +   "{\"name\":\"top_plate\",\"from\":[0,14,0],\"to\":[16,16,16],\"faces\":{"
            +     "\"north\":{\"uv\":[0,0,16,2],\"texture\":\"#side\"},"
            +     "\"south\":{\"uv\":[0,0,16,2],\"texture\":\"#side\"},"
            +     "\"west\":{\"uv\":[0,0,16,2],\"texture\":\"#side\"},"
            +     "\"east\":{\"uv\":[0,0,16,2],\"texture\":\"#side\"},"
            +     "\"up\":{\"uv\":[0,0,16,16],\"texture\":\"#top\",\"cullface\":\"up\"}"
            +   "}},"
            +   "{\"name\":\"pillar_nw\",\"from\":[0,8,0],\"to\":[3,14,3],\"faces\":{"
            +     "\"north\":{\"uv\":[0,2,3,8],\"texture\":\"#side\"},"
            +     "\"west\":{\"uv\":[0,2,3,8],\"texture\":\"#side\"},"
            +     "\"south\":{\"uv\":[0,2,3,8],\"texture\":\"#side\"},"
            +     "\"east\":{\"uv\":[0,2,3,8],\"texture\":\"#side\"}"
            +   "}},"
            +   "{\"name\":\"pillar_ne\",\"from\":[13,8,0],\"to\":[16,14,3],\"faces\":{"
            +     "\"north\":{\"uv\":[13,2,16,8],\"texture\":\"#side\"},"
            +     "\"east\":{\"uv\":[0,2,3,8],\"texture\":\"#side\"},"
            +     "\"south\":{\"uv\":[13,2,16,8],\"texture\":\"#side\"},"
            +     "\"west\":{\"uv\":[0,2,3,8],\"texture\":\"#side\"}"
            +   "}},"
            +   "{\"name\":\"pillar_sw\",\"from\":[0,8,13],\"to\":[3,14,16],\"faces\":{"
            +     "\"south\":{\"uv\":[0,2,3,8],\"texture\":\"#side\"},"
            +     "\"west\":{\"uv\":[13,2,16,8],\"texture\":\"#side\"},"
            +     "\"north\":{\"uv\":[0,2,3,8],\"texture\":\"#side\"},"
            +     "\"east\":{\"uv\":[0,2,3,8],\"texture\":\"#side\"}"
            +   "}},"
            +   "{\"name\":\"pillar_se\",\"from\":[13,8,13],\"to\":[16,14,16],\"faces\":{"
            +     "\"south\":{\"uv\":[13,2,16,8],\"texture\":\"#side\"},"
            +     "\"east\":{\"uv\":[13,2,16,8],\"texture\":\"#side\"},"
            +     "\"north\":{\"uv\":[13,2,16,8],\"texture\":\"#side\"},"
            +     "\"west\":{\"uv\":[13,2,16,8],\"texture\":\"#side\"}"
            +   "}},"
            +   "{\"name\":\"upper_body\",\"from\":[3,8,3],\"to\":[13,14,13],\"faces\":{"
            +     "\"north\":{\"uv\":[3,2,13,8],\"texture\":\"#side\"},"
            +     "\"south\":{\"uv\":[3,2,13,8],\"texture\":\"#side\"},"
            +     "\"west\":{\"uv\":[3,2,13,8],\"texture\":\"#side\"},"
            +     "\"east\":{\"uv\":[3,2,13,8],\"texture\":\"#side\"}"
            +   "}},"
            +   "{\"name\":\"panel_n\",\"from\":[5,10,2],\"to\":[11,13,3],\"faces\":{"
            +     "\"north\":{\"uv\":[5,3,11,6],\"texture\":\"#side\"},"
            +     "\"up\":{\"uv\":[5,2,11,3],\"texture\":\"#side\"},"
            +     "\"west\":{\"uv\":[2,3,3,6],\"texture\":\"#side\"},"
            +     "\"east\":{\"uv\":[2,3,3,6],\"texture\":\"#side\"}"
            +   "}},"
            +   "{\"name\":\"panel_s\",\"from\":[5,10,13],\"to\":[11,13,14],\"faces\":{"
            +     "\"south\":{\"uv\":[5,3,11,6],\"texture\":\"#side\"},"
            +     "\"up\":{\"uv\":[5,2,11,3],\"texture\":\"#side\"},"
            +     "\"west\":{\"uv\":[13,3,14,6],\"texture\":\"#side\"},"
            +     "\"east\":{\"uv\":[13,3,14,6],\"texture\":\"#side\"}"
            +   "}},"
            +   "{\"name\":\"panel_w\",\"from\":[2,10,5],\"to\":[3,13,11],\"faces\":{"
            +     "\"west\":{\"uv\":[5,3,11,6],\"texture\":\"#side\"},"
            +     "\"up\":{\"uv\":[2,5,3,11],\"texture\":\"#side\"},"
            +     "\"north\":{\"uv\":[2,3,3,6],\"texture\":\"#side\"},"
            +     "\"south\":{\"uv\":[2,3,3,6],\"texture\":\"#side\"}"
            +   "}},"
            +   "{\"name\":\"panel_e\",\"from\":[13,10,5],\"to\":[14,13,11],\"faces\":{"
            +     "\"east\":{\"uv\":[5,3,11,6],\"texture\":\"#side\"},"
            +     "\"up\":{\"uv\":[13,5,14,11],\"texture\":\"#side\"},"
            +     "\"north\":{\"uv\":[13,3,14,6],\"texture\":\"#side\"},"
            +     "\"south\":{\"uv\":[13,3,14,6],\"texture\":\"#side\"}"
            +   "}},"
            +   "{\"name\":\"ledge\",\"from\":[0,6,0],\"to\":[16,8,16],\"faces\":{"
            +     "\"north\":{\"uv\":[0,8,16,10],\"texture\":\"#side\"},"
            +     "\"south\":{\"uv\":[0,8,16,10],\"texture\":\"#side\"},"
            +     "\"west\":{\"uv\":[0,8,16,10],\"texture\":\"#side\"},"
            +     "\"east\":{\"uv\":[0,8,16,10],\"texture\":\"#side\"},"
            +     "\"up\":{\"uv\":[0,0,16,16],\"texture\":\"#inside\"},"
            +     "\"down\":{\"uv\":[0,0,16,16],\"texture\":\"#inside\"}"
            +   "}},"
            +   "{\"name\":\"funnel\",\"from\":[4,3,4],\"to\":[12,6,12],\"faces\":{"
            +     "\"north\":{\"uv\":[4,10,12,13],\"texture\":\"#side\"},"
            +     "\"south\":{\"uv\":[4,10,12,13],\"texture\":\"#side\"},"
            +     "\"west\":{\"uv\":[4,10,12,13],\"texture\":\"#side\"},"
            +     "\"east\":{\"uv\":[4,10,12,13],\"texture\":\"#side\"},"
            +     "\"down\":{\"uv\":[4,4,12,12],\"texture\":\"#inside\"}"
            +   "}},"
            +   "{\"name\":\"nozzle\",\"from\":[5,2,5],\"to\":[11,3,11],\"faces\":{"
            +     "\"north\":{\"uv\":[5,13,11,14],\"texture\":\"#side\"},"
            +     "\"south\":{\"uv\":[5,13,11,14],\"texture\":\"#side\"},"
            +     "\"west\":{\"uv\":[5,13,11,14],\"texture\":\"#side\"},"
            +     "\"east\":{\"uv\":[5,13,11,14],\"texture\":\"#side\"},"
            +     "\"down\":{\"uv\":[5,5,11,11],\"texture\":\"#inside\"}"
            +   "}},"
            +   "{\"name\":\"spout\",\"from\":[6,0,6],\"to\":[10,2,10],\"faces\":{"
            +     "\"north\":{\"uv\":[6,14,10,16],\"texture\":\"#side\"},"
            +     "\"south\":{\"uv\":[6,14,10,16],\"texture\":\"#side\"},"
            +     "\"west\":{\"uv\":[6,14,10,16],\"texture\":\"#side\"},"
            +     "\"east\":{\"uv\":[6,14,10,16],\"texture\":\"#side\"},"
            +     "\"down\":{\"uv\":[6,6,10,10],\"texture\":\"#bottom\",\"cullface\":\"down\"}"
            +   "}}"
            + "]}";
    }

    private static String buildQuantumFurnaceDefaultModelJson() {
        // Unlit default model, the one written as quantum_furnace.json and used as the default
        // item's parent.
        return buildQuantumFurnaceDefaultModelJson(false);
    }

    private static String buildQuantumFurnaceDefaultModelJson(boolean lit) {
        // The minecraft:block/orientable parent supplies the geometry; this model only fills its
        // top, side and front texture slots, and lit swaps front to the _front_on texture.
        String pfx = "brivalin:block/quantum_furnace";
        return "{"
            + "\"parent\":\"minecraft:block/orientable\","
            + "\"textures\":{"
            +   "\"top\":\"" + pfx + "_top\","
            +   "\"side\":\"" + pfx + "_side\","
            +   "\"front\":\"" + pfx + (lit ? "_front_on" : "_front") + "\","
            +   "\"particle\":\"#side\""
            + "}"
            + "}";
    }

    private static String buildQuantumFurnaceModelJson(String colorName) {
        // Unlit form, used for the dyed block model and, through the item model parent, for the
        // dyed item.
        return buildQuantumFurnaceModelJson(colorName, false);
    }

    private static String buildQuantumFurnaceModelJson(String colorName, boolean lit) {
        // Same shape as the default model but with the colour name in every texture path, for
        // example brivalin:block/quantum_furnace_red_front for a colour named red.
        String pfx = "brivalin:block/quantum_furnace_" + colorName;
        return "{"
            + "\"parent\":\"minecraft:block/orientable\","
            + "\"textures\":{"
            +   "\"top\":\"" + pfx + "_top\","
            +   "\"side\":\"" + pfx + "_side\","
            +   "\"front\":\"" + pfx + (lit ? "_front_on" : "_front") + "\","
            +   "\"particle\":\"#side\""
            + "}"
            + "}";
    }

    /** Builds the custom item-model JSON for a key, made of base and tint cuboids. */
    private static String buildKeyItemModelJson(String textureName, boolean quantum) {
        // The base and tint slots point at the two textures written for the key; particle reuses
        // the base texture.
        String baseTex = "brivalin:item/" + textureName;
        String tintTex = "brivalin:item/" + textureName + "_tint";
        // Coordinates in both cuboid lists reach past 16, up to 28 on X, so the key extends beyond
        // one block unit; the display transforms then scale it to 0.6 on the ground and about 1 in
        // hand.
        String elements = quantum ? buildQuantumKeyElements() : buildDigitalKeyElements();
        return "{"
            + "\"textures\":{"
            +   "\"base\":\"" + baseTex + "\","
            +   "\"tint\":\"" + tintTex + "\","
            +   "\"particle\":\"" + baseTex + "\""
            + "},"
            + "\"display\":{"
            +   "\"thirdperson_righthand\":{\"rotation\":[-8,98,-44],\"translation\":[0,2.4,1.55],\"scale\":[1.02,1.02,1.02]},"
            +   "\"thirdperson_lefthand\":{\"rotation\":[-8,-98,44],\"translation\":[0,2.4,1.55],\"scale\":[1.02,1.02,1.02]},"
            +   "\"firstperson_righthand\":{\"rotation\":[10,126,-24],\"translation\":[1.3,2.55,1.05],\"scale\":[0.98,0.98,0.98]},"
            +   "\"firstperson_lefthand\":{\"rotation\":[10,-126,24],\"translation\":[1.3,2.55,1.05],\"scale\":[0.98,0.98,0.98]},"
            +   "\"gui\":{\"rotation\":[24,222,0],\"translation\":[0,0,0],\"scale\":[1.06,1.06,1.06]},"
            +   "\"ground\":{\"rotation\":[0,0,0],\"translation\":[0,2,0],\"scale\":[0.6,0.6,0.6]},"
            +   "\"fixed\":{\"rotation\":[0,180,0],\"translation\":[0,0,0],\"scale\":[0.92,0.92,0.92]}"
            + "},"
            + "\"elements\":[" + elements + "]"
            + "}";
    }

    /**
     * Item definition for a key model, with a custom_model_data tint source at index 0.
     */
    private static String buildKeyItemDefinitionJson(String modelName) {
        // Index 0 of the custom_model_data tint source feeds tintindex 0 on the model faces; -1 is
        // the default used when the stack supplies no value.
        return "{"
            + "\"model\":{"
            +   "\"type\":\"minecraft:model\","
            +   "\"model\":\"brivalin:item/" + modelName + "\","
            +   "\"tints\":[{\"type\":\"minecraft:custom_model_data\",\"index\":0,\"default\":-1}]"
            + "}}"
            ;
    }

    /**
     * Digital Key: ten base cuboids plus four tinted cuboids.
     */
    private static String buildDigitalKeyElements() {
        // Order inside the list does not matter to the model; the base cuboids come first and the
        // four cuboids with tintindex 0 last, set slightly outside the base in Z (6.7 to 9.3
        // against 7 to 9).
        return String.join(",",
            keyCuboidJson(2.0f, 9.0f, 7.0f, 8.0f, 11.0f, 9.0f, 0, 0, 4, 4, "base", null),
            keyCuboidJson(2.0f, 15.0f, 7.0f, 8.0f, 17.0f, 9.0f, 0, 0, 4, 4, "base", null),
            keyCuboidJson(2.0f, 11.0f, 7.0f, 4.0f, 15.0f, 9.0f, 4, 0, 6, 4, "base", null),
            keyCuboidJson(6.0f, 11.0f, 7.0f, 8.0f, 15.0f, 9.0f, 4, 0, 6, 4, "base", null),
            keyCuboidJson(8.0f, 11.0f, 7.0f, 17.0f, 13.0f, 9.0f, 6, 0, 12, 2, "base", null),
            keyCuboidJson(15.0f, 10.0f, 7.0f, 18.0f, 14.0f, 9.0f, 6, 2, 9, 6, "base", null),
            keyCuboidJson(18.0f, 10.0f, 7.0f, 26.0f, 14.0f, 9.0f, 6, 6, 12, 10, "base", null),
            keyCuboidJson(20.0f, 14.0f, 7.0f, 22.0f, 17.0f, 9.0f, 12, 0, 14, 3, "base", null),
            keyCuboidJson(24.0f, 8.0f, 7.0f, 26.0f, 10.0f, 9.0f, 12, 3, 14, 6, "base", null),
            keyCuboidJson(26.0f, 11.0f, 7.0f, 28.0f, 13.0f, 9.0f, 12, 6, 14, 8, "base", null),
            keyCuboidJson(4.1f, 11.2f, 6.7f, 4.8f, 15.0f, 9.3f, 0, 8, 2, 12, "tint", 0),
            keyCuboidJson(9.0f, 11.1f, 6.7f, 16.0f, 12.2f, 9.3f, 2, 8, 5, 10, "tint", 0),
            keyCuboidJson(16.0f, 10.8f, 6.7f, 17.5f, 13.3f, 9.3f, 5, 8, 7, 11, "tint", 0),
            keyCuboidJson(26.2f, 11.0f, 6.6f, 27.4f, 12.5f, 9.4f, 7, 8, 8, 10, "tint", 0)
        );
    }

    /**
     * Quantum Key: twelve base cuboids plus five tinted cuboids.
     */
    private static String buildQuantumKeyElements() {
        // The five tint cuboids again sit just outside the base depth (6.3 or 6.4 to 9.6 or 9.7
        // against 6.5 to 9.5), so they show over the base faces.
        return String.join(",",
            keyCuboidJson(1.5f, 8.5f, 6.5f, 9.0f, 11.0f, 9.5f, 0, 0, 4, 4, "base", null),
            keyCuboidJson(1.5f, 15.0f, 6.5f, 9.0f, 17.5f, 9.5f, 0, 0, 4, 4, "base", null),
            keyCuboidJson(1.5f, 11.0f, 6.5f, 4.0f, 15.0f, 9.5f, 4, 0, 6, 4, "base", null),
            keyCuboidJson(6.5f, 11.0f, 6.5f, 9.0f, 15.0f, 9.5f, 4, 0, 6, 4, "base", null),
            keyCuboidJson(4.0f, 9.5f, 6.5f, 6.5f, 16.0f, 9.5f, 14, 0, 16, 2, "base", null),
            keyCuboidJson(9.0f, 11.0f, 6.5f, 18.0f, 13.0f, 9.5f, 6, 0, 12, 2, "base", null),
            keyCuboidJson(16.0f, 10.0f, 6.5f, 19.0f, 14.5f, 9.5f, 6, 2, 9, 6, "base", null),
            keyCuboidJson(19.0f, 10.0f, 6.5f, 25.5f, 14.5f, 9.5f, 6, 6, 12, 10, "base", null),
            keyCuboidJson(25.5f, 8.5f, 6.5f, 28.0f, 10.5f, 9.5f, 12, 0, 14, 3, "base", null),
            keyCuboidJson(25.5f, 14.0f, 6.5f, 28.0f, 16.5f, 9.5f, 12, 3, 14, 6, "base", null),
            keyCuboidJson(12.0f, 8.5f, 6.4f, 15.0f, 10.0f, 9.6f, 14, 2, 16, 4, "base", null),
            keyCuboidJson(20.5f, 13.5f, 6.4f, 23.5f, 15.0f, 9.6f, 14, 2, 16, 4, "base", null),
            keyCuboidJson(4.1f, 11.1f, 6.4f, 5.9f, 14.1f, 9.6f, 0, 8, 2, 12, "tint", 0),
            keyCuboidJson(10.0f, 11.1f, 6.4f, 17.0f, 12.2f, 9.6f, 2, 8, 5, 10, "tint", 0),
            keyCuboidJson(16.3f, 10.6f, 6.4f, 17.8f, 13.8f, 9.6f, 5, 8, 7, 11, "tint", 0),
            keyCuboidJson(25.8f, 9.1f, 6.3f, 27.6f, 10.1f, 9.7f, 7, 8, 8, 10, "tint", 0),
            keyCuboidJson(25.8f, 14.3f, 6.3f, 27.6f, 15.3f, 9.7f, 7, 8, 8, 10, "tint", 0)
        );
    }

    private static String keyCuboidJson(
        float fromX, float fromY, float fromZ,
        float toX, float toY, float toZ,
        int uvMinX, int uvMinY, int uvMaxX, int uvMaxY,
        String textureSlot, Integer tintIndex
    ) {
        // A null tintIndex leaves the tintindex field out, so base cuboids are never coloured by
        // the tint source.
        String tint = tintIndex == null ? "" : ",\"tintindex\":" + tintIndex;
        String texture = "\"texture\":\"#" + textureSlot + "\"";
        // All six faces share one UV rectangle and one texture slot, so each cuboid shows the same
        // patch of its texture on every side.
        return "{"
            + "\"from\":[" + trimFloat(fromX) + "," + trimFloat(fromY) + "," + trimFloat(fromZ) + "],"
            + "\"to\":[" + trimFloat(toX) + "," + trimFloat(toY) + "," + trimFloat(toZ) + "],"
            + "\"faces\":{"
            +   "\"north\":{\"uv\":[" + uvMinX + "," + uvMinY + "," + uvMaxX + "," + uvMaxY + "]," + texture + tint + "},"
            +   "\"south\":{\"uv\":[" + uvMinX + "," + uvMinY + "," + uvMaxX + "," + uvMaxY + "]," + texture + tint + "},"
            +   "\"east\":{\"uv\":[" + uvMinX + "," + uvMinY + "," + uvMaxX + "," + uvMaxY + "]," + texture + tint + "},"
            +   "\"west\":{\"uv\":[" + uvMinX + "," + uvMinY + "," + uvMaxX + "," + uvMaxY + "]," + texture + tint + "},"
            +   "\"up\":{\"uv\":[" + uvMinX + "," + uvMinY + "," + uvMaxX + "," + uvMaxY + "]," + texture + tint + "},"
            +   "\"down\":{\"uv\":[" + uvMinX + "," + uvMinY + "," + uvMaxX + "," + uvMaxY + "]," + texture + tint + "}"
            + "}}"
            ;
    }

    private static String trimFloat(float value) {
        // Whole values print without a decimal point and others use Float.toString: 2.0f becomes 2
        // and 4.1f becomes 4.1.
        return value == (int) value ? Integer.toString((int) value) : Float.toString(value);
    }

    private static void registerQuantumFurnaceStates(int colorValue, String modelName) {
        // Unlit overload: always writes to QUANTUM_FURNACE_STATES.
        registerQuantumFurnaceStates(colorValue, modelName, QUANTUM_FURNACE_STATES);
    }

    private static void registerQuantumFurnaceStates(int colorValue, String modelName, Map<Integer, class_2680[]> targetMap) {
        // modelName is both the model path and the label in the warning, so it must match a
        // furnace model file the callback writes, such as quantum_furnace_red_lit.
        class_2960 furnaceModel = class_2960.method_60655("brivalin", "block/" + modelName);
        class_2680[] states = new class_2680[4];
        for (int i = 0; i < 4; i++) {
            PolymerBlockModel model = PolymerBlockModel.of(furnaceModel, 0, FACING_ROTATIONS[i]);
            states[i] = PolymerBlockResourceUtils.requestBlock(BlockModelType.FULL_BLOCK, model);
            if (states[i] == null) {
                BrivaLinMod.LOGGER.warn("polymer-blocks returned null for {} rotation {}", modelName, FACING_ROTATIONS[i]);
            }
        }
        // Replaces any array already stored for this colour value in the chosen map.
        targetMap.put(colorValue, states);
    }

    private static void registerQuantumHopperStates(int colorValue, String modelName) {
        // The undyed call passes quantum_hopper and each dyed call quantum_hopper_<colour>, so the
        // model id tracks those names.
        class_2960 hopperModel = class_2960.method_60655("brivalin", "block/" + modelName);
        // Keyed by every class_2350 constant, so the getter can look up any facing directly.
        Map<class_2350, class_2680> dirStates = new EnumMap<>(class_2350.class);
        // Non-full-block pools, tried in order until one returns a state.
        BlockModelType[] safePools = {
            BlockModelType.TRIPWIRE_BLOCK,
            BlockModelType.TRIPWIRE_BLOCK_FLAT,
            BlockModelType.CACTUS_BLOCK,
            BlockModelType.VINES_BLOCK,
            BlockModelType.PLANT_BLOCK,
            BlockModelType.BIOME_PLANT_BLOCK
        };
        // The four horizontal constants tilt the model 90 degrees on X and then turn it on Y;
        // field_11033 keeps the model as built, with the spout at the bottom, and field_11036
        // flips it 180 degrees on X.
        for (class_2350 dir : class_2350.values()) {
            int xRot = 0;
            int yRot = 0;
            // The cases cover the six constants requested here; if a constant were not listed, the
            // rotation would stay at 0, 0, the field_11033 look.
            switch (dir) {
                case field_11043 -> { xRot = 90; yRot = 180; }
                case field_11034 -> { xRot = 90; yRot = 270; }
                case field_11035 -> { xRot = 90; yRot = 0; }
                case field_11039 -> { xRot = 90; yRot = 90; }
                case field_11033 -> { xRot = 0; yRot = 0; }
                case field_11036 -> { xRot = 180; yRot = 0; }
            }
            PolymerBlockModel model = PolymerBlockModel.of(hopperModel, xRot, yRot);
            class_2680 state = null;
            // The first pool that returns a non-null state wins; for example, if the
            // TRIPWIRE_BLOCK pool returns null, TRIPWIRE_BLOCK_FLAT is tried next, and so on down
            // the array.
            for (var pool : safePools) {
                state = PolymerBlockResourceUtils.requestBlock(pool, model);
                if (state != null) break;
            }
            // When every pool returns null, the null is still stored, and getQuantumHopperState
            // then falls back to the field_11033 entry.
            if (state == null) {
                BrivaLinMod.LOGGER.warn("polymer-blocks returned null for {} facing {}", modelName, dir);
            }
            dirStates.put(dir, state);
        }
        // Stored under the colour value given, so key 0 becomes the fallback map that
        // getQuantumHopperState uses for unknown colours.
        QUANTUM_HOPPER_STATES.put(colorValue, dirStates);
    }
}
