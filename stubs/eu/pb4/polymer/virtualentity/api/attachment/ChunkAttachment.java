// Stand-in for Polymer's ChunkAttachment: a holder anchored at a block position of a world.
package eu.pb4.polymer.virtualentity.api.attachment;

import eu.pb4.polymer.virtualentity.api.ElementHolder;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

public final class ChunkAttachment implements HolderAttachment {
    private final ElementHolder holder;
    private final class_3218 world;
    private final class_2338 pos;
    private final boolean ticking;
    private boolean destroyed;

    private ChunkAttachment(ElementHolder holder, class_3218 world, class_2338 pos, boolean ticking) {
        this.holder = holder;
        this.world = world;
        this.pos = pos;
        this.ticking = ticking;
        holder.setAttachment(this);
    }

    public static HolderAttachment of(ElementHolder holder, class_3218 world, class_2338 pos) {
        return new ChunkAttachment(holder, world, pos, false);
    }

    /**
     * The holder is never ticked here, unlike Polymer, where a ticking attachment ticks it every
     * server tick.
     */
    public static HolderAttachment ofTicking(ElementHolder holder, class_3218 world, class_2338 pos) {
        return new ChunkAttachment(holder, world, pos, true);
    }

    public class_3218 getWorld() {
        return world;
    }

    public class_2338 getBlockPos() {
        return pos;
    }

    @Override
    public ElementHolder holder() {
        return holder;
    }

    @Override
    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        if (holder.getAttachment() == this) holder.destroy();
    }
}
