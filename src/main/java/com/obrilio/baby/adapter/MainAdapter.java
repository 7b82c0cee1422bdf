/*
 * Drives a home screen list with five fixed header cards followed by one bottom card; the content
 * section reports zero items, so the list always has six rows. The constructor copies screen
 * measurements from the MainActivity into static fields. Each view holder reads those fields in
 * its constructor to size its views as fractions of the screen, mostly out of a 720-unit width.
 * getItemViewType maps a position to a type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the avatar and nickname, builds the stacked portraits and attaches click
 * listeners that open other activities. An adapter must therefore be constructed before any
 * holder, or the holders size themselves from zeroed statics.
 */
package com.obrilio.baby.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.baby.MainActivity;
import com.obrilio.baby.R;
import com.obrilio.baby.common.image.ImageUtil;
import com.obrilio.baby.common.widgets.CircleImageView;
import com.obrilio.baby.draw.DisplayUtils;
import com.obrilio.baby.model.Baby;
import com.obrilio.baby.ui.DrawTogetherActivity;
import com.obrilio.baby.ui.DrawingActivity;
import com.obrilio.baby.ui.GalleryActivity;
import com.obrilio.baby.ui.MyWorksActivity;
import com.obrilio.baby.ui.PaintTopicSquareActivity;
import com.obrilio.baby.ui.ParentCenterActivity;
import com.obrilio.baby.ui.TogetherTopicActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions are laid out as headers first (mHeaderCount of them), then content rows
 * (getContentItemCount), then bottom rows (mBottomCount); every position test in this class
 * depends on that order.
 */
