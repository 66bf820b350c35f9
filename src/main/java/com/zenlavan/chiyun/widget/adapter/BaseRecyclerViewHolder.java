/*
 * Holder for one row; subclasses fill the row's views from its item and position whenever the
 * adapter calls updateView.
 */
package com.zenlavan.chiyun.widget.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerViewHolder<T> extends RecyclerView.ViewHolder {


    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    protected abstract void updateView(T item, int position);
}
