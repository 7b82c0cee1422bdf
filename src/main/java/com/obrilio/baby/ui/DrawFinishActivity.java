/*
 * Shows a finished drawing with the child's avatar and lets the user go back, go home, open their
 * works, move on to another picture, or share a server-made image of the work to WeChat. Three of
 * the static starters copy the drawing into the static saveBitmap; all of them put the source type
 * and ids in the Intent and then finish the calling screen. onCreate reads those extras, sizes the
 * layout from screen metrics and fills in the avatar and the cover. The source type decides
 * whether stars show, which analytics event back sends, and what the next button does: a new
 * drawing for the same task, a random picture from the server, or the next material of the static
 * mTopicInfo. Moving on loads the picture into an off-screen ImageView and polls for it before
 * handing its bitmap to ColorActivity, while sharing downloads an image into saveBitmap, offers
 * two targets in a popup, and sharePic sends it and then recycles and clears saveBitmap.
 */
package com.obrilio.baby.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.baby.Main2Activity;
import com.obrilio.baby.R;
import com.obrilio.baby.api.ApiConstants;
import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.base.StatusBarActivity;
import com.obrilio.baby.common.http.ApiCallBack;
import com.obrilio.baby.common.http.ApiResponse;
import com.obrilio.baby.common.image.ImageUtil;
import com.obrilio.baby.common.image.SvgSourceRequestHelper;
import com.obrilio.baby.common.networkBroadcastReceiver.NetworkConnectChangedReceiver;
import com.obrilio.baby.common.utils.BitmapUtils;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.common.utils.ToastUtil;
import com.obrilio.baby.common.widgets.popupWindow.PopWinForWXShare;
import com.obrilio.baby.model.QuickPaint;
import com.obrilio.baby.model.TopicInfo;
import com.obrilio.baby.model.TopicMaterials;
import com.obrilio.baby.wxapi.WeiXinConfig;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 作品完成
 */
public class DrawFinishActivity extends StatusBarActivity implements View.OnClickListener {

    /**
     * Intent extra keys read back in onCreate; each starter sets only the keys its source needs,
     * and any int it leaves out reads as 0.
     */
    public static final String BUNDLE_KEY_TYPE = "bundle_key_type";
    public static final String BUNDLE_TASK_ID = "bundle_key_task_id";
    public static final String BUNDLE_TOPIC_ID = "bundle_topic_id";
    public static final String BUNDLE_POSITION = "bundle_position";
    public static final String BUNDLE_WORK_ID = "bundle_work_id";
    /**
     * Source types stored under BUNDLE_KEY_TYPE; only FROM_FREE_DRAW shows the star row, and the
     * type also picks the back event and the branch the next button takes.
     */
    public static final int FROM_FREE_DRAW = 1; //从自由画作品完成跳转
    public static final int FROM_RANDOM_DRAW = 2;//从随机画作品完成跳转
    public static final int FROM_TOPIC_DRAW = 3;//从主题创作作品完成跳转
    public static final int FROM_DINOSAUR_DRAW = 4;//从恐龙主题创作完成跳转

    private int mCurrentType;
    /**
     * Child id read from SPHelper under "kidId", 0 when none is stored; 0 selects the default
     * avatar and is also sent unchanged to quickPaint.
     */
    private int mKidId;
    private int taskId;
    private int topicId;
    private int materialId;
    private int position;
    /**
     * Written by whichever polling runnable is running, from its off-screen ImageView; it stays
     * null until that view has a drawable.
     */
    private BitmapDrawable mBitmapDrawable;
    private String avatarUrl;
    private int workId;

    private ImageView iv_back;
    private ImageView mAvatar;
    private ImageView iv_cover;
    private ImageView iv_complete;
    private LinearLayout ll_option;
    private LinearLayout ll_star;
    private ImageView iv_star_1;
    private ImageView iv_star_2;
    private ImageView iv_star_3;
    private ImageView iv_home;
    private ImageView iv_wechat;
    private ImageView iv_next;
    private RelativeLayout rl_content;
    private FrameLayout fl_cover;
    private TextView tv_share_character;
    private LinearLayout ll_bottom;
    public FrameLayout fl_load;
    public GifImageView iv_load;
    private IWXAPI api;
    /**
     * Static so the topic starter can hand the material list over outside the Intent; only that
     * starter assigns it, so other launches see whatever an earlier topic launch left.
     */
    private static TopicInfo mTopicInfo;
    /**
     * Screen metrics are read once in onCreate from base-class helpers, and every layout size
     * below is derived from them, so they must be set before initView runs.
     */
    private int screenWidth;
    private int screenHeight;

