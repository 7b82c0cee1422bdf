/*
 * Builds the third home page: a square card listing up to three shared drawing tasks fetched from
 * the server, each with a cover, a title and a row of overlapping participant avatars.
 * onCreateView reads window sizes from Main2Activity, initView derives every pixel size from them
 * and applies them to the views, and initData then requests the task list asynchronously. When the
 * response arrives, initPage3 fills one row per task in list order, and onClick uses the same list
 * to map a row to a task id. Until a successful response replaces the empty list, every click is
 * ignored.
 */
package com.obrilio.baby.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.baby.Main2Activity;
import com.obrilio.baby.R;
import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.common.http.ApiCallBack;
import com.obrilio.baby.common.http.ApiResponse;
import com.obrilio.baby.common.image.ImageUtil;
import com.obrilio.baby.common.widgets.CircleImageView;
import com.obrilio.baby.draw.DisplayUtils;
import com.obrilio.baby.model.HomeTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

@SuppressLint("ValidFragment")
public class HomePageThreeFragment extends Fragment implements View.OnClickListener{
    private Main2Activity mActivity;

    private int screenWidth;
    private int screenHeight;
    /**
     * Side margin in pixels, computed in initView; also the base for fontScale and the top margin
     * of the second and third task rows.
     */
    private int marginLeft;
    private int virtualHeight;//虚拟导航栏高度

    private View contentView;

    private CardView page3;
    private LinearLayout ll_content;
    private RelativeLayout rl_more;
    private TextView tv_draw_together;
    private ImageView iv_more;
    private RelativeLayout rl_pink_pig;
    private ImageView iv_pink_pig;
    private TextView tv_draw_peppa;
    private LinearLayout ll_peppa_portraits;
    private FrameLayout fl_peppa_portraits;
    private ImageView iv_peppa_more;
    private ImageView iv_peppa_next;
    private RelativeLayout rl_point_point;
    private ImageView iv_point_point_point;
    private TextView tv_draw_point;
    private LinearLayout ll_point_portraits;
    private FrameLayout fl_point_portraits;
    private ImageView iv_point_more;
    private ImageView iv_point_next;
    private RelativeLayout rl_rainbow_snake;
    private ImageView iv_rainbow_snake;
    private TextView tv_draw_color;
    private LinearLayout ll_color_portraits;
    private FrameLayout fl_color_portraits;
    private ImageView iv_color_more;
    private ImageView iv_color_next;

    /**
     * The sizes from here down are computed once in initView and shared by the redraw methods and
     * overlapAvatar, so they must be set before those run.
     */
    private int ivTopicWidth;
    private int tvTopicTitleHeight;
    private float fontScale;
    private int btnWidth;
    private int portraitsHeight;

