/*
 * Adapter for a list of strings that keeps at most one selected row, marked by an icon. Clicks go
 * through OnItemClickListenerWrapper, which moves the selection with setSelection, tells the
 * OnItemSelectedListener, and then forwards to any caller's click listener. mSelectedPosition is
 * the shared state: setSelection writes it and refreshes the old and new rows, and
 * ViewHolder.updateView reads it to show or hide the icon.
 */
package com.zenlavan.chiyun.nest.simpleselect;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.widget.adapter.BaseRecyclerViewAdapter;
import com.zenlavan.chiyun.widget.adapter.BaseRecyclerViewHolder;

import java.util.List;

public class DefaultSingleSelectAdapter extends BaseRecyclerViewAdapter<String> {
    /**
     * -1 means no selection, so setSelection skips refreshing a previous row.
     */
    private int mSelectedPosition = -1;
    private int mTextGravity = Gravity.START;
    private boolean mShowSelectIcon = true;

    private OnItemSelectedListener mOnItemSelectedListener;

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public DefaultSingleSelectAdapter(List<String> dataList) {
        super(dataList);
        // Installs the wrapper even when there is no caller listener, so clicks still move the
        // selection.
        setOnItemClickListener(null);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Any listener set later is wrapped too, which keeps selection handling ahead of it.
        super.setOnItemClickListener(new OnItemClickListenerWrapper(onItemClickListener));
    }

    @Override
    public BaseRecyclerViewHolder onCreateHolderView(Context context, int viewType, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new ViewHolder(inflater.inflate(R.layout.item_simple_select, parent, false));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    public void setSelection(int position) {
        int preSelect = mSelectedPosition;
        mSelectedPosition = position;

        // Both rows are refreshed so the icon leaves the old one; for example, going from 2 to 5
        // rebinds rows 2 and 5.
        if (preSelect >= 0) {
            notifyItemChanged(preSelect);
        }

        notifyItemChanged(mSelectedPosition);
    }

    public void setTextGravity(int textGravity) {
        mTextGravity = textGravity;
    }

    public void setShowSelectIcon(boolean showSelectIcon) {
        mShowSelectIcon = showSelectIcon;
    }

    class ViewHolder extends BaseRecyclerViewHolder<String> {

        @BindView(R.id.tv_select_item_name)
        TextView tvName;

        @BindView(R.id.iv_select_item_selected)
        ImageView ivSelected;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void updateView(String item, int position) {
            tvName.setText(item);
            tvName.setGravity(mTextGravity);
            // The icon shows only on the selected row and only while mShowSelectIcon is true;
            // otherwise GONE also frees its space.
            ivSelected.setVisibility((mSelectedPosition == position && mShowSelectIcon) ? View.VISIBLE : View.GONE);
        }
    }

    private class OnItemClickListenerWrapper implements OnItemClickListener {
        private OnItemClickListener listener;

        public OnItemClickListenerWrapper(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onItemClick(View view, int position) {
            // The selection is updated first, so both listeners below see the new position.
            setSelection(position);

            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(mSelectedPosition);
            }

            if (listener != null) {
                listener.onItemClick(view, position);
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {
            // Long clicks leave the selection alone and only reach the caller's listener.
            if (listener != null) {
                listener.onItemLongClick(view, position);
            }
        }
    }
}
