// Stand-in for Minecraft's LifecycledResourceManager (class_6860): only named by Fabric's data-pack reload event.
package net.minecraft;

public interface class_6860 {
}
