// Part of the stand-in server (Minecraft's world saving): world/ holds blocks, block-entity NBT, persistent state and players.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.Property;
import net.minecraft.class_11368;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class WorldStorage {
    private WorldStorage() {}

    private static Path dir(MinecraftServer server) { return server.getRunDirectory().resolve("world"); }

    /** Loads blocks and block entities from world/blocks.nbt; false when there is no saved world. */
    public static boolean load(MinecraftServer server) throws IOException {
        // All worlds share one world/blocks.nbt that holds a list of block entries per dimension
        // id, whereas real Minecraft stores blocks chunk by chunk in region files.
        Path file = dir(server).resolve("blocks.nbt");
        if (!Files.exists(file)) return false;
        class_2487 root = class_2520.readFile(file);
        for (class_3218 world : server.getWorlds()) {
            for (class_2520 e : root.method_68569(world.method_27983().method_29177().toString())) {
                class_2487 entry = (class_2487) e;
                class_2499 p = entry.method_68569("Pos");
                class_2338 pos = new class_2338(num(p.get(0)), num(p.get(1)), num(p.get(2)));
                class_2680 state = class_7923.field_41175.method_63535(class_2960.method_60654(entry.method_68564("Name", "minecraft:air"))).method_9564();
                class_2520 props = entry.method_10580("Properties");
                if (props instanceof class_2487 c) for (Property<?> prop : state.getEntries().keySet()) {
                    if (c.method_10580(prop.getName()) != null) state = with(state, prop, c.method_68564(prop.getName(), ""));
                }
                if (state.isAir()) continue;
                world.blockStates.put(pos, state);
                if (state.method_26204() instanceof class_2343 provider) {
                    class_2586 be = provider.method_10123(pos, state);
                    if (be == null) continue;
                    if (entry.method_10580("BlockEntity") instanceof class_2487 nbt) be.read(new class_11368(nbt));
                    world.addBlockEntity(be);
                }
            }
        }
        return true;
    }

    /** Saves every world's blocks with their block entities' own data, and the persistent states; returns the block count. */
    public static int save(MinecraftServer server) throws IOException {
        class_2487 root = new class_2487();
        int count = 0;
        for (class_3218 world : server.getWorlds()) {
            class_2499 list = new class_2499();
            for (Map.Entry<class_2338, class_2680> block : world.blockStates.entrySet()) {
                class_2487 entry = new class_2487();
                class_2499 pos = new class_2499();
                pos.add(new class_2520.NbtPrimitive(block.getKey().method_10263()));
                pos.add(new class_2520.NbtPrimitive(block.getKey().method_10264()));
                pos.add(new class_2520.NbtPrimitive(block.getKey().method_10260()));
                entry.method_10566("Pos", pos);
                entry.method_10582("Name", class_7923.field_41175.method_10221(block.getValue().method_26204()).toString());
                class_2487 props = new class_2487();
                block.getValue().getEntries().forEach((prop, value) -> props.method_10582(prop.getName(), name(prop, value)));
                entry.method_10566("Properties", props);
                class_2586 be = world.method_8321(block.getKey());
                if (be != null) entry.method_10566("BlockEntity", be.createNbt());
                list.add(entry);
                count++;
            }
            root.method_10566(world.method_27983().method_29177().toString(), list);
            world.method_17983().save();
        }
        class_2520.writeFile(root, dir(server).resolve("blocks.nbt"));
        return count;
    }

    /** Writes the player's inventory, selected slot and persistent attachments to world/playerdata/<uuid>.nbt. */
    public static void savePlayer(class_3222 player) {
        class_2487 nbt = new class_2487();
        class_2499 items = new class_2499();
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            if (inv.method_5438(i).method_7960()) continue;
            class_2487 item = new class_2487();
            item.method_10569("Slot", i);
            item.method_10566("Item", class_1799.field_24671.encodeStart(class_2509.field_11560, inv.method_5438(i)).getOrThrow());
            items.add(item);
        }
        nbt.method_10566("Inventory", items);
        // Only the inventory, the selected slot and the attachments are kept, while a real player
        // file also holds position, health and the rest of the player's data.
        nbt.method_10569("SelectedSlot", inv.getSelectedSlot());
        class_2487 attachments = new class_2487();
        player.fabric_getAttachments().forEach((type, value) -> encode(attachments, type, value));
        nbt.method_10566("Attachments", attachments);
        try {
            class_2520.writeFile(nbt, playerFile(player));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save " + player.method_7334().name(), e);
        }
    }

    public static void loadPlayer(class_3222 player) {
        Path file = playerFile(player);
        if (!Files.exists(file)) return;
        try {
            class_2487 nbt = class_2520.readFile(file);
            for (class_2520 e : nbt.method_68569("Inventory")) {
                class_2487 item = (class_2487) e;
                player.method_31548().method_5447(item.method_68083("Slot", 0),
                        class_1799.field_24671.parse(class_2509.field_11560, item.method_10580("Item")).getOrThrow());
            }
            player.method_31548().setSelectedSlot(nbt.method_68083("SelectedSlot", 0));
            if (nbt.method_10580("Attachments") instanceof class_2487 attachments) {
                for (String id : attachments.getKeys()) {
                    AttachmentType<?> type = AttachmentRegistry.get(class_2960.method_60654(id));
                    if (type != null && type.isPersistent()) decode(player, type, attachments.method_10580(id));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot load " + player.method_7334().name(), e);
        }
    }

    private static Path playerFile(class_3222 player) {
        // Named <uuid>.nbt, where real Minecraft writes <uuid>.dat under playerdata.
        return dir(player.server).resolve("playerdata").resolve(player.method_5667() + ".nbt");
    }

    @SuppressWarnings("unchecked")
    private static <A> void encode(class_2487 out, AttachmentType<A> type, Object value) {
        if (type.isPersistent()) type.persistenceCodec().encodeStart(class_2509.field_11560, (A) value).result()
                .ifPresent(e -> out.method_10566(type.identifier().toString(), e));
    }

    private static <A> void decode(class_3222 player, AttachmentType<A> type, class_2520 element) {
        type.persistenceCodec().parse(class_2509.field_11560, element).result().ifPresent(v -> player.setAttached(type, v));
    }

    private static int num(class_2520 e) { return ((Number) ((class_2520.NbtPrimitive) e).value()).intValue(); }

    private static <T extends Comparable<T>> class_2680 with(class_2680 state, Property<T> prop, String value) {
        return prop.parse(value).map(v -> state.method_11657(prop, v)).orElse(state);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> prop, Comparable<?> value) { return prop.name((T) value); }
}
