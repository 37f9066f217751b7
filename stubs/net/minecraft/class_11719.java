// Stand-in for Minecraft's StyleSpriteSource (class_11719).
package net.minecraft;

public interface class_11719 {
    /** Font: glyphs come from the font with this id. */
    record class_11721(class_2960 id) implements class_11719 {
    }
}
