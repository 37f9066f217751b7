/*
 * Opens a metal chest's inventory as an sgui screen whose menu type and title colour come from the
 * chest's tier. Each inventory slot of the block entity is redirected to the screen slot with the
 * same index, so items moved in the GUI stay in the block entity's own inventory. Opening and
 * closing play a sound at the chest, and closing also calls method_5431 on the block entity.
 */
package com.brivalin.gui;

import com.brivalin.block.MetalChestBlockEntity;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.gui.SimpleGui;

import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class MetalChestGui extends SimpleGui {

    private final MetalChestBlockEntity blockEntity;

    public MetalChestGui(class_3222 player, MetalChestBlockEntity blockEntity) {
        super(blockEntity.getTier().getMenuType(), player, false);
        this.blockEntity = blockEntity;

        this.setTitle(class_2561.method_43473()
                .method_10852(class_2561.method_43470(blockEntity.getTier().getDisplayName() + " Chest").method_27694(s -> s.method_36139(blockEntity.getTier().getParticleColor()))));

        syncInventory();
    }

    public static void open(class_3222 player, MetalChestBlockEntity blockEntity) {
        MetalChestGui gui = new MetalChestGui(player, blockEntity);
        gui.open();
    }

    private void syncInventory() {
        for (int i = 0; i < blockEntity.method_5439(); i++) {
            // Screen slot i maps to block entity slot i for each index below method_5439().
            this.setSlotRedirect(i, new class_1735(blockEntity, i, 0, 0));
        }
    }

    @Override
    public void afterOpen() {
        // Play open sound at the chest
        if (player.method_51469() instanceof class_3218 serverLevel) {
            class_2338 pos = blockEntity.method_11016();
            // The sound plays only when the player's level is a class_3218. Its volume is 0.5, and
            // its pitch is 0.9 plus a tenth of method_43057() from the level's random source.
            serverLevel.method_8396(null, pos, class_3417.field_14982, class_3419.field_15245, 0.5f, serverLevel.field_9229.method_43057() * 0.1f + 0.9f);
        }
    }

    @Override
    public boolean onAnyClick(int i, ClickType clickType, class_1713 slotActionType) {
        // Returning true for every index keeps normal item movement, unlike EndpointFilterGui,
        // which blocks its ghost slots.
        return true;
    }

    @Override
    public void onClose() {
        // Play close sound at the chest
        if (player.method_51469() instanceof class_3218 serverLevel) {
            class_2338 pos = blockEntity.method_11016();
            serverLevel.method_8396(null, pos, class_3417.field_14823, class_3419.field_15245, 0.5f, serverLevel.field_9229.method_43057() * 0.1f + 0.9f);
        }

        // method_5431 runs after the close sound and before super.onClose, so it is called on
        // every close, even when no sound plays.
        blockEntity.method_5431();
        super.onClose();
    }
}
