/*
 * RecyclerView adapter for the help list. The list goes to the base adapter, each row is inflated
 * from item_help, and the question view is filled through ButterKnife. updateView writes each
 * bean's question text into that view.
 */
package com.zenlavan.chiyun.nest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.beans.HelpListBean;
import com.zenlavan.chiyun.widget.adapter.BaseRecyclerViewAdapter;
import com.zenlavan.chiyun.widget.adapter.BaseRecyclerViewHolder;

import java.util.List;

public class HelpListAdapter extends BaseRecyclerViewAdapter<HelpListBean> {

    private List<HelpListBean> data;
    private Context mContext;

    public HelpListAdapter(Context context,List<HelpListBean> data) {
        super(data);
        this.mContext = context;
    }

    @Override
    public BaseRecyclerViewHolder onCreateHolderView(Context context, int viewType, ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_help, parent, false));
    }
    /**
     * Static, so holders keep no reference to the adapter; the question view comes only from
     * ButterKnife binding.
     */
    public static class ViewHolder extends BaseRecyclerViewHolder<HelpListBean> {

        @BindView(R.id.tv_question)
        TextView questionTv;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

        @Override
        protected void updateView(HelpListBean data, int position) {
            // Row text is the bean's question string.
            questionTv.setText(data.getQuestion());
        }
    }
}
