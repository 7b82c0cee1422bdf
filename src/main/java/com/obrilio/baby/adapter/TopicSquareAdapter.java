/*
 * Feeds a RecyclerView with one header card followed by one card per SimpleTopic, with a bottom
 * slot counted but left at zero. Binding the header fetches a quick-paint item for the kid id and
 * shows the activity's GIF loading overlay. It then draws the cover from the item's PNG or,
 * lacking one, from its SVG, polling until the image view holds a drawable. A tap on the header
 * renders the same SVG into an off-screen ImageView, polls for its bitmap and hands it to
 * ColorActivity; mQuickPaint and mBitmapDrawable carry state between the request, the polls and
 * the tap. Content cards show a title, a cover and a parsed background color, open TopicActivity
 * when tapped, and both holders size their views from the activity's window width when created.
 */
package com.obrilio.baby.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.CardView;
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
import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.common.http.ApiCallBack;
import com.obrilio.baby.common.http.ApiResponse;
import com.obrilio.baby.common.image.ImageUtil;
import com.obrilio.baby.common.image.SvgSourceRequestHelper;
import com.obrilio.baby.common.networkBroadcastReceiver.NetworkConnectChangedReceiver;
import com.obrilio.baby.common.utils.ToastUtil;
import com.obrilio.baby.draw.DisplayUtils;
import com.obrilio.baby.model.QuickPaint;
import com.obrilio.baby.model.SimpleTopic;
import com.obrilio.baby.ui.ColorActivity;
import com.obrilio.baby.ui.PaintTopicSquareActivity;
import com.obrilio.baby.ui.TopicActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Positions run header first (0 to mHeaderCount-1), then content, then bottom; both the view type
 * and the list index are derived from that order.
 */
