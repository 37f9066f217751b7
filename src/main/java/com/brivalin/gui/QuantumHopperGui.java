/*
 * Builds and keeps current a 54-slot server-side screen, nine slots per row, where a player
 * inspects and changes one quantum hopper block entity: its on/off state, mode, filters, stock
 * targets, channel color and link. refreshDisplay rebuilds every slot from the hopper's current
 * state. Each click callback changes the hopper and then calls refreshDisplay, and also
 * updateTitle when the color or link changes, so the screen matches the new state. Elements
 * capture values read at build time, so both the rebuild after each click and the periodic rebuild
 * in onTick keep those captured values from going stale.
 */
package com.brivalin.gui;

import com.brivalin.block.QuantumHopperBlock;
import com.brivalin.block.QuantumHopperBlockEntity;
import com.brivalin.block.QuantumHopperMode;
import com.brivalin.storage.ChestTier;
import com.brivalin.storage.ColorChannel;
import com.brivalin.storage.LinkedDigitalStorage;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import org.jetbrains.annotations.Nullable;

/**
 * Quantum hopper configuration GUI.
 *
 * Row 0: Status indicators (link, hopper state, mode, facing, transfer rate) + filter indicator
 * Row 1: Filter slots
 * Row 2: Stock targets (stock mode only)
 * Rows 3-4: Channel color selector + network tier + link button
 * Row 5: Clear filters + close
 */
public class QuantumHopperGui extends SimpleGui {

    /**
     * The block entity this screen reads and writes; every builder and callback goes through it,
     * and the GUI keeps no copy of hopper settings of its own.
     */
    private final QuantumHopperBlockEntity hopper;

    // Background glyph drawn with the UI font in the title
    private static final String HD_BG_CHAR = "";
    /**
     * Font style pointing at the namespaced id brivalin:ui_font; only the background glyph uses
     * it, so the rest of the title stays in the default font.
     */
    private static final net.minecraft.class_11719 UI_FONT =
        new net.minecraft.class_11719.class_11721(net.minecraft.class_2960.method_60655("brivalin", "ui_font"));
    /**
     * Filled lazily by getLevel from the player's world; stays null until setColorSlot first needs
     * it.
     */
    private net.minecraft.class_1937 level;

    /**
     * Rebuilds the whole title from the hopper's current channel color. setTitle receives a
     * finished component and does not follow later hopper changes, so callers must run this again
     * after changing the color or link.
     */
    private void updateTitle() {
        net.minecraft.class_1767 color = hopper.getChannelColor();

        // Title: background glyph, then the hopper name and, if set, the channel color

        net.minecraft.class_5250 titleComp =
        // (1) Background glyph in the UI font
        net.minecraft.class_2561
                .method_43473()
                .method_10852(net.minecraft.class_2561.method_43470(HD_BG_CHAR )
                        .method_27694(s -> s.method_27704(UI_FONT).method_36139(0xFFFFFF)));

        // With a color set, the hopper name is followed by the color name in brackets, drawn in
        // that color's own value; the name is a translation key made from the prefix
        // color.minecraft. plus the color's string id, so each client shows it in its own
        // language.
        if (color != null) {
            titleComp = titleComp
                    // (2) Leading glyph
                    .method_10852(net.minecraft.class_2561.method_43470(
                            "")
                            .method_27694(s -> s.method_36139(0xAA00FF).method_10982(true)))
                    // (3) Title
                    .method_10852(net.minecraft.class_2561.method_43470("Quantum Hopper")
                            .method_27694(s -> s.method_36139(0x55FFFF).method_10982(false)))
                    // (4) " [" separator
                    .method_10852(net.minecraft.class_2561.method_43470(" [")
                            .method_27694(s -> s.method_36139(0x555555)))
                    // (5) Color name
                    .method_10852(net.minecraft.class_2561.method_43471(
                            "color.minecraft." + color.method_7792())
                            .method_27694(s -> s.method_36139(color.method_16357()).method_10982(true)))
                    // (6) "]"
                    .method_10852(net.minecraft.class_2561.method_43470("]")
                            .method_27694(s -> s.method_36139(0x555555)))
                    // (7) Trailing glyph
                    .method_10852(net.minecraft.class_2561.method_43470("")
                            .method_27694(s -> s.method_36139(0xAA00FF).method_10982(true)));
        } else {
            // Without a color, grey glyphs frame the hopper name and no channel name appears.
            titleComp = titleComp
                    .method_10852(net.minecraft.class_2561.method_43470("")
                            .method_27694(s -> s.method_36139(0x555555).method_10982(true)))
                    .method_10852(net.minecraft.class_2561.method_43470("Quantum Hopper")
                            .method_27694(s -> s.method_36139(0x55FFFF).method_10982(false)))
                    .method_10852(net.minecraft.class_2561.method_43470(
                            "")
                            .method_27694(s -> s.method_36139(0x555555).method_10982(true)));
        }
        setTitle(titleComp);
    }

