// Stand-in for Polydex's PolydexTarget: the block a player looks at.
package eu.pb4.polydex.api.v1.hover;

import net.minecraft.class_2586;
import org.jetbrains.annotations.Nullable;

public record PolydexTarget(@Nullable class_2586 blockEntity) {
}
