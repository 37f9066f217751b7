/*
 * Server-side chest menu that shows one digital storage as pages of 45 item slots above a control
 * bar at slot indices 45 to 53. Reads go through TerminalService snapshots, which are cached
 * against the storage version, the sort mode and the search text. Writes (insert, extract, sort,
 * search) go through applyIntent, which rebinds the terminal session to this block's position
 * before each intent. refreshDisplay rebuilds every slot after each change, and onTick calls it
 * when the storage version moves. Tier upgrades, hologram and whitelist buttons act on the block
 * entity directly, and the crafting button hands off to DigitalCraftingGui.
 */
package com.brivalin.gui;

import com.brivalin.attachment.ModAttachments;
import com.brivalin.block.BrivaLinBlockEntity;
import com.brivalin.storage.ChestTier;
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
import java.util.List;

import net.minecraft.class_11719;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3917;
import net.minecraft.class_4208;
import net.minecraft.class_5250;
import net.minecraft.class_5321;

/**
 * Implements SearchableGui so SearchInputGui can hand a typed query back through setSearchQuery on
 * this same instance.
 */
public class BrivaLinGui extends SimpleGui implements SearchableGui {

    /**
     * Item entries fill slot indices 0 to 44, and the control bar starts at index 45, so this
     * value is also the first control-bar index.
     */
    private static final int ITEMS_PER_PAGE = 45;

    /**
     * Skin textures for the player-head buttons: previous page (45), next page (47), sort (49),
     * search (51) and deposit all (53).
     */
    private static final String SKULL_PREV =
            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZjdhYWNhZDE5M2UyMjI2OTcxZWQ5NTMwMmRiYTQzMzQzOGJlNDY0NGZiYWI1ZWJmODE4MDU0MDYxNjY3ZmJlMiJ9fX0=";
    private static final String SKULL_NEXT =
            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDM0ZWYwNjM4NTM3MjIyYjIwZjQ4MDY5NGRhZGMwZjg1ZmJlMDc1OWQ1ODFhYTdmY2RmMmU0MzEzOTM3NzE1OCJ9fX0=";
    private static final String SKULL_SORT =
            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZmUzZDc1NWNlY2JiMTNhMzllOGU5MzU0ODIzYTlhMDJhMDFkY2UwYWNhNjhmZmQ0MmUzZWE5YTlkMjllMmRmMiJ9fX0=";
    private static final String SKULL_SEARCH =
            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDM0ZTA2M2NhZmI0NjdhNWM4ZGU0M2VjNzg2MTkzOTlmMzY5ZjRhNTI0MzRkYTgwMTdhOTgzY2RkOTI1MTZhMCJ9fX0=";
    private static final String SKULL_DEPOSIT =
            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNzU4MzA1ZTUyN2ZjZjA4NTI1ZmRmZjA3ZTRjZDZlNzk3NzRhY2RkNDI2Y2MyNzMyN2Q0NWRmOGE1ZmY4NjQxOSJ9fX0=";

    /**
     * Number of ticks between storage-version checks in onTick, so an outside change shows up
     * within at most ten ticks.
     */
    private static final int AUTO_REFRESH_INTERVAL = 10;
    /**
     * Maximum number of entries requested per snapshot; at 45 per page that is at most ceil(5000 /
     * 45) = 112 pages.
     */
    private static final int TERMINAL_QUERY_LIMIT = 5000;

    /**
     * Looked up again on every call with the viewer's UUID, so each read sees whatever storage the
     * block entity currently resolves for this player, including after a tier upgrade.
     */
    private DigitalStorage storage() {
        return blockEntity.getEffectiveStorage(player.method_5667());
    }

    private final BrivaLinBlockEntity blockEntity;
    /**
     * Owned by this GUI instance; each applyIntent and snapshot query passes it to
     * TerminalService.
     */
    private final TerminalSessionManager terminalSessions = new TerminalSessionManager();

    /**
     * Zero-based page index, kept in range by the clamping in refreshDisplay.
     */
    private int page = 0;
    private SortMode sortMode = SortMode.NAME;
    private String searchQuery = "";
    /**
     * Lower-cased copy of searchQuery, updated together with it in setSearchQuery.
     */
    private String searchQueryLower = "";

    /**
     * The value -1 means no version has been seen yet; the constructor and every refreshDisplay
     * overwrite it with the current version.
     */
    private int lastStorageVersion = -1;
    private int tickCounter = 0;

