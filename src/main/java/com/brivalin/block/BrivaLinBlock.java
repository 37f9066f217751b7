package com.brivalin.block;

import com.brivalin.attachment.ModAttachments;
import com.brivalin.gui.BrivaLinEndpointConfigGui;
import com.brivalin.item.DigitalKeyItem;
import com.brivalin.mutation.BrivaLinMutationService;
import com.brivalin.resource.ResourcePackSetup;
import com.brivalin.storage.ColorChannel;
import com.brivalin.storage.LinkedDigitalStorage;
import com.brivalin.storage.StoredItemEntry;
import com.brivalin.terminal.net.TerminalNetworking;

import eu.pb4.polymer.blocks.api.PolymerTexturedBlock;

import net.minecraft.class_11580;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1767;
import net.minecraft.class_1769;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2754;
import net.minecraft.class_2758;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4208;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * The Digital Chest block. Storage, channel and privacy state live in BrivaLinBlockEntity; the
 * block handles placement, in-world item interactions and the drop that keeps the contents.
 */
public class BrivaLinBlock extends class_2248 implements PolymerTexturedBlock, class_2343 {

    public static final class_2754<class_2350> FACING = class_2741.field_12481;
    /**
     * COLOR 0 means undyed; 1..16 hold a dye id plus one.
     */
    public static final class_2758 COLOR = class_2758.method_11867("color", 0, 16);

