/*
 * Shows one storage channel as a paged, chest-style screen built on sgui's SimpleGui. A channel is
 * either a shared channel keyed by color or a private channel that only its owner may open.
 * refreshDisplay gets a searched and sorted list of entries from getFilteredSortedView, which
 * keeps a cached list and otherwise asks TerminalService for a snapshot. It then fills item cells
 * 0–44 and rebuilds the control bar in slots 45–53. Every change the player makes (take, deposit,
 * upgrade, sort, search) goes out as a TerminalIntent through applyIntent with this screen's own
 * session manager, followed by a redraw. onTick polls the storage version so changes made
 * elsewhere appear without a click.
 */
package com.brivalin.gui;

import com.brivalin.attachment.ModAttachments;
import com.brivalin.storage.ChestTier;
import com.brivalin.storage.DigitalStorage;
import com.brivalin.storage.LinkedDigitalStorage;
import com.brivalin.storage.PrivateDigitalStorage;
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
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Implements SearchableGui so the search input screen can push a query back through setSearchQuery
 * and return here through reopen.
 */
public class ChannelChestGui extends SimpleGui implements SearchableGui {

    /**
     * Slots 0–44 hold items; slot 45 is where the control bar starts, and onClick uses the same
     * value as the upper edge of the item area.
     */
    private static final int ITEMS_PER_PAGE = 45;
    /**
     * Number of onTick calls between storage version checks; a redraw only follows when the
     * version has moved.
     */
    private static final int AUTO_REFRESH_INTERVAL = 10;
    /**
     * Largest entry count asked of the snapshot (offset 0), so paging covers at most what one
     * query returns, e.g. 5000 entries give ceil(5000/45) = 112 pages.
     */
    private static final int TERMINAL_QUERY_LIMIT = 5000;

    /**
     * Skin texture value handed to setProfileSkinTexture for the previous-page head button; the
     * next four constants feed the other head buttons the same way.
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
     * Font used only for the background glyph string at the start of the title.
     */
    private static final class_11719 UI_FONT =
            new class_11719.class_11721(class_2960.method_60655("brivalin", "ui_font"));

    /**
     * Sent with every intent so the service acts on the same channel that storage reads from.
     */
    private final TerminalStorageRef storageRef;
    /**
     * Read directly only for version, tier and item count; all changes go through TerminalService
     * instead.
     */
    private final DigitalStorage storage;
    /**
     * Created per screen instance and passed to every handleIntent and querySnapshot call made
     * here, so they share whatever session state it holds.
     */
    private final TerminalSessionManager terminalSessions = new TerminalSessionManager();
    private final @Nullable class_1767 dyeColor;
    private final String titleLabel;

    /**
     * Zero-based; refreshDisplay clamps it into 0..totalPages-1 whenever the list shrinks.
     */
    private int page = 0;
    private SortMode sortMode = SortMode.NAME;
    private String searchQuery = "";
    /**
     * Version last drawn; refreshDisplay sets it, and onTick compares against it.
     */
    private int lastStorageVersion = -1;
    private int tickCounter = 0;
    /**
     * Cached list plus the three keys (version, sort, search) it was built for; a change in any
     * one forces a new snapshot.
     */
    private List<StoredItemEntry> cachedView = null;
    private int cachedViewVersion = -1;
    private SortMode cachedViewSortMode = null;
    private String cachedViewSearch = "";

    /**
     * Cursor state recorded by the last item or empty-cell callback, read later by onClick to tell
     * whether the cursor changed between the two.
     */
    private boolean cursorWasEmpty = true;

    private ChannelChestGui(
            class_3222 player,
            TerminalStorageRef storageRef,
            DigitalStorage storage,
            @Nullable class_1767 dyeColor,
            String titleLabel
    ) {
        // The false argument is SimpleGui's manipulatePlayerSlots flag, so player inventory slots
        // stay ordinary slots that quickMove reaches through getSlotRedirectOrPlayer.
        super(class_3917.field_17327, player, false);
        this.storageRef = storageRef;
        this.storage = storage;
        this.dyeColor = dyeColor;
        this.titleLabel = titleLabel;

        // Sort mode is stored as an int on the player attachment and turned back into a SortMode
        // here, so a reopened screen starts with the player's saved mode.
        int savedSort = player.getAttachedOrCreate(ModAttachments.SORT_MODE);
        this.sortMode = SortMode.fromOrdinal(savedSort);
        // Seeds the version so the first onTick check does not cause a needless redraw.
        this.lastStorageVersion = storage.getVersion();

        updateTitle();
        refreshDisplay();
    }

