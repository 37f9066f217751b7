/*
 * Holds every operation that changes the contents of a DigitalStorage: adding, removing, moving
 * items between storages and setting the tier. Each change goes through findMatchingEntry, which
 * looks up the item index first and then scans the item list. Each path that changes item counts
 * through insert, withdrawStack or extractFromEntry does the same three things: it adjusts the
 * cached total count, increments the version and marks the storage dirty. withdrawMatchingStack
 * can carry a MatchingCursor between calls so that a new search starts where the last hit was
 * found.
 */
package com.brivalin.mutation;

import com.brivalin.storage.ChestTier;
import com.brivalin.storage.DigitalStorage;
import com.brivalin.storage.StoredItemEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1799;

import org.jetbrains.annotations.Nullable;

/**
 * 处理将 {@link com.brivalin.storage.DigitalStorage} 中内容变更的单一入口。
 */
public final class BrivaLinMutationService {
    /**
     * Private so the class is used only through its static methods.
     */
    private BrivaLinMutationService() {
    }

    /**
     * 匹配查找游标。
     * 在连续调用 {@link #withdrawMatchingStack} 之间记住上一次命中位置，实现条目间轮询。
     */
    public static final class MatchingCursor {
        /**
         * List index of the entry the last cursor-driven withdrawal came from; it starts at 0 and
         * may be past the end of a shrunken list, which withdrawMatchingStack wraps.
         */
        private int nextIndex;

        public int getNextIndex() {
            return nextIndex;
        }

        /**
         * Called when the storage is empty or nothing matched, so the next search starts from the
         * head of the list.
         */
        public void reset() {
            nextIndex = 0;
        }
    }

