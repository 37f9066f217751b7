package com.brivalin.terminal.menu;

import com.brivalin.BrivaLinMod;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_7701;
import net.minecraft.class_7923;

/**
 * The terminal menu is only opened for clients with the terminal add-on, which know this type.
 */
public final class ModMenuTypes {
	/**
	 * Registered in the static initializer, so once per class load. TerminalMenu::new is the
	 * two-argument constructor, so menus built from this type have no storage.
	 */
	public static final class_3917<TerminalMenu> TERMINAL = class_2378.method_10230(
			class_7923.field_41187,
			class_2960.method_60655(BrivaLinMod.MOD_ID, "terminal"),
			new class_3917<>(TerminalMenu::new, class_7701.field_40182)
	);

	private ModMenuTypes() {
	}

	/**
	 * Loading this class registers the type above.
	 */
	public static void register() {
		BrivaLinMod.LOGGER.info("Registered menu types.");
	}
}
