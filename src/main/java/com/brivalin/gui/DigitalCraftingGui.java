/*
 * Shows a 3x3 crafting grid beside a paged, searchable view of a block entity's digital storage,
 * all in one chest-style GUI. The grid and result cells are redirected to real slots over a
 * private crafting container. The storage, paging, search and navigation cells are sgui elements
 * that refreshDisplay rebuilds. Storage reads and writes go through TerminalService, and
 * bindTerminalSession re-points the session at this block before each query or intent. Each tick
 * compares the grid with a snapshot and, on a change, recomputes the recipe and pushes the result
 * slot to the client.
 */
package com.brivalin.gui;

import com.brivalin.block.BrivaLinBlockEntity;
import com.brivalin.storage.DigitalStorage;
import com.brivalin.storage.StoredItemEntry;
import com.brivalin.terminal.TerminalService;
import com.brivalin.terminal.TerminalSessionManager;
import com.brivalin.terminal.model.TerminalEntry;
import com.brivalin.terminal.model.TerminalIntent;
import com.brivalin.terminal.model.TerminalIntentResult;
import com.brivalin.terminal.model.TerminalQuerySpec;
import com.brivalin.terminal.model.TerminalSnapshot;
import com.brivalin.terminal.model.TerminalStorageRef;
import com.brivalin.util.FormatUtils;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.GuiHelpers;
import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.elements.GuiElementInterface;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_11719;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1715;
import net.minecraft.class_1731;
import net.minecraft.class_1734;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2653;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_3955;
import net.minecraft.class_3956;
import net.minecraft.class_4208;
import net.minecraft.class_5250;
import net.minecraft.class_8786;
import net.minecraft.class_9694;

public class DigitalCraftingGui extends SimpleGui {

    // Placeholder menu that only backs the crafting container
    private static final class_1703 NOOP_MENU = new class_1703(null, -1) {
        @Override
        public class_1799 method_7601(class_1657 player, int index) {
            return class_1799.field_8037;
        }

        @Override
        public boolean method_7597(class_1657 player) {
            return false;
        }
    };

    private final BrivaLinBlockEntity blockEntity;

    /**
     * Nine-cell, 3x3 crafting container that owns the items placed in the grid; onClose and
     * clearGrid drain it back to the player.
     */
    private final class_1715 craftSlots;

    /**
     * Holds the computed crafting output at index 0 and the recipe last stored by updateRecipe.
     */
    private final class_1731 resultSlots;

    /**
     * Cell indices read as rows of nine, so these are the first three columns of the top three
     * rows; GRID_SLOTS[g] maps to craft container index g.
     */
    private static final int[] GRID_SLOTS = {0, 1, 2, 9, 10, 11, 18, 19, 20};

    private static final int ARROW_SLOT = 13;
    private static final int RESULT_SLOT = 15;

    /**
     * Every top-area cell that is neither grid, arrow nor result, filled with blank panes so
     * nothing is clickable there.
     */
    private static final int[] SPACER_SLOTS = {3, 4, 5, 6, 7, 8, 12, 14, 16, 17, 21, 22, 23, 24, 25, 26};

    /**
     * The two rows below the crafting area; their length sets ITEMS_PER_PAGE to 18.
     */
    private static final int[] STORAGE_SLOTS = {
            27, 28, 29, 30, 31, 32, 33, 34, 35,
            36, 37, 38, 39, 40, 41, 42, 43, 44
    };
    private static final int ITEMS_PER_PAGE = STORAGE_SLOTS.length;

    private static final int SLOT_PREV = 45;
    private static final int SLOT_PAGE = 46;
    private static final int SLOT_NEXT = 47;
    private static final int SLOT_CLEAR = 48;
    private static final int SLOT_SEARCH = 51;
    private static final int SLOT_BACK = 53;
    private static final int[] CONTROL_FILLERS = {49, 50, 52};

    private static final String SKULL_PREV =
            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZjdhYWNhZDE5M2UyMjI2OTcxZWQ5NTMwMmRiYTQzMzQzOGJlNDY0NGZiYWI1ZWJmODE4MDU0MDYxNjY3ZmJlMiJ9fX0=";
    private static final String SKULL_NEXT =
            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDM0ZWYwNjM4NTM3MjIyYjIwZjQ4MDY5NGRhZGMwZjg1ZmJlMDc1OWQ1ODFhYTdmY2RmMmU0MzEzOTM3NzE1OCJ9fX0=";
    private static final String SKULL_SEARCH =
            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDM0ZTA2M2NhZmI0NjdhNWM4ZGU0M2VjNzg2MTkzOTlmMzY5ZjRhNTI0MzRkYTgwMTdhOTgzY2RkOTI1MTZhMCJ9fX0=";

