// Stand-in for Polymer's TextDisplayElement.
package eu.pb4.polymer.virtualentity.api.elements;

import net.minecraft.class_2561;

public class TextDisplayElement extends DisplayElement {
    private class_2561 text;
    private int background;

    public void setText(class_2561 text) {
        this.text = text;
    }

    public class_2561 getText() {
        return text;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public int getBackground() {
        return background;
    }
}
