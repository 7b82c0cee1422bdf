/*
 * Shows another user's child's artworks as a paged list, with a header the adapter fills from a
 * separate stats request. The first page is requested in onCreate, or from the reload button when
 * there was no network. Later pages are requested when scrolling stops at the last item. The flags
 * isLoading and isCompleted, shared by the request callbacks and the scroll listener, keep at most
 * one page request in flight and stop requests after a short page. Scroll offsets fade a compact
 * top bar in or out, and sharePic sends a bitmap through the WeChat SDK.
 */
package com.obrilio.baby.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.baby.R;
import com.obrilio.baby.adapter.FriendWorksAdapter;
import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.base.StatusBarActivity;
import com.obrilio.baby.common.http.ApiCallBack;
import com.obrilio.baby.common.http.ApiResponse;
import com.obrilio.baby.common.networkBroadcastReceiver.NetworkConnectChangedReceiver;
import com.obrilio.baby.common.utils.BitmapUtils;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.common.utils.ToastUtil;
import com.obrilio.baby.model.BabyStat;
import com.obrilio.baby.model.DetailTaskWork;
import com.obrilio.baby.model.FriendWorksList;
import com.obrilio.baby.wxapi.WeiXinConfig;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Handles clicks for the back buttons, the nickname title and the reload button; every click also
 * hides the thumb-up image first.
 */
public class FriendWorksActivity extends StatusBarActivity implements View.OnClickListener {