    /**
     * Session state is per GUI instance, so each open crafting screen tracks its own active chest.
     */
    private final TerminalSessionManager terminalSessions = new TerminalSessionManager();
    /**
     * Caps the snapshot query at 5000 entries, which is at most 278 pages of 18.
     */
    private static final int TERMINAL_QUERY_LIMIT = 5000;

    private int page = 0;
    private String searchQuery = "";
    private String searchQueryLower = "";

    private class_8786<class_3955> lastRecipe = null;
    private class_1799 lastSyncedResult = class_1799.field_8037;

    /**
     * Copies of the nine grid stacks as of the last recipe update; isGridChanged compares against
     * them.
     */
    private final class_1799[] lastGridSnapshot = new class_1799[9];

    private boolean spacersBuilt = false;

    public DigitalCraftingGui(class_3222 player, BrivaLinBlockEntity blockEntity) {
        super(class_3917.field_17327, player, false);
        this.blockEntity = blockEntity;

        // The container is built on NOOP_MENU rather than the GUI's own handler, so the GUI does
        // not rely on the menu for change notifications and polls the grid in onTick instead.
        this.craftSlots = new class_1715(NOOP_MENU, 3, 3);
        this.resultSlots = new class_1731();
        bindTerminalSession();

        // The first title segment is drawn in the brivalin:ui_font font; the segments after it are
        // cyan text in the default font.
        class_11719 uiFont = new class_11719.class_11721(
                class_2960.method_60655("brivalin", "ui_font")
        );
        this.setTitle(
                class_2561.method_43473()
                        .method_10852(class_2561.method_43470("\uf804\ue002\uf808\uf806\uf804\uf801")
                                .method_27694(s -> s.method_27704(uiFont).method_36139(0xFFFFFF)))
                        .method_10852(class_2561.method_43470("\u2726 ").method_27694(s -> s.method_36139(0x55FFFF)))
                        .method_10852(class_2561.method_43470("Digital Crafting").method_27694(s -> s.method_36139(0x55FFFF)))
                        .method_10852(class_2561.method_43470(" \u2726").method_27694(s -> s.method_36139(0x55FFFF)))
        );

        // Redirected cells hand clicks to the real slot objects, so normal drag, split and place
        // behaviour works on the grid.
        for (int g = 0; g < 9; g++) {
            setSlotRedirect(GRID_SLOTS[g], new class_1735(craftSlots, g, 0, 0));
        }

        // The result redirect wraps both containers, so taking from it goes through the slot's own
        // take logic against the grid.
        setSlotRedirect(RESULT_SLOT, new class_1734(player, craftSlots, resultSlots, 0, 0, 0));

        // Starts the snapshot as all empty, so an empty grid does not count as a change on the
        // first tick.
        Arrays.fill(lastGridSnapshot, class_1799.field_8037);

        refreshDisplay();
    }

    public static void open(class_3222 player, BrivaLinBlockEntity blockEntity) {
        new DigitalCraftingGui(player, blockEntity).open();
    }

    /**
     * Does nothing unless the block entity's level is a server level. When it is, the session's
     * active chest is set to this block's dimension and position. It runs before every intent and
     * query in case the session was re-pointed elsewhere.
     */
    private void bindTerminalSession() {
        if (blockEntity.method_10997() instanceof class_3218 serverLevel) {
            terminalSessions.setActiveChest(
                    player,
                    class_4208.method_19443(serverLevel.method_27983(), blockEntity.method_11016())
            );
        }
    }

    /**
     * Resolves the storage reference for this block as seen by the viewing player's UUID.
     */
    private TerminalStorageRef currentStorageRef() {
        return TerminalService.INSTANCE.toStorageRef(blockEntity, player.method_5667());
    }

    private TerminalIntentResult applyIntent(TerminalIntent intent) {
        bindTerminalSession();
        return TerminalService.INSTANCE.handleIntent(player, intent, terminalSessions);
    }

