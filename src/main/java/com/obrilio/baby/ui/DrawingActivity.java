/*
 * Runs a drawing board where the user picks one of eight colour dots, refines the shade on a
 * four-stop gradient picker, chooses one of seven tools (three pencil widths, a colour brush, a
 * writing brush, a bucket fill and an eraser), and then uploads the picture. onCreate builds the
 * views in a fixed order, then attaches a DrawingView to the board container and selects the
 * medium pencil. Tool and colour state live in shared fields: lastPickColor feeds new brushes,
 * currentColor tints the selected tool's swatch, and mCurrentPaintSelect with mLastPaintSelect
 * lets a colour change bring back the tool used before the eraser. Saving checks for strokes,
 * storage permission and network, writes the canvas to a file, and posts it as multipart form
 * data. On success it opens the finish screen.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.obrilio.baby.draw.brush.ColorBrush;
import com.obrilio.baby.draw.brush.EraserBrush;
import com.obrilio.baby.draw.brush.PencilBrush;
import com.obrilio.baby.draw.brush.WritingBrush;
import com.obrilio.baby.draw.drawing.DrawingView;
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

/**
 * 涂鸦板
 */
public class DrawingActivity extends ToolbarStatusBarActivity implements View.OnClickListener {

    /**
     * Intent extra read in onCreate; when it is absent taskId stays 0, and saveWork posts that
     * value as the taskId form field.
     */
    public static final String BUNDLE_KEY_TASK_ID = "bundle_task_id";
    /**
     * Sent by saveWork as the materialId form field, as its decimal string.
     */
    private int materialId = 0; // 涂鸦板模板 ID
    private int taskId = 0; // 任务 ID
    /**
     * Loaded in onCreate through SPHelper under the key "kidId", with 0 passed as the fallback,
     * and posted as the kidId form field.
     */
    private int kidId = 0; // 孩子 ID
    private int topicId = 0;

    private RelativeLayout rl_header;
    private ImageView iv_back;
    private ImageView iv_choose;
    private ImageView iv_close;
    private LinearLayout ll_choose_pic;
    private ImageView iv_load_pic;
    private ImageView iv_reload;
    private ImageView iv_save;
    private FrameLayout fl_load;
    private GifImageView iv_load;
    private ImageView iv_no_draw;
    private FrameLayout fl_no_draw;

    private BlurQuitOrSave.Builder blurBuilder;

    /**
     * Filled in onCreate before any layout code runs. initDrawBoard may overwrite screenHeight by
     * subtracting virtualHeight when the virtual-key 9:16 case applies.
     */
    private int screenWidth;
    private int screenHeight;
    private int virtualHeight;

    private ImageView iv_load_preview;
    private FrameLayout fl_board_bg;
    private RelativeLayout drawBoardContainer;
    /**
     * The dot currently drawn as selected. addDot sets it to the dot at index 1, and every dot
     * click dereferences it, so addDot must run before any dot can be tapped.
     */
    private ColorSelectorDot mLastSelectedColor;
    private DrawingView mDrawingView;
    /**
     * The same object as mDrawingView, used through its interface for colour, brush, bucket, undo
     * and destroy. The eraser branch of onClick calls mDrawingView directly instead.
     */
    private IPaintView mIPaintView;

    /**
     * Background of the colour bubble iv_choose_color. It is retinted while a dot is pressed or
     * the picker is dragged, to preview the colour under the finger.
     */
    private GradientDrawable gd;
    private ColorPickerView mPickerView;
    private ImageView iv_choose_color;
    private LinearLayout mColorContainer;
    private ImageView mBrushBg;
    private ImageView mBrush;
    private ImageView mPen2Bg;
    private ImageView mPen2;
    private ImageView mPen3Bg;
    private ImageView mPen3;
    private ImageView mPen4Bg;
    private ImageView mPen4;
    private ImageView mWritingBrushBg;
    private ImageView mWritingBrush;
    private ImageView mEraser;
    private ImageView mEraserBg;
    private ImageView mPaintBucket;
    private ImageView mPaintBucketBg;
    private ImageView mUndo;

    private Constant.PaintSelect mLastPaintSelect; // 记录画笔的上一个状态，为了使用橡皮擦之后完全复原
    private Constant.PaintSelect mCurrentPaintSelect; // 记录画笔的当前状态

    /**
     * Colour used to fill the selected tool's swatch. A dot click sets it to the dot's colour, or
     * to a dark grey for the dot at index 7. Picker drags never change it, so after a drag the
     * swatch keeps the dot colour while the brush uses lastPickColor.
     */
    private int currentColor;
    /**
     * Colour given to every new brush and to setPaintColor when a picker drag is committed. It
     * starts as the PenConfig default in initColorPickerView and is then updated by picker moves
     * and dot clicks.
     */
    private int lastPickColor;

    /**
     * Holds the most recent 100x100 swatch bitmap. resetSelectedPen, changePenBgColor and each
     * tool click replace it, and onDestroy recycles whichever one it holds last.
     */
    private Bitmap bitmap;

    /**
     * Request code that onRequestPermissionsResult matches to resume saving after the storage
     * prompt.
     */
    public static final int WRITE_EXTERNAL_STORAGE_PERMISSION = 1; // 文件读写权限

