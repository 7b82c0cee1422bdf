/*
 * Builds a home page from a square card holding eleven framed image slots and a gallery image,
 * plus a bottom block with two text views. Every view is sized from the host activity's window
 * width and height rather than from layout dimensions. onCreateView reads those sizes from
 * Main2Activity, then initView looks up the views and rewrites their layout params, and initData
 * requests recommended gallery works. Each successful response replaces mPortrayalList, and
 * initPics loads thumbnails into the slots by list index. The request repeats on every onResume,
 * MobclickAgent page timing brackets each resume and pause, and tapping the card opens
 * GalleryActivity.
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
import com.obrilio.baby.draw.DisplayUtils;
import com.obrilio.baby.model.HomeGalleryWork;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

@SuppressLint("ValidFragment")
public class HomePageFourFragment extends Fragment {

    /**
     * Host activity, cast without a check in onCreateView, so hosting this fragment in any other
     * activity throws ClassCastException there. It is also the context for image loading and
     * analytics.
     */
    private Main2Activity mActivity;
    private View contentView;

    /**
     * Window sizes in pixels, copied from the host only in onCreateView. Every width, margin and
     * text size here comes from them, mostly as a fraction of a 720-pixel-wide reference, so a 720
     * width gives the reference values directly.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Used only in the 9:16 test in resetViewWidth and redrawBottom, where it is added to
     * screenHeight; zero or less skips that test.
     */
    private int virtualHeight;

    private CardView page4;
    private TextView tv_draw;

    /**
     * Each fl_img_* frame wraps the matching iv_img_* image. The redrawImg* methods size the frame
     * and the image inside it separately, and initPics fills the images.
     */
    private FrameLayout fl_gallery;
    private ImageView iv_gallery;
    private FrameLayout fl_img_pre;
    private ImageView iv_img_pre;
    private FrameLayout fl_img_1;
    private ImageView iv_img_1;
    private FrameLayout fl_img_2;
    private ImageView iv_img_2;
    private FrameLayout fl_img_3;
    private ImageView iv_img_3;
    private FrameLayout fl_img_4;
    private ImageView iv_img_4;
    private FrameLayout fl_img_5;
    private ImageView iv_img_5;
    private FrameLayout fl_img_6;
    private ImageView iv_img_6;
    private FrameLayout fl_img_7;
    private ImageView iv_img_7;
    private FrameLayout fl_img_8;
    private ImageView iv_img_8;
    private FrameLayout fl_img_9;
    private ImageView iv_img_9;
    private FrameLayout fl_img_next;
    private ImageView iv_img_next;

    private RelativeLayout rl_home_page_bottom;
    private TextView tv_app_name;
    private TextView tv_app_description;

    /**
     * Replaced, not appended to, by each successful response; it starts empty, so no thumbnails
     * load before a response arrives.
     */
    private List<HomeGalleryWork> mPortrayalList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, so the params edited in place by initView are what the first
        // layout pass uses once the view is returned.
        contentView = inflater.inflate(R.layout.home_page_four_fragment, container, false);

        mActivity = (Main2Activity) getActivity();

        // Must be read before initView, since every size computation uses these fields. They are
        // set nowhere else, so a window size change after creation is not reflected.
        screenWidth = mActivity.getWindowWidth();
        screenHeight = mActivity.getWindowHeight();
        virtualHeight = mActivity.getVirtualHeight();

        // initView runs first so the image fields are set before any response reaches initPics.
        initView();
        initData();


        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requests the gallery on every resume. On the first display this follows the request from
        // onCreateView, so two calls are in flight and whichever response is handled last sets the
        // images.
        initData();

        // Page timing is keyed by the class name and closed by the matching onPageEnd in onPause.
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    private void initData() {
        // Asynchronous: the callbacks run later, and the result reaches the screen only through
        // initPics.
        RestApiAdapter.apiService().getRecommendGallery().enqueue(new ApiCallBack<ApiResponse<List<HomeGalleryWork>>>() {
            @Override
            public void onSuccess(Call<ApiResponse<List<HomeGalleryWork>>> call, Response<ApiResponse<List<HomeGalleryWork>>> response) {
                super.onSuccess(call, response);

                // The response's data list replaces the previous list wholesale.
                mPortrayalList = response.body().data;

                initPics(mPortrayalList);

            }

            @Override
            public void onFail(String msg) {
                // Nothing is done beyond the base callback, so images from an earlier response
                // stay as they were.
                super.onFail(msg);

            }
        });
    }

    /**
     * Loads thumbnails by fixed index and needs at least eight entries (indexes 0 to 7). Some
     * items appear twice: item 0 in iv_img_pre and iv_img_1, item 1 in iv_img_2 and iv_img_next,
     * item 3 in iv_img_4 and iv_img_9. With a five-item list, indexes 0 to 4 load, then get(5)
     * throws IndexOutOfBoundsException. The catch only prints the stack trace, leaving iv_img_6
     * onward unchanged. A null list fails at the first get.
     */
    private void initPics(List<HomeGalleryWork> mPortrayalList) {
        try {
            ImageUtil.display(mActivity, mPortrayalList.get(0).getThumbPath(), iv_img_1);
            ImageUtil.display(mActivity, mPortrayalList.get(0).getThumbPath(), iv_img_pre);
            ImageUtil.display(mActivity, mPortrayalList.get(1).getThumbPath(), iv_img_2);
            ImageUtil.display(mActivity, mPortrayalList.get(2).getThumbPath(), iv_img_3);
            ImageUtil.display(mActivity, mPortrayalList.get(3).getThumbPath(), iv_img_4);
            ImageUtil.display(mActivity, mPortrayalList.get(4).getThumbPath(), iv_img_5);
            ImageUtil.display(mActivity, mPortrayalList.get(5).getThumbPath(), iv_img_6);
            ImageUtil.display(mActivity, mPortrayalList.get(6).getThumbPath(), iv_img_7);
            ImageUtil.display(mActivity, mPortrayalList.get(7).getThumbPath(), iv_img_8);
            ImageUtil.display(mActivity, mPortrayalList.get(3).getThumbPath(), iv_img_9);
            ImageUtil.display(mActivity, mPortrayalList.get(1).getThumbPath(), iv_img_next);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // page4 and tv_draw must be found before resetViewWidth, which reads both.
        page4 = (CardView) contentView.findViewById(R.id.page4);
        tv_draw = (TextView) contentView.findViewById(R.id.tv_draw);

        // Sized later by resetButtonWidth.
        iv_gallery = (ImageView) contentView.findViewById(R.id.iv_gallery);

        fl_gallery = (FrameLayout) contentView.findViewById(R.id.fl_gallery);
        fl_img_pre = (FrameLayout) contentView.findViewById(R.id.fl_img_pre);
        iv_img_pre = (ImageView) contentView.findViewById(R.id.iv_img_pre);
        fl_img_1 = (FrameLayout) contentView.findViewById(R.id.fl_img_1);
        iv_img_1 = (ImageView) contentView.findViewById(R.id.iv_img_1);
        fl_img_2 = (FrameLayout) contentView.findViewById(R.id.fl_img_2);
        iv_img_2 = (ImageView) contentView.findViewById(R.id.iv_img_2);
        fl_img_3 = (FrameLayout) contentView.findViewById(R.id.fl_img_3);
        iv_img_3 = (ImageView) contentView.findViewById(R.id.iv_img_3);
        fl_img_4 = (FrameLayout) contentView.findViewById(R.id.fl_img_4);
        iv_img_4 = (ImageView) contentView.findViewById(R.id.iv_img_4);
        fl_img_5 = (FrameLayout) contentView.findViewById(R.id.fl_img_5);
        iv_img_5 = (ImageView) contentView.findViewById(R.id.iv_img_5);
        fl_img_6 = (FrameLayout) contentView.findViewById(R.id.fl_img_6);
        iv_img_6 = (ImageView) contentView.findViewById(R.id.iv_img_6);
        fl_img_7 = (FrameLayout) contentView.findViewById(R.id.fl_img_7);
        iv_img_7 = (ImageView) contentView.findViewById(R.id.iv_img_7);
        fl_img_8 = (FrameLayout) contentView.findViewById(R.id.fl_img_8);
        iv_img_8 = (ImageView) contentView.findViewById(R.id.iv_img_8);
        fl_img_9 = (FrameLayout) contentView.findViewById(R.id.fl_img_9);
        iv_img_9 = (ImageView) contentView.findViewById(R.id.iv_img_9);
        fl_img_next = (FrameLayout) contentView.findViewById(R.id.fl_img_next);
        iv_img_next = (ImageView) contentView.findViewById(R.id.iv_img_next);

        // The three calls below touch separate views, so their order among themselves does not
        // change the result.
        resetViewWidth();

        redrawPage4();

        resetButtonWidth();

        // Found here, just before redrawBottom and redrawText read their params.
        rl_home_page_bottom = (RelativeLayout) contentView.findViewById(R.id.rl_home_page_bottom);
        tv_app_name = (TextView) contentView.findViewById(R.id.tv_app_name);
        tv_app_description = (TextView) contentView.findViewById(R.id.tv_app_description);

        redrawBottom();
        redrawText();

        page4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logs a "gallery" event before opening GalleryActivity with the host activity.
                MobclickAgent.onEvent(mActivity, "gallery");

                GalleryActivity.startGalleryActivity(mActivity);

            }
        });

    }

    /**
     * Sizes the gallery image from screen width only: width is 325/720 of it and height 90/640 of
     * it. A 720-pixel screen gives 325 by 101 (101.25 truncated). The cast requires iv_gallery's
     * parent in the layout to be a RelativeLayout.
     */
    private void resetButtonWidth() {
        RelativeLayout.LayoutParams galleryP = (RelativeLayout.LayoutParams) iv_gallery.getLayoutParams();

        int gallery_width = (int) (screenWidth * (float) 325 / (float) 720);
        int gallery_height = (int) (screenWidth * (float) 90 / (float) 640);
        galleryP.width = gallery_width;
        galleryP.height = gallery_height;
    }

    /**
     * Makes the card a square, inset by margin on the left, right and bottom and by half of it at
     * the top. The margin is 40/720 of screenWidth. When screenWidth over screenHeight plus
     * virtualHeight is exactly 0.5625 (9:16), it is 40/1280 of screenHeight instead. Example: 1080
     * wide, 1824 high, virtualHeight 96 gives 1080/1920 = 0.5625, so margin is 57 and the card is
     * 966 square. With no virtual height the margin is 60 and the card is 960.
     */
    private void resetViewWidth() {
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) page4.getLayoutParams();

        int margin;
        if (virtualHeight > 0 && (float) screenWidth / (float) (screenHeight + virtualHeight) == (float) 0.5625) {
            margin = (int) (screenHeight * (float) 40 / (float) 1280);
        } else {
            margin = (int) (screenWidth * (float) 40 / (float) 720);
        }

        // The text scale is margin divided by DisplayUtils.dip2px(20.0F). tv_draw gets 24 times
        // that scale as its size in sp, so it is exactly 24 when the margin equals that value.
        float scale_density = margin / DisplayUtils.dip2px(20.0F);
        int width = screenWidth - margin * 2;
        p.setMargins(margin, margin / 2, margin, margin);
        p.width = width;
        p.height = width;
        tv_draw.setTextSize(scale_density * 24);

    }

    /**
     * Sizes the gallery frame and each image slot. Each helper edits only its own views' params.
     */
    private void redrawPage4() {

        redrawFlGallery();

        redrawImgPre();

        redrawImg1();

        redrawImg2();

        redrawImg3();

        redrawImg4();

        redrawImg5();

        redrawImg6();

        redrawImg7();

        redrawImg8();

        redrawImg9();

        redrawImgNext();

    }

    /**
     * Every slot follows one pattern. The frame width is a fraction of screenWidth, its height is
     * 4/3 of its width truncated, and its margins are fractions of screenWidth, some of them
     * negative. The image inside uses a second, smaller fraction with the same 4:3 ratio. Here, at
     * 720 wide, the frame is 60 by 80 with margins of -104 left and 20 right, and the image is
     * about 46 wide.
     */
    private void redrawImgPre() {
        FrameLayout.LayoutParams imgPreP = (FrameLayout.LayoutParams) fl_img_pre.getLayoutParams();
        int img_pre_width = (int) (screenWidth * (float) 60 / (float) 720);
        int img_pre_margin_right = (int) (screenWidth * (float) 20 / (float) 720);
        int img_pre_margin_left = (int) (screenWidth * (float) -104 / (float) 720);
        imgPreP.setMargins(img_pre_margin_left, 0, img_pre_margin_right, 0);
        imgPreP.width = img_pre_width;
        imgPreP.height = (int) (img_pre_width * (float) 4 / (float) 3);

        FrameLayout.LayoutParams imgPreP1 = (FrameLayout.LayoutParams) iv_img_pre.getLayoutParams();
        int img_1_width = (int) (0.06388889F * screenWidth);
        imgPreP1.width = img_1_width;
        imgPreP1.height = (int) (img_1_width * (float) 4 / (float) 3);
    }

    /**
     * At 720 wide: frame 60 by 80, margins -13 left and 20 right; image about 46 wide.
     */
    private void redrawImg1() {
        FrameLayout.LayoutParams imgP1 = (FrameLayout.LayoutParams) fl_img_1.getLayoutParams();
        int img_1_width = (int) (screenWidth * (float) 60 / (float) 720);
        int img_1_margin_right = (int) (screenWidth * (float) 20 / (float) 720);
        int img_1_margin_left = (int) (screenWidth * (float) -13 / (float) 720);
        imgP1.setMargins(img_1_margin_left, 0, img_1_margin_right, 0);
        imgP1.width = img_1_width;
        imgP1.height = (int) (img_1_width * (float) 4 / (float) 3);

        FrameLayout.LayoutParams imgP11 = (FrameLayout.LayoutParams) iv_img_1.getLayoutParams();
        int img_1_1_width = (int) (0.06388889F * screenWidth);
        imgP11.width = img_1_1_width;
        imgP11.height = (int) (img_1_1_width * (float) 4 / (float) 3);
    }

    /**
     * At 720 wide: frame 150 by 200, margins -104 left and 20 right; image about 115 wide.
     */
    private void redrawImg2() {
        FrameLayout.LayoutParams imgP2 = (FrameLayout.LayoutParams) fl_img_2.getLayoutParams();
        int img_1_width = (int) (screenWidth * (float) 150 / (float) 720);
        int img_1_margin_right = (int) (screenWidth * (float) 20 / (float) 720);
        int img_1_margin_left = (int) (screenWidth * (float) -104 / (float) 720);
        imgP2.setMargins(img_1_margin_left, 0, img_1_margin_right, 0);
        imgP2.width = img_1_width;
        imgP2.height = (int) (img_1_width * (float) 4 / (float) 3);

        FrameLayout.LayoutParams imgP21 = (FrameLayout.LayoutParams) iv_img_2.getLayoutParams();
        int img_1_1_width = (int) (0.15972222F * screenWidth);
        imgP21.width = img_1_1_width;
        imgP21.height = (int) (img_1_1_width * (float) 4 / (float) 3);
    }

    /**
     * At 720 wide: frame 120 by 160, margins 67 left and 20 right; image about 91 wide.
     */
    private void redrawImg3() {
        FrameLayout.LayoutParams imgP3 = (FrameLayout.LayoutParams) fl_img_3.getLayoutParams();
        int img_1_width = (int) (screenWidth * (float) 120 / (float) 720);
        int img_1_margin_right = (int) (screenWidth * (float) 20 / (float) 720);
        int img_1_margin_left = (int) (screenWidth * (float) 67 / (float) 720);
        imgP3.setMargins(img_1_margin_left, 0, img_1_margin_right, 0);
        imgP3.width = img_1_width;
        imgP3.height = (int) (img_1_width * (float) 4 / (float) 3);

        FrameLayout.LayoutParams imgP31 = (FrameLayout.LayoutParams) iv_img_3.getLayoutParams();
        int img_1_1_width = (int) (0.12638889F * screenWidth);
        imgP31.width = img_1_1_width;
        imgP31.height = (int) (img_1_1_width * (float) 4 / (float) 3);
    }

    /**
     * At 720 wide: frame 89 by 118 (118.67 truncated), margins 98 left and 20 right; image about
     * 68 wide.
     */
    private void redrawImg4() {
        FrameLayout.LayoutParams imgP4 = (FrameLayout.LayoutParams) fl_img_4.getLayoutParams();
        int img_1_width = (int) (screenWidth * (float) 89 / (float) 720);
        int img_1_margin_right = (int) (screenWidth * (float) 20 / (float) 720);
        int img_1_margin_left = (int) (screenWidth * (float) 98 / (float) 720);
        imgP4.setMargins(img_1_margin_left, 0, img_1_margin_right, 0);
        imgP4.width = img_1_width;
        imgP4.height = (int) (img_1_width * (float) 4 / (float) 3);

        FrameLayout.LayoutParams imgP41 = (FrameLayout.LayoutParams) iv_img_4.getLayoutParams();
        int img_1_1_width = (int) (0.094444446F * screenWidth);
        imgP41.width = img_1_1_width;
        imgP41.height = (int) (img_1_1_width * (float) 4 / (float) 3);
    }

    /**
     * The only slot that sets no margins, so it keeps the layout's own. Its frame width is 31.4%
     * of screenWidth rather than a /720 fraction: 226 by 301 at 720 wide, with an image about 176
     * wide.
     */
    private void redrawImg5() {
        FrameLayout.LayoutParams imgP5 = (FrameLayout.LayoutParams) fl_img_5.getLayoutParams();
        int img_1_width = (int) (screenWidth * (float) 31.4 / (float) 100);
        imgP5.width = img_1_width;
        imgP5.height = (int) (img_1_width * (float) 4 / (float) 3);

        FrameLayout.LayoutParams imgP51 = (FrameLayout.LayoutParams) iv_img_5.getLayoutParams();
        int img_1_1_width = (int) (0.24444444F * screenWidth);
        imgP51.width = img_1_1_width;
        imgP51.height = (int) (img_1_1_width * (float) 4 / (float) 3);
    }

    /**
     * From here on only right margins are set; left, top and bottom are zero. At 720 wide: frame
     * 80 by 106, right margin 107; image about 62 wide.
     */
    private void redrawImg6() {
        FrameLayout.LayoutParams imgP6 = (FrameLayout.LayoutParams) fl_img_6.getLayoutParams();
        int img_1_width = (int) (screenWidth * (float) 80 / (float) 720);
        int img_1_margin_right = (int) (screenWidth * (float) 107 / (float) 720);
        imgP6.setMargins(0, 0, img_1_margin_right, 0);
        imgP6.width = img_1_width;
        imgP6.height = (int) (img_1_width * (float) 4 / (float) 3);

        FrameLayout.LayoutParams imgP61 = (FrameLayout.LayoutParams) iv_img_6.getLayoutParams();
        int img_1_1_width = (int) (0.08611111F * screenWidth);
        imgP61.width = img_1_1_width;
        imgP61.height = (int) (img_1_1_width * (float) 4 / (float) 3);
    }

    /**
     * At 720 wide: frame 130 by 173, right margin 57; image about 100 wide.
     */
    private void redrawImg7() {
        FrameLayout.LayoutParams imgP7 = (FrameLayout.LayoutParams) fl_img_7.getLayoutParams();
        int img_1_width = (int) (screenWidth * (float) 130 / (float) 720);
        int img_1_margin_right = (int) (screenWidth * (float) 57 / (float) 720);
        imgP7.setMargins(0, 0, img_1_margin_right, 0);
        imgP7.width = img_1_width;
        imgP7.height = (int) (img_1_width * (float) 4 / (float) 3);

        FrameLayout.LayoutParams imgP71 = (FrameLayout.LayoutParams) iv_img_7.getLayoutParams();
        int img_1_1_width = (int) (0.1388889F * screenWidth);
        imgP71.width = img_1_1_width;
        imgP71.height = (int) (img_1_1_width * (float) 4 / (float) 3);
    }

    /**
     * At 720 wide: frame 150 by 200, right margin -113; image about 115 wide.
     */
    private void redrawImg8() {
        FrameLayout.LayoutParams imgP8 = (FrameLayout.LayoutParams) fl_img_8.getLayoutParams();
        int img_1_width = (int) (screenWidth * (float) 150 / (float) 720);
        int img_1_margin_right = (int) (screenWidth * (float) -113 / (float) 720);
        imgP8.setMargins(0, 0, img_1_margin_right, 0);
        imgP8.width = img_1_width;
        imgP8.height = (int) (img_1_width * (float) 4 / (float) 3);

        FrameLayout.LayoutParams imgP81 = (FrameLayout.LayoutParams) iv_img_8.getLayoutParams();
        int img_1_1_width = (int) (0.15972222F * screenWidth);
        imgP81.width = img_1_1_width;
        imgP81.height = (int) (img_1_1_width * (float) 4 / (float) 3);
    }

    /**
     * At 720 wide: frame 60 by 80, right margin -23; image about 46 wide.
     */
    private void redrawImg9() {
        FrameLayout.LayoutParams imgP9 = (FrameLayout.LayoutParams) fl_img_9.getLayoutParams();
        int img_1_width = (int) (screenWidth * (float) 60 / (float) 720);
        int img_1_margin_right = (int) (screenWidth * (float) -23 / (float) 720);
        imgP9.setMargins(0, 0, img_1_margin_right, 0);
        imgP9.width = img_1_width;
        imgP9.height = (int) (img_1_width * (float) 4 / (float) 3);

        FrameLayout.LayoutParams imgP91 = (FrameLayout.LayoutParams) iv_img_9.getLayoutParams();
        int img_1_1_width = (int) (0.06388889F * screenWidth);
        imgP91.width = img_1_1_width;
        imgP91.height = (int) (img_1_1_width * (float) 4 / (float) 3);
    }

    /**
     * At 720 wide: frame 60 by 80, right margin -113; image about 46 wide.
     */
    private void redrawImgNext() {
        FrameLayout.LayoutParams imgPN = (FrameLayout.LayoutParams) fl_img_next.getLayoutParams();
        int img_1_width = (int) (screenWidth * (float) 60 / (float) 720);
        int img_1_margin_right = (int) (screenWidth * (float) -113 / (float) 720);
        imgPN.setMargins(0, 0, img_1_margin_right, 0);
        imgPN.width = img_1_width;
        imgPN.height = (int) (img_1_width * (float) 4 / (float) 3);

        FrameLayout.LayoutParams imgPN1 = (FrameLayout.LayoutParams) iv_img_next.getLayoutParams();
        int img_1_1_width = (int) (0.06388889F * screenWidth);
        imgPN1.width = img_1_1_width;
        imgPN1.height = (int) (img_1_1_width * (float) 4 / (float) 3);
    }

    /**
     * Sets only the gallery frame's vertical margins, as 152/640 and 187/640 of a card width.
     * Unlike resetViewWidth, this margin is always 40/720 of screenWidth, so on a matching 9:16
     * screen with virtual height this width can differ from the card's. At 720 wide: width 640,
     * top 152, bottom 187.
     */
    private void redrawFlGallery() {
        RelativeLayout.LayoutParams flGalleryP = (RelativeLayout.LayoutParams) fl_gallery.getLayoutParams();
        int margin = (int) (screenWidth * (float) 40 / (float) 720);
        int width = screenWidth - margin * 2;
        flGalleryP.setMargins(0, (int) (width * (float) 152 / (float) 640), 0, (int) (width * (float) 187 / (float) 640));
    }

    /**
     * Uses the same margin rule as resetViewWidth, so the block is as wide as the card. Its height
     * is half of screenHeight minus that width, less one margin. At 720 by 1280 with no virtual
     * height: margin 40, width 640, height (1280 - 640) / 2 - 40 = 280.
     */
    private void redrawBottom() {
        LinearLayout.LayoutParams bottomP = (LinearLayout.LayoutParams) rl_home_page_bottom.getLayoutParams();
        int margin;
        if (virtualHeight > 0 && (float) screenWidth / (float) (screenHeight + virtualHeight) == (float) 0.5625) {
            margin = (int) (screenHeight * (float) 40 / (float) 1280);
        } else {
            margin = (int) (screenWidth * (float) 40 / (float) 720);
        }
        int width = screenWidth - margin * 2;
        int height = (screenHeight - width) / 2 - margin;
        bottomP.setMargins(margin, 0, margin, 0);
        bottomP.width = width;
        bottomP.height = height;
    }

    /**
     * Sizes both text views from screenWidth: the name is 50/720 high with an 8/720 top margin,
     * and the description is 33/720 high. Both share one scale, the name height over
     * DisplayUtils.dip2px(25.0F), times 18 for the name and 12 for the description. At 720 wide
     * the name is 50 high with margin 8, and the description is 33 high.
     */
    private void redrawText() {
        RelativeLayout.LayoutParams app_name_p = (RelativeLayout.LayoutParams) tv_app_name.getLayoutParams();
        int app_name_height = (int) (screenWidth * (float) 50 / (float) 720);
        int app_name_margin_top = (int) (screenWidth * (float) 8 / (float) 720);
        float scale_density = app_name_height / DisplayUtils.dip2px(25.0F);
        app_name_p.setMargins(0, app_name_margin_top, 0, 0);
        app_name_p.height = app_name_height;
        tv_app_name.setTextSize(scale_density * 18);

        RelativeLayout.LayoutParams app_description_p = (RelativeLayout.LayoutParams) tv_app_description.getLayoutParams();
        int app_description_height = (int) (screenWidth * (float) 33 / (float) 720);
        app_description_p.height = app_description_height;
        tv_app_description.setTextSize(scale_density * 12);
    }

}