    /**
     * Gets the effective storage for this player, used here only to read its version for the
     * snapshot query.
     */
    private DigitalStorage storage() {
        return blockEntity.getEffectiveStorage(player.method_5667());
    }

    @Override
    public void onTick() {
        // Closes at once when the block entity's method_11015 check is true, before any grid work
        // runs on it.
        if (blockEntity.method_11015()) {
            this.close();
            return;
        }
        // Recipe lookup runs only when a grid cell differs, and the snapshot is taken after the
        // update so the next tick compares against what was just evaluated.
        if (isGridChanged()) {
            updateRecipe();
            snapshotGrid();
        }
        super.onTick();
    }

    @Override
    public boolean onAnyClick(int index, ClickType type, class_1713 action) {
        // Grid and result cells are left to their redirected slots.
        if (getSlotRedirect(index) != null) return true;

        // Indices at or beyond the virtual size belong to the player's inventory.
        if (index >= getVirtualSize()) return true;

        // Over an element cell, any stack on the cursor is moved to the player's inventory, or
        // passed to method_7328 when the inventory call returns false. The screen handler is then
        // resent so the client cursor matches. Every path returns true.
        if (this.screenHandler != null && !this.screenHandler.method_34255().method_7960()) {
            class_1799 carried = this.screenHandler.method_34255();
            this.screenHandler.method_34254(class_1799.field_8037);
            if (!player.method_31548().method_7394(carried)) {
                player.method_7328(carried, false);
            }
            GuiHelpers.sendPlayerScreenHandler(player);
        }

        return true;
    }

    @Override
    public boolean onClick(int index, ClickType type, class_1713 action,
                           GuiElementInterface element) {
        // Element behaviour lives in each element's callback, so this override adds nothing of its
        // own.
        return false;
    }

    @Override
    public class_1799 quickMove(int index) {
        // Shift-click on the result takes the whole output stack. The copy made first is what goes
        // to method_7667 and back to the caller, so both see the full amount even after the slot
        // is emptied. The recipe is then recomputed for what is left in the grid.
        if (index == RESULT_SLOT) {
            class_1735 slot = getSlotRedirect(index);
            if (slot instanceof class_1734 resultSlot && resultSlot.method_7681()) {
                class_1799 result = resultSlot.method_7677().method_7972();
                class_1799 extracted = resultSlot.method_7671(result.method_7947());
                if (!player.method_31548().method_7394(extracted)) {
                    player.method_7328(extracted, false);
                }
                resultSlot.method_7667(player, result);

                updateRecipe();

                return result;
            }
            return class_1799.field_8037;
        }

        // A grid cell returns its entire stack to the player, with method_7328 as the fallback,
        // and then recomputes the recipe. An empty grid cell returns the empty stack.
        for (int g = 0; g < 9; g++) {
            if (index == GRID_SLOTS[g]) {
                class_1735 slot = getSlotRedirect(index);
                if (slot != null && slot.method_7681()) {
                    class_1799 stack = slot.method_7671(slot.method_7677().method_7947());
                    if (!player.method_31548().method_7394(stack)) {
                        player.method_7328(stack, false);
                    }
                    slot.method_7668();

                    updateRecipe();
                    return stack;
                }
                return class_1799.field_8037;
            }
        }

        // Shift-click from the player's inventory asks the service to insert the stack. The intent
        // carries a one-count template, the full count and the slot's own index. Only on success
        // is the slot marked and the display rebuilt; on failure the empty stack is returned.
        if (index >= getVirtualSize()) {
            class_1735 slot = getSlotRedirectOrPlayer(index);
            if (slot != null && slot.method_7681()) {
                class_1799 stack = slot.method_7677().method_7972();
                TerminalIntentResult result = applyIntent(new TerminalIntent.TerminalIntentInsert(
                        currentStorageRef(),
                        stack.method_46651(1),
                        stack.method_7947(),
                        slot.method_34266()
                ));
                if (result.success()) {
                    slot.method_7668();
                    refreshDisplay();
                    return stack;
                }
            }
        }

        return class_1799.field_8037;
    }

    @Override
    public void onClose() {
        // Takes the full count out of each of the nine cells and gives it to the player, so
        // nothing stays in the container when the GUI closes; empty cells are skipped.
        for (int i = 0; i < craftSlots.method_5439(); i++) {
            class_1799 stack = craftSlots.method_5434(i, craftSlots.method_5438(i).method_7947());
            if (!stack.method_7960()) {
                if (!player.method_31548().method_7394(stack)) {
                    player.method_7328(stack, false);
                }
            }
        }
        super.onClose();
    }

