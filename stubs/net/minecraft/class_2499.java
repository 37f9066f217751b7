// Stand-in for Minecraft's NbtList (class_2499).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> values = new ArrayList<>();

    public byte getType() {
        return 9;
    }

    public class_2499 copy() {
        class_2499 copy = new class_2499();
        for (class_2520 v : values) copy.add(v.copy());
        return copy;
    }

    /**
     * Every element is written under the first element's type tag here, whereas Minecraft's list,
     * when its elements differ in type, wraps them so that they share one tag.
     */
    public void write(DataOutput out) throws IOException {
        out.writeByte(values.isEmpty() ? 0 : values.get(0).getType());
        out.writeInt(values.size());
        for (class_2520 v : values) v.write(out);
    }

    public class_2487 method_68582(int index) {
        return index >= 0 && index < values.size() && values.get(index) instanceof class_2487 c ? c : new class_2487();
    }

    public class_2520 get(int index) {
        return values.get(index);
    }

    public class_2520 set(int index, class_2520 element) {
        return values.set(index, element);
    }

    public void add(int index, class_2520 element) {
        values.add(index, element);
    }

    public class_2520 remove(int index) {
        return values.remove(index);
    }

    public int size() {
        return values.size();
    }

    @Override
    public String toString() {
        return values.toString().replace(", ", ",");
    }
}
