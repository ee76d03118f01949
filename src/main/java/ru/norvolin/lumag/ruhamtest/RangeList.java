package ru.norvolin.lumag.ruhamtest;

import java.util.AbstractList;

/**
 * Read-only list of the integers from first to last, both ends included: new RangeList(1, 3) is
 * [1, 2, 3]. A last smaller than first gives an empty list.
 */
public class RangeList extends AbstractList<Integer> {

    private final int first;
    private final int last;

    public RangeList(int first, int last) {
        this.first = first;
        this.last = last;
    }

    @Override
    public Integer get(int index) {
        if (index < 0 || index >= size())
            throw new IndexOutOfBoundsException("Index: " + index + ", size: " + size());
        return first + index;
    }

    @Override
    public int size() {
        return Math.max(0, last - first + 1);
    }
}
