/*
 * Shows a list of strings in which one row at a time is marked selected. Every tap goes through a
 * wrapper. The wrapper first moves the selection and tells the OnItemSelectedListener, then passes
 * the tap on to any listener the caller set. A row shows the icon only when it is the selected one
 * and mShowSelectIcon is true. Text gravity and icon visibility are read each time a row is bound.
 */
package com.zenlavan.chiyun.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlavan.chiyun.R;

import java.util.List;

public class DefaultSingleSelectAdapter extends BaseRecyclerViewAdapter<String> {
    /**
     * NO_POSITION (-1) means nothing is selected yet.
     */
    private int mSelectedPosition = RecyclerView.NO_POSITION;
    private OnItemSelectedListener mOnItemSelectedListener;
    private int mTextGravity = GravityCompat.START;
    private boolean mShowSelectIcon = true;


    public DefaultSingleSelectAdapter(List<String> items) {
        super(items);
        // Installs the wrapper with no inner listener, so taps select rows even if the caller
        // never sets a listener.
        setOnItemClickListener(null);
    }

    @Override
    public void setOnItemClickListener(BaseRecyclerViewAdapter.OnItemClickListener onItemClickListener) {
        // Any listener given here is wrapped, so selection keeps working; the base class's
        // two-argument setter is not overridden and installs a listener without the wrapper.
        super.setOnItemClickListener(new OnItemClickListenerWrapper(onItemClickListener));
    }

    @Override
    public BaseRecyclerViewHolder onCreateHolderView(Context context, int viewType, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        return new ViewHolder(inflater.inflate(R.layout.item_simple_select, parent, false));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.mOnItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Rebinds both the old and the new row so the icon moves; e.g., going from 1 to 3 rebinds rows
     * 1 and 3, and the old row is skipped while it is still -1.
     */
    public void setSelection(int position) {
        int oldPosition = mSelectedPosition;
        mSelectedPosition = position;
        if (oldPosition >= 0) notifyItemChanged(oldPosition);
        notifyItemChanged(mSelectedPosition);

    }

    /**
     * This and setShowSelectIcon change only what rows show the next time they are bound.
     */
    public void setTextGravity(int textGravity) {
        this.mTextGravity = textGravity;
    }

    public void setShowSelectIcon(boolean mShowSelectIcon) {
        this.mShowSelectIcon = mShowSelectIcon;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private class OnItemClickListenerWrapper implements OnItemClickListener {
        private OnItemClickListener listener;

        public OnItemClickListenerWrapper(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onItemClick(View view, int position) {
            setSelection(position);
            if (mOnItemSelectedListener != null) {
                // mSelectedPosition equals position here, since setSelection has just set it.
                mOnItemSelectedListener.onItemSelected(mSelectedPosition);
            }

            if (listener != null) {
                listener.onItemClick(view, position);
            }

        }

        @Override
        public void onItemLongClick(View view, int position) {
            if (listener != null) listener.onItemLongClick(view, position);
        }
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
            ivSelected.setVisibility(mSelectedPosition == position && mShowSelectIcon ? View.VISIBLE : View.GONE);
        }
    }


}
