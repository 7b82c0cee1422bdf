/*
 * Shows one paged gallery list inside GalleryActivity and shares that activity's loading views and
 * network receiver. Each request sends the type from getGalleryType, the page and the kid id.
 * Pulling down restarts at page 1, and stopping the scroll on the last item asks for the next
 * page. A page with fewer than 10 items marks the list complete and blocks further requests until
 * a refresh. Only the fragment visible to the user registers with the receiver, and onCreateView
 * must run before setUserVisibleHint can register it.
 */
package com.obrilio.baby.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrilio.baby.R;
import com.obrilio.baby.adapter.GalleryAdapter;
import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.common.http.ApiCallBack;
import com.obrilio.baby.common.http.ApiResponse;
import com.obrilio.baby.common.networkBroadcastReceiver.NetworkConnectChangedReceiver;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.common.utils.ToastUtil;
import com.obrilio.baby.model.GalleryListType;
import com.obrilio.baby.model.SimpleGallery;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

import retrofit2.Call;
import retrofit2.Response;

public class PaintingFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, NetworkConnectChangedReceiver.NetWorkChanged {
    private View contentView;
    private GalleryAdapter mGalleryAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Updated on every scroll and read by recycleTop.
     */
    public int firstVisibleItem;
    private int lastVisibleItem;
    /**
     * Set when a page comes back with fewer than 10 items; getGalleryList then returns early until
     * onRefresh clears it.
     */
    private boolean isCompleted = false;
    /**
     * Starts true, so reaching the bottom before the first response does nothing; a response or a
     * failure clears it.
     */
    private boolean isLoading = true; //判断是否第一次加行加载
    private int totalItemCount;
    /**
     * Current page: set to the requested page before a call, replaced by the server's page on
     * success, and stepped back when a later page fails.
     */
    private int mPage = 1;
    private int mTotalPage;

    private int mKidId;// 宝贝Id
    /**
     * Reused buffer, cleared and refilled from each response before it is handed to the adapter.
     */
    private List<SimpleGallery> mPortrayals = new ArrayList<>();
    private GalleryActivity mActivity;
    private LinearLayoutManager linearLayoutManager;
    private NetworkConnectChangedReceiver.NetWorkChanged mNetWorkChanged;// 网络变化

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be a GalleryActivity; any other activity throws ClassCastException here.
        mActivity = (GalleryActivity) getActivity();
        contentView = inflater.inflate(R.layout.gallery_fragment_layout, container, false);
        mKidId = (int) SPHelper.getParam(mActivity, "kidId", 0);
        initSwipeRefreshLayout();
        initRecycleView();

