// Stand-in for Minecraft's DisplayEntity (class_8113): only its BillboardMode is used.
package net.minecraft;

public abstract class class_8113 {
    private class_8113() {}

    // Stand-in for DisplayEntity.BillboardMode (class_8114).
    public enum class_8114 {
        field_42406, // FIXED
        field_42409  // CENTER
    }
}
