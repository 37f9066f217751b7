/*
 * Shows a paged menu of player heads that lets the viewer grant or revoke access to one block
 * entity, with a bottom row for paging, a public-access toggle and a way back to the parent menu.
 * refreshDisplay merges online players with whitelisted UUIDs, sorts them, fills the 45 head slots
 * of the current page and then redraws the control row. Every change to the whitelist or the
 * public-access flag goes through applyIntent, which binds this GUI's own TerminalSessionManager
 * to the block's position before passing the intent to TerminalService. The screen is redrawn only
 * when the result reports success, and the page field is the only mutable state, clamped on each
 * refresh.
 */
package com.brivalin.gui;

import com.brivalin.block.BrivaLinBlockEntity;
import com.brivalin.terminal.TerminalService;
import com.brivalin.terminal.TerminalSessionManager;
import com.brivalin.terminal.model.TerminalIntent;
import com.brivalin.terminal.model.TerminalIntentResult;
import com.mojang.authlib.GameProfile;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_11719;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_4208;

/**
 * Slot indices up to 53 are written, so the menu type passed to the super constructor must provide
 * at least 54 slots: 0–44 hold heads and 45–53 hold controls.
 */
public class WhitelistGui extends SimpleGui {

    /**
     * Head slots run from 0 to PLAYERS_PER_PAGE - 1, and the control row is hard-coded from slot
     * 45 up, so raising this value would overwrite controls.
     */
    private static final int PLAYERS_PER_PAGE = 45; // 5 rows * 9 columns
    private final BrivaLinBlockEntity blockEntity;
    private final BrivaLinGui parentGui;
    /**
     * Created per GUI instance and never shared, so the active chest recorded here belongs to this
     * screen only.
     */
    private final TerminalSessionManager terminalSessions = new TerminalSessionManager();
    /**
     * Zero-based page index; it can point past the end after the list shrinks, and refreshDisplay
     * pulls it back into range.
     */
    private int page = 0;

    private static final String HD_BG_CHAR = "";

    /**
     * The title and every slot are filled here, before open() is called, so the first frame the
     * player sees is already complete.
     */
    public WhitelistGui(class_3222 player, BrivaLinBlockEntity blockEntity, BrivaLinGui parentGui) {
        super(class_3917.field_17327, player, false);
        this.blockEntity = blockEntity;
        this.parentGui = parentGui;
        bindTerminalSession();
        updateTitle();
        refreshDisplay();
    }

    /**
     * Nothing is bound when the level check fails, and later intents then reach the service with
     * the manager left as it was.
     */
    private void bindTerminalSession() {
        if (blockEntity.method_10997() instanceof class_3218 serverLevel) {
            terminalSessions.setActiveChest(player, class_4208.method_19443(serverLevel.method_27983(), blockEntity.method_11016()));
        }
    }

    /**
     * Binding again on every intent records the block position at click time rather than only at
     * construction.
     */
    private TerminalIntentResult applyIntent(TerminalIntent intent) {
        bindTerminalSession();
        return TerminalService.INSTANCE.handleIntent(player, intent, terminalSessions);
    }

    /**
     * Used only by the first segment of the title.
     */
    private static final class_11719 UI_FONT =
            new class_11719.class_11721(class_2960.method_60655("brivalin", "ui_font"));

