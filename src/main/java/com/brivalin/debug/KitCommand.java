/*
 * Registers a /kit command that gives the calling player fixed item sets for companion mods, each
 * gated on FabricLoader reporting that mod as loaded. register() hooks Fabric's command
 * registration event, and registerCommands builds one literal per entry in KITS plus the all,
 * polymagic and casino literals. Every give path resolves id strings through
 * class_7923.field_41178, skips any id resolving to class_1802.field_8162, hands each stack to
 * giveStack, and adds up a count that is echoed back to the source. The PolyMagic and casino sets
 * are built in code rather than from KITS: staffs and books get data components set on them, and
 * slot machines are found by scanning the registry.
 */
package com.brivalin.debug;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9331;
import net.minecraft.class_9334;

/**
 * /kit registration — gives starter items per loaded mod.
 * /kit — lists available kits
 * /kit all — everything from all loaded mods
 * /kit brivalin — chests, keys, quantum tools
 * /kit polytech — all machines + cables + guide
 * /kit polymerpipes — pipe + wrench
 * /kit battlefox — all battlefox items
 * /kit creakingguardian — heart + guide
 * /kit polymagic — 6 Tier II staffs, 3 spell books, guide, 6 Tier I staffs
 */
public class KitCommand {

    /**
     * Filled once by the static initializer and read, never modified, by registration, listing and
     * /kit all; its order is the order of subcommands, listing lines and items given by /kit all.
     */
    private static final List<Kit> KITS = new ArrayList<>();

    /**
     * Mod id checked with FabricLoader, used as the /kit subcommand literal and as the namespace
     * for PolyMagic spell, component and enchantment ids.
     */
    private static final String POLYMAGIC_MOD_ID = "polymagic";
    private static final String WALLET_MOD_ID = "wallet";

    /**
     * modId does double duty: it is the FabricLoader check and, after alias(), the subcommand
     * name; color is a packed RGB int used for the listing line and kit header.
     */
    private record Kit(String modId, String displayName, int color, List<String> items) {
        /**
         * Strips hyphens so the subcommand is one word, e.g. "creaking-guardian" becomes /kit
         * creakingguardian and "skeleton-guardian" becomes /kit skeletonguardian.
         */
        String alias() { return modId.replace("-", ""); }
    }

    static {
        // Item ids are plain strings resolved at give time, so an id the registry does not know is
        // silently left out and not counted rather than failing the command.
        KITS.add(new Kit("brivalin", "Digital Chest", 0x55FFFF, List.of(
            "brivalin:digital_chest",
            "brivalin:iron_chest",
            "brivalin:gold_chest",
            "brivalin:diamond_chest",
            "brivalin:digital_key",
            "brivalin:quantum_key",
            "brivalin:quantum_hopper",
            "brivalin:quantum_furnace",
            "brivalin:digital_chest_guide"
        )));
        KITS.add(new Kit("polytech", "PolyTech", 0xFFAA00, List.of(
            "polytech:generator",
            "polytech:macerator",
            "polytech:compressor",
            "polytech:electric_furnace",
            "polytech:cable",
            "polytech:digital_crafter",
            "polytech:wireless_transmitter",
            "polytech:wireless_receiver",
            "polytech:pattern_terminal",
            "polytech:iron_dust",
            "polytech:gold_dust",
            "polytech:copper_dust",
            "polytech:iron_plate",
            "polytech:gold_plate",
            "polytech:copper_plate",
            "polytech:polytech_guide"
        )));
        KITS.add(new Kit("polymerpipes", "Polymer Pipes", 0xAAAAAA, List.of(
            "polymerpipes:polymer_pipe",
            "polymerpipes:pipe_wrench",
            "polymerpipes:pipe_guide"
        )));
        KITS.add(new Kit("battlefox", "Battle Fox", 0xFF5555, List.of(
            "battlefox:fox_bond_charm",
            "battlefox:fox_command_whistle",
            "battlefox:fox_leather_armor",
            "battlefox:fox_iron_armor",
            "battlefox:fox_diamond_armor",
            "battlefox:fox_netherite_armor",
            "battlefox:training_treat",
            "battlefox:battle_rations",
            "battlefox:fox_den",
            "battlefox:pet_cemetery",
            "battlefox:fox_guide_book"
        )));
        KITS.add(new Kit("creaking-guardian", "Creaking Guardian", 0x55FF55, List.of(
            "creaking-guardian:guardian_creaking_heart",
            "creaking-guardian:guardian_guide"
        )));
        KITS.add(new Kit("skeleton-guardian", "Skeleton Guardian", 0xBBBBBB, List.of(
            "skeleton-guardian:skeleton_heart",
            "skeleton-guardian:skeleton_guardian_guide"
        )));
        KITS.add(new Kit("polycrops", "PolyCrops", 0x55FF55, List.of(
            "polycrops:crop_plot",
            "polycrops:cross_plot",
            "polycrops:seed_analyzer",
            "polycrops:water_tank",
            "polycrops:irrigation_channel",
            "polycrops:sprinkler",
            "polycrops:seed",
            "polycrops:crop_sticks",
            "polycrops:field_journal",
            "polycrops:magnifying_glass",
            "polycrops:polycrops_guide"
        )));
        KITS.add(new Kit("polydecor", "PolyDecor", 0xFFAA55, List.of(
            "polydecor:decoration_placer"
        )));
    }