    /**
     * Together, the four cachedView fields form the cache key checked in getFilteredSortedView:
     * the view is reused only while version, sort mode and search text all match.
     */
    private List<StoredItemEntry> cachedView = null;
    private int cachedViewVersion = -1;
    private SortMode cachedViewSortMode = null;
    private String cachedViewSearch = "";

    /**
     * Order matters here: the saved sort mode must be loaded and the session bound before
     * refreshDisplay, because the first snapshot query uses both.
     */
    public BrivaLinGui(class_3222 player, BrivaLinBlockEntity blockEntity) {
        super(class_3917.field_17327, player, false);
        this.blockEntity = blockEntity;

        // The attachment stores the sort mode as an ordinal, which fromOrdinal turns back into a
        // SortMode.
        int savedSort = player.getAttachedOrCreate(ModAttachments.SORT_MODE);
        this.sortMode = SortMode.fromOrdinal(savedSort);

        this.lastStorageVersion = storage().getVersion();

        bindTerminalSession();
        updateTitle();
        refreshDisplay();
    }

    /**
     * Binds only when the block sits in a server level; otherwise the session keeps whatever chest
     * it had.
     */
    private void bindTerminalSession() {
        if (blockEntity.method_10997() instanceof class_3218 serverLevel) {
            terminalSessions.setActiveChest(player,
                    class_4208.method_19443(serverLevel.method_27983(), blockEntity.method_11016()));
        }
    }

    /**
     * Builds the storage reference from the block entity and the viewer's UUID, the same pair
     * storage() uses.
     */
    private TerminalStorageRef currentStorageRef() {
        return TerminalService.INSTANCE.toStorageRef(blockEntity, player.method_5667());
    }

    /**
     * Rebinds before every intent so the service handles it against this chest's position.
     */
    private TerminalIntentResult applyIntent(TerminalIntent intent) {
        bindTerminalSession();
        return TerminalService.INSTANCE.handleIntent(player, intent, terminalSessions);
    }

    @Override
    public void onTick() {
        // Counts ticks and checks the storage version once per AUTO_REFRESH_INTERVAL; a full
        // redraw happens only when the version actually changed.
        tickCounter++;
        if (tickCounter >= AUTO_REFRESH_INTERVAL) {
            tickCounter = 0;
            int currentVersion = storage().getVersion();
            if (currentVersion != lastStorageVersion) {
                lastStorageVersion = currentVersion;
                refreshDisplay();
            }
        }
        super.onTick();
    }

    // Glyph sequence of the custom UI font that draws the (dye-tinted) background behind the title
    private static String getBackgroundGlyph(class_1767 dyeColor) {
        // An undyed chest uses U+E001; a dyed chest offsets from U+E010 by the dye's numeric id,
        // so id 3 gives U+E013.
        char bgChar = (dyeColor == null)
                ? '\uE001'
                : (char) (0xE010 + dyeColor.method_7789());
        return "\uF804" + bgChar + "\uF808\uF806\uF804\uF801";
    }

    /**
     * Font with id brivalin:ui_font, applied only to the background glyph part of the title.
     */
    private static final class_11719 UI_FONT =
            new class_11719.class_11721(
                    class_2960.method_60655("brivalin", "ui_font"));

    /**
     * Called from the constructor and again after an upgrade, because the tier's name and color
     * appear in the title.
     */
    private void updateTitle() {
        ChestTier tier = storage().getTier();
        String bgChar = getBackgroundGlyph(blockEntity.getDyeColor());

        // The glyph segment comes first so the background draws behind the rest; the other
        // segments use the default font.
        class_5250 title = class_2561.method_43473()
                .method_10852(class_2561.method_43470(bgChar).method_27694(s -> s
                        .method_27704(UI_FONT)
                        .method_36139(0xFFFFFF)))
                .method_10852(class_2561.method_43470("\u2726 ").method_27694(s -> s
                        .method_36139(tier.getColor())
                        .method_10982(true)))
                .method_10852(class_2561.method_43470("Digital Chest").method_27694(s -> s
                        .method_36139(0x55FFFF)))
                .method_10852(class_2561.method_43470(" [").method_27694(s -> s
                        .method_36139(0x555555)))
                .method_10852(class_2561.method_43470(tier.getDisplayName()).method_27694(s -> s
                        .method_36139(tier.getColor())
                        .method_10982(true)))
                .method_10852(class_2561.method_43470("]").method_27694(s -> s
                        .method_36139(0x555555)));

        title.method_10852(class_2561.method_43470(" \u2726").method_27694(s -> s
                .method_36139(tier.getColor())
                .method_10982(true)));
        setTitle(title);
    }