    private float virtualHeight;

    private boolean isLastDraw = false;

    /**
     * Holds the finished drawing between the static starters and onCreate, so the bitmap is never
     * put in an Intent. Because it is static, it keeps its last value across launches until it is
     * replaced, or cleared once shared.
     */
    private static Bitmap saveBitmap;

    /**
     * Needs a non-null bitmap, since it is copied at once into a mutable ARGB_8888 bitmap; with a
     * null activity nothing happens. The caller is finished right after the start, so back from
     * this screen does not return to the drawing screen.
     */
    public static void startFreeDrawFinishActivity(StatusBarActivity mStatusBarActivity,
                                                  Bitmap bitmap, int mTaskId,int workId) {
        if (mStatusBarActivity != null) {
            Intent mIntent = new Intent(mStatusBarActivity, DrawFinishActivity.class);
            mIntent.putExtra(BUNDLE_KEY_TYPE, FROM_FREE_DRAW);
            mIntent.putExtra(BUNDLE_TASK_ID, mTaskId);
            mIntent.putExtra(BUNDLE_WORK_ID,workId);
            saveBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            mStatusBarActivity.startActivity(mIntent);
            mStatusBarActivity.finish();
        }
    }

    /**
     * Marks the source as FROM_RANDOM_DRAW, so the next button fetches a random picture; no task,
     * topic or position is passed, and those read as 0.
     */
    public static void startTopicDrawFinishActivity(StatusBarActivity mStatusBarActivity,
                                                    Bitmap bitmap, int workId) {
        if (mStatusBarActivity != null) {
            Intent mIntent = new Intent(mStatusBarActivity, DrawFinishActivity.class);
            mIntent.putExtra(BUNDLE_KEY_TYPE, FROM_RANDOM_DRAW);
            mIntent.putExtra(BUNDLE_WORK_ID,workId);
            saveBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            mStatusBarActivity.startActivity(mIntent);
            mStatusBarActivity.finish();
        }
    }

    /**
     * Marks the source as FROM_TOPIC_DRAW; position is the index of the just-finished material in
     * topicInfo's list, and the next button opens position + 1. topicInfo goes into the static
     * mTopicInfo instead of the Intent.
     */
    public static void startTopicDrawFinishActivity(StatusBarActivity mStatusBarActivity,
                                                    Bitmap bitmap, int position, int topicId, TopicInfo topicInfo,int workId) {
        if (mStatusBarActivity != null) {
            Intent mIntent = new Intent(mStatusBarActivity, DrawFinishActivity.class);
            mIntent.putExtra(BUNDLE_KEY_TYPE, FROM_TOPIC_DRAW);
            mIntent.putExtra(BUNDLE_TOPIC_ID, topicId);
            mIntent.putExtra(BUNDLE_POSITION, position);
            mIntent.putExtra(BUNDLE_WORK_ID,workId);
            saveBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            mTopicInfo = topicInfo;
            mStatusBarActivity.startActivity(mIntent);
            mStatusBarActivity.finish();
        }
    }

    /**
     * Passes no bitmap and does not touch saveBitmap, so the cover shows whatever it last held
     * (nothing after a share).
     * workId stays 0, which makes the share button stop at the "获取作品信息错误" toast.
     */
    public static void startDinosaurTopicFinishActivity(StatusBarActivity mStatusBarActivity){
        if (mStatusBarActivity != null) {
            Intent mIntent = new Intent(mStatusBarActivity, DrawFinishActivity.class);
            mIntent.putExtra(BUNDLE_KEY_TYPE, FROM_DINOSAUR_DRAW);
            mStatusBarActivity.startActivity(mIntent);
            mStatusBarActivity.finish();
        }
    }

