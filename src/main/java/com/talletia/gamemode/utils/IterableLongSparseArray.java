/*
 * A LongSparseArray that can be used directly in for-each loops over its values.
 */
package com.talletia.gamemode.utils;

import android.util.LongSparseArray;

import java.util.Iterator;

public class IterableLongSparseArray<E> extends LongSparseArray<E> implements Iterable<E>, Cloneable {

    // Iterates over the stored values in key order.
    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            // hasNext rereads size on every call. remove is not overridden, so the default
            // Iterator.remove throws UnsupportedOperationException.
            private int index = 0;

            @Override
            public boolean hasNext() {
                return index < size();
            }

            @Override
            public E next() {
                return valueAt(index++);
            }
        };
    }
}
