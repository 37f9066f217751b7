/*
 * Shows and edits the item filter that one endpoint keeps for one direction, as a 54-slot chest
 * screen built with the sgui library. The endpoint owns the filter. Each handler fetches it again
 * through getEndpointFilter(direction) rather than caching it, changes it in place, notifies the
 * endpoint and redraws. refreshDisplay rebuilds every slot from the filter's current list, so
 * ghost slot i shows list entry i and the screen holds no copy of the filter state. The back
 * button closes this screen and hands control to the parent config GUI through refreshAndReopen.
 */
package com.brivalin.gui;

import com.brivalin.automation.EndpointItemFilter;
import com.brivalin.automation.EndpointVisualHost;
import com.brivalin.automation.PipeCompatibleEndpoint;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.elements.GuiElementInterface;
import eu.pb4.sgui.api.gui.SimpleGui;

import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

/**
 * Ghost-slot item filter GUI for a single endpoint direction.
 *
 * <p>Layout (54-slot double chest, 27 ghost slots):
 * <ul>
 *   <li>Rows 0–2 (slots 0–26): 27 ghost slots — click with an item to add, click a filled slot to remove.</li>
 *   <li>Row 5 bar:
 *     <ul>
 *       <li>Slot 45: Whitelist/Blacklist mode toggle</li>
 *       <li>Slot 46: Filter info (fill count + mode)</li>
 *       <li>Slot 47: Clear all filter items</li>
 *       <li>Slot 53: Back to endpoint config</li>
 *     </ul>
 *   </li>
 * </ul>
 *
 * <p>Ghost slots are display-only.
 */
public class EndpointFilterGui<T extends class_2586 & PipeCompatibleEndpoint & EndpointVisualHost> extends SimpleGui {

    /**
     * The ghost slots are indices 0 to 26, three rows of nine. This bound decides which clicks
     * onAnyClick handles and how many slots refreshDisplay fills, while getEndpointFilterSlots
     * decides how many of them can be used.
     */
    private static final int TOTAL_GHOST_SLOTS = 27;

    /**
     * Only the endpoint and the direction are kept, and together they select the filter being
     * edited, so the filter itself is looked up fresh on each use.
     */
    private final T endpoint;
    private final class_2350 direction;
    /**
     * This is the config GUI that the back button in slot 53 reopens.
     */
    private final AbstractEndpointConfigGui<T> parentGui;

    public EndpointFilterGui(class_3222 player, T endpoint, class_2350 direction,
                             AbstractEndpointConfigGui<T> parentGui) {
        super(class_3917.field_17327, player, false);
        this.endpoint = endpoint;
        this.direction = direction;
        this.parentGui = parentGui;
        // The title shows the mode and no other filter state, so it is set here and afterwards
        // only when the mode toggles. refreshDisplay then fills all 54 slots, and it may close the
        // GUI at once if the endpoint check at its start fails.
        updateTitle();
        refreshDisplay();
    }

    public static <T extends class_2586 & PipeCompatibleEndpoint & EndpointVisualHost> void open(
            class_3222 player, T endpoint, class_2350 direction,
            AbstractEndpointConfigGui<T> parentGui) {
        new EndpointFilterGui<>(player, endpoint, direction, parentGui).open();
    }

    private void updateTitle() {
        EndpointItemFilter filter = endpoint.getEndpointFilter(direction);
        // Only the first character of the direction's method_10151 name is upper-cased; the rest
        // is kept as is, so a name "abc" would show as "Abc".
        String dirName = direction.method_10151().substring(0, 1).toUpperCase()
                + direction.method_10151().substring(1);
        // The title is built from appended parts: a gear symbol, "Filter: ", the direction name in
        // bold with its colour from AbstractEndpointConfigGui.getDirectionColor, and then the mode
        // in brackets with a colour that depends on the mode.
        setTitle(class_2561.method_43473()
                .method_10852(class_2561.method_43470("\u2699 ").method_27694(s -> s.method_36139(0xFFAA00)))
                .method_10852(class_2561.method_43470("Filter: ").method_27694(s -> s.method_36139(0x55FFFF)))
                .method_10852(class_2561.method_43470(dirName)
                        .method_27694(s -> s.method_36139(AbstractEndpointConfigGui.getDirectionColor(direction))
                                .method_10982(true)))
                .method_10852(class_2561.method_43470(" [").method_27694(s -> s.method_36139(0x555555)))
                .method_10852(class_2561.method_43470(filter.isWhitelist() ? "Whitelist" : "Blacklist")
                        .method_27694(s -> s.method_36139(filter.isWhitelist() ? 0x55FF55 : 0xFF5555)))
                .method_10852(class_2561.method_43470("]").method_27694(s -> s.method_36139(0x555555))));
    }

