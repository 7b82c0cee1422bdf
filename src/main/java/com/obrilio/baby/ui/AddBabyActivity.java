/*
 * Lets the user create a new baby profile or edit an existing one, then hands off to the home
 * screen or the works screen. onCreate reads the mode and optional Baby from the Intent, measures
 * the screen, and initView builds and scales the form. Picking an avatar goes camera or gallery,
 * then crop, then uploadAvatar, which stores the server's relative path in avatar_url. Pressing
 * the draw button checks the form and sends it with addBaby. While a request runs, the loading
 * overlay fl_load is shown and fl_content stops taking clicks; both callbacks undo this.
 */
package com.obrilio.baby.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.kevin.crop.UCrop;
import com.obrilio.baby.Main2Activity;
import com.obrilio.baby.R;
import com.obrilio.baby.api.ApiConstants;
import com.obrilio.baby.api.OkHttpHeaderInterceptor;
import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.base.StatusBarActivity;
import com.obrilio.baby.common.http.ApiCallBack;
import com.obrilio.baby.common.http.ApiResponse;
import com.obrilio.baby.common.image.ImageUtil;
import com.obrilio.baby.common.networkBroadcastReceiver.NetworkConnectChangedReceiver;
import com.obrilio.baby.common.utils.DisplayUtils;
import com.obrilio.baby.common.utils.NetworkAvailableUtils;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.common.utils.ToastUtil;
import com.obrilio.baby.common.widgets.Blur.BlurPopWinWithNOButton;
import com.obrilio.baby.draw.StorageInSDCard;
import com.obrilio.baby.model.AddBabySuccess;
import com.obrilio.baby.model.Baby;
import com.obrilio.baby.model.UploadAvatar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Handles its own clicks through onClick, which dispatches by comparing the clicked view with each
 * field.
 */
public class AddBabyActivity extends StatusBarActivity implements View.OnClickListener {

    /**
     * Animated spinner inside fl_load; addBaby and uploadAvatar load the refresh GIF into it
     * before each request.
     */
    private GifImageView iv_load;


    private LinearLayout ll_baby_info;
    private EditText mNickname;
    private LinearLayout ll_baby_gender;
    private LinearLayout ll_girl;
    private LinearLayout ll_boy;
    private TextView mDraw;
    private Button btn_not_set;
    private FrameLayout fl_content;
    private FrameLayout fl_load;
    private ImageView iv_upload_avatar;
    private LinearLayout ll_baby_nickname;
    private ImageView iv_boy;
    private ImageView iv_girl;
    private TextView tv_boy;
    private TextView tv_girl;
    private LinearLayout ll_content;
    private TextView tv_add_baby;
    private TextView tv_add_baby_des;
    /**
     * Fixed cache file that every crop writes to, so each new crop overwrites the previous one.
     */
    private Uri mDestinationUri;

    /**
     * Avatar path relative to the API host, not a full URL; it is sent as-is to saveBaby and has
     * the host put back in front when stored after success.
     */
    private String avatar_url;
    public static final String BUNDLE_KEY_TYPE = "bundle_key_type";
    private static final String BUNDLE_BABY_KEY = "bundle_baby";
    public static final int TYPE_ADD_BABY = 0;
    public static final int TYPE_EDIT_BABY = 1;
    /**
     * Set from the Intent in onCreate; it picks where the user goes after saving or skipping, and
     * which analytics event is logged.
     */
    private int mCurrentType;
    /**
     * 0 means no gender chosen yet; the draw button refuses to submit while it is 0.
     */
    private int gender = 0;//1:男孩，2:女孩
    private String babyNickname;
    private String birth;
    private Baby mBaby;
    private TextView mBirthday;

    /**
     * Shared popup builder; each validation failure sets its own title and content and then shows
     * it.
     */
    private BlurPopWinWithNOButton.Builder blurBuilder;
    private int screenWidth;
    private int screenHeight;
    /**
     * A value above 0 makes redrawView scale by screen height instead of width.
     */
    private int virtualHeight;
    /**
     * Lower and upper bounds of the birthday picker; the upper bound is fixed when the activity is
     * created.
     */
    private Calendar startDate, endDate;
    /**
     * Date the picker opens on: today in add mode, the stored birthday in edit mode, and
     * afterwards the last date picked.
     */
    private Calendar selectedDate;