    /**
     * Starts empty so clicks before the response return early; the response data replaces it as a
     * whole and is not appended.
     */
    private List<HomeTask> homeTaskList = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.home_page_three_fragment,container,false);
        mActivity = (Main2Activity) getActivity();
        screenWidth = mActivity.getWindowWidth();
        screenHeight = mActivity.getWindowHeight();
        virtualHeight = mActivity.getVirtualHeight();

        // initView must run before initData, because the response handler uses the views and
        // portraitsHeight that initView sets.
        initView();
        initData();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    private void initData() {
        // The request is queued asynchronously; the callback is the only place the task list and
        // the rows get filled.
        RestApiAdapter.apiService().homeTask().enqueue(new ApiCallBack<ApiResponse<List<HomeTask>>>() {
            @Override
            public void onSuccess(Call<ApiResponse<List<HomeTask>>> call, Response<ApiResponse<List<HomeTask>>> response) {
                super.onSuccess(call, response);
                // Stores the list in the field so onClick maps rows to the same tasks the rows
                // were filled from.
                homeTaskList = response.body().data;
                initPage3(homeTaskList);
            }

            @Override
            public void onFail(String errInfo) {
                // Nothing is shown on failure; the list stays as it was and the rows keep their
                // layout defaults.
                super.onFail(errInfo);

            }
        });
    }

    /**
     * Fills the rows in list order: task 0 goes to the first row, task 1 to the second, task 2 to
     * the third. A list of five fills three rows and leaves the rest unused; an empty list leaves
     * every row untouched.
     */
    private void initPage3(List<HomeTask> homeTaskList) {
        if(homeTaskList.size()<=0){
            return;
        }else if(homeTaskList.size()==1){
            HomeTask homeTask1 = homeTaskList.get(0);
            ImageUtil.displayImageForDisCache(mActivity, homeTask1.getCover(), iv_pink_pig);
            tv_draw_peppa.setText(homeTask1.getTitle());
            overlapAvatar(homeTask1.getAvatars(), fl_peppa_portraits);

        }else if(homeTaskList.size()==2){
            HomeTask homeTask1 = homeTaskList.get(0);
            ImageUtil.displayImageForDisCache(mActivity, homeTask1.getCover(), iv_pink_pig);
            tv_draw_peppa.setText(homeTask1.getTitle());
            overlapAvatar(homeTask1.getAvatars(), fl_peppa_portraits);

            HomeTask homeTask2 = homeTaskList.get(1);
            ImageUtil.displayImageForDisCache(mActivity, homeTask2.getCover(), iv_point_point_point);
            tv_draw_point.setText(homeTask2.getTitle());
            overlapAvatar(homeTask2.getAvatars(), fl_point_portraits);

        }else if(homeTaskList.size()>=3){
            HomeTask homeTask1 = homeTaskList.get(0);
            ImageUtil.displayImageForDisCache(mActivity, homeTask1.getCover(), iv_pink_pig);
            tv_draw_peppa.setText(homeTask1.getTitle());
            overlapAvatar(homeTask1.getAvatars(), fl_peppa_portraits);

            HomeTask homeTask2 = homeTaskList.get(1);
            ImageUtil.displayImageForDisCache(mActivity, homeTask2.getCover(), iv_point_point_point);
            tv_draw_point.setText(homeTask2.getTitle());
            overlapAvatar(homeTask2.getAvatars(), fl_point_portraits);

            HomeTask homeTask3 = homeTaskList.get(2);
            ImageUtil.displayImageForDisCache(mActivity, homeTask3.getCover(), iv_rainbow_snake);
            tv_draw_color.setText(homeTask3.getTitle());
            overlapAvatar(homeTask3.getAvatars(), fl_color_portraits);
        }
    }

    /**
     * Stacks circular avatars from right to left inside the frame. Each child is right-aligned and
     * pushed left by a right margin of avatarDegree * i; on a 720-wide screen avatarDegree is 25
     * and each portrait is 40 px square, so neighbours overlap by 15 px. The list is read from its
     * end, so for [a, b, c], c sits at margin 0 and a at 50, and a, added last, is drawn on top.
     */
    private void overlapAvatar(List<String> avatar, FrameLayout fl_portraits) {
        int avatarDegree = (int) (25f * screenWidth / 720f);
        int margin = (int) (4f * screenWidth / 720f);
        // Clears earlier portraits so a second call does not add another set on top.
        fl_portraits.removeAllViews();

        for (int i = 0; i < avatar.size(); i++) {
            // Inflated without a parent; explicit FrameLayout params are set on it below.
            View portraitsView = mActivity.getLayoutInflater().inflate(R.layout.complete_draw_portraits, null);
            CircleImageView iv_avatar = (CircleImageView) portraitsView.findViewById(R.id.iv_avatar);
            ImageUtil.displayCircle(mActivity, avatar.get(avatar.size() - 1 - i), iv_avatar);
            FrameLayout.LayoutParams circleParams = (FrameLayout.LayoutParams) iv_avatar.getLayoutParams();
            // Insets the circle by 4 px (at 720 wide) on each side of its square cell.
            circleParams.setMargins(margin, margin, margin, margin);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(portraitsHeight, portraitsHeight);
            params.setMargins(0, 0, avatarDegree * i, 0);
            params.gravity = Gravity.RIGHT;
            portraitsView.setLayoutParams(params);
            fl_portraits.addView(portraitsView);
        }
    }

    private void initView() {
        //初始化页面宽高
        if ((virtualHeight > 0) && ((float)screenWidth/(screenHeight+virtualHeight) == 9f/16f)) {//有虚拟键并且是屏幕是16:9，按照1280高度算
            marginLeft = (int) (40f * screenHeight / 1280f);//左右padding
            btnWidth = (int) (88f * screenHeight / 1280f);//右上角按钮宽高
            ivTopicWidth = (int) (128f * screenHeight / 1280f);//主题图片宽高
            tvTopicTitleHeight = (int) (36f * screenHeight / 1280f);//主题标题高度
        }
        else {
            marginLeft = (int) (40f * screenWidth / 720f);
            btnWidth = (int) (88f * screenWidth / 720f);
            ivTopicWidth = (int) (128f * screenWidth / 720f);
            tvTopicTitleHeight = (int) (36f * screenWidth / 720f);
        }

        // Ratio of the side margin to 20dp in pixels, used to multiply every text size on this
        // page.
        fontScale = marginLeft/ DisplayUtils.dip2px(20f);

        // Portrait height always scales from the width, even in the 9:16 branch; it is 40 px at
        // 720 wide.
        portraitsHeight = (int) (40f*screenWidth/720f);

        page3 = (CardView)contentView.findViewById(R.id.page3);
        ll_content = (LinearLayout)contentView.findViewById(R.id.ll_content);
        rl_more = (RelativeLayout)contentView.findViewById(R.id.rl_more);
        tv_draw_together = (TextView)contentView.findViewById(R.id.tv_draw_together);
        iv_more = (ImageView)contentView.findViewById(R.id.iv_more);
        rl_pink_pig = (RelativeLayout)contentView.findViewById(R.id.rl_pink_pig);
        iv_pink_pig = (ImageView)contentView.findViewById(R.id.iv_pink_pig);
        tv_draw_peppa = (TextView)contentView.findViewById(R.id.tv_draw_peppa);
        ll_peppa_portraits = (LinearLayout)contentView.findViewById(R.id.ll_peppa_portraits);
        fl_peppa_portraits = (FrameLayout)contentView.findViewById(R.id.fl_peppa_portraits);
        iv_peppa_more = (ImageView)contentView.findViewById(R.id.iv_peppa_more);
        iv_peppa_next = (ImageView)contentView.findViewById(R.id.iv_peppa_next);
        rl_point_point = (RelativeLayout)contentView.findViewById(R.id.rl_point_point);
        iv_point_point_point = (ImageView)contentView.findViewById(R.id.iv_point_point_point);
        tv_draw_point = (TextView)contentView.findViewById(R.id.tv_draw_point);
        ll_point_portraits = (LinearLayout)contentView.findViewById(R.id.ll_point_portraits);
        fl_point_portraits = (FrameLayout)contentView.findViewById(R.id.fl_point_portraits);
        iv_point_more = (ImageView)contentView.findViewById(R.id.iv_point_more);
        iv_point_next = (ImageView)contentView.findViewById(R.id.iv_point_next);
        rl_rainbow_snake = (RelativeLayout)contentView.findViewById(R.id.rl_rainbow_snake);
        iv_rainbow_snake = (ImageView)contentView.findViewById(R.id.iv_rainbow_snake);
        tv_draw_color = (TextView)contentView.findViewById(R.id.tv_draw_color);
        ll_color_portraits = (LinearLayout)contentView.findViewById(R.id.ll_color_portraits);
        fl_color_portraits = (FrameLayout)contentView.findViewById(R.id.fl_color_portraits);
        iv_color_more = (ImageView)contentView.findViewById(R.id.iv_color_more);
        iv_color_next = (ImageView)contentView.findViewById(R.id.iv_color_next);

        // The sizing runs only after every view is found, because each redraw method reads the
        // fields set above.
        redrawContent();
        resetViewWidth();
        redrawHeader();
        redrawPeppa();
        redrawPoint();
        redrawColor();

        // Only the header and the three task rows listen for clicks; onClick decides from the list
        // size which of them act.
        rl_more.setOnClickListener(this);
        rl_pink_pig.setOnClickListener(this);
        rl_point_point.setOnClickListener(this);
        rl_rainbow_snake.setOnClickListener(this);
    }

    /**
     * Sets the inner content margins; at 720 wide they are 40 left, 22 top, 33 right and 40
     * bottom.
     */
    private void redrawContent() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)ll_content.getLayoutParams();
        int paddingLeft = marginLeft;
        int paddingRight = (int)(33f*screenWidth/720f);
        int paddingTop = (int)(22f*screenWidth/720f);
        int paddingBottom = marginLeft;
        params.setMargins(paddingLeft,paddingTop,paddingRight,paddingBottom);
    }

    private void resetViewWidth() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)page3.getLayoutParams();
        // Square card whose side is the screen width minus both margins, e.g. 720 - 80 = 640.
        int drawBoardWidth = screenWidth-2*marginLeft;
        params.setMargins(marginLeft,0,marginLeft,0);
        params.width = drawBoardWidth;
        params.height = drawBoardWidth;
    }

    /**
     * The header row's height and its more-button image both take btnWidth, so the button is
     * square and fills the row height.
     */
    private void redrawHeader() {
        LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams)rl_more.getLayoutParams();
        headerParams.height = btnWidth;
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams)iv_more.getLayoutParams();
        imgParams.width = btnWidth;
        imgParams.height = btnWidth;
        tv_draw_together.setTextSize(fontScale*24);
    }

    /**
     * Sizes the first task row: a top margin of 27 px at 720 wide, a square cover of ivTopicWidth,
     * a title of height tvTopicTitleHeight, an avatar strip height and more-icon width of
     * portraitsHeight, and a square next button of btnWidth.
     */
    private void redrawPeppa() {
        LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams)rl_pink_pig.getLayoutParams();
        headerParams.setMargins(0,(int)(27f*screenWidth/720f),0,0);
        FrameLayout.LayoutParams ivParams = (FrameLayout.LayoutParams)iv_pink_pig.getLayoutParams();
        ivParams.width = ivTopicWidth;
        ivParams.height = ivTopicWidth;
        LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams)tv_draw_peppa.getLayoutParams();
        tvParams.height = tvTopicTitleHeight;
        tv_draw_peppa.setTextSize(fontScale*18);

        LinearLayout.LayoutParams portraitsParams = (LinearLayout.LayoutParams)ll_peppa_portraits.getLayoutParams();
        portraitsParams.height = portraitsHeight;

        LinearLayout.LayoutParams moreParams = (LinearLayout.LayoutParams)iv_peppa_more.getLayoutParams();
        moreParams.width = portraitsHeight;

        RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams)iv_peppa_next.getLayoutParams();
        nextParams.width = btnWidth;
        nextParams.height = btnWidth;
    }

    /**
     * Same sizing as the first row, except that the top margin is marginLeft.
     */
    private void redrawPoint() {
        LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams)rl_point_point.getLayoutParams();
        headerParams.setMargins(0,marginLeft,0,0);
        FrameLayout.LayoutParams ivParams = (FrameLayout.LayoutParams)iv_point_point_point.getLayoutParams();
        ivParams.width = ivTopicWidth;
        ivParams.height = ivTopicWidth;
        LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams)tv_draw_point.getLayoutParams();
        tvParams.height = tvTopicTitleHeight;
        tv_draw_point.setTextSize(fontScale*18);

        LinearLayout.LayoutParams portraitsParams = (LinearLayout.LayoutParams)ll_point_portraits.getLayoutParams();
        portraitsParams.height = portraitsHeight;

        LinearLayout.LayoutParams moreParams = (LinearLayout.LayoutParams)iv_point_more.getLayoutParams();
        moreParams.width = portraitsHeight;

        RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams)iv_point_next.getLayoutParams();
        nextParams.width = btnWidth;
        nextParams.height = btnWidth;
    }

    /**
     * Same sizing as the second row, applied to the third task row.
     */
    private void redrawColor() {
        LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams)rl_rainbow_snake.getLayoutParams();
        headerParams.setMargins(0,marginLeft,0,0);
        FrameLayout.LayoutParams ivParams = (FrameLayout.LayoutParams)iv_rainbow_snake.getLayoutParams();
        ivParams.width = ivTopicWidth;
        ivParams.height = ivTopicWidth;
        LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams)tv_draw_color.getLayoutParams();
        tvParams.height = tvTopicTitleHeight;
        tv_draw_color.setTextSize(fontScale*18);

        LinearLayout.LayoutParams portraitsParams = (LinearLayout.LayoutParams)ll_color_portraits.getLayoutParams();
        portraitsParams.height = portraitsHeight;

        LinearLayout.LayoutParams moreParams = (LinearLayout.LayoutParams)iv_color_more.getLayoutParams();
        moreParams.width = portraitsHeight;

        RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams)iv_color_next.getLayoutParams();
        nextParams.width = btnWidth;
        nextParams.height = btnWidth;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on list size so a row acts only when the list holds a task for it. With one
        // task only the first row responds, with two the first two, and the more header responds
        // only once there are three or more.
        if (homeTaskList.size()<=0){
            return;
        }else if (homeTaskList.size()==1) {
            if (v.equals(rl_pink_pig)) {
                // Logs the task id as the event value, then opens that task's topic screen with
                // the same id.
                MobclickAgent.onEvent(mActivity, "task", "" + homeTaskList.get(0).getId());
                TogetherTopicActivity.startTogetherTopicActivity(mActivity, homeTaskList.get(0).getId());
            }
        }
        else if(homeTaskList.size()==2){
            if (v.equals(rl_pink_pig)) {
                MobclickAgent.onEvent(mActivity, "task", "" + homeTaskList.get(0).getId());
                TogetherTopicActivity.startTogetherTopicActivity(mActivity, homeTaskList.get(0).getId());
            }else if (v.equals(rl_point_point)) {
                MobclickAgent.onEvent(mActivity, "task", "" + homeTaskList.get(1).getId());
                TogetherTopicActivity.startTogetherTopicActivity(mActivity, homeTaskList.get(1).getId());
            }
        }else {
            if (v.equals(rl_more)) {
                MobclickAgent.onEvent(mActivity, "task_list");
                DrawTogetherActivity.startDrawTogetherSquareActivity(mActivity);

            } else if (v.equals(rl_pink_pig)) {
                MobclickAgent.onEvent(mActivity, "task", "" + homeTaskList.get(0).getId());
                TogetherTopicActivity.startTogetherTopicActivity(mActivity, homeTaskList.get(0).getId());

            } else if (v.equals(rl_point_point)) {
                MobclickAgent.onEvent(mActivity, "task", "" + homeTaskList.get(1).getId());
                TogetherTopicActivity.startTogetherTopicActivity(mActivity, homeTaskList.get(1).getId());
            }else if (v.equals(rl_rainbow_snake)) {
                MobclickAgent.onEvent(mActivity, "task", "" + homeTaskList.get(2).getId());
                TogetherTopicActivity.startTogetherTopicActivity(mActivity, homeTaskList.get(2).getId());
            }
        }
    }
}
