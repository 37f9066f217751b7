// Stand-in for Minecraft's Properties (class_2741): the block-state properties in use.
package net.minecraft;

import java.util.Arrays;
import java.util.List;

/**
 * Holds only the properties listed; Minecraft's Properties class defines many more.
 */
public final class class_2741 {
    private static final List<class_2350> ALL = Arrays.asList(class_2350.values());
    // HORIZONTAL_FACING
    public static final class_2754<class_2350> field_12481 = new class_2754<>("facing", class_2350.class,
            ALL.stream().filter(d -> d != class_2350.field_11033 && d != class_2350.field_11036).toList());
    // FACING (all six directions)
    public static final class_2754<class_2350> field_12525 = new class_2754<>("facing", class_2350.class, ALL);
    // HOPPER_FACING (no UP)
    public static final class_2754<class_2350> field_12545 = new class_2754<>("facing", class_2350.class,
            ALL.stream().filter(d -> d != class_2350.field_11036).toList());
    // LIT
    public static final class_2746 field_12548 = new class_2746("lit");
    // CHEST_TYPE
    public static final class_2754<class_2745> field_12506 = new class_2754<>("type", class_2745.class, List.of(class_2745.values()));

    // Note block and tripwire properties (the client states Polymer's block pools hand out)
    public static final class_2754<class_2766> INSTRUMENT = new class_2754<>("instrument", class_2766.class, List.of(class_2766.values()));
    public static final class_2758 NOTE = class_2758.method_11867("note", 0, 24);
    public static final class_2746 POWERED = new class_2746("powered");
    public static final class_2746 ATTACHED = new class_2746("attached");
    public static final class_2746 DISARMED = new class_2746("disarmed");
    public static final class_2746 NORTH = new class_2746("north");
    public static final class_2746 EAST = new class_2746("east");
    public static final class_2746 SOUTH = new class_2746("south");
    public static final class_2746 WEST = new class_2746("west");

    private class_2741() {}
}