public class TopicSquareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced wholesale by addDatas; a content position maps to index position - mHeaderCount.
     */
    private List<SimpleTopic> mPortrayalTopics = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;
    /**
     * Never reassigned here, so position 0 is always the header.
     */
    private int mHeaderCount = 1;// 头部View个数
    /**
     * Never reassigned here, so no bottom positions exist.
     */
    private int mBottomCount = 0;// 底部View个数
    private PaintTopicSquareActivity mActivity;
    /**
     * Written by whichever polling loop ran last; the tap's loop reads its bitmap to start
     * ColorActivity.
     */
    private BitmapDrawable mBitmapDrawable;
    private int mKidId;
    /**
     * Set only by a successful header request and read when the header is tapped.
     */
    private QuickPaint mQuickPaint;

    public TopicSquareAdapter(Context context, PaintTopicSquareActivity activity, int kidId) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.mActivity = activity;
        this.mKidId = kidId;
    }

    /**
     * Replaces rather than appends; a null or empty list keeps the current topics but still
     * notifies, and rebinding a visible header issues the quick-paint request again.
     */
    public void addDatas(List<SimpleTopic> puzzleSquareLatest) {
        if (puzzleSquareLatest != null && !puzzleSquareLatest.isEmpty()) {
            mPortrayalTopics.clear();
            mPortrayalTopics.addAll(puzzleSquareLatest);
        }
        notifyDataSetChanged();
    }



    /**
     * 返回内容个数
     *
     * @return
     */
    public int getContentItemCount() {
        return mPortrayalTopics.size();
    }

    /**
     * 是否顶部布局
     *
     * @param position
     * @return
     */
    public boolean isHeaderView(int position) {
        return mHeaderCount != 0 && position < mHeaderCount;
    }

    /**
     * 是否底部布局
     *
     * @param position
     * @return
     */
    public boolean isBottomView(int position) {
        // Example: with 1 header and 5 topics, positions 6 and up would be bottom, but with
        // mBottomCount at 0 this is always false.
        return mBottomCount != 0 && (position >= (mHeaderCount + getContentItemCount()));

    }

    @Override
    public int getItemViewType(int position) {
        int dataItemCount = getContentItemCount();
        // Example: with 1 header and 4 topics, position 0 is the header and positions 1 to 4 are
        // content.
        if (mHeaderCount != 0 && position < mHeaderCount) {
            // 头部View
            return ITEM_TYPE_HEADER;
        } else if (mBottomCount != 0 && position >= (mHeaderCount + dataItemCount)) {
            // 底部View
            return ITEM_TYPE_BOTTOM;
        } else {
            // 内容
            return ITEM_TYPE_CONTENT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == ITEM_TYPE_HEADER) {
            return new HeaderViewHolder(mLayoutInflater.inflate(R.layout.item_topic_square_header, parent, false));
        } else if (viewType == ITEM_TYPE_CONTENT)
            return new ContentViewHolder(mLayoutInflater.inflate(R.layout.item_topic_square, parent, false));

        // No branch inflates ITEM_TYPE_BOTTOM; with mBottomCount at 0, getItemViewType never
        // returns it.
        return null;
    }

    /**
     * Shared poll counter for the header cover. It is reset to 0 when the poll succeeds or gives up.
     */
    private int timeCount = 0;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // When offline this returns before the request and the click listener, so the holder
            // keeps whatever cover and listener it had.
            if (mActivity.getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
                ToastUtil.showToast(mContext,"网络请求失败，请检查您的网络");
                return;
            }
            // A failed GIF load is only printed; the overlay is still shown below.
            try {
                GifDrawable gifDrawable = new GifDrawable(mActivity.getResources(), R.drawable.refresh);
                mActivity.iv_load.setImageDrawable(gifDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mActivity.fl_load.setVisibility(View.VISIBLE);

            // Asynchronous; both callbacks end by hiding fl_load, directly or after the cover has
            // been polled for.
            RestApiAdapter.apiService().quickPaint(mKidId).enqueue(new ApiCallBack<ApiResponse<QuickPaint>>() {
                @Override
                public void onSuccess(Call<ApiResponse<QuickPaint>> call, Response<ApiResponse<QuickPaint>> response) {
                    super.onSuccess(call, response);
                    mQuickPaint = response.body().data;
                    // The SVG helper may fill the view later, so the drawable read right after
                    // display can still be null.
                    if (TextUtils.isEmpty(mQuickPaint.getPngPath())) {// 没有png时用svg显示，轮询等待图片加载完成
                        SvgSourceRequestHelper.getHelper().display(headerViewHolder.mTopicCover, mQuickPaint.getFilePath());
                        mBitmapDrawable = (BitmapDrawable) headerViewHolder.mTopicCover.getDrawable();
                        if (mBitmapDrawable == null) {
                            final Handler handler = new Handler();
                            // First check after 1 ms, then every 500 ms; timeCount reaches 11 on
                            // the eleventh empty check and the loop gives up, roughly 5 s in.
                            // Because timeCount is a field, two header polls running at once
                            // advance the same count.
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    mBitmapDrawable = (BitmapDrawable) headerViewHolder.mTopicCover.getDrawable();
                                    if (mBitmapDrawable == null) {
                                        timeCount++;
                                        if (timeCount > 10) {
                                            if (mBitmapDrawable == null) {
                                                handler.removeCallbacks(this);
                                                mActivity.fl_load.setVisibility(View.GONE);
                                                timeCount = 0;
                                                return;
                                            }
                                        }
                                        handler.postDelayed(this, 500);
                                    } else {
                                        handler.removeCallbacks(this);
                                        mActivity.fl_load.setVisibility(View.GONE);
                                        timeCount = 0;
                                    }
                                }
                            }, 1);
                        } else {
                            // The drawable was ready at once, so no polling is needed.
                            mActivity.fl_load.setVisibility(View.GONE);
                            return;
                        }
                    } else {
                        // The overlay is hidden right after the PNG load starts, without waiting
                        // for the image to appear.
                        ImageUtil.display(mContext, mQuickPaint.getPngPath(), headerViewHolder.mTopicCover);
                        mActivity.fl_load.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFail(String message) {
                    // mQuickPaint is left untouched, so a later tap uses the last successful
                    // result, if any.
                    super.onFail(message);
                    mActivity.fl_load.setVisibility(View.GONE);
                }
            });
            // Attached on each bind; mQuickPaint is read when tapped, so a tap before the request
            // succeeds only logs the event.
            headerViewHolder.mLLTopicColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(mActivity, "color_draw");
                    if (mQuickPaint != null) {
                        mActivity.fl_load.setVisibility(View.VISIBLE);
                        // Never added to a layout; it is only a target so the SVG helper yields a
                        // drawable whose bitmap can be passed on.
                        final ImageView imageView = new ImageView(mContext);
                        SvgSourceRequestHelper.getHelper().display(imageView, mQuickPaint.getFilePath());
                        final Handler handler = new Handler();
                        // Polls every 300 ms until a drawable appears. The overlay stays visible
                        // meanwhile; after about 5 s with none (a failed load) it is hidden.
                        handler.postDelayed(new Runnable() {
                            private int tries = 0;

                            public void run() {
                                mBitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                                if (mBitmapDrawable == null && ++tries > 16) {
                                    mActivity.fl_load.setVisibility(View.GONE);
                                } else if (mBitmapDrawable == null) {
                                    handler.postDelayed(this, 300);
                                } else {
                                    handler.removeCallbacks(this);
                                    // Hands over the rendered bitmap together with the topic and
                                    // material ids of the quick-paint item.
                                    ColorActivity.startColorActivity(mActivity, mBitmapDrawable.getBitmap(), mQuickPaint.getTopicId(),mQuickPaint.getMaterialId());
                                    mActivity.fl_load.setVisibility(View.GONE);
                                }
                            }
                        }, 1);
                    }
                }
            });
        } else if (holder instanceof ContentViewHolder) {
            final ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            // Example: with one header, position 1 shows topic 0 and position 3 shows topic 2.
            final SimpleTopic topic = mPortrayalTopics.get(position - mHeaderCount);
            contentViewHolder.mTopicName.setText(topic.getTitle() + "");
            contentViewHolder.mLLTopicColor.setBackgroundColor(mContext.getResources().getColor(R.color.color_00FFFF));
            ImageUtil.display(mContext, topic.getCover(), contentViewHolder.mTopicCover);
            String color = topic.getColor();
            // A null or empty color falls back to #FF67ED.
            if (TextUtils.isEmpty(color)) {
                contentViewHolder.mLLTopicColor.setBackgroundColor(Color.parseColor("#FF67ED"));
            } else {
                // Trimming lets a value such as " #00AAFF " parse; Color.parseColor throws
                // IllegalArgumentException on an unknown format, which lands in the same fallback.
                try {
                    contentViewHolder.mLLTopicColor.setBackgroundColor(Color.parseColor(color.trim()));
                } catch (Exception e) {
                    contentViewHolder.mLLTopicColor.setBackgroundColor(Color.parseColor("#FF67ED"));
                }
            }
            contentViewHolder.mLLTopicColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logs the topic id as the event label before opening that topic.
                    MobclickAgent.onEvent(mActivity, "topic", "" + topic.getId());
                    TopicActivity.startTopicActivity(mContext, topic.getId());
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Example: 1 header, 7 topics and 0 bottom views give 8 positions.
        return mHeaderCount + getContentItemCount() + mBottomCount;
    }

    /**
     * Sized once in the constructor; a holder keeps those sizes when it is recycled.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private CardView mCard;
        private LinearLayout mLLTopicColor;
        private TextView mTopicName;
        private ImageView mTopicCover;
        private ImageView iv_square_painting;


        public HeaderViewHolder(View itemView) {
            super(itemView);
            mCard = (CardView) itemView.findViewById(R.id.card);
            mLLTopicColor = (LinearLayout) itemView.findViewById(R.id.ll_topic_color);
            mTopicName = (TextView) itemView.findViewById(R.id.tv_topic_name);
            mTopicCover = (ImageView) itemView.findViewById(R.id.iv_topic_cover);
            iv_square_painting = (ImageView) itemView.findViewById(R.id.iv_square_painting);
            redrawView();
        }

        public CardView getCard() {
            return mCard;
        }

        private void redrawView() {
            int cardWidth;
            int cardHeight;
            RelativeLayout.LayoutParams cardLayoutParams = (RelativeLayout.LayoutParams) mCard.getLayoutParams();
            int windowWidth = mActivity.getWindowWidth();
            // Worked example, if dip2px(20f) gives 60 on a 1440 px wide window: the card is 1320 x
            // 990 and the cover 742 x 990.
            int normalMargin = (int) DisplayUtils.dip2px(20f);
            cardLayoutParams.setMargins(normalMargin, normalMargin, normalMargin, normalMargin);
            cardWidth = (windowWidth - normalMargin * 2);
            cardHeight = (int) (cardWidth * 3f / 4f);
            cardLayoutParams.width = cardWidth;
            cardLayoutParams.height = cardHeight;

            int coverWidth;
            int coverHeight;
            FrameLayout.LayoutParams coverLayoutParams = (FrameLayout.LayoutParams) mTopicCover.getLayoutParams();
            // The cover is a 3:4 portrait box as tall as the card, so it is narrower than the
            // card.
            coverWidth = (int) (cardHeight * 3f / 4f);
            coverHeight = cardHeight;
            coverLayoutParams.width = coverWidth;
            coverLayoutParams.height = coverHeight;

            float nameWidth;
            float  nameHeight;
            LinearLayout.LayoutParams nameLayoutParams = (LinearLayout.LayoutParams) mTopicName.getLayoutParams();
            nameWidth = cardHeight;
            // Continuing the example: the name strip is 990 * 80 / 480 = 165 px; if dip2px(80f)
            // gives 240, the factor is 0.6875 and the text size 24.75, which setTextSize(float)
            // treats as sp.
            nameHeight = (int) (nameWidth * 80f / 480f);
            nameLayoutParams.height = (int) nameHeight; // 计算出来的高度px
            float factor = nameHeight / DisplayUtils.dip2px(80f); // 根据80dp得到宽度缩放因子
            float textSize = factor * 36f; // 根据80dp字体的大小计算出此分辨率下字体的大小
            mTopicName.setTextSize(textSize); // 设置文字大小
            mTopicName.setLayoutParams(nameLayoutParams);

            int paintWidth;
            int paintHeight;
            int paintMarginRight;
            int paintMarginTop;
            FrameLayout.LayoutParams square_paintingLayoutParams = (FrameLayout.LayoutParams) iv_square_painting.getLayoutParams();
            // Sizes scale with window width against a 1440 px reference: at 1440 the icon is 100
            // px wide and 126 tall, set 64 px in from the top and right.
            paintWidth = (int) (windowWidth * (100f / 1440f));
            paintMarginRight = (int) (windowWidth * (64f / 1440f));
            paintMarginTop = (int) (windowWidth * (64f / 1440f));
            square_paintingLayoutParams.setMargins(0, paintMarginTop, paintMarginRight, 0);
            square_paintingLayoutParams.width = paintWidth;
            square_paintingLayoutParams.height = (int) (paintWidth * 63f / 50f);
            iv_square_painting.setLayoutParams(square_paintingLayoutParams);

        }
    }

    /**
     * Same view ids as the header, but sized so two cards fit side by side.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        private CardView mCard;
        private LinearLayout mLLTopicColor;
        private TextView mTopicName;
        private ImageView mTopicCover;

        public ContentViewHolder(View itemView) {
            super(itemView);
            mCard = (CardView) itemView.findViewById(R.id.card);
            mLLTopicColor = (LinearLayout) itemView.findViewById(R.id.ll_topic_color);
            mTopicName = (TextView) itemView.findViewById(R.id.tv_topic_name);
            mTopicCover = (ImageView) itemView.findViewById(R.id.iv_topic_cover);
            redrawView();
        }

        private void redrawView() {
            int cardWidth;
            int cardHeight;
            RelativeLayout.LayoutParams cardLayoutParams = (RelativeLayout.LayoutParams) mCard.getLayoutParams();
            int windowWidth = mActivity.getWindowWidth();
            int normalMargin = (int) DisplayUtils.dip2px(20f);
            // Three margins (left, middle, right) are shared by two cards: with a 1440 px window
            // and a 60 px margin, the width is (1440 - 180) / 2 = 630 and the height 630 * 416 /
            // 300 = 873 after truncation.
            cardWidth = (windowWidth - normalMargin * 3) / 2;
            cardHeight = (int) (cardWidth * 416f / 300f);
            // Only left and bottom margins, so the right-hand card's left margin forms the gap
            // between columns.
            cardLayoutParams.setMargins(normalMargin, 0, 0, normalMargin);
            cardLayoutParams.width = cardWidth;
            cardLayoutParams.height = cardHeight;
            mCard.setLayoutParams(cardLayoutParams);

            float nameWidth;
            float  nameHeight;
            LinearLayout.LayoutParams nameLayoutParams = (LinearLayout.LayoutParams) mTopicName.getLayoutParams();
            nameWidth = cardHeight;
            // With the 873 px card above, the strip is 145 px after truncation and, if dip2px(80f)
            // gives 240, the text is about 21.75 sp.
            nameHeight = (int) (nameWidth * 80f / 480f);
            nameLayoutParams.height = (int) nameHeight; // 计算出来的高度px
            float factor = nameHeight / DisplayUtils.dip2px(80f); // 根据80dp得到宽度缩放因子
            float textSize = factor * 36f; // 根据80dp字体的大小计算出此分辨率下字体的大小
            mTopicName.setTextSize(textSize); // 设置文字大小
            mTopicName.setLayoutParams(nameLayoutParams);
        }
    }
}