    /**
     * Only hooks the event; the command tree is built each time the callback fires, and the
     * registry access and environment arguments are ignored.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> registerCommands(dispatcher));
    }

    private static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        // Every subcommand below hangs off this literal, so the requirement built from
        // class_2170.field_31839 gates /kit and all its children.
        LiteralArgumentBuilder<class_2168> kitCmd = class_2170.<class_2168>method_9247("kit")
            .requires(class_2170.method_71774(class_2170.field_31839));

        // /kit — list
        kitCmd.executes(KitCommand::listKits);

        // /kit all
        kitCmd.then(class_2170.<class_2168>method_9247("all")
            .executes(KitCommand::giveAllKits));

        // Kit aliases
        for (Kit kit : KITS) {
            // Aliases are registered whether or not the mod is loaded; giveKit checks the mod at
            // run time and reports it as not loaded instead.
            String alias = kit.alias();
            kitCmd.then(class_2170.<class_2168>method_9247(alias)
                .executes(ctx -> giveKit(ctx, kit)));
        }

        // PolyMagic and casino kits
        kitCmd.then(class_2170.<class_2168>method_9247(POLYMAGIC_MOD_ID)
            .executes(KitCommand::givePolyMagicKit));
        // Registered unconditionally, like the polymagic literal above; giveCasinoKit checks for
        // the wallet mod itself.
        kitCmd.then(class_2170.<class_2168>method_9247("casino")
            .executes(KitCommand::giveCasinoKit));

        // Registered after all children are attached to the builder, so the dispatcher receives
        // the complete tree.
        dispatcher.register(kitCmd);
    }

    /**
     * Sends one feedback line per available option; always returns 1, even when no mod-specific
     * kit is listed.
     */
    private static int listKits(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();
        source.method_9226(() -> class_2561.method_43470("══════ Available Kits ══════")
            .method_27694(s -> s.method_36139(0xFFAA00).method_10982(true)), false);

        // Hides kits whose mod is absent, so the listing can be shorter than the set of registered
        // subcommands.
        for (Kit kit : KITS) {
            if (isModLoaded(kit.modId())) {
                source.method_9226(() -> class_2561.method_43470("  /kit " + kit.alias())
                    .method_27694(s -> s.method_36139(kit.color()))
                    .method_10852(class_2561.method_43470(" — " + kit.displayName())
                        .method_27692(class_124.field_1080)), false);
            }
        }

        // PolyMagic and casino are not in KITS, so their lines are added by hand with their own
        // colours.
        if (isModLoaded(POLYMAGIC_MOD_ID)) {
            source.method_9226(() -> class_2561.method_43470("  /kit " + POLYMAGIC_MOD_ID)
                .method_27694(s -> s.method_36139(0xBB55FF))
                .method_10852(class_2561.method_43470(" — PolyMagic (fully specked)")
                    .method_27692(class_124.field_1080)), false);
        }

        source.method_9226(() -> class_2561.method_43470("  /kit all")
            .method_27694(s -> s.method_36139(0xFFFF55))
            .method_10852(class_2561.method_43470(" — everything at once")
                .method_27692(class_124.field_1080)), false);

        // Shown only when the wallet mod is loaded.
        if (isModLoaded(WALLET_MOD_ID)) {
            source.method_9226(() -> class_2561.method_43470("  /kit casino")
                .method_27694(s -> s.method_36139(0x55FF55))
                .method_10852(class_2561.method_43470(" - Wallet casino kit")
                    .method_27692(class_124.field_1080)), false);
        }

        return 1;
    }

