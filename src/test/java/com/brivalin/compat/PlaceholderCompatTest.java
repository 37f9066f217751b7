/*
 * Checks that %brivalin:total_items% expands to the formatted sum of cached totals over all
 * linked-storage channels, while an unknown brivalin placeholder stays exactly as typed.
 */
package com.brivalin.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.brivalin.TestWorld;
import com.brivalin.block.BrivaLinBlockEntity;
import com.brivalin.block.ModBlocks;
import com.brivalin.storage.ColorChannel;
import com.brivalin.storage.LinkedDigitalStorage;
import com.brivalin.util.FormatUtils;

import eu.pb4.placeholders.api.PlaceholderContext;
import eu.pb4.placeholders.api.Placeholders;

import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class PlaceholderCompatTest {

    @Test
    void totalItemsIsTheSharedChannelsTotal() {
        class_3222 player = TestWorld.player("PapiReader");
        class_2338 pos = new class_2338(0, 64, 30);
        TestWorld.world().method_8501(pos, ModBlocks.DIGITAL_CHEST.method_9564());
        BrivaLinBlockEntity chest = (BrivaLinBlockEntity) TestWorld.world().method_8321(pos);
        chest.setDyeColor(class_1767.field_7955);
        // Dyeing and linking the chest makes its effective storage a shared channel, so the 1500
        // deposited items count toward the placeholder.
        chest.setLinked(true);
        chest.getEffectiveStorage().depositItem(new class_1799(class_1802.field_8620, 1500));

        // Other tests put items into shared channels too, so the expected value is summed over
        // every channel instead of being assumed to be 1500. The check above is only a lower
        // bound.
        long total = 0;
        for (ColorChannel channel : LinkedDigitalStorage.get(TestWorld.server()).getChannels().values()) {
            total += channel.getCachedTotalCount();
        }
        assertTrue(total >= 1500);
        class_2561 parsed = Placeholders.parseText(class_2561.method_43470("Stored: %brivalin:total_items% %brivalin:nope%"),
                new PlaceholderContext(TestWorld.server(), player));
        // The placeholder must render the same text FormatUtils.formatCount gives for the summed
        // total.
        assertEquals("Stored: " + FormatUtils.formatCount(total) + " %brivalin:nope%", parsed.getString());
    }
}
