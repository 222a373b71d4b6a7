/*
 * SparseArray usable in for-each loops, yielding its values in index order, which is ascending key
 * order, and skipping keys.
 */
package com.evernote.util;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Iterator;

public class SparseArrayIterable<E> extends SparseArray<E> implements Iterable<E> {

    @NonNull
    @Override
    public Iterator<E> iterator() {
        if (size() == 0) {
            return Collections.emptyIterator();
        }
        return new ValueIterator<>(this);
    }


    private static final class ValueIterator<E> implements Iterator<E> {

        private final SparseArray<E> array;
        private final int size;
        private int index;

        ValueIterator(SparseArray<E> array) {
            this.array = array;
            // The size is read once, so entries added or removed after the iterator is created do
            // not change its bound; remove() is unsupported.
            size = array.size();
        }

        @Override
        public boolean hasNext() {
            return index < size;
        }

        @Override
        public E next() {
            E item = array.valueAt(index);
            index++;
            return item;
        }
    }
}