    /**
     * The eight dot colours in display order. The dot at position i also loads colorPickerList
     * entry i into the picker, so this order must match initPickList.
     */
    private static final int[] lineColors = new int[]{R.color.color_FF3535, R.color.color_FF6900, R.color.color_FFE400, R.color.color_00FF00, R.color.color_00FFFF, R.color.color_4BA3FF, R.color.color_FF5BEC, R.color.color_AAAAAA};
    /**
     * Each picker array holds four colour resources in the order start, first centre stop, second
     * centre stop and end. That is the argument order passed to ColorPickerView.setColors.
     */
    private static final int[] redPicker = new int[]{R.color.red_start, R.color.red_stat_1, R.color.red_stat_2, R.color.red_end};
    private static final int[] orangePicker = new int[]{R.color.orange_start, R.color.orange_stat_1, R.color.orange_stat_2, R.color.orange_end};
    private static final int[] yellowPicker = new int[]{R.color.yellow_start, R.color.yellow_stat_1, R.color.yellow_stat_2, R.color.yellow_end};
    private static final int[] greenPicker = new int[]{R.color.green_start, R.color.green_stat_1, R.color.green_stat_2, R.color.green_end};
    private static final int[] cyanPicker = new int[]{R.color.cyan_start, R.color.cyan_stat_1, R.color.cyan_stat_2, R.color.cyan_end};
    private static final int[] bluePicker = new int[]{R.color.blue_start, R.color.blue_stat_1, R.color.blue_stat_2, R.color.blue_end};
    private static final int[] violetPicker = new int[]{R.color.violet_start, R.color.violet_stat_1, R.color.violet_stat_2, R.color.violet_end};
    private static final int[] blackPicker = new int[]{R.color.black_start, R.color.black_stat_1, R.color.black_stat_2, R.color.black_end};

    /**
     * Filled once by initPickList and indexed by dot position in addDot; index 7 is blackPicker.
     */
    private List<int[]> colorPickerList = new ArrayList<>();

    /**
     * 跳转到自由涂鸦界面，不需要上传任务
     *
     * @param context
     */
    public static void startDrawingActivity(Context context) {
        // A null context makes the call do nothing, with no analytics event and no start.
        if (context != null) {
            Intent intent = new Intent(context, DrawingActivity.class);
            // Both entry points record the same analytics event name; only the task id extra tells
            // free mode from task mode.
            MobclickAgent.onEvent(context, "free_draw");
            context.startActivity(intent);
        }
    }

    /**
     * 跳转到有任务模式的涂鸦界面
     *
     * @param context
     * @param taskId
     */
    public static void startDrawingActivity(Context context, int taskId) {
        if (context != null) {
            Intent intent = new Intent(context, DrawingActivity.class);
            // The task id rides on the intent and is read back with a default of 0 in onCreate.
            intent.putExtra(BUNDLE_KEY_TASK_ID, taskId);
            MobclickAgent.onEvent(context, "free_draw");
            context.startActivity(intent);
        }
    }

    @Override
    public int getToolbarTitle() {
        return 0;
    }