    /**
     * Records the chest's position and dye before opening; the dimension falls back to the
     * player's world when the block entity has no level.
     */
    public static void open(class_3222 player, BrivaLinBlockEntity blockEntity) {
        class_1937 chestLevel = blockEntity.method_10997();
        class_5321<class_1937> dimKey =
                chestLevel != null
                        ? chestLevel.method_27983()
                        : player.method_51469().method_27983();
        player.setAttached(ModAttachments.LAST_CHEST,
                class_4208.method_19443(dimKey, blockEntity.method_11016()));

        class_1767 dyeColor = blockEntity.getDyeColor();
        // An undyed chest is stored as -1, and a dyed one as the dye's numeric id.
        player.setAttached(ModAttachments.LAST_CHEST_COLOR,
                dyeColor != null ? dyeColor.method_7789() : -1);

        new BrivaLinGui(player, blockEntity).open();
    }

    /**
     * Reopens this same instance, so page, sort mode and search text carry over.
     */
    @Override
    public void reopen() {
        this.open();
    }

    /**
     * Plays the open sound at the block's position with pitch 0.9 plus 0.1 times a random float,
     * so a draw of 0.5 gives 0.95.
     */
    @Override
    public void afterOpen() {
        if (player.method_51469() instanceof class_3218 serverLevel) {
            class_2338 pos = blockEntity.method_11016();
            serverLevel.method_8396(null, pos, class_3417.field_14982, class_3419.field_15245,
                    0.5f, serverLevel.field_9229.method_43057() * 0.1f + 0.9f);
        }
    }

    /**
     * Plays the close sound with the same pitch formula before sgui's own close handling.
     */
    @Override
    public void onClose() {
        if (player.method_51469() instanceof class_3218 serverLevel) {
            class_2338 pos = blockEntity.method_11016();
            serverLevel.method_8396(null, pos, class_3417.field_14823, class_3419.field_15245,
                    0.5f, serverLevel.field_9229.method_43057() * 0.1f + 0.9f);
        }
        super.onClose();
    }

    /**
     * Returning true lets sgui go on to process every click.
     */
    @Override
    public boolean onAnyClick(int index, ClickType type, class_1713 action) {
        return true;
    }