    /**
     * The title and all slots are filled here, so the screen is complete before open() shows it.
     */
    public QuantumHopperGui(net.minecraft.class_3222 player, QuantumHopperBlockEntity hopper) {
        // Passing false keeps the player's own inventory slots out of this GUI, so only the 54
        // slots built below are controlled.
        super(net.minecraft.class_3917.field_17327, player, false);
        this.hopper = hopper;
        updateTitle();
        refreshDisplay();
    }

    /**
     * Entry point that builds a fresh GUI on each call, so each opening gets its own instance over
     * the same hopper entity.
     */
    public static void open(net.minecraft.class_3222 player, QuantumHopperBlockEntity hopper) {
        new QuantumHopperGui(player, hopper).open();
    }

    /**
     * The builders write separate slot ranges (0-8, 9-26, 27-44, 45-53), so their order does not
     * change the result, and each call overwrites every slot with elements that reflect the
     * current hopper state.
     */
    public void refreshDisplay() {
        buildStatusRow();
        buildFilterRows();
        buildColorRow();
        buildNetworkRow();
        buildControlBar();
    }

    // ── Row 0: Status ────────────────────────────────────────────────────
    private void buildStatusRow() {
        // Read once per build; slot 0's name, icon, glow and lore all use this snapshot.
        boolean isLinked = hopper.isLinked();
        net.minecraft.class_1767 color = hopper.getChannelColor();

        // Slot 0: Link Status
        setSlot(0, new GuiElementBuilder(isLinked ? net.minecraft.class_1802.field_8449 : net.minecraft.class_1802.field_8634)
                .setName(net.minecraft.class_2561.method_43470("Link Status: ")
                        .method_27694(s -> s.method_36139(0xAAAAAA))
                        .method_10852(net.minecraft.class_2561.method_43470(isLinked ? "LINKED" : "NOT LINKED")
                                .method_27694(s -> s.method_36139(isLinked ? 0x55FF55 : 0xFF5555).method_10982(true))))
                .addLoreLine(isLinked && color != null
                        ? net.minecraft.class_2561.method_43473()
                                .method_10852(net.minecraft.class_2561.method_43470("Channel: ").method_27694(s -> s.method_36139(0x888888)))
                                .method_10852(net.minecraft.class_2561.method_43471("color.minecraft." + color.method_7792())
                                        .method_27694(s -> s.method_36139(color.method_16357()).method_10982(true)))
                        : net.minecraft.class_2561.method_43470("Use dye + ender pearl to link").method_27694(s -> s.method_36139(0xAAAAAA)))
                .hideDefaultTooltip().glow(isLinked).build());

        // Slot 1: Hopper state
        boolean isEnabled = hopper.isEnabled();
        // Clicking slot 1 flips the enabled flag; the refresh then swaps the icon and the
        // ACTIVE/PAUSED label.
        setSlot(1, new GuiElementBuilder(isEnabled ? net.minecraft.class_1802.field_8131 : net.minecraft.class_1802.field_8264)
                .setName(net.minecraft.class_2561.method_43470("Hopper: ")
                        .method_27694(s -> s.method_36139(0xAAAAAA))
                        .method_10852(net.minecraft.class_2561.method_43470(isEnabled ? "ACTIVE" : "PAUSED")
                                .method_27694(s -> s.method_36139(isEnabled ? 0x55FF55 : 0xFF5555).method_10982(true))))
                .addLoreLine(net.minecraft.class_2561.method_43470("Click to toggle")
                        .method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    // Reads the live flag instead of the captured isEnabled, so an element built
                    // before a change elsewhere still toggles from the real value.
                    hopper.setEnabled(!hopper.isEnabled());
                    refreshDisplay();
                })
                .build());