    /**
     * Re-entry guard for uploads. It is set at the start of saveWork and cleared on each early
     * return and on failure. On success it is left set because the activity finishes.
     */
    private boolean isSaving = false;
    /**
     * Index of the colour list loaded into the picker. It starts at 1 so that it agrees with the
     * orange picker in initColorPickerView and the dot preselected at index 1 in addDot; the value
     * 7 switches on the white substitution in onColorChanged.
     */
    private int currentColorList = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawing_layout);
        taskId = getIntent().getIntExtra(BUNDLE_KEY_TASK_ID, 0);
        kidId = (int) SPHelper.getParam(DrawingActivity.this, "kidId", 0);
        // The screen sizes must be known before initView, because redrawNoDraw and initDrawBoard
        // scale views from screenWidth and screenHeight.
        screenWidth = getWindowWidth();
        screenHeight = getHasVirtualKey();
        virtualHeight = getVirtualHeight();

        // The order matters. initView finds mColorContainer, gd and mPickerView, which
        // initColorTool and initColorPickerView use. initPen finds the tool icons that
        // resetSelectedPen moves. initDrawBoard needs fl_board_bg and iv_load_preview from
        // initView. initColorPickerView sets the lastPickColor that the starting pencil uses.
        initPickList();
        initView();
        initColorTool();
        initPen();
        initColorPickerView();
        initDrawBoard();

        // 初始化画笔
        mDrawingView = new DrawingView(this);
        // The drawing view fills the sized board container, so its canvas takes the 3:4 size that
        // initDrawBoard set.
        drawBoardContainer.addView(mDrawingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIPaintView = mDrawingView;
        // The first swatch tint is the second stop of the orange gradient, matching the orange
        // list that is active at start.
        currentColor = getResColor(orangePicker[1]);
        resetSelectedPen();

        // Sets up the PEN4 tool with the same width multiplier (4) as the PEN4 branch of onClick.
        // Its swatch is filled with lastPickColor rather than currentColor.
        int width = PenConfig.getConfig().getDefaultPenWidth();
        mPen4.setScrollY(0);
        mPen4Bg.setScrollY(0);
        // This local bitmap shadows the field, so it is never the one that onDestroy recycles.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(lastPickColor);
        mPen4Bg.setImageBitmap(bitmap);
        mIPaintView.setBrush(new PencilBrush(this, width * 4, lastPickColor));
        mCurrentPaintSelect = Constant.PaintSelect.PEN4; // 设置画笔状态

    }

    /**
     * 添加颜色区域的颜色
     */
    private void initPickList() {
        // The insertion order pairs each gradient with the dot at the same index in lineColors.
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
     * 初始化涂鸦区域，尽量还原原图的比例
     */
    private void initDrawBoard() {
        drawBoardContainer = (RelativeLayout) findViewById(R.id.draw_board_container);
        FrameLayout.LayoutParams fl_Params = (FrameLayout.LayoutParams) drawBoardContainer.getLayoutParams();
        // Exact 9:16 screens with virtual keys are sized from height, and all others from width.
        // The ratio is compared with double equality, so 720x1280 (0.5625) matches but a screen a
        // few pixels off does not. Example with screenHeight 1280 after the subtraction: top 147,
        // bottom 280, gap 16, board height 837, and width (int)(837*0.75) = 627. The preview
        // becomes 401x454.
        if (virtualHeight > 0 && (screenWidth * 1.0 / screenHeight) == (9.0 / 16.0)) {
            // 有虚拟键盘,并且是 9：16 的应该做一些设置
            screenHeight = screenHeight - virtualHeight;
            // Each vertical measure is a fraction of a 1280-unit reference height, so the header,
            // tool area and gap keep their proportions on any height.
            int top = (int) (screenHeight * 147.0f / 1280.0f);
            int bottom = (int) (screenHeight * 280.0f / 1280.0f);
            int gap = (int) (screenHeight * 16.0f / 1280.0f);
            int height = screenHeight - top - bottom - gap;
            fl_Params.height = height;
            // A width of three quarters of the height gives the same 3:4 board as the width-based
            // branch.
            int w = (int) (height * 3.0f / 4.0f);
            fl_Params.width = w;

            // The background frame gets the same size as the board so the two line up exactly.
            LinearLayout.LayoutParams ll_params = (LinearLayout.LayoutParams) fl_board_bg.getLayoutParams();
            ll_params.height = height;
            ll_params.width = w;

            FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) iv_load_preview.getLayoutParams();
            int imageWidth = (int) (screenHeight * 401.0f / 1280.0f);
            int imageHeight = (int) (screenHeight * 454.0f / 1280.0f);
            imageParams.width = imageWidth;
            imageParams.height = imageHeight;
        } else {
            // 其他情况按屏幕宽度计算，画板为 3：4
            int margin = (int) DisplayUtils.dip2px(20);
            fl_Params.setMargins(margin, 0, margin, 0);
            fl_Params.width = screenWidth - margin * 2;
            // Multiplying before the integer division by 3 keeps the height exact when the width
            // is a multiple of 3, and otherwise truncates by less than a pixel.
            fl_Params.height = (screenWidth - margin * 2) * 4 / 3;

            LinearLayout.LayoutParams ll_params = (LinearLayout.LayoutParams) fl_board_bg.getLayoutParams();
            ll_params.width = screenWidth - margin * 2;
            ll_params.height = (screenWidth - margin * 2) * 4 / 3;

            FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) iv_load_preview.getLayoutParams();
            int imageWidth = (int) (screenWidth * 401.0f / 720.0f);
            int imageHeight = (int) (screenWidth * 454.0f / 720.0f);
            imageParams.width = imageWidth;
            imageParams.height = imageHeight;
        }
    }

    /**
     * 初始化颜色选择区域
     */
    private void initColorPickerView() {
        // This must run before the end of onCreate, which fills the PEN4 swatch and builds the
        // first PencilBrush from this colour.
        lastPickColor = PenConfig.getConfig().getDefaultPenColor();
        mPickerView.setOrientation(ColorPickerView.Orientation.HORIZONTAL);
        // add Colors
        int startColor = getResColor(orangePicker[0]);
        int centerStartColor = getResColor(orangePicker[1]);
        int centerEndColor = getResColor(orangePicker[2]);
        int endColor = getResColor(orangePicker[3]);
        mPickerView.setColors(startColor, centerStartColor, centerEndColor, endColor);
        mPickerView.setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(ColorPickerView picker, int color) {
                // Only while list 7 is loaded, picked colours whose signed int ARGB value is at or
                // above this constant are replaced by opaque white, both in the bubble and in
                // lastPickColor. Other lists pass the colour through unchanged.
                if (color >= -657931 && currentColorList == 7) {
                    gd.setColor(Color.parseColor("#FFFFFFFF"));
                    lastPickColor = Color.parseColor("#FFFFFFFF");
                } else {
                    gd.setColor(color);
                    lastPickColor = color;
                }
            }

            @Override
            public void onStartTrackingTouch(ColorPickerView picker) {
                // The preview bubble fades in while the picker is being dragged.
                showChooseColorView();
            }

            @Override
            public void onStopTrackingTouch(ColorPickerView picker) {
                // Ending a drag commits lastPickColor to the brush and retints the swatch.
                setChooseColorView();
            }
        });
        mPickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touch, MotionEvent event) {
                // Lifting the finger also commits the colour and hides the bubble. Returning false
                // lets the picker still handle the touch itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setChooseColorView();
                    iv_choose_color.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    /**
     * 隐藏
     */
    private void hideChooseColorView() {
        iv_choose_color.setVisibility(View.GONE);
        // A 150 ms fade-out with fill-after, whose listener sets the bubble GONE once more when
        // the fade ends.
        AlphaAnimation end = new AlphaAnimation(1.0f, 0.0f);
        end.setDuration(150);
        end.setFillAfter(true);
        iv_choose_color.setAnimation(end);
        end.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_choose_color.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iv_choose_color.setVisibility(View.GONE);
    }

    /**
     * 显示
     */
    private void showChooseColorView() {
        iv_choose_color.setVisibility(View.VISIBLE);
        // A 300 ms fade-in with fill-after, so the bubble stays fully opaque until
        // hideChooseColorView runs.
        AlphaAnimation start = new AlphaAnimation(0.0f, 1.0f);
        start.setDuration(300);
        start.setFillAfter(true);
        iv_choose_color.setAnimation(start);
    }

    /**
     * 设置选择的颜色
     */
    private void setChooseColorView() {
        // Applies the picked colour to the current brush and hides the bubble. If the eraser is
        // active, selectForResetPaint first brings back the previous tool with the new colour, so
        // changePenBgColor then tints that tool's swatch; it has no eraser case.
        mIPaintView.setPaintColor(lastPickColor);
        hideChooseColorView();
        selectForResetPaint();
        changePenBgColor();
    }

    private void changePenBgColor(){
        // Fills a new swatch with currentColor, not lastPickColor, and puts it on the selected
        // tool only. With the eraser selected the switch matches no case and no swatch changes.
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
            case BRUSH:
                mBrushBg.setImageBitmap(bitmap);
                break;
            case WRITINGBRUSH:
                mWritingBrushBg.setImageBitmap(bitmap);
                break;
        }
    }

    /**
     * 返回颜色资源
     *
     * @param resId
     * @return
     */
    public int getResColor(int resId) {
        return getResources().getColor(resId);
    }

    private void initView() {
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_choose = (ImageView) findViewById(R.id.iv_choose);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        ll_choose_pic = (LinearLayout) findViewById(R.id.ll_choose_pic);
        iv_load_pic = (ImageView) findViewById(R.id.iv_load_pic);
        iv_reload = (ImageView) findViewById(R.id.iv_reload);
        iv_save = (ImageView) findViewById(R.id.iv_save);
        fl_load = (FrameLayout) findViewById(R.id.fl_load);
        iv_load = (GifImageView) findViewById(R.id.iv_load);
        iv_no_draw = (ImageView) findViewById(R.id.iv_no_draw);
        fl_no_draw = (FrameLayout) findViewById(R.id.fl_no_draw);

        // Sizes the "nothing drawn" hint from screenWidth, which onCreate sets before calling
        // initView.
        redrawNoDraw();

        initLoadView();
        iv_back.setOnClickListener(this);
        iv_choose.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        iv_load_pic.setOnClickListener(this);
        iv_reload.setOnClickListener(this);
        iv_save.setOnClickListener(this);

        iv_load_preview = (ImageView) findViewById(R.id.iv_load_preview);
        fl_board_bg = (FrameLayout) findViewById(R.id.fl_board_bg);
        mColorContainer = (LinearLayout) findViewById(R.id.ll_color_line);
        iv_choose_color = (ImageView) findViewById(R.id.iv_choose_color);
        // The cast requires the bubble's background in the layout to be a GradientDrawable; any
        // other drawable throws ClassCastException here.
        gd = (GradientDrawable) iv_choose_color.getBackground();
        mPickerView = (ColorPickerView) findViewById(R.id.color_picker);

        // The exit dialog builder is made once here and reused by every onBackPressed.
        initPopupWindowWithButton();
    }

    /**
     * 根据屏幕大小重新绘制没有绘画弹窗
     */
    private void redrawNoDraw() {
        // Both sides scale from screen width. 720 gives 242x263, and 1080 gives 363x394 after
        // truncation.
        int width = (int) (screenWidth * 242.0f / 720.0f);
        int height = (int) (screenWidth * 263.0f / 720.0f);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv_no_draw.getLayoutParams();
        params.width = width;
        params.height = height;
    }

    /**
     * 根据屏幕大小重新绘制进度条
     */
    private void initLoadView() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv_load.getLayoutParams();
        // A square spinner at 170/720 of the window width; for example, 1080 gives 255x255.
        params.width = (int) (getWindowWidth() * 170.0f / 720.0f);
        params.height = (int) (getWindowWidth() * 170.0f / 720.0f);
    }


    /**
     * 初始化笔和橡皮擦
     */
    private void initPen() {
        // Only the icons get click listeners, and onClick tells them apart by id. The matching Bg
        // views are just swatches that get raised and tinted together with their icon.
        mUndo = (ImageView) findViewById(R.id.iv_undo);
        mBrush = (ImageView) findViewById(R.id.draw_tool_brush);
        mBrushBg = (ImageView) findViewById(R.id.draw_tool_brush_bg);
        mPen2 = (ImageView) findViewById(R.id.draw_tool_pen_2);
        mPen2Bg = (ImageView) findViewById(R.id.draw_tool_pen_2_bg);
        mPen3 = (ImageView) findViewById(R.id.draw_tool_pen_3);
        mPen3Bg = (ImageView) findViewById(R.id.draw_tool_pen_3_bg);
        mPen4 = (ImageView) findViewById(R.id.draw_tool_pen_4);
        mPen4Bg = (ImageView) findViewById(R.id.draw_tool_pen_4_bg);
        mWritingBrush = (ImageView) findViewById(R.id.draw_tool_writing_brush);
        mWritingBrushBg = (ImageView) findViewById(R.id.draw_tool_writing_brush_bg);
        mEraser = (ImageView) findViewById(R.id.draw_tool_eraser);
        mEraserBg = (ImageView) findViewById(R.id.draw_tool_eraser_bg);
        mPaintBucket = (ImageView) findViewById(R.id.draw_tool_paint_bucket);
        mPaintBucketBg = (ImageView) findViewById(R.id.draw_tool_paint_bucket_bg);

        mBrush.setOnClickListener(this);
        mPen2.setOnClickListener(this);
        mPen3.setOnClickListener(this);
        mPen4.setOnClickListener(this);
        mWritingBrush.setOnClickListener(this);
        mEraser.setOnClickListener(this);
        mPaintBucket.setOnClickListener(this);
        mUndo.setOnClickListener(this);
    }

    private void initColorTool() {
        // Clearing first means a repeated call rebuilds the row instead of adding a second set of
        // dots.
        mColorContainer.removeAllViews();
        addDot(mColorContainer, lineColors);
    }

    private void addDot(LinearLayout layout, int[] colors) {
        // Each dot is a 42 dp square with 4 dp padding and weight 1, so the eight dots share the
        // row width evenly.
        int w = (int) DisplayUtils.dip2px(42);
        int p = (int) DisplayUtils.dip2px(4);
        for (int i = 0; i < lineColors.length; i++) {
            final ColorSelectorDot dot = new ColorSelectorDot(this);
            dot.setColorRes(colors[i]);
            dot.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Pressing a dot previews its colour in the bubble, and lifting hides the
                    // bubble. Returning false lets the click listener below still fire.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            gd.setColor(dot.getColor());
                            showChooseColorView();
                            break;
                        case MotionEvent.ACTION_UP:
                            hideChooseColorView();
                            break;
                    }
                    return false;
                }
            });
            // A final copy of the loop index, so that each click listener knows its own position
            // in lineColors and colorPickerList.
            final int finalI = i;
            dot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the old selection before marking the new dot, and redraws both so
                    // that only one dot ever shows as selected.
                    mLastSelectedColor.setSelectedColor(false);
                    mLastSelectedColor.invalidate();
                    mLastSelectedColor = (ColorSelectorDot) v;
                    mLastSelectedColor.setSelectedColor(true);
                    mLastSelectedColor.invalidate();
                    mIPaintView.setPaintColor(mLastSelectedColor.getColor());
                    // Loads the gradient at the same index, so the picker refines the tapped
                    // colour family.
                    int[] colorList = colorPickerList.get(finalI);
                    int startColor = getResColor(colorList[0]);
                    int centerStartColor = getResColor(colorList[1]);
                    int centerEndColor = getResColor(colorList[2]);
                    int endColor = getResColor(colorList[3]);
                    mPickerView.setColors(startColor, centerStartColor, centerEndColor, endColor);
                    currentColorList = finalI;
                    // Brushes get the dot's exact colour. For index 7 only the swatch tint
                    // switches to a dark grey, and lastPickColor keeps the dot colour.
                    lastPickColor = currentColor = mLastSelectedColor.getColor();
                    if (finalI == 7) currentColor = Color.parseColor("#FF444444");
                    // If the eraser was active, this restores the previous tool with the new
                    // colour before the swatch is retinted.
                    selectForResetPaint();
                    changePenBgColor();
                }
            });
            // Index 1 starts selected, and mLastSelectedColor points at it before any click can
            // dereference it.
            if (i == 1) {
                dot.setSelectedColor(true);
                mLastSelectedColor = dot;
            } else {
                dot.setSelectedColor(false);
            }
            dot.setPadding(p, p, p, p);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
            params.weight = 1.0f;
            dot.setLayoutParams(params);
            layout.addView(dot);
        }
    }

    /**
     * Does nothing unless the eraser is the current tool. It then raises the previous tool's icon
     * and rebuilds that tool with lastPickColor, so picking a colour leaves eraser mode.
     */
    private void selectForResetPaint() {
        if (mCurrentPaintSelect == Constant.PaintSelect.ERASER) {
            resetSelectedPen();
            int color = lastPickColor;
            // These multipliers match onClick, so a restored tool has the same width as when it
            // was first tapped. With a default width of 3: PEN2 3, PEN3 24, PEN4 12, BRUSH 30,
            // WRITINGBRUSH 21.
            int width = PenConfig.getConfig().getDefaultPenWidth();
            // mLastPaintSelect is never ERASER, since the eraser tap does not record itself.
            switch (mLastPaintSelect) {
                case PEN2:
                    mPen2.setScrollY(0);
                    mPen2Bg.setScrollY(0);
                    mIPaintView.setBrush(new PencilBrush(this, width, color));
                    mCurrentPaintSelect = Constant.PaintSelect.PEN2; // 设置画笔状态
                    break;
                case PEN3:
                    mPen3.setScrollY(0);
                    mPen3Bg.setScrollY(0);
                    mIPaintView.setBrush(new PencilBrush(this, width * 8, color));
                    mCurrentPaintSelect = Constant.PaintSelect.PEN3; // 设置画笔状态
                    break;
                case PEN4:
                    mPen4.setScrollY(0);
                    mPen4Bg.setScrollY(0);
                    mIPaintView.setBrush(new PencilBrush(this, width * 4, color));
                    mCurrentPaintSelect = Constant.PaintSelect.PEN4; // 设置画笔状态
                    break;
                case PAINTBUCKET:
                    mPaintBucket.setScrollY(0);
                    mPaintBucketBg.setScrollY(0);
                    // The bucket case switches on bucket mode and sets no new brush, the same as
                    // its branch in onClick.
                    mIPaintView.setBucket(true);
                    mCurrentPaintSelect = Constant.PaintSelect.PAINTBUCKET; // 设置画笔状态
                    break;
                case BRUSH:
                    mBrush.setScrollY(0);
                    mBrushBg.setScrollY(0);
                    mIPaintView.setBrush(new ColorBrush(this, width * 10, color));
                    mCurrentPaintSelect = Constant.PaintSelect.BRUSH; // 设置画笔状态
                    break;
                case WRITINGBRUSH:
                    mWritingBrush.setScrollY(0);
                    mWritingBrushBg.setScrollY(0);
                    mCurrentPaintSelect = Constant.PaintSelect.WRITINGBRUSH; // 设置画笔状态
                    mIPaintView.setBrush(new WritingBrush(this, width * 7, color));
                    break;
            }
        }
    }

    /**
     * 退出涂鸦板后提示弹窗
     */
    private void initPopupWindowWithButton() {
        // Blur radius 8 and outside clicks allowed. The texts below give the unsaved-work warning
        // and name the two buttons used in onBackPressed.
        blurBuilder = new BlurQuitOrSave.Builder(this)
                .setRadius(8)
                .setShowAtLocationType(0)
                .setOutSideClickable(true);
        blurBuilder.setTitle("还没有保存哦");
        blurBuilder.setContent("退出画板后刚才的画作会丢失");
        blurBuilder.setCancelText("退出画板");
        blurBuilder.setSubmitText("继续画");
    }

    /**
     * Opacity toggle for the reference preview. While it is false, the next tap on iv_load_pic
     * makes the preview fully opaque; while it is true, the tap dims it back to 0.2.
     */
    private boolean alphaLoadPre = false; // 监听涂鸦板 Loading 透明度状态

    @Override
    public void onClick(View v) {
        // Header and save buttons are matched by identity first. Any other clicked view falls
        // through to the tool switch by id.
        if (v.equals(iv_back)) {
            // 退出
            onBackPressed();
        } else if (v.equals(iv_choose)) {
            // 打开缩放动画
            startAlphaAnim();
        } else if (v.equals(iv_close)) {
            // 关闭动画
            iv_load_preview.setVisibility(View.GONE);
            // The preview is hidden at once; the closing animation then brings the choose button
            // back when it ends.
            scaleAnimationIn();
        } else if (v.equals(iv_load_pic)) {
            // 监听涂鸦板 Loading 透明度
            if (!alphaLoadPre) {
                // The flag flips on every tap, so repeated taps alternate the preview between
                // opaque and 0.2.
                iv_load_preview.setAlpha(1.0f);
            } else {
                iv_load_preview.setAlpha(0.2f);
            }
            alphaLoadPre = !alphaLoadPre;
        } else if (v.equals(iv_reload)) {
            // 重新加载
            if (alphaLoadPre) {
                // Reload always dims the preview and clears the flag, so the next toggle tap makes
                // it opaque again.
                alphaLoadPre = !alphaLoadPre;
            }
            iv_load_preview.setAlpha(0.2f);
        } else if (v.equals(mUndo)) {
            // Undo goes straight to the paint view, whatever tool is selected.
            mIPaintView.undo();
        } else if (v.equals(iv_save)) {
            // 保存作品
            if (mDrawingView.getPaintCount() == 0) {
                // With no strokes, the hint shows for 1000 ms and nothing is saved or uploaded.
                fl_no_draw.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fl_no_draw.setVisibility(View.GONE);
                    }
                }, 1000);
                return;
            }
            MobclickAgent.onEvent(this, "draw_finish");
            // 检查写入权限有没有
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult, which calls saveWork only if
                // the permission is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION);
            } else {
                // 有权限保存
                saveWork();
            }
        } else {
            // 编辑档设置
            resetSelectedPen();
            // resetSelectedPen first lowers every icon and greys every swatch. The case below then
            // raises and tints just the tapped tool and builds its brush from lastPickColor.
            int color = lastPickColor;
            int width = PenConfig.getConfig().getDefaultPenWidth();
            // One swatch bitmap in currentColor, shared by whichever tool case runs for this
            // click.
            bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(currentColor);
            switch (v.getId()) {
                case R.id.draw_tool_pen_2:
                    MobclickAgent.onEvent(this, "pen2");
                    mPen2.setScrollY(0);
                    mPen2Bg.setScrollY(0);
                    mPen2Bg.setImageBitmap(bitmap);
                    mIPaintView.setBrush(new PencilBrush(this, width, color));
                    mCurrentPaintSelect = Constant.PaintSelect.PEN2; // 设置画笔状态
                    break;
                case R.id.draw_tool_pen_3:
                    MobclickAgent.onEvent(this, "pen3");
                    mPen3.setScrollY(0);
                    mPen3Bg.setScrollY(0);
                    mPen3Bg.setImageBitmap(bitmap);
                    mIPaintView.setBrush(new PencilBrush(this, width * 8, color));
                    mCurrentPaintSelect = Constant.PaintSelect.PEN3; // 设置画笔状态
                    break;
                case R.id.draw_tool_pen_4:
                    MobclickAgent.onEvent(this, "pen4");
                    mPen4.setScrollY(0);
                    mPen4Bg.setScrollY(0);
                    mPen4Bg.setImageBitmap(bitmap);
                    mIPaintView.setBrush(new PencilBrush(this, width * 4, color));
                    mCurrentPaintSelect = Constant.PaintSelect.PEN4; // 设置画笔状态
                    break;
                case R.id.draw_tool_brush:
                    MobclickAgent.onEvent(this, "brush");
                    mBrush.setScrollY(0);
                    mBrushBg.setScrollY(0);
                    mBrushBg.setImageBitmap(bitmap);
                    mIPaintView.setBrush(new ColorBrush(this, width * 10, color));
                    mCurrentPaintSelect = Constant.PaintSelect.BRUSH; // 设置画笔状态
                    break;
                case R.id.draw_tool_paint_bucket:
                    MobclickAgent.onEvent(this, "bucket");
                    mPaintBucket.setScrollY(0);
                    mPaintBucketBg.setScrollY(0);
                    mPaintBucketBg.setImageBitmap(bitmap);
                    // The bucket keeps the current brush object and only turns on fill mode in the
                    // paint view.
                    mIPaintView.setBucket(true);
                    mCurrentPaintSelect = Constant.PaintSelect.PAINTBUCKET; // 设置画笔状态
                    break;
                case R.id.draw_tool_writing_brush:
                    MobclickAgent.onEvent(this, "writingBrush");
                    mWritingBrush.setScrollY(0);
                    mWritingBrushBg.setScrollY(0);
                    mWritingBrushBg.setImageBitmap(bitmap);
                    mIPaintView.setBrush(new WritingBrush(this, width * 7, color));
                    mCurrentPaintSelect = Constant.PaintSelect.WRITINGBRUSH; // 设置画笔状态
                    break;
                case R.id.draw_tool_eraser:
                    MobclickAgent.onEvent(this, "eraser");
                    mEraser.setScrollY(0);
                    mEraserBg.setScrollY(0);
                    mEraserBg.setImageBitmap(bitmap);
                    // The eraser is width x1 and is set through mDrawingView rather than the
                    // interface; it still gets lastPickColor.
                    mDrawingView.setBrush(new EraserBrush(this, width, color));
                    // Must be saved before mCurrentPaintSelect is overwritten, or
                    // selectForResetPaint cannot restore the previous tool. A second eraser tap
                    // keeps the tool saved by the first.
                    if (mCurrentPaintSelect != Constant.PaintSelect.ERASER) {
                        mLastPaintSelect = mCurrentPaintSelect; // 保存之前的画笔状态
                    }
                    mCurrentPaintSelect = Constant.PaintSelect.ERASER; // 设置画笔状态
                    break;
            }
        }

    }

    /**
     * 恢复画笔初始状态位置
     */
    private void resetSelectedPen() {
        // Icons sit 10 dp and swatches 4 dp lower than rest; scrolling by a negative y moves their
        // content down. A selected tool is set back to 0, so it looks raised above the others.
        int offsetScroll = (int) DisplayUtils.dip2px(-10);
        int scroll = (int) DisplayUtils.dip2px(-4);

        // A single grey bitmap is shared by all seven swatches while none is selected.
        bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor("#C9C9C9"));

        mBrush.setScrollY(offsetScroll);
        mBrushBg.setImageBitmap(bitmap);
        mBrushBg.setScrollY(scroll);
        mPen2.setScrollY(offsetScroll);
        mPen2Bg.setImageBitmap(bitmap);
        mPen2Bg.setScrollY(scroll);
        mPen3.setScrollY(offsetScroll);
        mPen3Bg.setImageBitmap(bitmap);
        mPen3Bg.setScrollY(scroll);
        mPen4.setScrollY(offsetScroll);
        mPen4Bg.setImageBitmap(bitmap);
        mPen4Bg.setScrollY(scroll);
        mWritingBrush.setScrollY(offsetScroll);
        mWritingBrushBg.setImageBitmap(bitmap);
        mWritingBrushBg.setScrollY(scroll);
        mEraser.setScrollY(offsetScroll);
        mEraserBg.setImageBitmap(bitmap);
        mEraserBg.setScrollY(scroll);
        mPaintBucket.setScrollY(offsetScroll);
        mPaintBucketBg.setImageBitmap(bitmap);
        mPaintBucketBg.setScrollY(scroll);
    }

    /**
     * 点击选择按钮 展开动画
     */
    private void scaleAnimationOut() {
        // The panel becomes visible and plays its opening animation. The reference preview appears
        // only after that animation ends.
        ll_choose_pic.setVisibility(View.VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.draw_load_pic_out_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ll_choose_pic.clearAnimation();
                iv_load_preview.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ll_choose_pic.setAnimation(anim);
    }

    /**
     * 点击关闭按钮 关闭动画
     */
    private void scaleAnimationIn() {
        // The panel is hidden at once while its closing animation plays. When the animation ends,
        // clearAlphaAnim brings back the choose button that startAlphaAnim hid.
        ll_choose_pic.setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.draw_load_pic_in_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAlphaAnim();
                ll_choose_pic.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ll_choose_pic.setAnimation(anim);
    }

    /**
     * 选择按钮渐隐后展开选择区域
     */
    private void startAlphaAnim() {
        // A 50 ms fade of the choose button. When it ends, the button is set GONE and the panel
        // opens. Clearing the animation drops the fill-after state, so a later VISIBLE shows the
        // button opaque.
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        aa.setDuration(50);
        aa.setFillAfter(true);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                iv_choose.setVisibility(View.GONE);
                scaleAnimationOut();
                iv_choose.clearAnimation();
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        iv_choose.startAnimation(aa);
    }

    /**
     * 复原动画
     */
    private void clearAlphaAnim() {
        // The reverse of startAlphaAnim: the button is made visible, faded in over 50 ms, and its
        // animation is cleared once the fade ends.
        iv_choose.setVisibility(View.VISIBLE);
        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        aa.setDuration(50);
        aa.setFillAfter(true);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                iv_choose.clearAnimation();
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iv_choose.startAnimation(aa);
    }


    private void saveWork() {
        // A second tap while an upload is in progress is ignored. Each early return below resets
        // the flag, so the user can try again.
        if (isSaving) return;
        isSaving = true;
        // The network is checked before the canvas is written, so no file is created when there is
        // no connection.
        if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
            isSaving = false;
            ToastUtil.showToast(DrawingActivity.this, "网络请求失败，请检查您的网络");
            return;
        }
        // A null path or a missing file both end the save with a toast before any request is
        // built.
        String filePath = mDrawingView.saveBitmap();
        if (filePath == null) {
            isSaving = false;
            ToastUtil.showToast(DrawingActivity.this, "保存失败！！！");
            return;
        }
        final File file = new File(filePath);
        if (!file.exists()) {
            isSaving = false;
            ToastUtil.showToast(DrawingActivity.this, "保存失败");
            return;
        }

        List<MultipartBody.Part> files = new ArrayList<>();

        // The picture goes under the form name imgData with its own file name. The ids, device and
        // version follow as plain-text parts.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("imgData", file.getName(), requestFile);
        files.add(body);
        Map<String, RequestBody> params = new HashMap<>();
        RequestBody taskIdBody = RequestBody.create(MediaType.parse("text/plain"), taskId + "");
        params.put("taskId", taskIdBody);
        RequestBody kidIdBody = RequestBody.create(MediaType.parse("text/plain"), kidId + "");
        params.put("kidId", kidIdBody);
        RequestBody topicIdBody = RequestBody.create(MediaType.parse("text/plain"), topicId + "");
        params.put("topicId", topicIdBody);
        RequestBody materialIdBody = RequestBody.create(MediaType.parse("text/plain"), materialId + "");
        params.put("materialId", materialIdBody);
        RequestBody device = RequestBody.create(MediaType.parse("text/plain"), "android");
        params.put("device", device);
        RequestBody version = RequestBody.create(MediaType.parse("text/plain"), getVersionName() + "");
        params.put("version", version);

        // The loading overlay is shown before the request. If the GIF cannot be loaded, the error
        // is only logged and the upload goes ahead without the animation.
        fl_load.setVisibility(View.VISIBLE);
        try {
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.refresh);
            iv_load.setImageDrawable(gifDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request is queued asynchronously; the overlay stays up until onSuccess or onFail
        // hides it.
        RestApiAdapter.apiService().savePaint(params, files).enqueue(new ApiCallBack<ApiResponse<Integer>>() {
            @Override
            public void onSuccess(Call<ApiResponse<Integer>> call, Response<ApiResponse<Integer>> response) {
                super.onSuccess(call, response);
                fl_load.setVisibility(View.GONE);
                // The response data is the id of the new work, which is passed on to the finish
                // screen.
                int workId = response.body().data;
                // 删除本地图片
                if (file.exists()) {
                    // The temporary file is deleted only after a successful upload. On failure it
                    // stays on disk.
                    file.delete();
                }
                // The finish screen gets the in-memory canvas bitmap, not the file. Calling finish
                // means Back from there does not return to this board.
                DrawFinishActivity.startFreeDrawFinishActivity(DrawingActivity.this, mDrawingView.getCanvasBitmap(), taskId, workId);
                finish();
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                // Failure clears the guard and hides the overlay, so the save button works again.
                isSaving = false;
                fl_load.setVisibility(View.GONE);
                ToastUtil.showToast(DrawingActivity.this, "保存失败！！！");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, because the request for this code asks for the single
        // storage permission.
        if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveWork();
            } else {
                ToastUtil.showToast(DrawingActivity.this, "请开启文件读取权限！！！ ");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // With strokes on the canvas, a dialog anchored to the back button asks first. Confirm
        // (continue drawing) only dismisses it, and cancel (leave the board) dismisses it and
        // finishes the activity.
        if (mDrawingView.getPaintCount() > 0) {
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
                    DrawingActivity.this.finish();
                }
            });
        } else {
            // With no strokes, the activity leaves with the default back behaviour.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the bitmap held in the field is recycled here. The null check on the paint view
        // covers destruction before onCreate has attached it.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (mIPaintView != null)
            mIPaintView.destroy();
    }
}
