/*
 * Shows one drawing task and a paged list of works for it in a RecyclerView whose first row is a
 * header, and lets the user share a picture to WeChat. onCreate reads the task id from the
 * launching intent and builds the views. Each onResume reloads the task info and page 1 of the
 * works. A scroll listener on the list does three jobs: it tracks how far the header has scrolled
 * so it can fade the top app bar and slide the bottom draw bar in or out, and it asks for the next
 * page when scrolling stops at the last row. The isLoading and isCompleted flags are shared by the
 * listener and the network callbacks and decide whether another page may be requested.
 */
package com.obrilio.baby.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.baby.R;
import com.obrilio.baby.adapter.TogetherTopicAdapter;
import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.base.StatusBarActivity;
import com.obrilio.baby.common.http.ApiCallBack;
import com.obrilio.baby.common.http.ApiResponse;
import com.obrilio.baby.common.networkBroadcastReceiver.NetworkConnectChangedReceiver;
import com.obrilio.baby.common.utils.BitmapUtils;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.common.utils.ToastUtil;
import com.obrilio.baby.draw.DisplayUtils;
import com.obrilio.baby.model.DetailTaskWork;
import com.obrilio.baby.model.TaskInfo;
import com.obrilio.baby.model.TaskWorkList;
import com.obrilio.baby.wxapi.WeiXinConfig;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Response;

public class TogetherTopicActivity extends StatusBarActivity implements View.OnClickListener{

    /**
     * Intent extra key: startTogetherTopicActivity writes it, and onCreate reads it with -1 as the
     * default.
     */
    private static final String BUNDLE_TASK_ID = "bundle_task_id";

    private RecyclerView mRecyclerView;
    private int taskId;
    private TaskInfo mTaskInfo;
    private TogetherTopicAdapter mAdapter;
    private LinearLayoutManager manager;
    /**
     * Page number last reported by the server in setupView; the scroll listener requests mPage +
     * 1.
     */
    private int mPage = 1;
    private FrameLayout fl_content;
    private AppBarLayout myWorkAppbar;
    private RelativeLayout rl_bottom_draw;

    /**
     * This and totalItemCount are refreshed in onScrolled and read in onScrollStateChanged to
     * detect that the last row is shown.
     */
    private int lastVisibleItem;
    private int totalItemCount;

    private ImageView iv_back;
    private ImageView iv_back2;
    private ImageView iv_bottom_draw;
    public ImageView iv_thumb_up;
    public FrameLayout fl_load;
    public GifImageView iv_load;
    private int screenWidth;
    private boolean isLoading = true;
    /**
     * Set when a page returns fewer than 10 works, which makes initTaskWorkList return before any
     * request; onResume clears it so page 1 can load again.
     */
    private boolean isCompleted = false;

    /**
     * Holds only the most recent page: setupView clears it before adding that page's works and
     * handing it to the adapter.
     */
    private List<DetailTaskWork> mDetailTaskWorks = new ArrayList<>();

    private int mKidId;

    private IWXAPI api;
    private TextView mTopicName;
    /**
     * Vertical scroll in pixels, counted only while the header row is on screen, clamped at 0 and
     * pinned to headerHeight once the header has scrolled away.
     */
    private int scrollLength = 0;
    /**
     * Set in redrawView to 128/720 of the screen width, for example 192 px on a 1080 px wide
     * screen.
     */
    private int appBarHeight;
    private int toolBarLength = 0;
    /**
     * Read by onResume (above 9 it jumps back to the top) and by the topic-name click (above 5 it
     * jumps to row 5 before scrolling).
     */
    private int firstVisibleItem = 0;
    private boolean recycleViewHasScroll = false;

