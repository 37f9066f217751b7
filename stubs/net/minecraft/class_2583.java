// Stand-in for Minecraft's Style (class_2583): immutable text style; null means "not set".
package net.minecraft;

public record class_2583(Integer color, Boolean bold, Boolean italic, class_2558 clickEvent, class_2568 hoverEvent, class_11719 font) {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null);

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb, bold, italic, clickEvent, hoverEvent, font);
    }

    public class_2583 method_10977(class_124 formatting) {
        // Passing bold or italic sets that flag here, whereas Minecraft's withColor(Formatting)
        // only sets the color, and a formatting that is not a color clears it.
        return formatting == null ? new class_2583(null, bold, italic, clickEvent, hoverEvent, font) : withFormatting(formatting);
    }

    public class_2583 method_10982(Boolean value) {
        return new class_2583(color, value, italic, clickEvent, hoverEvent, font);
    }

    public class_2583 method_10978(Boolean value) {
        return new class_2583(color, bold, value, clickEvent, hoverEvent, font);
    }

    public class_2583 method_10958(class_2558 event) {
        return new class_2583(color, bold, italic, event, hoverEvent, font);
    }

    public class_2583 method_10949(class_2568 event) {
        return new class_2583(color, bold, italic, clickEvent, event, font);
    }

    public class_2583 method_27704(class_11719 value) {
        return new class_2583(color, bold, italic, clickEvent, hoverEvent, value);
    }

    public class_2583 withFormatting(class_124 formatting) {
        return switch (formatting) {
            case field_1067 -> method_10982(true);
            case field_1056 -> method_10978(true);
            default -> method_36139(formatting.getColorValue());
        };
    }

    /** Values set here win; unset ones come from the parent. */
    public class_2583 withParent(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, clickEvent != null ? clickEvent : parent.clickEvent,
                hoverEvent != null ? hoverEvent : parent.hoverEvent, font != null ? font : parent.font);
    }
}