public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each header position gets its own type so the RecyclerView recycles each card only into the
     * same kind of holder; position 0 maps to 1, through position 4 mapping to 5.
     */
    public static final int ITEM_TYPE_HEADER = 1;
    public static final int ITEM_TYPE_HEADER2 = 2;
    public static final int ITEM_TYPE_HEADER3 = 3;
    public static final int ITEM_TYPE_HEADER4 = 4;
    public static final int ITEM_TYPE_HEADER5 = 5;
    public static final int ITEM_TYPE_CONTENT = 6;

    public static final int ITEM_TYPE_BOTTOM = 7;

    private LayoutInflater mLayoutInflater;

    /**
     * Changing this count also requires changes to getItemViewType, because any header position
     * from 4 up is mapped to ITEM_TYPE_HEADER5.
     */
    private int mHeaderCount = 5;//头部View个数
    private int mBottomCount = 1;//底部View个数

    /**
     * Kept as the concrete MainActivity because the constructor reads its window and virtual-key
     * measurements, and every click listener starts activities from it.
     */
    private MainActivity mContext;


    /**
     * Static, so these are shared by every adapter and every holder; constructing a second adapter
     * overwrites the values the first one's holders will use for any holder created later.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static int virtualHeight;
    private Baby mBaby;

    /**
     * Sets the static measurements before RecyclerView creates any holder; the holder constructors
     * and HeaderViewHolder4's field initializers read them at creation time.
     */
    public MainAdapter(MainActivity context) {
        mContext = context;
        mLayoutInflater = mContext.getLayoutInflater();
        screenWidth = context.getWindowWidth();
        // The value returned by getHasVirtualKey is taken as the starting height; virtualHeight is
        // subtracted from it below when positive.
        screenHeight = context.getHasVirtualKey();
        virtualHeight = context.getVirtualHeight();
        // A zero or negative virtual height leaves the height unchanged. Example: 1920 with a
        // virtual height of 96 becomes 1824.
        if (virtualHeight > 0) {
            screenHeight = screenHeight - virtualHeight;
        }
    }

    /**
     * A null argument keeps the previously stored baby, but the whole list is still refreshed, so
     * the header is rebound with either the old baby or the default avatar and label.
     */
    public void addBaby(Baby baby) {
        if (baby != null) {
            mBaby = baby;
        }
        notifyDataSetChanged();
    }

    /**
     * With five headers, positions 0 to 4 are headers. The non-zero check makes this false
     * everywhere if the header count is set to zero.
     */
    public boolean isHeaderView(int position) {
        return mHeaderCount != 0 && position < mHeaderCount;
    }

    /**
     * Because the test is ">=", every position past the headers and content counts as bottom. With
     * 5 headers and 0 content rows, position 5 is the bottom row.
     */
    public boolean isBottomView(int position) {
        return mBottomCount != 0 && (position >= (mHeaderCount + getContentItemCount()));
    }

    @Override
    public int getItemViewType(int position) {
        // The count is read once so both comparisons below use the same boundary.
        int contentCount = getContentItemCount();
        if (mHeaderCount != 0 && position < mHeaderCount) {//头部View
            // Positions 0 to 3 map one-to-one; the final else catches position 4 and any higher
            // header position.
            if (position == 0) {
                return ITEM_TYPE_HEADER;
            } else if (position == 1) {
                return ITEM_TYPE_HEADER2;
            } else if (position == 2) {
                return ITEM_TYPE_HEADER3;
            } else if (position == 3) {
                return ITEM_TYPE_HEADER4;
            } else {
                return ITEM_TYPE_HEADER5;
            }
        } else if (mBottomCount != 0 && position >= (mHeaderCount + contentCount)) {
            return ITEM_TYPE_BOTTOM;
        } else {
            return ITEM_TYPE_CONTENT;
        }
    }

    /**
     * Inflates with attachToRoot false so RecyclerView can attach the item itself, while the
     * parent still supplies LayoutParams that the holder constructors cast and resize.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type that no branch matches leaves this as null.
        RecyclerView.ViewHolder holder = null;

        if (viewType == ITEM_TYPE_HEADER) {
            holder = new HeaderViewHolder(mLayoutInflater.inflate(R.layout.item_main_header, parent, false));
        } else if (viewType == ITEM_TYPE_HEADER2) {
            holder = new HeaderViewHolder2(mLayoutInflater.inflate(R.layout.item_main_header2, parent, false));
        } else if (viewType == ITEM_TYPE_HEADER3) {
            holder = new HeaderViewHolder3(mLayoutInflater.inflate(R.layout.item_main_header3, parent, false));
        } else if (viewType == ITEM_TYPE_HEADER4) {
            holder = new HeaderViewHolder4(mLayoutInflater.inflate(R.layout.item_main_header4, parent, false));
        } else if (viewType == ITEM_TYPE_HEADER5) {
            holder = new HeaderViewHolder5(mLayoutInflater.inflate(R.layout.item_main_header5, parent, false));
        } else if (viewType == ITEM_TYPE_BOTTOM) {
            holder = new BottomViewHolder(mLayoutInflater.inflate(R.layout.item_main_bottom, parent, false));
        }
        return holder;
    }


    /**
     * Dispatches on the holder's class rather than on position, so each header type receives its
     * own binding. BottomViewHolder has no branch because it sizes itself in its constructor and
     * needs no data. Listeners are replaced on every bind, so a recycled holder never keeps more
     * than one.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            final HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            // Without a baby, the default avatar resource and a fixed label are shown instead.
            // This also clears whatever a recycled holder showed before.
            if (mBaby != null) {
                ImageUtil.displayCircle(mContext, mBaby.getAvatar(), R.mipmap.user_default_1, viewHolder.mAvatar);
                viewHolder.mNickname.setText(mBaby.getNickname() + "的");
            } else {
                viewHolder.mAvatar.setImageResource(R.mipmap.user_default_1);
                viewHolder.mNickname.setText("宝宝的");
            }

            // The nickname row and the avatar background open two different activities: the parent
            // center and the user's works.
            viewHolder.tv_parent_center.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ParentCenterActivity.startParentCenterActivity(mContext);
                }
            });
            viewHolder.mAvatarBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyWorksActivity.startMyPaintActivity(mContext);
                }
            });
        } else if (holder instanceof HeaderViewHolder2) {
            HeaderViewHolder2 viewHolder = (HeaderViewHolder2) holder;
            viewHolder.page1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DrawingActivity.startDrawingActivity(mContext);
                }
            });
        } else if (holder instanceof HeaderViewHolder3) {
            HeaderViewHolder3 viewHolder = (HeaderViewHolder3) holder;
            viewHolder.page2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaintTopicSquareActivity.startPaintTogetherTopicActivity(mContext);
                }
            });
        } else if (holder instanceof HeaderViewHolder4) {
            // Rebuilds the overlapping portrait row in fl_color_portraits from six local image
            // resources on each bind. The other two portrait frames of this card are only sized,
            // not filled.
            HeaderViewHolder4 viewHolder = (HeaderViewHolder4) holder;
            // The list holds the three drawables twice in the same order, giving six entries.
            List<Integer> mImgUrlList = new ArrayList<>();
            mImgUrlList.add(R.mipmap.img_peppa);
            mImgUrlList.add(R.mipmap.img_point);
            mImgUrlList.add(R.mipmap.img_color);
            mImgUrlList.add(R.mipmap.img_peppa);
            mImgUrlList.add(R.mipmap.img_point);
            mImgUrlList.add(R.mipmap.img_color);
            // Every size is a fraction of a 720-wide design. At a width of 720: step 25, portrait
            // 40, inner inset 4. At 1080: step 37, portrait 60, inset 6.
            int mPortraitsHorizontalIntervalWidth = (int) (screenWidth * 25f / 720f);
            int mPortraitsWidth = (int) (screenWidth * 40f / 720f);
            int mPortraitsFrameWidth = (int) (screenWidth * 4f / 720f);
            // Clearing first stops portraits from accumulating each time a recycled holder is
            // bound again.
            viewHolder.fl_color_portraits.removeAllViews();
            for (int i = 0; i < mImgUrlList.size(); i++) {
                // Because no parent is passed, the inflated root gets no layout params from its
                // XML. That is why fresh FrameLayout params are created and set on it below.
                View frameLayout = mLayoutInflater.inflate(R.layout.complete_draw_portraits, null);
                CircleImageView user_avatar = frameLayout.findViewById(R.id.iv_avatar);
                // Indexes from the end, so i = 0 takes the last entry and i = 5 the first,
                // reversing the list.
                user_avatar.setImageResource(mImgUrlList.get(mImgUrlList.size() - 1 - i));
                // The avatar's own params come from its parent in the inflated layout. The cast
                // assumes that parent is a FrameLayout; otherwise it throws ClassCastException.
                // The equal margins on all four sides leave a ring around the circle.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) user_avatar.getLayoutParams();
                layoutParams.setMargins(mPortraitsFrameWidth, mPortraitsFrameWidth, mPortraitsFrameWidth, mPortraitsFrameWidth);
                // Each portrait is a square of the portrait width.
                FrameLayout.LayoutParams rlParams = new FrameLayout.LayoutParams(mPortraitsWidth, mPortraitsWidth);
                // Every portrait is right-aligned and pushed left by one step per index. At width
                // 720 the right margins are 0, 25, 50, 75, 100, 125, so 40-wide squares overlap by
                // 15. FrameLayout draws later children on top, so the leftmost portrait covers its
                // neighbour.
                rlParams.setMargins(0, 0, mPortraitsHorizontalIntervalWidth * i, 0);
                rlParams.gravity = Gravity.RIGHT;
                frameLayout.setLayoutParams(rlParams);
                viewHolder.fl_color_portraits.addView(frameLayout);
            }
            // iv_more holds the view found under the id iv_thumbs_up in HeaderViewHolder4. Tapping
            // it opens the draw-together square.
            viewHolder.iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DrawTogetherActivity.startDrawTogetherSquareActivity(mContext);
                }
            });
            // The argument 1 is passed through to TogetherTopicActivity unchanged.
            viewHolder.rl_pink_pig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TogetherTopicActivity.startTogetherTopicActivity(mContext, 1);
                }
            });
        } else if (holder instanceof HeaderViewHolder5) {
            HeaderViewHolder5 viewHolder = (HeaderViewHolder5) holder;
            // The whole gallery button opens the gallery; nothing in this card depends on bound
            // data.
            viewHolder.iv_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryActivity.startGalleryActivity(mContext);
                }
            });
        }
    }

    /**
     * Currently 5 + 0 + 1 = 6 rows.
     */
    @Override
    public int getItemCount() {
        return mHeaderCount + getContentItemCount() + mBottomCount;
    }

    /**
     * Fixed at zero, so no content rows exist. Returning more would insert rows between the
     * headers and the bottom, and would also shift where isBottomView and getItemViewType start
     * the bottom section.
     */
    public int getContentItemCount() {
        return 0;
    }


    /**
     * The top header: avatar, nickname label, app title and a parent-center link. Its height is
     * derived so that it and the bottom card share the vertical space left over by a square card.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_home_page_header;
        private ImageView mAvatar;
        private ImageView mAvatarBg;
        private TextView mNickname;
        private TextView mTvApp;
        private TextView tv_parent_center;
        /**
         * Views are looked up once here and sized immediately, so sizing happens only when the
         * holder is created, not when it is rebound.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
            rl_home_page_header = itemView.findViewById(R.id.rl_home_page_header);
            mAvatar = (ImageView) itemView.findViewById(R.id.iv_user_avatar);
            mAvatarBg = (ImageView) itemView.findViewById(R.id.iv_user_avatar_bg);
            mNickname = (TextView) itemView.findViewById(R.id.tv_user_nickname);
            mTvApp = (TextView) itemView.findViewById(R.id.tv_app);
            tv_parent_center = itemView.findViewById(R.id.tv_parent_center);
            redrawView();
        }

        /**
         * The cast assumes the header's parent in item_main_header is a LinearLayout.
         */
        private void redrawView() {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_home_page_header.getLayoutParams();
            // Margin is 40/720 of the width, and the card width is the screen width minus two
            // margins. At 1080 wide: margin 60, card width 960.
            int margin = (int) (screenWidth * 40f / 720f);
            int headerWidth = screenWidth - margin * 2;
            // Half of the height left after a square card of width headerWidth. At 720 x 1280:
            // (1280 - 640) / 2 = 320. A screen shorter than the card width gives a negative
            // height.
            int headerHeight = (screenHeight - headerWidth) / 2;
            layoutParams.width = screenWidth;
            layoutParams.height = headerHeight;
            // Text sizes scale by the ratio of the computed margin to the value
            // DisplayUtils.dip2px(20f) returns, so fonts grow with the margin. The nickname base
            // is 16 and the app title base is 28.
            float rateX = margin / DisplayUtils.dip2px(20f);
            mNickname.setTextSize(16 * rateX);
            mTvApp.setTextSize(28 * rateX);
        }

        /**
         * Exposes the header container so callers outside the adapter can reach it.
         */
        public RelativeLayout getRl_home_page_header() {
            return rl_home_page_header;
        }
    }

    /**
     * The first square card, which opens the drawing screen. Its center picture is inset by screen
     * percentages and its button is resized to a fixed aspect.
     */
    public static class HeaderViewHolder2 extends RecyclerView.ViewHolder {
        private CardView page1;
        private TextView tv_draw;
        private ImageView iv_draw;
        private ImageView iv_page1_center_pic;

        /**
         * All three sizing steps run once here; each only changes LayoutParams fields, so they do
         * not depend on one another's results.
         */
        public HeaderViewHolder2(View itemView) {
            super(itemView);
            page1 = itemView.findViewById(R.id.page1);
            iv_page1_center_pic = itemView.findViewById(R.id.iv_page1_center_pic);
            iv_draw = itemView.findViewById(R.id.iv_draw);
            tv_draw = itemView.findViewById(R.id.tv_draw);
            redrawPage1();
            resetViewWidth();
            resetButtonWidth();
        }

        /**
         * The button width uses a 720 base but the height uses a 640 base. At a width of 720 that
         * gives 325 x 101, since 720 * 90 / 640 is 101.25 truncated.
         */
        private void resetButtonWidth() {
            RelativeLayout.LayoutParams drawParams = (RelativeLayout.LayoutParams) iv_draw.getLayoutParams();
            int btnDrawWidth = (int) (screenWidth * 325f / 720f);
            int btnDrawHeight = (int) (screenWidth * 90f / 640f);
            drawParams.width = btnDrawWidth;
            drawParams.height = btnDrawHeight;
        }

        /**
         * Makes the card a square of the screen width minus two margins, for example 640 x 640 on
         * a 720-wide screen. This card gets no outer margin here, unlike the other square cards.
         */
        private void resetViewWidth() {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) page1.getLayoutParams();
            int margin = (int) (screenWidth * 40f / 720f);
            int marginBig = (int) (screenWidth * 40f / 720f);
            int headerWidth = screenWidth - margin * 2;
            layoutParams.width = headerWidth;
            layoutParams.height = headerWidth;
            // marginBig equals margin, so the title scales by the same ratio as the header text,
            // from a base size of 24.
            float rateX = marginBig / DisplayUtils.dip2px(20f);
            tv_draw.setTextSize(24 * rateX);
        }

        /**
         * Uses percentages rather than the 720 base, and vertical insets come from the screen
         * height. At 720 x 1280: left 136, top 40, right 100, bottom 60, after truncating 136.8,
         * 40.96, 100.08 and 60.16.
         */
        private void redrawPage1() {

            int leftMargin = (int) (screenWidth * 19.0f / 100f);
            int topMargin = (int) (screenHeight * 3.2f / 100f);
            int rightMargin = (int) (screenWidth * 13.9f / 100f);
            int bottomMargin = (int) (screenHeight * 4.7f / 100f);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_page1_center_pic.getLayoutParams();
            layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);


        }
    }

    /**
     * The second square card, which opens the paint topic square. Its sizing matches
     * HeaderViewHolder2 except that it also sets outer margins and has no center-picture step.
     */
    public static class HeaderViewHolder3 extends RecyclerView.ViewHolder {
        private CardView page2;
        private TextView tv_draw;
        private ImageView iv_paint;


        /**
         * Sizing runs once at creation; binding only sets the click listener.
         */
        public HeaderViewHolder3(View itemView) {
            super(itemView);
            page2 = (CardView) itemView.findViewById(R.id.page2);
            iv_paint = itemView.findViewById(R.id.iv_paint);
            tv_draw = itemView.findViewById(R.id.tv_draw);
            resetViewWidth();
            resetButtonWidth();
        }

        /**
         * Same aspect rules as the first card's button: width 325/720 of the screen, height 90/640
         * of it.
         */
        private void resetButtonWidth() {
            RelativeLayout.LayoutParams drawParams = (RelativeLayout.LayoutParams) iv_paint.getLayoutParams();
            int btnDrawWidth = (int) (screenWidth * 325f / 720f);
            int btnDrawHeight = (int) (screenWidth * 90f / 640f);
            drawParams.width = btnDrawWidth;
            drawParams.height = btnDrawHeight;
        }
        /**
         * Leaves no bottom margin, so the space between stacked cards comes only from each card's
         * top margin.
         */
        private void resetViewWidth() {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) page2.getLayoutParams();
            int margin = (int) (screenWidth * 40f / 720f);
            int headerWidth = screenWidth - margin * 2;
            layoutParams.setMargins(margin , margin ,margin ,0);
            layoutParams.width = headerWidth;
            layoutParams.height = headerWidth;
            float rateX = margin / DisplayUtils.dip2px(20f);
            tv_draw.setTextSize(24 * rateX);
        }


        /**
         * Exposes the card so callers outside the adapter can reach it.
         */
        public CardView getPage2() {
            return page2;
        }
    }

    /**
     * The draw-together card: a header row with a more button, then three topic rows, each with a
     * picture, a title, a portrait strip and a next button. Shared sizes are instance fields
     * computed at construction, so all three rows use identical dimensions.
     */
    public static class HeaderViewHolder4 extends RecyclerView.ViewHolder {
        private CardView page3;
        private ImageView iv_more;
        private TextView tv_draw_together;
        private LinearLayout ll_content;
        private RelativeLayout rl_more;

        /**
         * Field initializers run after super() and before the constructor body, so they read the
         * statics as they stand when this holder is created. At a width of 720: marginLeft 40,
         * btnWidth 88, ivWidth 128, titleWidth 36.
         */
        int marginLeft = (int) (screenWidth * 40f / 720f);
        int btnWidth = (int) (screenWidth * 88f / 720f);
        int ivWidth = (int) (screenWidth * 128f / 720f);
        int titleWidth = (int) (screenWidth * 36f / 720f);
        /**
         * Scales text by the ratio of marginLeft to the value DisplayUtils.dip2px(20f) returns,
         * the same ratio the other cards use for their titles.
         */
        float rateX = marginLeft / DisplayUtils.dip2px(20f);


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
         * Height of each portrait strip, equal to the 40/720 portrait size that onBindViewHolder
         * uses for the portrait squares, so the squares fit the strip.
         */
        int portraitsHeight = (int) (screenWidth * 40f / 720f);

        /**
         * Each cast below assumes the view type in item_main_header4; a mismatch throws
         * ClassCastException. iv_more is taken from the id iv_thumbs_up.
         */
        public HeaderViewHolder4(View itemView) {
            super(itemView);
            page3 = (CardView) itemView.findViewById(R.id.page3);
            ll_content = (LinearLayout) itemView.findViewById(R.id.ll_content);
            rl_more = (RelativeLayout) itemView.findViewById(R.id.rl_more);
            tv_draw_together = (TextView) itemView.findViewById(R.id.tv_draw_together);
            iv_more = (ImageView) itemView.findViewById(R.id.iv_thumbs_up);
            rl_pink_pig = (RelativeLayout) itemView.findViewById(R.id.rl_pink_pig);
            iv_pink_pig = (ImageView) itemView.findViewById(R.id.iv_pink_pig);
            tv_draw_peppa = (TextView) itemView.findViewById(R.id.tv_draw_peppa);
            ll_peppa_portraits = (LinearLayout) itemView.findViewById(R.id.ll_peppa_portraits);
            fl_peppa_portraits = (FrameLayout) itemView.findViewById(R.id.fl_peppa_portraits);
            iv_peppa_more = (ImageView) itemView.findViewById(R.id.iv_peppa_more);
            iv_peppa_next = (ImageView) itemView.findViewById(R.id.iv_peppa_next);
            rl_point_point = (RelativeLayout) itemView.findViewById(R.id.rl_point_point);
            iv_point_point_point = (ImageView) itemView.findViewById(R.id.iv_point_point_point);
            tv_draw_point = (TextView) itemView.findViewById(R.id.tv_draw_point);
            ll_point_portraits = (LinearLayout) itemView.findViewById(R.id.ll_point_portraits);
            fl_point_portraits = (FrameLayout) itemView.findViewById(R.id.fl_point_portraits);
            iv_point_more = (ImageView) itemView.findViewById(R.id.iv_point_more);
            iv_point_next = (ImageView) itemView.findViewById(R.id.iv_point_next);
            rl_rainbow_snake = (RelativeLayout) itemView.findViewById(R.id.rl_rainbow_snake);
            iv_rainbow_snake = (ImageView) itemView.findViewById(R.id.iv_rainbow_snake);
            tv_draw_color = (TextView) itemView.findViewById(R.id.tv_draw_color);
            ll_color_portraits = (LinearLayout) itemView.findViewById(R.id.ll_color_portraits);
            fl_color_portraits = (FrameLayout) itemView.findViewById(R.id.fl_color_portraits);
            iv_color_more = (ImageView) itemView.findViewById(R.id.iv_color_more);
            iv_color_next = (ImageView) itemView.findViewById(R.id.iv_color_next);


            // Each redraw step touches separate views, so their order does not matter. They all
            // rely on the fields above having been initialized first.
            redrawContent();
            resetViewWidth();
            redrawHeader();
            redrawPeppa();
            redrawPoint();
            redrawColor();
        }

        /**
         * Insets the inner content inside the card. The left and bottom insets reuse marginLeft,
         * the top is 22/720 of the width, and the right inset is computed from screenHeight.
         */
        private void redrawContent() {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ll_content.getLayoutParams();
            int marginRight = (int) (screenHeight * 33f / 720f);
            int marginTop = (int) (screenWidth * 22f / 720f);
            layoutParams.setMargins(marginLeft, marginTop, marginRight, marginLeft);
        }


        /**
         * Square card with the shared margin on the left, top and right. At a width of 720 it is
         * 640 x 640 with 40 on three sides.
         */
        private void resetViewWidth() {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) page3.getLayoutParams();
            int headerWidth = screenWidth - marginLeft * 2;
            layoutParams.setMargins(marginLeft, marginLeft, marginLeft, 0);
            layoutParams.width = headerWidth;
            layoutParams.height = headerWidth;

        }

        /**
         * The more row's height and the square more button both use btnWidth, so the button fills
         * the row's height.
         */
        private void redrawHeader() {
            LinearLayout.LayoutParams moreParams = (LinearLayout.LayoutParams) rl_more.getLayoutParams();
            moreParams.height = btnWidth;

            RelativeLayout.LayoutParams ivMoreParams = (RelativeLayout.LayoutParams) iv_more.getLayoutParams();
            ivMoreParams.width = btnWidth;
            ivMoreParams.height = btnWidth;


            tv_draw_together.setTextSize(24 * rateX);
        }

        /**
         * The Peppa row's top gap is 27/720 of the width, while the two rows below use marginLeft
         * (40/720). That makes the first row sit slightly closer to the header.
         */
        private void redrawPeppa() {
            //peppa
            LinearLayout.LayoutParams pigParams = (LinearLayout.LayoutParams) rl_pink_pig.getLayoutParams();
            // At a width of 720 this is a top margin of 27.
            pigParams.setMargins(0, (int) (screenWidth * 27f / 720f), 0, 0);

            FrameLayout.LayoutParams ivParams = (FrameLayout.LayoutParams) iv_pink_pig.getLayoutParams();
            ivParams.width = ivWidth;
            ivParams.height = ivWidth;
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) tv_draw_peppa.getLayoutParams();
            titleParams.height = titleWidth;
            tv_draw_peppa.setTextSize(18 * rateX);
            LinearLayout.LayoutParams portraitsParams = (LinearLayout.LayoutParams) ll_peppa_portraits.getLayoutParams();
            portraitsParams.height = portraitsHeight;
            LinearLayout.LayoutParams moreParams = (LinearLayout.LayoutParams) iv_peppa_more.getLayoutParams();
            moreParams.width = portraitsHeight;
            RelativeLayout.LayoutParams moreBtnParams = (RelativeLayout.LayoutParams) iv_peppa_next.getLayoutParams();
            moreBtnParams.width = btnWidth;
            moreBtnParams.height = btnWidth;
        }

        /**
         * Mirrors redrawPeppa field for field, with a top margin of marginLeft.
         */
        private void redrawPoint() {
            //point
            LinearLayout.LayoutParams pointParams = (LinearLayout.LayoutParams) rl_point_point.getLayoutParams();
            pointParams.setMargins(0, marginLeft, 0, 0);
            FrameLayout.LayoutParams pointIvParams = (FrameLayout.LayoutParams) iv_point_point_point.getLayoutParams();
            pointIvParams.width = ivWidth;
            pointIvParams.height = ivWidth;


            LinearLayout.LayoutParams pointTitleParams = (LinearLayout.LayoutParams) tv_draw_point.getLayoutParams();
            pointTitleParams.height = titleWidth;
            tv_draw_point.setTextSize(18 * rateX);

            LinearLayout.LayoutParams pointPortraitsParams = (LinearLayout.LayoutParams) ll_point_portraits.getLayoutParams();
            pointPortraitsParams.height = portraitsHeight;

            LinearLayout.LayoutParams pointMorePortraitsParams = (LinearLayout.LayoutParams) iv_point_more.getLayoutParams();
            pointMorePortraitsParams.width = portraitsHeight;
            RelativeLayout.LayoutParams pointDrawTogetherParams = (RelativeLayout.LayoutParams) iv_point_next.getLayoutParams();
            pointDrawTogetherParams.width = btnWidth;
            pointDrawTogetherParams.height = btnWidth;
        }

        /**
         * Mirrors redrawPoint for the rainbow snake row; its portrait frame fl_color_portraits is
         * the one onBindViewHolder fills.
         */
        private void redrawColor() {
            LinearLayout.LayoutParams colorParams = (LinearLayout.LayoutParams) rl_rainbow_snake.getLayoutParams();
            colorParams.setMargins(0, marginLeft, 0, 0);
            FrameLayout.LayoutParams colorIvParams = (FrameLayout.LayoutParams) iv_rainbow_snake.getLayoutParams();
            colorIvParams.width = ivWidth;
            colorIvParams.height = ivWidth;
            LinearLayout.LayoutParams colorTitleParams = (LinearLayout.LayoutParams) tv_draw_color.getLayoutParams();
            colorTitleParams.height = titleWidth;
            tv_draw_color.setTextSize(18 * rateX);
            LinearLayout.LayoutParams colorPortraitParams = (LinearLayout.LayoutParams) ll_color_portraits.getLayoutParams();
            colorPortraitParams.height = portraitsHeight;
            LinearLayout.LayoutParams colorMorePortraitsParams = (LinearLayout.LayoutParams) iv_color_more.getLayoutParams();
            colorMorePortraitsParams.width = portraitsHeight;
            RelativeLayout.LayoutParams colorDrawTogetherParams = (RelativeLayout.LayoutParams) iv_color_next.getLayoutParams();
            colorDrawTogetherParams.width = btnWidth;
            colorDrawTogetherParams.height = btnWidth;
        }
    }

    /**
     * The gallery card: a square card with a row of framed thumbnails inside fl_gallery. The
     * thumbnails are sized and offset individually, and several negative margins let frames
     * overlap or extend past the edges.
     */
    public static class HeaderViewHolder5 extends RecyclerView.ViewHolder {
        private CardView page4;
        private TextView tv_draw;
        private ImageView iv_gallery;
        private FrameLayout fl_gallery;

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


        /**
         * Every view is looked up before the sizing calls below, because those calls cast and
         * change each view's LayoutParams.
         */
        public HeaderViewHolder5(View itemView) {
            super(itemView);
            page4 = itemView.findViewById(R.id.page4);
            tv_draw = itemView.findViewById(R.id.tv_draw);
            iv_gallery = itemView.findViewById(R.id.iv_gallery);

            fl_gallery = itemView.findViewById(R.id.fl_gallery);
            fl_img_pre = itemView.findViewById(R.id.fl_img_pre);
            iv_img_pre = itemView.findViewById(R.id.iv_img_pre);
            fl_img_1 = itemView.findViewById(R.id.fl_img_1);
            iv_img_1 = itemView.findViewById(R.id.iv_img_1);
            fl_img_2 = itemView.findViewById(R.id.fl_img_2);
            iv_img_2 = itemView.findViewById(R.id.iv_img_2);
            fl_img_3 = itemView.findViewById(R.id.fl_img_3);
            iv_img_3 = itemView.findViewById(R.id.iv_img_3);
            fl_img_4 = itemView.findViewById(R.id.fl_img_4);
            iv_img_4 = itemView.findViewById(R.id.iv_img_4);
            fl_img_5 = itemView.findViewById(R.id.fl_img_5);
            iv_img_5 = itemView.findViewById(R.id.iv_img_5);
            fl_img_6 = itemView.findViewById(R.id.fl_img_6);
            iv_img_6 = itemView.findViewById(R.id.iv_img_6);
            fl_img_7 = itemView.findViewById(R.id.fl_img_7);
            iv_img_7 = itemView.findViewById(R.id.iv_img_7);
            fl_img_8 = itemView.findViewById(R.id.fl_img_8);
            iv_img_8 = itemView.findViewById(R.id.iv_img_8);
            fl_img_9 = itemView.findViewById(R.id.fl_img_9);
            iv_img_9 = itemView.findViewById(R.id.iv_img_9);
            fl_img_next = itemView.findViewById(R.id.fl_img_next);
            iv_img_next = itemView.findViewById(R.id.iv_img_next);

            // The three steps touch separate views. redrawPage4 in turn sizes the gallery strip
            // and then each thumbnail frame.
            resetViewWidth();
            redrawPage4();
            resetButtonWidth();

        }

        /**
         * Same 325/720 by 90/640 button size as the drawing and painting cards.
         */
        private void resetButtonWidth() {
            RelativeLayout.LayoutParams galleryeParams = (RelativeLayout.LayoutParams) iv_gallery.getLayoutParams();
            int btnDrawWidth = (int) (screenWidth * 325f / 720f);
            int btnDrawHeight = (int) (screenWidth * 90f / 640f);
            galleryeParams.width = btnDrawWidth;
            galleryeParams.height = btnDrawHeight;
        }

        /**
         * Square card with the shared margins, and a title scaled from a base size of 24 by the
         * same ratio as the other cards.
         */
        private void resetViewWidth() {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) page4.getLayoutParams();
            int margin = (int) (screenWidth * 40f / 720f);
            int marginBig = (int) (screenWidth * 40f / 720f);
            int headerWidth = screenWidth - margin * 2;
            layoutParams.setMargins(margin, margin, margin, 0);

            layoutParams.width = headerWidth;
            layoutParams.height = headerWidth;
            float rateX = marginBig / DisplayUtils.dip2px(20f);
            tv_draw.setTextSize(24 * rateX);

        }

        /**
         * Sizes the strip's vertical margins, then each of the eleven frame-and-image pairs, from
         * the previous slot through 1 to 9 to the next slot.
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
         * Each frame and its inner image share a 3:4 width-to-height ratio. At a width of 720 the
         * frame is 60 x 80 and the image 46 x 61, leaving a border around the image.
         */
        private void redrawImgPre() {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fl_img_pre.getLayoutParams();
            int imgWidth = (int) (screenWidth * 60f / 720f);
            // A negative left margin pulls the frame leftward past its normal position. -104/720
            // of the width is -104 at 720 and -156 at 1080.
            int marginLeft = (int) (screenWidth * -104f / 720f);
            int marginRight = (int) (screenWidth * 20f / 720f);
            params.setMargins(marginLeft, 0, marginRight, 0);
            params.width = imgWidth;
            params.height = (int) (imgWidth * 4f / 3f);

            FrameLayout.LayoutParams iv_params = (FrameLayout.LayoutParams) iv_img_pre.getLayoutParams();
            int ivWidth = (int) (screenWidth * (46f / 720f));
            iv_params.width = ivWidth;
            iv_params.height = (int) (ivWidth * 4f / 3f);

        }

        /**
         * A small 60-wide frame shifted left by 13/720 of the width, with the same 20/720 right
         * gap as its neighbours.
         */
        private void redrawImg1() {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fl_img_1.getLayoutParams();
            int imgWidth = (int) (screenWidth * 60f / 720f);
            int marginLeft = (int) (screenWidth * -13f / 720f);
            int marginRight = (int) (screenWidth * 20f / 720f);
            params.setMargins(marginLeft, 0, marginRight, 0);
            params.width = imgWidth;
            params.height = (int) (imgWidth * 4f / 3f);

            FrameLayout.LayoutParams iv_params = (FrameLayout.LayoutParams) iv_img_1.getLayoutParams();
            int ivWidth = (int) (screenWidth * (46f / 720f));
            iv_params.width = ivWidth;
            iv_params.height = (int) (ivWidth * 4f / 3f);

        }

        /**
         * A larger frame, 150 x 200 at a width of 720, with a 115 x 153 inner image. It is pulled
         * left by the same -104/720 as the previous slot.
         */
        private void redrawImg2() {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fl_img_2.getLayoutParams();
            int imgWidth = (int) (screenWidth * 150f / 720f);
            int marginLeft = (int) (screenWidth * -104f / 720f);
            int marginRight = (int) (screenWidth * 20f / 720f);
            params.setMargins(marginLeft, 0, marginRight, 0);
            params.width = imgWidth;
            params.height = (int) (imgWidth * 4f / 3f);

            FrameLayout.LayoutParams iv_params = (FrameLayout.LayoutParams) iv_img_2.getLayoutParams();
            int ivWidth = (int) (screenWidth * (115f / 720f));
            iv_params.width = ivWidth;
            iv_params.height = (int) (ivWidth * 4f / 3f);

        }

        /**
         * Positive left margins from here on push frames rightward. At a width of 720 this frame
         * is 120 x 160, offset 67.
         */
        private void redrawImg3() {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fl_img_3.getLayoutParams();
            int imgWidth = (int) (screenWidth * 120f / 720f);
            int marginLeft = (int) (screenWidth * 67f / 720f);
            int marginRight = (int) (screenWidth * 20f / 720f);
            params.setMargins(marginLeft, 0, marginRight, 0);
            params.width = imgWidth;
            params.height = (int) (imgWidth * 4f / 3f);

            FrameLayout.LayoutParams iv_params = (FrameLayout.LayoutParams) iv_img_3.getLayoutParams();
            int ivWidth = (int) (screenWidth * (91f / 720f));
            iv_params.width = ivWidth;
            iv_params.height = (int) (ivWidth * 4f / 3f);

        }

        /**
         * At a width of 720 the frame is 89 x 118 with a 68 x 90 inner image, offset 98 from the
         * left.
         */
        private void redrawImg4() {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fl_img_4.getLayoutParams();
            int imgWidth = (int) (screenWidth * 89f / 720f);
            int marginLeft = (int) (screenWidth * 98f / 720f);
            int marginRight = (int) (screenWidth * 20f / 720f);
            params.setMargins(marginLeft, 0, marginRight, 0);
            params.width = imgWidth;
            params.height = (int) (imgWidth * 4f / 3f);

            FrameLayout.LayoutParams iv_params = (FrameLayout.LayoutParams) iv_img_4.getLayoutParams();
            int ivWidth = (int) (screenWidth * (68f / 720f));
            iv_params.width = ivWidth;
            iv_params.height = (int) (ivWidth * 4f / 3f);

        }

        /**
         * The only frame sized from a percentage and without margins, so it keeps whatever
         * position its layout gives it.
         */
        private void redrawImg5() {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fl_img_5.getLayoutParams();
            // At a width of 720: 226 wide, from 226.08, and 301 tall, from 301.33. The inner image
            // is 176 x 234.
            int imgWidth = (int) (screenWidth * 31.4f / 100f);
            params.width = imgWidth;
            params.height = (int) (imgWidth * 4f / 3f);

            FrameLayout.LayoutParams iv_params = (FrameLayout.LayoutParams) iv_img_5.getLayoutParams();
            int ivWidth = (int) (screenWidth * (176f / 720f));
            iv_params.width = ivWidth;
            iv_params.height = (int) (ivWidth * 4f / 3f);

        }

        /**
         * From this slot on, frames are offset only by a right margin. At a width of 720 this is
         * an 80 x 106 frame with a right margin of 107.
         */
        private void redrawImg6() {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fl_img_6.getLayoutParams();
            int imgWidth = (int) (screenWidth * 80f / 720f);
            int marginRight = (int) (screenWidth * 107f / 720f);
            params.setMargins(0, 0, marginRight, 0);
            params.width = imgWidth;
            params.height = (int) (imgWidth * 4f / 3f);

            FrameLayout.LayoutParams iv_params = (FrameLayout.LayoutParams) iv_img_6.getLayoutParams();
            int ivWidth = (int) (screenWidth * (62f / 720f));
            iv_params.width = ivWidth;
            iv_params.height = (int) (ivWidth * 4f / 3f);

        }

        /**
         * At a width of 720 the frame is 130 x 173 with a right margin of 57.
         */
        private void redrawImg7() {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fl_img_7.getLayoutParams();
            int imgWidth = (int) (screenWidth * 130f / 720f);
            int marginRight = (int) (screenWidth * 57f / 720f);
            params.setMargins(0, 0, marginRight, 0);
            params.width = imgWidth;
            params.height = (int) (imgWidth * 4f / 3f);

            FrameLayout.LayoutParams iv_params = (FrameLayout.LayoutParams) iv_img_7.getLayoutParams();
            int ivWidth = (int) (screenWidth * (100f / 720f));
            iv_params.width = ivWidth;
            iv_params.height = (int) (ivWidth * 4f / 3f);

        }

        /**
         * A negative right margin lets the frame extend past its right edge. At a width of 720 it
         * is a 150 x 200 frame with a right margin of -113.
         */
        private void redrawImg8() {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fl_img_8.getLayoutParams();
            int imgWidth = (int) (screenWidth * 150f / 720f);
            int marginRight = (int) (screenWidth * -113f / 720f);
            params.setMargins(0, 0, marginRight, 0);
            params.width = imgWidth;
            params.height = (int) (imgWidth * 4f / 3f);

            FrameLayout.LayoutParams iv_params = (FrameLayout.LayoutParams) iv_img_8.getLayoutParams();
            int ivWidth = (int) (screenWidth * (115f / 720f));
            iv_params.width = ivWidth;
            iv_params.height = (int) (ivWidth * 4f / 3f);

        }

        /**
         * A small 60 x 80 frame with a right margin of -23 at a width of 720.
         */
        private void redrawImg9() {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fl_img_9.getLayoutParams();
            int imgWidth = (int) (screenWidth * 60f / 720f);
            int marginRight = (int) (screenWidth * -23f / 720f);
            params.setMargins(0, 0, marginRight, 0);
            params.width = imgWidth;
            params.height = (int) (imgWidth * 4f / 3f);

            FrameLayout.LayoutParams iv_params = (FrameLayout.LayoutParams) iv_img_9.getLayoutParams();
            int ivWidth = (int) (screenWidth * (46f / 720f));
            iv_params.width = ivWidth;
            iv_params.height = (int) (ivWidth * 4f / 3f);

        }

        /**
         * The same -113/720 right margin as slot 8, on a 60 x 80 frame at a width of 720.
         */
        private void redrawImgNext() {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fl_img_next.getLayoutParams();
            int imgWidth = (int) (screenWidth * 60f / 720f);
            int marginRight = (int) (screenWidth * -113f / 720f);
            params.setMargins(0, 0, marginRight, 0);
            params.width = imgWidth;
            params.height = (int) (imgWidth * 4f / 3f);

            FrameLayout.LayoutParams iv_params = (FrameLayout.LayoutParams) iv_img_next.getLayoutParams();
            int ivWidth = (int) (screenWidth * (46f / 720f));
            iv_params.width = ivWidth;
            iv_params.height = (int) (ivWidth * 4f / 3f);

        }

        /**
         * Uses the same card width as resetViewWidth and positions the strip vertically as a
         * fraction of that width, with a 640 base.
         */
        private void redrawFlGallery() {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fl_gallery.getLayoutParams();
            int marginLeft = (int) (screenWidth * 40f / 720f);
            int headerWidth = screenWidth - marginLeft * 2;

            // At a width of 720 the card is 640 wide, so the top margin is 152 and the bottom 187,
            // leaving 301 for the strip, which matches slot 5's frame height.
            int top = (int) (headerWidth * 152f / 640f);
            int bottom = (int) (headerWidth * 187f / 640f);
            layoutParams.setMargins(0, top, 0, bottom);
        }
    }

    /**
     * A holder with no fields for the content type.
     */
    public static class ContentViewHolder extends RecyclerView.ViewHolder {

        public ContentViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The bottom card with the app name and description. It is sized only in its constructor, so
     * onBindViewHolder has nothing to do for it.
     */
    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_home_page_bottom;
        private TextView tv_app_name;
        private TextView tv_app_description;


        /**
         * Card sizing runs before text sizing; the two steps touch separate views.
         */
        public BottomViewHolder(View itemView) {
            super(itemView);
            rl_home_page_bottom = itemView.findViewById(R.id.rl_home_page_bottom);
            tv_app_name = itemView.findViewById(R.id.tv_app_name);
            tv_app_description = itemView.findViewById(R.id.tv_app_description);
            redrawBottom();
            redrawText();
        }

        /**
         * The cast assumes the card's parent in item_main_bottom is a LinearLayout.
         */
        private void redrawBottom() {

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_home_page_bottom.getLayoutParams();
            int margin = (int) (screenWidth * 40f / 720f);
            int headerWidth = screenWidth - margin * 2;
            // The header's height minus this card's top margin. At 720 x 1280: (1280 - 640) / 2 -
            // 40 = 280. With the 40 margin it takes the same 320 as the header, so the two fill
            // the height a square card leaves over.
            int bottomHeight = (screenHeight - headerWidth) / 2 - margin;
            layoutParams.setMargins(margin, margin, margin, 0);
            layoutParams.width = headerWidth;
            layoutParams.height = bottomHeight;
        }

        /**
         * Sizes the name and description rows from the width and scales both fonts by one shared
         * ratio.
         */
        private void redrawText() {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_app_name.getLayoutParams();
            int height = (int) (screenWidth * 50f / 720f);
            int topsize = (int) (screenWidth * 8f / 720f);
            // This ratio uses a 50/720 height against DisplayUtils.dip2px(25f), not the 40/720
            // margin against 20 used by the other cards. The name is scaled from base 18 and the
            // description from 12.
            float rateX = height / DisplayUtils.dip2px(25f);
            layoutParams.setMargins(0, topsize, 0, 0);
            layoutParams.height = height;
            tv_app_name.setTextSize(18 * rateX);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) tv_app_description.getLayoutParams();
            // At a width of 720 the description row is 33 tall, from 720 * 33 / 720.
            layoutParams1.height = (int) (screenWidth * 33f / 720f);
            tv_app_description.setTextSize(12 * rateX);

        }
    }
}
