/*
 * Hosts a two-page gallery screen: a toolbar scaled to the window width, a radio group and a
 * swipeable pager kept on the same page index, and a no-network panel. onCreate reads the kid id
 * and avatar URL from shared preferences, registers with WeChat and wires the views. It builds the
 * two fragments only if a network is present; otherwise the reload button repeats that check.
 * Tapping the toolbar title asks the fragment on the current page to recycleTop, and the public
 * sharePic sends a bitmap to WeChat as an image message.
 */
package com.obrilio.baby.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.baby.R;
import com.obrilio.baby.adapter.GalleryViewPagerAdapter;
import com.obrilio.baby.base.StatusBarActivity;
import com.obrilio.baby.common.image.ImageUtil;
import com.obrilio.baby.common.networkBroadcastReceiver.NetworkConnectChangedReceiver;
import com.obrilio.baby.common.utils.BitmapUtils;
import com.obrilio.baby.common.utils.DisplayUtils;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.common.utils.ToastUtil;
import com.obrilio.baby.common.widgets.MyViewPager;
import com.obrilio.baby.wxapi.WeiXinConfig;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GalleryActivity extends StatusBarActivity implements View.OnClickListener {
    private FrameLayout mToolBar;
    private ImageView iv_back;
    private TextView tv_gallery;
    private ImageView iv_baby_avatar;
    private ImageView iv_baby_avatar_bg;
    public ImageView iv_thumb_up;
    private RadioGroup rg_gallery;
    private MyViewPager mGalleryViewPager;
    private BrushFragment mBrushFragment;
    private PaintingFragment mPaintingFragment;
    private GalleryViewPagerAdapter mViewPagerAdapter;
    /**
     * Index of the page shown, 0 for the brush fragment and 1 for the painting fragment; both the
     * pager and radio listeners update it, and the title tap reads it.
     */
    private int mCurrentPosition = 0;
    private IWXAPI api;
    private int screenWidth;
    /**
     * Read from preferences, 0 when no kid id is stored.
     */
    private int mKidId;
    private String avatarUrl;

    private ImageView mNoWorkBack;
    private ImageView mReLoad;
    private RelativeLayout noNetworkView;
    /**
     * Set only by initLoadView, so it is null until that method has run.
     */
    public FrameLayout fl_load;
    public GifImageView iv_load;

    public static void startGalleryActivity(Context context) {
        context.startActivity(new Intent(context, GalleryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // Must be measured before initToolBar, since redrawToolBar sizes every toolbar view from
        // it.
        screenWidth = getWindowWidth();

        mKidId = (Integer) SPHelper.getParam(this, "kidId", 0);
        avatarUrl = (String) SPHelper.getParam(this, "user_avatar_url", "");

        //注册到微信
        api = WXAPIFactory.createWXAPI(this, WeiXinConfig.Wechat_Appid);
        // The api created here is kept for sharePic to send requests through.
        api.registerApp(WeiXinConfig.Wechat_Appid);

        initNoNetView();
        initToolBar();
        // Runs after initToolBar because it reads iv_baby_avatar, which initToolBar looks up.
        initBaby();
        initRadioGroup();
        // The pager must exist before initFragment attaches an adapter to it.
        initViewPager();
        //判断当前网络
        int networkState = getCurrentNetworkState();
        // Without a network the fragments are not created, so mBrushFragment and mPaintingFragment
        // stay null until a reload succeeds.
        if (networkState == NetworkConnectChangedReceiver.NETWORK_NONE) {
            noNetworkView.setVisibility(View.VISIBLE);
        } else {
            noNetworkView.setVisibility(View.GONE);
            initFragment();
        }
    }

    private void initNoNetView() {
        noNetworkView = (RelativeLayout) findViewById(R.id.no_network);
        mNoWorkBack = (ImageView) findViewById(R.id.iv_net_back);
        mReLoad = (ImageView) findViewById(R.id.iv_re_load);

        mNoWorkBack.setOnClickListener(this);
        mReLoad.setOnClickListener(this);
    }

    public void initLoadView() {
        fl_load = (FrameLayout) findViewById(R.id.fl_load);
        iv_load = (GifImageView) findViewById(R.id.iv_load);

        FrameLayout.LayoutParams loadParams = (FrameLayout.LayoutParams) iv_load.getLayoutParams();
        // Square spinner at 170/720 of the window width, e.g. a 1080 px window gives 1080 * 170 /
        // 720 = 255 px per side.
        loadParams.width = (int) (getWindowWidth() * 170 / 720f);
        loadParams.height = (int) (getWindowWidth() * 170 / 720f);

        fl_load.setVisibility(View.VISIBLE);
        // If the GIF cannot be loaded the error is only printed, and the overlay stays visible
        // without the animation.
        try {
            GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.refresh);
            iv_load.setImageDrawable(gifFromResource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBaby() {
        // A null or empty stored URL falls back to the bundled default avatar.
        if (TextUtils.isEmpty(avatarUrl)) {
            iv_baby_avatar.setImageResource(R.mipmap.user_default_1);
        } else {
            ImageUtil.display(this, avatarUrl, iv_baby_avatar);
        }
    }

    private void initFragment() {
        //初始化fragment
        mBrushFragment = new BrushFragment();
        mPaintingFragment = new PaintingFragment();

        mViewPagerAdapter = new GalleryViewPagerAdapter(getSupportFragmentManager());
        mGalleryViewPager.setAdapter(mViewPagerAdapter);
        mViewPagerAdapter.addFragment(mBrushFragment);
        mViewPagerAdapter.addFragment(mPaintingFragment);
        // Start on the brush page, index 0, matching the first radio button.
        mGalleryViewPager.setCurrentItem(0);
    }

    private void initViewPager() {
        mGalleryViewPager = (MyViewPager) findViewById(R.id.gallery_viewPager);
        mGalleryViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The bound check skips a page index with no matching radio button; clicking the
                // button makes the group show the selection, and its listener then points the
                // pager at the page already shown.
                if (rg_gallery != null && rg_gallery.getChildCount() > position) {
                    rg_gallery.getChildAt(position).performClick();
                }
                mCurrentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initRadioGroup() {
        rg_gallery = (RadioGroup) findViewById(R.id.rg_gallery);
        rg_gallery.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) rg_gallery.findViewById(checkedId);
                // The page index is the button's position in the group, so the radio buttons must
                // be in the same order as the fragments added in initFragment.
                int currentPosition = rg_gallery.indexOfChild(radioButton);
                // initRadioGroup runs before initViewPager in onCreate, so the pager can still be
                // null here.
                if (mGalleryViewPager != null) {
                    mGalleryViewPager.setCurrentItem(currentPosition);
                }
                mCurrentPosition = currentPosition;
            }
        });
    }

    private void initToolBar() {
        mToolBar = (FrameLayout) findViewById(R.id.rl_toolbar);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_gallery = (TextView) findViewById(R.id.tv_gallery);
        iv_baby_avatar = (ImageView) findViewById(R.id.iv_baby_avatar);
        iv_baby_avatar_bg = (ImageView) findViewById(R.id.iv_baby_avatar_bg);
        iv_thumb_up = (ImageView) findViewById(R.id.iv_thumb_up);

        // Called after all toolbar views are found, since it resizes each of them.
        redrawToolBar();

        //点击事件
        iv_back.setOnClickListener(this);
        tv_gallery.setOnClickListener(this);
        iv_baby_avatar_bg.setOnClickListener(this);
    }

    private void redrawToolBar() {
        LinearLayout.LayoutParams toolBarParams = (LinearLayout.LayoutParams) mToolBar.getLayoutParams();
        // Every size is a fraction of a 720-wide design scaled to screenWidth; at 1080 px the bar
        // is 1080 * 128 / 720 = 192 px high.
        int height = (int) (screenWidth * 128 / 720f);
        toolBarParams.height = height;

        //返回按钮
        FrameLayout.LayoutParams backParams = (FrameLayout.LayoutParams) iv_back.getLayoutParams();
        // At 1080 px the button is 132 px square, 33 px from the top and 27 px from the left.
        int backImgWidth = (int) (screenWidth * 88 / 720f);
        int backMarginTop = (int) (screenWidth * 22 / 720f);
        int backMarginLeft = (int) (screenWidth * 18 / 720f);
        int backMarginRight = 0;
        int backMarginBottom = 0;
        backParams.setMargins(backMarginLeft, backMarginTop, backMarginRight, backMarginBottom);
        backParams.width = backImgWidth;
        backParams.height = backImgWidth;

        //标题
        float density = height / DisplayUtils.dip2px(64);
        tv_gallery.setTextSize(density * 21);

        //宝贝头像
        FrameLayout.LayoutParams albumParams = (FrameLayout.LayoutParams) iv_baby_avatar.getLayoutParams();
        // The avatar (68/720) sits inside its background (80/720); the background's top and right
        // margins are each 6/720 smaller, which centres the avatar within it.
        int ivAlbumWidth = (int) (screenWidth * 68 / 720f);
        int ivAlbumMarginTop = (int) (screenWidth * 28 / 720f);
        int ivAlbumMarginRight = (int) (screenWidth * 29 / 720f);
        int ivAlbumMarginBottom = 0;
        int ivAlbumMarginLeft = 0;
        albumParams.setMargins(ivAlbumMarginLeft, ivAlbumMarginTop, ivAlbumMarginRight, ivAlbumMarginBottom);
        albumParams.width = ivAlbumWidth;
        albumParams.height = ivAlbumWidth;

        //布局参数头像背景
        FrameLayout.LayoutParams albumBgParams = (FrameLayout.LayoutParams) iv_baby_avatar_bg.getLayoutParams();
        int ivAlbumBgWidth = (int) (screenWidth * 80 / 720f);
        int ivAlbumBgMarginTop = (int) (screenWidth * 22 / 720f);
        int ivAlbumBgMarginRight = (int) (screenWidth * 23 / 720f);
        int ivAlbumBgMarginBottom = 0;
        int ivAlbumBgMarginLeft = 0;
        albumBgParams.setMargins(ivAlbumBgMarginLeft, ivAlbumBgMarginTop, ivAlbumBgMarginRight, ivAlbumBgMarginBottom);
        albumBgParams.width = ivAlbumBgWidth;
        albumBgParams.height = ivAlbumBgWidth;
    }

    @Override
    public void onClick(View v) {
        // The avatar background, not the avatar itself, is the click target; it logs an analytics
        // event and opens the works screen.
        if (v.equals(iv_baby_avatar_bg)) {
            MobclickAgent.onEvent(this, "my_work");
            MyWorksActivity.startMyPaintActivity(this);
        } else if (v.equals(iv_back) || v.equals(mNoWorkBack)) {
            MobclickAgent.onEvent(this, "home");
            onBackPressed();
        } else if (v.equals(tv_gallery)) {
            // fragments only exist once the network check has passed
            if (mCurrentPosition == 0) {
                if (mBrushFragment != null) {
                    mBrushFragment.recycleTop();
                }
            } else if (mCurrentPosition == 1) {
                if (mPaintingFragment != null) {
                    mPaintingFragment.recycleTop();
                }
            }
        } else if (v.equals(mReLoad)) {
            // Reload repeats the network check from onCreate; on success the fragments are built
            // for the first time.
            int networkState = getCurrentNetworkState();
            if (networkState == NetworkConnectChangedReceiver.NETWORK_NONE) {
                ToastUtil.showToast(this, "网络请求失败，请检查您的网络");
                noNetworkView.setVisibility(View.VISIBLE);
            } else {
                noNetworkView.setVisibility(View.GONE);
                initFragment();
            }
        }
    }

    public void sharePic(int flag, Bitmap thumbBitmap) {
        WXImageObject imgObj = new WXImageObject(thumbBitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The 150x150 thumbnail is made before the source bitmap is recycled, so callers must not
        // use the bitmap they passed once this returns.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumbBitmap, 150, 150, true);
        thumbBitmap.recycle();
        msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // Only SHARE_TO_FRIEND_CIRCLE posts to the timeline; any other flag sends to a chat
        // session.
        req.scene = flag == WeiXinConfig.SHARE_TO_FRIEND_CIRCLE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Returns the type followed by the current time in milliseconds, such as "img" and then
        // the millis digits, or the digits alone when type is null; sharePic uses it to tag the
        // request.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
