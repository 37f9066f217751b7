/*
 * Builds a server-side guide item that the client sees as a vanilla written book with fixed pages,
 * a custom model id and a custom name. Every page is assembled once, when the class loads, into
 * the static BOOK_CONTENT component; buildPages fills a list in order, and buildBookContent wraps
 * that list into the book content value. modifyBasePolymerItemStack copies the name and that
 * shared content onto every client-facing stack. When a server player uses the item, method_7836
 * sends a class_3895 packet for the hand holding it, and the client opens the book from the stack
 * it already has.
 */
package com.brivalin.item;

import eu.pb4.polymer.core.api.item.PolymerItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3895;
import net.minecraft.class_9262;
import net.minecraft.class_9302;
import net.minecraft.class_9334;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * Guide book showing all Digital Chests features.
 * It is sent to the client as a vanilla {@code written_book} with a
 * pre-built book content component, so the book screen works; pages
 * contain hover tooltips and page links.
 */
public class BrivaLinGuideBookItem extends class_1792 implements PolymerItem {

    /**
     * Built during static initialization, so buildPages and every BookBuilder call it makes run
     * once, before any instance exists. All stacks and all players share this one value. A failure
     * while building pages therefore surfaces as a class initialization error, not at use time.
     */
    private static final class_9302 BOOK_CONTENT = buildBookContent();

    /**
     * Gives other code the same shared book content that is written onto client stacks. Callers
     * receive the single static instance, so nothing here rebuilds or copies the pages per call.
     */
    public static class_9302 bookContent() {
        // No lazy creation or null check is needed, because the static initializer has already
        // assigned BOOK_CONTENT before any static method of the class can run.
        return BOOK_CONTENT;
    }

    /**
     * Takes the item properties from the registration code and passes them to the superclass
     * unchanged. This constructor adds no book state; the pages live only in the static field.
     */
    public BrivaLinGuideBookItem(class_1792.class_1793 properties) {
        // Nothing follows the super call. A stack of this item has no per-stack state in this
        // class; the book's look and contents are applied only to the copy sent to clients.
        super(properties);
    }

    /**
     * Polymer calls this to pick the vanilla item a client is told about, for every stack and
     * every packet context. The answer does not depend on the stack or the player, so all players
     * see the same base item.
     */
    @Override
    public class_1792 getPolymerItem(class_1799 stack, PacketContext context) {
        // The class comment names this client-side item as the vanilla written_book. That base
        // item lets the client open a book screen from the content component set in
        // modifyBasePolymerItemStack. The model id from getPolymerItemModel then replaces its
        // icon.
        return class_1802.field_8360;
    }

    /**
     * The model id lives in the "brivalin" namespace, so the client draws the handbook texture
     * instead of the plain vanilla book icon.
     */
    @Override
    public class_2960 getPolymerItemModel(class_1799 stack, PacketContext context) {
        return class_2960.method_60655("brivalin", "digital_chest_guide");
    }

    /**
     * Runs on the stack Polymer builds for the client (out), not on the server stack, so these
     * components exist only in what players see. The server-side stack never carries the book
     * content component.
     */
    @Override
    public void modifyBasePolymerItemStack(class_1799 out, class_1799 stack, PacketContext context) {
        // Sets a fixed styled name on the client copy with two formatting codes, so the displayed
        // name stays the same whatever the server stack holds.
        out.method_57379(class_9334.field_50239,
                class_2561.method_43470("Digital Chests Handbook")
                        .method_27695(class_124.field_1077, class_124.field_1067));
        // Puts the shared pages on the client stack. Without this write the client would have a
        // book item but no page data to show when the screen opens.
        out.method_57379(class_9334.field_49606, BOOK_CONTENT);
    }

