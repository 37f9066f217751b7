/*
 * Names the storage a terminal acts on in one of three ways: a local chest by class_4208 position,
 * a shared channel by color, or a private channel by owner UUID and color.
 */
package com.brivalin.terminal.model;

import java.util.UUID;

import net.minecraft.class_1767;
import net.minecraft.class_4208;

public sealed interface TerminalStorageRef
		permits TerminalStorageRef.LocalChestRef, TerminalStorageRef.SharedChannelRef, TerminalStorageRef.PrivateChannelRef {

	record LocalChestRef(class_4208 chestPos) implements TerminalStorageRef {
	}

	record SharedChannelRef(class_1767 color) implements TerminalStorageRef {
	}

	record PrivateChannelRef(UUID ownerUuid, class_1767 color) implements TerminalStorageRef {
	}
}
