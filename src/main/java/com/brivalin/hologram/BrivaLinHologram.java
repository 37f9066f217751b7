/*
 * Floats a two-line text display above a storage block. The title shows lock state, linked dye
 * color or the number of item types, and the second line shows the formatted total item count.
 * attach places the holder at the block above the block entity. update takes the block entity and
 * its storage and rewrites only the lines whose inputs differ from the last snapshot, and destroy
 * tears the attachment down. The last* fields are that snapshot and persist between calls, so
 * change detection depends on update running on the same instance each time.
 */
package com.brivalin.hologram;

import com.brivalin.block.BrivaLinBlockEntity;
import com.brivalin.storage.DigitalStorage;
import com.brivalin.storage.StoredItemEntry;
import com.brivalin.util.FormatUtils;

import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.attachment.ChunkAttachment;
import eu.pb4.polymer.virtualentity.api.attachment.HolderAttachment;
import eu.pb4.polymer.virtualentity.api.elements.TextDisplayElement;

import java.util.List;

import net.minecraft.class_1767;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_8113;

import org.joml.Vector3f;

public class BrivaLinHologram {
    /**
     * Owns both text elements; the attachment created in attach is what places the holder in a
     * world.
     */
    private final ElementHolder holder;
    private final TextDisplayElement titleLine;
    private final TextDisplayElement countLine;
    private HolderAttachment attachment;

    // Track last state to avoid unnecessary updates
    private int lastVersion = -1;
    /**
     * The -1 starting values make the first update always redraw the title, because a list size is
     * never negative.
     */
    private int lastUniqueTypes = -1;
    private long lastTotalItems = -1;
    /**
     * Null also means "no dye color", so an uncolored block matches the initial state here; the
     * other title inputs still force the first draw.
     */
    private class_1767 lastColor = null;
    private boolean lastLinked = false;
    private boolean lastPrivate = false;
    private boolean lastAllowOthers = false;
    private int lastWhitelistSize = -1;

    public BrivaLinHologram() {
        this.holder = new ElementHolder();

        // Line 1: Title (color indicator + unique types)
        this.titleLine = new TextDisplayElement();
        // Both lines share the billboard mode and a semi-transparent black ARGB background. The
        // title is scaled larger (0.6 vs 0.45) and sits 0.25 higher (0.35 vs 0.1), so the two
        // lines stack without overlapping.
        titleLine.setBillboardMode(class_8113.class_8114.field_42409);
        titleLine.setBackground(0x60000000);
        titleLine.setScale(new Vector3f(0.6f, 0.6f, 0.6f));
        titleLine.setTranslation(new Vector3f(0, 0.35f, 0));

        // Line 2: Total item count
        this.countLine = new TextDisplayElement();
        countLine.setBillboardMode(class_8113.class_8114.field_42409);
        countLine.setBackground(0x60000000);
        countLine.setScale(new Vector3f(0.45f, 0.45f, 0.45f));
        countLine.setTranslation(new Vector3f(0, 0.1f, 0));

        holder.addElement(titleLine);
        holder.addElement(countLine);
    }

    /**
     * Creates a ticking chunk attachment for the holder at the position one block up from the
     * block entity; before this runs, update only changes element text on a holder with no
     * attachment.
     */
    public void attach(class_3218 world, BrivaLinBlockEntity be) {
        // Chunk-scoped attachment, fixed in position above the block
        this.attachment = ChunkAttachment.ofTicking(
                holder,
                world,
                be.method_11016().method_10084()
        );
    }

    /**
     * Reads every displayed input up front and compares it with the snapshot. It returns early
     * when nothing differs, so an unchanged chest costs no text rebuilding.
     */
    public void update(BrivaLinBlockEntity be, DigitalStorage storage) {
        List<StoredItemEntry> items = storage.getItems();

        long totalItems = storage.getCachedTotalCount();
        int uniqueTypes = items.size();
        class_1767 color = be.getDyeColor();
        boolean isLinked = be.isLinked();
        boolean isPrivate = be.isPrivate();
        boolean allowOthers = be.isAllowOthers();
        int whitelistSize = be.getWhitelistedPlayers().size();

        // Check if anything visible changed
        boolean titleChanged = uniqueTypes != lastUniqueTypes ||
                color != lastColor ||
                isLinked != lastLinked ||
                isPrivate != lastPrivate ||
                allowOthers != lastAllowOthers ||
                whitelistSize != lastWhitelistSize;
        boolean countChanged = totalItems != lastTotalItems;

        if (!titleChanged && !countChanged) return;

        // The whole snapshot is saved whenever either line changed; values that did not change are
        // simply rewritten with themselves.
        lastUniqueTypes = uniqueTypes;
        lastTotalItems = totalItems;
        lastColor = color;
        lastLinked = isLinked;
        lastPrivate = isPrivate;
        lastAllowOthers = allowOthers;
        lastWhitelistSize = whitelistSize;

        // Update title line
        if (titleChanged) {
            // Private-and-linked wins over the color branch, so a private chest never shows its
            // dye color. Inside it, allowOthers is checked before the whitelist: allowOthers with
            // 3 whitelisted players still reads "Shared Private", while allowOthers false with 2
            // players reads "Private (2 allowed)". If neither linked branch applies, the plain
            // form pluralizes: 1 gives "1 type", while 0 or 2 give "types".
            if (isPrivate && isLinked) {
                // Private linked chest: show lock state
                String icon, label;
                int labelColor;
                if (allowOthers) {
                    icon = "\uD83D\uDD13"; // unlocked
                    label = "Shared Private";
                    labelColor = 0xFFFF55;
                } else if (whitelistSize > 0) {
                    icon = "\uD83D\uDD12"; // locked
                    label = "Private (" + whitelistSize + " allowed)";
                    labelColor = 0xFF9955;
                } else {
                    icon = "\uD83D\uDD12"; // locked
                    label = "Private";
                    labelColor = 0xFF5555;
                }
                // The icon always uses the same red; only the label takes the state-specific color
                // and bold style.
                titleLine.setText(class_2561.method_43470(icon + " ")
                        .method_27694(s -> s.method_36139(0xFF5555))
                        .method_10852(class_2561.method_43470(label)
                                .method_27694(s -> s.method_36139(labelColor).method_10982(true))));
            } else if (color != null && isLinked) {
                // Colored linked chest (non-private): show color + star
                titleLine.setText(class_2561.method_43470("\u2605 ")
                        .method_27694(s -> s.method_36139(0xAA00AA))
                        .method_10852(class_2561.method_43471("color.minecraft." + color.method_7792())
                                .method_27694(s -> s.method_36139(color.method_16357()).method_10982(true)))
                        .method_10852(class_2561.method_43470(" \u2605")
                                .method_27694(s -> s.method_36139(0xAA00AA))));
            } else {
                // Normal: unique types
                titleLine.setText(class_2561.method_43470(uniqueTypes + " type" + (uniqueTypes != 1 ? "s" : ""))
                        .method_27694(s -> s.method_36139(0x55FFFF)));
            }
            titleLine.tick();
        }

        // Update item count line
        if (countChanged) {
            // The total goes through FormatUtils.formatCount before " items" is appended, and the
            // line is ticked right after setText so the new text goes out.
            countLine.setText(class_2561.method_43470(FormatUtils.formatCount(totalItems) + " items")
                    .method_27694(s -> s.method_36139(0xAAAAAA)));
            countLine.tick();
        }
    }

    /**
     * Destroys the attachment and clears the reference, so a second call, or a call before attach,
     * does nothing.
     */
    public void destroy() {
        if (attachment != null) {
            attachment.destroy();
            attachment = null;
        }
    }
}
