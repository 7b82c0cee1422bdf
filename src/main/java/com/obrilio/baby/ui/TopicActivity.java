/*
 * Shows one topic as a vertical list. It reads the topic id from the launching intent and sizes
 * the toolbar and loading spinner in proportion to the window width. If a network is present, it
 * fetches the topic from the REST service and hands it to TopicAdapter. While the request runs, a
 * loading frame covers the content. An offline screen with a reload button replaces both when no
 * network is found. Scrolling fades the toolbar background in over the height of the header's
 * author view, and tapping the title returns to the top.
 */
package com.obrilio.baby.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.baby.R;
import com.obrilio.baby.adapter.TopicAdapter;
import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.base.StatusBarActivity;
import com.obrilio.baby.common.http.ApiCallBack;
import com.obrilio.baby.common.http.ApiResponse;
import com.obrilio.baby.common.networkBroadcastReceiver.NetworkConnectChangedReceiver;
import com.obrilio.baby.common.utils.DisplayUtils;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.model.TopicInfo;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 主题页面
 */

public class TopicActivity extends StatusBarActivity implements View.OnClickListener {

    //所属专区
    private int mTopicId;
    //宝宝id
    private int mKidId;
    //屏幕宽度
    private int screenWidth;

    private TextView mTopicName;
    private FrameLayout rl_toolbar;
    private ImageView iv_back;
    private RecyclerView mRecyclerView;

    /**
     * Intent extra keys; BUNDLE_STATUS decides in onCreate whether the topic id extra is read as
     * an int or parsed from a string.
     */
    public static final String BUNDLE_KEY_TOPIC_ID = "bundle_key_topicId";
    public static final String BUNDLE_STATUS = "bundle_status";
    private RelativeLayout noNetworkView;
    private ImageView mNoWorkBack;
    private ImageView mReLoad;

    //不同的启动方式
    public static void startTopicActivity(Context context, int topicId) {
        // Setting the status extra to 1 makes onCreate read the id with getIntExtra; launchers
        // that leave the status out must pass the id as a numeric string instead.
        Intent intent = new Intent(context, TopicActivity.class);
        intent.putExtra(BUNDLE_KEY_TOPIC_ID, topicId);
        intent.putExtra(BUNDLE_STATUS, 1);
        context.startActivity(intent);
    }

    private TopicAdapter mTopicAdapter;
    /**
     * Loading frame shown over the content while a request is pending; only initLoadView assigns
     * it, so it stays null until initData first runs.
     */
    public FrameLayout fl_load;
    private GifImageView iv_load;
    //主要内容布局,初始是隐藏的
    private LinearLayout ll_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        // A nonzero status means the id arrived as an int extra; with no status the default 0
        // sends it to the string branch, where it is parsed as a decimal integer.
        if (getIntent().getIntExtra(BUNDLE_STATUS, 0) != 0) {
            mTopicId = getIntent().getIntExtra(BUNDLE_KEY_TOPIC_ID, 0);
        } else {
            mTopicId = Integer.parseInt(getIntent().getStringExtra(BUNDLE_KEY_TOPIC_ID));
        }
        // An id of 0 means nothing usable was passed, so the activity closes before any view or
        // request is set up.
        if (0 == mTopicId) {
            finish();
            return;
        }
        // The stored kid id defaults to 0 when none is saved and is handed on to the adapter.
        mKidId = (int) SPHelper.getParam(this, "kidId", 0);

