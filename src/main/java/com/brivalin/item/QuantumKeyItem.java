/*
 * Renders the quantum key for clients and opens its bound storage when used.
 * modifyBasePolymerItemStack reads two stack components, KEY_STORAGE_REF and KEY_DYE_COLOR, and
 * derives the whole display from them. The dye color tints the model and the bound name, while the
 * storage reference chooses between an unbound hint and detailed lore for one of three reference
 * kinds. method_7836 hands the actual opening to the inherited tryOpenBoundKey, and acts only for
 * a class_3222 player.
 */
package com.brivalin.item;

import com.brivalin.component.BrivaLinDataComponents;
import com.brivalin.component.KeyStorageRef;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4208;
import net.minecraft.class_9280;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * Quantum Key — a rebindable access key for a single
 * shared inventory.
 *
 * - Bind: right-click a Digital Chest
 * - Use: right-click anywhere to open the bound storage
 */
public class QuantumKeyItem extends DigitalKeyItem {

    public QuantumKeyItem(
            class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1792 getPolymerItem(
            class_1799 itemStack,
            @Nullable PacketContext context) {
        // Every key, bound or not, uses the same client item, so binding state shows only through
        // the components set on the output stack.
        return class_1802.field_50139;
    }

    @Override
    @Nullable
    public class_2960 getPolymerItemModel(
            class_1799 stack,
            @Nullable PacketContext context) {
        // The model id is fixed, so color differences come from the tint set in
        // modifyBasePolymerItemStack rather than from separate models.
        return class_2960.method_60655("brivalin",
                "quantum_key");
    }

    @Override
    public void modifyBasePolymerItemStack(
            class_1799 out, class_1799 stack,
            PacketContext context) {
        // Glint on every key, bound or not
        out.method_57379(class_9334.field_49641, true);

        KeyStorageRef storageRef =
                stack.method_58694(BrivaLinDataComponents.KEY_STORAGE_REF);
        Integer dyeColorId = stack.method_58694(BrivaLinDataComponents.KEY_DYE_COLOR);
        // Only ids 0 to 15 become a dye. A missing, negative or larger id leaves boundColor null,
        // which skips the tint and makes the bound name fall back to 0xAA00FF.
        class_1767 boundColor = (dyeColorId != null && dyeColorId >= 0
                && dyeColorId <= 15) ? class_1767.method_7791(dyeColorId) : null;

        // The tint is set whenever a valid dye id exists, whether or not storageRef is present. An
        // unbound key can therefore still be tinted, while its name keeps the fixed unbound
        // colors.
        if (boundColor != null) {
            // The model tint uses method_7790, whereas the name and channel text below use
            // method_16357.
            int colorInt = boundColor.method_7790();
            // Tint the model through the custom model data colors
            out.method_57379(class_9334.field_49637,
                    new class_9280(List.of(), List.of(), List.of(), List.of(colorInt)));
        }

        // Any non-null reference, of whatever kind, gets the bound name and lore; null means the
        // key is unbound.
        if (storageRef != null) {
            // Bound key — item name and binding details
            int midColor = boundColor != null
                    ? boundColor.method_16357() : 0xAA00FF;
            // The star symbols keep 0xAA00FF even when the middle word takes the dye color.
            int dimColor = 0xAA00FF;
            out.method_57379(class_9334.field_50239,
                    class_2561.method_43470("✦ ")
                            .method_27694(s -> s.method_36139(dimColor).method_10982(true))
                            .method_10852(class_2561.method_43470("Quantum Key")
                                    .method_27694(s -> s.method_36139(midColor)
                                            .method_10982(false)
                                            .method_10978(false)))
                            .method_10852(class_2561.method_43470(" ✦")
                                    .method_27694(s -> s.method_36139(dimColor)
                                            .method_10982(true))));

            // The lore runs in this order: Bound, blank, Cross-Dimensional, the kind-specific
            // block, then the shared usage and footer lines.
            List<class_2561> lore = new ArrayList<>();
            lore.add(class_2561.method_43470(
                    "★ Bound").method_27694(
                s -> s.method_36139(0x55FF55).method_10982(true)));
            lore.add(class_2561.method_43473());
            lore.add(class_2561.method_43470(
                    "⚡ Cross-Dimensional").method_27694(
                s -> s.method_36139(0xAA00FF).method_10982(true)));

            // The three kinds are tested in turn. A reference that matches none of them gets only
            // the shared header and footer lines.
            if (storageRef instanceof KeyStorageRef.LocalChestRef local) {
                class_4208 gpos = local.chestPos;
                class_2338 pos = gpos.comp_2208();

                lore.add(class_2561.method_43470("  Type: ").method_27694(
                    s -> s.method_36139(0x888888)).method_10852(
                    class_2561.method_43470("Local Chest")
                        .method_27694(s -> s
                            .method_36139(0xFFAA00)
                            .method_10982(true))));
                lore.add(class_2561.method_43473());
                // Only the path of the dimension id is kept, so the namespace is dropped before
                // matching.
                String dimName = gpos.comp_2207().method_29177().method_12832();
                // Three known paths get a symbol and a title. Any other path is shown raw, so for
                // example a path mining_world appears as mining_world.
                String dimDisplay = switch (dimName) {
                    case "overworld" -> "☀ Overworld";
                    case "the_nether" -> "♨ The Nether";
                    case "the_end" -> "✪ The End";
                    default -> dimName;
                };
                lore.add(class_2561.method_43470("  Dimension: ").method_27694(
                        s -> s.method_36139(0x888888)).method_10852(
                        class_2561.method_43470(dimDisplay)
                                .method_27694(s -> s.method_36139(0x55FFFF))));
                // Coordinates come from the block position inside the global position and are
                // joined as x, y, z, for example 10, 64, -5.
                lore.add(class_2561.method_43470("  Location: ").method_27694(
                        s -> s.method_36139(0x888888)).method_10852(
                        class_2561.method_43470(pos.method_10263() + ", "
                                        + pos.method_10264() + ", "
                                        + pos.method_10260())
                                .method_27694(s -> s
                                        .method_36139(0xFFFF55))));
            } else if (storageRef instanceof KeyStorageRef.SharedChannelRef shared) {
                // formatColorName is inherited. The text for the channel dot and name uses the
                // channel color's method_16357 value.
                String colorName = formatColorName(shared.color);

                lore.add(class_2561.method_43470("  Type: ").method_27694(
                    s -> s.method_36139(0x888888)).method_10852(
                    class_2561.method_43470("Shared Channel")
                        .method_27694(s -> s
                            .method_36139(0x55FF55)
                            .method_10982(true))));
                lore.add(class_2561.method_43473());
                lore.add(class_2561.method_43470("  Channel: ").method_27694(
                        s -> s.method_36139(0x888888)).method_10852(
                        class_2561.method_43470("● " + colorName)
                                .method_27694(s -> s
                                        .method_36139(shared.color.method_16357())
                                        .method_10982(true))));
            } else if (storageRef instanceof KeyStorageRef.PrivateChannelRef priv) {
                String colorName = formatColorName(priv.color);

                lore.add(class_2561.method_43470("  Type: ").method_27694(
                    s -> s.method_36139(0x888888)).method_10852(
                    class_2561.method_43470("Private Channel")
                        .method_27694(s -> s
                            .method_36139(0xAA00AA)
                            .method_10982(true))));
                lore.add(class_2561.method_43473());
                // Shows only the first 8 characters of the owner UUID's string form followed by
                // ..., for example 123e4567.... The standard 36-character UUID string always has
                // those characters, so the substring cannot run short.
                lore.add(class_2561.method_43470("  Owner: ").method_27694(
                        s -> s.method_36139(0x888888)).method_10852(
                        class_2561.method_43470(
                                        priv.ownerUuid.toString()
                                                .substring(0, 8) + "...")
                                .method_27694(s -> s.method_36139(0xAAAAAA))));
                lore.add(class_2561.method_43470("  Channel: ").method_27694(
                        s -> s.method_36139(0x888888)).method_10852(
                        class_2561.method_43470("● " + colorName)
                                .method_27694(s -> s
                                        .method_36139(priv.color.method_16357())
                                        .method_10982(true))));
            }

            // These usage lines and the Soulbound line close every bound key's lore, whatever the
            // reference kind.
            lore.add(class_2561.method_43473());
            lore.add(class_2561.method_43470("Right-click to open")
                    .method_27694(s -> s.method_36139(0xAAAAAA)));
            lore.add(class_2561.method_43470("Right-click chest to rebind")
                    .method_27694(s -> s.method_36139(0xAAAAAA)));
            lore.add(class_2561.method_43473());
            lore.add(class_2561.method_43470("❤ Soulbound")
                    .method_27694(s -> s
                            .method_36139(0xAA00AA)
                            .method_10978(true)));
            // The lore is written once, after all branches, so the kind-specific lines sit between
            // the shared header and footer.
            out.method_57379(class_9334.field_49632, new class_9290(lore));
        } else {
            // Unbound key — item name and binding hint
            out.method_57379(class_9334.field_50239,
                    class_2561.method_43470("✦ ")
                            .method_27694(s -> s.method_36139(0x555555).method_10982(true))
                            .method_10852(class_2561.method_43470("Quantum Key")
                                    .method_27694(s -> s.method_36139(0xAA00FF)
                                            .method_10982(false)
                                            .method_10978(false)))
                            .method_10852(class_2561.method_43470(" ✦")
                                    .method_27694(s -> s.method_36139(0x555555)
                                            .method_10982(true))));

            // The unbound lore is a fixed list that ignores the dye color, though the tint set
            // above may still apply to the model.
            out.method_57379(class_9334.field_49632, new class_9290(List.of(
                class_2561.method_43470("✖ Unbound").method_27694(
                    s -> s.method_36139(0xFF5555).method_10982(true)),
                class_2561.method_43473(),
                class_2561.method_43470("⚡ Cross-Dimensional")
                    .method_27694(s -> s.method_36139(0xAA00FF).method_10982(true)),
                class_2561.method_43473(),
                class_2561.method_43470("Right-click a Digital Chest")
                    .method_27694(s -> s.method_36139(0xAAAAAA)),
                class_2561.method_43470("to bind this key.")
                    .method_27694(s -> s.method_36139(0xAAAAAA)),
                class_2561.method_43473(),
                class_2561.method_43470("❤ Soulbound")
                    .method_27694(s -> s
                        .method_36139(0xAA00AA)
                        .method_10978(true))
            )));
        }
    }

    @Override
    public class_1269 method_7836(class_1937 level, class_1657 player,
            class_1268 hand) {
        // When level.method_8608() is true, the method returns field_5812 at once without reading
        // the held stack.
        if (level.method_8608()) return class_1269.field_5812;
        // Only a class_3222 player reaches tryOpenBoundKey. Any other player type also gets
        // field_5812, with no action taken.
        if (player instanceof class_3222 sp) {
            class_1799 keyStack = player.method_5998(hand);
            // The stack in the used hand is passed along with true. A true result maps to
            // field_5812 and a false one to field_5814.
            return tryOpenBoundKey(sp, keyStack, true)
                    ? class_1269.field_5812
                    : class_1269.field_5814;
        }
        return class_1269.field_5812;
    }
}
