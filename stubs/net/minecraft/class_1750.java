// Stand-in for Minecraft's ItemPlacementContext (class_1750): the clicked block if it is air, else the block beside the clicked face.
package net.minecraft;

public class class_1750 extends class_1838 {
    private final class_2338 placementPos;

    public class_1750(class_1838 context) {
        super(context.method_8045(), context.method_8036(), context.getHand(), context.method_8041(), context.getHitResult());
        class_2338 hitPos = context.method_8037();
        // Minecraft also accepts a replaceable clicked block, such as grass, not only air.
        placementPos = context.method_8045().method_8320(hitPos).isAir() ? hitPos : hitPos.method_10093(context.method_8038());
    }

    @Override
    public class_2338 method_8037() { return placementPos; }

    public boolean canPlace() { return method_8045().method_8320(placementPos).isAir(); }
}
