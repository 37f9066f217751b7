// Stand-in for Minecraft's PersistentState (class_18): saved world data with a dirty flag.
package net.minecraft;

public abstract class class_18 {
    private boolean dirty;

    public void method_80() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }
}