    /**
     * @param activity 当前Activity
     * @param baby 当为编辑模式，为修改的宝宝；当为添加模式，为null;
     */
    public static void startAddBabyActivity(Context activity, Baby baby) {
        // Always starts in edit mode, even with a null baby; the null case is told apart later
        // through mBaby, and only the analytics event differs here.
        if (activity != null) {
            Intent intent = new Intent(activity, AddBabyActivity.class);
            intent.putExtra(BUNDLE_KEY_TYPE, TYPE_EDIT_BABY);
            if (baby != null) {
                intent.putExtra(BUNDLE_BABY_KEY, baby);
                MobclickAgent.onEvent(activity,"edit_baby_info");
            } else {
                MobclickAgent.onEvent(activity,"add_baby_info");
            }
            activity.startActivity(intent);
        }
    }

    /**
     * Starts in add mode with no Baby extra, so mBaby stays null and addBaby is called with kid id
     * 0.
     */
    public static void startAddBabyActivity(Context activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, AddBabyActivity.class);
            intent.putExtra(BUNDLE_KEY_TYPE, TYPE_ADD_BABY);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_baby);
        // The crop output goes to app cache, so no storage permission is needed to write it.
        mDestinationUri = Uri.fromFile(new File(getCacheDir(), "cropImage.jpeg"));
        mBaby = (Baby) getIntent().getSerializableExtra(BUNDLE_BABY_KEY);
        // If the type extra is absent, the mode falls back to add.
        mCurrentType = getIntent().getIntExtra(BUNDLE_KEY_TYPE, TYPE_ADD_BABY);
        startDate = Calendar.getInstance();
        // Calendar months count from zero, so month index 0 here is January.
        startDate.set(2000, 0, 1);

        endDate = Calendar.getInstance();
        endDate.setTime(new Date());

        selectedDate = Calendar.getInstance();

        // The screen sizes must be known before initView, because redrawView and initLoadView read
        // them.
        screenWidth = getWindowWidth();
        screenHeight = getWindowHeight();
        virtualHeight = getVirtualHeight();
        // initView reads mBaby and writes selectedDate, so both must be set up before this call.
        initView();
        initPopupWindowWithNoButton();
    }

    /**
     * Sets up the popup once; only its title and content change between uses.
     */
    private void initPopupWindowWithNoButton() {
        blurBuilder = new BlurPopWinWithNOButton.Builder(this)
                .setRadius(8)
                .setShowAtLocationType(0)
                .setShowCloseButton(true)
                .setOutSideClickable(true);
    }

    /**
     * Finds the views, wires the click listeners, scales the layout, and then fills the form from
     * mBaby when there is one.
     */
    private void initView() {
        fl_content = (FrameLayout) findViewById(R.id.fl_content);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        tv_add_baby = (TextView) findViewById(R.id.tv_add_baby);
        tv_add_baby_des = (TextView) findViewById(R.id.tv_add_baby_des);
        ll_baby_info = (LinearLayout) findViewById(R.id.ll_baby_info);
        ll_baby_nickname = (LinearLayout) findViewById(R.id.ll_baby_nickname);
        mNickname = (EditText) findViewById(R.id.ed_baby_nickname);
        mBirthday = (TextView) findViewById(R.id.tv_baby_birth);
        iv_upload_avatar = (ImageView) findViewById(R.id.iv_upload_avatar);
        iv_upload_avatar.setOnClickListener(this);
        ll_baby_gender = (LinearLayout) findViewById(R.id.ll_baby_gender);
        ll_boy = (LinearLayout) findViewById(R.id.ll_boy);
        ll_boy.setOnClickListener(this);
        iv_boy = (ImageView) findViewById(R.id.iv_boy);
        tv_boy = (TextView) findViewById(R.id.tv_boy);
        ll_girl = (LinearLayout) findViewById(R.id.ll_girl);
        ll_girl.setOnClickListener(this);
        iv_girl = (ImageView) findViewById(R.id.iv_girl);
        tv_girl = (TextView) findViewById(R.id.tv_girl);
        mDraw = (TextView) findViewById(R.id.iv_start_draw);
        mDraw.setOnClickListener(this);
        btn_not_set = (Button) findViewById(R.id.btn_not_set);
        btn_not_set.setOnClickListener(this);
        fl_load = (FrameLayout) findViewById(R.id.fl_load);
        redrawView();
        initLoadView();

        mBirthday.setOnClickListener(this);

        // In edit mode the form starts filled in, so the draw button passes the avatar and gender
        // checks without new input.
        if (mBaby != null) {
            tv_add_baby.setText("设置宝宝信息");
            tv_add_baby_des.setText("获得适合宝宝年龄的素材");
            mDraw.setText("确认修改");
            ImageUtil.displayCircle(this, mBaby.getAvatar(), iv_upload_avatar);
            // Cuts the host off the stored avatar URL, keeping its leading slash; for example,
            // host + "/img/a.jpg" becomes "/img/a.jpg", the same form that uploadAvatar stores.
            avatar_url = mBaby.getAvatar().replace(ApiConstants.ApiUrl.getHost() + "/", "/");
            if (mBaby.getGender() == 1) {
                iv_boy.setImageResource(R.mipmap.btn_boy_selected);
                iv_girl.setImageResource(R.mipmap.btn_girl_default);
                gender = 1;
                tv_boy.setTextColor(Color.parseColor("#9CE8FF"));
                tv_girl.setTextColor(Color.parseColor("#999999"));
            } else {
                iv_boy.setImageResource(R.mipmap.btn_boy_default);
                iv_girl.setImageResource(R.mipmap.btn_girl_selected);
                gender = 2;
                tv_girl.setTextColor(Color.parseColor("#FF9797"));
                tv_boy.setTextColor(Color.parseColor("#999999"));
            }
            mNickname.setText(mBaby.getNickname());
            mNickname.setSelection(mNickname.getText().length());
            babyNickname = mBaby.getNickname();
            birth = mBaby.getBirth();
            mBirthday.setText(birth);
            // The birthday is expected as year-month-day with dashes, the format that getTime
            // produces; the month is lowered by one for Calendar, so "03" becomes index 2.
            String[] split = birth.split("-");
            selectedDate.set(Integer.parseInt(split[0]), Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]));
        } else {
            tv_add_baby.setText("添加宝宝");
            tv_add_baby_des.setText("让宝宝拥有独特身份");
            mDraw.setText("开始画画");
            selectedDate.setTime(new Date());
        }
    }

    /**
     * Same layout as redrawView, but every size is screenHeight times a factor over 1280; for
     * example, a height of 1920 gives padding 1920*40/1280 = 60.
     */
    private void redrawVertical() {
        FrameLayout.LayoutParams fl_container_params = (FrameLayout.LayoutParams) fl_content.getLayoutParams();
        // The padding also sets the side margins, half of it as a negative top margin, and the
        // text scale below.
        int padding = (int) (screenHeight * 40 / 1280f);
        // Example: a height of 1920 gives 1920*827/1280 = 1240.5, cut down to 1240 by the int
        // cast.
        fl_container_params.height = (int) (screenHeight * 827 / 1280f);
        fl_container_params.setMargins(padding, -padding / 2, padding, 0);


        FrameLayout.LayoutParams ll_content_params = (FrameLayout.LayoutParams) ll_content.getLayoutParams();
        ll_content_params.setMargins(padding, (int) (screenHeight * 167 / 1280f), padding, 0);

        // The text scale is the padding divided by 20dp in pixels. When the padding equals 20dp, it
        // is 1 and the texts keep their 18, 12 and 14 sizes.
        float textScale = padding / DisplayUtils.dip2px(20f);
        tv_add_baby.setTextSize(18 * textScale);
        tv_add_baby_des.setTextSize(12 * textScale);

        LinearLayout.LayoutParams ll_baby_info_params = (LinearLayout.LayoutParams) ll_baby_info.getLayoutParams();
        int h5 = (int) (screenHeight * 196 / 1280f);
        int mt5 = (int) (screenHeight * 66 / 1280f);
        ll_baby_info_params.height = h5;
        ll_baby_info_params.setMargins(0, mt5, 0, 0);

        LinearLayout.LayoutParams ll_baby_nickname_params = (LinearLayout.LayoutParams) ll_baby_nickname.getLayoutParams();
        ll_baby_nickname_params.setMargins(0, 0, padding, 0);

        LinearLayout.LayoutParams nickname_params = (LinearLayout.LayoutParams) mNickname.getLayoutParams();
        int h4 = (int) (screenHeight * 88 / 1280f);
        nickname_params.height = h4;
        mNickname.setTextSize(14 * textScale);

        LinearLayout.LayoutParams birth_params = (LinearLayout.LayoutParams) mBirthday.getLayoutParams();
        birth_params.height = h4;
        int mt4 = (int) (screenHeight * 10 / 1280f);
        birth_params.setMargins(0, mt4, 0, 0);
        mBirthday.setTextSize(14 * textScale);

        LinearLayout.LayoutParams upload_avatar_params = (LinearLayout.LayoutParams) iv_upload_avatar.getLayoutParams();
        int w3 = (int) (screenHeight * 150 / 1280f);
        upload_avatar_params.width = upload_avatar_params.height = w3;

        LinearLayout.LayoutParams baby_gender_params = (LinearLayout.LayoutParams) ll_baby_gender.getLayoutParams();
        int h3 = (int) (screenHeight * 90 / 1280f);
        int mt3 = (int) (screenHeight * 28 / 1280f);
        baby_gender_params.height = h3;
        baby_gender_params.setMargins(0, mt3, 0, 0);

        // Each gender icon is as wide as the gender row is tall (h3), and is pulled left by mr2
        // through a negative left margin.
        LinearLayout.LayoutParams iv_boy_params = (LinearLayout.LayoutParams) iv_boy.getLayoutParams();
        int mr2 = (int) (screenHeight * 26 / 1280f);
        iv_boy_params.width = h3;
        iv_boy_params.setMargins(-mr2, 0, 0, 0);
        tv_boy.setTextSize(14 * textScale);

        LinearLayout.LayoutParams iv_girl_params = (LinearLayout.LayoutParams) iv_girl.getLayoutParams();
        iv_girl_params.width = h3;
        iv_girl_params.setMargins(-mr2, 0, 0, 0);
        tv_girl.setTextSize(14 * textScale);

        LinearLayout.LayoutParams draw_params = (LinearLayout.LayoutParams) mDraw.getLayoutParams();
        int h2 = (int) (screenHeight * 120 / 1280f);
        int mt2 = (int) (screenHeight * 44 / 1280f);
        draw_params.height = h2;
        draw_params.setMargins(0, mt2, 0, 0);
    }

    /**
     * Sets every size as screenWidth times a design value over 720, so on a 720-wide screen each
     * size equals its literal; on a 1080-wide screen padding is 60 and the container height is
     * 1240.
     */
    private void redrawView() {
        // When virtualHeight is positive, the height-based version is used instead and this method
        // stops here.
        if (virtualHeight > 0) {
            redrawVertical();
            return;
        }
        FrameLayout.LayoutParams fl_container_params = (FrameLayout.LayoutParams) fl_content.getLayoutParams();
        int padding = (int) (screenWidth * 40 / 720f);
        fl_container_params.height = (int) (screenWidth * 827 / 720f);
        fl_container_params.setMargins(padding, -padding / 2, padding, 0);

        FrameLayout.LayoutParams ll_content_params = (FrameLayout.LayoutParams) ll_content.getLayoutParams();
        ll_content_params.setMargins(padding, (int) (screenWidth * 167 / 720f), padding, 0);

        // Same text-scale rule as in redrawVertical, but with the width-based padding.
        float textScale = padding / DisplayUtils.dip2px(20f);
        tv_add_baby.setTextSize(18 * textScale);
        tv_add_baby_des.setTextSize(12 * textScale);

        LinearLayout.LayoutParams ll_baby_info_params = (LinearLayout.LayoutParams) ll_baby_info.getLayoutParams();
        int h5 = (int) (screenWidth * 196 / 720f);
        int mt5 = (int) (screenWidth * 66 / 720f);
        ll_baby_info_params.height = h5;
        ll_baby_info_params.setMargins(0, mt5, 0, 0);

        LinearLayout.LayoutParams ll_baby_nickname_params = (LinearLayout.LayoutParams) ll_baby_nickname.getLayoutParams();
        ll_baby_nickname_params.setMargins(0, 0, padding, 0);

        LinearLayout.LayoutParams nickname_params = (LinearLayout.LayoutParams) mNickname.getLayoutParams();
        int h4 = (int) (screenWidth * 88 / 720f);
        nickname_params.height = h4;
        mNickname.setTextSize(14 * textScale);

        LinearLayout.LayoutParams birth_params = (LinearLayout.LayoutParams) mBirthday.getLayoutParams();
        birth_params.height = h4;
        int mt4 = (int) (screenWidth * 10 / 720f);
        birth_params.setMargins(0, mt4, 0, 0);
        mBirthday.setTextSize(14 * textScale);

        LinearLayout.LayoutParams upload_avatar_params = (LinearLayout.LayoutParams) iv_upload_avatar.getLayoutParams();
        int w3 = (int) (screenWidth * 150 / 720f);
        upload_avatar_params.width = upload_avatar_params.height = w3;

        LinearLayout.LayoutParams baby_gender_params = (LinearLayout.LayoutParams) ll_baby_gender.getLayoutParams();
        int h3 = (int) (screenWidth * 90 / 720f);
        int mt3 = (int) (screenWidth * 28 / 720f);
        baby_gender_params.height = h3;
        baby_gender_params.setMargins(0, mt3, 0, 0);

        LinearLayout.LayoutParams iv_boy_params = (LinearLayout.LayoutParams) iv_boy.getLayoutParams();
        int mr2 = (int) (screenWidth * 26 / 720f);
        iv_boy_params.width = h3;
        iv_boy_params.setMargins(-mr2, 0, 0, 0);
        tv_boy.setTextSize(14 * textScale);

        LinearLayout.LayoutParams iv_girl_params = (LinearLayout.LayoutParams) iv_girl.getLayoutParams();
        iv_girl_params.width = h3;
        iv_girl_params.setMargins(-mr2, 0, 0, 0);
        tv_girl.setTextSize(14 * textScale);

        LinearLayout.LayoutParams draw_params = (LinearLayout.LayoutParams) mDraw.getLayoutParams();
        int h2 = (int) (screenWidth * 120 / 720f);
        int mt2 = (int) (screenWidth * 44 / 720f);
        draw_params.height = h2;
        draw_params.setMargins(0, mt2, 0, 0);
    }

    /**
     * Each branch matches one clicked view; views with no branch do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(mBirthday)) {
            TimePickerView pickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    String time = getTime(date);
                    mBirthday.setText(time);
                    // Saving the picked date makes the picker reopen on it next time.
                    selectedDate.setTime(date);
                }
            })
                    .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                    .setCancelText("取消")
                    .setSubmitText("确定")
                    .setContentSize(20)
                    .setTitleSize(20)
                    .setOutSideCancelable(true)
                    .isCyclic(false)
                    .setTextColorCenter(getResources().getColor(R.color.color_454545))
                    .setTitleColor(Color.BLACK)
                    .setSubmitColor(getResources().getColor(R.color.color_454545))
                    .setCancelColor(getResources().getColor(R.color.color_454545))
                    .setDate(selectedDate)
                    .setRangDate(startDate, endDate)
                    .isCenterLabel(false)
                    .build();

            pickerView.show();
        } else if (v.equals(btn_not_set)) {
            SPHelper.setParam(this,"isJumpSettingBaby",true);
            // The adapter is reset before the stored token is read back and copied into the
            // interceptor's static token field.
            RestApiAdapter.reset();
            String current_token = (String) SPHelper.getParam(this, "token", "");
            SPHelper.setParam(this, "token", current_token);
            OkHttpHeaderInterceptor.token = current_token;
            if(mCurrentType == TYPE_ADD_BABY) {
                MobclickAgent.onEvent(this,"home","no_set");
                Main2Activity.startMainActivity(this);
            }else {
                MobclickAgent.onEvent(this,"my_work","no_set");
                MyWorksActivity.startMyPaintActivity(this);
            }
            // The next screen is started first, and this activity is then closed through
            // onBackPressed.
            onBackPressed();
        } else if (v.equals(iv_upload_avatar)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 101 must match the check in onRequestPermissionsResult, which calls
                // showPopupWindow on a grant.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
            } else {
                showPopupWindow();
            }
        } else if (v.equals(ll_boy)) {
            iv_boy.setImageResource(R.mipmap.btn_boy_selected);
            iv_girl.setImageResource(R.mipmap.btn_girl_default);
            gender = 1;
            tv_boy.setTextColor(Color.parseColor("#9CE8FF"));
            tv_girl.setTextColor(Color.parseColor("#999999"));
        } else if (v.equals(ll_girl)) {
            iv_boy.setImageResource(R.mipmap.btn_boy_default);
            iv_girl.setImageResource(R.mipmap.btn_girl_selected);
            gender = 2;
            tv_girl.setTextColor(Color.parseColor("#FF9797"));
            tv_boy.setTextColor(Color.parseColor("#999999"));
        } else if (v.equals(mDraw)) {
            if(mCurrentType == TYPE_ADD_BABY){
                MobclickAgent.onEvent(this,"add_baby_info");
            }else {
                if(mBaby == null){
                    MobclickAgent.onEvent(this,"add_baby_info");
                }else {
                    MobclickAgent.onEvent(this,"edit_baby_info");
                }
            }
            // avatar_url is set only from the edit-mode baby or from a successful upload, so a new
            // baby cannot be saved before an upload succeeds.
            if (TextUtils.isEmpty((avatar_url))) {
                blurBuilder.setTitle("头像");
                blurBuilder.setContent("请上传宝宝的头像");
                blurBuilder.show(mDraw);
                return;
            }
            if (gender == 0) {
                blurBuilder.setTitle("性别");
                blurBuilder.setContent("请选择宝宝的性别");
                blurBuilder.show(mDraw);
                return;
            }
            // The nickname is trimmed, so a nickname of spaces only counts as empty.
            babyNickname = mNickname.getText().toString().trim();
            if (TextUtils.isEmpty(babyNickname)) {
                blurBuilder.setTitle("昵称");
                blurBuilder.setContent("请填写宝宝的昵称");
                blurBuilder.show(mDraw);
                return;
            }
            birth = mBirthday.getText().toString().trim();
            if (TextUtils.isEmpty(birth)) {
                blurBuilder.setTitle("生日");
                blurBuilder.setContent("请添加宝宝的生日");
                blurBuilder.show(mDraw);
                return;
            }

            //添加
            if (mCurrentType == TYPE_ADD_BABY) {
                addBaby(0);
            } else {
                //修改
                if (mBaby == null) {
                    addBaby(0);
                } else {
                    addBaby(mBaby.getId());
                }
            }
        }
    }

    /**
     * kidId only chooses the toast text; mCurrentType chooses the next screen. So edit mode with
     * no baby adds a kid and still goes to the works screen.
     */
    private void addBaby(final int kidId) {

        if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
            ToastUtil.showToast(this, "请连接网络！");
            return;
        }

        try {
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.refresh);
            iv_load.setImageDrawable(gifDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fl_load.setVisibility(View.VISIBLE);
        // Blocks clicks on the form while the request runs; both callbacks turn them back on.
        fl_content.setClickable(false);
        RestApiAdapter.apiService().saveBaby(kidId, avatar_url, babyNickname, birth, gender).enqueue(new ApiCallBack<ApiResponse<AddBabySuccess>>() {
            @Override
            public void onSuccess(Call<ApiResponse<AddBabySuccess>> call, Response<ApiResponse<AddBabySuccess>> response) {
                super.onSuccess(call, response);
                fl_load.setVisibility(View.GONE);
                fl_content.setClickable(true);
                if (kidId == 0) {
                    ToastUtil.showToast(AddBabyActivity.this, "添加宝宝成功");
                } else {
                    ToastUtil.showToast(AddBabyActivity.this, "修改宝宝信息成功");
                }
                // Stores the kid id the server returns as default, and not kidId, so after an add
                // the new id comes from the response.
                SPHelper.setParam(AddBabyActivity.this, "kidId", response.body().data.getDefaultKid());
                SPHelper.setParam(AddBabyActivity.this, "user_nickname", babyNickname);
                // Puts the host back on the relative avatar path; this undoes the cut made in
                // initView.
                SPHelper.setParam(AddBabyActivity.this, "user_avatar_url", ApiConstants.ApiUrl.getHost() + avatar_url);
                SPHelper.setParam(AddBabyActivity.this, "isJumpSettingBaby",true);
                // Goes to the same screens as the skip button, picked by mode, and then closes
                // this activity.
                if(mCurrentType == TYPE_ADD_BABY) {
                    MobclickAgent.onEvent(AddBabyActivity.this,"home");
                    Main2Activity.startMainActivity(AddBabyActivity.this);
                }else {
                    MobclickAgent.onEvent(AddBabyActivity.this,"my_work");
                    MyWorksActivity.startMyPaintActivity(AddBabyActivity.this);
                }
                onBackPressed();
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                fl_load.setVisibility(View.GONE);
                fl_content.setClickable(true);
                // On failure the form stays filled, so the user can tap the draw button again.
                if (kidId == 0) {
                    ToastUtil.showToast(AddBabyActivity.this, "添加宝宝失败");
                } else {
                    ToastUtil.showToast(AddBabyActivity.this, "修改宝宝信息失败");
                }
            }
        });
    }
    /**
     * Makes the "yyyy-MM-dd" text that initView later splits on "-"; a new formatter is made on
     * each call.
     */
    public String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request 101 (camera) is handled here; any other code goes to the superclass.
        if (requestCode == 101) {
            // Permission was granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showPopupWindow();
            } else {
                // Permission denied.
                ToastUtil.showToast(this, "请开启摄像头权限!!!");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The crop error check comes first, so an error result is handled whatever the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture, pick or crop does nothing; a failed crop comes back as
        // UCrop.RESULT_ERROR. Code 100 reads the camera file at mImagePath; code 200 takes the
        // picked image's Uri from data.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // The camera photo path becomes a file Uri and goes into the same crop flow as
                    // a picked image.
                    Uri uri = Uri.fromFile(new File(mImagePath));
                    startCropActivity(uri);
                    break;
                case 200:
                    Uri selectedImage = data.getData();
                    startCropActivity(selectedImage);
                    break;
                // crop succeeded
                case UCrop.REQUEST_CROP:
                    handleCropResult(data);
                    break;
                // crop failed
                case UCrop.RESULT_ERROR:
                    handleCropError(data);
                    break;
            }
        }
        // The superclass is called for every result, including ones already handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sizes the spinner by width only, even when the form is scaled by height; for example, a
     * width of 1080 gives 1080*170/720 = 255 pixels square.
     */
    private void initLoadView() {
        iv_load = (GifImageView) findViewById(R.id.iv_load);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iv_load.getLayoutParams();
        int wh = (int) (screenWidth * 170 / 720f);
        layoutParams.width = wh;
        layoutParams.height = wh;
    }

    /**
     * 跳入裁切Activity
     */
    public void startCropActivity(Uri selectedImage) {
        // Crops to a square at most 480 by 480 pixels in the cache file mDestinationUri, using
        // this app's own CropActivity screen; the result comes back through onActivityResult as
        // UCrop.REQUEST_CROP.
        UCrop.of(selectedImage, mDestinationUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(480, 480)
                .withTargetActivity(CropActivity.class)
                .start(this);
    }

    /**
     * 返回裁切成功
     *
     * @param result
     */
    private void handleCropResult(Intent result) {
        // The camera temp file is deleted before the crop output is read, because the output is a
        // separate cache file.
        deleteTempPhotoFile();
        // A null output Uri means no crop image, and a toast is shown instead of uploading.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            Bitmap bitmap = null;
            try {
                // Loads the cropped image and saves it as a new file; that file's path is what
                // gets uploaded.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                String imagePath = StorageInSDCard.saveBitmapInExternalStorage(bitmap, this);
                uploadAvatar(imagePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 失败后调用
     *
     * @param result
     */
    private void handleCropError(Intent result) {
        // The temp photo is removed here too, so a failed crop leaves no camera file behind.
        deleteTempPhotoFile();
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when no camera path is set, and deletes only a regular file that exists.
     */
    private void deleteTempPhotoFile() {
        if (mImagePath == null) return;
        final File tempFile = new File(mImagePath);
        if (tempFile.exists() && tempFile.isFile()) {
            tempFile.delete();
        }
    }

    /**
     * Sends the saved image as one multipart form part, and on success keeps the server's relative
     * path for addBaby.
     */
    private void uploadAvatar(String imagePath) {

        // The network check comes before the loading overlay, so an offline tap never shows it.
        if (NetworkAvailableUtils.getNetworkState(this) == NetworkConnectChangedReceiver.NETWORK_NONE) {
            ToastUtil.showToast(this, "请连接网络！");
            return;
        }

        try {
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.refresh);
            iv_load.setImageDrawable(gifDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fl_load.setVisibility(View.VISIBLE);

        fl_content.setClickable(false);

        final File file = new File(imagePath);

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"), file);
        builder.addFormDataPart("imgData", file.getName(), imageBody);//imgData 后台接收图片流的参数名
        // Only the list of parts is sent; the multipart body is built just to make them.
        List<MultipartBody.Part> parts = builder.build().parts();
        //execute
        RestApiAdapter.apiService().uploadAvatar(parts).enqueue(new ApiCallBack<ApiResponse<UploadAvatar>>() {
            @Override
            public void onSuccess(Call<ApiResponse<UploadAvatar>> call, Response<ApiResponse<UploadAvatar>> response) {
                super.onSuccess(call, response);
                UploadAvatar avatar = response.body().data;
                // The relative path is kept for saving, while the full fileUrl is used only to
                // show the image.
                avatar_url = avatar.getFilePath();
                String fileUrl = avatar.getFileUrl();
                ImageUtil.displayCircle(AddBabyActivity.this, fileUrl, iv_upload_avatar);
                fl_load.setVisibility(View.GONE);
                fl_content.setClickable(true);
                // The uploaded local copy is deleted on success and on failure alike.
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                fl_load.setVisibility(View.GONE);
                ToastUtil.showToast(AddBabyActivity.this, "上传失败");
                fl_content.setClickable(true);
                // On failure avatar_url is left as it was, so an earlier avatar still counts.
                if (file.exists()) {
                    file.delete();
                }
            }
        });
    }

    /**
     * On a touch down, hides the keyboard when the touch falls outside the focused EditText, and
     * then dispatches as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The keyboard check runs only on ACTION_DOWN, so a drag that leaves the field does not
        // close it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // Down events always go on to normal dispatch, so the touched view still gets the tap.
            return super.dispatchTouchEvent(ev);
        }
        // Other events go straight to the window, and then to onTouchEvent if no view used them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 判断点击事件是否需要隐藏软键盘
     *
     * @param v     当前获取焦点View
     * @param event
     * @return 是否隐藏
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Only an EditText with focus can cause the keyboard to hide; anything else returns false.
        if (v != null && (v instanceof EditText)) {
            // Filled with the view's top-left corner in window coordinates, which the event's X
            // and Y are checked against.
            int[] l = new int[]{0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The bounds are strict: with left at 100, a touch at x = 100 counts as outside and
            // hides the keyboard.
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        // 如果焦点不是EditText则不屏蔽，true隐藏，false不隐藏
        return false;
    }
}
