/*
 * Shows one child's saved works as a paged list under a header of stats, with a fading app bar and
 * sharing to WeChat. onCreate reads the child id and nickname from SPHelper and wires the adapter,
 * app bar and RecyclerView. If the network is up it then loads page 1 and the header stats;
 * otherwise it shows a retry view. Further pages are requested when a scroll comes to rest on the
 * last item. mPage, isLoading and isCompleted are shared by the loader, its callbacks and
 * checkLoadMore; they keep to one request at a time and stop after a short page. Scroll distance
 * over the header decides whether the app bar or a floating back button shows.
 */
package com.obrilio.baby.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.Toast;

import com.obrilio.baby.R;
import com.obrilio.baby.adapter.MyWorksAdapter;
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
import com.obrilio.baby.model.TaskWorkList;
import com.obrilio.baby.wxapi.WeiXinConfig;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Response;

public class MyWorksActivity extends StatusBarActivity implements View.OnClickListener, MyWorksAdapter.onItemDeletedListener {

    /**
     * Callback for a granted storage permission. It is stored through setListener and told when
     * request code WRITE_EXTERNAL_STORAGE_PERMISSION is granted.
     */
    public interface StoragePermissionSuccessListener {
        void onStoragePermissionSuccess();
    }

    public static final int WRITE_EXTERNAL_STORAGE_PERMISSION = 1;

    /**
     * Static, so it outlives this activity instance and keeps whatever setListener last stored
     * until it is replaced.
     */
    private static StoragePermissionSuccessListener mListener;
    public         GifImageView                     iv_load;
    public         FrameLayout                      fl_load;
    /**
     * Last page loaded. setupView overwrites it with the server's page number, and onFail rolls it
     * back.
     */
    private        int                              mPage                    = 1;
    /**
     * Starts true so checkLoadMore does nothing until the first page response arrives.
     */
    private        boolean                          isLoading                = true;
    /**
     * Set once a page returns fewer than 10 works; after that every getWorkList call returns at
     * once.
     */
    private        boolean                          isCompleted              = false;
    private        int                              mTotalPage               = 10;
    /**
     * Buffer reused for each response, so it holds only the latest page when handed to the
     * adapter.
     */
    private        List<DetailTaskWork>             mPortrayals              = new ArrayList<>();
    private        int                              lastVisibleItem;
    private        int                              firstVisibleItem;
    private        int                              mKidId;
    private        String                           nickname;
    private        AppBarLayout                     myWorkAppbar;
    private        TextView                         mBabyNickname;
    private        RecyclerView                     mRecyclerView;
    private        LinearLayoutManager              manager;
    private        MyWorksAdapter                   mMyWorksAdapter;
    /**
     * Vertical distance scrolled while the header is visible. It is clamped at zero and pinned to
     * the header height once the header scrolls away.
     */
    private        int                              scrollLength             = 0;
    /**
     * App bar height, copied from appBarHeight on the first scroll event.
     */
    private        int                              toolBarLength            = 0;
    private        Map<Integer, MyWorksAdapter.ContentViewHolder>                   mContentViewHolders      = new HashMap<>();
    private        boolean                          recycleViewHasScroll     = false;
    private        ImageView                        iv_back;
    private        ImageView                        iv_back2;
    private        IWXAPI api;
    private RelativeLayout noNetworkView;
    private ImageView mNoWorkBack;
    private ImageView mReLoad;

    private int appBarHeight;

    private       int                     screenWidth;
    private       int                     totalItemCount;