    // -----------------------------------------------------------------------
    // Interaction
    // -----------------------------------------------------------------------

    @Override
    public boolean onAnyClick(int index, ClickType type, class_1713 action) {
        // Ghost-slot clicks are handled entirely here, and returning false keeps the GUI from
        // processing them any further. Negative indices and slots 27 and up return true, so the
        // callbacks set in buildControlBar can run.
        if (index >= 0 && index < TOTAL_GHOST_SLOTS) {
            handleGhostSlotClick(index);
            return false;
        }
        return true; // allow control bar clicks
    }

    private void handleGhostSlotClick(int slot) {
        EndpointItemFilter filter = endpoint.getEndpointFilter(direction);
        int maxSlots = endpoint.getEndpointFilterSlots();
        // Slots from getEndpointFilterSlots upward are drawn as locked. For example, with 9 usable
        // slots a click on slot 12 returns here and the filter is left unchanged.
        if (slot >= maxSlots) return; // locked — do nothing

        // The filled slots are always the first filter.size() indices, because refreshDisplay
        // draws list entry i in slot i, so any index below the size removes that entry.
        if (slot < filter.size()) {
            // Click a filled ghost slot → remove it from the filter
            filter.removeItem(slot);
            // Every filter change runs the same three steps in this order: mark the config as
            // changed, notify the endpoint for this direction, then redraw from the changed
            // filter.
            endpoint.markEndpointConfigChanged();
            endpoint.onEndpointConfigChanged(direction);
            refreshDisplay();
            return;
        }

        // Click an empty ghost slot → add whatever the player is holding
        class_1799 carried = player.field_7512.method_34255();
        // If the cursor is empty or addItem returns false, nothing is marked, notified or redrawn.
        if (!carried.method_7960() && filter.addItem(carried.method_7909(), maxSlots)) {
            endpoint.markEndpointConfigChanged();
            endpoint.onEndpointConfigChanged(direction);
            refreshDisplay();
        }
    }

    // -----------------------------------------------------------------------
    // Display
    // -----------------------------------------------------------------------

    private void refreshDisplay() {
        // Every change ends in refreshDisplay, so this guard closes the GUI rather than drawing
        // from an endpoint for which method_11015() is true or method_10997() is null.
        if (endpoint.method_11015() || endpoint.method_10997() == null) {
            close();
            return;
        }

        EndpointItemFilter filter = endpoint.getEndpointFilter(direction);
        int maxSlots = endpoint.getEndpointFilterSlots();

        // Ghost slots (rows 0–2)
        for (int i = 0; i < TOTAL_GHOST_SLOTS; i++) {
            if (i < maxSlots) {
                if (i < filter.size()) setSlot(i, filledGhostSlot(filter.getItems().get(i)));
                else setSlot(i, emptyGhostSlot());
            } else {
                setSlot(i, lockedSlot());
            }
        }

        // Slots 27–44 — filler
        for (int i = 27; i < 45; i++) setFiller(i);

        // The bar receives this refresh's filter and maxSlots, so its counts and mode match the
        // ghost slots drawn above.
        buildControlBar(filter, maxSlots);
    }

    /**
     * The filter stores items, not stacks, so the name comes from a new stack of the item. The
     * count or data of the stack the player carried is never shown.
     */
    private GuiElementInterface filledGhostSlot(class_1792 item) {
        return new GuiElementBuilder(item)
                .setName(new class_1799(item).method_7964().method_27661()
                        .method_27694(s -> s.method_36139(0x55FF55).method_10982(true)))
                .addLoreLine(class_2561.method_43470("Click to remove from filter")
                        .method_27694(s -> s.method_36139(0xFF5555)))
                .hideDefaultTooltip()
                .glow()
                .build();
    }

    private GuiElementInterface emptyGhostSlot() {
        return new GuiElementBuilder(class_1802.field_8240)
                .setName(class_2561.method_43470("Empty Filter Slot")
                        .method_27694(s -> s.method_36139(0x555555)))
                .addLoreLine(class_2561.method_43470("Click with an item to add it")
                        .method_27694(s -> s.method_36139(0xAAAAAA)))
                .hideDefaultTooltip()
                .build();
    }

