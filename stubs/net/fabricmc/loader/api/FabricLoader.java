// Stand-in for Fabric Loader's FabricLoader: knows which mods are "loaded" (this mod and the stand-ins in stubs/).
package net.fabricmc.loader.api;

import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private static final Set<String> LOADED = Set.of("brivalin", "minecraft", "fabricloader", "fabric-api",
            "polymer", "polymer-core", "polymer-blocks", "polymer-resource-pack", "polymer-virtual-entity",
            "polymer-networking", "polymer-common", "sgui", "placeholder-api", "polydex");

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        return LOADED.contains(id);
    }
}