        // Slot 2: Mode (click cycles to the next mode)
        QuantumHopperMode currentMode = hopper.getMode();
        // Decides both the label and the lore of the facing display in slot 3.
        boolean isInputMode = currentMode == QuantumHopperMode.INPUT;

        // Switch over all three modes with no default; a new mode constant stops this and modeDesc
        // from compiling until each gets an icon and a description.
        net.minecraft.class_1792 modeItem = switch (currentMode) {
            case INPUT -> net.minecraft.class_1802.field_8239;
            case EXTRACT -> net.minecraft.class_1802.field_8878;
            case STOCK -> net.minecraft.class_1802.field_8857;
        };

        // Second description line, shown under the mode's own description in the lore.
        net.minecraft.class_5250 modeDesc = switch (currentMode) {
            case INPUT ->
                net.minecraft.class_2561.method_43470("Sucks items from above → Network")
                        .method_27694(s -> s.method_36139(0xAAAAAA));
            case EXTRACT ->
                net.minecraft.class_2561.method_43470("Network → Exports to facing side")
                        .method_27694(s -> s.method_36139(0xAAAAAA));
            case STOCK ->
                net.minecraft.class_2561.method_43470("Network → Keep target stocked")
                        .method_27694(s -> s.method_36139(0xAAAAAA));
        };

