/*
 * Runs a coloring screen for a line-art bitmap, then uploads the finished picture. A static
 * starter copies the bitmap into a static field and passes ids as extras. onCreate builds a row of
 * color dots, a gradient picker, the tool buttons and a ColoringView, and sizes the board. A dot
 * tap sets the paint color and swaps the picker's four-stop gradient; dragging the picker previews
 * a color and releasing applies it. A tool tap lowers every tool icon, raises the chosen one and
 * gives the paint view a brush, the bucket or the eraser. Saving writes the bitmap to a file,
 * posts it as multipart form data, and on success opens DrawFinishActivity and finishes.
 */
package com.obrilio.baby.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrilio.baby.R;
import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.base.Constant;
import com.obrilio.baby.base.ToolbarStatusBarActivity;
import com.obrilio.baby.common.http.ApiCallBack;
import com.obrilio.baby.common.http.ApiResponse;
import com.obrilio.baby.common.networkBroadcastReceiver.NetworkConnectChangedReceiver;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.common.utils.ToastUtil;
import com.obrilio.baby.common.widgets.Blur.BlurQuitOrSave;
import com.obrilio.baby.common.widgets.ColorPickerView;
import com.obrilio.baby.common.widgets.ColorSelectorDot;
import com.obrilio.baby.draw.DisplayUtils;
import com.obrilio.baby.draw.IPaintView;
import com.obrilio.baby.draw.PenConfig;
import com.obrilio.baby.draw.brush.PencilBrush;
import com.obrilio.baby.draw.coloring.ColoringView;
import com.obrilio.baby.draw.coloring.FillMode;
import com.obrilio.baby.model.TopicInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Response;

public class ColorActivity extends ToolbarStatusBarActivity implements View.OnClickListener {

    /**
     * Holds the mutable ARGB_8888 copy made by startColorActivity. onCreate hands it to the
     * ColoringView, so one of the starters must run before the activity is created.
     */
    private static Bitmap sColoringBitmap;
    /**
     * materialId and topicId come from intent extras and kidId from SPHelper in onCreate; saveWork
     * sends each as a text/plain form field.
     */
    private int materialId = 0;
    private int taskId = 0;
    private int kidId = 0;
    private int topicId = 0;
    /**
     * Read only from the topic starter's extra, defaulting to 0, and passed on to
     * DrawFinishActivity after a topic save.
     */
    private int position = 0;
    /**
     * Either FROM_TOPIC or FROM_QUICK, defaulting to FROM_QUICK when the extra is absent; saveWork
     * uses it to pick the DrawFinishActivity starter.
     */
    private int mFromType;
    /**
     * Set only by the topic starter, so the quick starter leaves whatever value an earlier topic
     * launch stored.
     */
    private static TopicInfo mTopicInfo;

    private ImageView iv_back;
    private ImageView iv_save;
    private ColoringView mColoringView;
    /**
     * Each tool has an icon view and a Bg view beneath it; resetSelectedPen greys and lowers all
     * of them, and a selection raises one and fills its Bg with the swatch color.
     */
    private ImageView mPen2;
    private ImageView mPen3;
    private ImageView mPen4;
    private ImageView mEraser;
    private ImageView mPaintBucket;
    private ImageView mPen2Bg;
    private ImageView mPen3Bg;
    private ImageView mPen4Bg;
    private ImageView mEraserBg;
    private ImageView mPaintBucketBg;
    private ImageView mUndo;
    /**
     * The active tool, starting at PEN3 from initPen, and the tool that was active before the
     * eraser was entered; selectForResetPaint restores the latter.
     */
    private Constant.PaintSelect mCurrentPaintSelect;
    private Constant.PaintSelect mLastPaintSelect;
    private LinearLayout mColorContainer;
    /**
     * The highlighted dot; addDot sets it to the dot at index 1 so the first click always has a
     * dot to unselect.
     */
    private ColorSelectorDot mLastSelectedColor;
    /**
     * The same object as mColoringView, used through its paint interface for brushes, color, undo
     * and destroy.
     */
    private IPaintView mIPaintView;
    /**
     * Eight dot colors; the dot at index i uses the picker gradient at index i of colorPickerList,
     * so both orders must match.
     */
    private static final int[] lineColors = new int[]{
            R.color.color_FF3535, R.color.color_FF6900, R.color.color_FFE400,
            R.color.color_00FF00, R.color.color_00FFFF, R.color.color_4BA3FF, R.color.color_FF5BEC, R.color.color_AAAAAA};
    private ColorPickerView mPickerView;

