/*
 * Builds a 54-slot chest-style screen that shows one QuantumFurnaceBlockEntity's state and edits
 * it through click callbacks. refreshDisplay rewrites every slot from fresh furnace reads, row by
 * row: the processing row, the info row, three rows of nine filters, and a control bar. Each
 * callback changes the furnace and then calls refreshDisplay again, so the icons and the states
 * captured in the lambdas are rebuilt after every action. onTick also rebuilds the screen every
 * tenth world tick, so progress percentages keep moving while nobody clicks. The screen holds no
 * copy of furnace state, only the furnace reference.
 */
package com.brivalin.gui;

import com.brivalin.block.QuantumFurnaceBlockEntity;
import com.brivalin.block.QuantumFurnaceMode;
import com.brivalin.storage.ChestTier;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.Locale;

import net.minecraft.class_11719;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_5250;

/**
 * GUI for the Quantum Furnace.
 *
 * Layout (row / slots):
 * 0  : [Link] [Mode] [Filler] [Input] [Cook status] [Output] [Filler] [Fuel] [Tier]
 * 1  : [Enable/pause] [Network speed] [Filler] [Clear Smelt Input] [Burn status] [Filler] [Filler] [Clear Fuel Input] [Filler]
 * 2  : Smelt Filter slots (9 filters)
 * 3  : Fuel Filter slots (9 filters)
 * 4  : Export Filter slots (9 filters)
 * 5  : Clear Smelt | Clear Fuel | Clear Export | [Filler x5] | Close
 */
public class QuantumFurnaceGui extends SimpleGui {

    /**
     * Text of the first title segment, which updateTitle renders in UI_FONT ahead of the visible
     * caption.
     */
    private static final String HD_BG_CHAR = "";

    /**
     * Font identifier brivalin:ui_font, used only by the first title segment.
     */
    private static final class_11719 UI_FONT = new class_11719.class_11721(
            class_2960.method_60655("brivalin", "ui_font")
    );

    /**
     * Every read and write in this GUI goes through this reference, so each rebuild shows the
     * furnace's current values.
     */
    private final QuantumFurnaceBlockEntity furnace;

    // ── Construction ─────────────────────────────────────────────────────────

    public QuantumFurnaceGui(class_3222 player, QuantumFurnaceBlockEntity furnace) {
        // The slot indices used below run from 0 to 53, so this menu type must offer at least 54
        // slots.
        super(class_3917.field_17327, player, false);
        this.furnace = furnace;
        // Title and slots are filled in before open() is called, so the player never sees an empty
        // screen.
        updateTitle();
        refreshDisplay();
    }

    /**
     * Each call creates a new GUI instance bound to the given player and furnace, then opens it.
     */
    public static void open(class_3222 player, QuantumFurnaceBlockEntity furnace) {
        new QuantumFurnaceGui(player, furnace).open();
    }

    // ── Title ─────────────────────────────────────────────────────────────────

    private void updateTitle() {
        // May be null; then the title is only the caption, with no bracketed colour name.
        class_1767 color = furnace.getChannelColor();
        class_5250 title = class_2561.method_43473()
                .method_10852(class_2561.method_43470(HD_BG_CHAR)
                        .method_27694(s -> s.method_27704(UI_FONT).method_36139(0xFFFFFF)))
                .method_10852(class_2561.method_43470("⚡ Quantum Furnace")
                        .method_27694(s -> s.method_36139(0xFF6622)));
        if (color != null) {
            title.method_10852(class_2561.method_43470(" [")
                    .method_10852(class_2561.method_43471("color.minecraft." + color.method_7792())
                            .method_27694(s -> s.method_36139(color.method_16357()).method_10982(true)))
                    .method_10852(class_2561.method_43470("]"))
                    .method_27694(s -> s.method_36139(0x666666)));
        }
        // updateTitle runs from the constructor and again after a link click.
        setTitle(title);
    }

    // ── Display ───────────────────────────────────────────────────────────────

    public void refreshDisplay() {
        // Rewrites all 54 slots: 0-8 here, 9-17 in the info row, 18-44 as filters, 45-53 as the
        // control bar; each call replaces every callback with one that captures the current state.
        buildProcessingRow();
        buildInfoRow();
        buildFilterRows();
        buildControlBar();
    }

