package com.brivalin.terminal.menu;

import com.brivalin.block.BrivaLinBlockEntity;
import com.brivalin.mutation.BrivaLinMutationService;
import com.brivalin.storage.DigitalStorage;
import com.brivalin.terminal.TerminalSessionManager;
import com.brivalin.terminal.model.TerminalStorageRef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1715;
import net.minecraft.class_1731;
import net.minecraft.class_1734;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1869;
import net.minecraft.class_2653;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3955;
import net.minecraft.class_3956;
import net.minecraft.class_8566;
import net.minecraft.class_8786;
import net.minecraft.class_9694;

import org.jetbrains.annotations.Nullable;

/**
 * Crafting terminal screen handler. The slot layout is the vanilla crafting one: 0 = result,
 * 1-9 = the 3x3 grid, 10-36 = main inventory, 37-45 = hotbar.
 */
public class TerminalMenu extends class_1703 {
	private static final int RESULT_SLOT = 0;
	/**
	 * Menu slots 1-9 are below this index; anything at or above it belongs to the player's
	 * inventory.
	 */
	private static final int GRID_END = 10;
	/**
	 * Upper bound for one shift-click on the result, so a refilling grid cannot loop forever.
	 */
	private static final int MAX_CRAFT_ALL = 64;

	private final class_1657 player;
	private final class_1715 craftMatrix;
	private final class_1731 craftResult = new class_1731();
	private final ResultSlot resultSlot;
	/**
	 * Both are null on the menu built by the two-argument constructor.
	 */
	@Nullable
	private final DigitalStorage storage;
	@Nullable
	private final BrivaLinBlockEntity chest;

	/**
	 * Client-side factory for the menu type: no storage behind the grid.
	 */
	public TerminalMenu(int syncId, class_1661 playerInventory) {
		this(syncId, playerInventory, null, null, null, null);
	}