    public BrivaLinBlock(class_4970.class_2251 settings) {
        super(settings);
        method_9590(field_10647.method_11664()
            .method_11657(FACING, class_2350.field_11043)
            .method_11657(COLOR, 0));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, COLOR);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 ctx) {
        class_2680 state = method_9564().method_11657(FACING, ctx.method_8042().method_10153());
        // A chest placed from a dropped item shows its saved dye at once.
        var beData = ctx.method_8041().method_58694(class_9334.field_49611);
        if (beData != null) {
            int colorId = beData.method_72539().method_10550("DyeColor").orElse(-1);
            if (colorId >= 0 && colorId < 16) {
                state = state.method_11657(COLOR, colorId + 1);
            }
        }
        return state;
    }

    @Override
    public class_2680 getPolymerBlockState(class_2680 state, PacketContext context) {
        class_2350 facing = state.method_11654(FACING);
        class_2680 custom = ResourcePackSetup.getBrivaLinState(state.method_11654(COLOR), facing);
        if (custom != null) return custom;
        // Fallback: vanilla ender chest
        return class_2246.field_10443.method_9564().method_11657(class_2741.field_12481, facing);
    }

    @Override
    public class_2680 getPolymerBreakEventBlockState(class_2680 state, PacketContext context) {
        return class_2246.field_10540.method_9564();
    }

    @Override
    public boolean handleMiningOnServer(class_1799 tool, class_2680 state, class_2338 pos, class_3222 player) {
        return true;
    }

    @Override
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos,
                                      class_1657 player, class_1268 hand, class_3965 hit) {
        if (world.method_8608()) return class_1269.field_52423;
        if (!(world.method_8321(pos) instanceof BrivaLinBlockEntity chest)) return class_1269.field_52423;

        // Keys bind to the chest (or privatize it when sneaking); the key item decides.
        if (stack.method_7909() instanceof DigitalKeyItem key) {
            return key.method_7884(new class_1838(player, hand, hit));
        }

        if (!chest.canAccess(player.method_5667())) {
            if (player instanceof class_3222 sp) {
                sp.method_7353(class_2561.method_43470("\u2726 \uD83D\uDD12 This chest is private!")
                    .method_27694(s -> s.method_36139(0xFF5555).method_10982(true)), true);
            }
            return class_1269.field_5814;
        }

        if (stack.method_7909() instanceof class_1769 dyeItem) {
            class_1767 dyeColor = dyeItem.method_7802();
            chest.setDyeColor(dyeColor);
            world.method_8652(pos, state.method_11657(COLOR, dyeColor.method_7789() + 1), 3);
            if (!player.method_68878()) stack.method_7934(1);
            player.method_7353(class_2561.method_43470("Chest color set to ").method_10852(
                class_2561.method_43471("color.minecraft." + dyeColor.method_7792())
                    .method_27694(s -> s.method_36139(dyeColor.method_16357()).method_10982(true))), false);
            world.method_20290(1030, pos, 0);
            return class_1269.field_5812;
        }

        // Paper on an undyed chest is no tool, so the chest simply opens.
        if (stack.method_31574(class_1802.field_8407) && chest.getDyeColor() != null) {
            if (chest.isLinked()) {
                player.method_7353(class_2561.method_43470("Unlink before removing color."), true);
                return class_1269.field_5812;
            }
            chest.setDyeColor(null);
            world.method_8652(pos, state.method_11657(COLOR, 0), 3);
            if (!player.method_68878()) stack.method_7934(1);
            player.method_7353(class_2561.method_43470("Chest color removed."), false);
            world.method_20290(1030, pos, 0);
            return class_1269.field_5812;
        }

        if (stack.method_31574(class_1802.field_8634)) {
            class_1767 color = chest.getDyeColor();
            if (color == null) {
                player.method_7353(class_2561.method_43470("Dye the chest first."), true);
                return class_1269.field_5812;
            }
            if (chest.isLinked()) {
                chest.setLinked(false);
                player.method_7353(class_2561.method_43470("Chest unlinked. Using local storage."), false);
            } else {
                ColorChannel channel = LinkedDigitalStorage.get(world.method_8503()).getOrCreateChannel(color);
                // mergeInto leaves item types the channel has no room for in the chest, so a chest
                // that does not fit is refused before anything moves.
                int newTypes = 0;
                for (StoredItemEntry entry : chest.getItems()) {
                    if (BrivaLinMutationService.findMatchingEntry(channel, entry.getTemplate()) == null) newTypes++;
                }
                if (!channel.getTier().isUnlimited() && channel.getItems().size() + newTypes > channel.getTier().getMaxSlots()) {
                    player.method_7353(class_2561.method_43470("The channel has no room for this chest's items."), true);
                    return class_1269.field_5812;
                }
                BrivaLinMutationService.mergeInto(chest, channel);
                chest.setLinked(true);
                player.method_7353(class_2561.method_43470("Chest linked to the ").method_10852(
                    class_2561.method_43471("color.minecraft." + color.method_7792())
                        .method_27694(s -> s.method_36139(color.method_16357()).method_10982(true)))
                    .method_10852(class_2561.method_43470(" channel.")), false);
            }
            if (!player.method_68878()) stack.method_7934(1);
            world.method_20290(1030, pos, 0);
            return class_1269.field_5812;
        }

        return class_1269.field_52423;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos,
                                      class_1657 player, class_3965 hit) {
        if (world.method_8608() || !(player instanceof class_3222 sp)) return class_1269.field_52423;
        if (!(world.method_8321(pos) instanceof BrivaLinBlockEntity chest)) return class_1269.field_52423;
        if (!chest.canAccess(sp.method_5667())) {
            sp.method_7353(class_2561.method_43470("\u2726 \uD83D\uDD12 This chest is private!")
                .method_27694(s -> s.method_36139(0xFF5555).method_10982(true)), true);
            return class_1269.field_5814;
        }
        if (player.method_5715()) {
            chest.openEndpointConfigVisuals();
            BrivaLinEndpointConfigGui.open(sp, chest);
            return class_1269.field_5812;
        }
        // The terminal path does not set these itself; the remote key reopens LAST_CHEST.
        sp.setAttached(ModAttachments.LAST_CHEST, class_4208.method_19443(world.method_27983(), pos));
        sp.setAttached(ModAttachments.LAST_CHEST_COLOR,
            chest.getDyeColor() != null ? chest.getDyeColor().method_7789() : -1);
        TerminalNetworking.openPreferredUi(sp, chest);
        return class_1269.field_5812;
    }

    @Override
    public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
        if (!world.method_8608() && world.method_8321(pos) instanceof BrivaLinBlockEntity chest) {
            chest.destroyHologram();
            // Always retains inventory: the item carries the whole block entity. Linked chests
            // keep their items in the channel, so only the settings travel.
            if (!player.method_68878()) {
                class_1799 drop = new class_1799(this);
                class_2487 tag = chest.method_38242(world.method_30349());
                drop.method_57379(class_9334.field_49611,
                    class_11580.method_72535(ModBlocks.DIGITAL_CHEST_BLOCK_ENTITY, tag));
                class_2248.method_9577(world, pos, drop);
            }
        }
        return super.method_9576(world, pos, state, player);
    }

    @Nullable @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new BrivaLinBlockEntity(pos, state);
    }

    @Nullable @Override
    public <T extends class_2586> class_5558<T> method_31645(
            class_1937 world, class_2680 state, class_2591<T> type) {
        if (!world.method_8608()) {
            return (w, blockPos, s, be) -> {
                if (be instanceof BrivaLinBlockEntity ent) ent.serverTick();
            };
        }
        return null;
    }
}
