/*
 * Keeps a three-line floating text display (title, summary and control) built from polymer
 * virtual-entity elements. The constructor builds and stacks the lines. attach anchors the holder
 * to a chunk, and the text stays invisible and isAlive stays false until it is called. update
 * resends a line only when its plain text changed. touch and shouldDespawn make an idle timeout
 * from ticks the caller passes in, and destroy detaches the holder.
 */
package com.brivalin.visual;

import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.attachment.ChunkAttachment;
import eu.pb4.polymer.virtualentity.api.attachment.HolderAttachment;
import eu.pb4.polymer.virtualentity.api.elements.TextDisplayElement;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_8104;
import net.minecraft.class_8113;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public final class EndpointConfigHologram {
    /**
     * 160 ticks, which is eight seconds at the standard 20 ticks per second.
     */
    private static final int TIMEOUT_TICKS = 20 * 8;

    private final ElementHolder holder;
    private final TextDisplayElement titleLine;
    private final TextDisplayElement summaryLine;
    private final TextDisplayElement controlLine;

    @Nullable
    private HolderAttachment attachment;
    private long lastInteractionTick;
    @Nullable
    private String lastTitle;
    @Nullable
    private String lastSummary;
    @Nullable
    private String lastControl;

    public EndpointConfigHologram(long currentTick) {
        this.lastInteractionTick = currentTick;
        this.holder = new ElementHolder();
        // The lines are stacked by vertical offset (0.50, 0.30, 0.12) above the anchor, each at
        // its own scale.
        this.titleLine = createLine(0.55F, new Vector3f(0.0F, 0.50F, 0.0F));
        this.summaryLine = createLine(0.60F, new Vector3f(0.0F, 0.30F, 0.0F));
        this.controlLine = createLine(0.40F, new Vector3f(0.0F, 0.12F, 0.0F));
        this.holder.addElement(this.titleLine);
        this.holder.addElement(this.summaryLine);
        this.holder.addElement(this.controlLine);
    }

    private static TextDisplayElement createLine(float scale, Vector3f translation) {
        TextDisplayElement element = new TextDisplayElement();
        element.setBillboardMode(class_8113.class_8114.field_42409);
        element.setBackground(0);
        element.setBrightness(class_8104.field_42264);
        element.setScale(new Vector3f(scale, scale, scale));
        element.setTranslation(translation);
        return element;
    }

    public void attach(class_3218 level, class_2338 endpointPos) {
        // The anchor is endpointPos.method_10084(), not endpointPos itself.
        this.attachment = ChunkAttachment.ofTicking(this.holder, level, endpointPos.method_10084());
    }

    public void update(class_2561 title, class_2561 summary, class_2561 control) {
        // Only plain strings are compared, so a style-only change does not resend the text.
        // Because the cache starts null and equals(null) is false, the first call always sets all
        // three lines.
        String titleKey = title.getString();
        if (!titleKey.equals(this.lastTitle)) {
            this.titleLine.setText(title);
            this.titleLine.tick();
            this.lastTitle = titleKey;
        }

        String summaryKey = summary.getString();
        if (!summaryKey.equals(this.lastSummary)) {
            this.summaryLine.setText(summary);
            this.summaryLine.tick();
            this.lastSummary = summaryKey;
        }

        String controlKey = control.getString();
        if (!controlKey.equals(this.lastControl)) {
            this.controlLine.setText(control);
            this.controlLine.tick();
            this.lastControl = controlKey;
        }
    }

    /**
     * Clearing the cached strings makes every comparison in update fail, so all three lines are
     * resent even when their plain text is unchanged.
     */
    public void forceUpdate(class_2561 title, class_2561 summary, class_2561 control) {
        this.lastTitle = null;
        this.lastSummary = null;
        this.lastControl = null;
        update(title, summary, control);
    }

    public void touch(long currentTick) {
        this.lastInteractionTick = currentTick;
    }

    /**
     * For example, a last interaction at tick 100 gives 260 - 100 = 160 at tick 260, which meets
     * the timeout, so the hologram should despawn.
     */
    public boolean shouldDespawn(long currentTick) {
        return currentTick - this.lastInteractionTick >= TIMEOUT_TICKS;
    }

    /**
     * The null check and the reset make repeat calls do nothing.
     */
    public void destroy() {
        if (this.attachment != null) {
            this.attachment.destroy();
            this.attachment = null;
        }
    }

    public boolean isAlive() {
        return this.attachment != null;
    }
}
