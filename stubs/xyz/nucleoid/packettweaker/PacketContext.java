// Stand-in for packet-tweaker's PacketContext (the mod only passes it through; tests pass null).
package xyz.nucleoid.packettweaker;

public final class PacketContext {
    private PacketContext() {
    }
}
