/*
 * Screen that shows an array of strings as a list and lets the user pick one or several of them,
 * then returns the chosen indices. enter packs the options, preselected indices, title and mode
 * flags into the Intent. initData reads them back, and initView builds either the multi-select or
 * the single-select adapter. Both adapters write changes into mSelectIndex, the shared list that
 * callbackResult sends back. With needConfirm, only the confirm menu item sets the result; without
 * it, every finish does.
 */
package com.zenlavan.chiyun.nest.simpleselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.CMActivity;
import com.zenlavan.chiyun.widget.EmptyRecyclerView;
import com.zenlavan.chiyun.widget.adapter.BaseRecyclerViewAdapter;
import com.zenlavan.chiyun.widget.adapter.SelectableRecyclerViewAdapter;
import com.zenlavan.chiyun.widget.adapter.decoration.RecycleViewDivider;
import com.zenlavan.chiyun.widget.adapter.decoration.Type;

import java.util.ArrayList;
import java.util.Arrays;

public class SimpleSelectActivity extends CMActivity {
    public static final String KEY_IS_MULTI = "isMulti";
    public static final String KEY_NEED_CONFIRM = "needConfirm";
    public static final String KEY_DATA_LIST = "dataList";
    public static final String KEY_SELECTED_LIST = "selectedList";

    private String[] mData;
    private boolean mMultiSelect;
    private boolean mNeedConfirm;

    private BaseRecyclerViewAdapter mAdapter;
    private EmptyRecyclerView mRecyclerView;

    private ArrayList<Integer> mSelectIndex;

    private String title;

    /**
     * Needs a CMActivity caller because it starts through startActivityForResultRILO; the result
     * comes back to that caller under requestCode.
     */
    public static void enter(@NonNull CMActivity context, @NonNull String[] data, @Nullable ArrayList<Integer> selectIndex, @Nullable String title, boolean isMulti, boolean needConfirm, int requestCode) {
        Intent intent = new Intent(context, SimpleSelectActivity.class);
        intent.putExtra(KEY_IS_MULTI, isMulti)
                .putExtra(KEY_NEED_CONFIRM, needConfirm)
                .putExtra(KEY_DATA_LIST, data)
                .putExtra(KEY_SELECTED_LIST, selectIndex)
                .putExtra("title", title);

        context.startActivityForResultRILO(intent, requestCode);
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);

        setContentView(R.layout.activity_simple_select);

        // initData must run first, since initView reads mData, mMultiSelect and mSelectIndex.
        initData();
        initView();
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setAppNavigationAsBack(R.drawable.ic_close_default);

        // Without a confirm step no menu is added, and finish returns the result instead.
        if (mNeedConfirm) {
            setMenu(R.menu.simple_select_confirm);
        }
        if(title != null){
            this.setTitle(title);
        }
    }

    private void initData() {
        // When the extras are absent, the defaults are single selection with a confirm step.
        mMultiSelect = getIntent().getBooleanExtra(KEY_IS_MULTI, false);
        mNeedConfirm = getIntent().getBooleanExtra(KEY_NEED_CONFIRM, true);
        mData = getIntent().getStringArrayExtra(KEY_DATA_LIST);
        mSelectIndex = getIntent().getIntegerArrayListExtra(KEY_SELECTED_LIST);
        title = getIntent().getStringExtra("title");
        // An absent preselection becomes an empty list, so the listeners below can add to it and
        // clear it.
        if (mSelectIndex == null) {
            mSelectIndex = new ArrayList<>();
        }
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.rv_select_default);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (mMultiSelect) {
            DefaultMultiSelectAdapter adapter = new DefaultMultiSelectAdapter(Arrays.asList(mData));
            adapter.setSelectMode(true);
            // Preselected indices are marked in the adapter; mSelectIndex already holds them, and
            // the listener attached next only tracks later changes.
            Stream.of(mSelectIndex).forEach(adapter::select);
            adapter.setOnSelectedStatusChangeListener(new SelectableRecyclerViewAdapter.OnSelectedStatusChangeListener() {
                @Override
                public void onSelectedChanged(boolean selectMode) {
                }

                @Override
                public void onItemSelectedChanged(int position, boolean selected) {
                    // The contains check stops an index from being listed twice.
                    if (selected && !mSelectIndex.contains(position)) {
                        mSelectIndex.add(position);
                    }

                    if (!selected) {
                        // The cast to Integer makes remove(Object) delete the value, not the
                        // element at that index. With [5, 3], deselecting 3 leaves [5], whereas
                        // remove(int) would throw.
                        mSelectIndex.remove((Integer) position);
                    }
                }
            });

            mAdapter = adapter;
        } else {
            DefaultSingleSelectAdapter adapter = new DefaultSingleSelectAdapter(Arrays.asList(mData));

            if (mSelectIndex.size() > 0) {
                // In single mode only the first preselected index counts.
                adapter.setSelection(mSelectIndex.get(0));
            }

            adapter.setOnItemSelectedListener(position -> {
                // Each pick replaces the list with one index; for example, [4] becomes [1] after
                // row 1 is tapped.
                mSelectIndex.clear();
                mSelectIndex.add(position);
            });

            mAdapter = adapter;
        }

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new RecycleViewDivider.Builder(this).setType(Type.WITH_BOTTOM).build());

        // Hook for subclasses to adjust the list after setup; it is empty here.
        onInitView(mRecyclerView, mAdapter);
    }

    protected void onInitView(RecyclerView recyclerView, BaseRecyclerViewAdapter adapter) {

    }

    @Override
    protected boolean onMenuItemClick(int itemId) {
        if (itemId == R.id.menu_select_activity_default_confirm) {
            callbackResult();

            finishActivityLIRO();
            return true;
        }

        return super.onMenuItemClick(itemId);
    }

    @Override
    public void finish() {
        // In no-confirm mode every call to finish reports the current selection; in confirm mode
        // only the menu path does.
        if (!mNeedConfirm) {
            callbackResult();
        }

        super.finish();
    }

    private void callbackResult() {
        Intent intent = new Intent();
        // Sends indices into mData in the order they were added, or an empty list if nothing was
        // picked.
        intent.putIntegerArrayListExtra("extraRes", mSelectIndex);

        setResult(Activity.RESULT_OK, intent);
    }
}
