// Stand-in for Minecraft's DamageSource (class_1282): only named by Fabric's death event; nothing is read from it.
package net.minecraft;

public final class class_1282 {
}
