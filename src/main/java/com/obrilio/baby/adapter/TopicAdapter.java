/*
 * Feeds a RecyclerView for one topic: a header row with the topic's author, then one row per
 * material, with no footer rows in practice. `getItemViewType`, `getItemCount` and
 * `onBindViewHolder` share one index scheme in which list position 0 is the header and content
 * position p shows material p minus `mHeaderCount`. Both holders resize their views in their
 * constructors, scaling design sizes laid out for a 720 px wide screen by the window width read
 * once in the constructor. Tapping a row's cover or draw button shows the activity's loading
 * overlay, renders the material's SVG into an off-screen ImageView, and polls until a bitmap
 * exists before opening `ColorActivity` with it. `addDatas` must supply a `TopicInfo` before the
 * list asks for counts, since every count goes through `mTopicInfo`.
 */
package com.obrilio.baby.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.baby.R;
import com.obrilio.baby.common.image.ImageUtil;
import com.obrilio.baby.common.image.SvgSourceRequestHelper;
import com.obrilio.baby.draw.DisplayUtils;
import com.obrilio.baby.model.TopicInfo;
import com.obrilio.baby.model.TopicMaterials;
import com.obrilio.baby.ui.ColorActivity;
import com.obrilio.baby.ui.TopicActivity;
import com.umeng.analytics.MobclickAgent;