    /**
     * Does nothing when context is null.
     */
    public static void startTogetherTopicActivity(Context context, int taskId) {
        if (context != null) {
            Intent intent = new Intent(context,TogetherTopicActivity.class);
            intent.putExtra(BUNDLE_TASK_ID, taskId);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_together_topic);
        // Kid id from preferences, 0 if none is stored; it is sent with every work-list request.
        mKidId = (int) SPHelper.getParam(this,"kidId",0);
        taskId = getIntent().getIntExtra(BUNDLE_TASK_ID,-1);
        // A missing extra yields -1, so the screen closes; the return stops any view or API setup.
        if (taskId < 0) {
            finish();
            return;
        }
        // The WeChat API is created and registered here so that sharePic can send through it
        // later.
        api =  WXAPIFactory.createWXAPI(this, WeiXinConfig.Wechat_Appid);
        api.registerApp(WeiXinConfig.Wechat_Appid);
        mAdapter = new TogetherTopicAdapter(this);
        // Must come before initView, because initView calls redrawView, which scales every size
        // from screenWidth; initRecycleView must follow initView, which assigns mRecyclerView.
        screenWidth = getWindowWidth();
        initNoNetView();
        initView();
        initRecycleView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
            noNetworkView.setVisibility(View.VISIBLE);
        } else {
            noNetworkView.setVisibility(View.GONE);
            // After a long scroll the list jumps to the top and scrollLength is reset to match.
            // Both bars are hidden so that the next onScrolled rebuilds their state from the
            // header.
            if (firstVisibleItem > 9) {
                mRecyclerView.scrollToPosition(0);
                scrollLength = 0;
                myWorkAppbar.setVisibility(View.GONE);
                rl_bottom_draw.setVisibility(View.GONE);
            }
            // Without this reset, a list that had reached its last page would not reload page 1.
            isCompleted = false;
            initTaskInfo();
            initTaskWorkList(1);
        }
    }

    private RelativeLayout noNetworkView;
    private ImageView mNoWorkBack,mReLoad;
    private void initNoNetView() {
        noNetworkView = (RelativeLayout) findViewById(R.id.no_network);
        mNoWorkBack = (ImageView)findViewById(R.id.iv_net_back);
        mReLoad = (ImageView)findViewById(R.id.iv_re_load);
        mNoWorkBack.setOnClickListener(this);
        mReLoad.setOnClickListener(this);
    }

    /**
     * Hides the content and shows the full-screen loading overlay with a GIF sized to 170/720 of
     * the screen width, for example 255 px at 1080 px. If the GIF fails to load, the error is
     * printed and the overlay stays without an image.
     */
    private void initLoadView() {
        fl_load = (FrameLayout) findViewById(R.id.fl_load);
        iv_load = (GifImageView) findViewById(R.id.iv_load);
        fl_content = (FrameLayout) findViewById(R.id.fl_content);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)iv_load.getLayoutParams();
        params.width = (int)(getWindowWidth() * 170f / 720f);
        params.height = (int)(getWindowWidth() * 170f / 720f);
        fl_content.setVisibility(View.GONE);
        fl_load.setVisibility(View.VISIBLE);
        try {
            GifDrawable gifDrawable = new GifDrawable(getResources(),R.drawable.refresh);
            iv_load.setImageDrawable(gifDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRecycleView() {
        manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The header's title view, its background view and their measurements are captured on
            // the first onScrolled in which the header holder exists, then reused.
            private View view;
            private View mView;
            private int headerHeight = 0;
            private int viewTopHeight = 0;
            private int viewHeight = 0;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Requests the next page only when scrolling stops with the last item visible.
                // isLoading starts true and is cleared when a page answers, so no page is requested
                // before the first page answers and only one request runs at a time.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == totalItemCount) {
                    if (isLoading) {
                        return;
                    }
                    if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
                        ToastUtil.showToast(TogetherTopicActivity.this,"网络请求失败，请检查您的网络");
                        isLoading = false;
                    } else {
                        initTaskWorkList(mPage + 1);
                        isLoading = true;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (view == null) {
                    TogetherTopicAdapter.HeaderViewHolder headerViewHolder = (TogetherTopicAdapter.HeaderViewHolder) mRecyclerView.findViewHolderForAdapterPosition(0);
                    // When the header row is not bound, the list jumps to the top and this event
                    // is skipped; view stays null, so the next callback tries again.
                    if (headerViewHolder == null) {
                        mRecyclerView.scrollToPosition(0);
                        return;
                    }
                    view = headerViewHolder.getTv_topic_name();
                    viewTopHeight = view.getTop();
                    viewHeight = view.getHeight();
                    mView = headerViewHolder.getLL_bg();
                    headerHeight = mView.getHeight();
                }
                totalItemCount = manager.getItemCount();
                lastVisibleItem = manager.findLastVisibleItemPosition();
                firstVisibleItem = manager.findFirstVisibleItemPosition();
                // toolBarLength copies appBarHeight on the first scroll, because the listener only
                // runs once redrawView has set that height.
                if (toolBarLength == 0) {
                    toolBarLength = appBarHeight;
                }
                if (firstVisibleItem == 0) {
                    scrollLength = scrollLength + dy;
                    if (scrollLength < 0) {
                        scrollLength = 0;
                    }
                }
                // The app bar is shown once the centre of the header title would pass above half
                // the app bar height. With viewTopHeight 200, viewHeight 40 and toolBarLength 128,
                // that happens when scrollLength reaches 156, since 200 + 20 - 156 = 64.
                if (viewTopHeight + viewHeight/2 - scrollLength <= toolBarLength /2) {
                    moveAlphaAnim();
                } else {
                    addAlphaAnim();
                }

                // The bottom draw bar appears once the header has scrolled to within one app bar
                // height of its end. With headerHeight 600 and toolBarLength 128, it shows when
                // scrollLength is above 472.
                if (scrollLength + toolBarLength > headerHeight) {
                    showBottomDraw();
                } else {
                    hideBottomDraw();
                }
                // Once the header leaves the screen its scroll is complete, so scrollLength is set
                // to headerHeight. This keeps both bars shown, and scrolling back counts down from
                // that value.
                if (firstVisibleItem != 0 && scrollLength != headerHeight) {
                    scrollLength = headerHeight;
                }
            }
        });
    }

    private void initView() {
        fl_content = (FrameLayout) findViewById(R.id.fl_content);
        myWorkAppbar = (AppBarLayout) findViewById(R.id.my_work_appbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.draw_together_recycle_view);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        mTopicName = (TextView)findViewById(R.id.tv_topic_name);
        mTopicName.setOnClickListener(this);
        iv_back2 = (ImageView)findViewById(R.id.iv_back_2);
        rl_bottom_draw = (RelativeLayout) findViewById(R.id.rl_bottom_draw);
        iv_bottom_draw = (ImageView) findViewById(R.id.iv_bottom_draw);
        iv_thumb_up = (ImageView) findViewById(R.id.iv_thumb_up);
        iv_bottom_draw.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_back2.setOnClickListener(this);
        redrawView();
    }

    /**
     * Scales the app bar, both back buttons and the bottom bar from a 720 px-wide layout to the
     * real width. At 1080 px the buttons become 132 px, with a top margin of 33 and a left margin
     * of 27.
     */
    private void redrawView() {
        FrameLayout.LayoutParams appBarParams = (FrameLayout.LayoutParams) myWorkAppbar.getLayoutParams();
        appBarHeight = (int)(screenWidth * 128f / 720f);
        appBarParams.height = appBarHeight;

        int buttonLength = (int) (screenWidth * 88f / 720f);
        int marginTop = (int)(screenWidth * 22f / 720f);
        int marginLeft = (int)(screenWidth * 18f / 720f);
        FrameLayout.LayoutParams iv_backParams = (FrameLayout.LayoutParams)iv_back.getLayoutParams();
        iv_backParams.setMargins(marginLeft,marginTop,0,0);
        iv_backParams.width = buttonLength;
        iv_backParams.height = buttonLength;

        FrameLayout.LayoutParams iv_back2Params = (FrameLayout.LayoutParams)iv_back2.getLayoutParams();
        iv_back2Params.setMargins(marginLeft,marginTop,0,0);
        iv_back2Params.width = buttonLength;
        iv_back2Params.height = buttonLength;

        FrameLayout.LayoutParams bottom_drawParams = (FrameLayout.LayoutParams) rl_bottom_draw.getLayoutParams();
        bottom_drawParams.height = (int)(screenWidth * 270f /720f);

        RelativeLayout.LayoutParams iv_bottom_drawParams = (RelativeLayout.LayoutParams) iv_bottom_draw.getLayoutParams();
        int iv_bottom_drawWidth = (int)(screenWidth * 325f / 720f);
        int iv_bottom_drawHeight = (int)(screenWidth * 90f / 720f);
        int iv_bottom_drawMarginBottom = (int)(screenWidth * 40f / 720f);
        iv_bottom_drawParams.setMargins(0,0,0,iv_bottom_drawMarginBottom);
        iv_bottom_drawParams.width = iv_bottom_drawWidth;
        iv_bottom_drawParams.height = iv_bottom_drawHeight;
    }

    /**
     * 請求任務
     */
    private void initTaskInfo() {
        // With no network, only a toast is shown. On success, the task info goes to the adapter's
        // header and its title to the app bar; failures are left to the base callback.
        if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
            ToastUtil.showToast(this,"网络请求失败，请检查您的网络");
            return;
        }
        RestApiAdapter.apiService().getTaskInfo(taskId).enqueue(new ApiCallBack<ApiResponse<TaskInfo>>() {
            @Override
            public void onSuccess(Call<ApiResponse<TaskInfo>> call, Response<ApiResponse<TaskInfo>> response) {
                super.onSuccess(call, response);
                mTaskInfo = response.body().data;
                mAdapter.addTaskInfo(mTaskInfo);
                mTopicName.setText(mTaskInfo.getTitle());
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    private void initTaskWorkList(int page) {
        if (isCompleted) {
            return;
        }
        // Page 1 hides the content behind the full overlay. Later pages show the overlay over the
        // existing rows and reuse iv_load, which initLoadView assigned during the page-1 load.
        if (page == 1) {
            initLoadView();
        } else {
            // 加载下一页
            try {
                GifDrawable gifDrawable = new GifDrawable(getResources(),R.drawable.refresh);
                iv_load.setImageDrawable(gifDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fl_load.setVisibility(View.VISIBLE);
        }
        RestApiAdapter.apiService().taskWorkList(taskId, mKidId, page).enqueue(new ApiCallBack<ApiResponse<TaskWorkList>>() {
            @Override
            public void onSuccess(Call<ApiResponse<TaskWorkList>> call, Response<ApiResponse<TaskWorkList>> response) {
                super.onSuccess(call, response);
                TaskWorkList mTaskWorkList = response.body().data;
                // A page of fewer than 10 works is taken as the last one. For example, 7 works
                // sets isCompleted, so later scroll-end requests stop inside initTaskWorkList.
                if (mTaskWorkList.getWorkList().size() < 10) {
                    isCompleted = true;
                }
                setupView(mTaskWorkList);
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                // Clearing isLoading on failure lets the next scroll to the end retry the request.
                isLoading = false;
                fl_load.setVisibility(View.GONE);
                fl_content.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * mPage is taken from the server's pageNum rather than the requested page. The adapter
     * receives only this page's works together with that number.
     */
    private void setupView(TaskWorkList mTaskWorkList) {
        mPage = mTaskWorkList.getPageNum();
        mDetailTaskWorks.clear();
        mDetailTaskWorks.addAll(mTaskWorkList.getWorkList());
        isLoading = false;
        mAdapter.addDetailTaskWork(mDetailTaskWorks,mPage);
        fl_load.setVisibility(View.GONE);
        fl_content.setVisibility(View.VISIBLE);
    }

    /**
     * If the app bar is shown, it is hidden with a 100 ms fade from opaque to transparent and
     * iv_back2 takes its place. The visibility check makes repeated calls from onScrolled do
     * nothing.
     */
    private void addAlphaAnim() {
        if (myWorkAppbar.getVisibility() == View.VISIBLE) {
            myWorkAppbar.setVisibility(View.GONE);
            AlphaAnimation aa = new AlphaAnimation(1.0f,0.0f);
            aa.setDuration(100);
            iv_back2.setVisibility(View.VISIBLE);
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    iv_back2.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            myWorkAppbar.startAnimation(aa);
        }
    }

    /**
     * If the app bar is hidden, it fades in over 100 ms; iv_back2 is hidden only when the fade
     * ends, so a back button stays visible throughout.
     */
    private void moveAlphaAnim() {
        if (myWorkAppbar.getVisibility() == View.GONE) {
            myWorkAppbar.setVisibility(View.VISIBLE);
            AlphaAnimation aa = new AlphaAnimation(0.0f,1.0f);
            aa.setDuration(100);
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    iv_back2.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            myWorkAppbar.startAnimation(aa);
        }
    }

    /**
     * Slides the bar up from 135 dp below its place over 300 ms; calls made while it is already
     * shown do nothing.
     */
    private void showBottomDraw() {
        if (rl_bottom_draw.getVisibility() == View.GONE) {
            rl_bottom_draw.setVisibility(View.VISIBLE);
            int height = (int)DisplayUtils.dip2px(135);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, height, 0);
            translateAnimation.setDuration(300);
            rl_bottom_draw.startAnimation(translateAnimation);
        }
    }

    /**
     * Hides the bar at once and plays a 300 ms slide down by 135 dp; calls made while it is
     * already hidden do nothing.
     */
    private void hideBottomDraw() {
        if (rl_bottom_draw.getVisibility() == View.VISIBLE) {
            rl_bottom_draw.setVisibility(View.GONE);
            int height = (int)DisplayUtils.dip2px(135);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, height);
            translateAnimation.setDuration(300);
            rl_bottom_draw.startAnimation(translateAnimation);
        }
    }

    @Override
    public void onClick(View v) {
        // All three back views log the same "home" event before going back.
        if (v.equals(iv_back) || v.equals(iv_back2) || v.equals(mNoWorkBack)) {
            MobclickAgent.onEvent(this,"home");
            onBackPressed();
        } else if (v.equals(iv_bottom_draw)) {
            MobclickAgent.onEvent(this,"free_draw");
            DrawingActivity.startDrawingActivity(this, taskId);
        } else if (v.equals(mTopicName)) {
            // From far down the list it first jumps to row 5, so the smooth scroll to the top only
            // has a few rows to cover.
            if (firstVisibleItem > 5) {
                manager.scrollToPositionWithOffset(5,0);
            }
            mRecyclerView.smoothScrollToPosition(0);
        } else if (v.equals(mReLoad)) {
            // Repeats the onResume check: the no-network view stays up until a connection exists,
            // then the task info and page 1 are reloaded.
            if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
                ToastUtil.showToast(TogetherTopicActivity.this,"网络请求失败，请检查您的网络");
                noNetworkView.setVisibility(View.VISIBLE);
            } else {
                noNetworkView.setVisibility(View.GONE);
                initTaskInfo();
                initTaskWorkList(1);
            }
        }
    }

    /**
     * Sends bmp as an image message with a 150x150 thumbnail, either to the timeline or to a chat
     * depending on shareType. bmp is recycled once the thumbnail is made, so callers must not use
     * it after this call.
     */
    public void sharePic(final int shareType, Bitmap bmp){
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = shareType == WeiXinConfig.SHARE_TO_FRIEND_CIRCLE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Builds a transaction id such as "img" followed by the current time in milliseconds; a
        // null type gives the milliseconds alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
