/*
 * Adds a select mode to the base adapter. While it is on, a tap toggles that row's selection
 * unless an OnSelectModeItemClickListener handles the tap; while it is off, taps go to the
 * caller's listener. Selected items live in a SparseArray keyed by row position. isAllSelected is
 * cached so the status listener hears only when the all-selected state flips. Rows are rebound on
 * each change, and subclasses can exclude rows by overriding isSelectable. removeAllSelected
 * deletes the selected items from the list and then either leaves select mode or resets the
 * all-selected flag.
 */
package com.zenlavan.chiyun.widget.adapter;

import android.util.SparseArray;
import android.view.View;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableRecyclerViewAdapter<T> extends BaseRecyclerViewAdapter<T> {
    /**
     * Maps a row position to the item stored there; a position with a non-null entry counts as
     * selected.
     */
    private SparseArray<T> selectList = new SparseArray<>();
    private boolean isSelectMode = false;
    /**
     * The last all-selected state reported to the listener, compared in checkAllSelected so that
     * only changes are reported.
     */
    private boolean isAllSelected = false;
    private OnSelectedStatusChangeListener mOnSelectedStatusChangeListener;
    private OnSelectModeItemClickListener mOnSelectModeItemClickListener;

    public SelectableRecyclerViewAdapter(List<T> items) {
        super(items);
        // Installs the wrapper at once, so select-mode taps toggle rows even with no caller
        // listener.
        setOnItemClickListener(new OnItemClickListenerWrapper(null));
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        super.setOnItemClickListener(new OnItemClickListenerWrapper(onItemClickListener));

    }

    public void setOnSelectedStatusChangeListener(OnSelectedStatusChangeListener onSelectedStatusChangeListener) {
        this.mOnSelectedStatusChangeListener = onSelectedStatusChangeListener;
    }

    public void setOnSelectModeItemClickListener(OnSelectModeItemClickListener onSelectModeItemClickListener) {
        this.mOnSelectModeItemClickListener = onSelectModeItemClickListener;
    }

    /**
     * Entering or leaving select mode clears the selection, so each mode starts with nothing
     * selected; setting the mode it already has does nothing.
     */
    public void setSelectMode(boolean selectMode) {
        if (isSelectMode != selectMode) {
            isSelectMode = selectMode;
            deSelectAll();

        }
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    private void checkAllSelected() {
        boolean isAllSelected = isAllSelected();
        if (this.isAllSelected != isAllSelected) {
            this.isAllSelected = isAllSelected;
            notifySelectedStatusChanged();

        }
    }

    private void notifySelectedStatusChanged() {
        if (mOnSelectedStatusChangeListener != null) {
            mOnSelectedStatusChangeListener.onSelectedChanged(isAllSelected);
        }
    }

    private void notifyItemSelectedChanged(int position, boolean isSelected) {
        if (mOnSelectedStatusChangeListener != null) {
            mOnSelectedStatusChangeListener.onItemSelectedChanged(position, isSelected);
        }
    }

    public int getSelectedCount() {
        return selectList.size();
    }

    /**
     * Does nothing for a row that isSelectable rejects; otherwise the row is rebound, the
     * all-selected state is rechecked and the listener is told.
     */
    public void select(int position) {
        if (isSelectable(position)) {
            selectList.put(position, getObjects().get(position));
            notifyItemChanged(position);
            checkAllSelected();
            notifyItemSelectedChanged(position, true);
        }
    }

    public void deselect(int position) {
        if (isSelectable(position)) {
            selectList.remove(position);
            notifyItemChanged(position);
            // Deselecting any row ends the all-selected state, so no recount is needed.
            if (isAllSelected) {
                isAllSelected = false;
                notifySelectedStatusChanged();

            }
            notifyItemSelectedChanged(position, false);

        }

    }

    public void toggle(int position) {

        if (selectList.get(position) == null) {
            select(position);
        } else {
            deselect(position);
        }

    }

    protected boolean isSelectable(int position) {

        return true;
    }

    /**
     * The map is rebuilt from scratch, each selectable row is reported selected once, one full
     * rebind follows, and isAllSelected is set true without recounting.
     */
    public void selectAll() {
        selectList.clear();
        for (int i = 0; i < getObjects().size(); i++) {
            if (isSelectable(i)) {
                selectList.put(i, getObjects().get(i));
                notifyItemSelectedChanged(i, true);
            }
        }
        notifyDataSetChanged();
        isAllSelected = true;
        notifySelectedStatusChanged();

    }

    public void deSelectAll() {
        // Each selected position is reported before the map is cleared, since keyAt needs the
        // entries.
        for (int i = 0; i < selectList.size(); i++) {
            notifyItemSelectedChanged(selectList.keyAt(i), false);
        }
        selectList.clear();
        notifyDataSetChanged();
        isAllSelected = false;
        notifySelectedStatusChanged();
    }

    /**
     * Counts the rows that pass isSelectable and compares that with the number selected; e.g., 5
     * rows with row 0 unselectable need 4 selections, and an empty list with none selected gives
     * true.
     */
    public boolean isAllSelected() {
        int selectableCount = 0;
        for (int i = 0; i < getObjects().size(); i++) {
            if (isSelectable(i)) {
                selectableCount++;
            }
        }

        return selectList.size() == selectableCount;
    }

    public boolean isSelected(int position) {
        return selectList.get(position) != null;
    }

    public void removeAllSelected(boolean exitSelectMode) {
        for (int i = 0; i < selectList.size(); i++) {
            notifyItemSelectedChanged(selectList.keyAt(i), false);
        }
        // The selected items are copied out first, then each goes through remove(T), which deletes
        // the first equal item and posts its removal.
        Stream.of(getItemSelectedList()).forEach(this::remove);
        selectList.clear();
        if (exitSelectMode) {
            // setSelectMode(false) clears and reports the selection only if select mode was on.
            setSelectMode(false);

        } else {

            isAllSelected = false;
            notifySelectedStatusChanged();
        }

    }

    /**
     * Values come out in ascending position order, since SparseArray keeps its keys sorted.
     */
    public List<T> getItemSelectedList() {
        List<T> items = new ArrayList<>();
        for (int i = 0; i < selectList.size(); i++) {
            items.add(selectList.valueAt(i));
        }
        return items;
    }

    /**
     * Finds the first stored element equal to item and puts item in its place, so an equal but
     * newer object replaces the stored one, and that row is rebound.
     */
    public boolean updateItem(T item) {
        for (int i = 0; i < getObjects().size(); i++) {
            if (getObjects().get(i).equals(item)) {
                getObjects().remove(i);
                getObjects().add(i, item);
                notifyItemChanged(i);
                return true;
            }
        }

        return false;
    }

    public interface OnSelectedStatusChangeListener {
        void onSelectedChanged(boolean isAllSelected);

        void onItemSelectedChanged(int position, boolean isSelected);

    }

    public interface OnSelectModeItemClickListener {
        /**
         * Returning true from the click means the caller handled it and the row is not toggled;
         * the long-click result is not read.
         */
        boolean onSelectModeItemClick(View itemView, int position);

        boolean onSelectModeItemLongClick(View itemView, int position);
    }

    private class OnItemClickListenerWrapper implements OnItemClickListener {
        private OnItemClickListener listener;

        public OnItemClickListenerWrapper(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onItemClick(View view, int position) {
            if (isSelectMode) {

                // A null select-mode listener, or one that returns false, lets the tap toggle the
                // row.
                if (mOnSelectModeItemClickListener == null || !mOnSelectModeItemClickListener.onSelectModeItemClick(view, position)) {
                    toggle(position);
                }

            } else {
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
            }

        }

        @Override
        public void onItemLongClick(View view, int position) {
            if (isSelectMode) {
                if (mOnSelectModeItemClickListener != null) {
                    mOnSelectModeItemClickListener.onSelectModeItemLongClick(view, position);
                }
            } else {
                if (listener != null) listener.onItemLongClick(view, position);
            }

        }
    }
}
