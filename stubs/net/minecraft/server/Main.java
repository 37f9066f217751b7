// Stand-in for Minecraft's dedicated-server main: loads the mod, then runs a console of player actions, one per line.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import eu.pb4.placeholders.api.PlaceholderContext;
import eu.pb4.placeholders.api.Placeholders;
import eu.pb4.polydex.api.v1.hover.HoverDisplayBuilder;
import eu.pb4.polymer.core.api.item.PolymerItem;
import eu.pb4.polymer.core.api.item.PolymerItemUtils;
import eu.pb4.polymer.resourcepack.api.PolymerResourcePackUtils;
import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.attachment.ChunkAttachment;
import eu.pb4.polymer.virtualentity.api.elements.DisplayElement;
import eu.pb4.polymer.virtualentity.api.elements.ItemDisplayElement;
import eu.pb4.polymer.virtualentity.api.elements.TextDisplayElement;
import eu.pb4.sgui.api.gui.AnvilInputGui;
import eu.pb4.sgui.api.gui.SimpleGui;
import eu.pb4.sgui.virtual.inventory.VirtualScreenHandler;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.*;
import net.minecraft.test.GameTestRunner;

public class Main {
    private static final List<String> VANILLA_GROUPS = List.of("building_blocks", "colored_blocks", "natural_blocks",
            "functional_blocks", "redstone_blocks", "tools_and_utilities", "combat", "food_and_drinks", "ingredients", "spawn_eggs");
    private static boolean initialized;

    private final PrintStream out;
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_2170 commands;
    private final Map<class_3222, int[]> shown = new HashMap<>();
    private class_3222 player;
    private class_1703 shownScreen;

