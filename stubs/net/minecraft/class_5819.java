// Stand-in for Minecraft's Random (class_5819).
package net.minecraft;

public class class_5819 {
    private final java.util.Random random;

    public class_5819(long seed) { random = new java.util.Random(seed); }

    public static class_5819 create() { return new class_5819(System.nanoTime()); }

    public int method_43048(int bound) { return random.nextInt(bound); }

    public double method_43058() { return random.nextDouble(); }

    public float method_43057() { return random.nextFloat(); }
}