	/**
	 * The storage ref and sessions identify the view for the client; the menu itself works on the
	 * storage directly. Storage is null for a channel ref that resolves to no storage.
	 */
	public TerminalMenu(int syncId, class_1661 playerInventory, @Nullable DigitalStorage storage,
			TerminalStorageRef storageRef, TerminalSessionManager sessions, @Nullable BrivaLinBlockEntity chest) {
		super(ModMenuTypes.TERMINAL, syncId);
		this.player = playerInventory.player;
		this.storage = storage;
		this.chest = chest;
		this.craftMatrix = new class_1715(this, 3, 3);
		this.resultSlot = new ResultSlot(player, craftMatrix, craftResult);

		addSlot(resultSlot);
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				// Matrix index is col + row * 3, so row 1, col 2 is matrix slot 5, which is menu
				// slot 6.
				addSlot(new class_1735(craftMatrix, col + row * 3, 30 + col * 18, 17 + row * 18));
			}
		}
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				// Main inventory indices 9-35 become menu slots 10-36, and hotbar indices 0-8
				// follow as 37-45.
				addSlot(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
			}
		}
		for (int col = 0; col < 9; col++) {
			addSlot(new class_1735(playerInventory, col, 8 + col * 18, 142));
		}
	}

	public class_8566 getCraftMatrix() {
		return craftMatrix;
	}

	public class_1731 getCraftResult() {
		return craftResult;
	}

	public class_1735 getCraftingResultSlot() {
		return resultSlot;
	}

	@Override
	public void method_7609(class_1263 inventory) {
		// Only changes to the grid recompute the result.
		if (inventory == craftMatrix) {
			updateResult();
		}
	}

	/**
	 * With no chest behind it the menu stays usable. Otherwise the chest must have method_11015
	 * false and grant canAccess to this player.
	 */
	@Override
	public boolean method_7597(class_1657 player) {
		// No distance check: the terminal is also opened remotely with a key.
		return chest == null || (!chest.method_11015() && chest.canAccess(player.method_5667()));
	}

	/**
	 * Button 0 clears the grid into the player's inventory; what does not fit goes to storage.
	 */
	@Override
	public boolean method_7604(class_1657 player, int id) {
		if (id != 0) {
			return false;
		}
		clearGrid(player, false);
		return true;
	}

	/**
	 * Always returns EMPTY so the vanilla shift-click loop runs once.
	 */
	@Override
	public class_1799 method_7601(class_1657 player, int index) {
		// Out-of-range indices and empty slots do nothing.
		if (index < 0 || index >= field_7761.size()) {
			return class_1799.field_8037;
		}
		class_1735 slot = field_7761.get(index);
		if (!slot.method_7681()) {
			return class_1799.field_8037;
		}
		if (index == RESULT_SLOT) {
			craftAll(player);
		} else if (index < GRID_END) {
			// Grid stacks go back to storage, not to the inventory.
			class_1799 stack = slot.method_7671(slot.method_7677().method_7947());
			returnStack(player, stack, true);
		} else if (storage != null) {
			class_1799 stack = slot.method_7677();
			// Only the count storage accepted is removed from the slot, and the rest stays put.
			// With no storage, shift-clicks on inventory slots do nothing.
			long inserted = BrivaLinMutationService.insert(storage, stack, stack.method_7947());
			if (inserted > 0) {
				slot.method_7671((int) inserted);
			}
		}
		return class_1799.field_8037;
	}

	@Override
	public void method_7595(class_1657 player) {
		super.method_7595(player);
		// The grid is emptied on close: to the inventory first, then storage, and anything left is
		// dropped.
		clearGrid(player, false);
	}

	/**
	 * Lays out exact item templates (index = grid slot); matching items are taken one per slot,
	 * from storage first, then from the player's inventory.
	 */
	public void fillGridFromItems(class_3222 player, List<class_1799> grid) {
		// One entry per grid slot, and a null matcher leaves that slot empty. Templates past the
		// ninth are ignored.
		List<class_1799> preferred = new ArrayList<>(Collections.nCopies(9, class_1799.field_8037));
		List<Predicate<class_1799>> matchers = new ArrayList<>(Collections.nCopies(9, null));
		for (int i = 0; i < Math.min(9, grid.size()); i++) {
			class_1799 template = grid.get(i);
			if (template != null && !template.method_7960()) {
				preferred.set(i, template);
				// Matches by item only. The exact template is passed as the preferred stack so
				// takeOne tries it first.
				matchers.set(i, stack -> stack.method_31574(template.method_7909()));
			}
		}
		fillGrid(player, preferred, matchers);
	}

	public void fillGridFromRecipe(class_3222 player, class_8786<class_3955> recipeEntry) {
		class_3955 recipe = recipeEntry.comp_1933();
		List<class_1799> preferred = new ArrayList<>(Collections.nCopies(9, class_1799.field_8037));
		List<Predicate<class_1799>> matchers = new ArrayList<>(Collections.nCopies(9, null));
		if (recipe instanceof class_1869 shaped) {
			List<? extends Optional<? extends Predicate<class_1799>>> ingredients = shaped.getIngredients();
			for (int y = 0; y < shaped.getHeight(); y++) {
				for (int x = 0; x < shaped.getWidth(); x++) {
					// Recipe cells are read row by row at the recipe's width and placed at the
					// same x,y of the 3x3 grid. In a 2-wide recipe, ingredient 3 (x=1, y=1) goes
					// to grid slot 4.
					Optional<? extends Predicate<class_1799>> ingredient = ingredients.get(x + y * shaped.getWidth());
					if (ingredient.isPresent()) {
						matchers.set(x + y * 3, ingredient.get()::test);
					}
				}
			}
		} else {
			// Other recipes fill grid slots from 0 in ingredient order, and ingredients past the
			// ninth are dropped from the layout.
			List<? extends Predicate<class_1799>> ingredients = recipe.getIngredientPlacement().getIngredients();
			for (int i = 0; i < Math.min(9, ingredients.size()); i++) {
				matchers.set(i, ingredients.get(i)::test);
			}
		}
		fillGrid(player, preferred, matchers);
	}

	private void fillGrid(class_1657 player, List<class_1799> preferred, List<Predicate<class_1799>> matchers) {
		// The old grid goes back first, preferably to storage, so it can be drawn on again.
		clearGrid(player, true);
		for (int i = 0; i < 9; i++) {
			if (matchers.get(i) != null) {
				// Each slot gets one item. A slot with no match stays empty, so the result may be
				// nothing.
				class_1799 taken = takeOne(player, preferred.get(i), matchers.get(i));
				if (!taken.method_7960()) {
					craftMatrix.method_5447(i, taken);
				}
			}
		}
		updateResult();
		method_7623();
	}

	private void craftAll(class_1657 player) {
		// first is the result before any craft; each loop pass crafts only while the new result
		// still equals it.
		class_1799 first = resultSlot.method_7677().method_7972();
		for (int i = 0; i < MAX_CRAFT_ALL && resultSlot.method_7681(); i++) {
			class_1799 crafted = resultSlot.method_7677().method_7972();
			// Stops when the refilled grid makes something else, e.g. a lone plank turning into a
			// button.
			if (!class_1799.method_31577(first, crafted)) {
				break;
			}
			class_1799 out = crafted.method_7972();
			// out shrinks by what fits into the inventory. If nothing fits the loop stops before
			// crafting; on a partial fit the leftover is dropped and the craft still happens.
			player.method_31548().method_7394(out);
			if (out.method_7947() == crafted.method_7947()) {
				break;
			}
			if (!out.method_7960()) {
				player.method_7328(out, false);
			}
			// Taking the result consumes the grid, and ResultSlot refills it, which produces the
			// next result.
			resultSlot.method_7667(player, crafted);
		}
	}

	private void clearGrid(class_1657 player, boolean storageFirst) {
		// Each slot is emptied before its stack is handed on, and the result is recomputed once at
		// the end.
		for (int i = 0; i < craftMatrix.method_5439(); i++) {
			class_1799 stack = craftMatrix.method_5438(i);
			if (!stack.method_7960()) {
				craftMatrix.method_5447(i, class_1799.field_8037);
				returnStack(player, stack, storageFirst);
			}
		}
		updateResult();
	}

	/**
	 * Puts a stack away into storage and the player's inventory in the given order; anything left
	 * is dropped.
	 */
	private void returnStack(class_1657 player, class_1799 stack, boolean storageFirst) {
		// With storageFirst, storage takes what it can and the inventory gets the rest. Without it
		// the two are swapped. Only what neither takes is dropped.
		if (storageFirst) {
			insertIntoStorage(stack);
		}
		if (!stack.method_7960()) {
			player.method_31548().method_7394(stack);
		}
		if (!storageFirst) {
			insertIntoStorage(stack);
		}
		if (!stack.method_7960()) {
			player.method_7328(stack, false);
		}
	}

	private void insertIntoStorage(class_1799 stack) {
		if (storage != null && !stack.method_7960()) {
			// The stack is shrunk in place by the inserted count, so callers see only the
			// remainder.
			stack.method_7934((int) BrivaLinMutationService.insert(storage, stack, stack.method_7947()));
		}
	}

	/**
	 * One matching item, from storage first (the preferred template before other matches), else
	 * from the player's inventory.
	 */
	private class_1799 takeOne(class_1657 player, class_1799 preferred, Predicate<class_1799> matcher) {
		// Storage gets a single withdrawal attempt. The inventory is scanned from index 0 up only
		// if that yields nothing.
		if (storage != null) {
			class_1799 fromStorage = BrivaLinMutationService.withdrawMatchingStack(storage, preferred, matcher, 1, null);
			if (!fromStorage.method_7960()) {
				return fromStorage;
			}
		}
		class_1661 inventory = player.method_31548();
		for (int i = 0; i < inventory.method_5439(); i++) {
			class_1799 stack = inventory.method_5438(i);
			if (!stack.method_7960() && matcher.test(stack)) {
				// Splits off one item and shrinks the source stack by one.
				class_1799 one = stack.method_46651(1);
				stack.method_7934(1);
				inventory.method_5431();
				return one;
			}
		}
		return class_1799.field_8037;
	}

	private void updateResult() {
		// Recipe lookup needs the server; the client relies on the slot packet sent below.
		if (!(player instanceof class_3222 serverPlayer)) {
			return;
		}
		class_3218 level = serverPlayer.method_51469();
		class_9694 input = craftMatrix.method_59961();
		Optional<class_8786<class_3955>> recipe = level.method_8503()
				.method_3772()
				.method_8132(class_3956.field_17545, input, level);
		class_1799 result = class_1799.field_8037;
		if (recipe.isPresent()) {
			result = recipe.get().comp_1933().method_8116(input, level.method_30349());
			// The recipe is only recorded when one matches.
			craftResult.method_7662(recipe.get());
		}
		craftResult.method_5447(RESULT_SLOT, result);
		// The result slot is pushed to the client with the current revision, because the client
		// never computes it.
		serverPlayer.field_13987.method_14364(new class_2653(field_7763, method_37422(), RESULT_SLOT, result));
	}

	/**
	 * Taking the result refills every grid slot it emptied with one matching item, so repeated
	 * crafts keep going while storage or inventory have ingredients.
	 */
	private final class ResultSlot extends class_1734 {
		private ResultSlot(class_1657 player, class_1715 matrix, class_1731 result) {
			super(player, matrix, result, RESULT_SLOT, 124, 35);
		}

		@Override
		public void method_7667(class_1657 player, class_1799 stack) {
			// Copies are taken before super consumes the ingredients, so each emptied slot knows
			// what to ask for.
			class_1799[] templates = new class_1799[craftMatrix.method_5439()];
			for (int i = 0; i < templates.length; i++) {
				templates[i] = craftMatrix.method_5438(i).method_7972();
			}
			super.method_7667(player, stack);
			for (int i = 0; i < templates.length; i++) {
				class_1799 template = templates[i];
				if (!template.method_7960() && craftMatrix.method_5438(i).method_7960()) {
					// Only slots that held something and are now empty are refilled, with a stack
					// equal to the copy. A slot the craft left non-empty is not touched.
					class_1799 refill = takeOne(player, template, s -> class_1799.method_31577(s, template));
					if (!refill.method_7960()) {
						craftMatrix.method_5447(i, refill);
					}
				}
			}
			updateResult();
		}
	}
}
