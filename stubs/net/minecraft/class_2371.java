// Stand-in for Minecraft's DefaultedList (class_2371): a list with a default value; clear() refills it.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> delegate;
    private final E defaultValue;

    private class_2371(List<E> delegate, E defaultValue) {
        this.delegate = delegate;
        this.defaultValue = defaultValue;
    }

    /** A growable list without a default. */
    public static <E> class_2371<E> of() {
        return new class_2371<>(new ArrayList<>(), null);
    }

    /** A fixed-size list filled with the default. */
    @SuppressWarnings("unchecked")
    public static <E> class_2371<E> method_10213(int size, E defaultValue) {
        Object[] values = new Object[size];
        Arrays.fill(values, defaultValue);
        return new class_2371<>((List<E>) Arrays.asList(values), defaultValue);
    }

    public E get(int index) {
        return delegate.get(index);
    }

    public E set(int index, E element) {
        return delegate.set(index, element);
    }

    public void add(int index, E element) {
        delegate.add(index, element);
    }

    public E remove(int index) {
        return delegate.remove(index);
    }

    public int size() {
        return delegate.size();
    }

    @Override
    public void clear() {
        if (defaultValue == null) delegate.clear();
        else for (int i = 0; i < size(); i++) set(i, defaultValue);
    }
}