    /**
     * Minecraft's dedicated-server Main parses options, reads server.properties, checks eula.txt
     * and starts a networked server; here it either runs the game tests or reads player actions
     * from standard input against one in-process world.
     */
    public static void main(String[] args) throws IOException {
        if (System.getProperty("fabric-api.gametest") != null) {
            System.exit(GameTestRunner.runAll(System.out).isEmpty() ? 0 : 1);
        }
        run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out, Path.of("."));
    }

    /** Calls every `main` entry point once per JVM (the registries are static). */
    public static synchronized void initialize() {
        if (initialized) return;
        initialized = true;
        // Only main entry points run here; on a dedicated server Fabric Loader also runs each
        // mod's server entry points.
        for (String name : entrypoints("main")) ((ModInitializer) instantiate(name)).onInitialize();
    }

    public static List<String> entrypoints(String key) {
        // Reads only the first fabric.mod.json the class loader finds, while Fabric Loader gathers
        // entry points from every loaded mod's metadata.
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json not on the class path");
            JsonElement list = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("entrypoints").get(key);
            List<String> names = new ArrayList<>();
            if (list != null) for (JsonElement e : list.getAsJsonArray()) {
                names.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
            }
            return names;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object instantiate(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }

    /** One server tick as the host runs it: worlds and END_SERVER_TICK, then each player's open screen. */
    public static void tick(MinecraftServer server) {
        server.tick();
        for (class_3222 p : List.copyOf(server.players)) p.field_7512.method_7623();
        SimpleGui.tickAll();
    }

    public static void run(BufferedReader in, PrintStream out, Path runDir) throws IOException {
        initialize();
        Main console = new Main(out, runDir);
        boolean echo = System.console() == null; // a typed line is already on screen
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (echo) out.println("> " + line);
            if (line.equals("stop")) break;
            console.act(line);
            out.flush();
        }
        console.stop();
        out.flush();
    }

    private Main(PrintStream out, Path runDir) throws IOException {
        this.out = out;
        for (String name : entrypoints("main")) out.println("Loaded entry point " + name);
        fireItemGroupEvents();
        Path pack = PolymerResourcePackUtils.buildMain(runDir.resolve("polymer/resource_pack.zip"));
        out.println("Resource pack: " + runDir.relativize(pack) + " (" + Files.size(pack) + " bytes)");
        server = new MinecraftServer(runDir);
        world = server.method_30002();
        commands = new class_2170(class_2170.class_5364.DEDICATED, new class_7157());
        out.println(WorldStorage.load(server) ? "Loaded world/" : "New world");
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) {
            class_2338 pos = new class_2338(x, 63, z);
            if (world.method_8320(pos).isAir()) world.method_8652(pos, class_2246.field_10340.method_9564(), 3);
        }
        player = join("Dev", false);
        player.permissionLevel = 4;
        shownScreen = player.field_7512;
        report(0);
    }

    private void fireItemGroupEvents() {
        List<class_5321<class_1761>> keys = new ArrayList<>();
        for (class_1761 group : class_7923.field_44687) class_7923.field_44687.getKey(group).ifPresent(keys::add);
        for (String id : VANILLA_GROUPS) keys.add(class_5321.method_29179(class_7924.field_44688, class_2960.method_60656(id)));
        for (class_5321<class_1761> key : keys) {
            FabricItemGroupEntries entries = new FabricItemGroupEntries();
            class_1761 group = class_7923.field_44687.method_63535(key.method_29177());
            if (group != null) group.getDisplayStacks().forEach(s -> entries.method_45421(s.method_7909()));
            // Each group's modifyEntries event fires once, while the console starts; Fabric's
            // MODIFY_ENTRIES_ALL event is not invoked here.
            ItemGroupEvents.modifyEntriesEvent(key).invoker().modifyEntries(entries);
            if (!entries.getDisplayStacks().isEmpty()) {
                out.println("Item group " + key.method_29177() + ": " + entries.getDisplayStacks().size() + " entries");
            }
        }
    }

    /**
     * No ServerPlayConnectionEvents.JOIN or INIT event fires when a player joins here, unlike a
     * real login.
     */
    private class_3222 join(String name, boolean modded) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 p = new class_3222(server, world, new com.mojang.authlib.GameProfile(uuid, name));
        p.moddedClient = modded;
        p.setPosition(0.5, 64, 0.5);
        WorldStorage.loadPlayer(p);
        server.players.add(p);
        out.println(name + " joined at 0 64 0" + (modded ? " (modded client)" : ""));
        return p;
    }

    private void act(String line) {
        int dropMark = world.droppedStacks.size();
        String[] a = line.split("\\s+");
        try {
            if (line.startsWith("/")) commands.execute(new class_2168(player), line.substring(1));
            else switch (a[0]) {
                case "player" -> switchPlayer(a[1], a.length > 2 && a[2].equals("modded"));
                case "give" -> give(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
                case "hold" -> {
                    player.method_31548().setSelectedSlot(Integer.parseInt(a[1]));
                    class_1799 held = player.method_5998(class_1268.field_5808);
                    out.println("Holding " + (held.method_7960() ? "nothing" : describe(held)));
                }
                case "sneak" -> {
                    player.method_5660(a[1].equals("on"));
                    out.println(player.method_5715() ? "Sneaking" : "Not sneaking");
                }
                case "place" -> place(pos(a, 1), a.length > 4 ? direction(a[4]) : null);
                case "use" -> use(a.length > 1 ? pos(a, 1) : null);
                case "break" -> {
                    class_2338 pos = pos(a, 1);
                    class_2680 state = world.method_8320(pos);
                    out.println(world.breakBlock(pos, player) ? "Broke " + state : "Nothing to break");
                }
                case "pickup" -> pickup();
                case "click" -> click(Integer.parseInt(a[1]), a.length > 2 ? a[2] : "left");
                case "type" -> {
                    if (player.field_7512 instanceof VirtualScreenHandler h && h.getGui() instanceof AnvilInputGui anvil) {
                        anvil.setInput(line.length() > 5 ? line.substring(5) : "");
                    } else out.println("No anvil screen open");
                }
                case "close" -> {
                    if (player.field_7512 != player.playerScreenHandler) player.closeHandledScreen();
                }
                case "tick" -> {
                    int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                    for (int i = 0; i < n; i++) tick(server);
                    out.println("Ticked " + n + " (server tick " + server.method_3780() + ")");
                }
                case "inv" -> inventory();
                case "gui" -> screen();
                case "look" -> look(pos(a, 1));
                case "events" -> events();
                case "papi" -> out.println(Placeholders.parseText(class_2561.method_43470(line.substring(4).trim()),
                        new PlaceholderContext(server, player)).getString());
                case "die" -> die();
                default -> out.println("Unknown action: " + a[0]);
            }
        } catch (RuntimeException e) {
            out.println("Error: " + e);
        }
        report(dropMark);
    }

    /** Prints what changed for the players: messages, payloads, the current player's screen and dropped items. */
    private void report(int dropMark) {
        for (class_3222 p : List.copyOf(server.players)) {
            int[] n = shown.computeIfAbsent(p, k -> new int[2]);
            String prefix = p == player ? "" : "(" + p.method_7334().name() + ") ";
            for (; n[0] < p.seen.size(); n[0]++) out.println(prefix + p.seen.get(n[0]));
            for (; n[1] < p.receivedPayloads.size(); n[1]++) {
                String text = String.valueOf(p.receivedPayloads.get(n[1]));
                out.println(prefix + "[payload] " + (text.length() > 300 ? text.substring(0, 300) + "..." : text));
            }
        }
        if (player.field_7512 != shownScreen) {
            shownScreen = player.field_7512;
            out.println(shownScreen == player.playerScreenHandler ? "[screen closed]" : "[screen] " + title(shownScreen));
        }
        for (int i = dropMark; i < world.droppedStacks.size(); i++) out.println("[dropped] " + describe(world.droppedStacks.get(i)));
    }

    private void switchPlayer(String name, boolean modded) {
        player = server.players.stream().filter(p -> p.method_7334().name().equals(name)).findFirst().orElseGet(() -> join(name, modded));
        if (modded) player.moddedClient = true;
        shownScreen = player.field_7512;
        out.println("Playing as " + name);
    }

    private void give(String id, int count) {
        class_2960 itemId = class_2960.method_12829(id);
        if (itemId == null || !class_7923.field_41178.getIds().contains(itemId)) {
            out.println("Unknown item " + id);
            return;
        }
        class_1799 stack = new class_1799(class_7923.field_41178.method_63535(itemId), count);
        out.println("Gave " + count + " x " + itemId);
        if (!player.method_31548().method_7394(stack)) player.method_7328(stack, false);
    }

    private void place(class_2338 pos, class_2350 facing) {
        if (!(player.method_5998(class_1268.field_5808).method_7909() instanceof class_1747)) {
            out.println("Not holding a block item");
            return;
        }
        class_1269 result = place(player, pos, facing);
        out.println(result.isAccepted() ? "Placed " + world.method_8320(pos) + " at " + pos.method_23854() : "Cannot place: " + result);
    }

    /** Places the held block item at pos, the player facing that way (null: as it stands). */
    public static class_1269 place(class_3222 player, class_2338 pos, class_2350 facing) {
        class_2350 side = class_2350.field_11036;
        if (facing != null) {
            if (facing.getOffsetY() == 0) player.setYaw(yaw(facing));
            player.setPitch(facing == class_2350.field_11033 ? 90 : facing == class_2350.field_11036 ? -90 : 0);
            side = facing.method_10153();
        }
        return player.method_5998(class_1268.field_5808).method_7909().method_7884(new class_1838(player, class_1268.field_5808, hit(pos, side)));
    }

    private void use(class_2338 pos) {
        out.println("Use: " + use(player, pos));
    }

    /** A right-click with the main hand on the block at pos, or in the air when pos is null, in Minecraft's order. */
    public static class_1269 use(class_3222 player, class_2338 pos) {
        class_1799 stack = player.method_5998(class_1268.field_5808);
        class_3218 world = player.method_51469();
        class_1269 result = class_1269.field_5811;
        if (pos == null) {
            // Calls the item's use directly; Minecraft's interactItem also skips spectators and
            // items on cooldown, and puts the returned stack into the hand.
            if (!stack.method_7960()) result = stack.method_7909().method_7836(world, player, class_1268.field_5808);
        } else {
            class_3965 hit = hit(pos, class_2350.field_11036);
            class_2680 state = world.method_8320(pos);
            result = UseBlockCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, hit);
            if (result != class_1269.field_5811) return result;
            // Only the main hand is checked here; Minecraft skips the block's own use when the
            // sneaking player holds an item in either hand.
            if (!(player.method_5715() && !stack.method_7960())) {
                result = state.method_55780(stack, world, player, class_1268.field_5808, hit);
                if (result == class_1269.field_52423) result = state.onUse(world, player, hit);
            }
            if (!result.isAccepted() && !stack.method_7960()) {
                result = stack.method_7909().method_7884(new class_1838(player, class_1268.field_5808, hit));
            }
        }
        return result;
    }

    private void pickup() {
        for (Iterator<class_1799> it = world.droppedStacks.iterator(); it.hasNext(); ) {
            class_1799 stack = it.next();
            String text = describe(stack);
            player.method_31548().method_7394(stack);
            if (stack.method_7960()) {
                it.remove();
                out.println("Picked up " + text);
            }
        }
    }

    private void click(int slot, String mode) {
        class_1703 handler = player.field_7512;
        if (slot != -999 && (slot < 0 || slot >= handler.field_7761.size())) {
            out.println("No slot " + slot + " (the screen has slots 0-" + (handler.field_7761.size() - 1) + ")");
            return;
        }
        switch (mode) {
            case "right" -> handler.onSlotClick(slot, 1, class_1713.PICKUP, player);
            case "shift" -> handler.onSlotClick(slot, 0, class_1713.QUICK_MOVE, player);
            case "middle" -> handler.onSlotClick(slot, 2, class_1713.CLONE, player);
            default -> handler.onSlotClick(slot, 0, class_1713.PICKUP, player);
        }
        if (!player.field_7512.method_34255().method_7960()) out.println("[cursor] " + describe(player.field_7512.method_34255()));
    }

    private void inventory() {
        class_1661 inv = player.method_31548();
        out.println("Inventory of " + player.method_7334().name() + " (holding slot " + inv.getSelectedSlot() + "):");
        for (int i = 0; i < inv.method_5439(); i++) if (!inv.method_5438(i).method_7960()) out.println("  " + i + ": " + describe(inv.method_5438(i)) + client(inv.method_5438(i)));
    }

    private void screen() {
        class_1703 handler = player.field_7512;
        if (handler == player.playerScreenHandler) {
            out.println("No screen open");
            return;
        }
        out.println("[screen] " + title(handler));
        StringBuilder own = new StringBuilder();
        int start = -1;
        for (class_1735 slot : handler.field_7761) {
            if (slot.inventory == player.method_31548()) {
                class_1735 next = slot.id + 1 < handler.field_7761.size() ? handler.field_7761.get(slot.id + 1) : null;
                if (start < 0) start = slot.id;
                if (next == null || next.inventory != slot.inventory || next.method_34266() != slot.method_34266() + 1) {
                    own.append(own.isEmpty() ? "" : ", ").append(start).append('-').append(slot.id).append(" = inventory ")
                            .append(slot.method_34266() - slot.id + start).append('-').append(slot.method_34266());
                    start = -1;
                }
                continue;
            }
            if (!slot.method_7681()) continue;
            out.println("  " + slot.id + ": " + describe(slot.method_7677()) + lore(slot.method_7677()) + client(slot.method_7677()));
        }
        if (!own.isEmpty()) out.println("  slots " + own + " (see inv)");
        if (!handler.method_34255().method_7960()) out.println("[cursor] " + describe(handler.method_34255()));
    }

    private void look(class_2338 pos) {
        out.println(pos.method_23854() + ": " + world.method_8320(pos));
        class_2586 be = world.method_8321(pos);
        if (be != null) out.println("  nbt " + be.method_38242(world.method_30349()));
        for (class_2561 l : HoverDisplayBuilder.buildLines(world, pos)) out.println("  hover " + l.getString());
        for (ElementHolder holder : ElementHolder.LIVE) {
            if (!(holder.getAttachment() instanceof ChunkAttachment at) || at.getWorld() != world) continue;
            String where = at.getBlockPos().equals(pos) ? "  display " : at.getBlockPos().equals(pos.method_10084()) ? "  display above " : null;
            if (where != null) for (DisplayElement e : holder.getElements()) out.println(where + display(e));
        }
    }

    private static String display(DisplayElement e) {
        if (e instanceof TextDisplayElement t) return "text \"" + (t.getText() == null ? "" : t.getText().getString()) + '"';
        if (e instanceof ItemDisplayElement i) return "item " + describe(i.getItem()) + client(i.getItem());
        return e.getClass().getSimpleName();
    }

    /** Prints the sounds, particles and world events recorded since the last `events`, and clears them. */
    private void events() {
        int n = 0;
        for (class_3218 w : server.getWorlds()) {
            for (String e : w.events) out.println("  " + e);
            n += w.events.size();
            w.events.clear();
        }
        out.println(n + " events");
    }

    private void die() {
        class_3222 fresh = die(server, player);
        if (fresh == null) {
            out.println(player.method_7334().name() + " did not die");
            return;
        }
        out.println(player.method_7334().name() + " died and respawned at 0 64 0");
        player = fresh;
        shownScreen = fresh.field_7512;
    }

    /** Death as on a server without keepInventory: death events, inventory dropped, a new player object respawns. */
    public static class_3222 die(MinecraftServer server, class_3222 old) {
        if (!ServerPlayerEvents.ALLOW_DEATH.invoker().allowDeath(old, new class_1282(), Float.MAX_VALUE)) return null;
        if (old.field_7512 != old.playerScreenHandler) old.closeHandledScreen();
        class_1661 inv = old.method_31548();
        // Every slot is dropped here; Minecraft deletes items with Curse of Vanishing on death
        // instead of dropping them.
        for (int i = 0; i < inv.method_5439(); i++) old.method_7328(inv.method_5441(i), true);
        class_3222 fresh = new class_3222(server, old.method_51469(), old.method_7334());
        fresh.permissionLevel = old.permissionLevel;
        fresh.moddedClient = old.moddedClient;
        // The player respawns at a fixed 0.5 64 0.5; Minecraft uses the player's respawn point or
        // the world spawn.
        fresh.setPosition(0.5, 64, 0.5);
        ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(old, fresh, false);
        server.players.set(server.players.indexOf(old), fresh);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, fresh, false);
        return fresh;
    }

    /** SERVER_STOPPING, then players leave (screens closed, saved, DISCONNECT) and the world is saved. */
    private void stop() throws IOException {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        for (class_3222 p : List.copyOf(server.players)) {
            if (p.field_7512 != p.playerScreenHandler) p.closeHandledScreen();
            WorldStorage.savePlayer(p);
            server.players.remove(p);
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(p.field_13987, server);
        }
        // SERVER_STOPPED is not fired here; on a real shutdown Fabric fires it after the server
        // has stopped.
        out.println("Saved world/ (" + WorldStorage.save(server) + " blocks)");
    }

    private String title(class_1703 handler) {
        class_2561 text = handler instanceof VirtualScreenHandler h ? h.getGui().getTitle() : player.screenTitle;
        String title = text != null ? '"' + text.getString() + '"' : handler.getClass().getSimpleName();
        return title + " (" + handler.field_7761.size() + " slots)";
    }

    private static String describe(class_1799 stack) {
        return stack.method_7947() + " x " + class_7923.field_41178.method_10221(stack.method_7909()) + " \"" + stack.method_7964().getString() + '"';
    }

    private static String lore(class_1799 stack) {
        StringBuilder sb = new StringBuilder();
        class_9290 lore = stack.method_58694(class_9334.field_49632);
        if (lore != null) for (class_2561 l : lore.lines()) sb.append(" | ").append(l.getString());
        return sb.toString();
    }

    /** What a client is sent for a Polymer item (vanilla item, model, name, lore), as Polymer builds it. */
    private static String client(class_1799 stack) {
        if (!(stack.method_7909() instanceof PolymerItem item)) return "";
        class_1799 sent = PolymerItemUtils.getPolymerItemStack(stack, null);
        class_2960 model = item.getPolymerItemModel(stack, null);
        return " -> client " + describe(sent) + (model != null ? " model " + model : "") + lore(sent);
    }

    private static class_2338 pos(String[] a, int i) {
        return new class_2338(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private static class_3965 hit(class_2338 pos, class_2350 side) {
        return new class_3965(class_243.method_24953(pos), side, pos, false);
    }

    private static class_2350 direction(String name) {
        for (class_2350 d : class_2350.values()) if (d.method_10151().equals(name)) return d;
        throw new IllegalArgumentException("Unknown direction " + name);
    }

    private static float yaw(class_2350 facing) {
        return facing == class_2350.field_11035 ? 0 : facing == class_2350.field_11039 ? 90 : facing == class_2350.field_11043 ? 180 : 270;
    }
}