    /**
     * Four gradient stops per color family, from start to end; setColors passes them to the picker
     * in this order.
     */
    private static final int[] redPicker = new int[]{R.color.red_start, R.color.red_stat_1, R.color.red_stat_2, R.color.red_end};
    private static final int[] orangePicker = new int[]{R.color.orange_start, R.color.orange_stat_1, R.color.orange_stat_2, R.color.orange_end};
    private static final int[] yellowPicker = new int[]{R.color.yellow_start, R.color.yellow_stat_1, R.color.yellow_stat_2, R.color.yellow_end};
    private static final int[] greenPicker = new int[]{R.color.green_start, R.color.green_stat_1, R.color.green_stat_2, R.color.green_end};
    private static final int[] cyanPicker = new int[]{R.color.cyan_start, R.color.cyan_stat_1, R.color.cyan_stat_2, R.color.cyan_end};
    private static final int[] bluePicker = new int[]{R.color.blue_start, R.color.blue_stat_1, R.color.blue_stat_2, R.color.blue_end};
    private static final int[] violetPicker = new int[]{R.color.violet_start, R.color.violet_stat_1, R.color.violet_stat_2, R.color.violet_end};
    private static final int[] blackPicker = new int[]{R.color.black_start, R.color.black_stat_1, R.color.black_stat_2, R.color.black_end};


    private ImageView iv_choose_color;
    /**
     * Background of the preview bubble iv_choose_color; recoloring it shows the color under the
     * finger.
     */
    private GradientDrawable gd;
    /**
     * A 100x100 solid fill used as a tool background; each call replaces it with a new bitmap, and
     * onDestroy recycles only the last one.
     */
    private Bitmap bitmap;
    private RelativeLayout drawBoardContainer;

    private LinearLayout ll_bottom_option;
    private FrameLayout fl_board_bg;

    public final static String BUNDLE_COLOR_FROM = "bundle_color_from";
    public final static String BUNDLE_POSITION = "bundle_position";
    public final static String BUNDLE_TOPIC_ID = "bundle_topic_id";
    public final static String BUNDLE_MATERIAL_ID = "bundle_material_id";

    public final static int FROM_TOPIC = 4; //任务绘图
    public final static int FROM_QUICK = 5; //快速绘图

    /**
     * screenHeight and virtualHeight feed initDrawBoard, which subtracts virtualHeight from
     * screenHeight together with the fixed bar heights.
     */
    private int screenWidth;
    private int screenHeight;
    private int virtualHeight;
    /**
     * lastPickColor is the color given to brushes, and currentColor the color painted into tool
     * swatches. They differ after the grey dot (index 7), whose swatch uses #FF444444.
     */
    private int lastPickColor;
    private int currentColor;

    private FrameLayout fl_load;
    private GifImageView iv_load;

    private ImageView iv_no_draw;
    private FrameLayout fl_no_draw;

    /**
     * Filled by initPickList in the lineColors order and indexed by a dot's position.
     */
    private List<int[]> colorPickerList=new ArrayList<>();

    /**
     * bitmap must be non-null because it is copied at once; a null context does nothing at all,
     * including no copy.
     */
    public static void startColorActivity(Context context, Bitmap bitmap, int position, int topicId, int materialId,TopicInfo topicInfo) {
        if (context != null) {
            sColoringBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            mTopicInfo=topicInfo;
            Intent intent = new Intent(context, ColorActivity.class);
            intent.putExtra(BUNDLE_COLOR_FROM, FROM_TOPIC);
            intent.putExtra(BUNDLE_POSITION, position);
            intent.putExtra(BUNDLE_TOPIC_ID, topicId);
            intent.putExtra(BUNDLE_MATERIAL_ID, materialId);
            context.startActivity(intent);
        }
    }

    /**
     * Quick launch: sends no position, leaves mTopicInfo untouched, and marks the source
     * FROM_QUICK.
     */
    public static void startColorActivity(Context context, Bitmap bitmap, int topicId, int materialId) {
        if (context != null) {
            sColoringBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Intent intent = new Intent(context, ColorActivity.class);
            intent.putExtra(BUNDLE_COLOR_FROM, FROM_QUICK);
            intent.putExtra(BUNDLE_TOPIC_ID, topicId);
            intent.putExtra(BUNDLE_MATERIAL_ID, materialId);
            context.startActivity(intent);
        }
    }

