/*
 * Shows tasks as scaled cards. Each row has a cover image, up to two preview images from the
 * task's work list, a title and a row of overlapping avatars. Tapping a card logs an analytics
 * event and opens the topic screen for that task id. All sizes come from the window width, read
 * once in the constructor, so every row shares one scale. Each holder computes its card geometry
 * once when it is created, and binding only fills in content. The list only grows, through
 * addDatas.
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

import com.bumptech.glide.Glide;
import com.obrilio.baby.R;
import com.obrilio.baby.common.image.ImageUtil;
import com.obrilio.baby.common.widgets.CircleImageView;
import com.obrilio.baby.draw.DisplayUtils;
import com.obrilio.baby.model.Task;
import com.obrilio.baby.ui.DrawTogetherActivity;
import com.obrilio.baby.ui.TogetherTopicActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DrawTogetherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private DrawTogetherActivity mContext;
    private LayoutInflater mInflater;
    private List<Task> mTasks=new ArrayList<>();
    private String mKidId;
    private int screenWidth;



    public DrawTogetherAdapter(DrawTogetherActivity contexts) {
        mContext = contexts;
        mInflater = mContext.getLayoutInflater();
        // Read once here; every size in the holder and in overlapAvatar is scaled from this value.
        screenWidth = mContext.getWindowWidth();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ContentViewHolder(mInflater.inflate(R.layout.item_draw_together_list,
                    parent, false));
    }
    /**
     * Appends rather than replaces, so pages add up; a null or empty list still triggers a full
     * refresh.
     */
    public void addDatas(List<Task> list){
        if (list!=null&&!list.isEmpty()){
            mTasks.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContentViewHolder) {
            final ContentViewHolder mHolder = (ContentViewHolder) holder;
            final Task task=mTasks.get(position);
            ImageUtil.display(mContext, task.getCover(), mHolder.iv_theme);
            // Previews without a work are cleared, so a recycled row keeps no earlier task's work.
            if (task.getWorkList().size()==1){
                ImageUtil.display(mContext, task.getWorkList().get(0).getUrl(), mHolder.iv_theme_1);
                Glide.clear(mHolder.iv_theme_2);
            }else if (task.getWorkList().size()>1){
                ImageUtil.display(mContext, task.getWorkList().get(0).getUrl(), mHolder.iv_theme_1);
                ImageUtil.display(mContext, task.getWorkList().get(1).getUrl(), mHolder.iv_theme_2);
            }else {
                Glide.clear(mHolder.iv_theme_1);
                Glide.clear(mHolder.iv_theme_2);
            }
            mHolder.tv_theme.setText(task.getTitle());
            // Avatars are rebuilt on every bind, because overlapAvatar removes the row's previous
            // children first.
            overlapAvatar(task.getAvatars(),mHolder.fl_avatars);
            mHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(mContext, "task",""+task.getId());
                    TogetherTopicActivity.startTogetherTopicActivity(mContext,task.getId());
                }
            });
        }
    }
    /**
     * Adds the avatars in reverse list order. Each one is right-aligned, with a right margin that
     * grows by marginLeft per index, so each later view sits further left and is drawn over the
     * earlier ones. Example at width 720: views are 40 px, the step is 25 px and the inner padding
     * is 4 px, so neighbours overlap by 15 px. The last URL sits at the right edge, and the first
     * URL, added last, is leftmost and on top.
     */
    private void overlapAvatar(List<String> as, FrameLayout fl) {
        int itemSize = as.size();
        int padding = (int) (4f * screenWidth / 720);
        int marginLeft = (int) (25f * screenWidth / 720);
        fl.removeAllViews();
        for (int i = 0; i < itemSize; i++) {
            // Inflated without a parent, so the portrait's own layout params are set explicitly
            // below. The inner avatar's params come from its layout and must be FrameLayout params
            // for the cast that follows.
            View portrait = mContext.getLayoutInflater().inflate(R.layout.complete_draw_portraits, null);
            CircleImageView c = (CircleImageView) portrait.findViewById(R.id.iv_avatar);
            ImageUtil.displayCircle(mContext, as.get(itemSize - 1 - i), c);
            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) c.getLayoutParams();
            params2.setMargins(padding, padding, padding, padding);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    (int) (40f * screenWidth / 720f), (int) (40f * screenWidth / 720f));
            params.setMargins(0, 0, marginLeft * i, 0);
            params.gravity = Gravity.RIGHT;
            portrait.setLayoutParams(params);
            fl.addView(portrait);
        }
    }
    @Override
    public int getItemCount() {
        return mTasks.size();
    }
    public class ContentViewHolder extends RecyclerView.ViewHolder{
        private CardView card;
        private RelativeLayout rl_card_bg;
        private CardView card_theme;
        private ImageView iv_theme, iv_theme_next, iv_theme_1, iv_theme_2;
        private TextView tv_theme;
        private FrameLayout fl_avatars;
        public ContentViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.card);
            rl_card_bg = (RelativeLayout) itemView.findViewById(R.id.rl_card_bg);
            card_theme = (CardView) itemView.findViewById(R.id.card_theme);
            iv_theme = (ImageView) itemView.findViewById(R.id.iv_theme);
            tv_theme = (TextView) itemView.findViewById(R.id.tv_theme);
            fl_avatars = (FrameLayout) itemView.findViewById(R.id.fl_avatars);
            iv_theme_next = (ImageView) itemView.findViewById(R.id.iv_theme_next);
            iv_theme_1 = (ImageView) itemView.findViewById(R.id.iv_theme_1);
            iv_theme_2 = (ImageView) itemView.findViewById(R.id.iv_theme_2);
            // Sizing runs only when the holder is created, so recycled rows keep these dimensions.
            resetViewSize(card);
            /**
             * 绘制模板
             */
            redrawCard();
        }

        private void redrawCard() {
            /**
             * 设置宽高：背景条、主题卡片和下一步图标按屏幕宽度缩放，文字大小随之缩放
             */
            LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) rl_card_bg.getLayoutParams();

            // Example, assuming dip2px(20) returns 60 at width 1080: the background width is 1080
            // - 240 = 840.
            int margin = (int) DisplayUtils.dip2px(20);
            int rl_card_bg_width=screenWidth - 4*margin;
            // This value is the background height and the side of the square theme card and
            // next icon. At width 1080 it is 131.
            int rl_card_bg_height=(int) (screenWidth * 12.2f / 100f);
            lp.width=rl_card_bg_width;lp.height=rl_card_bg_height;
            RelativeLayout.LayoutParams lp2 =
                    (RelativeLayout.LayoutParams) card_theme.getLayoutParams();
            lp2.width=rl_card_bg_height; lp2.height=rl_card_bg_height;
            RelativeLayout.LayoutParams lp3 =
                    (RelativeLayout.LayoutParams) iv_theme_next.getLayoutParams();
            lp3.width=rl_card_bg_height; lp3.height=rl_card_bg_height;

            // Text size scales with the computed height relative to 88dp. For example, 131 against
            // 264 px gives a ratio of about 0.496, so the text size is about 17.9 sp.
            float rl_card_bg_heightRatio= rl_card_bg_height /DisplayUtils.dip2px(88);
            tv_theme.setTextSize(36 * rl_card_bg_heightRatio);
        }

        /**
         * Gives the card the full width minus 20dp margins on each side, with a fixed 640:524
         * aspect ratio. For example, width 1080 with a margin of 60 gives 960 x 786.
         */
        private void resetViewSize(final View view) {

            LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) view.getLayoutParams();
            int margin = (int) DisplayUtils.dip2px(20);
            lp.setMargins(margin, 0, margin, margin);
            lp.width = screenWidth - 2 * margin;
            lp.height = (int) (1f * lp.width * 524 / 640);
        }
    }
}
