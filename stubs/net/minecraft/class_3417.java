// Stand-in for Minecraft's SoundEvents (class_3417).
package net.minecraft;

import java.util.Optional;

public final class class_3417 {
    public static final SoundEvent field_14982 = new SoundEvent(class_2960.method_60656("block.chest.open"));
    public static final SoundEvent field_14823 = new SoundEvent(class_2960.method_60656("block.chest.close"));
    public static final class_6880<SoundEvent> UI_BUTTON_CLICK = entry("ui.button.click");

    private class_3417() {}

    private static class_6880<SoundEvent> entry(String id) {
        SoundEvent sound = new SoundEvent(class_2960.method_60656(id));
        return new class_6880<>() {
            public SoundEvent comp_349() { return sound; }

            // Always empty here; Minecraft's registered sound entry returns its registry key.
            public Optional<class_5321<SoundEvent>> method_40230() { return Optional.empty(); }
        };
    }
}
