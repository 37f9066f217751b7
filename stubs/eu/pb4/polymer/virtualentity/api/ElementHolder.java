// Stand-in for Polymer's ElementHolder: a group of virtual display elements; live (listed) while attached.
package eu.pb4.polymer.virtualentity.api;

import eu.pb4.polymer.virtualentity.api.attachment.HolderAttachment;
import eu.pb4.polymer.virtualentity.api.elements.DisplayElement;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public class ElementHolder {
    public static final List<ElementHolder> LIVE = new ArrayList<>();

    private final List<DisplayElement> elements = new ArrayList<>();
    @Nullable private HolderAttachment attachment;

    public boolean addElement(DisplayElement element) {
        if (elements.contains(element)) return false;
        elements.add(element);
        element.setHolder(this);
        return true;
    }

    public void removeElement(DisplayElement element) {
        if (elements.remove(element)) element.setHolder(null);
    }

    public List<DisplayElement> getElements() {
        return elements;
    }

    @Nullable
    public HolderAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(@Nullable HolderAttachment attachment) {
        this.attachment = attachment;
        LIVE.remove(this);
        if (attachment != null) LIVE.add(this);
    }

    // Detaches from the world; destroying again is harmless.
    public void destroy() {
        HolderAttachment current = attachment;
        if (current == null) return;
        setAttachment(null);
        current.destroy();
    }
}
