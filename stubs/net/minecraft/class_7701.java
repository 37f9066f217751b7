// Stand-in for Minecraft's FeatureFlags (class_7701): only the vanilla feature set, which the stand-in always has.
package net.minecraft;

public final class class_7701 {
    public static final FeatureSet field_40182 = new FeatureSet();

    // Stand-in for Minecraft's FeatureSet: the features a registered type needs (not checked).
    public static final class FeatureSet {
    }
}
