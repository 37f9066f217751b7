package com.brivalin.item;

import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

import org.jetbrains.annotations.Nullable;

/**
 * Utility methods for building written books with tables of contents,
 * clickable navigation, headings, hover-detail tooltips, and cross-page links.
 */
public final class BookBuilder {
    /**
     * Static helpers only, so instances are never created.
     */
    private BookBuilder() {
    }

    /**
     * Builds a clickable table-of-contents entry: "▸ Label" linking to {@code page}.
     * Optional {@code hoverPreview} shows a tooltip of page contents.
     */
    public static class_5250 tocEntry(String label, int page, @Nullable String hoverPreview) {
        // The page-change click event is built first, so the hover and colour layers added to s
        // keep it.
        class_2583 s = class_2583.field_24360.method_10958(new class_2558.class_10605(page));

        if (hoverPreview != null) {
            s = s.method_10949(new class_2568.class_10613(
                    class_2561.method_43470(hoverPreview).method_27692(class_124.field_1080)));
        }

        // Both parts share the same click and hover style, so the arrow and the label are one
        // clickable target that differ only in colour. The trailing newline puts each entry on its
        // own line.
        return class_2561.method_43473()
                .method_10852(class_2561.method_43470("▸ ").method_27696(s.method_10977(class_124.field_1065)))
                .method_10852(class_2561.method_43470(label + "\n").method_27696(s.method_10977(class_124.field_1074)));
    }

    /** Overload without hover preview. */
    public static class_5250 tocEntry(String label, int page) {
        // Passing null omits the hover event entirely.
        return tocEntry(label, page, null);
    }

    /** Heading text — bold, ending with two newlines. */
    public static class_5250 heading(String text) {
        return class_2561.method_43470(text + "\n\n").method_27695(class_124.field_1077, class_124.field_1067);
    }

    /** "[← Contents]" link at the bottom of a page, jumps back to page 1. */
    public static class_5250 backLink() {
        // Page 1 is assumed to hold the table of contents. The leading newline keeps the link off
        // the previous text line.
        return class_2561.method_43470("\n[← Contents]").method_27694(s -> s
                .method_10977(class_124.field_1063)
                .method_10978(true)
                .method_10958(new class_2558.class_10605(1))
                .method_10949(new class_2568.class_10613(class_2561.method_43470("Back to Table of Contents"))));
    }

    /** Inline link text that navigates to a specific page. */
    public static class_5250 pageLink(String label, int page) {
        // The tooltip echoes the target page number, so it and the click target always agree.
        return class_2561.method_43470(label).method_27694(s -> s
                .method_10977(class_124.field_1062)
                .method_10978(true)
                .method_10958(new class_2558.class_10605(page))
                .method_10949(new class_2568.class_10613(
                        class_2561.method_43470("Go to page " + page))));
    }

    /**
     * Hover-detail text: shows a coloured label;
     * hovering reveals a longer description tooltip.
     */
    public static class_5250 hoverDetail(String visible, class_124 color, class_2561 tooltip) {
        return class_2561.method_43470(visible).method_27694(s -> s
                .method_10977(color)
                .method_10949(new class_2568.class_10613(tooltip)));
    }

    /** Overload using a default colour. */
    public static class_5250 hoverDetail(String visible, class_2561 tooltip) {
        // This overload applies field_1063 as the colour.
        return hoverDetail(visible, class_124.field_1063, tooltip);
    }

    /** Simple bullet-point line: "• text". */
    public static class_5250 bullet(String text) {
        return class_2561.method_43473()
                .method_10852(class_2561.method_43470("• ").method_27692(class_124.field_1065))
                .method_10852(class_2561.method_43470(text + "\n").method_27692(class_124.field_1074));
    }

    /** Bullet-point line where the visible text expands with a hover tooltip. */
    public static class_5250 bulletHover(String visible, class_2561 tooltip) {
        // The newline is appended inside the hover text, so the line break is part of the
        // hoverable span.
        return class_2561.method_43473()
                .method_10852(class_2561.method_43470("• ").method_27692(class_124.field_1065))
                .method_10852(hoverDetail(visible + "\n", class_124.field_1074, tooltip));
    }
}
