/*
 * Lays out a home-page card that opens the free-drawing screen. On view creation it reads the
 * window width, height and navigation-bar height from the host activity. It then sizes the card,
 * the margins of its centre picture and the draw button as fractions of those numbers. The layout
 * params are edited in place before the view is first laid out. Tapping the card dismisses the
 * host's prompt image, stores the "main_prompt" flag, logs an analytics event and starts the
 * drawing screen. Page start and page end are reported to analytics on resume and pause.
 */
package com.obrilio.baby.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.baby.Main2Activity;
import com.obrilio.baby.R;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.draw.DisplayUtils;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("ValidFragment")
public class HomePageTwoFragment extends Fragment {

    private View          contentView;
    private Main2Activity mActivity;

    /**
     * Pixel sizes copied from the host activity in onCreateView. Every size below is scaled from
     * them, so they must be set before initView runs.
     */
    private int screenWidth;
    private int screenHeight;
    private int virtualHeight;

    private CardView     page1;
    private LinearLayout card_content;
    private ImageView    iv_page1_center_pic;
    private ImageView    iv_draw;
    private TextView     tv_draw;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.home_page_two_fragment, container, false);

        // This cast means the fragment only works inside Main2Activity; any other host throws
        // ClassCastException here.
        mActivity = (Main2Activity) getActivity();

        screenWidth = mActivity.getWindowWidth();
        screenHeight = mActivity.getWindowHeight();
        virtualHeight = mActivity.getVirtualHeight();

        initView();
        return contentView;
    }

    private void initView() {
        page1 = (CardView) contentView.findViewById(R.id.page1);
        card_content = (LinearLayout) contentView.findViewById(R.id.card_content);
        iv_page1_center_pic = (ImageView) contentView.findViewById(R.id.iv_page1_center_pic);
        iv_draw = (ImageView) contentView.findViewById(R.id.iv_draw);
        tv_draw = (TextView) contentView.findViewById(R.id.tv_draw);

        redrawPage1();
        resetViewWidth();
        resetButtonWidth();

        page1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host's prompt is hidden only while it is still visible, and main_prompt is
                // stored as true through SPHelper.
                if (mActivity.iv_prompt.getVisibility() == View.VISIBLE) {
                    mActivity.iv_prompt.setVisibility(View.GONE);
                    SPHelper.setParam(mActivity, "main_prompt", true);
                }
                MobclickAgent.onEvent(mActivity, "free_draw", "home");
                DrawingActivity.startDrawingActivity(mActivity, 0);
            }
        });
    }

    private void resetButtonWidth() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_draw.getLayoutParams();
        // Width follows a 720-px design and height a 640-px one. At 720 px wide the button is 325
        // × 101, since 720·90/640 = 101.25 is truncated.
        int widthIv = (int) ((screenWidth * 325f) / 720f);

        int heightIv = (int) (screenWidth * 90f / 640f);

        layoutParams.width = widthIv;
        layoutParams.height = heightIv;
    }

    private void resetViewWidth() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) page1.getLayoutParams();
        int margin;
        // With a nonzero virtual height the ratio uses the full height. For example, 720 wide with
        // 1184 high plus 96 gives 720/1280 = 0.5625, so margin = 40·1184/1280 = 37.
        if (virtualHeight > 0) {
            // 16:9 screen once the navigation bar height is included
            float virtualAspectRation = (screenWidth * 1.0f) / (screenHeight + virtualHeight);
            if (virtualAspectRation == 0.5625f) {
                margin = (int) ((40f * screenHeight) / 1280f);
            } else {
                margin = (int) ((40f * screenWidth) / 720f);
            }
        } else {
            // Otherwise the margin is 40 px per 720 px of width, which is 40 at 720 wide.
            margin = (int) ((40f * screenWidth) / 720f);
        }
        // The card is a square filling the width less both margins: 720 − 2·40 = 640.
        layoutParams.height = layoutParams.width = screenWidth - margin * 2;
        layoutParams.setMargins(0, margin, 0, margin);
        // Text is 24 scaled by the margin relative to 20 dp in pixels, so the label grows with the
        // card.
        float scale = margin / DisplayUtils.dip2px(20f);
        tv_draw.setTextSize(scale * 24f);
    }

    private void redrawPage1() {
        // Picture margins are percentages of the screen. At 720 × 1280 they are left 136, top 40,
        // right 100 and bottom 60, each truncated.
        int leftMargin = (int) (screenWidth * 19f / 100f);
        int topMargin = (int) (screenHeight * 3.2f / 100f);
        int rightMargin = (int) (screenWidth * 13.9f / 100f);
        int bottomMargin = (int) (screenHeight * 4.7f / 100f);
        RelativeLayout.LayoutParams pic_layoutParams = (RelativeLayout.LayoutParams) iv_page1_center_pic.getLayoutParams();
        pic_layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause and keyed by this class's name.
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }
}
