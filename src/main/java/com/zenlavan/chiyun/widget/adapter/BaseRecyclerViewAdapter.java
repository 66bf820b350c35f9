/*
 * A RecyclerView adapter whose rows come from an AdapterHelper list. Each insert, remove or clear
 * changes the list through the helper and then, while mNotifyOnChange is set, posts the matching
 * event at the index the helper returns. Subclasses only create holders, in onCreateHolderView,
 * and binding passes each row's item and position to the holder's updateView. Taps and long
 * presses go to one OnItemClickListener, and a long press can also delete the row.
 */
package com.zenlavan.chiyun.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> implements BaseAdapter<T> {
    private static final String TAG = "BaseRecyclerViewAdapter";
    private final AdapterHelper<T> mBaseAdapter;
    private OnItemClickListener mOnItemClickListener;
    /**
     * When false, add, addAll, remove, removeAt and clear change the data without telling the
     * RecyclerView, and the view stays stale until the caller notifies it.
     */
    private boolean mNotifyOnChange = true;
    /**
     * When true, a long press removes the row after the listener has run.
     */
    private boolean isItemLongClickDelete = false;

    public BaseRecyclerViewAdapter(List<T> items) {
        mBaseAdapter = new AdapterHelper<>(items);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        setOnItemClickListener(onItemClickListener, false);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener, boolean isItemLongClickDelete) {
        this.mOnItemClickListener = onItemClickListener;
        this.isItemLongClickDelete = isItemLongClickDelete;
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.mNotifyOnChange = notifyOnChange;
    }

    /**
     * Final, so every holder is created through onCreateHolderView, which also receives the
     * parent's Context.
     */
    @Override
    public final BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateHolderView(parent.getContext(), viewType, parent);
    }

    @Override
    public final void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {

        // A position equal to size() is a row past the data, which can occur only if a subclass
        // reports more rows than items; it is bound with a null item and gets no click listeners.
        holder.updateView(position == size() ? null : mBaseAdapter.get(position), position);
        if (mOnItemClickListener != null && position != size()) {
            // New listener objects are set on each bind, replacing those left from the holder's
            // previous row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position is read at click time, not captured at bind, so it stays correct
                    // after inserts or removals above this row, even before they are laid out.
                    int position = holder.getBindingAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = holder.getBindingAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    mOnItemClickListener.onItemLongClick(holder.itemView, position);
                    // Deletion runs after the listener, so the listener still sees the item at
                    // that position.
                    if (isItemLongClickDelete) {
                        removeAt(position);
                    }
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }

    }


    @Override
    public int getItemCount() {
        return size();
    }


    public abstract BaseRecyclerViewHolder onCreateHolderView(Context context, int viewType, ViewGroup parent);

    @Override

    public boolean hasItem(T obj) {
        return mBaseAdapter.hasItem(obj);
    }

    @Override
    public int indexOf(T obj) {
        return mBaseAdapter.indexOf(obj);
    }

    @Override
    public void addAll(int position, Collection<? extends T> collection) {
        mBaseAdapter.addAll(position, collection);
        if (mNotifyOnChange) {
            // Posts one insert per element, at position, position + 1 and so on; e.g., 2 items
            // added at 4 give inserts at 4 and 5.
            for (int i = 0; i < collection.size(); i++) {
                notifyItemInserted(position + i);
            }
        }
    }

    @Override
    public void addAll(Collection<? extends T> collection) {
        // Null or empty input returns before touching the list, so no zero-length range is posted.
        if (collection == null || collection.size() == 0) return;
        // n is the old size, which is where the appended range begins.
        int n = mBaseAdapter.addAll(collection);
        if (mNotifyOnChange) notifyItemRangeInserted(n, collection.size());
    }

    @Override
    public void addAll(T... items) {
        if (items == null || items.length == 0) return;
        int n = mBaseAdapter.addAll(items);
        if (mNotifyOnChange) notifyItemRangeInserted(n, items.length);
    }

    @Override
    public void add(T obj) {
        // Null items are dropped without notice, so add never stores null.
        if (obj == null) {
            return;
        }
        int n = mBaseAdapter.add(obj);
        if (mNotifyOnChange) notifyItemInserted(n);
    }

    @Override
    public void add(int position, T obj) {
        if (obj == null) {
            return;
        }
        mBaseAdapter.add(position, obj);
        if (mNotifyOnChange) notifyItemInserted(position);
    }

    @Override
    public void removeAt(int position) {
        mBaseAdapter.removeAt(position);
        if (mNotifyOnChange) {
            notifyItemRemoved(position);

        }

    }

    @Override
    public void remove(T obj) {
        // A result of -1 from the helper means the item was not found, and nothing is posted.
        int pos = mBaseAdapter.remove(obj);
        if (mNotifyOnChange && pos >= 0) {
            notifyItemRemoved(pos);
        }
    }

    @Override
    public void move(int fromPosition, int toPosition) {
        mBaseAdapter.move(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void update(int position, T obj) {
        mBaseAdapter.update(position, obj);
        notifyItemChanged(position);
    }

    @Override
    public void clear() {
        int n = mBaseAdapter.clear();
        if (mNotifyOnChange) {
            // Indexes run from 0 to n - 1, so n is lowered first; then rows are reported removed
            // from last to first, e.g., 3 items give removals at 2, 1 and 0.
            n--;
            for (; n >= 0; n--) {
                notifyItemRemoved(n);
            }
        }


    }

    @Override
    public boolean isEmpty() {
        return mBaseAdapter.isEmpty();
    }

    @Override
    public int size() {
        return mBaseAdapter.size();
    }

    @Override
    public List<T> getObjects() {
        return mBaseAdapter.getObjects();
    }

    @Override
    public T get(int position) {
        return mBaseAdapter.get(position);
    }


    /**
     * Receives taps on data rows; position is the adapter position read when the tap happens.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

}
