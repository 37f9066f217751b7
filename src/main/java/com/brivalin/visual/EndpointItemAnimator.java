/*
 * Animates items flying between two block positions using short-lived item display elements,
 * tracked in one static list shared by all callers and levels. spawnAnimation builds, attaches and
 * starts each animation and gives it a lifetime. tick must be called once per tick to count those
 * lifetimes down and destroy expired holders. clearAll destroys every holder that is still active.
 */
package com.brivalin.visual;

import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.attachment.ChunkAttachment;
import eu.pb4.polymer.virtualentity.api.elements.ItemDisplayElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

import org.joml.Vector3f;

public final class EndpointItemAnimator {
    private static final List<ActiveAnimation> ACTIVE = new ArrayList<>();
    /**
     * Once 200 animations are active, further spawn requests are dropped without notice until tick
     * frees some slots.
     */
    private static final int MAX_ANIMATIONS = 200;

    private EndpointItemAnimator() {
    }

    public static void spawnAnimation(class_3218 level, class_2338 sourcePos, class_2338 targetPos, class_1799 stack, int travelTicks) {
        // Nothing spawns when stack.method_7960() is true or the cap has been reached.
        if (stack.method_7960() || ACTIVE.size() >= MAX_ANIMATIONS) return;

        ElementHolder holder = new ElementHolder();
        ItemDisplayElement display = new ItemDisplayElement();
        display.setItem(stack.method_46651(1));
        display.setScale(new Vector3f(0.35F, 0.35F, 0.35F));
        // Both durations equal travelTicks, so the change of translation made below is spread over
        // the whole trip.
        display.setInterpolationDuration(travelTicks);
        display.setTeleportDuration(travelTicks);
        holder.addElement(display);
        ChunkAttachment.of(holder, level, sourcePos);
        // The translation is the block offset from source to target. For example, source (0,64,0)
        // and target (3,64,-2) give (3,0,-2).
        display.setTranslation(new Vector3f(
                targetPos.method_10263() - sourcePos.method_10263(),
                targetPos.method_10264() - sourcePos.method_10264(),
                targetPos.method_10260() - sourcePos.method_10260()));
        display.tick();
        // The lifetime is five ticks longer than the trip: with travelTicks 10, the holder is
        // destroyed on the 15th tick call.
        ACTIVE.add(new ActiveAnimation(holder, travelTicks + 5));
    }

    public static void tick() {
        if (ACTIVE.isEmpty()) return;
        Iterator<ActiveAnimation> it = ACTIVE.iterator();
        while (it.hasNext()) {
            ActiveAnimation anim = it.next();
            // Expired entries are removed through the iterator, which avoids a
            // ConcurrentModificationException while the list is being walked.
            anim.remainingTicks--;
            if (anim.remainingTicks <= 0) {
                anim.holder.destroy();
                it.remove();
            }
        }
    }

    public static void clearAll() {
        for (ActiveAnimation anim : ACTIVE) {
            anim.holder.destroy();
        }
        ACTIVE.clear();
    }

    private static final class ActiveAnimation {
        private final ElementHolder holder;
        private int remainingTicks;

        private ActiveAnimation(ElementHolder holder, int remainingTicks) {
            this.holder = holder;
            this.remainingTicks = remainingTicks;
        }
    }
}