public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private TopicActivity mContext;
    private LayoutInflater mLayoutInflater;
    private TopicInfo mTopicInfo;
    private int mKidId;
    /**
     * Shared by the polling runnables of every row's cover and draw listeners; each check
     * overwrites it, so it holds whichever drawable was read last.
     */
    private BitmapDrawable bitmapDrawable;
    /**
     * Window width in pixels, read once, used as the numerator of every width/720 scale factor in
     * both view holders.
     */
    private int screenWidth;

    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;

    /**
     * The single header row sits at list position 0, which shifts every material one position
     * down.
     */
    private int mHeaderCount = 1;//头部View个数
    private int mBottomCount = 0;//底部View个数

    public TopicAdapter(TopicActivity context, int kidId) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mKidId = kidId;
        // Later width changes, such as on rotation, are not picked up, because the holders only
        // size their views from this value.
        screenWidth = context.getWindowWidth();
    }

    /**
     * A null argument keeps the previous data, but the list is still told to redraw.
     */
    public void addDatas(TopicInfo datas) {
        if (datas != null) {
            this.mTopicInfo = datas;
        }
        this.notifyDataSetChanged();
    }

    public int getContentItemCount() {
        // Throws if no `TopicInfo` has been set yet, so `addDatas` has to run before the
        // RecyclerView measures the list.
        return mTopicInfo.getMaterials().size();
    }

    public boolean isHeaderView(int position) {

        // Same test that `getItemViewType` uses for the header type.
        return mHeaderCount != 0 && position < mHeaderCount;
    }

    public boolean isBottomView(int position) {
        // Always false while `mBottomCount` stays 0, whatever the position.
        return mBottomCount != 0 && position >= (mHeaderCount + getContentItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        int dataItemCount = getContentItemCount();
        // With 5 materials, position 0 is the header, positions 1 to 5 are content, and the bottom
        // branch is never reached because `mBottomCount` is 0.
        if (mHeaderCount != 0 && position < mHeaderCount) {
            //头部View
            return ITEM_TYPE_HEADER;
        } else if (mBottomCount != 0 && position >= (mHeaderCount + dataItemCount)) {
            //底部View
            return ITEM_TYPE_BOTTOM;
        } else {
            //内容View
            return ITEM_TYPE_CONTENT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only header and content layouts are inflated. The bottom type is only returned when
        // mBottomCount is non-zero, which this adapter never sets.
        RecyclerView.ViewHolder holder = null;
        if (viewType == ITEM_TYPE_HEADER) {
            View view = mLayoutInflater.inflate(R.layout.item_topic_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == ITEM_TYPE_CONTENT) {
            View view = mLayoutInflater.inflate(R.layout.item_topic, parent, false);
            holder = new ContentViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).mTopicAuthor.setText(mContext.getString(R.string.topic_author, mTopicInfo.getAuthor()));
        } else if (holder instanceof ContentViewHolder) {
            // Subtracting the header count maps list position 3 to material index 2.
            final TopicMaterials materials = mTopicInfo.getMaterials().get(position - mHeaderCount);
            final ContentViewHolder cHolder = (ContentViewHolder) holder;
            // Holders are recycled, so the visibility of both views is reset on every bind rather
            // than relying on the inflated defaults.
            cHolder.iv_draw.setVisibility(View.VISIBLE);
            cHolder.ll_dinosaur_option.setVisibility(View.GONE);
            // Odd and even positions alternate between two guide line images. Because of the
            // header, the first material (position 1) gets `dinosaur_line`.
            if(position%2 ==1){
                cHolder.iv_guide_line.setImageResource(R.mipmap.dinosaur_line);
            }else{
                cHolder.iv_guide_line.setImageResource(R.mipmap.dinosaur_line_1);
            }
            // With one header, the last material sits at position equal to the list size, so only
            // the final row hides its guide line. INVISIBLE keeps the space it takes.
            if(position == mTopicInfo.getMaterials().size()){
                cHolder.iv_guide_line.setVisibility(View.INVISIBLE);
            }else{
                cHolder.iv_guide_line.setVisibility(View.VISIBLE);
            }

            // A PNG path is preferred for the thumbnail; only when it is empty is the SVG drawn
            // straight into the cover.
            if (!TextUtils.isEmpty(materials.getFilePngPath())) {
                ImageUtil.displayImageForDisCache(mContext, materials.getFilePngPath(), cHolder.mItemCover);
            } else {
                SvgSourceRequestHelper.getHelper().display(cHolder.mItemCover, materials.getFilePath(), (int) DisplayUtils.dip2px(0));
            }
            // The cover and draw button listeners run the same load-and-poll sequence. Each tap
            // builds its own ImageView, Handler and try counter, so overlapping taps poll
            // independently.
            cHolder.mItemCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.fl_load.setVisibility(View.VISIBLE);
                    // The SVG is rendered into an off-screen ImageView. The runnable checks it 1
                    // ms later, then re-posts itself every 300 ms until a drawable appears, or
                    // hides the overlay and gives up after about 5 s (a failed load sets none).
                    final ImageView img = new ImageView(mContext);
                    SvgSourceRequestHelper.getHelper().display(img, materials.getFilePath());
                    // A no-argument Handler posts to the looper of the thread running `onClick`,
                    // which is the UI thread, so the runnable may touch views.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        private int tries = 0;

                        @Override
                        public void run() {
                            // The cast assumes the helper leaves a `BitmapDrawable` in the view.
                            bitmapDrawable = (BitmapDrawable) img.getDrawable();
                            //如果此时还没加载出来
                            if(bitmapDrawable == null && ++tries > 16) {
                                mContext.fl_load.setVisibility(View.GONE);
                            } else if(bitmapDrawable == null) {
                                handler.postDelayed(this, 300);
                            } else {
                                // Drops any pending post of this runnable before the activity is
                                // launched.
                                handler.removeCallbacks(this);
                                mContext.fl_load.setVisibility(View.GONE);
                                MobclickAgent.onEvent(mContext, "color_draw", "" + materials.getId());
                                // Passes the material's index within the topic (position minus the
                                // header), not its list position, together with both ids and the
                                // whole topic.
                                ColorActivity.startColorActivity(mContext, bitmapDrawable.getBitmap(), position - mHeaderCount,mTopicInfo.getId(),materials.getId(),mTopicInfo);
                            }
                        }
                    }, 1);
                }
            });

            // Repeats the cover's polling sequence exactly, including the 17-check limit, so a tap
            // on either view leads to the same screen.
            cHolder.iv_draw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.fl_load.setVisibility(View.VISIBLE);
                    final ImageView img = new ImageView(mContext);
                    SvgSourceRequestHelper.getHelper().display(img, materials.getFilePath());
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        private int tries = 0;

                        @Override
                        public void run() {
                            bitmapDrawable = (BitmapDrawable) img.getDrawable();
                            //如果此时还没加载出来
                            if(bitmapDrawable == null && ++tries > 16) {
                                mContext.fl_load.setVisibility(View.GONE);
                            } else if(bitmapDrawable == null) {
                                handler.postDelayed(this, 300);
                            } else {
                                handler.removeCallbacks(this);
                                mContext.fl_load.setVisibility(View.GONE);
                                MobclickAgent.onEvent(mContext, "color_draw", "" + materials.getId());
                                ColorActivity.startColorActivity(mContext, bitmapDrawable.getBitmap(), position - mHeaderCount,mTopicInfo.getId(),materials.getId(),mTopicInfo);
                            }
                        }
                    }, 1);
                }
            });

            // Unlike the two listeners above, this one does not wait for an SVG render. It reuses
            // whatever is already in the cover view.
            cHolder.iv_voice_draw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A local variable that shadows the shared field, so this path leaves
                    // `bitmapDrawable` unchanged.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) cHolder.mItemCover.getDrawable();
                    // If the cover has no image yet, the tap does nothing: no overlay and no
                    // analytics event.
                    if (bitmapDrawable == null) {
                        return;
                    }
                    MobclickAgent.onEvent(mContext, "color_draw", "" + materials.getId());
                    ColorActivity.startColorActivity(mContext, bitmapDrawable.getBitmap(), position - mHeaderCount,mTopicInfo.getId(),materials.getId(),mTopicInfo);
                }
            });

            cHolder.iv_voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One header plus one row per material, because `mBottomCount` is 0.
        return mHeaderCount + getContentItemCount() + mBottomCount;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
            ll_topic_author = (LinearLayout) itemView.findViewById(R.id.ll_topic_author);
            mTopicAuthor = (TextView) itemView.findViewById(R.id.tv_topic_author);
            // Has to run after both `findViewById` calls, because it edits the author view's
            // layout params.
            redrawView();
        }

        public LinearLayout getLl_topic_author() {
            return ll_topic_author;
        }

        private LinearLayout ll_topic_author;
        private TextView mTopicAuthor;

        private void redrawView(){
            // On a 1080 px wide screen this gives 40 × 1.5 = 60 px of height and a bottom margin
            // of 60 × 1.5 = 90 px.
            int authorHeight = (int) (40 * (float) screenWidth / (float) 720);
            LinearLayout.LayoutParams authorParams = (LinearLayout.LayoutParams) mTopicAuthor.getLayoutParams();
            authorParams.setMargins(0, 0, 0, (int) (60 * (float) screenWidth / (float) 720));
            authorParams.height = authorHeight;
            // Text size is 28 sp multiplied by the ratio of the scaled height to the value
            // `DisplayUtils.dip2px(40)` returns. The ratio is 1 when the two heights match.
            float scaleValue = (float)authorHeight/ DisplayUtils.dip2px(40);
            // `setTextSize(float)` reads its argument as sp units.
            mTopicAuthor.setTextSize(28 * scaleValue);
        }
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout fl_cover;
        private ImageView mItemCover;
        private ImageView iv_lock;
        private ImageView iv_start_1;
        private ImageView iv_start_2;
        private ImageView iv_start_3;
        private ImageView iv_draw;
        private ImageView iv_guide_line;
        private LinearLayout ll_dinosaur_option;
        private RelativeLayout rl_dinosaur_voice;
        private TextView tv_dinosaur_name;
        private TextView tv_voice_length;
        private ImageView iv_voice;
        private ImageView iv_voice_draw;

        /**
         * All lookups come before `redrawView`, which casts each view's layout params to its
         * parent's LayoutParams type and would fail on a missing view.
         */
        public ContentViewHolder(View view) {
            super(view);
            fl_cover = (FrameLayout) view.findViewById(R.id.fl_cover);
            mItemCover = (ImageView) view.findViewById(R.id.topic_item_cover);
            iv_lock = (ImageView) view.findViewById(R.id.iv_lock);
            iv_start_1 = (ImageView) view.findViewById(R.id.iv_star_1);
            iv_start_2 = (ImageView) view.findViewById(R.id.iv_star_2);
            iv_start_3 = (ImageView) view.findViewById(R.id.iv_star_3);
            iv_draw = (ImageView) view.findViewById(R.id.iv_draw);
            iv_guide_line = (ImageView) view.findViewById(R.id.iv_guide_line);
            ll_dinosaur_option = (LinearLayout) view.findViewById(R.id.ll_dinosaur_option);
            rl_dinosaur_voice = (RelativeLayout) view.findViewById(R.id.rl_dinosaur_voice);
            tv_dinosaur_name = (TextView) view.findViewById(R.id.tv_dinosaur_name);
            tv_voice_length = (TextView) view.findViewById(R.id.tv_voice_length);
            iv_voice = (ImageView) view.findViewById(R.id.iv_voice);
            iv_voice_draw = (ImageView) view.findViewById(R.id.iv_voice_draw);
            redrawView();
        }

        /**
         * Every size is its design pixel value times screenWidth/720. On a 1080 px screen the
         * cover frame becomes 717 × 900 px and the cover image 549 × 732 px. Params are changed in
         * place before the first layout, so no `requestLayout` call follows.
         */
        private void redrawView(){
            RelativeLayout.LayoutParams fl_params = (RelativeLayout.LayoutParams)fl_cover.getLayoutParams();
            int fl_w = (int) (478 * (float) screenWidth / (float) 720);
            int fl_h = (int) (600 * (float) screenWidth / (float) 720);
            fl_params.width = fl_w;
            fl_params.height = fl_h;

            FrameLayout.LayoutParams item_cover_params = (FrameLayout.LayoutParams)mItemCover.getLayoutParams();
            int item_cover_w = (int) (366 * (float) screenWidth / (float) 720);
            int item_cover_h = (int) (488 * (float) screenWidth / (float) 720);
            item_cover_params.width = item_cover_w;
            item_cover_params.height = item_cover_h;

            FrameLayout.LayoutParams lock_params = (FrameLayout.LayoutParams)iv_lock.getLayoutParams();
            int lock_w = (int) (100 * (float) screenWidth / (float) 720);
            int lock_h = (int) (110 * (float) screenWidth / (float) 720);
            lock_params.width = lock_w;
            lock_params.height = lock_h;

            LinearLayout.LayoutParams params_star_1 = (LinearLayout.LayoutParams)iv_start_1.getLayoutParams();
            int star_w = (int) (60 * (float) screenWidth / (float) 720);
            // A negative top margin of half the star size (−30 px at 720 width) lifts the stars to
            // overlap the edge of the view above by half their height.
            int star_r_l = -star_w/2;
            // Horizontal gap put only before the second and third stars, so the first stays flush
            // left.
            int star_l_r= (int) (20* (float) screenWidth / (float) 720);
            params_star_1.setMargins(0,star_r_l,0,0);
            params_star_1.width = star_w;
            params_star_1.height = star_w;
            LinearLayout.LayoutParams params_star_2 = (LinearLayout.LayoutParams)iv_start_2.getLayoutParams();
            params_star_2.setMargins(star_l_r,star_r_l,0,0);
            params_star_2.width = star_w;
            params_star_2.height = star_w;
            LinearLayout.LayoutParams params_star_3 = (LinearLayout.LayoutParams)iv_start_3.getLayoutParams();
            params_star_3.setMargins(star_l_r,star_r_l,0,0);
            params_star_3.width = star_w;
            params_star_3.height = star_w;

            RelativeLayout.LayoutParams params_draw = (RelativeLayout.LayoutParams)iv_draw.getLayoutParams();
            int draw_w = (int) (240 * (float) screenWidth / (float) 720);
            int draw_h = (int) (80 * (float) screenWidth / (float) 720);
            // The same half-height trick as the stars. At 720 width the 80 px button is lifted 40
            // px onto the cover above it.
            params_draw.setMargins(0,-draw_h/2,0,0);
            params_draw.width = draw_w;
            params_draw.height = draw_h;

            RelativeLayout.LayoutParams params_guide_line = (RelativeLayout.LayoutParams)iv_guide_line.getLayoutParams();
            int line_w = (int) (376* (float) screenWidth / (float) 720);
            int line_h = (int) (190* (float) screenWidth / (float) 720);
            params_guide_line.width = line_w;
            params_guide_line.height = line_h;

            RelativeLayout.LayoutParams params_dinosaur_option = (RelativeLayout.LayoutParams)ll_dinosaur_option.getLayoutParams();
            // Matches the option strip's width to the cover frame's width (`fl_w`), so the two
            // line up.
            params_dinosaur_option.width = fl_w;

            LinearLayout.LayoutParams params_dinosaur_voice_draw = (LinearLayout.LayoutParams)iv_voice_draw.getLayoutParams();
            int voice_draw_w = (int) (114 * (float) screenWidth / (float) 720);
            // Division by 2f before the int cast. At 720 width the 114 px button gets a −57 px top
            // margin.
            params_dinosaur_voice_draw.setMargins(0,(int) (-voice_draw_w/2f),0,0);
            params_dinosaur_voice_draw.width = voice_draw_w;
            params_dinosaur_voice_draw.height = voice_draw_w;

            RelativeLayout.LayoutParams params_dinosaur_voice = (RelativeLayout.LayoutParams)iv_voice.getLayoutParams();
            int voice_w = (int) (88 * (float) screenWidth / (float) 720);
            params_dinosaur_voice.width = voice_w;
            params_dinosaur_voice.height = voice_w;

            LinearLayout.LayoutParams params_dinosaur_voice_length = (LinearLayout.LayoutParams)rl_dinosaur_voice.getLayoutParams();
            // The voice row takes the voice icon's 88 px height (at 720 width) and is lifted by
            // half of it.
            params_dinosaur_voice_length.setMargins(0,-voice_w/2,0,0);
            params_dinosaur_voice_length.height = voice_w;

            RelativeLayout.LayoutParams voice_name_params = (RelativeLayout.LayoutParams)tv_voice_length.getLayoutParams();
            // A right margin equal to the voice icon's width keeps the length text clear of the
            // icon.
            voice_name_params.setMargins(0,0,voice_w,0);
        }
    }
}