        screenWidth = getWindowWidth();
        // initView must run before redrawToolbar, which resizes the toolbar, back button and title
        // that initView looks up; the offline view must exist before the network check below
        // toggles it.
        initNoNetView();
        initView();
        redrawToolbar();
        if (getCurrentNetworkState() != NetworkConnectChangedReceiver.NETWORK_NONE) {
            noNetworkView.setVisibility(View.GONE);
            initData();
        } else {
            noNetworkView.setVisibility(View.VISIBLE);
        }

    }

    private void initNoNetView() {
        noNetworkView = (RelativeLayout) findViewById(R.id.no_network);
        mNoWorkBack = (ImageView) findViewById(R.id.iv_net_back);
        mReLoad = (ImageView) findViewById(R.id.iv_re_load);

        mNoWorkBack.setOnClickListener(this);
        mReLoad.setOnClickListener(this);
    }

    private void initLoadView() {
        // Called on every load, so a reload shows the spinner again over the hidden content; the
        // spinner is 170/720 of the window width, e.g. 255 px square on a 1080 px wide window.
        fl_load = (FrameLayout) findViewById(R.id.fl_load);
        iv_load = (GifImageView) findViewById(R.id.iv_load);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iv_load.getLayoutParams();
        layoutParams.width = (int) (170.0f * getWindowWidth() / 720);
        layoutParams.height = (int) (170.0f * getWindowWidth() / 720);
        ll_content.setVisibility(View.GONE);
        fl_load.setVisibility(View.VISIBLE);

        // A failure to decode the GIF is only logged, and the image view keeps whatever it already
        // held.
        try {
            GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.refresh);
            iv_load.setImageDrawable(gifFromResource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter position of the first visible row, updated on each scroll and read by onClick to
     * shorten the scroll back to the top.
     */
    private int firstVisibleItem;

    private void redrawToolbar() {

        // All sizes scale from a 720 px wide design: on a 1080 px screen the toolbar is 192 px
        // high, the back button 132 px square and its left margin 27 px.
        int toolBarHeight = (int) (screenWidth * 128.0f / 720);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) rl_toolbar.getLayoutParams();
        linearLayoutParams.height = toolBarHeight;
        // The toolbar background starts fully transparent; the scroll listener raises its alpha as
        // the header scrolls away.
        rl_toolbar.getBackground().setAlpha(0);

        //设置返回按钮宽度高度，位置
        int backBtnDiameter = (int) (screenWidth * 88.0f / 720);
        int backBtnMarginLeft = (int) (screenWidth * 18.0f / 720);
        FrameLayout.LayoutParams backParams = (FrameLayout.LayoutParams) iv_back.getLayoutParams();
        backParams.setMargins(backBtnMarginLeft, 0, 0, 0);
        backParams.width = backBtnDiameter;
        backParams.height = backBtnDiameter;

        //处理title的文字大小
        float scale = toolBarHeight / DisplayUtils.dip2px(64.0f);
        // The title grows with the toolbar: scale is the toolbar height divided by dip2px(64), so
        // when the two match the text is 21 sp, and a toolbar 1.5 times as tall gives 31.5 sp.
        mTopicName.setTextSize(21.0f * scale);
    }

    private void initView() {
        rl_toolbar = (FrameLayout) findViewById(R.id.rl_toolbar);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        mTopicName = (TextView) findViewById(R.id.tv_topic_name);
        mRecyclerView = (RecyclerView) findViewById(R.id.topic_recycler_view);
        manager = new LinearLayoutManager(TopicActivity.this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // Height of the header's author view, read once together with mView and used as the
            // distance over which the toolbar fades in.
            private int headerHeight = 0;
            private View mView;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The header is looked up lazily, on the first scroll event after it has been laid
                // out.
                if (mView == null) {
                    //RecyclerView头部认证View
                    TopicAdapter.HeaderViewHolder headerViewHolder = (TopicAdapter.HeaderViewHolder) mRecyclerView.findViewHolderForLayoutPosition(0);
                    // If row 0 is not laid out yet, the list is sent back to the top and this
                    // event is dropped, so no fade is computed without a header height.
                    if (headerViewHolder == null) {
                        mRecyclerView.scrollToPosition(0);
                        return;
                    }
                    mView = headerViewHolder.getLl_topic_author();
                    headerHeight = mView.getHeight();
                }

                firstVisibleItem = manager.findFirstVisibleItemPosition();
                // scrollLength only tracks dy while the header row is visible and never drops
                // below 0, so overscroll at the top cannot give a negative alpha.
                if (firstVisibleItem == 0) {
                    scrollLength += dy;
                    if (scrollLength < 0) {
                        scrollLength = 0;
                    }
                }
                // Alpha is the scrolled share of the header height: with a 300 px header, 150 px
                // scrolled gives 127. Past the header height the alpha keeps its last value; a
                // zero height yields 0/0, which casts to 0.
                if (scrollLength <= headerHeight) {
                    int alpha = (int) (scrollLength * 255.0f / headerHeight);
                    if (alpha <= 255) {
                        rl_toolbar.getBackground().setAlpha(alpha);
                    }
                }
                // Once the header has left the screen, the distance is pinned to the header
                // height, so scrolling back up fades out from full opacity rather than from a
                // stale partial value.
                if (firstVisibleItem != 0 && scrollLength != headerHeight) {
                    scrollLength = headerHeight;
                }
            }
        });
        iv_back.setOnClickListener(this);
        mTopicName.setOnClickListener(this);

    }

    private void initData() {
        // The loading frame is shown before the request, so either callback can hide it again.
        initLoadView();
        RestApiAdapter.apiService().getTopicInfo(mTopicId).enqueue(new ApiCallBack<ApiResponse<TopicInfo>>() {
            @Override
            public void onSuccess(Call<ApiResponse<TopicInfo>> call, Response<ApiResponse<TopicInfo>> response) {
                super.onSuccess(call, response);
                TopicInfo topicInfo = response.body().data;
                TopicActivity.this.setupView(topicInfo);
            }

            @Override
            public void onFail(String error) {
                super.onFail(error);
                // On failure the loader is hidden and the content shown, leaving whatever adapter
                // the list already had, or none on the first load.
                fl_load.setVisibility(View.GONE);
                ll_content.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupView(TopicInfo topicInfo) {
        // A new adapter is built on every successful load, so a reload replaces the previous data
        // rather than adding to it.
        mTopicAdapter = new TopicAdapter(TopicActivity.this, mKidId);
        mTopicAdapter.addDatas(topicInfo);
        mRecyclerView.setAdapter(mTopicAdapter);
        mTopicName.setText(topicInfo.getTopicName());
        ll_content.setVisibility(View.VISIBLE);
        fl_load.setVisibility(View.GONE);
    }

    private LinearLayoutManager manager;
    /**
     * Scroll distance into the header, clamped at 0 and reset to the header height once the header
     * leaves the screen.
     */
    private int scrollLength = 0;

    @Override
    public void onClick(View v) {
        if (v.equals(iv_back) || v.equals(mNoWorkBack)) {
            onBackPressed();
        } else if (v.equals(mTopicName)) {
            // From far down, the list first jumps to row 5 so the smooth scroll to the top only
            // animates over a few rows.
            if (firstVisibleItem > 5) {
                manager.scrollToPositionWithOffset(5, 0);
            }
            mRecyclerView.smoothScrollToPosition(0);
        } else if (v.equals(mReLoad)) {
            // Reload checks the network again: if it is still offline the offline view stays up,
            // otherwise a fresh request starts.
            if (getCurrentNetworkState() != NetworkConnectChangedReceiver.NETWORK_NONE) {
                noNetworkView.setVisibility(View.GONE);
                initData();
            } else {
                noNetworkView.setVisibility(View.VISIBLE);
            }
        }
    }
}
