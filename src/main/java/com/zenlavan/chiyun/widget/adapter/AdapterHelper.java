/*
 * Holds an adapter's backing list and carries out each change to it. Each change returns the index
 * where it starts, or the old size for clear, so the caller can post the matching RecyclerView
 * notifications. A list passed in is stored as is, not copied, so changes made to it elsewhere
 * show up here as well.
 */
package com.zenlavan.chiyun.widget.adapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

class AdapterHelper<T> {
    private final List<T> mObjects;


    /**
     * Varargs are wrapped in a new ArrayList because the list from Arrays.asList alone is
     * fixed-size and would reject add and remove.
     */
    AdapterHelper(T... items) {
        this(new ArrayList<>(Arrays.asList(items)));
    }

    /**
     * A null list becomes a fresh empty ArrayList, so later calls never see a null list.
     */
    AdapterHelper(List<T> items) {
        if (items == null) {
            mObjects = new ArrayList<>();
        } else {
            mObjects = items;
        }

    }

    boolean hasItem(T obj) {
        return mObjects.contains(obj);
    }

    int indexOf(T obj) {
        return mObjects.indexOf(obj);
    }

    int addAll(int position, Collection<? extends T> collection) {
        mObjects.addAll(position, collection);
        return position;


    }

    /**
     * Returns the size before appending, which is the index of the first new item; e.g., 5 items
     * plus 3 gives 5, and the new items sit at 5 to 7.
     */
    int addAll(Collection<? extends T> collection) {
        int s = mObjects.size();
        mObjects.addAll(collection);
        return s;

    }

    int addAll(T... items) {
        int s = mObjects.size();
        Collections.addAll(mObjects, items);
        return s;

    }


    int add(T obj) {
        int s = mObjects.size();
        mObjects.add(obj);
        return s;

    }

    int add(int position, T obj) {

        mObjects.add(position, obj);
        return position;

    }


    T removeAt(int position) {

        return mObjects.remove(position);
    }

    /**
     * Returns the removed index, or -1 when absent; a stored null is removed like any item.
     */
    int remove(T obj) {
        // indexOf finds the first equal item, so with duplicates only the earliest one is removed.
        int pos = mObjects.indexOf(obj);
        if (pos >= 0) {
            removeAt(pos);
            return pos;
        } else {
            return -1;
        }

    }

    /**
     * The removal runs first, so toPosition indexes the list after the item is taken out; e.g.,
     * moving 0 to 2 in [a, b, c] gives [b, c, a].
     */
    void move(int fromPosition, int toPosition) {
        mObjects.add(toPosition, mObjects.remove(fromPosition));
    }

    int update(int position, T obj) {
        mObjects.set(position, obj);
        return position;
    }

    /**
     * Returns the count before clearing, so the caller knows how many rows disappeared.
     */
    int clear() {
        int s = mObjects.size();
        mObjects.clear();
        return s;
    }

    boolean isEmpty() {
        return size() == 0;
    }

    int size() {

        return mObjects.size();

    }

    /**
     * Hands out the live list; edits made through it bypass the adapter's notifications.
     */
    List<T> getObjects() {
        return mObjects;
    }

    T get(int position) {
        return mObjects.get(position);
    }


}
