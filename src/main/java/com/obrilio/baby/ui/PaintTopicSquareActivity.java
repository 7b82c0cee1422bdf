/*
 * Shows the topic square: a two-column grid of topics loaded from the server, with a full-width
 * header at adapter position 0 and a toolbar whose background fades in as the list scrolls.
 * onCreate finds the no-network panel, reads the kid id and screen width, and builds the adapter,
 * then the grid and the toolbar. It loads data only when a network is present, and onResume loads
 * again. initData shows a loading GIF and requests the list asynchronously; on success setupView
 * fills the adapter and swaps the loading frame for the content. Sizes scale from a 720-pixel-wide
 * design.
 */
package com.obrilio.baby.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.baby.R;
import com.obrilio.baby.adapter.TopicSquareAdapter;
import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.base.StatusBarActivity;
import com.obrilio.baby.common.http.ApiCallBack;
import com.obrilio.baby.common.http.ApiResponse;
import com.obrilio.baby.common.networkBroadcastReceiver.NetworkConnectChangedReceiver;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.common.utils.ToastUtil;
import com.obrilio.baby.draw.DisplayUtils;
import com.obrilio.baby.model.SimpleTopic;

import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 专题广场
 *
 */
public class PaintTopicSquareActivity extends StatusBarActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    /**
     * Built in onCreate before initRecycle, so the span lookup already sees it, but attached to
     * the RecyclerView only in setupView after data arrives.
     */
    private TopicSquareAdapter mAdapter;

    private LinearLayout ll_content;
    /**
     * Public loading views, assigned by initLoadView, so they stay null until the first request
     * starts.
     */
    public GifImageView iv_load;
    public FrameLayout fl_load;
    private RelativeLayout noNetworkView;//网络不好，请刷新

    private FrameLayout rl_toolbar;
    private ImageView iv_back;
    private TextView tv_name;

    /**
     * Pixel width that every proportional size divides by the 720 design width; it must be set
     * before initToolBar runs.
     */
    private int screenWidth;// 屏幕宽度 ；
    private int virtualHeight;// 虚拟按键的高度；
    /**
     * Kid id from SPHelper with default 0, handed to the adapter.
     */
    private int mKidId;// kidId

    private ImageView mNoWorkBack;// 网络不好返回按钮
    private ImageView mReLoad;// 网络不好重加载的按钮

    /**
     * A null context does nothing.
     */
    public static void startPaintTogetherTopicActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, PaintTopicSquareActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint_topic_square);

        // Must run before the network check below, which sets the visibility of the noNetworkView
        // found here.
        initNoNetView();

        mKidId = (int) SPHelper.getParam(this, "kidId", 0);
        // 得到屏幕宽度
        screenWidth = getWindowWidth();
        virtualHeight = getVirtualHeight();
        mAdapter = new TopicSquareAdapter(this, this, mKidId);
        initRecycle();
        initToolBar();
        // 先判断网络可用情况，如果网络有问题，则不取接口数据；
        if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
            // 网络不好
            noNetworkView.setVisibility(View.VISIBLE);
        } else {
            noNetworkView.setVisibility(View.GONE);
            // 取接口数据
            initData();
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one right after onCreate, so the list is
        // requested again whenever the screen returns; offline, initData only shows a toast.
        super.onResume();
        // 加载数据
        initData();
    }

    /**
     * 初始化标题栏
     */
    private void initToolBar() {
        rl_toolbar = (FrameLayout) findViewById(R.id.rl_toolbar);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_name = (TextView) findViewById(R.id.tv_name);
        // Needs the three views found above and screenWidth from onCreate.
        redrawToolBar();
        iv_back.setOnClickListener(this);
        tv_name.setOnClickListener(this);
    }

    /**
     * 初始化网络不好View
     */
    private void initNoNetView() {
        noNetworkView = (RelativeLayout) findViewById(R.id.no_network);
        mNoWorkBack = (ImageView) findViewById(R.id.iv_net_back);
        mReLoad = (ImageView) findViewById(R.id.iv_re_load);
        mNoWorkBack.setOnClickListener(this);
        mReLoad.setOnClickListener(this);
    }

    /**
     * 重新绘制标题栏
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void redrawToolBar() {
        // 设置toolbar的高度
        int toolBarHeight = (int) (screenWidth * 128 / 720f);
        // The toolbar is 128/720 of the screen width, e.g. 192 px on a 1080-px-wide screen; the
        // casts assume rl_toolbar sits in a LinearLayout and iv_back in a FrameLayout.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) rl_toolbar.getLayoutParams();
        linearParams.height = toolBarHeight;
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) iv_back.getLayoutParams();
        // 设置返回按钮的位置宽度
        int backWidth = (int) (screenWidth * 88 / 720f);
        // The back button is a square 88/720 of the width, with margins of 18/720 left and 22/720
        // top; at 1080 px that is 132 px, 27 px and 33 px.
        int backLeft = (int) (screenWidth * 18 / 720f);
        int backTop = (int) (screenWidth * 22 / 720f);
        frameParams.setMargins(backLeft, backTop, 0, 0);
        //noinspection SuspiciousNameCombination
        frameParams.height = frameParams.width = backWidth;
        // 设置title字体大小
        float rate = toolBarHeight / DisplayUtils.dip2px(59f);
        // rate compares the toolbar height to a 59 dp reference, so the title is 21 sp when the
        // toolbar is exactly 59 dp high and grows or shrinks in proportion; setTextSize(float)
        // takes sp.
        float textSize = 21 * rate;
        tv_name.setTextSize(textSize);

    }

    /**
     * 初始化RecycleView
     */
    private void initRecycle() {
        mRecyclerView = (RecyclerView) findViewById(R.id.topic_recycler_view);
        // Two spans per row; the lookup below lets the header take both.
        final GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int mPosition) {
                // View type 0 is the header and fills the row (span count 2); every other item
                // takes one column. The null check covers a lookup made before the adapter exists.
                if (mAdapter == null) {
                    return 1;
                } else if (mAdapter.getItemViewType(mPosition) == 0) {
                    return mGridLayoutManager.getSpanCount();
                }
                return 1;
            }
        });
        // 20 dp gap, converted by the common-utils DisplayUtils, not the draw DisplayUtils
        // imported above.
        final int headSpace = (int) com.obrilio.baby.common.utils.DisplayUtils.dip2px(20f);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int itemPosition = parent.getChildAdapterPosition(view);
                // Position 0 (the header) and NO_POSITION get no offset. After the header, odd
                // positions are the left column and even ones the right, which holds only while
                // the header is the single full-width item. With a 60 px gap the left item gets
                // right 30, and the right item gets left -30 and right 30.
                if (itemPosition > 0) {
                    if (itemPosition % 2 == 1) {
                        // 第1列
                        outRect.right = headSpace / 2;
                    } else {
                        // 第2列
                        outRect.left = -headSpace / 2;
                        outRect.right = headSpace / 2;
                    }
                }
            }
        });
        // 增加滑动监听事件
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // State kept across scroll events: the header's card view, its top margin, and the
            // total vertical scroll so far.
            private View mView;
            private int viewMarginTop = 0;
            private int scrollHeight = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mView == null) {
                    // Looked up once; the cast assumes position 0 holds a HeaderViewHolder. If
                    // that holder is not bound, the list is sent back to the top and this event's
                    // dy is not counted.
                    TopicSquareAdapter.HeaderViewHolder mHolder = (TopicSquareAdapter.HeaderViewHolder) mRecyclerView.findViewHolderForAdapterPosition(0);
                    if (mHolder == null) {
                        mRecyclerView.scrollToPosition(0);
                        return;
                    }
                    mView = mHolder.getCard();
                    viewMarginTop = ((RelativeLayout.LayoutParams) mView.getLayoutParams()).topMargin;
                }
                scrollHeight += dy;
                // Alpha rises linearly over the card's top margin: with a 300 px margin and 150 px
                // scrolled it is 127. At 255 or more nothing is set, so the last value below 255
                // stays.
                int alpha = (int) (scrollHeight * 255f / viewMarginTop);
                if (alpha < 255)
                    rl_toolbar.getBackground().setAlpha(alpha);
            }
        });
    }

    /**
     * 设置loading页面
     */
    private void initLoadView() {
        // Views are looked up again on every call; the GIF is a square 170/720 of the width, 255
        // px at 1080.
        fl_load = (FrameLayout) findViewById(R.id.fl_load);
        iv_load = (GifImageView) findViewById(R.id.iv_load);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);

        int width = (int) (170 * getWindowWidth() / 720f);
        FrameLayout.LayoutParams loadParams = (FrameLayout.LayoutParams) iv_load.getLayoutParams();
        loadParams.width = width;
        loadParams.height = (int) (170 * getWindowWidth() / 720f);

        // Content is hidden while loading; setupView or onFail brings it back.
        ll_content.setVisibility(View.GONE);
        fl_load.setVisibility(View.VISIBLE);

        try {
            // A GIF that fails to decode is only logged; the loading frame still shows, without
            // the animation.
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.refresh);
            iv_load.setImageDrawable(gifDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置页面
     *
     * @param mTopic       专题集合
     */
    private void setupView(List<SimpleTopic> mTopic) {
        // Adds the topics to the adapter, then attaches the adapter to the RecyclerView again.
        mAdapter.addDatas(mTopic);
        mRecyclerView.setAdapter(mAdapter);
        ll_content.setVisibility(View.VISIBLE);
        fl_load.setVisibility(View.GONE);
    }

    /**
     * 获取主题列表;
     */
    private void initData() {
        // Offline, the call only toasts and returns before the loading view is shown, so the
        // current screen stays.
        if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
            ToastUtil.showToast(this, "网络请求失败，请检查您的网络");
            return;
        }
        // 设置loading界面
        initLoadView();
        RestApiAdapter.apiService().getTopicList().enqueue(new ApiCallBack<ApiResponse<List<SimpleTopic>>>() {

            @Override
            public void onSuccess(Call<ApiResponse<List<SimpleTopic>>> call, Response<ApiResponse<List<SimpleTopic>>> response) {
                super.onSuccess(call, response);
                // The list is taken straight from the data field of the response body.
                List<SimpleTopic> mTopic = response.body().data;
                // 设置页面
                setupView(mTopic);
            }

            @Override
            public void onFail(String message) {
                super.onFail(message);
                // On failure the loading frame is hidden and the content is shown again with
                // whatever the adapter already held.
                ll_content.setVisibility(View.VISIBLE);
                fl_load.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The toolbar back button and the no-network back button both act as system back; tapping
        // the title scrolls the grid to the top.
        if (v.equals(iv_back) || v.equals(mNoWorkBack)) {
            onBackPressed();
        } else if (v.equals(tv_name)) {
            mRecyclerView.smoothScrollToPosition(0);
        } else if (v.equals(mReLoad)) {
            // Reload hides the no-network panel and loads only when a network is present;
            // otherwise it toasts and the panel stays.
            if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
                ToastUtil.showToast(this, "网络请求失败，请检查您的网络");
            } else {
                noNetworkView.setVisibility(View.GONE);
                // 加载数据
                initData();
            }
        }
    }
}