    private GuiElementInterface lockedSlot() {
        return new GuiElementBuilder(class_1802.field_8157)
                .setName(class_2561.method_43470("Locked")
                        .method_27694(s -> s.method_36139(0x555555)))
                .addLoreLine(class_2561.method_43470("This endpoint exposes 27 filter slots")
                        .method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .build();
    }

    // -----------------------------------------------------------------------
    // Control bar (row 5)
    // -----------------------------------------------------------------------

    private void buildControlBar(EndpointItemFilter filter, int maxSlots) {
        // whitelist is read once per build, so the toggle and the info slot both show the mode as
        // of this refresh. The info slot shows filter.size() over maxSlots, so three items with
        // nine usable slots reads 3/9.
        boolean whitelist = filter.isWhitelist();

        // Slot 45 — mode toggle
        setSlot(45, new GuiElementBuilder(whitelist ? class_1802.field_8131 : class_1802.field_8264)
                .setName(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Mode: ")
                                .method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(whitelist ? "Whitelist" : "Blacklist")
                                .method_27694(s -> s.method_36139(whitelist ? 0x55FF55 : 0xFF5555)
                                        .method_10982(true))))
                .addLoreLine(whitelist
                        ? class_2561.method_43470("Only listed items will pass")
                                .method_27694(s -> s.method_36139(0xAAAAAA))
                        : class_2561.method_43470("Listed items will be blocked")
                                .method_27694(s -> s.method_36139(0xAAAAAA)))
                .addLoreLine(class_2561.method_43473())
                .addLoreLine(class_2561.method_43470("Click to toggle")
                        .method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    // The callback acts on the filter captured when the bar was built. Every
                    // change rebuilds the bar, so that is the filter this refresh fetched.
                    // updateTitle must run because refreshDisplay never redraws the title.
                    filter.toggleMode();
                    endpoint.markEndpointConfigChanged();
                    endpoint.onEndpointConfigChanged(direction);
                    updateTitle();
                    refreshDisplay();
                })
                .build());

        // Slot 46 — filter info
        setSlot(46, new GuiElementBuilder(class_1802.field_8674)
                .setName(class_2561.method_43470("\u26A1 Filter Info")
                        .method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                .addLoreLine(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Items: ")
                                .method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(filter.size() + "/" + maxSlots)
                                .method_27694(s -> s.method_36139(0xFFFF55).method_10982(true))))
                .addLoreLine(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Mode: ")
                                .method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(whitelist ? "Whitelist" : "Blacklist")
                                .method_27694(s -> s.method_36139(whitelist ? 0x55FF55 : 0xFF5555))))
                .addLoreLine(class_2561.method_43473())
                .addLoreLine(class_2561.method_43470("Click items above to set or clear")
                        .method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .build());

        // Slot 47 — clear all
        boolean hasItems = !filter.isEmpty();
        // hasItems is fixed at build time and chooses the icon, colour, bold style and lore of the
        // clear button.
        setSlot(47, new GuiElementBuilder(hasItems ? class_1802.field_8187 : class_1802.field_8550)
                .setName(class_2561.method_43470("Clear All")
                        .method_27694(s -> s.method_36139(hasItems ? 0xFF5555 : 0x555555).method_10982(hasItems)))
                .addLoreLine(hasItems
                        ? class_2561.method_43470("Click to remove all filter items")
                                .method_27694(s -> s.method_36139(0xFFFF55))
                        : class_2561.method_43470("Filter is already empty")
                                .method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    // Emptiness is checked again at click time, so clicking Clear All on an empty
                    // filter neither marks the config as changed nor notifies the endpoint.
                    if (!filter.isEmpty()) {
                        filter.clear();
                        endpoint.markEndpointConfigChanged();
                        endpoint.onEndpointConfigChanged(direction);
                        refreshDisplay();
                    }
                })
                .build());

        // Slots 48–52 — filler
        for (int i = 48; i <= 52; i++) setFiller(i);
        // Slot 53 — back to config
        setSlot(53, new GuiElementBuilder(class_1802.field_8107)
                .setName(class_2561.method_43470("\u25C4 Back to Config")
                        .method_27694(s -> s.method_36139(0xFF5555).method_10982(true)))
                .addLoreLine(class_2561.method_43470("Return to endpoint configuration")
                        .method_27694(s -> s.method_36139(0xAAAAAA)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    // This screen is closed before refreshAndReopen is called, so the parent opens
                    // after it instead of on top of it.
                    close();
                    parentGui.refreshAndReopen();
                })
                .build());
    }

    /**
     * A filler element has an empty name, a hidden default tooltip and no callback, so it only
     * takes up space.
     */
    private void setFiller(int slot) {
        setSlot(slot, new GuiElementBuilder(class_1802.field_8871)
                .setName(class_2561.method_43473()).hideDefaultTooltip().build());
    }
}
