/*
 * Builds the first home page: a header with the saved nickname and avatar, scaled text, and a
 * square drawing card sized from the host activity's window sizes. onCreateView reads the screen
 * sizes from Main2Activity, initView finds the views and sizes them, and setData then fills in the
 * nickname and avatar. setData runs again on every resume, so values stored elsewhere show up when
 * the user comes back. Clicks on the avatar, the parent-center label and the card first dismiss
 * the activity's prompt, then log an analytics event and open the matching screen.
 */
package com.obrilio.baby.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.baby.Main2Activity;
import com.obrilio.baby.R;
import com.obrilio.baby.common.image.ImageUtil;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.draw.DisplayUtils;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("ValidFragment")
public class HomePageOneFragment extends Fragment implements View.OnClickListener{

    /**
     * Host activity, cast in onCreateView, so the fragment must be attached to a Main2Activity;
     * the sizing code reads its window sizes and onClick reads its prompt view.
     */
    private Main2Activity mActivity;

    private int screenWidth;
    private int screenHeight;
    private int virtualHeight;//虚拟导航栏高度

    private View contentView;

    private RelativeLayout rl_home_page_header;
    private ImageView mAvatar;
    private ImageView mAvatarBg;
    private TextView mNickname;
    private TextView mTvApp;

    private TextView tv_parent_center;

    private String nickname;
    private String avatarUrl;

    private LinearLayout card_content;//画卡背景

    private CardView page2;
    private ImageView iv_paint;//开始画画
    private TextView tv_draw;//开始画画字样


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        setData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    /**
     * Reads the nickname and avatar URL stored through SPHelper, falling back to the given
     * defaults. An empty URL puts a bundled default image in the background view; otherwise the
     * URL is loaded as a circle into the avatar view. The listeners are set here, so they are set
     * again on each call.
     */
    private void setData() {
        nickname = (String)SPHelper.getParam(mActivity,"user_nickname","宝宝");
        avatarUrl = (String)SPHelper.getParam(mActivity,"user_avatar_url","");
        mNickname.setText(nickname+"的");
        if(TextUtils.isEmpty(avatarUrl)){
            mAvatarBg.setImageResource(R.mipmap.user_default_1);

        }else {
            ImageUtil.displayCircle(mActivity,avatarUrl,mAvatar);

        }

        mAvatarBg.setOnClickListener(this);
        tv_parent_center.setOnClickListener(this);
        card_content.setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Screen sizes must be read before initView, because every size computed there is derived
        // from them.
        contentView = inflater.inflate(R.layout.home_page_one_fragment,container,false);
        mActivity = (Main2Activity) getActivity();
        screenWidth = mActivity.getWindowWidth();
        screenHeight = mActivity.getWindowHeight();
        virtualHeight = mActivity.getVirtualHeight();

        initView();
        setData();

        return contentView;
    }

    private void initView() {
        rl_home_page_header = (RelativeLayout)contentView.findViewById(R.id.rl_home_page_header);
        mAvatar = (ImageView)contentView.findViewById(R.id.iv_user_avatar);
        mAvatarBg = (ImageView)contentView.findViewById(R.id.iv_user_avatar_bg);
        mNickname = (TextView)contentView.findViewById(R.id.tv_user_nickname);
        mTvApp = (TextView)contentView.findViewById(R.id.tv_app);

        tv_parent_center = (TextView)contentView.findViewById(R.id.tv_parent_center);

        card_content = (LinearLayout)contentView.findViewById(R.id.card_content);

        redrawView();

        page2 = (CardView)contentView.findViewById(R.id.page2);
        iv_paint = (ImageView)contentView.findViewById(R.id.iv_paint);
        tv_draw = (TextView)contentView.findViewById(R.id.tv_draw);

        resetViewWidth();
        resetButtonWidth();
    }

    private void redrawView() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rl_home_page_header.getLayoutParams();

        int paddingLeftRight;
        // Exact equality test of width over total height against 9/16. For example, width 720,
        // height 1184 and a 96 px bar give 720/1280 = 0.5625, so the padding scales by height:
        // 40*1184/1280 = 37. Otherwise a 720-wide screen gives 40*720/720 = 40.
        if ((virtualHeight > 0) && ((float)screenWidth/(float)(screenHeight+virtualHeight) == 9f/16f)) {//有虚拟键并且是屏幕是16:9，按照1280高度算
            paddingLeftRight = (int)(40f*screenHeight/1280f);
        }else{
            paddingLeftRight = (int)(40f*screenWidth/720f);
        }

        // The header gets half of the height left after the square card, whose side is the width
        // minus both paddings; at 720x1280 with padding 40 that is (1280 - 640) / 2 = 320.
        int headHeight = (screenHeight-(screenWidth-2*paddingLeftRight))/2;//计算上面部分高度
        params.width = screenWidth;
        params.height = headHeight;

        // Text sizes scale with the ratio of the padding to 20dp in pixels, so fonts grow with the
        // layout; setTextSize reads the value as sp.
        float fontScale = paddingLeftRight/DisplayUtils.dip2px(20f);

        mNickname.setTextSize(fontScale*16);
        mTvApp.setTextSize(fontScale*28);
        tv_parent_center.setTextSize(fontScale*12);
    }

    private void resetButtonWidth() {
        RelativeLayout.LayoutParams startBtnParams = (RelativeLayout.LayoutParams)iv_paint.getLayoutParams();
        // Width and height use different base widths (720 and 640); on a 1080-wide screen that
        // gives 487 by 151 pixels after truncation.
        int drawBoardWidth = (int) (325f * screenWidth / 720f);//画画按钮
        int drawBoardHeight = (int)(90f*screenWidth/640f);
        startBtnParams.width = drawBoardWidth;
        startBtnParams.height = drawBoardHeight;
    }

    private void resetViewWidth() {
        int paddingLeftRight;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)page2.getLayoutParams();

        if ((virtualHeight > 0) && ((float)screenWidth/(float)(screenHeight+virtualHeight) == 9f/16f)) {//有虚拟键并且是屏幕是16:9，按照1280高度算
            paddingLeftRight = (int)(40f*screenHeight/1280f);
        }else{
            paddingLeftRight = (int)(40f*screenWidth/720f);
        }
        // The card is square, with a side equal to the screen width minus both paddings, e.g. 640
        // on a 720-wide screen.
        int drawBoardWidth = screenWidth-2*paddingLeftRight;
        params.width = drawBoardWidth;
        params.height = drawBoardWidth;

        float fontScale = paddingLeftRight/DisplayUtils.dip2px(20f);

        tv_draw.setTextSize(fontScale*24);
    }

    @Override
    public void onClick(View v) {
        // Every click on the three listened views first hides the activity's prompt if it is
        // showing and stores main_prompt as true, then dispatches by view.
        if(mActivity.iv_prompt.getVisibility() == View.VISIBLE){
            mActivity.iv_prompt.setVisibility(View.GONE);
            SPHelper.setParam(mActivity,"main_prompt",true);
        }
        if(v.equals(mAvatarBg)){//头像
            MobclickAgent.onEvent(mActivity,"my_work","home");
            MyWorksActivity.startMyPaintActivity(mActivity);

        }else if(v.equals(tv_parent_center)){
            MobclickAgent.onEvent(mActivity, "parent_center");
            ParentCenterActivity.startParentCenterActivity(mActivity);

        }else if(v.equals(card_content)){
            MobclickAgent.onEvent(mActivity, "topic_list");
            PaintTopicSquareActivity.startPaintTogetherTopicActivity(mActivity);

        }
    }
}
