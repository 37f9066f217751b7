// Stand-in for Minecraft's Text (class_2561): literal or translatable content, a style and siblings.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;

public interface class_2561 {
    /** Text as NBT: {text|translate, color, bold, italic, font, extra}; click and hover events are not kept. */
    Codec<class_2561> CODEC = class_2509.codec(class_2561::toNbt, nbt -> DataResult.success(fromNbt((class_2487) nbt)));

    String getLiteral();

    String getTranslationKey();

    class_2583 getStyle();

    List<class_2561> getSiblings();

    /** Plain text: content then siblings; a translatable shows its key (no language files). */
    default String getString() {
        StringBuilder sb = new StringBuilder(getLiteral() != null ? getLiteral() : getTranslationKey());
        for (class_2561 sibling : getSiblings()) sb.append(sibling.getString());
        return sb.toString();
    }

    default class_5250 method_27661() {
        class_5250 copy = new class_5250(getLiteral(), getTranslationKey());
        copy.setStyle(getStyle());
        for (class_2561 sibling : getSiblings()) copy.method_10852(sibling);
        return copy;
    }

    static class_5250 method_43470(String text) {
        return new class_5250(text, null);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key);
    }

    static class_5250 method_43473() {
        return new class_5250("", null);
    }

    private static class_2487 toNbt(class_2561 text) {
        class_2487 nbt = new class_2487();
        if (text.getLiteral() != null) nbt.method_10582("text", text.getLiteral());
        else nbt.method_10582("translate", text.getTranslationKey());
        class_2583 style = text.getStyle();
        // The color is written as an int here, whereas Minecraft writes a text color as a name or
        // a #RRGGBB string.
        if (style.color() != null) nbt.method_10569("color", style.color());
        if (style.bold() != null) nbt.method_10566("bold", class_2509.field_11560.createBoolean(style.bold()));
        if (style.italic() != null) nbt.method_10566("italic", class_2509.field_11560.createBoolean(style.italic()));
        if (style.font() instanceof class_11719.class_11721 font) nbt.method_10582("font", font.id().toString());
        if (!text.getSiblings().isEmpty()) {
            class_2499 extra = new class_2499();
            for (class_2561 sibling : text.getSiblings()) extra.add(toNbt(sibling));
            nbt.method_10566("extra", extra);
        }
        return nbt;
    }

    private static class_5250 fromNbt(class_2487 nbt) {
        class_5250 text = nbt.method_10580("text") != null ? method_43470(nbt.method_68564("text", "")) : method_43471(nbt.method_68564("translate", ""));
        class_2583 style = class_2583.field_24360;
        if (nbt.method_10580("color") != null) style = style.method_36139(nbt.method_68083("color", 0));
        style = style.method_10982(nbt.method_10577("bold").orElse(null)).method_10978(nbt.method_10577("italic").orElse(null));
        if (nbt.method_10580("font") != null) style = style.method_27704(new class_11719.class_11721(class_2960.method_60654(nbt.method_68564("font", ""))));
        text.setStyle(style);
        class_2499 extra = nbt.method_68569("extra");
        for (int i = 0; i < extra.size(); i++) text.method_10852(fromNbt(extra.method_68582(i)));
        return text;
    }
}