    private static final String BUNDLE_FROM_GUID = "bundle_from_guid";
    private static final String BUNDLE_FROM_KID_ID = "bundle_from_kid_id";
    private static final String BUNDLE_NICKNAME = "bundle_nickname";
    private static final String BUNDLE_AVATAR = "bundle_avatar";
    /**
     * The same id is used both to create the API object and to register the app in onCreate.
     */
    private static final String WX_APP_ID = WeiXinConfig.Wechat_Appid;
    private RecyclerView mRecyclerView;
    private FriendWorksAdapter mFriendWorksAdapter;
    private LinearLayoutManager manager;
    /**
     * Page to request next; overwritten by the server's page number on success and stepped back on
     * failure.
     */
    private int mPage = 1;
    /**
     * Starts true so the scroll listener cannot ask for a next page before the first page's
     * callback has cleared it.
     */
    private boolean isLoading = true;
    /**
     * Set once a page holds fewer than 10 works; after that getWorkList returns at once.
     */
    private boolean isCompleted = false;
    private  int mTotalPage = 10;
    private int mKidId;
    private long fromGuid;
    private int fromKidId;
    /**
     * Holds only the latest page's works, since setupView clears it before refilling.
     */
    private List<DetailTaskWork> mPortrayals = new ArrayList<>();
    private int lastVisibleItem;
    private int totalItemCount;
    private AppBarLayout myWorkAppbar;
    private TextView mBabyNickname;
    private int firstVisibleItem;
    private ImageView iv_back,iv_back2;
    /**
     * Vertical distance scrolled while the header is the first visible item, clamped at 0 and
     * reset to the header height once the header leaves the screen.
     */
    private int scrollLength=0;
    /**
     * Filled lazily from appBarHeight on the first scroll event; half of it is the threshold for
     * showing the top bar.
     */
    private int toolBarLength=0;
    private int screenWidth;
    private int appBarHeight;
    private String nickname;
    private String avatar;
    private RelativeLayout noNetworkView;
    private ImageView mNoWorkBack;
    private ImageView mReLoad;
    public ImageView iv_thumb_up;
    public FrameLayout fl_load;
    public ImageView iv_load;
    private FrameLayout fl_content;
    /**
     * Set by any move between touch down and up, so that a plain tap can be told apart from a
     * drag.
     */
    private boolean recycleViewHasScroll=false;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_works);
        // The viewer's own kid id from stored preferences, defaulting to 0; it is sent with every
        // album page request.
        mKidId = (int) SPHelper.getParam(this, "kidId", 0);
        fromGuid = getIntent().getLongExtra(BUNDLE_FROM_GUID,0);
        // Without the other user's guid there is nothing to load, so the activity closes before
        // any view is set up.
        if (fromGuid ==0){
            finish();
            return;
        }
        fromKidId = getIntent().getIntExtra(BUNDLE_FROM_KID_ID,0);
        nickname = getIntent().getStringExtra(BUNDLE_NICKNAME);
        avatar = getIntent().getStringExtra(BUNDLE_AVATAR);
        // The adapter must exist before initRecycleView attaches it.
        mFriendWorksAdapter = new FriendWorksAdapter(this,nickname,avatar);
        // screenWidth must be set before initToolBar, because redrawAppBar scales every size from
        // it.
        screenWidth = getWindowWidth();
        //初始化微信api
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        api.registerApp(WX_APP_ID);

        initNoNetView();
        initToolBar();
        // Runs after initToolBar because it sets the text of mBabyNickname, which initToolBar
        // looks up.
        initRecycleView();
        //判断网络状态
        if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE){
            noNetworkView.setVisibility(View.VISIBLE);
        }else {
            noNetworkView.setVisibility(View.GONE);
            // Both requests go out only when a network is present; otherwise the no-network view
            // stays up until the reload button is pressed.
            initData(1);
            initBabyStat();
        }
    }

    private void initNoNetView() {
        noNetworkView = (RelativeLayout) findViewById(R.id.no_network);
        mNoWorkBack = (ImageView) findViewById(R.id.iv_net_back);
        mReLoad = (ImageView) findViewById(R.id.iv_re_load);
        mNoWorkBack.setOnClickListener(this);
        mReLoad.setOnClickListener(this);
    }

    /**
     * A guid of 0 makes the started activity finish immediately in onCreate.
     */
    public static void startFriendWorksActivity(Context context,long fromGuid,int fromKidId,String nickName,String avatar) {
        Intent intent = new Intent(context, FriendWorksActivity.class);
        intent.putExtra(BUNDLE_FROM_GUID, fromGuid);
        intent.putExtra(BUNDLE_FROM_KID_ID, fromKidId);
        intent.putExtra(BUNDLE_AVATAR,avatar);
        intent.putExtra(BUNDLE_NICKNAME,nickName);
        context.startActivity(intent);
    }



    private void initToolBar() {
        myWorkAppbar = (AppBarLayout) findViewById(R.id.my_work_appbar);
        mBabyNickname = (TextView) findViewById(R.id.tv_baby_nickname);
        mBabyNickname.setOnClickListener(this);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back2 = (ImageView) findViewById(R.id.iv_back2);
        iv_back.setOnClickListener(this);
        iv_back2.setOnClickListener(this);
        iv_thumb_up = (ImageView) findViewById(R.id.iv_thumb_up);
        redrawAppBar();
    }

    /**
     * Scales sizes from a 720-pixel-wide design. For example, on a 1080-pixel screen the bar is
     * 1080*128/720 = 192 high, and each back button is 132 square with a top margin of 33 and a
     * left margin of 27.
     */
    private void redrawAppBar() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) myWorkAppbar.getLayoutParams();
        //appBar按照720的图的比例重绘，最外层的高度
        appBarHeight = (int)(screenWidth * 128f / 720);
        layoutParams.height = appBarHeight;
        //修改左上角两个返回键的边距与大小
        int iv_width = (int) (screenWidth*88f/720);
        int iv_top = (int) (screenWidth*22f/720);
        int iv_left = (int) (screenWidth*18f/720);
        FrameLayout.LayoutParams iv_back_lp = (FrameLayout.LayoutParams) iv_back.getLayoutParams();
        iv_back_lp.setMargins(iv_left,iv_top,0,0);
        iv_back_lp.width = iv_width;
        iv_back_lp.height = iv_width;

        FrameLayout.LayoutParams iv_back2_lp = (FrameLayout.LayoutParams) iv_back2.getLayoutParams();
        iv_back2_lp.setMargins(iv_left,iv_top,0,0);
        iv_back2_lp.width = iv_width;
        iv_back2_lp.height = iv_width;

    }

    private void initData(int page) {
        mPage = page;
        getWorkList(mPage,true);
    }

    /**
     * Looks up the loading and content frames used by every later request, then hides the content
     * behind the loading image. On a 1080-pixel screen the image is 1080*170/720 = 255 square.
     */
    private void initLoadView() {
        fl_load = (FrameLayout) findViewById(R.id.fl_load);
        iv_load = (ImageView) findViewById(R.id.iv_load);
        fl_content = (FrameLayout) findViewById(R.id.fl_content);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iv_load.getLayoutParams();
        //按照720的比例设置图片大小
        layoutParams.width  = (int)(getWindowWidth()*170F/720);
        layoutParams.height = (int)(getWindowWidth()*170F/720);
        //开始加载
        fl_content.setVisibility(View.GONE);
        fl_load.setVisibility(View.VISIBLE);
        try {
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.refresh);
            iv_load.setImageDrawable(gifDrawable);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Page 1 sets up the full-screen loader. Later pages reuse fl_load and iv_load, which were
     * looked up when page 1 was requested. Next pages come only after a page callback has cleared
     * isLoading, and the first request is always page 1.
     */
    private void getWorkList(final int page,boolean showEmpty){
        if (isCompleted){
            return;
        }
        if (page == 1){
            initLoadView();
        }else {
            try {
                GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.refresh);
                iv_load.setImageDrawable(gifDrawable);
            }catch (Exception e){
                e.printStackTrace();
            }
            fl_load.setVisibility(View.VISIBLE);
        }

        RestApiAdapter.apiService().getFriendAlbumList(mKidId, fromGuid, fromKidId, page)
            .enqueue(new ApiCallBack<ApiResponse<FriendWorksList>>() {
                @Override
                public void onSuccess(Call<ApiResponse<FriendWorksList>> call, Response<ApiResponse<FriendWorksList>> response) {
                    super.onSuccess(call, response);
                    FriendWorksList friendWorksList = response.body().data;
                    //设置完成加载
                    if (friendWorksList.getWorkList().size() < 10) {
                        isCompleted = true;
                    }
                    setupView(friendWorksList);
                }

                @Override
                public void onFail(String message) {
                    super.onFail(message);
                    // The failed page is asked for again at the next bottom idle.
                    mPage = page - 1;
                    isLoading = false;
                    fl_content.setVisibility(View.VISIBLE);
                    // The loader is hidden on failure as on success, so the list is never left
                    // covered.
                    fl_load.setVisibility(View.GONE);
                }
            });
    }

    private void initRecycleView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.friend_work_recycle_view);
        manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mFriendWorksAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private View mView;
            private View view;
            private int headerHeight=0;
            private int viewTopHeight=0;
            private int viewHeight=0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling stops with the last adapter item visible. For example, with
                // 25 items this happens when lastVisibleItem is 24.
                if (newState == RecyclerView.SCROLL_STATE_IDLE&&lastVisibleItem+1 == totalItemCount) {
                    if (isLoading) {
                        return;
                    }
                    if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE){
                        ToastUtil.showToast(FriendWorksActivity.this, "网络请求失败，请检查您的网络");
                        // isLoading stays false, so the next idle stop at the bottom tries again.
                        isLoading = false;
                        return;
                    }
                    initData(mPage + 1);
                    // Set after the request is queued. The callback arrives later and clears the
                    // flag, so no second page is requested meanwhile.
                    isLoading = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //昵称控件的位置加上自身高度的一半减去滚动距离，不大于工具栏一半高度时显示appBar
                if (view == null){
                    FriendWorksAdapter.HeaderViewHolder headerViewHolder = (FriendWorksAdapter.HeaderViewHolder) mRecyclerView.findViewHolderForLayoutPosition(0);
                    if (headerViewHolder == null){
                        mRecyclerView.scrollToPosition(0);
                        return;
                    }
                    view = headerViewHolder.getTv_auth_nickname();
                    viewTopHeight = view.getTop();
                    viewHeight = view.getHeight();
                    mView = headerViewHolder.getRl_header();
                    headerHeight = mView.getHeight();
                }
                totalItemCount = manager.getItemCount();
                lastVisibleItem = manager.findLastVisibleItemPosition();
                firstVisibleItem = manager.findFirstVisibleItemPosition();
                if (toolBarLength==0)
                    toolBarLength = appBarHeight;
                // Offsets are summed only while the header is on screen, since dy is then the
                // header's own movement.
                if (firstVisibleItem ==0) {
                    scrollLength= scrollLength +dy;
                    if (scrollLength <0){
                        scrollLength=0;
                    }
                }
                // Compares the nickname's vertical centre, less the scrolled distance, with half
                // the bar height. For example, with top 300, height 60 and bar 192, the bar
                // appears once scrollLength reaches 330 - 96 = 234.
                if ((viewTopHeight + (viewHeight / 2))- scrollLength <= toolBarLength/2){
                    moveAlphaAnim();
                }else {
                    addAlphaAnim();
                }
                // Once the header is off screen, the offset is pinned to the full header height.
                // Scrolling back up then counts down from the header's true position.
                if (firstVisibleItem !=0){
                    if (scrollLength != headerHeight){
                        scrollLength = headerHeight;
                    }
                }


            }
        });
        mBabyNickname.setText(nickname + "的画");

        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a touch with no move hides the thumb-up image. Returning false leaves the
                // event to the RecyclerView, so scrolling and item clicks keep working.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        recycleViewHasScroll = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (recycleViewHasScroll){
                            recycleViewHasScroll = false;
                        }else {
                            if (iv_thumb_up.getVisibility() == View.VISIBLE){
                                iv_thumb_up.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Takes the current page number from the response rather than from the request, then passes
     * only this page's works to the adapter.
     */
    private void setupView(FriendWorksList friendWorksList) {
        mPage = friendWorksList.getPageNum();
        mTotalPage = friendWorksList.getPageSize();
        mPortrayals.clear();
        mPortrayals.addAll(friendWorksList.getWorkList());
        mFriendWorksAdapter.addPortrayal(mPortrayals);
        isLoading = false;
        fl_content.setVisibility(View.VISIBLE);
        fl_load.setVisibility(View.GONE);
    }

    private void initBabyStat() {
        // Loads the header stats independently of the work pages. On failure only the base
        // callback runs, so the header simply lacks stats.
        RestApiAdapter.apiService().getFriendStats(fromGuid,fromKidId).enqueue(new ApiCallBack<ApiResponse<BabyStat>>() {
            @Override
            public void onSuccess(Call<ApiResponse<BabyStat>> call, Response<ApiResponse<BabyStat>> response) {
                BabyStat babyStat = response.body().data;
                mFriendWorksAdapter.addBabyStat(babyStat);
            }

            @Override
            public void onFail(String message) {
                super.onFail(message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        //点击重置点赞状态
        if (iv_thumb_up != null) {
            if (iv_thumb_up.getVisibility() == View.VISIBLE) {
                iv_thumb_up.setVisibility(View.GONE);
            }
        }
        if (v.equals(iv_back)||v.equals(iv_back2)||v.equals(mNoWorkBack)){
            onBackPressed();
        }else if (v.equals(mBabyNickname)){
            // From far down the list, it first jumps to item 5, so the smooth scroll to the top
            // covers only a few items.
            if (firstVisibleItem >5){
                manager.scrollToPositionWithOffset(5, 0);
            }
            mRecyclerView.smoothScrollToPosition(0);
        }else if (v.equals(mReLoad)){
            if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE){
                ToastUtil.showToast(this, "网络请求失败，请检查您的网络");
            }else {
                // Hides the no-network view and loads page 1 and the stats, as onCreate does when
                // a network is present.
                noNetworkView.setVisibility(View.GONE);
                initData(1);
                initBabyStat();
            }
        }
    }

    /**
     * Hides the full top bar, fading it out over 100 ms, and shows the second back button. It acts
     * only if the bar is currently visible, so repeated scroll events do not restart the
     * animation.
     */
    public void addAlphaAnim() {
        if (myWorkAppbar.getVisibility() == View.VISIBLE){
            myWorkAppbar.setVisibility(View.GONE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
            alphaAnimation.setDuration(100);
            iv_back2.setVisibility(View.VISIBLE);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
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
            myWorkAppbar.startAnimation(alphaAnimation);
        }
    }
    /**
     * Shows the full top bar, fading it in over 100 ms. It acts only if the bar is gone. The
     * second back button is hidden only when the fade ends, so a back button stays visible
     * throughout.
     */
    public void moveAlphaAnim() {
        if (myWorkAppbar.getVisibility() == View.GONE){
            myWorkAppbar.setVisibility(View.VISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
            alphaAnimation.setDuration(100);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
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
            myWorkAppbar.startAnimation(alphaAnimation);
        }
    }
    /**
     * Sends the bitmap as an image message. A selection equal to
     * WeiXinConfig.SHARE_TO_FRIEND_CIRCLE goes to the timeline, and any other value goes to a chat
     * session.
     */
    public void sharePic(int listSelectItem,Bitmap bitmap) {
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // 设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        // The source bitmap is recycled only after the image object and the 150x150 thumbnail have
        // both been built from it. The caller must not use the bitmap after this call.
        bitmap.recycle();
        msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = listSelectItem == WeiXinConfig.SHARE_TO_FRIEND_CIRCLE ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
    /**
     * Gives each request a distinct tag: the type followed by the current millisecond count, or
     * just the count when type is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }
}