    /**
     * Runs every loaded KITS entry in list order, then PolyMagic, then casino, and reports a
     * single total; it returns 1 even if the total is 0.
     */
    private static int giveAllKits(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        // A source with no player (e.g. the server console) gets result 0 and no message.
        if (player == null) return 0;

        int count = 0;
        for (Kit kit : KITS) {
            if (isModLoaded(kit.modId())) {
                count += giveKitItems(player, kit);
            }
        }
        // Absent mods are skipped silently here, unlike the single-kit commands, which send an
        // error line.
        if (isModLoaded(POLYMAGIC_MOD_ID)) {
            count += givePolyMagicItems(player);
        }
        if (isModLoaded(WALLET_MOD_ID)) {
            count += giveCasinoItems(player);
        }

        // count is reassigned in the loop, so the lambda below needs this effectively final copy.
        int total = count;
        ctx.getSource().method_9226(() -> class_2561.method_43470("Gave ")
            .method_27692(class_124.field_1060)
            .method_10852(class_2561.method_43470(total + " items")
                .method_27692(class_124.field_1068))
            .method_10852(class_2561.method_43470(" from all loaded mods.")
                .method_27692(class_124.field_1060)), false);
        return 1;
    }

    /**
     * The Kit instance is captured per alias in registerCommands, so one method serves every KITS
     * entry.
     */
    private static int giveKit(CommandContext<class_2168> ctx, Kit kit) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;

        // Checked before giving anything, so an unloaded mod sends an error and returns 0 without
        // reaching the registry lookups.
        if (!isModLoaded(kit.modId())) {
            ctx.getSource().method_9213(class_2561.method_43470(kit.displayName() + " is not loaded.")
                .method_27692(class_124.field_1061));
            return 0;
        }

        // The reported count covers only ids that resolved; e.g. if 2 of the 11 battlefox ids are
        // unknown, the message says 9 items.
        int count = giveKitItems(player, kit);