    /**
     * Handles use of the item in a hand. The book screen is shown on the client, so the server's
     * only job is to tell that player's client to open the book held in the given hand.
     */
    @Override
    public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        // Both conditions must hold: the call runs on the server side, and the player is a
        // class_3222, whose connection can send packets. A client-side call, or any other player
        // type, skips sending.
        if (!level.method_8608() && player instanceof class_3222 sp) {
            // The packet carries only the hand. The client reads the title and pages from the
            // stack in that hand, which is the client copy that modifyBasePolymerItemStack filled
            // in, so no page data is sent here.
            sp.field_13987.method_14364(new class_3895(hand));
            // Result returned once the open-book packet has been sent from the server side.
            return class_1269.field_52422;
        }
        // Result for every other case, including the client-side call and any player that is not a
        // class_3222; no packet is sent on this path.
        return class_1269.field_5812;
    }

    // ── Page builder with hover interactions ────────────────────────

    private static class_9302 buildBookContent() {
        // Page order in this list becomes the book's page order. Index 0 is page 1, so the page
        // numbers in tocEntry and pageLink calls refer to list position plus one.
        List<class_2561> pages = buildPages();
        // The book content value stores each page as a class_9262, so every plain page component
        // is wrapped before it is handed over.
        List<class_9262<class_2561>> filterablePages = new ArrayList<>();
        // Walks the pages in list order, which keeps page numbering identical to the order in
        // which buildPages added them.
        for (class_2561 page : pages) {
            // Wraps each page on its own with method_57137, the same call used for the title
            // below. No separate alternate text is given for any page.
            filterablePages.add(class_9262.method_57137(page));
        }
        // Title and author come from fixed literals, the generation argument is 0 and the last
        // flag is true. The result is built once and stored in BOOK_CONTENT by the static
        // initializer.
        return new class_9302(
                class_9262.method_57137("Digital Chests Handbook"),
                "Digital Chests", 0, filterablePages, true);
    }

    /**
     * Returns exactly fifteen pages, in the order added. Link targets are hardcoded one-based
     * positions. For example, tocEntry "Tier System" targets 4, and "Tier System" is the fourth
     * add call (index 3); pageLink "[modes p.10]" on page 9 targets the tenth add. If a page is
     * inserted, removed or reordered, every later target number must be updated, or links and the
     * contents pages will jump to the wrong page.
     */
    private static List<class_2561> buildPages() {
        // A fresh mutable list is used because the pages are appended one by one below. Only
        // buildBookContent reads it, and buildBookContent only runs while BOOK_CONTENT is being
        // initialized.
        List<class_2561> pages = new ArrayList<>();

        // ── Page 1: Title & Table of Contents ──
        pages.add(class_2561.method_43473()
                .method_10852(BookBuilder.heading("Digital Chests Handbook"))
                .method_10852(BookBuilder.tocEntry("Digital Chest", 3, "Infinite storage, tiers, holograms"))
                .method_10852(BookBuilder.tocEntry("Tier System", 4, "Iron → Netherite upgrades"))
                .method_10852(BookBuilder.tocEntry("Color Channels", 5, "Link chests by dye color"))
                .method_10852(BookBuilder.tocEntry("Private Chests", 6, "Per-player private channels"))
                .method_10852(BookBuilder.tocEntry("Metal Chests", 7, "Iron, Gold, Diamond chests"))
                .method_10852(BookBuilder.tocEntry("Digital Key", 8, "Remote chest access"))
                .method_10852(BookBuilder.tocEntry("Quantum Hopper", 9, "Automation block"))
                .method_10852(BookBuilder.tocEntry("Hopper Modes", 10, "Input, Extract, Stock"))
        );

        // ── Page 2: continued TOC ──
        pages.add(class_2561.method_43473()
                .method_10852(BookBuilder.tocEntry("GUI Features", 11, "Sort, search, craft, deposit"))
                .method_10852(BookBuilder.tocEntry("Crafting Terminal", 12, "In-chest crafting grid"))
                .method_10852(BookBuilder.tocEntry("Recipes", 13, "All crafting recipes"))
                .method_10852(BookBuilder.tocEntry("Pipe Integration", 14, "Fabric Transfer API compat"))
                .method_10852(BookBuilder.tocEntry("Quantum Furnace", 15, "Channel smelting automation"))
                .method_10852(class_2561.method_43470("\n\n").method_27692(class_124.field_1074))
                .method_10852(class_2561.method_43470("Hover text for extra detail!")
                        .method_27695(class_124.field_1063, class_124.field_1056))
        );

        // ── Page 3: Digital Chest overview ──
        pages.add(class_2561.method_43473()
                .method_10852(BookBuilder.heading("Digital Chest"))
                .method_10852(class_2561.method_43470("Infinite server-side storage.\n").method_27692(class_124.field_1074))
                .method_10852(class_2561.method_43470("Each slot holds one item type with a ").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.hoverDetail("long count", class_124.field_1064,
                        class_2561.method_43470("Java long = up to 9.2 quintillion.\nPractically unlimited storage.")))
                .method_10852(class_2561.method_43470(" (billions+).\n\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.bulletHover("4 upgrade tiers", class_2561.method_43470("Iron → Diamond → Emerald → Netherite\nMore item types per tier")))
                .method_10852(BookBuilder.bulletHover("16 dye colors", class_2561.method_43470("Right-click with dye to color.\nPaper to remove color.\nMust unlink before removing dye.")))
                .method_10852(BookBuilder.bulletHover("Hologram label", class_2561.method_43470("Floating text above chest showing\ncontents summary. Toggle in GUI.")))
                .method_10852(BookBuilder.bullet("Retains inventory when broken"))
                .method_10852(class_2561.method_43470("\nAppears as Ender Chest on client.").method_27695(class_124.field_1080, class_124.field_1056))
                .method_10852(BookBuilder.backLink())
        );

        // ── Page 4: Tier System ──
        pages.add(class_2561.method_43473()
                .method_10852(BookBuilder.heading("Tier System"))
                .method_10852(class_2561.method_43470("Upgrade in-GUI with materials:\n\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.hoverDetail("Iron (base)", class_124.field_1080,
                        class_2561.method_43470("90 item types, 2 pages\nDefault tier, no upgrade needed")))
                .method_10852(class_2561.method_43470(" — 90 types\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.hoverDetail("Diamond", class_124.field_1075,
                        class_2561.method_43470("450 item types, 10 pages\nUpgrade: 1× Diamond")))
                .method_10852(class_2561.method_43470(" — 450 types\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.hoverDetail("Emerald", class_124.field_1060,
                        class_2561.method_43470("1,800 item types, 40 pages\nUpgrade: 1× Emerald")))
                .method_10852(class_2561.method_43470(" — 1,800 types\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.hoverDetail("Netherite", class_124.field_1064,
                        class_2561.method_43470("Unlimited item types, ∞ pages\nUpgrade: 1× Nether Star")))
                .method_10852(class_2561.method_43470(" — Unlimited!\n\n").method_27692(class_124.field_1074))
                .method_10852(class_2561.method_43470("Click the tier button in the GUI\nwith materials in your inventory.")
                        .method_27695(class_124.field_1062, class_124.field_1056))
                .method_10852(BookBuilder.backLink())
        );

        // ── Page 5: Color Channels ──
        pages.add(class_2561.method_43473()
                .method_10852(BookBuilder.heading("Color Channels"))
                .method_10852(class_2561.method_43470("16 color channels — one per dye.\n\n").method_27692(class_124.field_1074))
                .method_10852(class_2561.method_43470("1. ").method_27692(class_124.field_1065))
                .method_10852(BookBuilder.hoverDetail("Dye the chest", class_124.field_1074,
                        class_2561.method_43470("Right-click chest with any dye.\nPaper removes color (unlink first).")))
                .method_10852(class_2561.method_43470("\n").method_27692(class_124.field_1074))
                .method_10852(class_2561.method_43470("2. ").method_27692(class_124.field_1065))
                .method_10852(BookBuilder.hoverDetail("Link with Ender Pearl", class_124.field_1074,
                        class_2561.method_43470("Right-click dyed chest with Ender Pearl.\nLocal items merge into shared channel.\nAll linked chests share the same pool.")))
                .method_10852(class_2561.method_43470("\n").method_27692(class_124.field_1074))
                .method_10852(class_2561.method_43470("3. ").method_27692(class_124.field_1065))
                .method_10852(class_2561.method_43470("All linked chests of the same\n   color share one storage pool!\n\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.hoverDetail("Unlink:", class_124.field_1065,
                        class_2561.method_43470("Ender Pearl again on a linked chest.\nReverts to local storage.")))
                .method_10852(class_2561.method_43470(" Ender Pearl again\n").method_27692(class_124.field_1074))
                .method_10852(class_2561.method_43470("Thread-safe for multiplayer!").method_27695(class_124.field_1080, class_124.field_1056))
                .method_10852(BookBuilder.backLink())
        );

        // ── Page 6: Private Chests ──
        pages.add(class_2561.method_43473()
                .method_10852(BookBuilder.heading("Private Chests"))
                .method_10852(class_2561.method_43470("Linked chests can be privatized.\n\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.hoverDetail("Privatize:", class_124.field_1065,
                        class_2561.method_43470("Shift-right-click a dyed,\nlinked chest with a Digital Key.\nCreates a private channel just for you.")))
                .method_10852(class_2561.method_43470(" Shift-right-click key on\ndyed linked chest\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.hoverDetail("Un-privatize:", class_124.field_1065,
                        class_2561.method_43470("Owner shift-right-clicks again\nwith a Digital Key to make it\npublic.")))
                .method_10852(class_2561.method_43470(" Shift-right-click again\n\nto remove\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.bullet("16 private channels per player"))
                .method_10852(BookBuilder.bulletHover("Whitelist GUI", class_2561.method_43470("Click online player heads to\ngrant or revoke access.")))
                .method_10852(BookBuilder.bullet("Owner + whitelisted can access"))
                .method_10852(BookBuilder.pageLink("[keys p.8]", 8))
                .method_10852(BookBuilder.backLink())
        );

        // ── Page 7: Metal Chests ──
        pages.add(class_2561.method_43473()
                .method_10852(BookBuilder.heading("Metal Chests"))
                .method_10852(class_2561.method_43470("Vanilla-style chests, bigger!\n\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.hoverDetail("Iron Chest", class_124.field_1080,
                        class_2561.method_43470("36 slots (4 rows of 9)\nRecipe: 8 Iron Ingot + Chest")))
                .method_10852(class_2561.method_43470(" — 36 slots (4×9)\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.hoverDetail("Gold Chest", class_124.field_1065,
                        class_2561.method_43470("45 slots (5 rows of 9)\nRecipe: 8 Gold Ingot + Iron Chest")))
                .method_10852(class_2561.method_43470(" — 45 slots (5×9)\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.hoverDetail("Diamond Chest", class_124.field_1075,
                        class_2561.method_43470("54 slots (6 rows of 9)\nRecipe: 8 Diamond + Gold Chest")))
                .method_10852(class_2561.method_43470(" — 54 slots (6×9)\n\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.bulletHover("Ender Pearl upgrade", class_2561.method_43470("Right-click with Ender Pearl to make\nthe chest retain inventory when broken.")))
                .method_10852(BookBuilder.bullet("Compatible with hoppers & pipes"))
                .method_10852(BookBuilder.pageLink("[recipes p.13]", 13))
                .method_10852(BookBuilder.backLink())
        );

        // ── Page 8: Digital Key & Quantum Key ──
        pages.add(class_2561.method_43473()
                .method_10852(BookBuilder.heading("Digital & Quantum Key"))
                .method_10852(class_2561.method_43470("✦ ").method_27692(class_124.field_1065))
                .method_10852(BookBuilder.hoverDetail("Digital Key", class_124.field_1074,
                        class_2561.method_43470("Soulbound — kept on death!\nRight-click air: opens last-used\nDigital Chest remotely.\n/key command for remote access.\nSame dimension only.")))
                .method_10852(class_2561.method_43470(" — remote access\n\n").method_27692(class_124.field_1074))
                .method_10852(class_2561.method_43470("✦ ").method_27692(class_124.field_1064))
                .method_10852(BookBuilder.hoverDetail("Quantum Key", class_124.field_1074,
                        class_2561.method_43470("Extends Digital Key.\nCross-dimensional access!\nForce-loads target chunk.\nAppears as Ominous Trial Key.")))
                .method_10852(class_2561.method_43470(" — cross-dimension!\n\n").method_27692(class_124.field_1074))
                .method_10852(class_2561.method_43470("Both keys are soulbound and tinted\nto match their bound chest color.\n\n").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470("Use on chest to bind.\nRight-click air to open remotely.")
                        .method_27695(class_124.field_1062, class_124.field_1056))
                .method_10852(BookBuilder.backLink())
        );

        // ── Page 9: Quantum Hopper ──
        pages.add(class_2561.method_43473()
                .method_10852(BookBuilder.heading("Quantum Hopper"))
                .method_10852(class_2561.method_43470("Automation block for Digital Chest\ncolor channel networks.\n\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.bulletHover("6 facing directions", class_2561.method_43470("UP, DOWN, N, S, E, W\nSneak + Stick to rotate")))
                .method_10852(BookBuilder.bulletHover("3 operating modes", class_2561.method_43470("INPUT, EXTRACT, STOCK\nStick to cycle modes")))
                .method_10852(BookBuilder.bullet("9-slot item filter (whitelist)"))
                .method_10852(BookBuilder.bulletHover("Colored dot overlay", class_2561.method_43470("Shows the active color channel\non the hopper face.")))
                .method_10852(class_2561.method_43470("\nConfig: Dye = channel,\nEnder Pearl = link, Stick = mode\n").method_27695(class_124.field_1062, class_124.field_1056))
                .method_10852(BookBuilder.pageLink("[modes p.10]", 10))
                .method_10852(class_2561.method_43470(" ").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.pageLink("[furnace p.15]", 15))
                .method_10852(BookBuilder.backLink())
        );

        // ── Page 10: Hopper Modes ──
        pages.add(class_2561.method_43473()
                .method_10852(BookBuilder.heading("Hopper Modes"))
                .method_10852(BookBuilder.hoverDetail("INPUT (Green)", class_124.field_1060,
                        class_2561.method_43470("Extracts items from the block\nabove the hopper.\nDeposits into color channel.")))
                .method_10852(class_2561.method_43470("\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.hoverDetail("EXTRACT (Orange)", class_124.field_1065,
                        class_2561.method_43470("Pulls items from color channel.\nExports to block in facing direction.")))
                .method_10852(class_2561.method_43470("\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.hoverDetail("STOCK (Cyan)", class_124.field_1062,
                        class_2561.method_43470("Keeps target inventory stocked.\nRequires filters to be set.\nPer-slot stock: 1–576 items.")))
                .method_10852(class_2561.method_43470("\n\n").method_27692(class_124.field_1074))
                .method_10852(class_2561.method_43470("Transfer rates by tier:\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.hoverDetail("Iron: 1/8t", class_124.field_1080, class_2561.method_43470("1 item every 8 ticks")))
                .method_10852(class_2561.method_43470(" → ").method_27692(class_124.field_1080))
                .method_10852(BookBuilder.hoverDetail("Diamond: 4/6t", class_124.field_1075, class_2561.method_43470("4 items every 6 ticks")))
                .method_10852(class_2561.method_43470("\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.hoverDetail("Emerald: 16/4t", class_124.field_1060, class_2561.method_43470("16 items every 4 ticks")))
                .method_10852(class_2561.method_43470(" → ").method_27692(class_124.field_1080))
                .method_10852(BookBuilder.hoverDetail("Netherite: 64/2t", class_124.field_1064, class_2561.method_43470("64 items every 2 ticks!")))
                .method_10852(BookBuilder.backLink())
        );

        // ── Page 11: GUI Features ──
        pages.add(class_2561.method_43473()
                .method_10852(BookBuilder.heading("GUI Features"))
                .method_10852(class_2561.method_43470("Digital Chest GUI:\n\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.bulletHover("45 slots per page", class_2561.method_43470("K/M/B count formatting.\nPage arrows to navigate.")))
                .method_10852(BookBuilder.bulletHover("Sort modes", class_2561.method_43470("Name (A→Z), Count (high→low),\nMod (by namespace).\nPersisted per-player.")))
                .method_10852(BookBuilder.bulletHover("Search", class_2561.method_43470("Anvil-based text input.\nFilters items by name.")))
                .method_10852(BookBuilder.bulletHover("Deposit All", class_2561.method_43470("Deposits all matching items\nfrom your inventory.")))
                .method_10852(BookBuilder.bulletHover("Hologram toggle", class_2561.method_43470("Show/hide floating label\nabove the chest.")))
                .method_10852(class_2561.method_43470("\nClick: withdraw stack\nRight-click: withdraw 1")
                        .method_27695(class_124.field_1080, class_124.field_1056))
                .method_10852(BookBuilder.backLink())
        );

        // ── Page 12: Crafting Terminal ──
        pages.add(class_2561.method_43473()
                .method_10852(BookBuilder.heading("Crafting Terminal"))
                .method_10852(class_2561.method_43470("In-chest 3×3 crafting grid!\n\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.bullet("Drag items from storage to grid"))
                .method_10852(BookBuilder.bulletHover("Live recipe resolution", class_2561.method_43470("Result preview updates live\nas you place ingredients.")))
                .method_10852(BookBuilder.bulletHover("Shift-click result", class_2561.method_43470("Crafts as many as possible\nin one click (craft-all).")))
                .method_10852(BookBuilder.bullet("Search filters storage display"))
                .method_10852(class_2561.method_43470("\nAccess via the crafting table\nicon in the Digital Chest GUI.").method_27695(class_124.field_1062, class_124.field_1056))
                .method_10852(BookBuilder.backLink())
        );

        // ── Page 13: Recipes ──
        pages.add(class_2561.method_43473()
                .method_10852(BookBuilder.heading("Recipes"))
                .method_10852(BookBuilder.hoverDetail("Digital Chest", class_124.field_1065,
                        class_2561.method_43470("6 Obsidian + 2 Diamond + Ender Chest\nShaped")))
                .method_10852(class_2561.method_43470("\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.hoverDetail("Iron Chest", class_124.field_1065,
                        class_2561.method_43470("8 Iron Ingot + Chest\nShaped")))
                .method_10852(class_2561.method_43470("\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.hoverDetail("Gold Chest", class_124.field_1065,
                        class_2561.method_43470("8 Gold Ingot + Iron Chest\nShaped")))
                .method_10852(class_2561.method_43470("\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.hoverDetail("Diamond Chest", class_124.field_1065,
                        class_2561.method_43470("8 Diamond + Gold Chest\nShaped")))
                .method_10852(class_2561.method_43470("\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.hoverDetail("Digital Key", class_124.field_1065,
                        class_2561.method_43470("Trial Key + Ender Pearl + 3 Iron Ingot\nShaped")))
                .method_10852(class_2561.method_43470("\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.hoverDetail("Quantum Key", class_124.field_1065,
                        class_2561.method_43470("Smithing: Netherite Template +\nDigital Key + Netherite Ingot")))
                .method_10852(class_2561.method_43470("\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.hoverDetail("Quantum Hopper", class_124.field_1065,
                        class_2561.method_43470("2 Ender Pearl + Ender Eye +\n3 Diamond + Hopper\nShaped")))
                .method_10852(class_2561.method_43470("\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.hoverDetail("Quantum Furnace", class_124.field_1065,
                        class_2561.method_43470("2 Ender Pearl + Ender Eye +\n2 Quantum Hopper + Blast Furnace +\nObsidian + Diamond\nShaped")))
                .method_10852(class_2561.method_43470("\n\n").method_27692(class_124.field_1074))
                .method_10852(class_2561.method_43470("Hover each for ingredients!")
                        .method_27695(class_124.field_1063, class_124.field_1056))
                .method_10852(BookBuilder.backLink())
        );

        // ── Page 14: Pipe Integration ──
        pages.add(class_2561.method_43473()
                .method_10852(BookBuilder.heading("Pipe Integration"))
                .method_10852(class_2561.method_43470("All blocks support Fabric\nTransfer API:\n\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.bulletHover("Digital Chest", class_2561.method_43470("Custom BrivaLinItemStorage.\nFull transaction rollback support.")))
                .method_10852(BookBuilder.bulletHover("Metal Chests", class_2561.method_43470("Standard InventoryStorage wrapper.\nWorks with vanilla hoppers.")))
                .method_10852(BookBuilder.bulletHover("Quantum Hopper", class_2561.method_43470("QuantumHopperItemStorage.\nBridge between channels and pipes.")))
                .method_10852(BookBuilder.bulletHover("Quantum Furnace", class_2561.method_43470("QuantumFurnaceItemStorage.\nImports smeltables + fuel,\nthen exports cooked results.")))
                .method_10852(class_2561.method_43470("\nCompatible with Polymer Pipes,\nvanilla hoppers, and any mod\nusing Fabric Transfer API.")
                        .method_27695(class_124.field_1080, class_124.field_1056))
                .method_10852(BookBuilder.backLink())
        );

        // ── Page 15: Quantum Furnace ──
        pages.add(class_2561.method_43473()
                .method_10852(BookBuilder.heading("Quantum Furnace"))
                .method_10852(class_2561.method_43470("Networked smelting for linked\nDigital Chest color channels.\n\n").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.bulletHover("Vanilla furnace recipes", class_2561.method_43470("Uses normal smelting recipes.\nPulls ingredients from the linked channel.")))
                .method_10852(BookBuilder.bulletHover("3 filter rows", class_2561.method_43470("Top: import smeltables\nMiddle: fuel filter\nBottom: export whitelist")))
                .method_10852(BookBuilder.bulletHover("3 operating modes", class_2561.method_43470("AUTO: import + smelt + export\nIMPORT: import + smelt only\nEXPORT: smelt + export only")))
                .method_10852(BookBuilder.bulletHover("Block controls", class_2561.method_43470("Dye = set channel\nEnder Pearl = link/unlink\nStick = cycle mode\nSneak+Stick = rotate")))
                .method_10852(BookBuilder.bulletHover("Open / configure", class_2561.method_43470("Right-click: furnace GUI\nSneak+right-click: side I/O config")))
                .method_10852(class_2561.method_43470("\nUses linked channel tier for transfer and smelt speed.")
                        .method_27695(class_124.field_1080, class_124.field_1056))
                .method_10852(class_2561.method_43470(" ").method_27692(class_124.field_1074))
                .method_10852(BookBuilder.pageLink("[recipes p.13]", 13))
                .method_10852(BookBuilder.backLink())
        );

        // Hands back the fifteen pages in insertion order. The contents entries on the first two
        // pages point at 3 through 15, which covers every later page once, so the book has no page
        // beyond 15 for any link to reach.
        return pages;
    }
}
