// Stand-in for Minecraft's BlockHitResult (class_3965).
package net.minecraft;

/**
 * No missed hits or world-border flag, unlike Minecraft's BlockHitResult.
 */
public class class_3965 {
    private final class_243 pos;
    private final class_2350 side;
    private final class_2338 blockPos;
    private final boolean insideBlock;

    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
        this.pos = pos;
        this.side = side;
        this.blockPos = blockPos;
        this.insideBlock = insideBlock;
    }

    public class_243 getPos() { return pos; }

    public class_2350 getSide() { return side; }

    // getBlockPos
    public class_2338 method_17777() { return blockPos; }

    public boolean isInsideBlock() { return insideBlock; }
}
