/*
 * Decides whether an item passes, using a list of items and a flag that is false (blacklist) by
 * default. An empty list matches every item in either mode. Otherwise whitelist mode passes only
 * listed items, and blacklist mode passes only unlisted ones. Save and load store the mode string
 * plus the item ids under indexed keys.
 */
package com.brivalin.automation;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Shared whitelist/blacklist filter used by automation-enabled endpoint blocks.
 */
public final class EndpointItemFilter {
    private boolean whitelist;
    private final List<class_1792> items = new ArrayList<>();

    public boolean isWhitelist() {
        return whitelist;
    }

    public void setWhitelist(boolean whitelist) {
        this.whitelist = whitelist;
    }

    public void toggleMode() {
        this.whitelist = !this.whitelist;
    }

    /**
     * Returns the backing list itself. Changes made through it skip the null, field_8162,
     * duplicate and size checks that addItem applies.
     */
    public List<class_1792> getItems() {
        return items;
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Refuses null, field_8162, an item already in the list, or any addition once the list holds
     * maxSlots items. With maxSlots 9 and 9 items present, the result is false and the list is
     * unchanged.
     */
    public boolean addItem(class_1792 item, int maxSlots) {
        if (item == null || item == class_1802.field_8162 || items.contains(item) || items.size() >= maxSlots) {
            return false;
        }
        items.add(item);
        return true;
    }

    public boolean removeItem(int index) {
        if (index < 0 || index >= items.size()) {
            return false;
        }
        items.remove(index);
        return true;
    }

    public void clear() {
        items.clear();
    }

    /**
     * For example, a blacklist holding one item rejects that item and passes every other item. The
     * same list in whitelist mode passes only that item.
     */
    public boolean matches(ItemVariant variant) {
        if (items.isEmpty()) {
            return true;
        }
        boolean found = items.contains(variant.getItem());
        return whitelist ? found : !found;
    }

    public boolean matches(class_1799 stack) {
        if (items.isEmpty()) {
            return true;
        }
        boolean found = items.contains(stack.method_7909());
        return whitelist ? found : !found;
    }

    /**
     * The count and the entries are written only when the list is not empty. Load reads a missing
     * count as 0, which gives an empty list.
     */
    public void save(class_11372 output, String prefix) {
        output.method_71469(prefix + "_mode", whitelist ? "whitelist" : "blacklist");
        if (!items.isEmpty()) {
            output.method_71465(prefix + "_count", items.size());
            for (int i = 0; i < items.size(); i++) {
                class_2960 id = class_7923.field_41178.method_10221(items.get(i));
                output.method_71469(prefix + "_" + i, id.toString());
            }
        }
    }

    /**
     * Any mode string other than "whitelist" loads as blacklist. The list is cleared first so
     * items from before do not stay. An entry that is empty, fails to parse (null id) or resolves
     * to field_8162 is dropped, so the loaded list can be shorter than the saved count.
     */
    public void load(class_11368 input, String prefix) {
        whitelist = "whitelist".equals(input.method_71428(prefix + "_mode", "blacklist"));
        items.clear();
        int count = input.method_71424(prefix + "_count", 0);
        for (int i = 0; i < count; i++) {
            String idStr = input.method_71428(prefix + "_" + i, "");
            if (!idStr.isEmpty()) {
                class_2960 id = class_2960.method_12829(idStr);
                if (id != null) {
                    class_1792 item = class_7923.field_41178.method_63535(id);
                    if (item != class_1802.field_8162) {
                        items.add(item);
                    }
                }
            }
        }
    }
}