    @Override
    public int getToolbarTitle() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coloring_layout);
        // Missing extras fall back to 0, and the source falls back to FROM_QUICK.
        position = getIntent().getIntExtra(BUNDLE_POSITION, 0);
        topicId = getIntent().getIntExtra(BUNDLE_TOPIC_ID, 0);
        materialId = getIntent().getIntExtra(BUNDLE_MATERIAL_ID, 0);
        kidId = (int) SPHelper.getParam(this, "kidId", 0);
        mFromType = getIntent().getIntExtra(BUNDLE_COLOR_FROM, FROM_QUICK);
        // The screen sizes must be read before initView, because redrawNoDraw scales by
        // screenWidth.
        screenWidth = getWindowWidth();
        screenHeight = getHasVirtualKey();
        virtualHeight = getVirtualHeight();
        // The order matters. initView finds gd, mPickerView and fl_board_bg, which later steps
        // use. initColorPickerView sets lastPickColor before the pen-3 swatch and brush below read
        // it.
        initPickList();
        initView();
        initColorTool();
        initPen();
        initColorPickerView();
        // Must be found before initDrawBoard, which resizes it.
        drawBoardContainer = (RelativeLayout) findViewById(R.id.draw_board_container);
        initDrawBoard();
        initPopupWindowWithButton();
        // The ColoringView fills the container, which initDrawBoard has already sized to a 3:4
        // board.
        mColoringView = new ColoringView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        drawBoardContainer.addView(mColoringView, params);
        mColoringView.setBitmap(sColoringBitmap, this);
        mIPaintView = mColoringView;
        // Starts the swatch color at the orange dot's color, matching the dot and gradient that
        // are selected first.
        currentColor = getResColor(orangePicker[1]);
        // Greys every tool, then raises pen 3 and fills its swatch with lastPickColor, the default
        // pen color, to match the initial PEN3 brush.
        resetSelectedPen();
        mPen3.setScrollY(0);
        mPen3Bg.setScrollY(0);
        bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(lastPickColor);
        mPen3Bg.setImageBitmap(bitmap);
        // Pen 3 draws at eight times the default pen width, the same factor used when it is
        // tapped.
        mIPaintView.setBrush(new PencilBrush(this, (int) (PenConfig.getConfig().getDefaultPenWidth() * 8F), lastPickColor));
    }


    private BlurQuitOrSave.Builder blurBuilder;

    /**
     * Configures the unsaved-work dialog once. onBackPressed shows it, wiring the cancel button
     * (the exit label) to finish and the submit button (the keep-drawing label) to dismiss.
     */
    private void initPopupWindowWithButton() {
        blurBuilder = new BlurQuitOrSave.Builder(this).setRadius(8)
                .setShowAtLocationType(0)
                .setOutSideClickable(true);
        blurBuilder.setTitle("还没有保存哦");
        blurBuilder.setContent("退出画板后刚才的画作会丢失");
        blurBuilder.setCancelText("退出画板");
        blurBuilder.setSubmitText("继续画");
    }

    /**
     * Order must match lineColors, because a dot's index selects its gradient here and index 7 is
     * treated as the grey family.
     */
    private void initPickList(){
        colorPickerList.add(redPicker);
        colorPickerList.add(orangePicker);
        colorPickerList.add(yellowPicker);
        colorPickerList.add(greenPicker);
        colorPickerList.add(cyanPicker);
        colorPickerList.add(bluePicker);
        colorPickerList.add(violetPicker);
        colorPickerList.add(blackPicker);
    }

    /**
     * Sizes the board and its background frame to a 3:4 portrait shape. A height-driven layout
     * applies only when virtualHeight is positive and the width-to-height ratio is exactly 9:16.
     * Otherwise the layout is width-driven.
     */
    private void initDrawBoard() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) drawBoardContainer.getLayoutParams();
        //1920*1080
        if (virtualHeight > 0) {
            // The test is exact double equality, so only sizes whose ratio is exactly 0.5625, such
            // as 1080 by 1920, take this branch.
            if ((screenWidth * 1.0) / screenHeight == 0.5625) {
                int a = (int) DisplayUtils.dip2px(56.5f);
                int b = (int) DisplayUtils.dip2px(30f);
                int d = (int) DisplayUtils.dip2px(130f);
                int e = (int) DisplayUtils.dip2px(8f);
                // The board gets the height left after the fixed bars (56.5, 30, 130 and 8 dp) and
                // the navigation bar, and keeps a 3:4 shape. For example, a 1200 px height gives a
                // board 900 px wide.
                int boardHeight = screenHeight - a - b - d - e - virtualHeight;
                layoutParams.height = boardHeight;
                layoutParams.width = (int) (boardHeight * 3.0f / 4.0f);

                // The background frame gets the same size so it lines up with the board.
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) fl_board_bg.getLayoutParams();
                layoutParams2.height = boardHeight;
                layoutParams2.width = (int) (boardHeight * 3.0f / 4.0f);
                // Returning here skips the margin-based sizing below.
                return;
            }
        }

        // Width-driven fallback. With a 1080 px window and a 75 px margin the board is 930 px wide
        // and 930 * 4 / 3 = 1240 px tall.
        int margin = (int) DisplayUtils.dip2px(25f);
        layoutParams.setMargins(margin, 0, margin, 0);
        layoutParams.width = getWindowWidth() - margin * 2;
        layoutParams.height = (getWindowWidth() - margin * 2) * 4 / 3;
        drawBoardContainer.setGravity(Gravity.CENTER);


        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) fl_board_bg.getLayoutParams();
        layoutParams2.width = getWindowWidth() - margin * 2;
        layoutParams2.height = (getWindowWidth() - margin * 2) * 4 / 3;
    }

    private void initBottomOption() {
        ll_bottom_option = (LinearLayout) findViewById(R.id.ll_bottom_option);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_bottom_option.getLayoutParams();
        int margin = (int) DisplayUtils.dip2px(20);
        layoutParams.setMargins(margin, 0, margin, 0);
    }

    /**
     * Starts the picker on the orange gradient, matching dot index 1 and currentColorList 1.
     * lastPickColor starts at the default pen color, not a gradient color.
     */
    private void initColorPickerView() {
        lastPickColor = PenConfig.getConfig().getDefaultPenColor();
        mPickerView.setOrientation(ColorPickerView.Orientation.HORIZONTAL);
        mPickerView.setColors(getResColor(orangePicker[0]),getResColor(orangePicker[1]), getResColor(orangePicker[2]),getResColor(orangePicker[3]));
        mPickerView.setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(ColorPickerView picker, int color) {
                // In the grey family, a color whose whole signed int is at least 0xFFF5F5F5 snaps
                // to pure white. For opaque colors the comparison goes red first: 0xFFF8F8F8
                // becomes white, while 0xFFF0FFFF keeps its own value.
                if ((color >= 0xFFF5F5F5)&& currentColorList == 7) {
                    gd.setColor(Color.parseColor("#FFFFFFFF"));
                    lastPickColor = Color.parseColor("#FFFFFFFF");
                } else {
                    gd.setColor(color);
                    lastPickColor = color;
                }
            }

            @Override
            public void onStartTrackingTouch(ColorPickerView picker) {
                // Dragging shows the bubble, and releasing applies the color.
                showChooseColorView();
            }

            @Override
            public void onStopTrackingTouch(ColorPickerView picker) {
                setChooseColorView();
            }
        });
        // ACTION_UP also applies the color and hides the bubble. Returning false lets the picker
        // handle the same event itself.
        mPickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setChooseColorView();
                    iv_choose_color.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    /**
     * Fades the bubble out over 150 ms; fillAfter keeps it transparent after the animation ends.
     */
    private void hideChooseColorView() {
        iv_choose_color.setVisibility(View.GONE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(150);
        alphaAnimation.setFillAfter(true);
        iv_choose_color.setAnimation(alphaAnimation);
        iv_choose_color.setVisibility(View.GONE);
    }

    /**
     * Fades the bubble in over 300 ms and leaves it opaque.
     */
    private void showChooseColorView() {
        iv_choose_color.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        iv_choose_color.setAnimation(alphaAnimation);
    }

    /**
     * Applies lastPickColor to the paint view. selectForResetPaint must run before
     * changePenBgColor: leaving the eraser first lets the swatch land on the restored tool,
     * because changePenBgColor has no ERASER case.
     */
    private void setChooseColorView() {
        mIPaintView.setPaintColor(lastPickColor);
        hideChooseColorView();
        selectForResetPaint();
        changePenBgColor();
    }

    public int getResColor(int resId) {
        return getResources().getColor(resId);
    }

    /**
     * The cast assumes the bubble's background is a GradientDrawable. The views found here are
     * needed by every later init step.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_save = (ImageView) findViewById(R.id.iv_save);
        iv_back.setOnClickListener(this);
        iv_save.setOnClickListener(this);

        fl_board_bg = (FrameLayout) findViewById(R.id.fl_board_bg);

        mColorContainer = (LinearLayout) findViewById(R.id.ll_color_line);

        iv_choose_color = (ImageView) findViewById(R.id.iv_choose_color);
        gd = (GradientDrawable) iv_choose_color.getBackground();
        mPickerView = (ColorPickerView) findViewById(R.id.color_picker);

        iv_load = (GifImageView) findViewById(R.id.iv_load);
        fl_load = (FrameLayout) findViewById(R.id.fl_load);

        iv_no_draw = (ImageView) findViewById(R.id.iv_no_draw);
        fl_no_draw = (FrameLayout) findViewById(R.id.fl_no_draw);

        redrawNoDraw();
        initLoadView();
    }

    /**
     * Scales the "nothing drawn" image from screen width: 720 px gives 242 x 263, and 1080 px
     * gives 363 x 394 after truncation.
     */
    private void redrawNoDraw() {
        int width = (int) (screenWidth * 242f / 720f);
        int height = (int) (screenWidth * 263f / 720f);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iv_no_draw.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
    }

    /**
     * A square loading image 170/720 of the window width, so 255 px on a 1080 px window.
     */
    private void initLoadView() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iv_load.getLayoutParams();
        layoutParams.width = (int) (getWindowWidth() * 170f / 720f);
        layoutParams.height = (int) (getWindowWidth() * 170f / 720f);
    }

    /**
     * Registers this activity as the click listener for all tools and undo; onClick tells them
     * apart by view or id. Starts with PEN3, matching the brush onCreate installs.
     */
    private void initPen() {
        mUndo = (ImageView) findViewById(R.id.iv_undo);
        mPen2 = (ImageView) findViewById(R.id.draw_tool_pen_2);
        mPen2Bg = (ImageView) findViewById(R.id.draw_tool_pen_2_bg);
        mPen3 = (ImageView) findViewById(R.id.draw_tool_pen_3);
        mPen3Bg = (ImageView) findViewById(R.id.draw_tool_pen_3_bg);
        mPen4 = (ImageView) findViewById(R.id.draw_tool_pen_4);
        mPen4Bg = (ImageView) findViewById(R.id.draw_tool_pen_4_bg);
        mEraser = (ImageView) findViewById(R.id.draw_tool_eraser);
        mEraserBg = (ImageView) findViewById(R.id.draw_tool_eraser_bg);
        mPaintBucket = (ImageView) findViewById(R.id.draw_tool_paint_bucket);
        mPaintBucketBg = (ImageView) findViewById(R.id.draw_tool_paint_bucket_bg);
        mPen2.setOnClickListener(this);
        mPen3.setOnClickListener(this);
        mPen4.setOnClickListener(this);
        mEraser.setOnClickListener(this);
        mPaintBucket.setOnClickListener(this);
        mUndo.setOnClickListener(this);
        mPen3.setScrollY(0);
        mCurrentPaintSelect = Constant.PaintSelect.PEN3;
    }

    private void initColorTool() {
        mColorContainer.removeAllViews();
        addDot(mColorContainer, lineColors);
    }

    /**
     * The loop runs over lineColors.length, so colorArray needs at least that many entries.
     */
    private void addDot(LinearLayout container, int[] colorArray) {
        LinearLayout.LayoutParams lineParams = null;
        int mPeakWidth = (int) DisplayUtils.dip2px(42);
        int mDotPadding = (int) DisplayUtils.dip2px(4);
        for (int i = 0; i < lineColors.length; i++) {
            final ColorSelectorDot dot = new ColorSelectorDot(this);
            dot.setColorRes(colorArray[i]);
            // A press recolors and shows the bubble with the dot's color, and a release hides it.
            // Returning false lets the click listener still fire.
            dot.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            gd.setColor(dot.getColor());
                            showChooseColorView();
                            break;
                        case MotionEvent.ACTION_UP:
                            hideChooseColorView();
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            // Captured so the click can find this dot's gradient and recognise the grey family at
            // index 7.
            final int finalI = i;
            dot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unselects and redraws the previous dot before marking this one, so exactly
                    // one dot shows as selected.
                    mLastSelectedColor.setSelectedColor(false);
                    mLastSelectedColor.invalidate();
                    ColorSelectorDot colorDot = (ColorSelectorDot) v;
                    colorDot.setSelectedColor(true);
                    mLastSelectedColor = colorDot;
                    mLastSelectedColor.invalidate();
                    mIPaintView.setPaintColor(mLastSelectedColor.getColor());

                    int[] picker=colorPickerList.get(finalI);
                    mPickerView.setColors(getResColor(picker[0]),getResColor(picker[1]),getResColor(picker[2]),getResColor(picker[3]));
                    currentColorList=finalI;
                    // Both colors take the dot's color. For the grey dot only the swatch switches
                    // to #FF444444, while the brush keeps the dot's color.
                    currentColor = lastPickColor = mLastSelectedColor.getColor();
                    if(finalI==7){
                        currentColor=Color.parseColor("#FF444444");
                    }
                    // Leaves eraser mode, if active, before the swatch is repainted.
                    selectForResetPaint();
                    changePenBgColor();
                }
            });
            // Index 1 starts selected, in line with the orange gradient and currentColorList = 1.
            if (i == 1) {
                dot.setSelectedColor(true);
                mLastSelectedColor = dot;
            } else {
                dot.setSelectedColor(false);
            }
            dot.setPadding(mDotPadding, mDotPadding, mDotPadding, mDotPadding);
            // Each dot asks for 42 dp square, and weight 1 shares any leftover row width equally.
            lineParams = new LinearLayout.LayoutParams(mPeakWidth, mPeakWidth);
            lineParams.weight = 1;
            dot.setLayoutParams(lineParams);
            container.addView(dot);
        }
    }

    /**
     * Repaints only the active tool's swatch with currentColor. In eraser mode nothing changes,
     * because ERASER has no case.
     */
    private void changePenBgColor() {
        bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(currentColor);
        switch (mCurrentPaintSelect) {
            case PEN2:
                mPen2Bg.setImageBitmap(bitmap);
                break;
            case PEN3:
                mPen3Bg.setImageBitmap(bitmap);
                break;
            case PEN4:
                mPen4Bg.setImageBitmap(bitmap);
                break;
            case PAINTBUCKET:
                mPaintBucketBg.setImageBitmap(bitmap);
                break;
        }
    }

    /**
     * Index of the active dot; it starts at 1, and the picker listener compares it with 7.
     */
    private int currentColorList = 1;

    /**
     * Acts only in eraser mode and returns to the tool used before it, with lastPickColor.
     * mLastPaintSelect is not null here: entering the eraser always stores a non-eraser tool, and
     * the first tool is PEN3.
     */
    private void selectForResetPaint() {
        if (mCurrentPaintSelect == Constant.PaintSelect.ERASER) {
            resetSelectedPen();
            int penColor = lastPickColor;
            int penWidth = PenConfig.getConfig().getDefaultPenWidth();
            switch (mLastPaintSelect) {
                case PEN2:
                    mPen2.setScrollY(0);
                    mPen2Bg.setScrollY(0);
                    // Widths follow the tool buttons: pen 2 at the default width, pen 3 at 8x and
                    // pen 4 at 4x.
                    mIPaintView.setBrush(new PencilBrush(this, penWidth, penColor));
                    mCurrentPaintSelect = Constant.PaintSelect.PEN2;
                    break;
                case PEN3:
                    mPen3.setScrollY(0);
                    mPen3Bg.setScrollY(0);
                    mIPaintView.setBrush(new PencilBrush(this, (int) (penWidth * 8F), penColor));
                    mCurrentPaintSelect = Constant.PaintSelect.PEN3;
                    break;
                case PEN4:
                    mPen4.setScrollY(0);
                    mPen4Bg.setScrollY(0);
                    mIPaintView.setBrush(new PencilBrush(this, (int) (penWidth * 4F), penColor));
                    mCurrentPaintSelect = Constant.PaintSelect.PEN4;
                    break;
                case PAINTBUCKET:
                    mPaintBucket.setScrollY(0);
                    mPaintBucketBg.setScrollY(0);
                    mIPaintView.setBucket(true);
                    mCurrentPaintSelect = Constant.PaintSelect.PAINTBUCKET;
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back, undo and save return early, so they leave the tool icons and the brush as they
        // are.
        if (v.equals(iv_back)) {
            onBackPressed();
            return;
        } else if (v.equals(mUndo)) {
            mIPaintView.undo();
            return;
        } else if (v.equals(iv_save)) {
            // With no strokes, the hint is shown for 1000 ms and nothing is saved.
            if (mColoringView.getPaintCount() == 0) {
                fl_no_draw.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fl_no_draw.setVisibility(View.GONE);
                    }
                }, 1000);
                return;
            }
            // Without storage permission the save continues in onRequestPermissionsResult once it
            // is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE_PERMISSION);
            } else {
                saveWork();
            }
            return;
        }

        // Only tool buttons reach here: all icons are greyed first, then the tapped one is raised
        // and its swatch filled.
        resetSelectedPen();
        // The swatch takes currentColor while the brush takes lastPickColor.
        int color = lastPickColor;
        int width = PenConfig.getConfig().getDefaultPenWidth();
        bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(currentColor);
        // The eraser switches the view's fill mode, the bucket enables bucket filling, and each
        // pen installs a new PencilBrush in the current brush color.
        switch (v.getId()) {
            case R.id.draw_tool_eraser:
                MobclickAgent.onEvent(this,"eraser_paint");
                mEraser.setScrollY(0);
                mEraserBg.setScrollY(0);
                mEraserBg.setImageBitmap(bitmap);
                mColoringView.setFillMode(FillMode.ERASER);
                // This remembers the tool to return to when a color is picked while erasing; see
                // selectForResetPaint. A second eraser tap keeps the tool saved by the first.
                if (mCurrentPaintSelect != Constant.PaintSelect.ERASER) {
                    mLastPaintSelect = mCurrentPaintSelect;
                }
                mCurrentPaintSelect = Constant.PaintSelect.ERASER;
                break;
            case R.id.draw_tool_paint_bucket:
                MobclickAgent.onEvent(this,"bucket_paint");
                mPaintBucket.setScrollY(0);
                mPaintBucketBg.setScrollY(0);
                mPaintBucketBg.setImageBitmap(bitmap);
                mIPaintView.setBucket(true);
                mCurrentPaintSelect = Constant.PaintSelect.PAINTBUCKET;
                break;
            case R.id.draw_tool_pen_2:
                MobclickAgent.onEvent(this,"pen2_paint");
                mPen2.setScrollY(0);
                mPen2Bg.setScrollY(0);
                mPen2Bg.setImageBitmap(bitmap);
                mIPaintView.setBrush(new PencilBrush(this, width, color));
                mCurrentPaintSelect = Constant.PaintSelect.PEN2;
                break;
            case R.id.draw_tool_pen_3:
                MobclickAgent.onEvent(this,"pen3_paint");
                mPen3.setScrollY(0);
                mPen3Bg.setScrollY(0);
                mPen3Bg.setImageBitmap(bitmap);
                mIPaintView.setBrush(new PencilBrush(this, (int) (width * 8F), color));
                mCurrentPaintSelect = Constant.PaintSelect.PEN3;
                break;
            case R.id.draw_tool_pen_4:
                MobclickAgent.onEvent(this,"pen4_paint");
                mPen4.setScrollY(0);
                mPen4Bg.setScrollY(0);
                mPen4Bg.setImageBitmap(bitmap);
                mIPaintView.setBrush(new PencilBrush(this, (int) (width * 4F), color));
                mCurrentPaintSelect = Constant.PaintSelect.PEN4;
                break;
        }
    }

    /**
     * Greys every tool background and pushes icons 10 dp and backgrounds 4 dp down with a negative
     * scrollY. A selection later restores its pair to 0.
     */
    private void resetSelectedPen() {
        int scrollYSelected = (int) DisplayUtils.dip2px(-10);
        int scrollY = (int) DisplayUtils.dip2px(-4);

        bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor("#C9C9C9"));
        mPen2.setScrollY(scrollYSelected);
        mPen2Bg.setScrollY(scrollY);
        mPen2Bg.setImageBitmap(bitmap);
        mPen3.setScrollY(scrollYSelected);
        mPen3Bg.setScrollY(scrollY);
        mPen3Bg.setImageBitmap(bitmap);
        mPen4.setScrollY(scrollYSelected);
        mPen4Bg.setScrollY(scrollY);
        mPen4Bg.setImageBitmap(bitmap);
        mEraser.setScrollY(scrollYSelected);
        mEraserBg.setScrollY(scrollY);
        mEraserBg.setImageBitmap(bitmap);
        mPaintBucket.setScrollY(scrollYSelected);
        mPaintBucketBg.setScrollY(scrollY);
        mPaintBucketBg.setImageBitmap(bitmap);
    }

    /**
     * Request code checked in onRequestPermissionsResult.
     */
    public final static int WRITE_EXTERNAL_STORAGE_PERMISSION = 1;

    /**
     * Blocks a second upload while one is in flight. Each failure path resets it; on success it
     * stays set because the activity finishes.
     */
    private boolean isSaving = false;

    /**
     * Checks the network before writing anything, writes the bitmap to a file, then posts the
     * image plus the id fields. The temporary file is deleted once the server replies with
     * success.
     */
    private void saveWork() {
        if (isSaving) {
            return;
        }
        isSaving = true;
        if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
            isSaving = false;
            ToastUtil.showToast(this, "网络请求失败，请检查您的网络");
            return;
        }
        // A null path or a missing file ends the save with a failure toast.
        String path = mColoringView.saveBitmap();
        if (path != null) {
            final File file = new File(path);
            if (!file.exists()) {
                isSaving = false;
                ToastUtil.showToast(this, "保存失败");
                return;
            }
            List<MultipartBody.Part> parts = new ArrayList<>();
            // The image goes in the "imgData" part, named after the file; every other value is
            // sent as a text/plain field.
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("imgData", file.getName(), requestFile);
            parts.add(body);
            Map<String, RequestBody> params = new HashMap<>();
            params.put("taskId", RequestBody.create(MediaType.parse("text/plain"), taskId + ""));
            params.put("kidId", RequestBody.create(MediaType.parse("text/plain"), kidId + ""));
            params.put("topicId", RequestBody.create(MediaType.parse("text/plain"), topicId + ""));
            params.put("materialId", RequestBody.create(MediaType.parse("text/plain"), materialId + ""));
            params.put("device", RequestBody.create(MediaType.parse("text/plain"), "android"));
            params.put("version", RequestBody.create(MediaType.parse("text/plain"), getVersionName() + ""));

            // If the loading GIF cannot be decoded the error is only logged; the overlay is still
            // shown.
            try {
                GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.refresh);
                iv_load.setImageDrawable(gifDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fl_load.setVisibility(View.VISIBLE);
            RestApiAdapter.apiService().savePaint(params, parts).enqueue(new ApiCallBack<ApiResponse<Integer>>() {
                @Override
                public void onSuccess(Call<ApiResponse<Integer>> call, Response<ApiResponse<Integer>> response) {
                    super.onSuccess(call, response);
                    fl_load.setVisibility(View.GONE);
                    // The reply's data field is the new work id passed to DrawFinishActivity.
                    int workId = response.body().data;
                    if (file.exists()) {
                        file.delete();
                    }
                    // A topic launch also passes position, topicId and mTopicInfo; a quick launch
                    // passes only the bitmap and work id.
                    if (mFromType == FROM_TOPIC) {
                        DrawFinishActivity.startTopicDrawFinishActivity(ColorActivity.this, mColoringView.getSaveBitmap(), position, topicId, mTopicInfo, workId);
                    } else if (mFromType == FROM_QUICK) {
                        DrawFinishActivity.startTopicDrawFinishActivity(ColorActivity.this, mColoringView.getSaveBitmap(), workId);
                    }
                    ColorActivity.this.finish();
                }

                @Override
                public void onFail(String message) {
                    // Allows another attempt by clearing isSaving and hiding the overlay.
                    super.onFail(message);
                    isSaving = false;
                    fl_load.setVisibility(View.GONE);
                    ToastUtil.showToast(ColorActivity.this, "保存失败！！！");
                }
            });
        } else {
            isSaving = false;
            ToastUtil.showToast(this, "保存失败！！！");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION) {
            // The length check covers an empty result array before the first entry is read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveWork();
            } else {
                ToastUtil.showToast(this, "请打开存储空间权限!");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // With strokes on the board, a blurred dialog anchored at the back button asks before
        // leaving. Otherwise the default back handling runs.
        if (mColoringView.getPaintCount() > 0) {
            // 获取自定义View
            final BlurQuitOrSave blur = blurBuilder.show(iv_back);
            blur.getBtn_confirm().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    blur.dismiss();
                }
            });
            blur.getBtn_cancel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    blur.dismiss();
                    finish();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Recycles the bitmap last held in the field and lets the paint view release its resources.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
        if (mIPaintView != null) {
            mIPaintView.destroy();
        }
    }
}