    public static void startMyPaintActivity(Context context) {
        Intent intent = new Intent(context, MyWorksActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_works);

        initNoNetView();

        // The WeChat API instance is created and registered here, before sharePic can send
        // anything.
        api = WXAPIFactory.createWXAPI(this, WeiXinConfig.Wechat_Appid);
        api.registerApp(WeiXinConfig.Wechat_Appid);
        screenWidth = getWindowWidth();
        // kidId defaults to 0 when nothing is stored, and it keys both the work-list and the stats
        // requests.
        mKidId = (int) SPHelper.getParam(MyWorksActivity.this, "kidId", 0);
        nickname = (String) SPHelper.getParam(MyWorksActivity.this, "user_nickname", "宝宝");
        mMyWorksAdapter = new MyWorksAdapter(MyWorksActivity.this);
        mMyWorksAdapter.setOnDeletedListener(this);
        initToolBar();
        initRecycleView();
        // Offline, only the retry view shows and nothing is requested; the retry button later runs
        // the same two loads.
        if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
            noNetworkView.setVisibility(View.VISIBLE);
        } else {
            noNetworkView.setVisibility(View.GONE);
            initData(1);
            initBabyStat();
        }
    }

    public static void setListener(StoragePermissionSuccessListener listener) {
        mListener = listener;
    }

    private void initNoNetView() {
        noNetworkView = (RelativeLayout) findViewById(R.id.no_network);
        mNoWorkBack = (ImageView) findViewById(R.id.iv_net_back);
        mReLoad = (ImageView) findViewById(R.id.iv_re_load);
        mNoWorkBack.setOnClickListener(this);
        mReLoad.setOnClickListener(this);
    }

    private void initLoadView() {
        fl_load = (FrameLayout) findViewById(R.id.fl_load);
        iv_load = (GifImageView) findViewById(R.id.iv_load);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv_load.getLayoutParams();
        // The loader is a square of 170 px per 720 px of width, e.g. 170 × 170 at 720 wide. The
        // list and floating back button stay hidden until setupView or onFail restore them.
        int iSize = (int) (getWindowWidth() * 170f / 720f);
        params.width = iSize;
        params.height = iSize;
        fl_load.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        iv_back2.setVisibility(View.GONE);
        // A GIF that fails to load is only logged, and the loader still shows without animation.
        try {
            GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.refresh);
            iv_load.setImageDrawable(gifFromResource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolBar() {
        myWorkAppbar = (AppBarLayout) findViewById(R.id.my_work_appbar);
        mBabyNickname = (TextView) findViewById(R.id.tv_baby_nickname);
        mBabyNickname.setOnClickListener(this);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back2 = (ImageView) findViewById(R.id.iv_back2);
        iv_back.setOnClickListener(this);
        iv_back2.setOnClickListener(this);
        redrawAppBar();
    }

    private void redrawAppBar() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) myWorkAppbar.getLayoutParams();
        // The app bar is 128 px per 720 px of width, and the same value sets the fade threshold in
        // the scroll listener.
        appBarHeight = (int) (screenWidth * 128f / 720f);
        layoutParams.height = appBarHeight;

        // Both back buttons share size and position, so swapping them looks like one button. At
        // 720 wide they are 88 px square, 22 px down and 18 px in.
        int widthHeight = (int) (screenWidth * 88f / 720f);
        int topMargin = (int) (screenWidth * 22f / 720f);
        int leftMargin = (int) (screenWidth * 18f / 720f);
        FrameLayout.LayoutParams iv1LayoutParams = (FrameLayout.LayoutParams) iv_back.getLayoutParams();
        iv1LayoutParams.setMargins(leftMargin, topMargin, 0, 0);
        iv1LayoutParams.width = widthHeight;
        iv1LayoutParams.height = widthHeight;

        FrameLayout.LayoutParams iv2LayoutParams = (FrameLayout.LayoutParams) iv_back2.getLayoutParams();
        iv2LayoutParams.setMargins(leftMargin, topMargin, 0, 0);
        iv2LayoutParams.width = widthHeight;
        iv2LayoutParams.height = widthHeight;
    }

    private void initData(int page) {
        mPage = page;
        getWorkList(mPage, true);
    }

    /**
     * Page 1 shows the full-screen loader. Later pages reuse fl_load and iv_load, which page 1's
     * initLoadView must already have assigned.
     */
    private void getWorkList(final int page, boolean isHasloading) {
        if (isCompleted) {
            return;
        }
        if (page == 1) {
            initLoadView();
        } else {
            try {
                GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.refresh);
                iv_load.setImageDrawable(gifFromResource);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fl_load.setVisibility(View.VISIBLE);
        }
        Call<ApiResponse<TaskWorkList>> albumList = RestApiAdapter.apiService().getAlbumList(mKidId, page);
        albumList.enqueue(new ApiCallBack<ApiResponse<TaskWorkList>>() {
            @Override
            public void onSuccess(Call<ApiResponse<TaskWorkList>> call, Response<ApiResponse<TaskWorkList>> response) {
                super.onSuccess(call, response);
                isLoading = false;
                // isLoading is cleared before the views are updated, so the next idle scroll can
                // request again.
                TaskWorkList data = response.body().data;
                List<DetailTaskWork> workList = data.getWorkList();
                // a short page means there is nothing more to load
                if (workList.size() < 10) {
                    // For example, 7 works ends paging. Exactly 10 triggers one more request, and
                    // an empty reply to that ends it.
                    isCompleted = true;
                }
                setupView(data);
            }

            // On failure for page 3, mPage drops to 2, so the next load-more asks for page 3
            // again.
            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                // Clearing the flag and the page lets the next idle scroll ask for it again.
                mPage = page - 1;
                isLoading = false;
                // Undoes what the loader hid, so the list stays usable after a failed request.
                fl_load.setVisibility(View.GONE);
                iv_back2.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        });

    }

    private void initRecycleView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.friend_work_recycle_view);

        manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mMyWorksAdapter);
        // Tracks how far the header has scrolled to choose between the app bar and the floating
        // back button, and runs load-more when scrolling stops.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Header nickname and header container, found once from the position-0 holder and
            // cached with their measurements.
            private View                        view;
            private View                        mView;
            private int                         headerHeight    = 0;
            private int                         viewTopHeight   = 0;
            private int                         viewHeight      = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (view == null) {
                    // Position 0 is expected to be the header holder. If it is not laid out, the
                    // list jumps to the top and this event is dropped, so the header can be
                    // measured on a later event.
                    MyWorksAdapter.HeaderViewHolder headerHolder = (MyWorksAdapter.HeaderViewHolder) mRecyclerView.findViewHolderForLayoutPosition(0);
                    if (headerHolder == null) {
                        mRecyclerView.scrollToPosition(0);
                        return;
                    }
                    view = headerHolder.getTv_auth_nickname();
                    viewTopHeight = view.getTop();
                    viewHeight = view.getHeight();

                    mView = headerHolder.getRl_header();
                    headerHeight = mView.getHeight();
                }

                totalItemCount = manager.getItemCount();
                lastVisibleItem = manager.findLastVisibleItemPosition();
                firstVisibleItem = manager.findFirstVisibleItemPosition();
                if (toolBarLength == 0) {
                    toolBarLength = appBarHeight;
                }

                // dy is added only while the header is on screen, since that is the only stretch
                // the threshold depends on.
                if (firstVisibleItem == 0) {
                    scrollLength = scrollLength + dy;
                    if (scrollLength < 0) {
                        scrollLength = 0;
                    }
                }

                // show the app bar once the nickname in the header scrolls under it
                if ((viewTopHeight + viewHeight / 2) - scrollLength <= toolBarLength / 2) {
                    // For example, at 720 wide the bar is 128 px, so the threshold is 64. With the
                    // nickname at top 200 and height 40 its midpoint is 220, and the bar appears
                    // once scrollLength reaches 156.
                    moveAlphaAnim();
                } else {
                    addAlphaAnim();
                }

                // Once the header is off screen, scrollLength is pinned to its full height, so
                // scrolling back up counts down from there.
                if (firstVisibleItem != 0 && scrollLength != headerHeight) {
                    scrollLength = headerHeight;
                }
            }
        });

        mBabyNickname.setText(nickname + "的画");
        // On each touch-down, the keys of the adapter's option map name the items to collapse.
        // Only those currently visible are collapsed, and position 0, the header, is skipped.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // collapse the opened option menus of visible items on touch
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Set<Integer> set = mMyWorksAdapter.getOptionMap().keySet();
                    Iterator<Integer> it = set.iterator();
                    while (it.hasNext()) {
                        int position = it.next();
                        // The visible range comes from the last onScrolled call, not from the
                        // current layout.
                        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                            if (position == i && i != 0) {
                                MyWorksAdapter.ContentViewHolder holder = (MyWorksAdapter.ContentViewHolder) mRecyclerView.findViewHolderForLayoutPosition(position);
                                if (holder != null) {
                                    List<ImageView> goneView = new ArrayList<>();
                                    goneView.add(holder.getIv_delete());
                                    mMyWorksAdapter.collapsing(true, 1, 0, holder.getIv_more(), goneView);
                                    // Rotating the more icon back and clearing the holder's
                                    // rotation flag keep its state matching the collapsed menu.
                                    holder.getIv_more().animate().rotation(0);
                                    holder.setRotation(false);
                                }
                            }
                        }
                    }
                }
                // Returning false leaves the touch to the RecyclerView, so scrolling still works.
                return false;
            }
        });
    }

    /**
     * Requests the next page when the last adapter item is visible. With a header plus 10 works,
     * itemCount is 11, and a last visible position of 10 triggers it.
     */
    private void checkLoadMore() {
        int itemCount = manager.getItemCount();
        int lastChildPosition = manager.findLastVisibleItemPosition();
        if ((lastChildPosition + 1) >= itemCount) {
            // Blocks a second request while one is in flight.
            if (isLoading) {
                return;
            }
            if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
                ToastUtil.showToast(MyWorksActivity.this, "网络请求失败，请检查您的网络");
                isLoading = false;
            } else {
                initData(mPage + 1);
                // Marked as loading after the request is enqueued; the callback clears it again.
                isLoading = true;
            }
        }
    }

    private void setupView(TaskWorkList data) {
        // The server's page number replaces mPage, so the next request asks for pageNum + 1.
        mPage = data.getPageNum();
        mTotalPage = data.getPageSize();
        mPortrayals.clear();
        mPortrayals.addAll(data.getWorkList());
        // Gives the adapter only this page's works.
        mMyWorksAdapter.addPortrayal(mPortrayals);
        iv_back2.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        fl_load.setVisibility(View.GONE);
    }

    /**
     * Fetches the header stats and hands them to the adapter; failures go only to the base
     * callback.
     */
    private void initBabyStat() {
        if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
            ToastUtil.showToast(MyWorksActivity.this, "网络请求失败，请检查您的网络");
            return;
        }
        Call<ApiResponse<BabyStat>> babyStat = RestApiAdapter.apiService().getBabyStat(mKidId);

        babyStat.enqueue(new ApiCallBack<ApiResponse<BabyStat>>() {
            @Override
            public void onSuccess(Call<ApiResponse<BabyStat>> call, Response<ApiResponse<BabyStat>> response) {
                BabyStat data = response.body().data;
                mMyWorksAdapter.addBabyStat(data);
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.equals(iv_back) || v.equals(iv_back2) || v.equals(mNoWorkBack)) {
            onBackPressed();
        } else if (v.equals(mBabyNickname)) {
            // From far down, the list jumps to position 5 first, so the smooth scroll to the top
            // covers at most five items. From position 40, for example, it jumps to 5 and then
            // glides up.
            if (manager.findFirstVisibleItemPosition() > 5) {
                manager.scrollToPositionWithOffset(5, 0);
            }
            mRecyclerView.smoothScrollToPosition(0);
        } else if (v.equals(mReLoad)) {
            if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
                ToastUtil.showToast(MyWorksActivity.this, "网络请求失败，请检查您的网络");
            } else {
                noNetworkView.setVisibility(View.GONE);
                initData(1);
                initBabyStat();
            }
        }
    }

    /**
     * Hides the app bar at once, plays a 100 ms fade-out on it and shows the floating back button.
     * A bar that is already gone is left alone, so repeated scroll events do nothing.
     */
    public void addAlphaAnim() {
        if (myWorkAppbar.getVisibility() == View.VISIBLE) {
            myWorkAppbar.setVisibility(View.GONE);
            final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(100);
            iv_back2.setVisibility(View.VISIBLE);
            animation.setAnimationListener(new Animation.AnimationListener() {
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
            myWorkAppbar.startAnimation(animation);
        }
    }

    /**
     * Shows the app bar with a 100 ms fade-in and hides the floating back button when the fade
     * ends. Does nothing if the bar is already visible.
     */
    public void moveAlphaAnim() {
        if (myWorkAppbar.getVisibility() == View.GONE) {
            myWorkAppbar.setVisibility(View.VISIBLE);
            final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_PERMISSION:
                // Only the first result is checked, and an empty array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mListener != null) {
                        mListener.onStoragePermissionSuccess();
                    }
                } else {
                    Toast.makeText(MyWorksActivity.this, "请添加文件读取权限后再尝试!!!", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onDeleted(int type) {
        // Types up to 1 reset the header state: the bar is hidden, the scroll count zeroed and the
        // list sent back to the top. Other types may have shortened the list, so checkLoadMore may
        // pull the next page.
        if (type <= 1) {
            addAlphaAnim();
            scrollLength = 0;
            mRecyclerView.smoothScrollToPosition(0);
        } else {
            checkLoadMore();
        }
    }

    /**
     * Sends the bitmap as a WeChat image message with a 150 × 150 thumbnail. The passed bitmap is
     * recycled after scaling, so the caller must not use it again. The scene is the timeline for
     * the friend circle and a chat otherwise.
     */
    public void sharePic(final int scene, Bitmap thumb) {
        WXImageObject imgObj = new WXImageObject(thumb);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Bitmap myBitmap = Bitmap.createScaledBitmap(thumb, 150, 150, true);
        thumb.recycle();
        msg.thumbData = BitmapUtils.bmpToByteArray(myBitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = scene == WeiXinConfig.SHARE_TO_FRIEND_CIRCLE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Tags the request with the type followed by the current time in milliseconds; a null type
     * gives the time alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
