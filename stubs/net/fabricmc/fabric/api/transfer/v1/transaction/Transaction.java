// Stand-in for Fabric Transfer API's Transaction: a stack of open transactions; closing without commit aborts.
package net.fabricmc.fabric.api.transfer.v1.transaction;

import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public final class Transaction implements TransactionContext, AutoCloseable {
    /**
     * One list serves every thread here; Fabric API keeps open transactions per thread and throws
     * when another thread uses them.
     */
    private static final List<Transaction> OPEN = new ArrayList<>();

    private final int depth;
    private final List<CloseCallback> closeCallbacks = new ArrayList<>();
    private final List<OuterCloseCallback> outerCloseCallbacks = new ArrayList<>();
    private boolean closing;
    private boolean closed;

    private Transaction(int depth) {
        this.depth = depth;
    }

    public static Transaction openOuter() {
        if (!OPEN.isEmpty()) throw new IllegalStateException("An outer transaction is already open");
        return push();
    }

    public static Transaction openNested(@Nullable TransactionContext parent) {
        return parent == null ? openOuter() : parent.openNested();
    }

    public static boolean isOpen() {
        return !OPEN.isEmpty();
    }

    private static Transaction push() {
        Transaction tx = new Transaction(OPEN.size());
        OPEN.add(tx);
        return tx;
    }

    @Override
    public Transaction openNested() {
        checkInnermost();
        return push();
    }

    @Override
    public int nestingDepth() {
        return depth;
    }

    @Override
    public Transaction getOpenTransaction(int nestingDepth) {
        if (nestingDepth < 0 || nestingDepth >= OPEN.size()) throw new IndexOutOfBoundsException("No open transaction at depth " + nestingDepth);
        return OPEN.get(nestingDepth);
    }

    @Override
    public void addCloseCallback(CloseCallback closeCallback) {
        if (closed) throw new IllegalStateException("Transaction is closed");
        closeCallbacks.add(closeCallback);
    }

    @Override
    public void addOuterCloseCallback(OuterCloseCallback outerCloseCallback) {
        OPEN.get(0).outerCloseCallbacks.add(outerCloseCallback);
    }

    public void commit() {
        close(Result.COMMITTED);
    }

    public void abort() {
        close(Result.ABORTED);
    }

    @Override
    public void close() {
        if (!closed && !closing) abort();
    }

    private void checkInnermost() {
        if (closed || closing || OPEN.get(OPEN.size() - 1) != this) throw new IllegalStateException("Not the innermost open transaction");
    }

    private void close(Result result) {
        checkInnermost();
        closing = true;
        // Latest participant first, so the oldest snapshot is restored last.
        for (int i = closeCallbacks.size() - 1; i >= 0; i--) closeCallbacks.get(i).onClose(this, result);
        closed = true;
        OPEN.remove(OPEN.size() - 1);
        if (depth == 0) {
            for (OuterCloseCallback callback : outerCloseCallbacks) callback.afterOuterClose(result);
        }
    }
}
