/*
 * Base class for paged list screens. Subclasses supply the request for a page, the JSON parser and
 * the adapter, while this class tracks the page number, blocks overlapping next-page loads and
 * stops after an empty page. Scrolling to the bottom triggers loadData(false). Callers use
 * loadData(true) to fetch page 1 and replace the list, which cancels any load still in flight. The
 * empty-state view is refreshed after every successful load.
 */
package com.garsalia.mental_rehabilitation_user.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garsalia.mental_rehabilitation_user.R;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import moe.div.mobase.adapter.MoBaseRecyclerAdapter;
import moe.div.mobase.fragment.MoBaseFragment;

/**
 * 分页列表的基类：loadData(true)加载第一页并替换列表，滚动到底部时加载下一页并追加；
 * 列表为空时显示no_data_rl
 */
public abstract class MoBaseDataListFragment extends MoBaseFragment {

    protected RecyclerView data_list_rv;
    protected RelativeLayout no_data_rl;
    protected TextView no_data_hint_tv;
    protected MoBaseRecyclerAdapter mAdapter;

    /**
     * Last page that loaded successfully. A failed request leaves it unchanged, so the next scroll
     * asks for the same page again.
     */
    private int mCurrentPage = 0;        //已加载到的页码
    private boolean isLoading = false;
    /**
     * Set from each response, so a refresh that returns rows turns paging back on after an earlier
     * empty page.
     */
    private boolean hasMore = true;      //最后一页为空时不再加载
    private Disposable mLoadDisposable;

    /**
     * 加载第page页的数据（从1开始）
     */
    protected abstract Observable<String> loadDataImpl(int page);

    protected abstract MoBaseRecyclerAdapter getAdapterImpl();

    protected abstract List parseJson(String json);

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_data_list, container, false);
        data_list_rv = view.findViewById(R.id.data_list_rv);
        no_data_rl = view.findViewById(R.id.no_data_rl);
        no_data_hint_tv = view.findViewById(R.id.no_data_hint_tv);
        return view;
    }

    @Override
    protected void initData() {
        mAdapter = getAdapterImpl();
        data_list_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        data_list_rv.setAdapter(mAdapter);
        updateNoData();
    }

    @Override
    protected void initEvent() {
        //滚动到底部时加载下一页
        data_list_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The item-count check keeps an empty list from requesting page 2 before page 1
                // has arrived. canScrollVertically(1) returns false once the list cannot move
                // further down.
                if (mAdapter.getItemCount() > 0 && !recyclerView.canScrollVertically(1)) {
                    loadData(false);
                }
            }
        });
    }

    public MoBaseRecyclerAdapter getAdapter() {
        return mAdapter;
    }

    public void setNoDataHint(String hint) {
        no_data_hint_tv.setText(hint);
    }

    /**
     * 加载数据
     *
     * @param refresh true时加载第一页并替换列表，否则加载下一页并追加
     */
    @SuppressWarnings("unchecked")
    public void loadData(boolean refresh) {
        // A refresh skips the busy and end checks. A next-page load is dropped while another load
        // is running or after an empty page.
        if (!refresh && (isLoading || !hasMore)) {
            return;
        }
        if (mLoadDisposable != null) {
            mLoadDisposable.dispose();
        }
        // Example: after pages 1 and 2 have loaded, a bottom scroll requests page 3. If page 3
        // comes back empty, hasMore becomes false and further scrolls do nothing until a refresh.
        int page = refresh ? 1 : mCurrentPage + 1;
        isLoading = true;
        mLoadDisposable = loadDataImpl(page)
                .map(json -> parseJson(json))
                .doOnError(e -> {
                    e.printStackTrace();
                    isLoading = false;
                    showMoErrorToast("加载数据失败");
                })
                .doOnNext(list -> {
                    isLoading = false;
                    mCurrentPage = page;
                    hasMore = !list.isEmpty();
                    if (refresh) {
                        mAdapter.setData(list);
                    } else {
                        mAdapter.addData(list);
                    }
                    updateNoData();
                })
                .subscribe(list -> { }, e -> { });
    }

    private void updateNoData() {
        no_data_rl.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLoadDisposable != null) {
            mLoadDisposable.dispose();
        }
        isLoading = false;
    }
}
