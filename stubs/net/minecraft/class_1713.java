// Stand-in for Minecraft's SlotActionType (class_1713): the kinds of screen clicks.
package net.minecraft;

public enum class_1713 {
    PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL
}