        ctx.getSource().method_9226(() -> class_2561.method_43470("══ " + kit.displayName() + " Kit ══")
            .method_27694(s -> s.method_36139(kit.color()).method_10982(true)), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("  Gave " + count + " items.")
            .method_27692(class_124.field_1060), false);
        return 1;
    }

    /**
     * Unlike giveKit, the feedback lines describe the fixed contents regardless of what actually
     * resolved; only the final "Gave N items" line reflects the real count.
     */
    private static int givePolyMagicKit(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;

        if (!isModLoaded(POLYMAGIC_MOD_ID)) {
            ctx.getSource().method_9213(class_2561.method_43470("PolyMagic is not loaded.")
                .method_27692(class_124.field_1061));
            return 0;
        }

        int count = givePolyMagicItems(player);

        ctx.getSource().method_9226(() -> class_2561.method_43470("══ PolyMagic Kit ══")
            .method_27694(s -> s.method_36139(0xBB55FF).method_10982(true)), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("  6x Tier II Staffs (Mana Well 3 + Quickcast 3)")
            .method_27692(class_124.field_1076), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("  3x Spell Books (all 21 spells)")
            .method_27692(class_124.field_1075), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("  + Guide Book + 6x Tier I Staffs")
            .method_27692(class_124.field_1080), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("  Gave " + count + " items.")
            .method_27692(class_124.field_1060), false);
        return 1;
    }

    /** Give all items from a kit's ID list. Returns count. */
    private static int giveKitItems(class_3222 player, Kit kit) {
        // Each resolved id gives exactly one stack of one item, so the result is the number of ids
        // found, at most kit.items().size().
        int count = 0;
        for (String itemId : kit.items()) {
            if (giveItemById(player, itemId)) count++;
        }
        return count;
    }

    private static int giveCasinoItems(class_3222 player) {
        // LinkedHashSet keeps insertion order, so the four fixed items come first, and an item
        // added twice is given once.
        Set<class_1792> items = new LinkedHashSet<>();
        addItemById(items, "wallet:blackjack_table");
        addItemById(items, "wallet:roulette_table");
        addItemById(items, "wallet:slot_remote");
        addItemById(items, "wallet:wallet_card");

        List<class_1792> slotMachines = new ArrayList<>();
        // Scans the whole registry on every call; anything in the wallet namespace whose path
        // starts with "slot_machine_" counts as a slot machine, so new variants are picked up
        // without editing this list.
        for (class_1792 item : class_7923.field_41178) {
            class_2960 id = class_7923.field_41178.method_10221(item);
            if (id != null && WALLET_MOD_ID.equals(id.method_12836()) && id.method_12832().startsWith("slot_machine_")) {
                slotMachines.add(item);
            }
        }
        // Registry iteration order is not used; sorting by path makes the order stable, e.g.
        // slot_machine_a before slot_machine_b.
        slotMachines.sort(Comparator.comparing(item -> class_7923.field_41178.method_10221(item).method_12832()));
        items.addAll(slotMachines);

        int count = 0;
        for (class_1792 item : items) {
            // Entries equal to class_1802.field_8162 are skipped and not counted; addItemById
            // already filters the fixed ids this way.
            if (item == class_1802.field_8162) {
                continue;
            }
            giveStack(player, new class_1799(item));
            count++;
        }

        return count;
    }

    /** Give PolyMagic items directly via registry. Returns count. */
    private static int givePolyMagicItems(class_3222 player) {
        int count = 0;

        // Resolve enchantment holders for direct enchantment on staffs
        class_2378<class_1887> enchReg = player.method_51469().method_30349()
            .method_46759(class_7924.field_41265).orElse(null);
        class_6880.class_6883<class_1887> manaWellHolder = null;
        class_6880.class_6883<class_1887> quickcastHolder = null;
        // If the enchantment registry cannot be obtained, both holders stay null and the staffs
        // are given without enchantments.
        if (enchReg != null) {
            manaWellHolder = enchReg.method_46746(class_5321.method_29179(class_7924.field_41265,
                class_2960.method_60655(POLYMAGIC_MOD_ID, "mana_well"))).orElse(null);
            quickcastHolder = enchReg.method_46746(class_5321.method_29179(class_7924.field_41265,
                class_2960.method_60655(POLYMAGIC_MOD_ID, "quickcast"))).orElse(null);
        }

        // Get component types from registry for direct setting
        class_9331<String> spellIdType = (class_9331<String>) class_7923.field_49658.method_63535(
            class_2960.method_60655(POLYMAGIC_MOD_ID, "spell_id"));
        // The casts are unchecked; a null result is tolerated below by skipping the spell id on
        // staffs, or skipping the spell books entirely.
        class_9331<List<String>> spellListType = (class_9331<List<String>>) class_7923.field_49658.method_63535(
            class_2960.method_60655(POLYMAGIC_MOD_ID, "spell_list"));

        // Tier II staffs: {itemId, spellId}
        String[][] tier2Staffs = {
            {"polymagic:fire_staff_ii", "polymagic:inferno"},
            {"polymagic:ice_staff_ii", "polymagic:frost_nova"},
            {"polymagic:void_staff_ii", "polymagic:gravity_well"},
            {"polymagic:arcane_staff_ii", "polymagic:arcane_beam"},
            {"polymagic:nature_staff_ii", "polymagic:thorn_shield"},
            {"polymagic:dark_staff_ii", "polymagic:soul_harvest"}
        };

        // Each entry is {item id, spell id}; staffs whose id resolves to class_1802.field_8162 are
        // skipped and not counted.
        for (String[] entry : tier2Staffs) {
            class_1792 item = class_7923.field_41178.method_63535(
                class_2960.method_60654(entry[0]));
            if (item == class_1802.field_8162) continue;

            class_1799 stack = new class_1799(item);

            // Set spell
            if (spellIdType != null) {
                stack.method_57379(spellIdType, entry[1]);
            }

            // Apply enchantments directly
            if (manaWellHolder != null || quickcastHolder != null) {
                // Built per stack from class_9304.field_49385, so each staff gets its own
                // component; either enchantment is added at level 3 on its own if the other could
                // not be resolved.
                class_9304.class_9305 enchBuilder = new class_9304.class_9305(class_9304.field_49385);
                if (manaWellHolder != null) enchBuilder.method_57547(manaWellHolder, 3);
                if (quickcastHolder != null) enchBuilder.method_57547(quickcastHolder, 3);
                // Replaces that stack's class_9334.field_49633 component with the built set.
                stack.method_57379(class_9334.field_49633, enchBuilder.method_57549());
            }

            giveStack(player, stack);
            count++;
        }

        // Spell books — all 21 spells spread over three books
        String[][] spellBooks = {
            {"polymagic:fireball", "polymagic:fire_wall", "polymagic:inferno", "polymagic:ice_blast",
             "polymagic:frost_nova", "polymagic:ice_shield", "polymagic:void", "polymagic:gravity_well",
             "polymagic:phase_shift"},
            {"polymagic:arcane_beam", "polymagic:arcane_missile", "polymagic:blink", "polymagic:arcane_shield",
             "polymagic:nature_heal", "polymagic:nature_entangle", "polymagic:thorn_shield",
             "polymagic:haste", "polymagic:dark_drain"},
            {"polymagic:dark_wither", "polymagic:shadow_step", "polymagic:soul_harvest"}
        };

        // The same book item is reused for all three stacks; each stack differs only in its spell
        // list.
        class_1792 bookItem = class_7923.field_41178.method_63535(
            class_2960.method_60654("polymagic:spell_book"));
        // Books are useless without their spell list, so a missing spell_list component type skips
        // all three instead of giving blank books.
        if (bookItem != class_1802.field_8162 && spellListType != null) {
            // The three arrays hold 9, 9 and 3 ids, covering 21 spells in total, and each book
            // gets its own immutable copy via List.of.
            for (String[] spells : spellBooks) {
                class_1799 bookStack = new class_1799(bookItem);
                bookStack.method_57379(spellListType, List.of(spells));
                giveStack(player, bookStack);
                count++;
            }
        }

        // Guide book
        if (giveItemById(player, "polymagic:polymagic_guide")) count++;

        // Tier I staffs
        String[][] tier1Staffs = {
            {"polymagic:fire_staff", "polymagic:fireball"},
            {"polymagic:ice_staff", "polymagic:ice_blast"},
            {"polymagic:void_staff", "polymagic:void"},
            {"polymagic:arcane_staff", "polymagic:arcane_missile"},
            {"polymagic:nature_staff", "polymagic:nature_heal"},
            {"polymagic:dark_staff", "polymagic:dark_drain"}
        };

        // Same pattern as the Tier II loop but without enchantments, and each entry pairs a staff
        // with a different spell id.
        for (String[] entry : tier1Staffs) {
            class_1792 item = class_7923.field_41178.method_63535(
                class_2960.method_60654(entry[0]));
            if (item == class_1802.field_8162) continue;

            class_1799 stack = new class_1799(item);
            if (spellIdType != null) {
                stack.method_57379(spellIdType, entry[1]);
            }
            giveStack(player, stack);
            count++;
        }

        return count;
    }

    /**
     * Returns false for ids that resolve to class_1802.field_8162, letting callers count only what
     * was actually given.
     */
    private static boolean giveItemById(class_3222 player, String id) {
        class_1792 item = class_7923.field_41178.method_63535(class_2960.method_60654(id));
        if (item == class_1802.field_8162) {
            return false;
        }

        giveStack(player, new class_1799(item));
        return true;
    }

    /**
     * Lookup mirrors giveItemById but only collects the item, so callers can dedupe and order
     * items before giving them.
     */
    private static void addItemById(Set<class_1792> items, String id) {
        class_1792 item = class_7923.field_41178.method_63535(class_2960.method_60654(id));
        if (item != class_1802.field_8162) {
            items.add(item);
        }
    }

    /**
     * Every give path ends here: the stack first goes to method_7394 on the object from
     * method_31548, and only when that returns false is it passed to method_7328.
     */
    private static void giveStack(class_3222 player, class_1799 stack) {
        if (!player.method_31548().method_7394(stack)) {
            player.method_7328(stack, false);
        }
    }

    /**
     * Same shape as giveKit: no player gives 0, a missing wallet mod sends an error and gives 0,
     * otherwise it sends a header and the count.
     */
    private static int giveCasinoKit(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;

        if (!isModLoaded(WALLET_MOD_ID)) {
            ctx.getSource().method_9213(class_2561.method_43470("Wallet is not loaded.")
                .method_27692(class_124.field_1061));
            return 0;
        }

        // The count includes however many slot machines the registry scan found, so it varies with
        // the installed wallet content.
        int count = giveCasinoItems(player);

        ctx.getSource().method_9226(() -> class_2561.method_43470("Casino Kit")
            .method_27694(s -> s.method_36139(0x55FF55).method_10982(true)), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("  Gave " + count + " items.")
            .method_27692(class_124.field_1060), false);
        return 1;
    }

    /**
     * Thin wrapper so every gate in this class asks FabricLoader the same way; it is called on
     * each command run, not cached.
     */
    private static boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }
}