    /**
     * Order matters: the view is fetched once and shared, so the storage page and the page counter
     * in the control bar come from the same snapshot.
     */
    public void refreshDisplay() {
        buildSpacers();
        List<StoredItemEntry> view = getFilteredSortedView();
        buildStorageDisplay(view);
        buildControlBar(view);
    }

    private void buildSpacers() {
        // Arrow and spacers never change, so they are set only on the first refresh.
        if (spacersBuilt) return;
        spacersBuilt = true;

        this.setSlot(ARROW_SLOT, new GuiElementBuilder(class_1802.field_8236)
                .setName(class_2561.method_43470("\u2192 Craft")
                        .method_27694(s -> s.method_36139(0xAAAAAA)))
                .hideDefaultTooltip()
                .build());

        for (int s : SPACER_SLOTS) {
            this.setSlot(s, new GuiElementBuilder(class_1802.field_8871)
                    .setName(class_2561.method_43473())
                    .hideDefaultTooltip()
                    .build());
        }
    }

    private void buildStorageDisplay(List<StoredItemEntry> view) {
        // Worked example: 40 entries give ceil(40/18) = 3 pages, and page 2 starts at index 36, so
        // it shows entries 36 to 39 and four filled cells. An empty view still counts as one page,
        // and page is clamped back into range when the list shrinks.
        int totalPages = Math.max(1, (int) Math.ceil((double) view.size() / ITEMS_PER_PAGE));
        if (page >= totalPages) page = totalPages - 1;
        if (page < 0) page = 0;
        int startIndex = page * ITEMS_PER_PAGE;

        for (int i = 0; i < STORAGE_SLOTS.length; i++) {
            int viewIndex = startIndex + i;
            int slot = STORAGE_SLOTS[i];

            if (viewIndex < view.size()) {
                StoredItemEntry entry = view.get(viewIndex);
                class_1799 template = entry.getTemplate().method_7972();

                // The icon count stops at 99, for example 250 stored shows 99, while the name
                // shows the full count through FormatUtils.
                int displayCount = (int) Math.min(entry.getCount(), 99L);

                this.setSlot(slot, GuiElementBuilder.from(template)
                        .setName(template.method_7964().method_27661()
                                .method_10852(class_2561.method_43470(" x" + FormatUtils.formatCount(entry.getCount()))
                                        .method_27692(class_124.field_1054)))
                        .addLoreLine(class_2561.method_43470("Click: Withdraw stack")
                                .method_27694(s -> s.method_36139(0x55FF55)))
                        .addLoreLine(class_2561.method_43470("Shift-click: Withdraw 1")
                                .method_27694(s -> s.method_36139(0xFFFF55)))
                        .setCount(Math.max(1, displayCount))
                        .hideDefaultTooltip()
                        .setCallback((idx, clickType, clickAction, gui) -> {
                            // Shift takes 1. Otherwise it takes the smaller of the stored count
                            // and the template's method_7914 value, for example 5 of 5 stored, or
                            // 64 when 200 are stored and that value is 64. The template and entry
                            // are captured at build time, and the display is rebuilt only when the
                            // extract succeeds.
                            int amount;
                            if (clickType.shift) {
                                amount = 1;
                            } else {
                                amount = (int) Math.min(entry.getCount(), template.method_7914());
                            }
                            TerminalIntentResult result = applyIntent(new TerminalIntent.TerminalIntentExtract(
                                    currentStorageRef(),
                                    StoredItemEntry.itemKey(template),
                                    amount
                            ));
                            if (result.success()) {
                                refreshDisplay();
                            }
                        })
                        .build());
            } else {
                // Cells past the end of the view get a bare element.
                this.setSlot(slot, new GuiElementBuilder(class_1802.field_8162).build());
            }
        }
    }

    private void buildControlBar(List<StoredItemEntry> view) {
        // Recomputed here with the same formula as buildStorageDisplay; the Next callback captures
        // this value, which stays current because every page change rebuilds the bar.
        int totalPages = Math.max(1, (int) Math.ceil((double) view.size() / ITEMS_PER_PAGE));

        this.setSlot(SLOT_PREV, new GuiElementBuilder(class_1802.field_8575)
                .setProfileSkinTexture(SKULL_PREV)
                .setName(class_2561.method_43470("\u25c4 Previous")
                        .method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    if (page > 0) {
                        page--;
                        refreshDisplay();
                    }
                })
                .build());