        // The slot glows in EXTRACT and STOCK mode but not in INPUT mode.
        setSlot(2, new GuiElementBuilder(modeItem)
                .setName(net.minecraft.class_2561.method_43470("Mode: ")
                        .method_27694(s -> s.method_36139(0xAAAAAA))
                        .method_10852(net.minecraft.class_2561.method_43470(currentMode.getDisplayName().toUpperCase())
                                .method_27694(s -> s.method_36139(currentMode.getColor()).method_10982(true))))
                .addLoreLine(net.minecraft.class_2561.method_43470(currentMode.getDescription())
                        .method_27694(s -> s.method_36139(0xFFFF55)))
                .addLoreLine(net.minecraft.class_2561.method_43473())
                .addLoreLine(modeDesc)
                .addLoreLine(net.minecraft.class_2561.method_43473())
                .addLoreLine(net.minecraft.class_2561.method_43470("Click to cycle mode")
                        .method_27694(s -> s.method_36139(0x555555)))
                .addLoreLine(net.minecraft.class_2561.method_43470("Or use a stick on the block")
                        .method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .glow(currentMode != QuantumHopperMode.INPUT)
                .setCallback((idx, type, action, gui) -> {
                    // Steps on from the hopper's live mode through next(); the refresh also shows
                    // or hides the stock target row, because buildFilterRows checks for STOCK.
                    hopper.setMode(hopper.getMode().next());
                    refreshDisplay();
                })
                .build());

        // Slot 3: Facing direction (information only; sneak+stick to change)
        net.minecraft.class_2350 facing = hopper.method_11010().method_11654(QuantumHopperBlock.FACING);
        // In INPUT mode the label reads Facing; in EXTRACT or STOCK it reads Exporting to,
        // followed by the facing name in upper case.
        String facingLabel = isInputMode ? "Facing" : "Exporting to";
        // Display only: no callback is set, so a click here changes nothing.
        setSlot(3, new GuiElementBuilder(net.minecraft.class_1802.field_8251)
                .setName(net.minecraft.class_2561.method_43470(facingLabel + ": ")
                        .method_27694(s -> s.method_36139(0xAAAAAA))
                        .method_10852(net.minecraft.class_2561.method_43470(facing.method_10151().toUpperCase())
                                .method_27694(s -> s.method_36139(0xFFFF55).method_10982(true))))
                .addLoreLine(isInputMode
                        ? net.minecraft.class_2561.method_43470("Input mode always absorbs from above")
                                .method_27694(s -> s.method_36139(0x555555))
                        : net.minecraft.class_2561.method_43470("Items will export to this side")
                                .method_27694(s -> s.method_36139(0x55FF55)))
                .addLoreLine(net.minecraft.class_2561.method_43470("Sneak + stick on block to rotate")
                        .method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .build());

        // Slot 4: Transfer rate display (read-only)
        ChestTier tier = hopper.getEffectiveTier();
        // Read-only; rate, interval and tier are read from the hopper on each build, so a change
        // shows up on the next refresh.
        setSlot(4, new GuiElementBuilder(net.minecraft.class_1802.field_8557)
                .setName(net.minecraft.class_2561.method_43470("Transfer Rate")
                        .method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                .addLoreLine(net.minecraft.class_2561.method_43473()
                        .method_10852(net.minecraft.class_2561.method_43470("Speed: ").method_27694(s -> s.method_36139(0x888888)))
                        .method_10852(net.minecraft.class_2561.method_43470(hopper.getTransferRate() + " items/op")
                                .method_27694(s -> s.method_36139(0x55FF55).method_10982(true))))
                .addLoreLine(net.minecraft.class_2561.method_43473()
                        .method_10852(net.minecraft.class_2561.method_43470("Interval: ").method_27694(s -> s.method_36139(0x888888)))
                        .method_10852(net.minecraft.class_2561.method_43470(hopper.getTransferInterval() + " ticks")
                                .method_27694(s -> s.method_36139(0xFFFF55))))
                .addLoreLine(net.minecraft.class_2561.method_43473())
                .addLoreLine(net.minecraft.class_2561.method_43473()
                        .method_10852(net.minecraft.class_2561.method_43470("Tier: ").method_27694(s -> s.method_36139(0x888888)))
                        .method_10852(net.minecraft.class_2561.method_43470(tier.getDisplayName())
                                .method_27694(s -> s.method_36139(tier.getColor()).method_10982(true))))
                .addLoreLine(net.minecraft.class_2561.method_43470("Upgrade via linked network")
                        .method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .build());

        // Slots 5-7: Filler
        for (int i = 5; i <= 7; i++)
            setFillerPane(i);

        // Slot 8: Filter indicator
        boolean hasFilter = !hopper.isFilterEmpty();
        // Together with hasFilter this picks one of three first lore lines: stock mode with no
        // filters gives the red warning, any filter gives the whitelist note, and otherwise the
        // all-items note.
        boolean isStockMode = hopper.getMode() == QuantumHopperMode.STOCK;
        setSlot(8, new GuiElementBuilder(hasFilter ? net.minecraft.class_1802.field_8239 : net.minecraft.class_1802.field_8836)
                .setName(net.minecraft.class_2561.method_43470(isStockMode ? "Stock Filter" : "Item Filter")
                        .method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                .addLoreLine(isStockMode && !hasFilter
                        ? net.minecraft.class_2561.method_43470("Stock mode requires filters!")
                                .method_27694(s -> s.method_36139(0xFF5555).method_10982(true))
                        : hasFilter
                        ? net.minecraft.class_2561.method_43470("Only transferring filtered items")
                                .method_27694(s -> s.method_36139(0x55FF55))
                        : net.minecraft.class_2561.method_43470("No filter — transferring all items")
                                .method_27694(s -> s.method_36139(0xFFFF55)))
                .addLoreLine(net.minecraft.class_2561.method_43473())
                .addLoreLine(net.minecraft.class_2561.method_43470("Place items in the filter slots below")
                        .method_27694(s -> s.method_36139(0xAAAAAA)))
                .addLoreLine(isStockMode
                        ? net.minecraft.class_2561.method_43470("Set target amounts in row below filters")
                                .method_27694(s -> s.method_36139(0x55FFFF))
                        : net.minecraft.class_2561.method_43470("to whitelist specific items.")
                                .method_27694(s -> s.method_36139(0xAAAAAA)))
                .hideDefaultTooltip()
                .build());
    }

    // ── Row 1-2: Filter rows (slots 9-17, 18-26) ─────────────────────────
    private void buildFilterRows() {
        // Row 1: Filter slots 0-8 (linear indices 9-17)
        for (int i = 0; i < 9; i++) {
            // Copy of the loop index for the callbacks, since a lambda can't capture the changing
            // loop variable.
            int slot = i;
            // Filter i appears at slot 9+i, so filter 0 is at slot 9 and filter 8 at slot 17.
            net.minecraft.class_1799 filterStack = hopper.getFilterItem(i);

            // A set filter shows its item and a copy of its name; the empty branch below shows a
            // placeholder instead.
            if (!filterStack.method_7960()) {
                setSlot(9 + i, new GuiElementBuilder()
                        .setItem(filterStack.method_7909())
                        .setName(net.minecraft.class_2561.method_43470("★ Filter: ").method_27694(s -> s.method_36139(0x55FF55))
                                .method_10852(filterStack.method_7964().method_27661()
                                        .method_27694(s -> s.method_10982(true))))
                        .addLoreLine(net.minecraft.class_2561.method_43470("Click to remove filter")
                                .method_27694(s -> s.method_36139(0xFF5555)))
                        .hideDefaultTooltip()
                        .setCallback((idx, type, action, gui) -> {
                            // Clears only this index; the refresh turns the cell back into a
                            // placeholder and, in stock mode, puts filler on the target cell below
                            // it at 18+slot.
                            hopper.setFilterItem(slot, net.minecraft.class_1799.field_8037);
                            refreshDisplay();
                        })
                        .build());
            } else {
                // Placeholder for an empty filter; its label counts from 1, so index 0 reads
                // Filter Slot 1.
                setSlot(9 + i, new GuiElementBuilder(net.minecraft.class_1802.field_8240)
                        .setName(net.minecraft.class_2561.method_43470("Filter Slot " + (i + 1))
                                .method_27694(s -> s.method_36139(0x555555)))
                        .addLoreLine(net.minecraft.class_2561.method_43470("Click with an item to set filter")
                                .method_27694(s -> s.method_36139(0xAAAAAA)))
                        .hideDefaultTooltip()
                        .setCallback((idx, type, action, gui) -> {
                            // Takes the stack the player is holding on the cursor; an empty cursor
                            // leaves the filter unchanged and skips the refresh.
                            net.minecraft.class_1799 cursor = player.field_7512.method_34255();
                            if (!cursor.method_7960()) {
                                // Use a copy with count 1 as a filter whitelist
                                hopper.setFilterItem(slot, cursor.method_46651(1));
                                refreshDisplay();
                            }
                        })
                        .build());
            }
        }

        // Row 2: Stock target slots (only used in stock mode)
        if (hopper.getMode() == QuantumHopperMode.STOCK) {
            // Runs after the filter row has been read in the same build, so each target cell
            // matches the filter above it.
            buildStockTargetRow();
        } else {
            // In any other mode the whole second row becomes filler; this hides the stock targets
            // but does not clear them in the hopper.
            for (int i = 18; i <= 26; i++)
                setFillerPane(i);
        }
    }

    /**
     * Target cell i sits straight below filter i (slot 18+i under 9+i), and only filter slots that
     * hold an item get a target cell.
     */
    private void buildStockTargetRow() {
        for (int i = 0; i < 9; i++) {
            final int slot = i;
            net.minecraft.class_1799 filter = hopper.getFilterItem(i);
            int target = hopper.getStockTarget(i);

            if (filter.method_7960()) {
                setFillerPane(18 + i);
            } else {
                // The stack count is clamped to 1..99 for display only: a target of 0 shows 1, 250
                // shows 99 and 40 shows 40, while the name always shows the exact value.
                setSlot(18 + i, new GuiElementBuilder(net.minecraft.class_1802.field_8407)
                        .setCount(Math.max(1, Math.min(target, 99)))
                        .setName(
                                net.minecraft.class_2561.method_43470("Target: ").method_27694(s -> s.method_36139(0x55FFFF))
                                        .method_10852(net.minecraft.class_2561.method_43470(target + "")
                                                .method_27694(s -> s.method_36139(0xFFFF55).method_10982(true)))
                                        .method_10852(filter.method_7964().method_27661()
                                                .method_27694(s -> s.method_36139(0xFFFFFF).method_10982(false))))
                        .addLoreLine(net.minecraft.class_2561.method_43470("Left: +1 | Right: -1").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .addLoreLine(net.minecraft.class_2561.method_43470("Shift+Left: +16 | Shift+Right: -16")
                                .method_27694(s -> s.method_36139(0xAAAAAA)))
                        .addLoreLine(net.minecraft.class_2561.method_43470("Middle: Reset to 64")
                                .method_27694(s -> s.method_36139(0x555555)))
                        .hideDefaultTooltip()
                        .setCallback((idx, type, action, gui) -> {
                            // Reads the live target instead of the captured one: from 64,
                            // shift+left sets 80, then a right click sets 79.
                            int current = hopper.getStockTarget(slot);
                            // Middle click is checked first, then left, then right; any other
                            // click type leaves the target unchanged but still refreshes.
                            if (type == eu.pb4.sgui.api.ClickType.MOUSE_MIDDLE) {
                                hopper.setStockTarget(slot, 64);
                            } else if (type.isLeft) {
                                int increment = type.shift ? 16 : 1;
                                hopper.setStockTarget(slot, current + increment);
                            } else if (type.isRight) {
                                int decrement = type.shift ? 16 : 1;
                                hopper.setStockTarget(slot, current - decrement);
                            }
                            refreshDisplay();
                        })
                        .build());
            }
        }
    }

    // ── Rows 3-4: Color selector ─────────────────────────────────────────
    private void buildColorRow() {
        // Captured once; every color button and the link button compare against this value.
        net.minecraft.class_1767 currentColor = hopper.getChannelColor();

        // First row: colors 0-8
        net.minecraft.class_1767[] colors = net.minecraft.class_1767.values();
        // Math.min keeps the first row to at most nine colors, so indices 0-8 land on slots 27-35.
        for (int i = 0; i < Math.min(9, colors.length); i++) {
            setColorSlot(27 + i, colors[i], currentColor);
        }

        // Second row: remaining colors
        for (int i = 9; i < colors.length; i++) {
            // getDyeItem's exhaustive switch shows there are 16 colors, so indices 9-15 land on
            // slots 36-42, leaving 43 and 44 for the tier and link buttons.
            setColorSlot(36 + (i - 9), colors[i], currentColor);
        }

        // Slot 43: Tier indicator
        ChestTier tier = hopper.getEffectiveTier();
        // Switch over all four tiers with no default; a new tier needs its own icon here before
        // this compiles.
        net.minecraft.class_1792 tierItem = switch (tier) {
            case IRON -> net.minecraft.class_1802.field_8620;
            case DIAMOND -> net.minecraft.class_1802.field_8477;
            case EMERALD -> net.minecraft.class_1802.field_8687;
            case NETHERITE -> net.minecraft.class_1802.field_8137;
        };

        // Always glows, whatever the tier; the tier is display only and has no callback.
        setSlot(43, new GuiElementBuilder(tierItem)
                .setName(net.minecraft.class_2561.method_43470("Network Tier: ")
                        .method_27694(s -> s.method_36139(0xAAAAAA))
                        .method_10852(net.minecraft.class_2561.method_43470(tier.getDisplayName())
                                .method_27694(s -> s.method_36139(tier.getColor()).method_10982(true))))
                .addLoreLine(net.minecraft.class_2561.method_43470("Synced from linked network")
                        .method_27694(s -> s.method_36139(0x555555)))
                .addLoreLine(net.minecraft.class_2561.method_43470("Upgrade the Digital Chest to upgrade this")
                        .method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .glow()
                .build());

        // Slot 44: Link button
        boolean isLinked = hopper.isLinked();
        // The same link state as slot 0, shown here as a clickable toggle.
        setSlot(44, new GuiElementBuilder(isLinked ? net.minecraft.class_1802.field_8449 : net.minecraft.class_1802.field_8634)
                .setName(net.minecraft.class_2561.method_43470(isLinked ? "★ Linked" : "✖ Not Linked")
                        .method_27694(s -> s.method_36139(isLinked ? 0x55FF55 : 0xFF5555).method_10982(true)))
                .addLoreLine(isLinked
                        ? net.minecraft.class_2561.method_43470("Click to unlink").method_27694(s -> s.method_36139(0xFF5555))
                        : net.minecraft.class_2561.method_43470("Click to link to selected channel")
                                .method_27694(s -> s.method_36139(0x55FF55)))
                .addLoreLine(currentColor == null
                        ? net.minecraft.class_2561.method_43470("Set a color first!").method_27694(s -> s.method_36139(0xFF5555))
                        : net.minecraft.class_2561.method_43473())
                .hideDefaultTooltip()
                .glow(isLinked)
                .setCallback((idx, type, action, gui) -> {
                    // Uses the color captured when this button was built; with no color the click
                    // does nothing, which matches the red hint in the lore.
                    if (currentColor == null)
                        return;
                    // Toggles from the live link state, then rebuilds the title and all slots.
                    hopper.setLinked(!hopper.isLinked());
                    updateTitle();
                    refreshDisplay();
                })
                .build());
    }

    /**
     * Builds one dye button. It gets a bold name, glow and Selected lore when it equals current;
     * equals with a null current is false, so no button is marked before a color is chosen.
     */
    private void setColorSlot(int slot, net.minecraft.class_1767 color, @Nullable net.minecraft.class_1767 current) {
        boolean selected = color.equals(current);
        net.minecraft.class_1792 dyeItem = getDyeItem(color);

        GuiElementBuilder builder = new GuiElementBuilder(dyeItem)
                .setName(net.minecraft.class_2561.method_43471("color.minecraft." + color.method_7792())
                        .method_27694(s -> s.method_36139(color.method_16357()).method_10982(selected)))
                .hideDefaultTooltip();

        if (selected) {
            builder.addLoreLine(net.minecraft.class_2561.method_43470("★ Selected")
                    .method_27694(s -> s.method_36139(0x55FF55).method_10982(true)));
            builder.glow();
        } else {
            builder.addLoreLine(net.minecraft.class_2561.method_43470("Click to select")
                    .method_27694(s -> s.method_36139(0xAAAAAA)));
        }

        // Add item count info for linked color
        if (hopper.isLinked() && hopper.getChannelColor() == color && getLevel() != null && level.method_8503() != null) {
            // The count appears only on the hopper's linked color, and only once the world and its
            // server are available; it is the size of the channel's item collection, shown as the
            // number of types.
            ColorChannel channel = LinkedDigitalStorage.get(level.method_8503()).getOrCreateChannel(color);
            builder.addLoreLine(net.minecraft.class_2561.method_43473()
                    .method_10852(net.minecraft.class_2561.method_43470("Items: ").method_27694(s -> s.method_36139(0x888888)))
                    .method_10852(net.minecraft.class_2561.method_43470(String.valueOf(channel.getItems().size()))
                            .method_27694(s -> s.method_36139(0xFFFF55).method_10982(true)))
                    .method_10852(net.minecraft.class_2561.method_43470(" types").method_27694(s -> s.method_36139(0x888888))));
        }

        // A click always sets this color. If the hopper is linked and the color differs from
        // current, it is unlinked, so the link never carries over to a new channel; picking the
        // same color again keeps the link.
        builder.setCallback((idx, type, action, gui) -> {
            hopper.setChannelColor(color);
            if (hopper.isLinked() && !color.equals(current)) {
                hopper.setLinked(false);
            }
            // The title shows the channel color, so it is rebuilt together with the slots.
            updateTitle();
            refreshDisplay();
        });

        setSlot(slot, builder.build());
    }

    /**
     * Reads the player's world on the first call and returns that cached world after that.
     */
    private net.minecraft.class_1937 getLevel() {
        if (level == null) {
            level = player.method_51469();
        }
        return level;
    }

    private void buildNetworkRow() {
        // Nothing to build here
    }

    // ── Row 5: Control buttons ───────────────────────────────────────────
    private void buildControlBar() {
        // Slot 45: Clear filters
        setSlot(45, new GuiElementBuilder(net.minecraft.class_1802.field_8705)
                .setName(net.minecraft.class_2561.method_43470("Clear All Filters")
                        .method_27694(s -> s.method_36139(0xFF5555).method_10982(true)))
                .addLoreLine(net.minecraft.class_2561.method_43470("Remove all filter items")
                        .method_27694(s -> s.method_36139(0xAAAAAA)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    // Clears all nine filters but leaves stock targets as they are; the refresh
                    // shows filler on their cells because every filter is now empty.
                    for (int i = 0; i < 9; i++)
                        hopper.setFilterItem(i, net.minecraft.class_1799.field_8037);
                    refreshDisplay();
                })
                .build());

        // Slots 46-52: Filler
        for (int i = 46; i <= 52; i++)
            setFillerPane(i);

        // Slot 53: Close
        setSlot(53, new GuiElementBuilder(net.minecraft.class_1802.field_8077)
                .setName(net.minecraft.class_2561.method_43470("✖ Close").method_27694(s -> s.method_36139(0xFF5555).method_10982(true)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> close())
                .build());
    }

    /**
     * Background cell: an empty name, noDefaults and a hidden tooltip make it read as blank space,
     * and with no callback a click does nothing.
     */
    private void setFillerPane(int slot) {
        setSlot(slot, new GuiElementBuilder(net.minecraft.class_1802.field_8085)
                .setName(net.minecraft.class_2561.method_43473())
                .noDefaults()
                .hideDefaultTooltip()
                .build());
    }

    /**
     * Maps each color constant to a dye item; the switch has no default, so it must cover all 16
     * values that the color row passes in.
     */
    private static net.minecraft.class_1792 getDyeItem(net.minecraft.class_1767 color) {
        return switch (color) {
            case field_7952 -> net.minecraft.class_1802.field_8446;
            case field_7946 -> net.minecraft.class_1802.field_8492;
            case field_7958 -> net.minecraft.class_1802.field_8669;
            case field_7951 -> net.minecraft.class_1802.field_8273;
            case field_7947 -> net.minecraft.class_1802.field_8192;
            case field_7961 -> net.minecraft.class_1802.field_8131;
            case field_7954 -> net.minecraft.class_1802.field_8330;
            case field_7944 -> net.minecraft.class_1802.field_8298;
            case field_7967 -> net.minecraft.class_1802.field_8851;
            case field_7955 -> net.minecraft.class_1802.field_8632;
            case field_7945 -> net.minecraft.class_1802.field_8296;
            case field_7966 -> net.minecraft.class_1802.field_8345;
            case field_7957 -> net.minecraft.class_1802.field_8099;
            case field_7942 -> net.minecraft.class_1802.field_8408;
            case field_7964 -> net.minecraft.class_1802.field_8264;
            case field_7963 -> net.minecraft.class_1802.field_8226;
        };
    }

    /**
     * Rebuilds the whole screen whenever the value read from the player's world is a multiple of
     * 20, such as 40 or 60, so changes made outside this GUI show up without a click.
     */
    @Override
    public void onTick() {
        // Refresh the GUI every 20 ticks to show updated values
        if (player.method_51469().method_75260() % 20 == 0) {
            refreshDisplay();
        }
    }
}
