/*
 * Builds a 54-slot configuration screen for a pipe-compatible endpoint, with one row of nine slots
 * per face in FACE_ORDER and two subclass-built info slots at 8 and 17. refreshDisplay rebuilds
 * every slot from the endpoint's current mode, filter and priority for each face. Each mode and
 * priority callback writes through an endpoint setter, calls onEndpointConfigChanged for that
 * face, then calls refreshDisplay, so the screen reflects the stored value. The filter button
 * opens EndpointFilterGui and passes this screen along so it can be shown again through
 * refreshAndReopen.
 */
package com.brivalin.gui;

import com.brivalin.automation.EndpointItemFilter;
import com.brivalin.automation.EndpointSideMode;
import com.brivalin.automation.EndpointVisualHost;
import com.brivalin.automation.PipeCompatibleEndpoint;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.elements.GuiElementInterface;
import eu.pb4.sgui.api.gui.SimpleGui;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

/**
 * Shared base for configuring pipe-compatible endpoints.
 * Provides a 6×9 layout with per-side: direction icon, connection status, mode button, filter, priority.
 *
 * <p>Subclasses supply the title, the primary info slot, and the secondary info slot
 * (used by the chest for tier display / upgrades).</p>
 *
 * @param <T> concrete block entity type
 */
public abstract class AbstractEndpointConfigGui<T extends class_2586 & PipeCompatibleEndpoint & EndpointVisualHost>
        extends SimpleGui {

    /**
     * Every slot builder and callback reads this directly instead of caching values, so each
     * rebuild shows the endpoint's state at that moment.
     */
    protected final T endpoint;

    /** Fixed ordering of directions for consistent slot layout. */
    protected static final class_2350[] FACE_ORDER = {
            class_2350.field_11033, class_2350.field_11036, class_2350.field_11043,
            class_2350.field_11035, class_2350.field_11034, class_2350.field_11039
    };

    /**
     * The false argument tells SimpleGui not to take over the player's own inventory slots, so
     * only the 54 container slots are laid out.
     */
    protected AbstractEndpointConfigGui(class_3222 player, T endpoint) {
        super(class_3917.field_17327, player, false);
        this.endpoint = endpoint;
        // createTitle and, through refreshDisplay, both info-slot builders run inside this
        // constructor, so a subclass implementation can rely on endpoint and player but not on its
        // own instance fields, which are not yet assigned.
        this.setTitle(createTitle());
        this.refreshDisplay();
    }

    // ── Abstract contract for subclasses ────────────────────────────────────

    /** Returns the title component for this GUI. */
    protected abstract class_2561 createTitle();

    /** Builds the info slot shown at top-right (machine info or tier info). */
    protected abstract GuiElementInterface buildPrimaryInfoSlot();

    /** Builds the second info slot (tier upgrade for chest). */
    protected abstract GuiElementInterface buildSecondaryInfoSlot();

    // ── Shared layout ───────────────────────────────────────────────────────

    /**
     * Refreshes all 54 slots with current endpoint configuration.
     * <pre>
     * Each side row contains:
     *   slot+0 : Direction label (colour-coded)
     *   slot+1 : Connection info (adjacent block icon)
     *   slot+2 : gap
     *   slot+3 : Mode button (click to cycle)
     *   slot+4 : Filter button
     *   slot+5 : Priority decrement (−)
     *   slot+6 : Priority value
     *   slot+7 : Priority increment (+)
     *   slot+8 : filler
     * </pre>
     * Info slots at 8 (top-right) and 17 (second row right).
     */
    public void refreshDisplay() {
        // When method_11015 is true or method_10997 returns null, the screen closes and no slot is
        // rebuilt. This also ends any click callback that refreshes after that point.
        if (endpoint.method_11015() || endpoint.method_10997() == null) {
            this.close();
            return;
        }

        // The cast requires method_10997 to return a class_3218, since connectionSlot needs that
        // type to look up neighbour block states.
        class_3218 world = (class_3218) endpoint.method_10997();
        class_2338 pos = endpoint.method_11016();

        for (int i = 0; i < FACE_ORDER.length; i++) {
            class_2350 dir = FACE_ORDER[i];
            // Face index i owns slots i*9 to i*9+8. For example, index 2 fills slots 18 through
            // 26.
            int row = i * 9;

            this.setSlot(row,     directionSlot(dir));
            this.setSlot(row + 1, connectionSlot(world, pos.method_10093(dir), dir));
            this.setFiller(row + 2);
            this.setSlot(row + 3, modeSlot(dir));
            this.setSlot(row + 4, filterButton(dir));
            this.setSlot(row + 5, priorityMinus(dir));
            this.setSlot(row + 6, priorityValue(dir));
            this.setSlot(row + 7, priorityPlus(dir));
            this.setFiller(row + 8);
        }

        // These run after the loop on purpose: slots 8 and 17 are the row+8 fillers of rows 0 and
        // 1. Moving these calls before the loop would let the fillers overwrite the info slots.
        this.setSlot(8, buildPrimaryInfoSlot());
        this.setSlot(17, buildSecondaryInfoSlot());
    }

    // ── Direction / connection slots ─────────────────────────────────────

    private GuiElementInterface directionSlot(class_2350 dir) {
        // The mode is shown only as lore under the face name; clicking this slot does nothing.
        EndpointSideMode mode = endpoint.getEndpointMode(dir);
        class_1792 dirItem = switch (dir) {
            case field_11033 -> class_1802.field_8501;
            case field_11036 -> class_1802.field_8196;
            case field_11043 -> class_1802.field_8747;
            case field_11035 -> class_1802.field_8879;
            case field_11039 -> class_1802.field_8656;
            case field_11034 -> class_1802.field_8703;
        };
        // Upper-cases the first character and keeps the rest, so a name "abc" becomes "Abc". This
        // needs method_10151 to return a non-empty string.
        String name = dir.method_10151().substring(0, 1).toUpperCase() + dir.method_10151().substring(1);
        return new GuiElementBuilder(dirItem)
                .setName(class_2561.method_43470(name).method_27694(s -> s.method_36139(getDirectionColor(dir)).method_10982(true)))
                .addLoreLine(class_2561.method_43470(mode.getSymbol() + " " + mode.getDisplayName()).method_27692(mode.getColor()))
                .hideDefaultTooltip()
                .build();
    }

    /**
     * The icon and name come from whatever block sits at neighborPos. The slot is read-only and
     * has no callback.
     */
    private GuiElementInterface connectionSlot(class_3218 world, class_2338 neighborPos, class_2350 dir) {
        class_2680 neighborState = world.method_8320(neighborPos);
        class_2248 block = neighborState.method_26204();
        class_1792 display = block.method_8389();
        // When the block's item is field_8162, field_8077 is shown in its place, so the slot gets
        // that item instead.
        if (display == class_1802.field_8162) display = class_1802.field_8077;

        // The Fabric ItemStorage.SIDED lookup is made against the neighbour using the face
        // dir.method_10153(). Any non-null result counts as an automation target and switches both
        // the status line and the name colour.
        boolean hasStorage = ItemStorage.SIDED.find(world, neighborPos, dir.method_10153()) != null;
        class_2561 statusText = hasStorage
                ? class_2561.method_43470("Automation available").method_27694(s -> s.method_36139(0x55FF55))
                : class_2561.method_43470("No automation target").method_27694(s -> s.method_36139(0x555555));

        return new GuiElementBuilder(display)
                .setName(block.method_9518().method_27661().method_27694(s -> s.method_36139(hasStorage ? 0x55FFFF : 0xAAAAAA)))
                .addLoreLine(statusText)
                .hideDefaultTooltip()
                .build();
    }

    // ── Mode / filter / priority ────────────────────────────────────────

    private GuiElementInterface modeSlot(class_2350 dir) {
        EndpointSideMode mode = endpoint.getEndpointMode(dir);
        class_1792 item = switch (mode) {
            case NORMAL   -> class_1802.field_8341;
            case INPUT    -> class_1802.field_8839;
            case OUTPUT   -> class_1802.field_8771;
            case DISABLED -> class_1802.field_8197;
        };
        class_2561 desc = switch (mode) {
            case NORMAL   -> class_2561.method_43470("Passive insert and extract").method_27694(s -> s.method_36139(0xAAAAAA));
            case INPUT    -> class_2561.method_43470("Pulls from adjacent inventory").method_27694(s -> s.method_36139(0xAAAAAA));
            case OUTPUT   -> class_2561.method_43470("Pushes to adjacent inventory").method_27694(s -> s.method_36139(0xAAAAAA));
            case DISABLED -> class_2561.method_43470("Blocks all automation").method_27694(s -> s.method_36139(0xAAAAAA));
        };
        return new GuiElementBuilder(item)
                .setName(class_2561.method_43470(mode.getSymbol() + " " + mode.getDisplayName()).method_27692(mode.getColor()))
                .addLoreLine(desc)
                .addLoreLine(class_2561.method_43473())
                .addLoreLine(class_2561.method_43470("Click to cycle mode").method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    // The mode is re-read at click time instead of using the captured mode, so
                    // each click advances from the stored value even if the display is stale.
                    // Listeners are notified before the rebuild so the redraw sees any state they
                    // change.
                    endpoint.setEndpointMode(dir, endpoint.getEndpointMode(dir).next());
                    endpoint.onEndpointConfigChanged(dir);
                    this.refreshDisplay();
                })
                .build();
    }

    /**
     * Only INPUT and OUTPUT faces get a working filter button. NORMAL and DISABLED faces get a
     * placeholder without a callback, so the filter screen cannot be opened for them.
     */
    private GuiElementInterface filterButton(class_2350 dir) {
        EndpointSideMode mode = endpoint.getEndpointMode(dir);
        EndpointItemFilter filter = endpoint.getEndpointFilter(dir);
        boolean active = mode == EndpointSideMode.INPUT || mode == EndpointSideMode.OUTPUT;

        if (!active) {
            return new GuiElementBuilder(class_1802.field_8871)
                    .setName(class_2561.method_43470("Filter (N/A)").method_27694(s -> s.method_36139(0x555555)))
                    .addLoreLine(class_2561.method_43470("Set mode to Input or Output").method_27694(s -> s.method_36139(0x555555)))
                    .hideDefaultTooltip()
                    .build();
        }

        // hasItems drives the count colour and the glow further down. The count line reads like
        // "3/9", from filter.size() over getEndpointFilterSlots().
        boolean hasItems = !filter.isEmpty();
        String modeStr = filter.isWhitelist() ? "Whitelist" : "Blacklist";
        int modeColor = filter.isWhitelist() ? 0x55FF55 : 0xFF5555;

        GuiElementBuilder builder = new GuiElementBuilder(class_1802.field_8239)
                .setName(class_2561.method_43470("\u26A1 Filter").method_27694(s -> s.method_36139(0xFFFF55).method_10982(true)))
                .addLoreLine(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Mode: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(modeStr).method_27694(s -> s.method_36139(modeColor))))
                .addLoreLine(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Items: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(filter.size() + "/" + endpoint.getEndpointFilterSlots())
                                .method_27694(s -> s.method_36139(hasItems ? 0xFFFF55 : 0x555555))))
                .addLoreLine(class_2561.method_43473())
                .addLoreLine(class_2561.method_43470("Click to configure").method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) ->
                        EndpointFilterGui.open(this.player, endpoint, dir, this));

        if (hasItems) builder.glow();
        return builder.build();
    }

    /**
     * The minus button and its colour turn inactive at 0. Together with the plus button, this
     * keeps priorities set from this screen within 0 to 9.
     */
    private GuiElementInterface priorityMinus(class_2350 dir) {
        int prio = endpoint.getEndpointPriority(dir);
        boolean can = prio > 0;
        return new GuiElementBuilder(can ? class_1802.field_8879 : class_1802.field_8871)
                .setName(class_2561.method_43470("\u2212 Priority").method_27694(s -> s.method_36139(can ? 0xFF5555 : 0x555555)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    // Checked again at click time, because the displayed value may be older than
                    // the stored one. Without this check, a stale button could push the priority
                    // below 0.
                    if (endpoint.getEndpointPriority(dir) > 0) {
                        endpoint.setEndpointPriority(dir, endpoint.getEndpointPriority(dir) - 1);
                        endpoint.onEndpointConfigChanged(dir);
                        this.refreshDisplay();
                    }
                })
                .build();
    }

    private GuiElementInterface priorityValue(class_2350 dir) {
        int prio = endpoint.getEndpointPriority(dir);
        // The item stack count mirrors the priority, but a stack cannot show 0. Priority 0
        // therefore uses field_8054 with count 1, while priority 5 uses field_8397 with count 5.
        return new GuiElementBuilder(prio > 0 ? class_1802.field_8397 : class_1802.field_8054)
                .setCount(Math.max(1, prio))
                .setName(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Priority: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(String.valueOf(prio)).method_27694(s -> s.method_36139(0xFFFF55).method_10982(true))))
                .addLoreLine(class_2561.method_43470("Higher priority endpoints").method_27694(s -> s.method_36139(0x555555)))
                .addLoreLine(class_2561.method_43470("receive pipe deliveries first").method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .build();
    }

    private GuiElementInterface priorityPlus(class_2350 dir) {
        int prio = endpoint.getEndpointPriority(dir);
        boolean can = prio < 9;
        return new GuiElementBuilder(can ? class_1802.field_8581 : class_1802.field_8871)
                .setName(class_2561.method_43470("+ Priority").method_27694(s -> s.method_36139(can ? 0x55FF55 : 0x555555)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    // The click-time upper bound is 9, matching the can flag above. A stored 9
                    // makes this callback do nothing.
                    if (endpoint.getEndpointPriority(dir) < 9) {
                        endpoint.setEndpointPriority(dir, endpoint.getEndpointPriority(dir) + 1);
                        endpoint.onEndpointConfigChanged(dir);
                        this.refreshDisplay();
                    }
                })
                .build();
    }

    // ── Shared helpers ──────────────────────────────────────────────────────

    public void refreshAndReopen() {
        // The display is rebuilt before reopening so changes made in a child screen appear at
        // once; a removed endpoint stays closed.
        this.refreshDisplay();
        // refreshDisplay has already closed the screen if the endpoint is gone, so this check
        // keeps it from being reopened in that case.
        if (!endpoint.method_11015() && endpoint.method_10997() != null) this.open();
    }

    /**
     * Fills gaps with an item that has an empty name and no tooltip or callback, so hovering shows
     * nothing and clicks do nothing.
     */
    private void setFiller(int slot) {
        this.setSlot(slot, new GuiElementBuilder(class_1802.field_8871)
                .setName(class_2561.method_43473())
                .hideDefaultTooltip()
                .build());
    }

    /**
     * Returns an RGB colour for each of the six faces. directionSlot uses it to colour the face
     * name, and it is static so subclasses can reuse it.
     */
    protected static int getDirectionColor(class_2350 dir) {
        return switch (dir) {
            case field_11033 -> 0x8B4513;
            case field_11036 -> 0x87CEEB;
            case field_11043 -> 0x5555FF;
            case field_11035 -> 0xFF5555;
            case field_11039 -> 0x55FF55;
            case field_11034 -> 0xFFFF55;
        };
    }
}