        // The item count mirrors the page number, capped at 99 and never below 1.
        this.setSlot(SLOT_PAGE, new GuiElementBuilder(class_1802.field_8449)
                .setName(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Page ").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(String.valueOf(page + 1))
                                .method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                        .method_10852(class_2561.method_43470(" / ").method_27694(s -> s.method_36139(0x555555)))
                        .method_10852(class_2561.method_43470(String.valueOf(totalPages))
                                .method_27694(s -> s.method_36139(0xAAAAAA))))
                .setCount(Math.max(1, Math.min(page + 1, 99)))
                .glow()
                .hideDefaultTooltip()
                .build());

        this.setSlot(SLOT_NEXT, new GuiElementBuilder(class_1802.field_8575)
                .setProfileSkinTexture(SKULL_NEXT)
                .setName(class_2561.method_43470("Next \u25ba")
                        .method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    if (page < totalPages - 1) {
                        page++;
                        refreshDisplay();
                    }
                })
                .build());

        this.setSlot(SLOT_CLEAR, new GuiElementBuilder(class_1802.field_8626)
                .setName(class_2561.method_43470("\u2716 Clear Grid")
                        .method_27694(s -> s.method_36139(0xFF5555).method_10982(true)))
                .addLoreLine(class_2561.method_43470("Return all grid items to inventory")
                        .method_27694(s -> s.method_36139(0xAAAAAA)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> clearGrid())
                .build());

        for (int s : CONTROL_FILLERS) {
            this.setSlot(s, new GuiElementBuilder(class_1802.field_8871)
                    .setName(class_2561.method_43473())
                    .hideDefaultTooltip()
                    .build());
        }

        // With no query the button reads Search; otherwise it shows the current query in white
        // italics.
        class_5250 searchName = searchQuery.isEmpty()
                ? class_2561.method_43470("\ud83d\udd0d Search")
                .method_27694(s -> s.method_36139(0x55FFFF).method_10982(true))
                : class_2561.method_43473()
                .method_10852(class_2561.method_43470("\ud83d\udd0d ")
                        .method_27694(s -> s.method_36139(0x55FFFF)))
                .method_10852(class_2561.method_43470(searchQuery)
                        .method_27694(s -> s.method_36139(0xFFFFFF).method_10978(true)));

        GuiElementBuilder searchElem = new GuiElementBuilder(class_1802.field_8575)
                .setProfileSkinTexture(SKULL_SEARCH)
                .setName(searchName)
                .hideDefaultTooltip();

        if (!searchQuery.isEmpty()) {
            searchElem.addLoreLine(class_2561.method_43470("Left-click: new search")
                    .method_27694(s -> s.method_36139(0xAAAAAA)));
            searchElem.addLoreLine(class_2561.method_43470("Right-click: clear filter")
                    .method_27694(s -> s.method_36139(0xFF5555)));
            searchElem.glow();
        } else {
            searchElem.addLoreLine(class_2561.method_43470("Click to filter items")
                    .method_27694(s -> s.method_36139(0xAAAAAA)));
        }

        // Right-click clears the filter only when one is set. Left-click opens the text input GUI
        // with this GUI passed in. Any other click does nothing.
        searchElem.setCallback((idx, type, action, gui) -> {
            if (type.isRight && !searchQuery.isEmpty()) {
                setSearchQuery("");
                refreshDisplay();
            } else if (type.isLeft) {
                CraftingSearchInputGui.open(player, this);
            }
        });
        this.setSlot(SLOT_SEARCH, searchElem.build());

        this.setSlot(SLOT_BACK, new GuiElementBuilder(class_1802.field_8107)
                .setName(class_2561.method_43470("\u2190 Back to Chest")
                        .method_27694(s -> s.method_36139(0xFFAA00).method_10982(true)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    // Closes first, so onClose returns the grid items before the chest GUI opens.
                    this.close();
                    BrivaLinGui.open(player, blockEntity);
                })
                .build());
    }

    private void clearGrid() {
        // Same drain as onClose, followed by a recipe update so the result cell empties on the
        // client.
        for (int i = 0; i < craftSlots.method_5439(); i++) {
            class_1799 stack = craftSlots.method_5434(i, craftSlots.method_5438(i).method_7947());
            if (!stack.method_7960()) {
                if (!player.method_31548().method_7394(stack)) {
                    player.method_7328(stack, false);
                }
            }
        }
        updateRecipe();
    }

    /**
     * Tries the cached recipe first and skips the recipe manager lookup while the same recipe
     * still matches. Otherwise it searches crafting recipes for the grid input. A match is cached
     * and stored in the result container with method_7662, and no match clears both the cache and
     * the output.
     */
    private void updateRecipe() {
        class_9694 input = craftSlots.method_59961();
        class_3218 level = player.method_51469();

        if (lastRecipe != null && lastRecipe.comp_1933().method_8115(input, level)) {
            class_1799 result = lastRecipe.comp_1933().method_8116(input, level.method_30349());
            resultSlots.method_5447(0, result);
        } else {
            Optional<class_8786<class_3955>> recipe = level.method_8503()
                    .method_3772()
                    .method_8132(class_3956.field_17545, input, level);

            if (recipe.isPresent()) {
                lastRecipe = recipe.get();
                class_1799 result = lastRecipe.comp_1933().method_8116(input, level.method_30349());
                resultSlots.method_5447(0, result);
                resultSlots.method_7662(lastRecipe);
            } else {
                lastRecipe = null;
                resultSlots.method_5447(0, class_1799.field_8037);
            }
        }

        // Always sends the result cell, because the result container has no menu that would sync
        // it on its own.
        forceSyncResult();
    }

    private void forceSyncResult() {
        class_1799 result = resultSlots.method_5438(0);
        lastSyncedResult = result.method_7972();
        if (this.screenHandler != null) {
            // Sends a single-slot update carrying the handler's sync id and state id, for the
            // result cell's index in this GUI.
            player.field_13987.method_14364(new class_2653(
                    this.screenHandler.field_7763,
                    this.screenHandler.method_37422(),
                    RESULT_SLOT,
                    result
            ));
        }
    }

    private boolean isGridChanged() {
        for (int i = 0; i < 9; i++) {
            // Compares each cell with method_7973 against its snapshot copy and stops at the first
            // difference.
            if (!class_1799.method_7973(craftSlots.method_5438(i), lastGridSnapshot[i])) {
                return true;
            }
        }
        return false;
    }

    private void snapshotGrid() {
        for (int i = 0; i < 9; i++) {
            // Stores copies so later changes to the live stacks do not change the snapshot.
            lastGridSnapshot[i] = craftSlots.method_5438(i).method_7972();
        }
    }

    private List<StoredItemEntry> getFilteredSortedView() {
        bindTerminalSession();
        // Search filtering and name sorting are done by the service. The query asks for offset 0
        // and up to TERMINAL_QUERY_LIMIT entries, and passes the storage version along with the
        // session.
        TerminalSnapshot snapshot = TerminalService.INSTANCE.querySnapshot(
                player,
                new TerminalQuerySpec(searchQuery, SortMode.NAME, 0, TERMINAL_QUERY_LIMIT, false),
                null,
                storage().getVersion(),
                terminalSessions
        );

        List<StoredItemEntry> view = new ArrayList<>(snapshot.entries().size());
        for (TerminalEntry entry : snapshot.entries()) {
            // Each entry is rebuilt with a one-count template and the real total held separately
            // in the count.
            view.add(new StoredItemEntry(entry.template().method_46651(1), entry.count()));
        }
        return view;
    }

    private boolean matchesSearch(StoredItemEntry entry) {
        // An empty lowered query matches every entry; otherwise it is a case-insensitive substring
        // test against the display name.
        if (searchQueryLower.isEmpty()) return true;
        String name = entry.getTemplate().method_7964().getString().toLowerCase();
        return name.contains(searchQueryLower);
    }

    /**
     * Resets to the first page, since the old page may be past the end of the new filtered list,
     * and records the new search on the session through an intent. It does not rebuild the
     * display; the right-click path calls refreshDisplay after it.
     */
    public void setSearchQuery(String query) {
        this.searchQuery = query;
        this.searchQueryLower = query.toLowerCase();
        this.page = 0;
        applyIntent(new TerminalIntent.TerminalIntentSetSearch(this.searchQuery));
    }

    public BrivaLinBlockEntity getBlockEntity() {
        return blockEntity;
    }
}