    /**
     * The steps run in order: extras and preferences first, then screen metrics, because initView
     * sizes views from them, then initData, which needs the views initView found; the next and
     * share controls are hidden last, once they exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_finish);

        // A missing type falls back to FROM_FREE_DRAW.
        mCurrentType = getIntent().getIntExtra(BUNDLE_KEY_TYPE, FROM_FREE_DRAW);
        // Task, topic, position and work id fall back to 0 when the starter did not set them; the
        // dinosaur starter sets none of them.
        taskId = getIntent().getIntExtra(BUNDLE_TASK_ID, 0);
        topicId = getIntent().getIntExtra(BUNDLE_TOPIC_ID,0);
        position = getIntent().getIntExtra(BUNDLE_POSITION,0);
        workId = getIntent().getIntExtra(BUNDLE_WORK_ID,0);

        // Registers the app id with the WeChat SDK so that sendReq in sharePic can reach the
        // WeChat client.
        api = WXAPIFactory.createWXAPI(this, WeiXinConfig.Wechat_Appid);
        api.registerApp(WeiXinConfig.Wechat_Appid);
        // The casts rely on the stored values being an int and a String; the defaults give 0 and
        // an empty URL.
        mKidId = (int) SPHelper.getParam(DrawFinishActivity.this, "kidId", 0);
        avatarUrl = (String) SPHelper.getParam(this, "user_avatar_url", "");

        screenWidth = getWindowWidth();
        screenHeight = getHasVirtualKey();
        virtualHeight = getVirtualHeight();

        //修改界面布局
        initView();

        //获取数据
        initData();

        // Hides next when the finished material is the last of the topic, e.g. with 5 materials
        // and position 4; a null mTopicInfo leaves the button visible.
        if (mCurrentType == FROM_TOPIC_DRAW && null != mTopicInfo) {
            if (position == mTopicInfo.getMaterials().size() - 1) {
                iv_next.setVisibility(View.GONE);
            }
        }
        // Without a usable WeChat client the whole bottom share row is hidden.
        if (!isWXAppInstalledAndSupported()) {
            ll_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the loading gif to 170/720 of the window width, e.g. 255 px on a 1080 px wide screen,
     * and shows the overlay; a failed gif decode is only logged and the overlay still appears.
     * Each caller hides fl_load again when its own work ends.
     */
    private void initLoadView() {
        FrameLayout.LayoutParams loadParams = (FrameLayout.LayoutParams) iv_load.getLayoutParams();
        loadParams.width = (int)(getWindowWidth() * 170f / 720);
        loadParams.height = (int) (getWindowWidth() * 170f / 720);
        fl_load.setVisibility(View.VISIBLE);
        try {
            GifDrawable gifDrawable = new GifDrawable( getResources(), R.drawable.refresh );
            iv_load.setImageDrawable(gifDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the stored avatar for a known child and the default picture otherwise, then puts
     * saveBitmap on the cover; a null saveBitmap leaves the cover empty.
     */
    private void initData() {
        //设置头像
        if (mKidId == 0) {
            mAvatar.setImageResource(R.mipmap.user_default_1);
        } else {
            ImageUtil.display(DrawFinishActivity.this,avatarUrl,R.mipmap.user_default_1,mAvatar);
        }
        //设置作品
        iv_cover.setImageBitmap(saveBitmap);

        switch (mCurrentType) {
            case FROM_FREE_DRAW:
                break;
            case FROM_RANDOM_DRAW:

                break;
            case FROM_TOPIC_DRAW:
                break;
        }
    }

    /**
     * Looks up every view, wires the five clickable ones to onClick and then sizes them;
     * reDrawContent must come after the lookups because it edits their layout params.
     */
    private void initView() {
        fl_load = (FrameLayout) findViewById(R.id.fl_load);
        iv_load = (GifImageView) findViewById(R.id.iv_load);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        mAvatar = (ImageView) findViewById(R.id.iv_user_avatar);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        fl_cover = (FrameLayout) findViewById(R.id.fl_cover);
        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        ll_star = (LinearLayout) findViewById(R.id.ll_star);
        iv_star_1 = (ImageView) findViewById(R.id.iv_star_1);
        iv_star_2 = (ImageView) findViewById(R.id.iv_star_2);
        iv_star_3 = (ImageView) findViewById(R.id.iv_star_3);
        iv_complete = (ImageView) findViewById(R.id.iv_complete);
        ll_option = (LinearLayout) findViewById(R.id.ll_option);
        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        iv_wechat = (ImageView) findViewById(R.id.iv_wechat);
        tv_share_character = (TextView) findViewById(R.id.tv_share_character);

        iv_back.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        iv_home.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);

        reDrawContent();
    }

    //竖屏适配方式
    private void redrawContentByVertical() {
        int drawHeight = (int)(screenHeight - virtualHeight);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) fl_cover.getLayoutParams();
        layoutParams1.width = (int) (drawHeight * 478f / 1280);
        layoutParams1.height = (int) (drawHeight * 600f / 1280);

        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) iv_cover.getLayoutParams();
        layoutParams2.width = (int) (drawHeight * 366f / 1280);
        layoutParams2.height = (int) (drawHeight * 488f / 1280);


        if (mCurrentType == FROM_FREE_DRAW){
            redrawStartByVertical();
        } else {
            ll_star.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) iv_complete.getLayoutParams();
        // The negative top margin pulls the completion badge up by 50/1280 of drawHeight, so it
        // overlaps the element above it.
        layoutParams4.setMargins(0, (int) (drawHeight * -50f / 1280), 0, 0);
        layoutParams4.width = (int) (drawHeight * 263f / 1280);
        layoutParams4.height = (int) (drawHeight * 208f / 1280);

        RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) ll_option.getLayoutParams();
        layoutParams5.width = (int) (drawHeight * 478f / 1280);
        layoutParams5.height = (int) (drawHeight * 100f / 1280);