        // 判断网络可用情况
        if (mActivity.getCurrentNetworkState() != NetworkConnectChangedReceiver.NETWORK_NONE) {
            // Offline, nothing loads here; netWorkChanged loads page 1 once a connection appears.
            initData(1);
        }
        // 设置网络变化监听
        mNetWorkChanged = this;
        // The activity's receiver must already exist when the view is created. It holds one
        // listener, which the tab on screen takes (see setUserVisibleHint).
        if (getUserVisibleHint()) {
            mActivity.mReceiver.setNetWorkChanged(this.mNetWorkChanged);
        }
        return contentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 两个页共用一个网络监听, 切换到的页接收网络变化, 并补上它不在屏幕上时错过的变化
        if (isVisibleToUser && mNetWorkChanged != null) {
            // mNetWorkChanged is null until onCreateView runs, so a visibility hint that arrives
            // earlier registers nothing. Calling netWorkChanged right away reloads page 1 if the
            // list is still empty.
            mActivity.mReceiver.setNetWorkChanged(mNetWorkChanged);
            netWorkChanged(mActivity.getCurrentNetworkState());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    private void initRecycleView() {
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.gallery_recycler_view);
        linearLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        //设置上拉加载更多
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // lastVisibleItem and totalItemCount come from onScrolled; before any scroll both
                // are 0, so this cannot match.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == totalItemCount) {
                    //已经无法下拉了
                    if (isLoading) {
                        //第一次加载，不处理
                        return;
                    }
                    // Offline the user gets a toast and isLoading stays false, so the next stop at
                    // the bottom tries again.
                    if (mActivity.getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
                        ToastUtil.showToast(mActivity, "网络请求失败，请检查您的网络");
                        isLoading = false;
                    } else {
                        // Asks for the page after the current one, e.g. 3 after 2; isLoading
                        // blocks more requests until the callback runs.
                        initData(mPage + 1);
                        isLoading = true;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            }
        });
        // Attached empty; pages reach it through setupView.
        mGalleryAdapter = new GalleryAdapter(mActivity, mKidId);
        mRecyclerView.setAdapter(mGalleryAdapter);
    }

    private void initSwipeRefreshLayout() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.gallery_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // 下拉刷新从第一页重新开始, 最后一页之后也要能刷新
        isCompleted = false;
        initData(1);
    }

    private void initData(int mPage) {
        // The requested page is stored first; setupView later replaces it with the page number the
        // server returns, and a failed later page puts it back.
        this.mPage = mPage;
        getGalleryList(this.mPage, true);
    }

    /**
     * @param mPage 页码
     */
    private void getGalleryList(final int mPage, boolean isXml) {
        // 如果请求完了就不再请求了
        if (isCompleted) {
            // Once set, later page requests return here until a pull to refresh clears it.
            return;
        }
        // Page 1 shows the activity's full loading screen; later pages reload the GIF and show
        // only the loading frame over the list.
        if (mPage == 1) {
            // 如果是第一页, 那么显示gif
            mActivity.initLoadView();
        } else {
            // 如果不是第一页，那么刷新一下GIF
            try {
                GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.refresh);
                mActivity.iv_load.setImageDrawable(gifDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mActivity.fl_load.setVisibility(View.VISIBLE);
        }
        // 获取接口信息
        RestApiAdapter.apiService().getGalleryList(getGalleryType(), mPage, mKidId).enqueue(new ApiCallBack<ApiResponse<GalleryListType>>() {
            @Override
            public void onSuccess(Call<ApiResponse<GalleryListType>> call, Response<ApiResponse<GalleryListType>> response) {
                super.onSuccess(call, response);
                // A short page ends paging: 7 items on page 3 makes page 3 the last. A full last
                // page of 10 leads to one more request, and its empty result sets the flag.
                if (response.body().data.getGalleryList().size() < 10) {
                    isCompleted = true;
                }
                isLoading = false;
                setupView(response.body().data);
            }

            @Override
            public void onFail(String message) {
                super.onFail(message);
                // 第一页请求失败时停止下拉刷新
                if (mPage == 1) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    PaintingFragment.this.mPage = mPage - 1;
                }
                isLoading = false;
                mActivity.fl_load.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 设置页面
     */
    public void setupView(GalleryListType mGalleryType) {
        // 设置当前页
        this.mPage = mGalleryType.getPageNum();
        // 设置总页数
        this.mTotalPage = mGalleryType.getPageSize();
        // The page number comes from the server and overrides the one requested; the adapter
        // receives the refilled buffer together with that page number.
        mPortrayals.clear();
        mPortrayals.addAll(mGalleryType.getGalleryList());
        mGalleryAdapter.addData(mPortrayals, this.mPage);
        // Ends both the refresh spinner and the activity's loading frame.
        mSwipeRefreshLayout.setRefreshing(false);
        mActivity.fl_load.setVisibility(View.GONE);
    }

    /**
     * 画廊列表类型：2 = 涂色；BrushFragment 覆盖为画笔类型
     */
    protected int getGalleryType() {
        // Sent as the first argument of getGalleryList; subclasses change which list is fetched by
        // overriding this.
        return 2;
    }

    /**
     * 列表滚动到顶部
     */
    public void recycleTop() {
        // Far down the list it first jumps without animation to position 5, so the smooth scroll
        // covers only a few items; from item 40 it jumps to 5, then animates to 0.
        if (firstVisibleItem > 5) {
            linearLayoutManager.scrollToPositionWithOffset(5, 0);
        }
        mRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * 网络连接变化时触发
     *
     * @param networkType 当前网络状态，-1 表示无网络
     */
    @Override
    public void netWorkChanged(int networkType) {
        // 有网络的情况下，如果列表还是空或者其他,就重新加载数据
        if (networkType != NetworkConnectChangedReceiver.NETWORK_NONE) {
            // Reloads only when nothing has been laid out (zero scroll range) and the page is
            // still 1, as after starting offline; a list that already has pages is left as it is.
            if (mRecyclerView.computeVerticalScrollRange() == 0 && mPage == 1) {
                initData(1);
            }
        }
    }
}