    /**
     * Entry point: builds a screen only after resolveChannel succeeds, else tells the player
     * access failed and opens nothing.
     */
    public static void open(class_3222 player, TerminalStorageRef storageRef) {
        ResolvedChannel resolved = resolveChannel(player, storageRef);
        if (resolved == null) {
            player.method_7353(
                    class_2561.method_43470("✦ Cannot access that storage!")
                            .method_27694(s -> s.method_36139(0xFF5555).method_10982(true)),
                    true
            );
            return;
        }

        new ChannelChestGui(player, storageRef, resolved.storage(), resolved.dyeColor(), resolved.titleLabel()).open();
    }

    /**
     * Returns null when there is no server, when a private ref's owner differs from
     * player.method_5667(), or for any other ref kind. Shared channels are created on demand for
     * their color with no owner check.
     */
    private static @Nullable ResolvedChannel resolveChannel(class_3222 player, TerminalStorageRef storageRef) {
        MinecraftServer server = player.method_51469().method_8503();
        if (server == null) {
            return null;
        }

        if (storageRef instanceof TerminalStorageRef.SharedChannelRef shared) {
            return new ResolvedChannel(LinkedDigitalStorage.get(server).getOrCreateChannel(shared.color()), shared.color(), "Shared Channel");
        }

        if (storageRef instanceof TerminalStorageRef.PrivateChannelRef priv) {
            if (!priv.ownerUuid().equals(player.method_5667())) {
                return null;
            }
            return new ResolvedChannel(
                    PrivateDigitalStorage.get(server).getOrCreateChannel(priv.ownerUuid(), priv.color()),
                    priv.color(),
                    "Private Channel"
            );
        }

        return null;
    }

    private static String getBackgroundGlyph(@Nullable class_1767 dyeColor) {
        char glyph = dyeColor == null ? '\uE001' : (char) (0xE010 + dyeColor.method_7789());
        return "\uF804" + glyph + "\uF808\uF806\uF804\uF801";
    }

    /**
     * Single path for all changes, always with this screen's player and session manager.
     */
    private TerminalIntentResult applyIntent(TerminalIntent intent) {
        return TerminalService.INSTANCE.handleIntent(player, intent, terminalSessions);
    }

    private DigitalStorage storage() {
        return storage;
    }

    private TerminalStorageRef currentStorageRef() {
        return storageRef;
    }

    /**
     * The title shows tier name and colors, so it must be rebuilt after a tier change, which
     * handleUpgrade does.
     */
    private void updateTitle() {
        ChestTier tier = storage().getTier();
        class_5250 title = class_2561.method_43473()
                .method_10852(class_2561.method_43470(getBackgroundGlyph(dyeColor))
                        .method_27694(style -> style.method_27704(UI_FONT).method_36139(0xFFFFFF)))
                .method_10852(class_2561.method_43470("✦ ")
                        .method_27694(s -> s.method_36139(tier.getColor()).method_10982(true)))
                .method_10852(class_2561.method_43470(titleLabel)
                        .method_27694(s -> s.method_36139(0x55FFFF)))
                .method_10852(class_2561.method_43470(" [")
                        .method_27694(s -> s.method_36139(0x555555)))
                .method_10852(class_2561.method_43470(tier.getDisplayName())
                        .method_27694(s -> s.method_36139(tier.getColor()).method_10982(true)))
                .method_10852(class_2561.method_43470("]")
                        .method_27694(s -> s.method_36139(0x555555)))
                .method_10852(class_2561.method_43470(" ✦")
                        .method_27694(s -> s.method_36139(tier.getColor()).method_10982(true)));
        setTitle(title);
    }