        LinearLayout.LayoutParams layoutParams6 = (LinearLayout.LayoutParams) iv_wechat.getLayoutParams();
        layoutParams6.width = layoutParams6.height = (int) (drawHeight * 88f / 1280);

        LinearLayout.LayoutParams layoutParams7 = (LinearLayout.LayoutParams) tv_share_character.getLayoutParams();
        layoutParams7.setMargins(0, (int) (drawHeight * 30f / 1280), 0, 0);
        layoutParams7.height = (int) (drawHeight * 33f / 1280);
    }

    /**
     * Stars are square at 60/1280 of drawHeight, and the second and third get a left gap of
     * 20/1280; drawHeight 1920 gives 90 px stars 30 px apart.
     */
    private void redrawStartByVertical(){
        int drawHeight = (int)(screenHeight - virtualHeight);
        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) ll_star.getLayoutParams();
        int width = (int) (drawHeight * 60f / 1280);
        layoutParams3.height = width;
        LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) iv_star_1.getLayoutParams();
        layoutParams4.width = width;
        layoutParams4.height = width;

        LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) iv_star_2.getLayoutParams();
        int margin = (int) (drawHeight * 20f / 1280);
        layoutParams5.setMargins(margin, 0, 0, 0);
        layoutParams5.width = width;
        layoutParams5.height = width;

        LinearLayout.LayoutParams layoutParams6 = (LinearLayout.LayoutParams) iv_star_3.getLayoutParams();
        layoutParams6.width = width;
        layoutParams6.height = width;
        layoutParams6.setMargins(margin, 0, 0, 0);
    }

    //按屏幕宽度适配，9:16 且有虚拟键时改用竖屏适配
    private void reDrawContent() {

        // The ratio test is exact, so only sizes that reduce to exactly 9:16, such as 1080 x 1920
        // or 720 x 1280, match, and only when virtualHeight is above 0; every other screen is
        // scaled by width below.
        if (virtualHeight > 0 && screenWidth * 1.0d / screenHeight == 9.0 / 16) {
            redrawContentByVertical();
            return;
        }

        // Sizes are constants from a 720-wide design scaled by screenWidth / 720, and the int
        // casts truncate; on a 1080 px wide screen the frame is 717 x 900 and the cover 549 x 732.
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) fl_cover.getLayoutParams();
        int width1 = (int) (screenWidth * 478f / 720);
        int height1 = (int) (screenWidth * 600f / 720);
        layoutParams1.width = width1;
        layoutParams1.height = height1;

        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) iv_cover.getLayoutParams();
        int width2 = (int) (screenWidth * 366f / 720);
        int height2 = (int) (screenWidth * 488f / 720);
        layoutParams2.width = width2;
        layoutParams2.height = height2;

        // Stars are shown only for free drawing; every other source sets the row to GONE so it
        // takes no space.
        if (mCurrentType == FROM_FREE_DRAW){
            reDrawStar();
        } else {
            ll_star.setVisibility(View.GONE);
        }


        // At 1080 px wide this gives a 394 x 312 badge (394 from truncating 394.5) with a -75 px
        // top margin.
        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) iv_complete.getLayoutParams();
        int width3 = (int) (screenWidth * 263f / 720);
        int height3 = (int) (screenWidth * 208f / 720);
        int margin1 = (int) (screenWidth * -50f / 720);
        layoutParams4.setMargins(0, margin1, 0, 0);
        layoutParams4.width = width3;
        layoutParams4.height = height3;

        RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) ll_option.getLayoutParams();
        int width4 = (int) (screenWidth * 478f / 720);
        int height4 = (int) (screenWidth * 100f / 720);
        layoutParams5.width = width4;
        layoutParams5.height = height4;

        // The share icon stays square, 132 px at 1080 px wide; the label under it gets a 45 px top
        // margin and a 49 px height.
        LinearLayout.LayoutParams layoutParams6 = (LinearLayout.LayoutParams) iv_wechat.getLayoutParams();
        int width5 = (int) (screenWidth * 88f / 720);
        layoutParams6.width = layoutParams6.height = width5;

        LinearLayout.LayoutParams layoutParams7 = (LinearLayout.LayoutParams) tv_share_character.getLayoutParams();
        int margin2 = (int) (screenWidth * 30f / 720);
        int height6 = (int) (screenWidth * 33f / 720);
        layoutParams7.setMargins(0, margin2, 0, 0);
        layoutParams7.height = height6;
    }

    /**
     * Same star sizing as redrawStartByVertical, but from screenWidth over 720, so 1080 px wide
     * gives 90 px stars with 30 px gaps.
     */
    private void reDrawStar(){
        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) ll_star.getLayoutParams();
        int width = (int) (screenWidth * 60f / 720);
        layoutParams3.height = width;
        LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) iv_star_1.getLayoutParams();
        layoutParams4.width = width;
        layoutParams4.height = width;

        LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) iv_star_2.getLayoutParams();
        int margin = (int) (screenWidth * 20f / 720);
        layoutParams5.setMargins(margin, 0, 0, 0);
        layoutParams5.width = width;
        layoutParams5.height = width;

        LinearLayout.LayoutParams layoutParams6 = (LinearLayout.LayoutParams) iv_star_3.getLayoutParams();
        layoutParams6.width = width;
        layoutParams6.height = width;
        layoutParams6.setMargins(margin, 0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by comparing the clicked view with the stored ones; only these five views
        // were given this listener.
        if (v.equals(iv_back)) {
            // Free drawing sends a different event when it started without a task (taskId 0).
            // Topic and dinosaur sources both reach the last branch, which sends topicId as text,
            // "0" for the dinosaur source.
            if (mCurrentType == FROM_FREE_DRAW){
                if (taskId == 0) {
                    MobclickAgent.onEvent(this, "home");
                } else {
                    MobclickAgent.onEvent(this, "back_task");
                }
            } else if (mCurrentType == FROM_RANDOM_DRAW){
                MobclickAgent.onEvent(this, "back_topic_list");
            } else {
                MobclickAgent.onEvent(this, "back_topic", topicId + "");
            }

            // The drawing screen was finished at launch, so back lands on whatever screen lay
            // beneath it.
            onBackPressed();
        } else if (v.equals(iv_home)){
            MobclickAgent.onEvent(this,"home");
            Main2Activity.startMainActivity(DrawFinishActivity.this);
            finish();
        } else if (v.equals(mAvatar)) {
            // Checked before leaving; with no network a toast appears and this screen stays as it
            // is.
            if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
                ToastUtil.showToast(DrawFinishActivity.this, "网络请求失败，请检查您的网络");
                return;
            }
            MobclickAgent.onEvent(DrawFinishActivity.this, "my_work","draw_finish");
            // This screen is not finished here, so back from the works list returns to it.
            MyWorksActivity.startMyPaintActivity(DrawFinishActivity.this);
        } else if (v.equals(iv_next)) {//换一幅
            if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
                ToastUtil.showToast(DrawFinishActivity.this, "网络请求失败，请检查您的网络");
                return;
            }
            if (mCurrentType == FROM_FREE_DRAW) {
                MobclickAgent.onEvent(this, "free_draw_next");
                // Starts a fresh drawing for the same taskId, which is 0 when the drawing had no
                // task.
                DrawingActivity.startDrawingActivity(this, taskId);
                finish();
            } else if (mCurrentType == FROM_RANDOM_DRAW) {//随机画
                MobclickAgent.onEvent(this, "color_draw_next");
                initLoadView();
                // The loader is shown before the request; onFail hides it, while on success it
                // stays up until the polling below ends.
                RestApiAdapter.apiService().quickPaint(mKidId).enqueue(new ApiCallBack<ApiResponse<QuickPaint>>() {
                    @Override
                    public void onSuccess(Call<ApiResponse<QuickPaint>> call, Response<ApiResponse<QuickPaint>> response) {
                        super.onSuccess(call, response);

                        final ImageView imageView = new ImageView(DrawFinishActivity.this);
                        // topicId and materialId are overwritten with the new picture's ids before
                        // the picture has loaded.
                        topicId = response.body().data.getTopicId();
                        materialId = response.body().data.getMaterialId();
                        // The ImageView is never attached to a layout; it only receives the loaded
                        // drawable so the poll can read it.
                        SvgSourceRequestHelper.getHelper().display(imageView, response.body().data.getFilePath());
                        // Polls every 500 ms until display has set a drawable or the screen is
                        // left, with the first check after 1 ms; after about 5 s with none (a
                        // failed load) the loader is hidden. The cast assumes that drawable is
                        // a BitmapDrawable.
                        final Handler handler = new Handler();
                        // 轮询直到图片加载完成
                        handler.postDelayed(new Runnable() {
                            private int tries = 0;

                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                mBitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                                // tries counts only the checks that find no drawable; on the
                                // eleventh the loader is hidden and nothing is posted again, so no
                                // ColorActivity starts and this screen stays.
                                if (null == mBitmapDrawable && ++tries > 10) {
                                    fl_load.setVisibility(View.GONE);
                                } else if (null == mBitmapDrawable) {
                                    handler.postDelayed(this, 500);
                                } else {
                                    handler.removeCallbacks(this);
                                    fl_load.setVisibility(View.GONE);
                                    // The ids are read again from the response the callback
                                    // captured, so they match the ones stored above.
                                    ColorActivity.startColorActivity(DrawFinishActivity.this, mBitmapDrawable.getBitmap(),
                                            response.body().data.getTopicId(), response.body().data.getMaterialId());
                                    finish();
                                }
                            }
                        }, 1);
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                        fl_load.setVisibility(View.GONE);
                    }
                });
            } else if (mCurrentType == FROM_TOPIC_DRAW) {
                MobclickAgent.onEvent(this, "color_draw_next");
                // With no topic data the button does nothing at all, not even showing the loader.
                if (null != mTopicInfo) {
                    initLoadView();
                    List<TopicMaterials> materialList = mTopicInfo.getMaterials();
                    // The next material sits at position + 1; when position is already at or past
                    // the last index nothing loads and the loader is hidden straight away.
                    if (position < materialList.size() - 1) {
                        final TopicMaterials mTopicMaterials = materialList.get(position + 1);
                        final ImageView imageView = new ImageView(DrawFinishActivity.this);
                        SvgSourceRequestHelper.getHelper().display(imageView, mTopicMaterials.getFilePath());
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            private int tries = 0;

                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                mBitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                                if (null == mBitmapDrawable && ++tries > 10) {
                                    fl_load.setVisibility(View.GONE);
                                } else if (null == mBitmapDrawable) {
                                    handler.postDelayed(this, 500);
                                } else {
                                    handler.removeCallbacks(this);
                                    fl_load.setVisibility(View.GONE);
                                    fl_load.setVisibility(View.GONE);
                                    // Passes position + 1, so the following finish screen counts
                                    // from the material just opened, with the same topic id and
                                    // list.
                                    ColorActivity.startColorActivity(DrawFinishActivity.this, mBitmapDrawable.getBitmap(), position + 1, topicId, mTopicMaterials.getId(), mTopicInfo);
                                    finish();
                                }
                            }
                        },1);
                    } else {
                        fl_load.setVisibility(View.GONE);
                    }
                }
            } else if (mCurrentType == FROM_DINOSAUR_DRAW){//恐龙主题创作
                MobclickAgent.onEvent(this, "color_draw_next");

            }
        } else if (v.equals(iv_wechat)) {
            // Sharing needs a network and a nonzero workId; if either is missing a toast appears
            // and no request is sent.
            if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
                ToastUtil.showToast(DrawFinishActivity.this, "网络请求失败，请检查您的网络");
                return;
            } else if (workId == 0){
                ToastUtil.showToast(DrawFinishActivity.this, "获取作品信息错误");
                return;
            }
            try {
                GifDrawable gifDrawable = new GifDrawable( getResources(), R.drawable.refresh );
                iv_load.setImageDrawable(gifDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fl_load.setVisibility(View.VISIBLE);
            // The request URL is the host from ApiConstants plus a share path carrying workId,
            // e.g. workId 42 gives the host followed by "/Huaban/shareImage?workId=42".
            RestApiAdapter.apiService().getShareImg(ApiConstants.ApiUrl.getHost() + "/Huaban/shareImage?workId=" + workId).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The loader is hidden first, so it is off after every outcome below.
                    fl_load.setVisibility(View.GONE);
                    // A refused request (not 2xx) carries no body.
                    if (response.body() == null) {
                        ToastUtil.showToast(DrawFinishActivity.this,"图片获取失败");
                        return;
                    }
                    try {
                        // bytes() reads the whole body into memory; an empty body shows neither
                        // the popup nor a toast.
                        byte[] bytes = response.body().bytes();
                        if (bytes.length != 0) {
                            // This replaces the static saveBitmap with the server's image; the
                            // cover keeps the bitmap it was given in initData, and sharePic sends
                            // this new one.
                            saveBitmap = BitmapFactory.decodeByteArray(bytes, 0 , bytes.length);
                            // A body that is no picture, such as the server's error message, has
                            // nothing to share.
                            if (saveBitmap == null) {
                                ToastUtil.showToast(DrawFinishActivity.this,"图片获取失败");
                                return;
                            }
                            PopWinForWXShare.Builder builder = new PopWinForWXShare.Builder(DrawFinishActivity.this)
                                    .setRadius(8)//设置弹窗圆角半径
                                    .setShowAtLocationType(0)//设置显示的类型
                                    .setOutSideClickable(true);
                            builder.setFriendCircle("分享到朋友圈");
                            builder.setFriend("分享给好友");
                            // The popup is anchored at the share button; each option shares to its
                            // own scene and then closes the popup.
                            final PopWinForWXShare popWinForWXShare = builder.show(iv_wechat);
                            popWinForWXShare.getFriendCircle().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    sharePic(WeiXinConfig.SHARE_TO_FRIEND_CIRCLE);
                                    popWinForWXShare.dismiss();
                                }
                            });
                            popWinForWXShare.getFriend().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    sharePic(WeiXinConfig.SHARE_TO_FRIEND);
                                    popWinForWXShare.dismiss();
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.showToast(DrawFinishActivity.this,"图片获取失败");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Called when no response arrived, for example on a network error; the loader
                    // is hidden as in onResponse.
                    ToastUtil.showToast(DrawFinishActivity.this,"图片获取失败");
                    fl_load.setVisibility(View.GONE);
                }
            });
        }
    }

    //分享图片到微信，2 为朋友圈，其他为好友
    private void sharePic(int scene) {
        WXImageObject imgObj = new WXImageObject(saveBitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail is scaled before the recycle because createScaledBitmap reads saveBitmap's
        // pixels; once recycled, that bitmap cannot be drawn again.
        Bitmap thumpBmp = Bitmap.createScaledBitmap(saveBitmap, 150, 150, true);
        saveBitmap.recycle();
        // A later launch must not show the recycled bitmap.
        saveBitmap = null;
        msg.thumbData = BitmapUtils.bmpToByteArray(thumpBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request with "img" followed by the current time in milliseconds, so each send
        // gets its own transaction string.
        req.transaction = buildTransaction("img");
        req.message = msg;
        // Any scene value other than SHARE_TO_FRIEND_CIRCLE sends the image to a chat.
        req.scene = scene == WeiXinConfig.SHARE_TO_FRIEND_CIRCLE ?
                SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * With a null type the result is only the millisecond digits; otherwise the type comes first
     * and the time is appended after it.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

}