    /**
     * 用于定位匹配现有条目。
     */
    public static StoredItemEntry findMatchingEntry(DigitalStorage storage, class_1799 template) {
        // Fast path: the index maps an item key to one entry, but that entry is returned only if
        // it actually matches the template.
        int key = StoredItemEntry.itemKey(template);
        StoredItemEntry candidate = storage.getItemIndex().get(key);
        if (candidate != null && candidate.matches(template)) {
            return candidate;
        }

        // Fallback scan in list order for when the index has no entry or holds a non-matching
        // entry under the same key; the first match wins and null means none.
        for (StoredItemEntry entry : storage.getItems()) {
            if (entry.matches(template)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * 插入物品到存储。
     */
    public static long insert(DigitalStorage storage, class_1799 template, long amount) {
        if (template.method_7960() || amount <= 0) {
            return 0L;
        }

        int key = StoredItemEntry.itemKey(template);
        // 匹配条目
        StoredItemEntry existing = findMatchingEntry(storage, template);
        // Growing an existing entry skips the canAcceptNewType check, so only new item types count
        // against capacity.
        if (existing != null) {
            existing.grow(amount);
            storage.setCachedTotalCount(storage.getCachedTotalCount() + amount);
            storage.incrementVersion();
            storage.markDirty();
            return amount;
        }

        if (!storage.canAcceptNewType()) {
            return 0L;
        }

        // 新建条目
        StoredItemEntry newEntry = new StoredItemEntry(template.method_46651(1), amount);
        storage.getItems().add(newEntry);
        // Uses the key computed from the incoming template, the same key findMatchingEntry looks
        // up later.
        storage.getItemIndex().put(key, newEntry);
        storage.setCachedTotalCount(storage.getCachedTotalCount() + amount);
        storage.incrementVersion();
        storage.markDirty();
        return amount;
    }

    /**
     * 取出指定数量的物品。
     */
    public static long extractAmount(DigitalStorage storage, class_1799 template, long amount) {
        if (template.method_7960() || amount <= 0) {
            return 0L;
        }

        StoredItemEntry existing = findMatchingEntry(storage, template);
        if (existing == null) {
            return 0L;
        }

        return extractFromEntry(storage, existing, amount);
    }

    /**
     * 取出指定物品，最多一组。
     */
    public static class_1799 withdrawStack(DigitalStorage storage, class_1799 template, int amount) {
        if (template.method_7960() || amount <= 0) {
            return class_1799.field_8037;
        }

        StoredItemEntry existing = findMatchingEntry(storage, template);
        if (existing == null) {
            return class_1799.field_8037;
        }

        int maxStack = existing.getTemplate().method_7914();
        // The withdrawal is capped by stock, request and method_7914: with a count of 100, a
        // request of 64 and a limit of 16, 16 is taken; the cast is safe because the result never
        // exceeds the int amount.
        int toWithdraw = (int) Math.min(existing.getCount(), Math.min(amount, maxStack));
        if (toWithdraw <= 0) {
            return class_1799.field_8037;
        }

        class_1799 out = existing.getTemplate().method_46651(toWithdraw);
        existing.shrink(toWithdraw);
        storage.setCachedTotalCount(storage.getCachedTotalCount() - toWithdraw);
        // Emptied entries leave both the list and the index, so neither holds entries with a count
        // of zero.
        if (existing.getCount() <= 0) {
            storage.getItems().remove(existing);
            storage.getItemIndex().remove(StoredItemEntry.itemKey(template), existing);
        }
        storage.incrementVersion();
        storage.markDirty();
        return out;
    }

    /**
     * 从指定条目中取出指定数量。
     */
    public static long extractFromEntry(DigitalStorage storage, StoredItemEntry entry, long amount) {
        if (entry == null || amount <= 0) {
            return 0L;
        }

        // Clamped to what the entry holds: a count of 5 and a request of 10 take 5 and then remove
        // the entry.
        long extracted = Math.min(amount, entry.getCount());
        if (extracted <= 0) {
            return 0L;
        }

        entry.shrink(extracted);
        storage.setCachedTotalCount(storage.getCachedTotalCount() - extracted);
        if (entry.getCount() <= 0) {
            storage.getItems().remove(entry);
            // The two-argument remove drops the key only while it still maps to this entry,
            // leaving any other entry under the same key in place.
            storage.getItemIndex().remove(StoredItemEntry.itemKey(entry.getTemplate()), entry);
        }

        storage.incrementVersion();
        storage.markDirty();
        return extracted;
    }

    /**
     * 按匹配条件从存储中取出满足条件的一组物品，优先尝试指定模板。
     */
    public static class_1799 withdrawMatchingStack(
            DigitalStorage storage,
            @Nullable class_1799 preferredTemplate,
            Predicate<class_1799> matcher,
            int amount,
            @Nullable MatchingCursor cursor
    ) {
        if (amount <= 0) {
            return class_1799.field_8037;
        }

        // 优先尝试指定物品
        if (preferredTemplate != null && !preferredTemplate.method_7960()) {
            // The preferred path never reads or moves the cursor, and it still has to pass the
            // matcher.
            StoredItemEntry preferred = findMatchingEntry(storage, preferredTemplate);
            if (preferred != null && preferred.getCount() > 0 && matcher.test(preferred.getTemplate())) {
                int maxStack = preferred.getTemplate().method_7914();
                int toWithdraw = (int) Math.min(preferred.getCount(), Math.min(amount, maxStack));
                if (toWithdraw > 0) {
                    // The output stack is built from the template before extractFromEntry shrinks
                    // or removes the entry; its return value equals toWithdraw, because toWithdraw
                    // never exceeds the count.
                    class_1799 out = preferred.getTemplate().method_46651(toWithdraw);
                    extractFromEntry(storage, preferred, toWithdraw);
                    return out;
                }
            }
        }

        List<StoredItemEntry> items = storage.getItems();
        if (items.isEmpty()) {
            if (cursor != null) {
                cursor.reset();
            }
            return class_1799.field_8037;
        }

        // 从游标位置开始轮询查找满足条件的条目
        int size = items.size();
        int start = 0;
        
        if (cursor != null) {
            // floorMod wraps a stale cursor: with nextIndex 7 and 5 entries, the search starts at
            // 2.
            start = Math.floorMod(cursor.getNextIndex(), size);
        }

        for (int offset = 0; offset < size; offset++) {
            // Visits each entry once, wrapping past the end: with start 3 and size 5 it visits 3,
            // 4, 0, 1, 2.
            int index = (start + offset) % size;
            StoredItemEntry entry = items.get(index);
            if (entry.getCount() <= 0 || !matcher.test(entry.getTemplate())) {
                continue;
            }

            int maxStack = entry.getTemplate().method_7914();
            int toWithdraw = (int) Math.min(entry.getCount(), Math.min(amount, maxStack));
            if (toWithdraw <= 0) {
                continue;
            }

            class_1799 out = entry.getTemplate().method_46651(toWithdraw);
            extractFromEntry(storage, entry, toWithdraw);
            if (cursor != null) {
                // Stores the index of the entry just hit, so the next call begins its search at
                // that same position.
                cursor.nextIndex = index;
            }
            return out;
        }

        if (cursor != null) {
            cursor.reset();
        }
        return class_1799.field_8037;
    }

    /**
     * 设置储存等级。
     */
    public static void setTier(DigitalStorage storage, ChestTier tier) {
        // Delegates without bumping the version or marking the storage dirty here.
        storage.setTier(tier);
    }
    
    /**
     * 数据合并——把 source 中的物品合并到 target，target 放不下的类型留在 source。
     */
    public static void mergeInto(DigitalStorage source, DigitalStorage target) {
        // Without this check, merging a storage into itself would insert its entries back into the
        // same storage.
        if (source == target) {
            return;
        }

        // Iterates over a snapshot because entries are removed from the source list inside the
        // loop.
        List<StoredItemEntry> copy = new ArrayList<>(source.getItems());
        for (StoredItemEntry entry : copy) {
            // Only the types the target accepted leave the source; the others stay there.
            if (insert(target, entry.getTemplate(), entry.getCount()) > 0) {
                source.getItems().remove(entry);
            }
        }

        // Removals above touched only the list, so the index is rebuilt from what remains.
        source.rebuildIndex();
        source.incrementVersion();
        source.markDirty();
    }
}