    // In the item area, report the click as handled when the cursor's empty state
    // differs from the one recorded by the slot callback
    @Override
    public boolean onClick(int index, ClickType type, class_1713 action,
                           GuiElementInterface element) {
        if (index >= 0 && index < ITEMS_PER_PAGE) {
            if (this.screenHandler != null && this.screenHandler.method_34255().method_7960() != cursorWasEmpty) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Written by the item-slot and empty-slot callbacks before they act, and read by onClick; it
     * starts as true.
     */
    private boolean cursorWasEmpty = true;

    /**
     * Only shift-clicks on the player's own slots (index at or past the virtual size) deposit
     * anything; shift-clicks on menu slots, or on empty player slots, return the empty stack.
     */
    @Override
    public class_1799 quickMove(int index) {
        if (index >= this.getVirtualSize()) {
            class_1735 slot = this.getSlotRedirectOrPlayer(index);
            if (slot != null && slot.method_7681()) {
                // The copy is taken before the insert, so the returned stack reports what was in
                // the slot.
                class_1799 stack = slot.method_7677().method_7972();
                // Sends a template from the stack and the full count separately, along with the
                // source slot index.
                TerminalIntentResult result = applyIntent(
                        new TerminalIntent.TerminalIntentInsert(currentStorageRef(), stack.method_46651(1),
                                stack.method_7947(), slot.method_34266()));
                // On success the slot is updated and the display redrawn; on failure the
                // storage-full message is shown and the empty stack is returned.
                if (result.success()) {
                    slot.method_7668();
                    refreshDisplay();
                    return stack;
                } else {
                    notifyStorageFull();
                }
            }
        }
        return class_1799.field_8037;
    }

    /**
     * Records the version first, so onTick skips a redraw until something changes after this
     * point.
     */
    public void refreshDisplay() {
        lastStorageVersion = storage().getVersion();

        List<StoredItemEntry> view = getFilteredSortedView();
        // Always at least one page: 0 entries give 1 page, and 100 entries give ceil(100 / 45) = 3
        // pages, so the page index is pulled back into 0 to 2.
        int totalPages = Math.max(1, (int) Math.ceil((double) view.size() / ITEMS_PER_PAGE));
        if (page >= totalPages) page = totalPages - 1;
        if (page < 0) page = 0;

        // On page 2 of 100 entries, startIndex is 90, so slots 0 to 9 show entries 90 to 99 and
        // slots 10 to 44 become empty.
        int startIndex = page * ITEMS_PER_PAGE;

        // Every one of the 45 item slots is rewritten, so entries left over from a previous page
        // or search never linger.
        for (int i = 0; i < ITEMS_PER_PAGE; i++) {
            int viewIndex = startIndex + i;
            if (viewIndex < view.size()) {
                StoredItemEntry entry = view.get(viewIndex);
                setItemSlot(i, entry);
            } else {
                setEmptySlot(i);
            }
        }

        buildControlBar(totalPages);
    }

    /**
     * templateCopy is captured by the callback, so a click withdraws the item that was rendered in
     * that slot.
     */
    private void setItemSlot(int guiSlot, StoredItemEntry entry) {
        class_1799 templateCopy = entry.getTemplate().method_7972();
        // The visible stack size is capped at 99 and raised to at least 1, so 250 shows as 99 and
        // 0 shows as 1; the exact total appears in the name via formatCount.
        int displayCount = (int) Math.min(entry.getCount(), 99);

        GuiElementBuilder builder = GuiElementBuilder.from(entry.getTemplate().method_7972())
                .setName(entry.getTemplate().method_7964().method_27661()
                        .method_10852(class_2561.method_43470(" x" + FormatUtils.formatCount(entry.getCount()))
                                .method_27692(class_124.field_1054)))
                .addLoreLine(class_2561.method_43470("Left-click: Take stack / Deposit cursor")
                        .method_27692(class_124.field_1080))
                .addLoreLine(class_2561.method_43470("Right-click: Take 1 / Deposit 1")
                        .method_27692(class_124.field_1080))
                .setCount(Math.max(1, displayCount))
                .hideDefaultTooltip()
                .setCallback((index, clickType, clickAction, gui) -> {
                    // A non-empty cursor means deposit; an empty cursor means withdraw this slot's
                    // item.
                    class_1799 carried = this.screenHandler.method_34255();
                    cursorWasEmpty = carried.method_7960();
                    if (!carried.method_7960()) {
                        handleCursorDeposit(clickType);
                    } else {
                        handleWithdraw(templateCopy, clickType);
                    }
                });

        setSlot(guiSlot, builder.build());
    }

    /**
     * Empty slots accept cursor deposits; a click with an empty hand only records the cursor
     * state.
     */
    private void setEmptySlot(int guiSlot) {
        setSlot(guiSlot, new GuiElementBuilder(class_1802.field_8162)
                .setCallback((index, clickType, clickAction, gui) -> {
                    class_1799 carried = this.screenHandler.method_34255();
                    cursorWasEmpty = carried.method_7960();
                    if (!carried.method_7960()) {
                        handleCursorDeposit(clickType);
                    }
                })
                .build());
    }

    /**
     * The whole bar is rebuilt on every refresh; each callback captures this render's totalPages
     * and reads the current page when clicked.
     */
    private void buildControlBar(int totalPages) {
        ChestTier tier = storage().getTier();
        setSlot(45, new GuiElementBuilder(class_1802.field_8575)
                .setProfileSkinTexture(SKULL_PREV)
                .setName(class_2561.method_43470("\u25C4 Previous Page")
                        .method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                .addLoreLine(page > 0
                        ? class_2561.method_43470("Click to go back").method_27694(s -> s.method_36139(0xAAAAAA))
                        : class_2561.method_43470("Already on first page").method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .setCallback((index, type, action, gui) -> {
                    // On the first page, the click does nothing.
                    if (page > 0) {
                        page--;
                        refreshDisplay();
                    }
                }).build());

        setSlot(46, new GuiElementBuilder(class_1802.field_8449)
                .setName(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Page ").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(String.valueOf(page + 1))
                                .method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                        .method_10852(class_2561.method_43470(" / ").method_27694(s -> s.method_36139(0x555555)))
                        .method_10852(class_2561.method_43470(String.valueOf(totalPages)).method_27694(s -> s.method_36139(0xAAAAAA))))
                .setCount(Math.max(1, Math.min(page + 1, 99)))
                .glow()
                .hideDefaultTooltip()
                .build());

        setSlot(47, new GuiElementBuilder(class_1802.field_8575)
                .setProfileSkinTexture(SKULL_NEXT)
                .setName(class_2561.method_43470("Next Page \u25BA")
                        .method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                .addLoreLine(page < totalPages - 1
                        ? class_2561.method_43470("Click to go forward").method_27694(s -> s.method_36139(0xAAAAAA))
                        : class_2561.method_43470("Already on last page").method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .setCallback((index, type, action, gui) -> {
                    // On the last page, the click does nothing.
                    if (page < totalPages - 1) {
                        page++;
                        refreshDisplay();
                    }
                }).build());

        buildTierSlot(tier);

        setSlot(49, new GuiElementBuilder(class_1802.field_8575)
                .setProfileSkinTexture(SKULL_SORT)
                .setName(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Sort: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(sortMode.getDisplayName()).method_27694(s -> s
                                .method_36139(switch (sortMode) {
                                    case NAME -> 0x55FF55;
                                    case COUNT -> 0xFFFF55;
                                    case MOD -> 0xFF55FF;
                                })
                                .method_10982(true))))
                .addLoreLine(class_2561.method_43470("Click to cycle: NAME \u2192 COUNT \u2192 MOD")
                        .method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .setCallback((index, type, action, gui) -> {
                    // The local sort mode and page change only after the service accepts the new
                    // sort; a failed intent leaves the display as it was.
                    SortMode nextSort = sortMode.next();
                    TerminalIntentResult result =
                            applyIntent(new TerminalIntent.TerminalIntentSetSort(nextSort));
                    if (result.success()) {
                        sortMode = nextSort;
                        page = 0;
                        refreshDisplay();
                    }
                }).build());

        setSlot(50, new GuiElementBuilder(class_1802.field_8465)
                .setName(class_2561.method_43470("\u2692 Crafting")
                        .method_27694(s -> s.method_36139(0xFFAA00).method_10982(true)))
                .addLoreLine(class_2561.method_43470("Open the crafting grid")
                        .method_27694(s -> s.method_36139(0xAAAAAA)))
                .addLoreLine(class_2561.method_43470("Craft using stored items")
                        .method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .setCallback((index, type, action, gui) -> {
                    // Closes this menu before opening the crafting GUI for the same block entity.
                    close();
                    DigitalCraftingGui.open(player, blockEntity);
                }).build());

        // Without a query the button shows a bold "Search" label; with one, it shows the query
        // text in italics.
        class_5250 searchName = searchQuery.isEmpty()
                ? class_2561.method_43470("\uD83D\uDD0D Search").method_27694(s -> s.method_36139(0x55FFFF).method_10982(true))
                : class_2561.method_43473()
                .method_10852(class_2561.method_43470("\uD83D\uDD0D Search: ").method_27694(s -> s.method_36139(0x55FFFF)))
                .method_10852(class_2561.method_43470(searchQuery).method_27694(s -> s.method_36139(0xFFFFFF).method_10978(true)));

        GuiElementBuilder searchElem =
                new GuiElementBuilder(class_1802.field_8575)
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
            searchElem.addLoreLine(class_2561.method_43470("Click to filter items by name")
                    .method_27694(s -> s.method_36139(0xAAAAAA)));
        }

        // Right-click clears an active query and redraws; right-click with no query does nothing;
        // left-click opens the text input with this GUI as its target.
        searchElem.setCallback((index, type, action, gui) -> {
            if (type.isRight && !searchQuery.isEmpty()) {
                setSearchQuery("");
                refreshDisplay();
            } else if (type.isLeft) {
                SearchInputGui.open(player, this);
            }
        });

        setSlot(51, searchElem.build());

        // Only the owner of a private chest gets the whitelist button; everyone else sees the
        // hologram toggle in slot 52.
        if (blockEntity.isPrivate() && blockEntity.isOwner(player.method_5667())) {
            int whitelistCount = blockEntity.getWhitelistedPlayers().size();
            setSlot(52, new GuiElementBuilder(class_1802.field_8575)
                    .setSkullOwner(player.method_7334(), player.method_51469().method_8503())
                    .setName(class_2561.method_43470("\uD83D\uDD12 Whitelist")
                            .method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                    .addLoreLine(class_2561.method_43473()
                            .method_10852(class_2561.method_43470("Whitelisted: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                            .method_10852(class_2561.method_43470(String.valueOf(whitelistCount))
                                    .method_27694(s -> s.method_36139(0x55FF55).method_10982(true)))
                            .method_10852(class_2561.method_43470(" player" + (whitelistCount != 1 ? "s" : ""))
                                    .method_27694(s -> s.method_36139(0xAAAAAA))))
                    .addLoreLine(blockEntity.isAllowOthers()
                            ? class_2561.method_43470("Public access: ON").method_27694(s -> s.method_36139(0xFFFF55))
                            : class_2561.method_43470("Click to manage access")
                                    .method_27694(s -> s.method_36139(0x555555)))
                    .hideDefaultTooltip()
                    .setCallback((index, type, action, gui) ->
                            WhitelistGui.open(player, blockEntity, this))
                    .build());
        } else {
            boolean holoOn = blockEntity.isHologramEnabled();
            setSlot(52, new GuiElementBuilder(
                    holoOn ? class_1802.field_8305 : class_1802.field_27019)
                    .setName(class_2561.method_43473()
                            .method_10852(class_2561.method_43470("Hologram: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                            .method_10852(class_2561.method_43470(holoOn ? "ON" : "OFF")
                                    .method_27694(s -> s
                                            .method_36139(holoOn ? 0x55FF55 : 0xFF5555)
                                            .method_10982(true))))
                    .addLoreLine(class_2561.method_43470("Click to toggle floating label")
                            .method_27694(s -> s.method_36139(0x555555)))
                    .hideDefaultTooltip()
                    .setCallback((index, type, action, gui) -> {
                        // Toggles on the block entity, then redraws so slot 52 shows the new
                        // state.
                        blockEntity.setHologramEnabled(!blockEntity.isHologramEnabled());
                        refreshDisplay();
                    })
                    .build());
        }

        setSlot(53, new GuiElementBuilder(class_1802.field_8575)
                .setProfileSkinTexture(SKULL_DEPOSIT)
                .setName(class_2561.method_43470("\u2B07 Deposit All")
                        .method_27694(s -> s.method_36139(0x55FF55).method_10982(true)))
                .addLoreLine(class_2561.method_43470("Click to deposit all matching items")
                        .method_27694(s -> s.method_36139(0xAAAAAA)))
                .addLoreLine(class_2561.method_43470("from your inventory")
                        .method_27694(s -> s.method_36139(0xAAAAAA)))
                .hideDefaultTooltip()
                .setCallback((index, type, action, gui) -> {
                    depositAll();
                }).build());
    }

    /**
     * Fills slot 48 with the current tier, its capacity and, if there is a higher tier, the
     * upgrade cost and an upgrade click.
     */
    private void buildTierSlot(ChestTier tier) {
        // The switch has no default case, so it needs a branch for every ChestTier constant.
        class_1792 tierMaterial = switch (tier) {
            case IRON -> class_1802.field_8620;
            case DIAMOND -> class_1802.field_8477;
            case EMERALD -> class_1802.field_8687;
            case NETHERITE -> class_1802.field_8137;
        };

        // Capacity counts distinct entries, not items: 12 entries on an unlimited tier reads "12 /
        // ∞".
        int usedSlots = storage().getItems().size();
        String capacityStr = tier.isUnlimited()
                ? usedSlots + " / \u221E"
                : usedSlots + " / " + tier.getMaxSlots();

        GuiElementBuilder builder = new GuiElementBuilder(tierMaterial)
                .setName(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("\u2B50 ").method_27694(s -> s.method_36139(tier.getColor())))
                        .method_10852(class_2561.method_43470(tier.getDisplayName() + " Tier")
                                .method_27694(s -> s.method_36139(tier.getColor()).method_10982(true))))
                .addLoreLine(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Capacity: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(capacityStr).method_27694(s -> s.method_36139(0xFFFF55))))
                .hideDefaultTooltip();

        // A null next tier marks the top tier, which gets a glowing "maximum" line and no click
        // handler.
        ChestTier nextTier = tier.nextTier();
        if (nextTier != null) {
            // These names are display text only; the item actually checked comes from
            // getUpgradeMaterial.
            String materialName = switch (nextTier) {
                case DIAMOND -> "Diamond";
                case EMERALD -> "Emerald";
                case NETHERITE -> "Nether Star";
                default -> "???";
            };

            int nextPages = nextTier.getMaxPages();
            // A negative page count is shown as "Unlimited".
            String pagesStr = nextPages < 0
                    ? "Unlimited"
                    : nextPages + " pages (" + nextTier.getMaxSlots() + " types)";

            builder.addLoreLine(class_2561.method_43473());
            builder.addLoreLine(class_2561.method_43473()
                    .method_10852(class_2561.method_43470("\u25B6 Next: ").method_27694(s -> s.method_36139(0x55FF55)))
                    .method_10852(class_2561.method_43470(nextTier.getDisplayName() + " Tier")
                            .method_27694(s -> s.method_36139(nextTier.getColor()).method_10982(true))));
            builder.addLoreLine(class_2561.method_43473()
                    .method_10852(class_2561.method_43470("  Capacity: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                    .method_10852(class_2561.method_43470(pagesStr).method_27694(s -> s.method_36139(0xFFFF55))));
            builder.addLoreLine(class_2561.method_43473()
                    .method_10852(class_2561.method_43470("  Cost: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                    .method_10852(class_2561.method_43470("1x " + materialName).method_27694(s -> s.method_36139(0x55FFFF))));
            builder.addLoreLine(class_2561.method_43473());
            builder.addLoreLine(class_2561.method_43470("\u25B6 Click to upgrade!")
                    .method_27694(s -> s.method_36139(0xFFFF55).method_10982(true)));

            // The missing-material warning is only a lore line; the click handler is set either
            // way, and handleUpgrade checks the inventory again.
            boolean hasMaterial = playerHasItem(nextTier.getUpgradeMaterial());
            if (!hasMaterial) {
                builder.addLoreLine(class_2561.method_43470("  (requires " + materialName + " in inventory)")
                        .method_27694(s -> s.method_36139(0xFF5555)));
            }

            builder.setCallback((index, type, action, gui) -> handleUpgrade());
        } else {
            builder.addLoreLine(class_2561.method_43473()
                    .method_10852(class_2561.method_43470("\u2714 Maximum tier reached!")
                            .method_27694(s -> s.method_36139(0xAA00AA).method_10982(true))));
            builder.glow();
        }

        setSlot(48, builder.build());
    }

    private boolean playerHasItem(class_1792 item) {
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            if (inv.method_5438(i).method_31574(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the tier again at click time rather than using the one captured when the button was
     * drawn.
     */
    private void handleUpgrade() {
        ChestTier currentTier = storage().getTier();
        ChestTier nextTier = currentTier.nextTier();

        if (nextTier == null) {
            player.method_7353(class_2561.method_43470("\u2714 Already at maximum tier!")
                    .method_27694(s -> s.method_36139(0xAA00AA).method_10982(true)), true);
            return;
        }

        class_1661 inv = player.method_31548();
        boolean consumed = false;
        // Takes exactly one unit from the first matching stack in inventory order, then stops
        // looking.
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_31574(nextTier.getUpgradeMaterial())) {
                stack.method_7934(1);
                // A stack brought down to nothing is swapped for the shared empty stack.
                if (stack.method_7960()) {
                    inv.method_5447(i, class_1799.field_8037);
                }
                consumed = true;
                break;
            }
        }

        if (!consumed) {
            String materialName = switch (nextTier) {
                case DIAMOND -> "Diamond";
                case EMERALD -> "Emerald";
                case NETHERITE -> "Nether Star";
                default -> "???";
            };
            player.method_7353(
                    class_2561.method_43470("\u2716 Need 1x " + materialName + " in your inventory!")
                            .method_27694(s -> s.method_36139(0xFF5555).method_10982(true)), true);
            return;
        }

        // The tier is raised only after the material has been taken; if no material was found, the
        // method returned earlier.
        storage().setTier(nextTier);
        inv.method_5431();
        player.method_7353(
                class_2561.method_43470("\u2B50 Upgraded to ")
                        .method_27694(s -> s.method_36139(0x55FF55).method_10982(true))
                        .method_10852(class_2561.method_43470(nextTier.getDisplayName() + " Tier")
                                .method_27694(s -> s.method_36139(nextTier.getColor()).method_10982(true)))
                        .method_10852(class_2561.method_43470("!").method_27694(s -> s.method_36139(0x55FF55).method_10982(true))),
                false);

        // The title is rebuilt before the slots because it also shows the tier.
        updateTitle();
        refreshDisplay();
    }

    private void setFillerPane(int slot) {
        setSlot(slot, new GuiElementBuilder(class_1802.field_8085)
                .setName(class_2561.method_43473())
                .noDefaults()
                .hideDefaultTooltip()
                .build());
    }

    private void handleWithdraw(class_1799 template, ClickType clickType) {
        // Right-click takes 1; any other click asks for a full stack of the template's item, for
        // example 64 for an item that stacks to 64.
        int amount = clickType.isRight ? 1 : template.method_7914();
        TerminalIntentResult result = applyIntent(
                new TerminalIntent.TerminalIntentExtract(
                        currentStorageRef(),
                        StoredItemEntry.itemKey(template),
                        amount));
        // A failure with code "item_missing" is silent; any other failure shows the service's
        // message.
        if (!result.success() && !"item_missing".equals(result.code())) {
            player.method_7353(
                    class_2561.method_43470("Extraction failed: ").method_27694(s -> s.method_36139(0xFF5555))
                            .method_10852(class_2561.method_43470(result.message()).method_27694(s -> s.method_36139(0xAAAAAA))), true);
        }
        // Redraws even after a failure so the grid matches the storage again.
        refreshDisplay();
    }

    private void handleCursorDeposit(ClickType clickType) {
        class_1799 carried = this.screenHandler.method_34255();
        // Reads the cursor again here because it is the cursor at the moment of handling that
        // counts.
        if (carried.method_7960()) return;

        // Right-click deposits 1 item from the cursor; any other click deposits the whole cursor
        // stack, with CURSOR_SLOT as the source.
        long amount = clickType.isRight ? 1 : carried.method_7947();
        TerminalIntentResult result = applyIntent(
                new TerminalIntent.TerminalIntentInsert(currentStorageRef(),
                        carried.method_46651(1), amount, TerminalIntent.TerminalIntentInsert.CURSOR_SLOT));
        if (!result.success()) {
            notifyStorageFull();
        }
        refreshDisplay();
        // Pushes the player's screen state to the client so the cursor and inventory shown there
        // match the server after the deposit.
        GuiHelpers.sendPlayerScreenHandler(player);
    }

    private void notifyStorageFull() {
        player.method_7353(
                class_2561.method_43470("\u2716 Storage full! ")
                        .method_27694(s -> s.method_36139(0xFF5555).method_10982(true))
                        .method_10852(class_2561.method_43470("Upgrade your Digital Chest to store more item types.")
                                .method_27694(s -> s.method_36139(0xAAAAAA).method_10982(false))),
                true);
    }

    /**
     * Tries every non-empty stack in inventory slots 0 to 35, passing each slot index as the
     * source; one failure does not stop the loop, and all failures share one message.
     */
    private void depositAll() {
        class_1661 inventory = player.method_31548();
        boolean anyFailed = false;
        for (int i = 0; i < 36; i++) {
            class_1799 stack = inventory.method_5438(i);
            if (!stack.method_7960()) {
                TerminalIntentResult result = applyIntent(
                        new TerminalIntent.TerminalIntentInsert(currentStorageRef(),
                                stack.method_46651(1), stack.method_7947(), i));
                if (!result.success()) {
                    anyFailed = true;
                }
            }
        }
        // Flags the inventory as changed once, after all inserts.
        inventory.method_5431();
        if (anyFailed) {
            player.method_7353(
                    class_2561.method_43470("\u2716 Some items not deposited! ")
                            .method_27694(s -> s.method_36139(0xFF5555).method_10982(true))
                            .method_10852(class_2561.method_43470("Storage is at max unique types for this tier.")
                                    .method_27694(s -> s.method_36139(0xAAAAAA).method_10982(false))),
                    true);
        }
        refreshDisplay();
    }

    /**
     * Returns the cached list while the version, sort mode and search text all match; otherwise it
     * asks the service for a fresh snapshot from offset 0.
     */
    private List<StoredItemEntry> getFilteredSortedView() {
        bindTerminalSession();
        int currentVersion = storage().getVersion();
        if (cachedView != null
                && cachedViewVersion == currentVersion
                && cachedViewSortMode == sortMode
                && cachedViewSearch.equals(searchQuery)) {
            return cachedView;
        }

        TerminalSnapshot snapshot = TerminalService.INSTANCE.querySnapshot(player,
                new TerminalQuerySpec(searchQuery, sortMode, 0, TERMINAL_QUERY_LIMIT, false), null,
                currentVersion, terminalSessions);

        // Each snapshot entry becomes a StoredItemEntry built from the entry's template and its
        // count.
        ArrayList<StoredItemEntry> view =
                new ArrayList<>(snapshot.entries().size());
        for (TerminalEntry entry : snapshot.entries()) {
            view.add(new StoredItemEntry(entry.template().method_46651(1), entry.count()));
        }

        cachedView = view;
        // The cache is stamped with the snapshot's version, clamped into int range, not the
        // version read before the query.
        cachedViewVersion = (int) Math.min(Integer.MAX_VALUE, snapshot.storageVersion());
        cachedViewSortMode = sortMode;
        cachedViewSearch = searchQuery;
        return view;
    }

    private boolean matchesSearch(StoredItemEntry entry) {
        if (searchQueryLower.isEmpty()) return true;
        String name = entry.getTemplate().method_7964().getString().toLowerCase();
        return name.contains(searchQueryLower);
    }

    /**
     * Resets to the first page and informs the service, but does not redraw; the caller calls
     * refreshDisplay, and the changed search text makes that refresh query again.
     */
    @Override
    public void setSearchQuery(String query) {
        this.searchQuery = query;
        this.searchQueryLower = query.toLowerCase();
        this.page = 0;
        applyIntent(new TerminalIntent.TerminalIntentSetSearch(searchQuery));
    }

    public BrivaLinBlockEntity getBlockEntity() {
        return blockEntity;
    }
}
