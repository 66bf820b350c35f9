/*
 * Declares the list operations an adapter exposes: lookup, insertion, removal, move, update and
 * read access, by position or by item. Unlike the helper's methods, the mutators here return
 * nothing.
 */
package com.zenlavan.chiyun.widget.adapter;

import java.util.Collection;
import java.util.List;

public interface BaseAdapter<T> {
    boolean hasItem(T obj);

    int indexOf(T obj);

    void addAll(int position, Collection<? extends T> collection);

    void addAll(Collection<? extends T> collection);

    void addAll(T... items);

    void add(T obj);

    void add(int position, T obj);

    void removeAt(int position);


    void remove(T obj);

    void move(int fromPosition, int toPosition);

    void update(int position, T obj);

    void clear();

    boolean isEmpty();

    int size();

    List<T> getObjects();

    T get(int position);

}
