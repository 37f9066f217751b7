// Stand-in for Polymer's PolymerBlock: the client-visible state of a server-side block.
package eu.pb4.polymer.core.api.block;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import xyz.nucleoid.packettweaker.PacketContext;

public interface PolymerBlock {
    class_2680 getPolymerBlockState(class_2680 state, PacketContext context);

    default class_2680 getPolymerBreakEventBlockState(class_2680 state, PacketContext context) {
        return getPolymerBlockState(state, context);
    }

    default boolean handleMiningOnServer(class_1799 tool, class_2680 state, class_2338 pos, class_3222 player) {
        return false;
    }
}
