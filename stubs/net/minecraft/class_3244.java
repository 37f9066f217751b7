// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): no connection; packets the mod sends are acted out.
package net.minecraft;

public class class_3244 {
    public final class_3222 field_14140;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    // Opening a written book shows its title and pages; slot updates need nothing (the stand-in has no client copy).
    public void method_14364(Object packet) {
        if (packet instanceof class_3895 book) {
            class_1799 stack = field_14140.method_5998(book.hand());
            class_9302 content = stack.method_58694(class_9334.field_49606);
            field_14140.seen.add("[book] " + (content != null ? content.title().raw() : stack.method_7964().getString()));
            if (content != null) for (int i = 0; i < content.pages().size(); i++) {
                field_14140.seen.add("  page " + (i + 1) + ": " + content.pages().get(i).raw().getString().replace("\n", " / "));
            }
        }
    }
}
