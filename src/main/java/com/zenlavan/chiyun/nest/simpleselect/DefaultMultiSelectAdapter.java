/*
 * Adapter for a list of strings where each row shows the text and a check box that reflects the
 * selection state kept by the SelectableRecyclerViewAdapter base. onCreateHolderView inflates the
 * multi-select row layout and wraps it in a ViewHolder. The holder's updateView then fills the row
 * from the item and its position.
 */
package com.zenlavan.chiyun.nest.simpleselect;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.widget.adapter.BaseRecyclerViewHolder;
import com.zenlavan.chiyun.widget.adapter.SelectableRecyclerViewAdapter;

import java.util.List;

public class DefaultMultiSelectAdapter extends SelectableRecyclerViewAdapter<String> {
    /**
     * Read in updateView, so a change made through setTextGravity only shows on rows bound
     * afterwards; nothing here refreshes rows already on screen.
     */
    private int mTextGravity = Gravity.START;

    public DefaultMultiSelectAdapter(List<String> dataList) {
        super(dataList);
    }

    @Override
    public BaseRecyclerViewHolder onCreateHolderView(Context context, int viewType, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new ViewHolder(inflater.inflate(R.layout.item_simple_select_multi, parent, false));
    }

    public void setTextGravity(int textGravity) {
        mTextGravity = textGravity;
    }

    class ViewHolder extends BaseRecyclerViewHolder<String> {

        @BindView(R.id.tv_select_item_name)
        TextView tvName;

        @BindView(R.id.ckb_select_item_selected)
        AppCompatCheckBox ckbSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind finds the binding class named after this holder, which fills tvName
            // and ckbSelect.
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void updateView(String item, int position) {
            tvName.setText(item);
            tvName.setGravity(mTextGravity);
            ckbSelect.setChecked(isSelected(position));
        }
    }
}
