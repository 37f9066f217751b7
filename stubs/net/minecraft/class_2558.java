// Stand-in for Minecraft's ClickEvent (class_2558).
package net.minecraft;

public interface class_2558 {
    /** ChangePage: turns a written book to the given 1-based page. */
    record class_10605(int page) implements class_2558 {
    }
}
