// Stand-in for sgui's GuiElementBuilder: builds a GuiElement's item (name, lore, count, glint) and callback.
package eu.pb4.sgui.api.elements;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public class GuiElementBuilder {
    private class_1799 stack;
    private final List<class_2561> lore = new ArrayList<>();
    private GuiElementInterface.ClickCallback callback;

    public GuiElementBuilder() {
        this(class_1802.field_8162);
    }

    public GuiElementBuilder(class_1792 item) {
        this.stack = new class_1799(item);
    }

    public static GuiElementBuilder from(class_1799 stack) {
        GuiElementBuilder builder = new GuiElementBuilder();
        builder.stack = stack.method_7972();
        return builder;
    }

    // A builder that starts empty holds one item once it has one.
    public GuiElementBuilder setItem(class_1792 item) {
        this.stack = new class_1799(item, stack.method_7960() ? 1 : stack.method_7947());
        return this;
    }

    public GuiElementBuilder setName(class_2561 name) {
        stack.method_57379(class_9334.field_49631, name);
        return this;
    }

    public GuiElementBuilder addLoreLine(class_2561 line) {
        lore.add(line);
        return this;
    }

    public GuiElementBuilder setCount(int count) {
        stack.method_7939(count);
        return this;
    }

    public GuiElementBuilder glow() {
        return glow(true);
    }

    public GuiElementBuilder glow(boolean glow) {
        stack.method_57379(class_9334.field_49641, glow);
        return this;
    }

    // Tooltip hiding, default components and head skins only change what a client draws.
    public GuiElementBuilder hideDefaultTooltip() { return this; }

    public GuiElementBuilder noDefaults() { return this; }

    public GuiElementBuilder setProfileSkinTexture(String value) { return this; }

    public GuiElementBuilder setSkullOwner(GameProfile profile, MinecraftServer server) { return this; }

    public GuiElementBuilder setCallback(GuiElementInterface.ClickCallback callback) {
        this.callback = callback;
        return this;
    }

    public GuiElement build() {
        class_1799 built = stack.method_7972();
        if (!lore.isEmpty()) built.method_57379(class_9334.field_49632, new class_9290(List.copyOf(lore)));
        return new GuiElement(built, callback);
    }
}