    // ── Row 0: Processing chain ───────────────────────────────────────────────
    // [0] Link  [1] Mode  [2] Filler  [3] SmeltIn  [4] Cook%  [5] SmeltOut  [6] Filler  [7] Fuel  [8] Tier

    private void buildProcessingRow() {
        // Captured once per rebuild; the link callback toggles from this value, not from a fresh
        // read.
        boolean linked = furnace.isLinked();

        // [0] Link toggle
        setSlot(0, new GuiElementBuilder(linked ? class_1802.field_8449 : class_1802.field_8634)
                .setName(class_2561.method_43470("Link: ")
                        .method_10852(class_2561.method_43470(linked ? "LINKED" : "UNLINKED")
                                .method_27694(s -> s.method_36139(linked ? 0x55FF55 : 0xFF5555).method_10982(true))))
                .addLoreLine(class_2561.method_43470(linked ? "Click to unlink" : "Set color + click to link")
                        .method_27694(s -> s.method_36139(0x666666)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    // Linking needs a channel colour, so the click does nothing while unlinked
                    // with no colour; unlinking always goes through.
                    if (!linked && furnace.getChannelColor() == null) return;
                    // Title and slots are redrawn right after the toggle so the new link state
                    // shows at once.
                    furnace.setLinked(!linked);
                    updateTitle();
                    refreshDisplay();
                })
                .build());

        // [1] Mode cycle
        QuantumFurnaceMode mode = furnace.getMode();
        // The name and lore use the mode read above; the callback reads the mode again, so it
        // advances from the furnace's current mode.
        setSlot(1, new GuiElementBuilder(class_1802.field_16306)
                .setName(class_2561.method_43470("Mode: ")
                        .method_10852(class_2561.method_43470(mode.getDisplayName().toUpperCase())
                                .method_27694(s -> s.method_36139(mode.getColor()).method_10982(true))))
                .addLoreLine(class_2561.method_43470(mode.getDescription())
                        .method_27694(s -> s.method_36139(0xAAAAAA)))
                .addLoreLine(class_2561.method_43470("Click to cycle")
                        .method_27694(s -> s.method_36139(0x666666)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    // next() is called on QuantumFurnaceMode; the GUI does not know the order in
                    // which modes cycle.
                    furnace.setMode(furnace.getMode().next());
                    refreshDisplay();
                })
                .build());

        // [2] Filler
        setFillerPane(2);

        // [3] Smelt Input — placeholder item while empty
        class_1799 input = furnace.getInputSlot();
        // The slot shows the input item itself, or a placeholder item while the input stack is
        // empty; this slot has no callback, so clicks do nothing.
        setSlot(3, new GuiElementBuilder(input.method_7960() ? class_1802.field_8196 : input.method_7909())
                .setName(class_2561.method_43470("▼ Input").method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                .addLoreLine(class_2561.method_43470(
                                input.method_7960() ? "Empty" : input.method_7964().getString() + "" + input.method_7947())
                        .method_27694(s -> s.method_36139(input.method_7960() ? 0x555555 : 0xFFFFFF)))
                .hideDefaultTooltip()
                .setCount(Math.max(1, Math.min(input.method_7947(), 99)))
                .build());

        // [4] Cook progress
        int cookPct = furnace.getCookProgressPercent();
        // Any cook progress above zero picks the active icon and a bold name; at zero the slot
        // reads Idle.
        setSlot(4, new GuiElementBuilder(cookPct > 0 ? class_1802.field_8236 : class_1802.field_8107)
                .setName(class_2561.method_43470(cookPct > 0 ? "▶ Smelting " + cookPct + "%" : "● Idle")
                        .method_27694(s -> s.method_36139(cookPct > 0 ? 0x55FF55 : 0x555555).method_10982(cookPct > 0)))
                .setCount(Math.max(1, Math.min(cookPct, 99)))
                .hideDefaultTooltip()
                .build());

        // [5] Smelt Output
        class_1799 output = furnace.getOutputSlot();
        // Same pattern as the input slot: the real output item, or a placeholder while empty.
        setSlot(5, new GuiElementBuilder(output.method_7960() ? class_1802.field_8761 : output.method_7909())
                .setName(class_2561.method_43470("▲ Output").method_27694(s -> s.method_36139(0xFFAA55).method_10982(true)))
                .addLoreLine(class_2561.method_43470(
                                output.method_7960() ? "Empty" : output.method_7964().getString() + "" + output.method_7947())
                        .method_27694(s -> s.method_36139(output.method_7960() ? 0x555555 : 0xFFFFFF)))
                .hideDefaultTooltip()
                .setCount(Math.max(1, Math.min(output.method_7947(), 99)))
                .build());

        // [6] Filler
        setFillerPane(6);

        // [7] Fuel slot
        class_1799 fuel = furnace.getFuelSlot();
        // Read once and used both for the icon choice and the Burn lore line.
        int burnPct = furnace.getBurnProgressPercent();
        // Three cases: a non-empty fuel stack shows its own item; an empty one shows one
        // placeholder while burn progress is above zero and another when it is zero.
        setSlot(7, new GuiElementBuilder(fuel.method_7960() ? (burnPct > 0 ? class_1802.field_8814 : class_1802.field_8665) : fuel.method_7909())
                .setName(class_2561.method_43470("♨ Fuel").method_27694(s -> s.method_36139(0xFFAA00).method_10982(true)))
                .addLoreLine(class_2561.method_43470(
                                fuel.method_7960() ? "Empty" : fuel.method_7964().getString() + "" + fuel.method_7947())
                        .method_27694(s -> s.method_36139(fuel.method_7960() ? 0x555555 : 0xFFFFFF)))
                .addLoreLine(class_2561.method_43470("Burn: " + burnPct + "%")
                        .method_27694(s -> s.method_36139(burnPct > 0 ? 0xFFAA00 : 0x555555)))
                .hideDefaultTooltip()
                .setCount(Math.max(1, Math.min(fuel.method_7947(), 99)))
                .build());

        // [8] Tier — icon depends on the effective tier
        ChestTier tier = furnace.getEffectiveTier();
        // A switch expression over an enum with no default must cover every constant, so a new
        // ChestTier constant needs a case here or this will not compile.
        class_1792 tierItem = switch (tier) {
            case IRON -> class_1802.field_8620;
            case DIAMOND -> class_1802.field_8477;
            case EMERALD -> class_1802.field_8687;
            case NETHERITE -> class_1802.field_8137;
        };
        // Shows transfer and smelt figures from the same furnace getters the Network Speed slot
        // uses, and glows to set it apart.
        setSlot(8, new GuiElementBuilder(tierItem)
                .setName(class_2561.method_43470("⭐ Tier: ")
                        .method_10852(class_2561.method_43470(tier.getDisplayName())
                                .method_27694(s -> s.method_36139(tier.getColor()).method_10982(true))))
                .addLoreLine(class_2561.method_43470(
                                "Transfer: " + furnace.getTransferRate() + " items/" + furnace.getTransferInterval() + "")
                        .method_27694(s -> s.method_36139(0xAAAAAA)))
                .addLoreLine(class_2561.method_43470("Smelt: " + formatSmeltRate() + " items/s (" + furnace.getCookTimeTotalTicks() + "t/item)")
                        .method_27694(s -> s.method_36139(0xFFAA55)))
                .addLoreLine(class_2561.method_43470("Synced from linked channel")
                        .method_27694(s -> s.method_36139(0x666666)))
                .hideDefaultTooltip()
                .glow()
                .build());
    }

    // ── Row 1: Info, burn status, eject buttons ──────────────────────────────
    // [9] Enable  [10] Speed  [11] Filler  [12] EjectInput  [13] BurnStatus  [14] Filler  [15] Filler  [16] EjectFuel  [17] Filler

    private void buildInfoRow() {
        // [9] Enable/disable toggle
        boolean enabled = furnace.isEnabled();
        // The callback reads isEnabled() again rather than using the captured flag, so a click
        // always inverts the furnace's current value.
        setSlot(9, new GuiElementBuilder(enabled ? class_1802.field_8131 : class_1802.field_8264)
                .setName(class_2561.method_43470("Furnace: ")
                        .method_10852(class_2561.method_43470(enabled ? "ACTIVE" : "PAUSED")
                                .method_27694(s -> s.method_36139(enabled ? 0x55FF55 : 0xFF5555).method_10982(true))))
                .addLoreLine(class_2561.method_43470("Click to toggle").method_27694(s -> s.method_36139(0x666666)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    furnace.setEnabled(!furnace.isEnabled());
                    refreshDisplay();
                })
                .build());

        // [10] Speed info
        ChestTier tier = furnace.getEffectiveTier();
        // Display only, with no callback; it restates the furnace's rate, interval, smelt rate and
        // effective tier.
        setSlot(10, new GuiElementBuilder(class_1802.field_8557)
                .setName(class_2561.method_43470("Network Speed").method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                .addLoreLine(class_2561.method_43470("Rate: " + furnace.getTransferRate() + " items/op")
                        .method_27694(s -> s.method_36139(0x55FF55)))
                .addLoreLine(class_2561.method_43470("Interval: " + furnace.getTransferInterval() + " ticks")
                        .method_27694(s -> s.method_36139(0xFFFF55)))
                .addLoreLine(class_2561.method_43470("Smelt: " + formatSmeltRate() + " items/s")
                        .method_27694(s -> s.method_36139(0xFFAA55)))
                .addLoreLine(class_2561.method_43470("Tier: " + tier.getDisplayName())
                        .method_27694(s -> s.method_36139(tier.getColor())))
                .hideDefaultTooltip()
                .build());

        // [11] Filler
        setFillerPane(11);

        // [12] Clear Smelt Input — returns the input stack to the linked channel
        class_1799 input = furnace.getInputSlot();
        // Controls only the icon and lore; the callback below still calls ejectInputToNetwork and
        // leaves the decision to the furnace.
        boolean canEjectInput = !input.method_7960() && furnace.isLinked() && furnace.getChannelColor() != null;
        setSlot(12, new GuiElementBuilder(canEjectInput ? class_1802.field_8077 : class_1802.field_8871)
                .setName(class_2561.method_43470("Clear Smelt Input").method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                .addLoreLine(class_2561.method_43470(
                                canEjectInput ? "Click to return input stack to linked channel" :
                                input.method_7960() ? "No smelt input to clear" : "Link the furnace first")
                        .method_27694(s -> s.method_36139(canEjectInput ? 0xAAAAAA : 0x666666)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    // Runs only when the player's world is a class_3218, and redraws only when the
                    // eject call returns true; a false return leaves the screen unchanged.
                    if (player.method_51469() instanceof class_3218 serverLevel && furnace.ejectInputToNetwork(serverLevel)) refreshDisplay();
                })
                .build());

        // [13] Burn status
        int burnPct = furnace.getBurnProgressPercent();
        // isBurning() is called separately for the icon, the name, the colour and the bold flag,
        // so all four reflect the furnace at build time.
        setSlot(13, new GuiElementBuilder(furnace.isBurning() ? class_1802.field_8183 : class_1802.field_8054)
                .setName(class_2561.method_43470(furnace.isBurning() ? "🔥 Burning " + burnPct + "%" : "No Fuel")
                        .method_27694(s -> s.method_36139(furnace.isBurning() ? 0xFFAA00 : 0x555555)
                                .method_10982(furnace.isBurning())))
                .setCount(Math.max(1, Math.min(burnPct, 99)))
                .hideDefaultTooltip()
                .build());

        // [14]-[15] Fillers
        setFillerPane(14);
        // Slots 14 and 15 are both filler, as the row layout requires.
        setFillerPane(15);

        // [16] Clear Fuel Input — returns the fuel stack to the linked channel
        class_1799 fuel = furnace.getFuelSlot();
        // Same three checks as for the input: a non-empty stack, linked, and a channel colour.
        boolean canEjectFuel = !fuel.method_7960() && furnace.isLinked() && furnace.getChannelColor() != null;
        setSlot(16, new GuiElementBuilder(canEjectFuel ? class_1802.field_8077 : class_1802.field_8871)
                .setName(class_2561.method_43470("Clear Fuel Input").method_27694(s -> s.method_36139(0xFFAA00).method_10982(true)))
                .addLoreLine(class_2561.method_43470(
                                canEjectFuel ? "Click to return fuel stack to linked channel" : fuel.method_7960() ? "No fuel input to clear" : "Link the furnace first")
                        .method_27694(s -> s.method_36139(canEjectFuel ? 0xAAAAAA : 0x666666)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    // Same guard as the input eject: only with a class_3218 world, and a redraw
                    // only when ejectFuelToNetwork reports true.
                    if (player.method_51469() instanceof class_3218 serverLevel && furnace.ejectFuelToNetwork(serverLevel)) refreshDisplay();
                })
                .build());

        // [17] Filler
        setFillerPane(17);
    }

    // ── Rows 2-4: Filter slots (smelt / fuel / export) ────────────────────────

    private void buildFilterRows() {
        // Row 2 (GUI slots 18-26): Smelt Import Filters
        for (int i = 0; i < 9; i++) {
            // The loop variable is not effectively final, so it is copied for the two lambdas to
            // capture.
            final int slot = i;
            // Filter index i maps to GUI slot 18 + i, so filters 0-8 fill slots 18-26.
            class_1799 stack = furnace.getImportFilterItem(i);
            setFilterSlot(18 + i, stack, "▼ Smelt",
                    () -> furnace.setImportFilterItem(slot, class_1799.field_8037),
                    cursor -> furnace.setImportFilterItem(slot, cursor.method_46651(1)));
        }

        // Row 3 (GUI slots 27-35): Fuel Import Filters
        for (int i = 0; i < 9; i++) {
            final int slot = i;
            // Fuel filter index i maps to GUI slot 27 + i, covering 27-35.
            class_1799 stack = furnace.getFuelFilterItem(i);
            setFilterSlot(27 + i, stack, "♨ Fuel",
                    () -> furnace.setFuelFilterItem(slot, class_1799.field_8037),
                    cursor -> furnace.setFuelFilterItem(slot, cursor.method_46651(1)));
        }

        // Row 4 (GUI slots 36-44): Export Filters
        for (int i = 0; i < 9; i++) {
            final int slot = i;
            // Export filter index i maps to GUI slot 36 + i, covering 36-44.
            class_1799 stack = furnace.getExportFilterItem(i);
            setFilterSlot(36 + i, stack, "▲ Export",
                    () -> furnace.setExportFilterItem(slot, class_1799.field_8037),
                    cursor -> furnace.setExportFilterItem(slot, cursor.method_46651(1)));
        }
    }

    /**
     * Sets a filter slot in the GUI.
     * Click with cursor item → sets filter.
     * Click when filter set → clears it.
     */
    private void setFilterSlot(int guiSlot, class_1799 filterStack, String label,
                               Runnable clear, CursorSetter setFromCursor) {
        // A set filter shows its item and clears on any click; an empty one shows a coloured pane
        // and waits for a cursor item.
        if (!filterStack.method_7960()) {
            setSlot(guiSlot, new GuiElementBuilder(filterStack.method_7909())
                    .setName(class_2561.method_43470(label + ": ")
                            .method_10852(filterStack.method_7964()
                                    .method_27661().method_27694(s -> s.method_10982(true))))
                    .addLoreLine(class_2561.method_43470("Click to clear")
                            .method_27694(s -> s.method_36139(0xFF5555)))
                    .hideDefaultTooltip()
                    .setCallback((idx, type, action, gui) -> {
                        // The clear action comes first, so the redraw sees the empty filter and
                        // switches this slot to the pane branch.
                        clear.run();
                        refreshDisplay();
                    })
                    .build());
        } else {
            // Both locals are assigned in each branch of the label test below.
            class_1792 paneItem;
            int emptyColor;
            // The label picks the pane: "Smelt" is tested before "Fuel", and anything else, such
            // as "▲ Export", takes the last branch.
            if (label.contains("Smelt")) { paneItem = class_1802.field_8085; emptyColor = 0x55FFFF; }
            else if (label.contains("Fuel")) { paneItem = class_1802.field_8761; emptyColor = 0xFFAA00; }
            else { paneItem = class_1802.field_8581; emptyColor = 0x55FF55; }

            // The callback reads the cursor at click time, not at build time, so it uses whatever
            // the player holds when clicking.
            setSlot(guiSlot, new GuiElementBuilder(paneItem)
                    .setName(class_2561.method_43470(label + " Filter").method_27694(s -> s.method_36139(emptyColor)))
                    .addLoreLine(class_2561.method_43470("Click with item to set filter")
                            .method_27694(s -> s.method_36139(0xAAAAAA)))
                    .hideDefaultTooltip()
                    .setCallback((idx, type, action, gui) -> {
                        // The cursor is read from player.field_7512.
                        class_1799 cursor = player.field_7512.method_34255();
                        // Clicking with an empty cursor does nothing, so an empty filter cannot be
                        // cleared into itself or redrawn for nothing.
                        if (!cursor.method_7960()) {
                            setFromCursor.set(cursor);
                            refreshDisplay();
                        }
                    })
                    .build());
        }
    }

    // ── Bottom control bar ────────────────────────────────────────────────────
    // [45] Clear Smelt Filters   [46] Clear Fuel Filters   [47] Clear Export Filters
    // [48..52] Fillers
    // [53] Close

    private void buildControlBar() {
        // Clears filter indices 0 through getFilterSize() - 1, while the filter rows always draw
        // nine slots.
        setSlot(45, new GuiElementBuilder(class_1802.field_8705)
                .setName(class_2561.method_43470("Clear Smelt Filters").method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    // Every index is set to class_1799.field_8037, then a single redraw follows
                    // the loop.
                    for (int i = 0; i < furnace.getFilterSize(); i++) furnace.setImportFilterItem(i, class_1799.field_8037);
                    refreshDisplay();
                })
                .build());

        // Same loop as slot 45, applied to the fuel filters.
        setSlot(46, new GuiElementBuilder(class_1802.field_8705)
                .setName(class_2561.method_43470("Clear Fuel Filters").method_27694(s -> s.method_36139(0xFFAA00).method_10982(true)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    for (int i = 0; i < furnace.getFilterSize(); i++) furnace.setFuelFilterItem(i, class_1799.field_8037);
                    refreshDisplay();
                })
                .build());

        // Same loop as slot 45, applied to the export filters.
        setSlot(47, new GuiElementBuilder(class_1802.field_8705)
                .setName(class_2561.method_43470("Clear Export Filters").method_27694(s -> s.method_36139(0x55FF55).method_10982(true)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    for (int i = 0; i < furnace.getFilterSize(); i++) furnace.setExportFilterItem(i, class_1799.field_8037);
                    refreshDisplay();
                })
                .build());

        // Inclusive bounds, so slots 48 through 52 make five fillers.
        for (int i = 48; i <= 52; i++) setFillerPane(i);

        // The only slot that closes the screen; it runs close() and changes no furnace state.
        setSlot(53, new GuiElementBuilder(class_1802.field_8077)
                .setName(class_2561.method_43470("Close").method_27694(s -> s.method_36139(0xFF5555).method_10982(true)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> close())
                .build());
    }

    // ── Utilities ─────────────────────────────────────────────────────────────

    private void setFillerPane(int slot) {
        // Filler slots get a blank name and noDefaults(), and have no callback.
        setSlot(slot, new GuiElementBuilder(class_1802.field_8871)
                .setName(class_2561.method_43473())
                .noDefaults()
                .hideDefaultTooltip()
                .build());
    }

    /**
     * Shared by the tier slot and the Network Speed slot.
     */
    private String formatSmeltRate() {
        // The argument passed is 20.0 divided by the ticks per item; at 20 ticks per second, 200
        // ticks gives 0.1. A total of zero divides as a double and gives Infinity rather than
        // throwing.
        return String.format(Locale.ROOT, "", 20.0 / furnace.getCookTimeTotalTicks());
    }

    @Override
    public void onTick() {
        // Rebuilds only when the world tick count is a multiple of 10, such as ticks 10, 20 and
        // 30, so the percentages refresh twice a second at 20 ticks per second.
        if (player.method_51469().method_75260() % 10 == 0) refreshDisplay();
    }

    // ── Functional interface for filter click ─────────────────────────────────

    private interface CursorSetter {
        /**
         * Receives the live cursor stack, and each filter row's lambda decides what to store from
         * it.
         */
        void set(class_1799 cursor);
    }
}
