// Stand-in for Polymer's DisplayElement: the state of a virtual display entity (nothing is sent; no client).
package eu.pb4.polymer.virtualentity.api.elements;

import eu.pb4.polymer.virtualentity.api.ElementHolder;
import net.minecraft.class_8104;
import net.minecraft.class_8113;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public abstract class DisplayElement {
    @Nullable private ElementHolder holder;
    private final Vector3f scale = new Vector3f(1, 1, 1);
    private final Vector3f translation = new Vector3f();
    private class_8113.class_8114 billboardMode;
    @Nullable private class_8104 brightness;
    private int interpolationDuration;
    private int teleportDuration;

    @Nullable
    public ElementHolder getHolder() {
        return holder;
    }

    public void setHolder(@Nullable ElementHolder holder) {
        this.holder = holder;
    }

    public void setScale(Vector3f scale) {
        this.scale.set(scale);
    }

    public void setTranslation(Vector3f translation) {
        this.translation.set(translation);
    }

    public void setBillboardMode(class_8113.class_8114 billboardMode) {
        this.billboardMode = billboardMode;
    }

    public void setBrightness(@Nullable class_8104 brightness) {
        this.brightness = brightness;
    }

    public void setInterpolationDuration(int ticks) {
        this.interpolationDuration = ticks;
    }

    public void setTeleportDuration(int ticks) {
        this.teleportDuration = ticks;
    }

    // Polymer sends changed tracked data to viewers here; the stand-in has no viewers.
    public void tick() {
    }
}