    /**
     * The count is the size of the whitelist alone, so the owner is counted only if their UUID is
     * also in that list.
     */
    private void updateTitle() {
        int count = blockEntity.getWhitelistedPlayers().size();
        this.setTitle(class_2561.method_43473()
                .method_10852(class_2561.method_43470("").method_27694(s -> s.method_27704(UI_FONT).method_36139(0xFFFFFF)))
                .method_10852(class_2561.method_43470("").method_27694(s -> s.method_36139(0xFF5555)))
                .method_10852(class_2561.method_43470("Whitelist").method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                .method_10852(class_2561.method_43470(" (" + count + " player" + (count != 1 ? "" : "") + ")")
                        .method_27694(s -> s.method_36139(0xAAAAAA).method_10982(false)))
        );
    }

    /**
     * Builds a fresh instance each time, so paging and session state start over whenever the menu
     * is reopened.
     */
    public static void open(class_3222 player, BrivaLinBlockEntity blockEntity, BrivaLinGui parentGui) {
        new WhitelistGui(player, blockEntity, parentGui).open();
    }

    // ================================================================
    //  PUBLIC REFRESH
    // ================================================================

    public void refreshDisplay() {
        List<PlayerEntry> players = buildPlayerList();
        // Zero entries still give one page, 45 entries give ceil(45/45)=1 and 46 give 2; the page
        // indicator's stack size is page+1 capped at 99, so page index 120 shows 99.
        int totalPages = Math.max(1, (int) Math.ceil((double) players.size() / PLAYERS_PER_PAGE));

        // Clamp page
        if (page >= totalPages) page = totalPages - 1;
        // Example: viewing page index 1 with 46 entries, one entry removed leaves 45, totalPages
        // becomes 1 and page is pulled back to 0.
        if (page < 0) page = 0;

        // Fill player slots
        int startIndex = page * PLAYERS_PER_PAGE;
        // All 45 head slots are written on every refresh, so heads left over from the previous
        // page or a longer list are replaced.
        for (int i = 0; i < PLAYERS_PER_PAGE; i++) {
            int idx = startIndex + i;
            if (idx < players.size()) {
                setPlayerSlot(i, players.get(idx));
            } else {
                setEmptySlot(i);
            }
        }

        // Control bar (row 6, slots 45-53)
        buildControlBar(totalPages);
    }

    // ================================================================
    //  PLAYER LIST
    // ================================================================

    private List<PlayerEntry> buildPlayerList() {
        // Online players are added first, with their name and profile taken from the player
        // object; whitelisted UUIDs not seen online are appended afterwards.
        List<PlayerEntry> entries = new ArrayList<>();
        UUID ownerUUID = blockEntity.getOwnerUUID();

        List<class_3222> serverPlayers = player.method_51469().method_8503()
                .method_3760().method_14571();

        for (class_3222 sp : serverPlayers) {
            UUID uuid = sp.method_5667();
            String name = sp.method_7334().name();
            GameProfile profile = sp.method_7334();
            // A null owner UUID means no entry is marked as owner.
            boolean isOwner = ownerUUID != null && ownerUUID.equals(uuid);
            boolean isWhitelisted = blockEntity.isWhitelisted(uuid);

            entries.add(new PlayerEntry(uuid, name, profile, isOwner, isWhitelisted));
        }
        // Whitelisted players who are offline are listed by their UUID, so they can still be removed.
        for (UUID uuid : blockEntity.getWhitelistedPlayers()) {
            // This is a linear scan for each whitelisted UUID, so an online whitelisted player
            // appears once and the cost grows with online count times whitelist size.
            if (entries.stream().noneMatch(e -> e.uuid.equals(uuid))) {
                // The UUID string serves as both name and profile name, so these entries sort by
                // UUID text. They are never marked owner, so an offline owner on the whitelist
                // appears as a removable entry, and an offline owner not on it is not listed at
                // all.
                entries.add(new PlayerEntry(uuid, uuid.toString(), new GameProfile(uuid, uuid.toString()), false, true));
            }
        }

        // Sort: owner first, then whitelisted, then alphabetical
        entries.sort(Comparator
                .comparing((PlayerEntry e) -> !e.isOwner)
                .thenComparing(e -> !e.isWhitelisted)
                .thenComparing(e -> e.name, String.CASE_INSENSITIVE_ORDER));

        // The sort negates each flag because Boolean ordering puts false before true; an owner
        // maps to false and so comes ahead of everyone else.
        return entries;
    }

    /**
     * Exactly one of three looks is chosen per head, checked in order: owner, whitelisted, then
     * everyone else, and only the last two get a click handler.
     */
    private void setPlayerSlot(int slot, PlayerEntry entry) {
        GuiElementBuilder builder = new GuiElementBuilder(class_1802.field_8575)
                .setSkullOwner(entry.profile, player.method_51469().method_8503())
                .hideDefaultTooltip();

        // No callback is set in this branch, so clicking the owner's head does nothing.
        if (entry.isOwner) {
            // Owner — yellow shiny head, can't be toggled
            builder.setName(class_2561.method_43470("")
                    .method_27694(s -> s.method_36139(0xFFFF55))
                    .method_10852(class_2561.method_43470(entry.name).method_27694(s -> s.method_36139(0x55FF55).method_10982(true)))
                    .method_10852(class_2561.method_43470(" (Owner)").method_27694(s -> s.method_36139(0xFFFF55).method_10982(false))));
            builder.addLoreLine(class_2561.method_43470("Always has access")
                    .method_27694(s -> s.method_36139(0xAAAAAA)));
            builder.glow();
            // No callback — owner can't be removed
        } else if (entry.isWhitelisted) {
            // Whitelisted — green, click to remove
            builder.setName(class_2561.method_43470("")
                    .method_27694(s -> s.method_36139(0x55FF55))
                    .method_10852(class_2561.method_43470(entry.name).method_27694(s -> s.method_36139(0x55FF55).method_10982(true))));
            builder.addLoreLine(class_2561.method_43470("Whitelisted — has access")
                    .method_27694(s -> s.method_36139(0x55FF55)));
            builder.addLoreLine(class_2561.method_43470("Click to remove from whitelist")
                    .method_27694(s -> s.method_36139(0xFF5555)));
            builder.glow();
            // The UUID is copied into a local so the lambda captures the value for this slot
            // rather than the entry record.
            UUID targetUUID = entry.uuid;
            // The click type and action are ignored, so any kind of click on the head sends the
            // removal.
            builder.setCallback((idx, type, action, gui) -> {
                TerminalIntentResult result = applyIntent(new TerminalIntent.TerminalIntentWhitelistRemove(targetUUID));
                // On failure nothing is redrawn and the head keeps showing its old state.
                if (result.success()) {
                    // The title is rebuilt too, because it shows the whitelist size that just
                    // changed.
                    updateTitle();
                    refreshDisplay();
                }
            });
        } else {
            // Not whitelisted — gray/red, click to add
            builder.setName(class_2561.method_43470("")
                    .method_27694(s -> s.method_36139(0xFF5555))
                    .method_10852(class_2561.method_43470(entry.name).method_27694(s -> s.method_36139(0xAAAAAA))));
            builder.addLoreLine(class_2561.method_43470("Not whitelisted — no access")
                    .method_27694(s -> s.method_36139(0xFF5555)));
            builder.addLoreLine(class_2561.method_43470("Click to add to whitelist")
                    .method_27694(s -> s.method_36139(0x55FF55)));
            UUID targetUUID = entry.uuid;
            // Mirrors the removal handler, but sends an add intent for this UUID and redraws the
            // title and slots only on success.
            builder.setCallback((idx, type, action, gui) -> {
                TerminalIntentResult result = applyIntent(new TerminalIntent.TerminalIntentWhitelistAdd(targetUUID));
                if (result.success()) {
                    updateTitle();
                    refreshDisplay();
                }
            });
        }

        setSlot(slot, builder.build());
    }

    /**
     * Unused head slots get a plain element so the previous contents of that slot are cleared.
     */
    private void setEmptySlot(int slot) {
        setSlot(slot, new GuiElementBuilder(class_1802.field_8162).build());
    }

    // ================================================================
    //  CONTROL BAR (row 6)
    // ================================================================

    private void buildControlBar(int totalPages) {
        // Prev button (slot 45)
        setSlot(45, new GuiElementBuilder(class_1802.field_8575)
                .setProfileSkinTexture("")
                .setName(class_2561.method_43470("◄ Previous Page")
                        .method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                .addLoreLine((page > 0)
                        ? class_2561.method_43470("Click to go back").method_27694(s -> s.method_36139(0xAAAAAA))
                        : class_2561.method_43470("Already on first page").method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    // The guard keeps page from going below 0 when the first page is clicked.
                    if (page > 0) { page--; refreshDisplay(); }
                })
                .build());

        // Page indicator (slot 46)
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

        // Next button (slot 47)
        setSlot(47, new GuiElementBuilder(class_1802.field_8575)
                .setProfileSkinTexture("")
                .setName(class_2561.method_43470("Next Page ►")
                        .method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                .addLoreLine((page < totalPages - 1)
                        ? class_2561.method_43470("Click to go forward").method_27694(s -> s.method_36139(0xAAAAAA))
                        : class_2561.method_43470("Already on last page").method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    // totalPages is captured when the bar is built; every refresh rebuilds the
                    // bar, so the value always matches the list last drawn.
                    if (page < totalPages - 1) { page++; refreshDisplay(); }
                })
                .build());

        // Whitelisted count display (slot 48)
        int whitelistCount = blockEntity.getWhitelistedPlayers().size();
        // Reads the whitelist size again at build time, so this number matches the title after
        // each successful change.
        setSlot(48, new GuiElementBuilder(class_1802.field_8674)
                .setName(class_2561.method_43470("🔒 Whitelist Info")
                        .method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                .addLoreLine(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Whitelisted: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(String.valueOf(whitelistCount)).method_27694(s -> s.method_36139(0x55FF55).method_10982(true)))
                        .method_10852(class_2561.method_43470(" player" + (whitelistCount != 1 ? "" : "")).method_27694(s -> s.method_36139(0xAAAAAA))))
                .addLoreLine(class_2561.method_43473())
                .addLoreLine(class_2561.method_43470("Click player heads to grant")
                        .method_27694(s -> s.method_36139(0x555555)))
                .addLoreLine(class_2561.method_43470("or revoke access.")
                        .method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .build());

        // Allow Public Access toggle (slot 49)
        boolean allowOthers = blockEntity.isAllowOthers();
        // The flag is read once when the bar is built, and the item, label colour and lore are all
        // chosen from that single value.
        setSlot(49, new GuiElementBuilder(allowOthers ? class_1802.field_8131 : class_1802.field_8264)
                .setName(class_2561.method_43473()
                        .method_10852(class_2561.method_43470("Public Access: ").method_27694(s -> s.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43470(allowOthers ? "" : "OFF")
                                .method_27694(s -> s.method_36139(allowOthers ? 0x55FF55 : 0xFF5555).method_10982(true))))
                .addLoreLine(allowOthers
                        ? class_2561.method_43470("All players can access (bypasses whitelist)").method_27694(s -> s.method_36139(0xFFFF55))
                        : class_2561.method_43470("Only owner + whitelisted can access").method_27694(s -> s.method_36139(0xAAAAAA)))
                .addLoreLine(class_2561.method_43470("Click to toggle").method_27694(s -> s.method_36139(0x555555)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    // The flag is read again at click time and its negation is sent, so the toggle
                    // follows the block's current state rather than the value drawn. Only the
                    // slots are refreshed because the title does not depend on this flag.
                    TerminalIntentResult result = applyIntent(new TerminalIntent.TerminalIntentSetAllowOthers(!blockEntity.isAllowOthers()));
                    if (result.success()) {
                        refreshDisplay();
                    }
                })
                .build());

        // Filler panes (slots 50-52)
        for (int i = 50; i <= 52; i++) {
            // Slots 50–52 are padding so the whole control row is filled.
            setFillerPane(i);
        }

        // Back button (slot 53)
        setSlot(53, new GuiElementBuilder(class_1802.field_8077)
                .setName(class_2561.method_43470("◄ Back to Chest")
                        .method_27694(s -> s.method_36139(0xFF5555).method_10982(true)))
                .addLoreLine(class_2561.method_43470("Return to the Digital Chest")
                        .method_27694(s -> s.method_36139(0xAAAAAA)))
                .hideDefaultTooltip()
                .setCallback((idx, type, action, gui) -> {
                    // Closing comes first, and the parent is refreshed before it reopens so it
                    // reflects any access changes made here.
                    this.close();
                    parentGui.refreshDisplay();
                    parentGui.open();
                })
                .build());
    }

    private void setFillerPane(int slot) {
        // The empty name together with noDefaults and the hidden tooltip makes the pane show no
        // text on hover.
        setSlot(slot, new GuiElementBuilder(class_1802.field_8085)
                .setName(class_2561.method_43473())
                .noDefaults()
                .hideDefaultTooltip()
                .build());
    }

    // ================================================================
    //  HELPERS
    // ================================================================

    private record PlayerEntry(UUID uuid, String name, GameProfile profile, boolean isOwner, boolean isWhitelisted) {}
}
