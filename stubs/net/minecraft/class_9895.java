// Stand-in for Minecraft's FuelRegistry (class_9895): vanilla burn times (ticks) of the fuels the mod and its tests use.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_9895 {
    private final Map<class_1792, Integer> fuels = new HashMap<>();

    public class_9895() {
        fuels.put(class_1802.field_8713, 1600);   // coal
        fuels.put(class_1802.field_8665, 1600);   // charcoal
        fuels.put(class_1802.field_8187, 20000);  // lava bucket
        fuels.put(class_1802.field_8583, 300);    // oak log
        fuels.put(class_1802.field_8118, 300);    // oak planks
        fuels.put(class_1802.field_8600, 100);    // stick
    }

    public int method_61755(class_1799 stack) {
        return stack.method_7960() ? 0 : fuels.getOrDefault(stack.method_7909(), 0);
    }
}