    /**
     * With an interval of 10 the version is read on every tenth call; super.onTick still runs on
     * every call.
     */
    @Override
    public void onTick() {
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

    /**
     * Accepts every click at this stage; drags over the item area are caught in onClick and
     * actions run in element callbacks.
     */
    @Override
    public boolean onAnyClick(int index, ClickType type, class_1713 action) {
        return true;
    }

    /**
     * Returns true only for slots 0–44 when the cursor's emptiness now differs from
     * cursorWasEmpty. For example the callback saw an empty cursor and the cursor now holds items.
     * Every other click returns false.
     */
    @Override
    public boolean onClick(int index, ClickType type, class_1713 action, GuiElementInterface element) {
        if (index >= 0 && index < ITEMS_PER_PAGE && this.screenHandler != null) {
            boolean isDrag = this.screenHandler.method_34255().method_7960() != cursorWasEmpty;
            if (isDrag) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles shift-clicks from the player side only (index at or past the virtual size). The
     * stack is copied before the intent so the returned value shows what the slot held. The full
     * count goes into the store, with the slot index as source.
     */
    @Override
    public class_1799 quickMove(int index) {
        if (index >= getVirtualSize()) {
            class_1735 slot = getSlotRedirectOrPlayer(index);
            if (slot != null && slot.method_7681()) {
                class_1799 stack = slot.method_7677().method_7972();
                TerminalIntentResult result = applyIntent(
                        new TerminalIntent.TerminalIntentInsert(
                                currentStorageRef(),
                                stack.method_46651(1),
                                stack.method_7947(),
                                slot.method_34266()
                        )
                );
                // On success the slot is updated and the screen redrawn; any failure, whatever its
                // code, is reported as storage full and an empty stack is returned.
                if (result.success()) {
                    slot.method_7668();
                    refreshDisplay();
                    return stack;
                }
                notifyStorageFull();
            }
        }
        return class_1799.field_8037;
    }

    /**
     * Example: 100 entries give ceil(100/45) = 3 pages. A stored page of 5 clamps to 2, starting
     * at index 90, so cells 0–9 get items and 10–44 become empty cells. An empty list still counts
     * as 1 page at page 0.
     */
    @Override
    public void refreshDisplay() {
        // Updating the version here keeps onTick from redrawing again for the same change.
        lastStorageVersion = storage().getVersion();

        List<StoredItemEntry> view = getFilteredSortedView();
        int totalPages = Math.max(1, (int) Math.ceil((double) view.size() / ITEMS_PER_PAGE));
        if (page >= totalPages) {
            page = totalPages - 1;
        }
        if (page < 0) {
            page = 0;
        }

        int startIndex = page * ITEMS_PER_PAGE;
        for (int i = 0; i < ITEMS_PER_PAGE; i++) {
            int viewIndex = startIndex + i;
            if (viewIndex < view.size()) {
                setItemSlot(i, view.get(viewIndex));
            } else {
                setEmptySlot(i);
            }
        }

        // The bar is rebuilt on each redraw, so its callbacks always capture the current
        // totalPages and page.
        buildControlBar(totalPages);
    }

    /**
     * The template copy is captured when the cell is built, so a click takes the item that was
     * shown even if the list moves. The shown stack size is capped at 99 and raised to at least 1,
     * e.g. 2500 shows 99 with the full count in the name.
     */
    private void setItemSlot(int guiSlot, StoredItemEntry entry) {
        class_1799 templateCopy = entry.getTemplate().method_7972();
        int displayCount = (int) Math.min(entry.getCount(), 99L);

        setSlot(guiSlot, GuiElementBuilder.from(entry.getTemplate().method_7972())
                .setName(entry.getTemplate().method_7964().method_27661()
                        .method_10852(class_2561.method_43470(" x" + FormatUtils.formatCount(entry.getCount())).method_27692(class_124.field_1054)))
                .addLoreLine(class_2561.method_43470("Left-click: Take stack / Deposit cursor").method_27692(class_124.field_1080))
                .addLoreLine(class_2561.method_43470("Right-click: Take 1 / Deposit 1").method_27692(class_124.field_1080))
                .setCount(Math.max(1, displayCount))
                .hideDefaultTooltip()
                .setCallback((idx, clickType, clickAction, gui) -> {
                    // The cursor state is recorded before acting so onClick can compare against
                    // it. A loaded cursor deposits; an empty one takes.
                    class_1799 carried = this.screenHandler.method_34255();
                    cursorWasEmpty = carried.method_7960();

                    if (!carried.method_7960()) {
                        handleCursorDeposit(clickType);
                    } else {
                        handleWithdraw(templateCopy, clickType);
                    }
                })
                .build());
    }

    /**
     * Empty cells only deposit; a click with an empty cursor just records the cursor state.
     */
    private void setEmptySlot(int guiSlot) {
        setSlot(guiSlot, new GuiElementBuilder(class_1802.field_8162)
                .setCallback((idx, clickType, clickAction, gui) -> {
                    class_1799 carried = this.screenHandler.method_34255();
                    cursorWasEmpty = carried.method_7960();
                    if (!carried.method_7960()) {
                        handleCursorDeposit(clickType);
                    }
                })
                .build());
    }

    /**
     * Fixed layout: 45 previous, 46 page number, 47 next, 48 tier, 49 sort, 50 channel info, 51
     * search, 52 filler, 53 deposit all.
     */
    private void buildControlBar(int totalPages) {
        ChestTier tier = storage().getTier();

        setSlot(45, new GuiElementBuilder(class_1802.field_8575)
                .setProfileSkinTexture(SKULL_PREV)
                .setName(class_2561.method_43470("◄ Previous Page")
                        .method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                .addLoreLine(page > 0
                        ? class_2561.method_43470("Click to go back").method_27694(s -> s.method_36139(0xAAAAAA))
                        : class_2561.method_43470("Already on first page").method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    // Does nothing on page 0, so page never goes below zero here.
                    if (page > 0) {
                        page--;
                        refreshDisplay();
                    }
                })
                .build());

        // Shows the page number as the stack size, capped to 1..99, e.g. page 150 shows 99.
        setSlot(46, new GuiElementBuilder(class_1802.field_8449)
                .setName(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Page ").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(String.valueOf(page + 1)).method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                        .method_10852(class_2561.method_43470(" / ").method_27694(s -> s.method_36139(0x555555)))
                        .method_10852(class_2561.method_43470(String.valueOf(totalPages)).method_27694(s -> s.method_36139(0xAAAAAA))))
                .setCount(Math.max(1, Math.min(page + 1, 99)))
                .glow()
                .hideDefaultTooltip()
                .build());

        setSlot(47, new GuiElementBuilder(class_1802.field_8575)
                .setProfileSkinTexture(SKULL_NEXT)
                .setName(class_2561.method_43470("Next Page ►")
                        .method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                .addLoreLine(page < totalPages - 1
                        ? class_2561.method_43470("Click to go forward").method_27694(s -> s.method_36139(0xAAAAAA))
                        : class_2561.method_43470("Already on last page").method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    // totalPages is the value captured when this bar was built, which matches the
                    // list of the last redraw.
                    if (page < totalPages - 1) {
                        page++;
                        refreshDisplay();
                    }
                })
                .build());

        buildTierSlot(tier);

        setSlot(49, new GuiElementBuilder(class_1802.field_8575)
                .setProfileSkinTexture(SKULL_SORT)
                .setName(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Sort: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(sortMode.getDisplayName())
                                .method_27694(s -> s.method_36139(switch (sortMode) {
                                    case NAME -> 0x55FF55;
                                    case COUNT -> 0xFFFF55;
                                    case MOD -> 0xFF55FF;
                                }).method_10982(true))))
                .addLoreLine(class_2561.method_43470("Click to cycle: NAME → COUNT → MOD").method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    // Local sort and page change only after the service accepts the new mode; on
                    // failure the screen stays as it was.
                    SortMode nextSort = sortMode.next();
                    TerminalIntentResult result = applyIntent(new TerminalIntent.TerminalIntentSetSort(nextSort));
                    if (result.success()) {
                        sortMode = nextSort;
                        page = 0;
                        refreshDisplay();
                    }
                })
                .build());

        // The icon differs for private channels; this slot has no callback.
        setSlot(50, new GuiElementBuilder(storageRef instanceof TerminalStorageRef.PrivateChannelRef ? class_1802.field_47315 : class_1802.field_8634)
                .setName(class_2561.method_43470(titleLabel)
                        .method_27694(s -> s.method_36139(0xFFAA00).method_10982(true)))
                .addLoreLine(class_2561.method_43470("Server-side fallback UI").method_27694(s -> s.method_36139(0xAAAAAA)))
                .addLoreLine(class_2561.method_43470("Digital Key works without the addon").method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .build());

        // With an active query the name shows the query text; otherwise it shows a plain label.
        class_5250 searchName = searchQuery.isEmpty()
                ? class_2561.method_43470("🔍 Search")
                .method_27694(s -> s.method_36139(0x55FFFF).method_10982(true))
                : class_2561.method_43473()
                .method_10852(class_2561.method_43470("🔍 Search: ").method_27694(s -> s.method_36139(0x55FFFF)))
                .method_10852(class_2561.method_43470(searchQuery).method_27694(s -> s.method_36139(0xFFFFFF).method_10978(true)));

        GuiElementBuilder searchElem = new GuiElementBuilder(class_1802.field_8575)
                .setProfileSkinTexture(SKULL_SEARCH)
                .setName(searchName)
                .hideDefaultTooltip();

        if (!searchQuery.isEmpty()) {
            searchElem.addLoreLine(class_2561.method_43470("Left-click: new search").method_27694(s -> s.method_36139(0xAAAAAA)));
            searchElem.addLoreLine(class_2561.method_43470("Right-click: clear filter").method_27694(s -> s.method_36139(0xFF5555)));
            searchElem.glow();
        } else {
            searchElem.addLoreLine(class_2561.method_43470("Click to filter items by name").method_27694(s -> s.method_36139(0xAAAAAA)));
        }

        // Right-click clears only when a query is set. Left-click opens the input screen with this
        // instance, which it later calls back. Right-click with no query and any other click do
        // nothing.
        searchElem.setCallback((idx, type, action, gui) -> {
            if (type.isRight && !searchQuery.isEmpty()) {
                setSearchQuery("");
                refreshDisplay();
            } else if (type.isLeft) {
                SearchInputGui.open(player, this);
            }
        });

        setSlot(51, searchElem.build());

        // Slot 52 is a blank pane with no callback.
        setFillerPane(52);

        setSlot(53, new GuiElementBuilder(class_1802.field_8575)
                .setProfileSkinTexture(SKULL_DEPOSIT)
                .setName(class_2561.method_43470("⬇ Deposit All")
                        .method_27694(s -> s.method_36139(0x55FF55).method_10982(true)))
                .addLoreLine(class_2561.method_43470("Click to deposit all matching items").method_27694(s -> s.method_36139(0xAAAAAA)))
                .addLoreLine(class_2561.method_43470("from your inventory").method_27694(s -> s.method_36139(0xAAAAAA)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> depositAll())
                .build());
    }

    /**
     * The tier switch lists all four tiers with no default. Capacity is the number of stored
     * entries against the tier's slot limit, e.g. 12 entries at 54 slots shows "12 / 54", or "∞"
     * for unlimited tiers.
     */
    private void buildTierSlot(ChestTier tier) {
        class_1792 tierItem = switch (tier) {
            case IRON -> class_1802.field_8620;
            case DIAMOND -> class_1802.field_8477;
            case EMERALD -> class_1802.field_8687;
            case NETHERITE -> class_1802.field_8137;
        };

        int usedSlots = storage().getItems().size();
        String capacityStr = tier.isUnlimited() ? usedSlots + " / ∞" : usedSlots + " / " + tier.getMaxSlots();

        GuiElementBuilder builder = new GuiElementBuilder(tierItem)
                .setName(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("⭐ ").method_27694(s -> s.method_36139(tier.getColor())))
                        .method_10852(class_2561.method_43470(tier.getDisplayName() + " Tier")
                                .method_27694(s -> s.method_36139(tier.getColor()).method_10982(true))))
                .addLoreLine(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Capacity: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(capacityStr).method_27694(s -> s.method_36139(0xFFFF55))))
                .hideDefaultTooltip();

        // Upgrade lore and the click action are added only when a next tier exists; at the top
        // tier the slot glows and has no callback.
        ChestTier nextTier = tier.nextTier();
        if (nextTier != null) {
            String materialName = switch (nextTier) {
                case DIAMOND -> "Diamond";
                case EMERALD -> "Emerald";
                case NETHERITE -> "Nether Star";
                default -> "???";
            };
            int nextPages = nextTier.getMaxPages();
            // A negative page count from getMaxPages is shown as "Unlimited".
            String pagesStr = nextPages < 0 ? "Unlimited" : nextPages + " pages (" + nextTier.getMaxSlots() + " types)";

            builder.addLoreLine(class_2561.method_43473());
            builder.addLoreLine(class_2561.method_43473()
                    .method_10852(class_2561.method_43470("▶ Next: ").method_27694(s -> s.method_36139(0x55FF55)))
                    .method_10852(class_2561.method_43470(nextTier.getDisplayName() + " Tier")
                            .method_27694(s -> s.method_36139(nextTier.getColor()).method_10982(true))));
            builder.addLoreLine(class_2561.method_43473()
                    .method_10852(class_2561.method_43470("  Capacity: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                    .method_10852(class_2561.method_43470(pagesStr).method_27694(s -> s.method_36139(0xFFFF55))));
            builder.addLoreLine(class_2561.method_43473()
                    .method_10852(class_2561.method_43470("  Cost: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                    .method_10852(class_2561.method_43470("1x " + materialName).method_27694(s -> s.method_36139(0x55FFFF))));
            builder.addLoreLine(class_2561.method_43473());
            builder.addLoreLine(class_2561.method_43470("▶ Click to upgrade!")
                    .method_27694(s -> s.method_36139(0xFFFF55).method_10982(true)));
            builder.setCallback((idx, type, action, gui) -> handleUpgrade());
        } else {
            builder.addLoreLine(class_2561.method_43473()
                    .method_10852(class_2561.method_43470("✔ Maximum tier reached!").method_27694(s -> s.method_36139(0xAA00AA).method_10982(true))));
            builder.glow();
        }

        setSlot(48, builder.build());
    }

    /**
     * Reads the tier again at click time instead of using the one captured when the slot was
     * built, so a stale button still checks the real tier.
     */
    private void handleUpgrade() {
        ChestTier currentTier = storage().getTier();
        ChestTier nextTier = currentTier.nextTier();
        if (nextTier == null) {
            player.method_7353(
                    class_2561.method_43470("✔ Already at maximum tier!").method_27694(s -> s.method_36139(0xAA00AA).method_10982(true)),
                    true
            );
            return;
        }

        TerminalIntentResult result = applyIntent(new TerminalIntent.TerminalIntentUpgradeTier(currentStorageRef()));
        if (!result.success()) {
            // The code "missing_material" gets a message naming the needed item; any other failure
            // shows the service's own message.
            String message = "missing_material".equals(result.code())
                    ? "✖ Need 1x " + switch (nextTier) {
                        case DIAMOND -> "Diamond";
                        case EMERALD -> "Emerald";
                        case NETHERITE -> "Nether Star";
                        default -> "Upgrade Material";
                    } + " in your inventory!"
                    : "✖ " + result.message();
            player.method_7353(class_2561.method_43470(message).method_27694(s -> s.method_36139(0xFF5555).method_10982(true)), true);
            return;
        }

        player.method_7353(class_2561.method_43470("⭐ Upgraded to ")
                .method_27694(s -> s.method_36139(0x55FF55).method_10982(true))
                .method_10852(class_2561.method_43470(nextTier.getDisplayName() + " Tier")
                        .method_27694(s -> s.method_36139(nextTier.getColor()).method_10982(true)))
                .method_10852(class_2561.method_43470("!").method_27694(s -> s.method_36139(0x55FF55).method_10982(true))), false);
        // Title before redraw, since both the title and the tier slot show the new tier.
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

    /**
     * Right-click asks for 1; any other click asks for template.method_7914() units. The item key
     * comes from StoredItemEntry.itemKey. A failure with code "item_missing" is silent, and other
     * failures are reported. The screen is redrawn in every case.
     */
    private void handleWithdraw(class_1799 template, ClickType clickType) {
        int amount = clickType.isRight ? 1 : template.method_7914();
        TerminalIntentResult result = applyIntent(
                new TerminalIntent.TerminalIntentExtract(
                        currentStorageRef(),
                        StoredItemEntry.itemKey(template),
                        amount
                )
        );
        if (!result.success() && !"item_missing".equals(result.code())) {
            player.method_7353(class_2561.method_43470("Extraction failed: ")
                    .method_27694(s -> s.method_36139(0xFF5555))
                    .method_10852(class_2561.method_43470(result.message()).method_27694(s -> s.method_36139(0xAAAAAA))), true);
        }
        refreshDisplay();
    }

    /**
     * Right-click deposits 1, otherwise the whole carried count. The source is the CURSOR_SLOT
     * marker, so the service takes from the cursor rather than an inventory slot. Any failure is
     * reported as storage full.
     */
    private void handleCursorDeposit(ClickType clickType) {
        class_1799 carried = this.screenHandler.method_34255();
        if (carried.method_7960()) {
            return;
        }

        long amount = clickType.isRight ? 1L : carried.method_7947();
        TerminalIntentResult result = applyIntent(
                new TerminalIntent.TerminalIntentInsert(
                        currentStorageRef(),
                        carried.method_46651(1),
                        amount,
                        TerminalIntent.TerminalIntentInsert.CURSOR_SLOT
                )
        );

        if (!result.success()) {
            notifyStorageFull();
        }

        refreshDisplay();
        // Resends the player's screen state so the cursor the client shows matches the server
        // after the service changed it.
        GuiHelpers.sendPlayerScreenHandler(player);
    }

    private void notifyStorageFull() {
        player.method_7353(class_2561.method_43470("✖ Storage full! ")
                .method_27694(s -> s.method_36139(0xFF5555).method_10982(true))
                .method_10852(class_2561.method_43470("Upgrade your storage to store more item types.")
                        .method_27694(s -> s.method_36139(0xAAAAAA).method_10982(false))), true);
    }

    /**
     * Goes through inventory indices 0–35, sending each non-empty stack as one insert with its
     * index as source. A failure does not stop the loop. method_5431 runs once afterwards, and at
     * most one message is sent, blaming the tier's type limit.
     */
    private void depositAll() {
        class_1661 inventory = player.method_31548();
        boolean anyFailed = false;

        for (int i = 0; i < 36; i++) {
            class_1799 stack = inventory.method_5438(i);
            if (stack.method_7960()) {
                continue;
            }

            TerminalIntentResult result = applyIntent(
                    new TerminalIntent.TerminalIntentInsert(
                            currentStorageRef(),
                            stack.method_46651(1),
                            stack.method_7947(),
                            i
                    )
            );
            if (!result.success()) {
                anyFailed = true;
            }
        }

        inventory.method_5431();

        if (anyFailed) {
            player.method_7353(class_2561.method_43470("✖ Some items not deposited! ")
                    .method_27694(s -> s.method_36139(0xFF5555).method_10982(true))
                    .method_10852(class_2561.method_43470("Storage is at max unique types for this tier.")
                            .method_27694(s -> s.method_36139(0xAAAAAA).method_10982(false))), true);
        }

        refreshDisplay();
    }

    /**
     * Reuses the cached list while version, sort and search all match. Otherwise it queries a
     * snapshot and copies each entry into a StoredItemEntry with a count-1 template.
     */
    private List<StoredItemEntry> getFilteredSortedView() {
        int currentVersion = storage().getVersion();
        if (cachedView != null
                && cachedViewVersion == currentVersion
                && cachedViewSortMode == sortMode
                && cachedViewSearch.equals(searchQuery)) {
            return cachedView;
        }

        TerminalSnapshot snapshot = TerminalService.INSTANCE.querySnapshot(
                player,
                new TerminalQuerySpec(searchQuery, sortMode, 0, TERMINAL_QUERY_LIMIT, false),
                currentStorageRef(),
                currentVersion,
                terminalSessions
        );

        List<StoredItemEntry> view = new ArrayList<>(snapshot.entries().size());
        for (TerminalEntry entry : snapshot.entries()) {
            view.add(new StoredItemEntry(entry.template().method_46651(1), entry.count()));
        }

        cachedView = view;
        // The key is the snapshot's version, clamped to Integer.MAX_VALUE, not the version just
        // read. If the two differ, the next call misses the cache and queries again.
        cachedViewVersion = (int) Math.min(Integer.MAX_VALUE, snapshot.storageVersion());
        cachedViewSortMode = sortMode;
        cachedViewSearch = searchQuery;
        return view;
    }

    /**
     * Resets to page 0 and sends the search intent without checking its result; the local filter
     * applies either way. No redraw happens here, so callers redraw, as the search button's
     * right-click does.
     */
    @Override
    public void setSearchQuery(String query) {
        this.searchQuery = query;
        this.page = 0;
        applyIntent(new TerminalIntent.TerminalIntentSetSearch(searchQuery));
    }

    /**
     * Reopens this same instance, so page, sort, search and the cached list carry over.
     */
    @Override
    public void reopen() {
        open();
    }

    /**
     * Result of resolveChannel: the storage to show, the color for the title glyph, and the label
     * used in the title and info slot.
     */
    private record ResolvedChannel(DigitalStorage storage, @Nullable class_1767 dyeColor, String titleLabel) {
    }
}
