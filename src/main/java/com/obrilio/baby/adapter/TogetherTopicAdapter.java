/*
 * Feeds a RecyclerView for a shared drawing topic: one header row describing the topic, one row
 * per submitted work, and one fixed footer row, so n works give n + 2 rows. The owning activity
 * pushes the topic through addTaskInfo and pages of works through addDetailTaskWork, and binding
 * reads those. Binding also uses the current user's kid id, guid, nickname and avatar, which the
 * constructor loads once from preferences. Work rows toggle likes, open the author's works and
 * share a server-rendered image to WeiXin, using the activity's own like-animation image and
 * loading overlay for feedback. Widths, heights and margins are scaled from a 720-pixel design
 * width to the activity's window width.
 */
package com.obrilio.baby.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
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

import com.obrilio.baby.R;
import com.obrilio.baby.api.ApiConstants;
import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.common.http.ApiCallBack;
import com.obrilio.baby.common.http.ApiResponse;
import com.obrilio.baby.common.image.ImageUtil;
import com.obrilio.baby.common.networkBroadcastReceiver.NetworkConnectChangedReceiver;
import com.obrilio.baby.common.utils.CheckNumber;
import com.obrilio.baby.common.utils.DisplayUtils;
import com.obrilio.baby.common.utils.ParseToken;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.common.utils.ThumbsUpAnimUtils;
import com.obrilio.baby.common.utils.ToastUtil;
import com.obrilio.baby.common.widgets.CircleImageView;
import com.obrilio.baby.common.widgets.popupWindow.PopWinForWXShare;
import com.obrilio.baby.model.DefaultUserInfo;
import com.obrilio.baby.model.DetailTaskWork;
import com.obrilio.baby.model.TaskInfo;
import com.obrilio.baby.model.ThumbsUp;
import com.obrilio.baby.ui.DrawingActivity;
import com.obrilio.baby.ui.FriendWorksActivity;
import com.obrilio.baby.ui.MyWorksActivity;
import com.obrilio.baby.ui.TogetherTopicActivity;
import com.obrilio.baby.wxapi.WeiXinConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TogetherTopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder; any other
     * value makes onCreateViewHolder return null.
     */
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;
    /**
     * Kept as the concrete activity type because binding calls its methods and touches its public
     * views, not just Context services.
     */
    private TogetherTopicActivity mContext;
    private LayoutInflater mInflater;
    private List<Integer> videoSeekBarShow = new ArrayList<>();
    private List<DetailTaskWork> mDetailTaskWorks = new ArrayList<>();
    /**
     * Fixed at one. isHeaderView tests position 0 directly, while getItemCount and the content
     * index in onBindViewHolder read this value.
     */
    private int mHeaderCount = 1;//头部View个数
    /**
     * Counted by getItemCount, and it must be non-zero for isFooterView to report any footer.
     */
    private int mBottomCount = 1;//底部View个数
    private TaskInfo mTaskInfo;
    private DefaultUserInfo userInfo;
    private long mGuid;
    /**
     * Base for proportional sizing: a design value v becomes (int) (screenWidth * v / 720), so the
     * 240 used for the draw button becomes 360 on a 1080-pixel window.
     */
    private int screenWidth;
    private int kidId;
    private String avatarUrl;
    private String nickname;
    private Map<Integer,LinearLayout> optionMap = new HashMap<>();
    private boolean isRotation = false;

    /**
     * Reads the window width and user identity once, so later preference changes are not seen by
     * this instance. kidId defaults to 0 and avatarUrl to an empty string when unset; mGuid comes
     * from the parsed token and is compared with each work's guid in the avatar click handler.
     */
    public TogetherTopicAdapter(TogetherTopicActivity context) {
        mContext = context;
        screenWidth = mContext.getWindowWidth();
        mInflater = LayoutInflater.from(mContext);
        String token = (String) SPHelper.getParam(mContext, "token", "");
        userInfo = ParseToken.parseToken(token);
        nickname = (String) SPHelper.getParam(mContext, "user_nickname", "宝宝");
        avatarUrl = (String) SPHelper.getParam(context, "user_avatar_url", "");
        kidId = (int) SPHelper.getParam(mContext, "kidId", 0);
        mGuid = userInfo.getGuid();
    }

    /**
     * A null argument keeps the previously set topic, but the whole list is still refreshed.
     */
    public void addTaskInfo(TaskInfo taskInfo){
        if (taskInfo!=null){
            mTaskInfo = taskInfo;
        }
        notifyDataSetChanged();
    }


    /**
     * Page 1 replaces the current works. Any other page appends only works that the list's
     * contains (equals) does not already find, so overlapping server pages do not duplicate rows.
     * A null or empty list changes nothing, even on page 1, yet notifyDataSetChanged still runs.
     */
    public void addDetailTaskWork(List<DetailTaskWork> workList,int page){
        if (workList==null||workList.isEmpty()){
        }else {
            if (page==1){
                mDetailTaskWorks.clear();
                mDetailTaskWorks.addAll(workList);
            }else {
                for (DetailTaskWork detailTaskWork : workList) {
                    if (!mDetailTaskWorks.contains(detailTaskWork)){
                        mDetailTaskWorks.add(detailTaskWork);
                    }
                }
            }

        }
        notifyDataSetChanged();
    }

    public int getContentItemCount() {
        return mDetailTaskWorks.size();
    }


    /**
     * The header is always the single row at position 0.
     */
    public boolean isHeaderView(int position) {
        return position == 0;
    }


    /**
     * Any position past the header and the content is the footer. With 3 works, position 4
     * qualifies because 4 >= 3 + 1.
     */
    public boolean isFooterView(int position) {
        return mBottomCount != 0 && position >= (getContentItemCount() + mHeaderCount);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER) {
            return new HeaderViewHolder(mInflater.inflate(R.layout.item_draw_together_header, parent, false));
        } else if (viewType == ITEM_TYPE_CONTENT) {
            return new ContentViewHolder(mInflater.inflate(R.layout.item_draw_together_topic, parent, false));
        } else if (viewType == ITEM_TYPE_BOTTOM) {
            return new BottomViewHolder(mInflater.inflate(R.layout.item_draw_together_bottom, parent, false));
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The header check runs first, so position 0 is never treated as content or footer. With
        // no works, 0 is the header and 1 the footer.
        if (isHeaderView(position)) {
            return ITEM_TYPE_HEADER;
        }

        if (isFooterView(position)) {
            return ITEM_TYPE_BOTTOM;
        }
        return ITEM_TYPE_CONTENT;
    }

    /**
     * The binding is chosen by holder class. Content rows map adapter position p to work index p -
     * mHeaderCount, so position 1 shows the first work.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof HeaderViewHolder) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            // Until addTaskInfo supplies a topic, the header keeps its inflated defaults and gets
            // no draw click listener.
            if (mTaskInfo==null){
                return;
            }
            ImageUtil.displayImageForDisCache(mContext, mTaskInfo.getCover(), viewHolder.iv_topic_avatar);
            viewHolder.tv_topic_name.setText(mTaskInfo.getTitle());
            // Counts above 9999 go through CheckNumber.doubleToString with "w" appended; smaller
            // counts print as the plain number. For example, 9999 shows as "9999", and 12000 shows
            // as doubleToString(12000) + "w".
            if (mTaskInfo.getWorkCount()>9999){
                viewHolder.tv_count.setText(mContext.getString(R.string.work_count,CheckNumber.doubleToString(mTaskInfo.getWorkCount())+"w"));
            }else {
                viewHolder.tv_count.setText(mContext.getString(R.string.work_count,mTaskInfo.getWorkCount()+""));
            }

            // getAvatars must return a non-null list; overlapAvatar describes how the faces are
            // stacked.
            overlapAvatar(mTaskInfo.getAvatars(),viewHolder.fl_avatars);

            viewHolder.iv_draw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics event carries the topic id as its label, then the drawing
                    // screen opens for that topic.
                    MobclickAgent.onEvent(mContext, "free_draw", mTaskInfo.getId() + "");
                    DrawingActivity.startDrawingActivity(mContext, mTaskInfo.getId());
                }
            });
        }else if (holder instanceof ContentViewHolder){
            // Declared final so the click listeners below keep acting on the work bound here.
            final DetailTaskWork detailTaskWork = mDetailTaskWorks.get(position - mHeaderCount);
            final ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            // The share button is hidden when WeiXin cannot be used, because every share target
            // offered below is a WeiXin one.
            if (!mContext.isWXAppInstalledAndSupported()){
                contentViewHolder.mShare.setVisibility(View.GONE);
            }
            ImageUtil.display(mContext,detailTaskWork.getThumbUrl(),contentViewHolder.mItemCover);
            ImageUtil.display(mContext,detailTaskWork.getAvatar(),R.mipmap.user_not_loaded,contentViewHolder.mAuthorAvatar);
            // Uses the same 9999 threshold and "w" suffix as the header's work count.
            if (detailTaskWork.getThumbsupCount()>9999){
                contentViewHolder.mThumbsNum.setText(CheckNumber.doubleToString(detailTaskWork.getThumbsupCount())+"w");
            }else {
                contentViewHolder.mThumbsNum.setText(detailTaskWork.getThumbsupCount() + "");
            }
            // A value of 1 means the current user has liked this work; any other value shows the
            // unselected icon.
            if (detailTaskWork.getThumbsUp()==1){
                contentViewHolder.iv_thumbs.setImageResource(R.mipmap.button_like_selected);
            }else {
                contentViewHolder.iv_thumbs.setImageResource(R.mipmap.button_like);
            }

            // A fresh ThumbsUpAdapter and a six-column grid are created on every bind. The like
            // handler edits the thumbsUps reference captured here and passes it back to mAdapter.
            final ThumbsUpAdapter mAdapter = new ThumbsUpAdapter(mContext);
            final List<ThumbsUp> thumbsUps = detailTaskWork.getThumbsupList();

            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 6);
            contentViewHolder.thumbs_recycle_view.setLayoutManager(gridLayoutManager);
            mAdapter.addData(thumbsUps);
            contentViewHolder.thumbs_recycle_view.setAdapter(mAdapter);



            contentViewHolder.iv_avatar_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The work counts as the user's own only when both the kid id and the account
                    // guid match. If either differs, the friend screen opens with the author's
                    // guid, kid id, nickname and avatar.
                    if (detailTaskWork.getKidId()==kidId&&mGuid==detailTaskWork.getGuid()){
                        MobclickAgent.onEvent(mContext, "my_work");
                        MyWorksActivity.startMyPaintActivity(mContext);
                    }else {
                        MobclickAgent.onEvent(mContext, "friend_work");
                        FriendWorksActivity.startFriendWorksActivity(mContext, detailTaskWork.getGuid(), detailTaskWork.getKidId(), detailTaskWork.getNickname(), detailTaskWork.getAvatar());
                    }
                }
            });
            if (detailTaskWork.getViewCount()>9999){
                contentViewHolder.mReadNum.setText(CheckNumber.doubleToString(detailTaskWork.getViewCount())+"w");
            }else {
                contentViewHolder.mReadNum.setText(detailTaskWork.getViewCount()+"");
            }

            // The like state is changed on screen first and the server is told afterwards. The
            // same thumbsup(kidId, workId) call is sent for both liking and unliking.
            contentViewHolder.iv_thumbs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no network, nothing changes and only a toast appears.
                    if (mContext.getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE){
                        ToastUtil.showToast(mContext,"网络请求失败，请检查您的网络");
                        return;
                    }

                    //已点赞时取消点赞
                    if (detailTaskWork.getThumbsUp()==1){

                        // Hides the activity's like-animation image in case a like animation is
                        // still showing.
                        if (mContext.iv_thumb_up.getVisibility()==View.VISIBLE){
                            mContext.iv_thumb_up.setVisibility(View.GONE);
                        }
                        detailTaskWork.setThumbsupCount(detailTaskWork.getThumbsupCount()-1);
                        detailTaskWork.setThumbsUp(0);
                        // Removes only the first liker whose kid id matches this kid, which takes
                        // that face out of the grid.
                        for (int i = 0; i < thumbsUps.size(); i++) {
                            if (thumbsUps.get(i).getKid_id()==kidId){
                                thumbsUps.remove(i);
                                break;
                            }
                        }
                        mAdapter.addData(thumbsUps);
                        // No payload-aware onBindViewHolder is overridden here, so this reruns the
                        // full bind for the row and refreshes the count and icon from the updated
                        // detailTaskWork. position is the value captured when the row was bound.
                        notifyItemChanged(position,"sdfg");
                    }else {//点赞
                        detailTaskWork.setThumbsupCount(detailTaskWork.getThumbsupCount()+1);
                        detailTaskWork.setThumbsUp(1);

                        ThumbsUp mThumbsUp = new ThumbsUp();
                        mThumbsUp.setAvatar(avatarUrl);
                        mThumbsUp.setGuid(userInfo.getGuid());
                        mThumbsUp.setKid_id(kidId);
                        mThumbsUp.setNickname(nickname);

                        // Any existing entry for this kid is removed before the new one goes in at
                        // index 0, so the kid appears exactly once and first in the grid.
                        for (int i = 0; i < thumbsUps.size(); i++) {
                            if (thumbsUps.get(i).getKid_id()==kidId){
                                thumbsUps.remove(i);
                                break;
                            }
                        }
                        thumbsUps.add(0,mThumbsUp);
                        mAdapter.addData(thumbsUps);
                        // Plays the like animation on the activity's shared iv_thumb_up view.
                        ThumbsUpAnimUtils.thumbUpAnimUp(mContext.iv_thumb_up);
                        notifyItemChanged(position,"sdfg");
                    }
                    // The callbacks add nothing beyond ApiCallBack's own handling, so the response
                    // does not change the displayed count or state.
                    RestApiAdapter.apiService()
                            .thumbsup(kidId, detailTaskWork.getId())
                            .enqueue(new ApiCallBack<ApiResponse<Integer>>() {
                                @Override
                                public void onSuccess(Call<ApiResponse<Integer>> call, Response<ApiResponse<Integer>> response) {
                                    super.onSuccess(call, response);

                                }

                                @Override
                                public void onFail(String err) {
                                    super.onFail(err);

                                }
                            });
                }
            });

            /*作品分享*/
            contentViewHolder.mShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext.getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE){
                        ToastUtil.showToast(mContext,"网络请求失败，请检查您的网络");
                        return;
                    }
                    // The work id is read now to build the request URL for the server-made share
                    // image.
                    int workId = detailTaskWork.getId();
                    try {
                        // A failure to load the spinner gif is only logged; the overlay is still
                        // shown.
                        GifDrawable drawable = new GifDrawable(mContext.getResources(), R.drawable.refresh);
                        mContext.iv_load.setImageDrawable(drawable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mContext.fl_load.setVisibility(View.VISIBLE);
                    RestApiAdapter.apiService()
                            .getShareImg(ApiConstants.ApiUrl.getHost() + "/Huaban/shareImage?workId=" + workId)
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    // The overlay is hidden first, so every outcome below,
                                    // including the null-body and exception paths, leaves the
                                    // screen usable.
                                    mContext.fl_load.setVisibility(View.GONE);
                                    try {
                                        ResponseBody body = response.body();
                                        if (body == null){
                                            ToastUtil.showToast(mContext, "图片获取失败");
                                            return;
                                        }
                                        byte[] bytes = body.bytes();
                                        // An empty body ends silently, with no popup and no toast.
                                        if (bytes.length!=0){
                                            final Bitmap saveBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                                            // The popup is anchored to this row's share button.
                                            // Each of its two choices passes the same decoded
                                            // bitmap to the activity's sharePic with a different
                                            // WeiXin target, then dismisses the popup.
                                            PopWinForWXShare.Builder builder = new PopWinForWXShare.Builder(mContext)
                                                    .setRadius(8)
                                                    .setShowAtLocationType(0)
                                                    .setOutSideClickable(true);
                                            builder.setFriendCircle("分享到朋友圈");
                                            builder.setFriend("分享给好友");
                                            final PopWinForWXShare popWin = builder.show(contentViewHolder.mShare);
                                            popWin.getFriendCircle().setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    mContext.sharePic(WeiXinConfig.SHARE_TO_FRIEND_CIRCLE,saveBitmap);
                                                    popWin.dismiss();
                                                }
                                            });

                                            popWin.getFriend().setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    mContext.sharePic(WeiXinConfig.SHARE_TO_FRIEND, saveBitmap);
                                                    popWin.dismiss();
                                                }
                                            });
                                        }
                                    } catch (IOException e) {
                                        // Reading the body can throw IOException. It is logged and
                                        // reported with the same image-fetch failure toast.
                                        e.printStackTrace();
                                        ToastUtil.showToast(mContext, "图片获取失败");
                                    }

                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    // A transport failure, where no response arrives at all, gets
                                    // the same toast and also clears the overlay.
                                    ToastUtil.showToast(mContext, "图片获取失败");
                                    mContext.fl_load.setVisibility(View.GONE);
                                }
                            });
                }
            });
        }else if (holder instanceof BottomViewHolder){

        }
    }

    /**
     * Shows the like gif in gifImageView and makes iv_thumbs unclickable for 1499 ms, then hides
     * the gif and restores clicks, so another tap cannot start while the gif plays. new Handler()
     * binds to the calling thread's Looper, so this must run on the main thread.
     */
    private void thumbsGifAnim(final GifImageView gifImageView,final ImageView iv_thumbs){
        try {
            //点赞gif
            GifDrawable drawable = new GifDrawable(mContext.getResources(), R.drawable.like);
            gifImageView.setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        gifImageView.setVisibility(View.VISIBLE);
        iv_thumbs.setClickable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gifImageView.setVisibility(View.GONE);
                iv_thumbs.setClickable(true);
            }
        }, 1499);
    }


    /**
     * Stacks avatar views from the right edge of fl_avatar, shifting step i left by i * distance.
     * On a 720-pixel window each view is 40 pixels wide and the step is 25, so neighbours overlap
     * by 15; three avatars get right margins of 0, 25 and 50. The list is walked from its end, so
     * the last URL sits rightmost and the first leftmost. FrameLayout draws later children on top,
     * so each face covers the one to its right. removeAllViews runs first so rebinding does not
     * pile up old faces.
     */
    private void overlapAvatar(List<String> avatars,FrameLayout fl_avatar){//头像重叠
        //每个头像的间隔距离
        int distance = (int) (screenWidth * 25f / 720);
        //头像外边距
        int margin = (int) (screenWidth * 4f / 720);
        fl_avatar.removeAllViews();
        for (int i = 0; i < avatars.size(); i++) {
            View view = mContext.getLayoutInflater().inflate(R.layout.complete_draw_portraits, null);
            CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.iv_avatar);
            ImageUtil.displayCircle(mContext,avatars.get(avatars.size()-1-i),circleImageView);
            // The inner circle image keeps a 4-pixel inset (at 720) inside its 40-pixel container.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) circleImageView.getLayoutParams();
            layoutParams.setMargins(margin, margin, margin, margin);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (screenWidth * 40f / 720),(int) (screenWidth * 40f / 720));
            params.setMargins(0, 0, i*distance, 0);
            params.gravity = Gravity.RIGHT;
            view.setLayoutParams(params);
            fl_avatar.addView(view);
        }
    }


    @Override
    public int getItemCount() {
        // Always two more than the number of works, so the header and footer exist even when there
        // are no works.
        return mDetailTaskWorks.size() + mHeaderCount + mBottomCount;
    }

    /**
     * Sets the height of every view in views to 44 dp in pixels times the animated value, which
     * runs from start to finish over 300 ms on imageView. For example, going from 1 to 0, the
     * value 0.5 makes each view 22 dp tall. When isClose is true and the value reaches 0 or below,
     * the views are also set to GONE so they take no space afterwards.
     */
    private void collapsing(final boolean isClose, int start, int finish, ImageView imageView, final List<ImageView> views) {
        final float fullHeight = DisplayUtils.dip2px(44f);
        ObjectAnimator close = ObjectAnimator.ofFloat(imageView, imageView.getClass().getName(), start, finish);
        close.setDuration(300).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                for (ImageView view : views) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = (int) (fullHeight * currentValue);
                    view.setLayoutParams(layoutParams);
                    view.setLayoutParams(layoutParams);
                }
                if (isClose && currentValue <= 0) {
                    for (ImageView view : views) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        });
        close.start();
    }




    /**
     * Header row showing the topic cover, title, work count, overlapping avatars and draw button.
     * Its sizes are set once in the constructor; text and images are filled in by
     * onBindViewHolder.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_bg;
        private RelativeLayout rl_header;
        private ImageView iv_topic_avatar;
        private ImageView iv_topic_avatar_bg;
        private ImageView iv_draw;
        private TextView tv_topic_name;
        private TextView tv_count;
        private LinearLayout ll_user_avatar;
        private FrameLayout fl_avatars;


        public HeaderViewHolder(View itemView) {
            super(itemView);
            ll_bg = (LinearLayout) itemView.findViewById(R.id.ll_bg);

            rl_header = (RelativeLayout) itemView.findViewById(R.id.rl_header);
            iv_topic_avatar = (ImageView) itemView.findViewById(R.id.iv_topic_avatar);
            iv_topic_avatar_bg = (ImageView) itemView.findViewById(R.id.iv_topic_avatar_bg);
            tv_topic_name = (TextView) itemView.findViewById(R.id.tv_topic_name);
            ll_user_avatar = (LinearLayout) itemView.findViewById(R.id.ll_user_avatar);
            fl_avatars = (FrameLayout) itemView.findViewById(R.id.fl_avatars);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);

            iv_draw = (ImageView) itemView.findViewById(R.id.iv_draw);

            redrawView();
        }

        /**
         * On a 720-pixel window the row is 460 tall and its top area 420. The draw button is 240
         * by 80 with a top margin of -40, so half its height overlaps the area above. The cover
         * sits 8 pixels lower than its 120-pixel background (44 against 36) and is 16 pixels
         * smaller (104 square).
         */
        private void redrawView(){

            RecyclerView.LayoutParams rp = (RecyclerView.LayoutParams) ll_bg.getLayoutParams();
            rp.height = (int) (screenWidth * 460f / 720);//背景

            LinearLayout.LayoutParams h = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
            h.height = (int) (screenWidth * 420f / 720);//上部分内容height

            LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) iv_draw.getLayoutParams();

            int width = (int) (screenWidth * 240f / 720);
            int height = width/3;

            lp3.setMargins(0,-height/2,0,0);
            lp3.width = width;//按钮长
            lp3.height = height;//按钮高
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_topic_avatar_bg.getLayoutParams();
            int topicBgWidth = (int) (screenWidth * 120f / 720);
            layoutParams.setMargins(0,(int) (screenWidth * 36f / 720),0,0);
            layoutParams.width = topicBgWidth;
            layoutParams.height = topicBgWidth;
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) iv_topic_avatar.getLayoutParams();
            int topicWidth = (int) (screenWidth * 104f / 720);
            layoutParams1.setMargins(0,(int) (screenWidth * 44f / 720),0,0);
            layoutParams1.width = topicWidth;
            layoutParams1.height = topicWidth;
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tv_topic_name.getLayoutParams();
            int tv_topic_nameHeight = (int) (screenWidth * 60f / 720);
            int tv_topic_nameMargin = (int) (screenWidth * 8f / 720);
            layoutParams2.setMargins(0,tv_topic_nameMargin,0,0);
            layoutParams2.height = tv_topic_nameHeight;//题目高

            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) ll_user_avatar.getLayoutParams();
            int ll_user_avatarHeight = (int) (screenWidth * 50f / 720);
            int ll_user_avatarMargin = (int) (screenWidth * 30f / 720);
            layoutParams3.setMargins(0,ll_user_avatarMargin,0,0);
            layoutParams3.height = ll_user_avatarHeight;

            RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) tv_count.getLayoutParams();
            int tv_countHeight = (int) (screenWidth * 33f / 720);
            int tv_countMargin = (int) (screenWidth * 8f / 720);
            layoutParams4.setMargins(0,tv_countMargin,0,0);
            layoutParams4.height = tv_countHeight;

        }


        /**
         * Gives code holding this holder access to the header background and title views.
         */
        public LinearLayout getLL_bg(){
            return ll_bg;
        }

        public TextView getTv_topic_name() {
            return tv_topic_name;
        }
    }

    /**
     * Work row with the cover, author avatar, like and read counts, liker grid and share button.
     * All sizes are fixed once in the constructor.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {


        private ImageView mAuthorAvatar;//作者头像
        private ImageView mItemCover;//作品封面
        private ImageView mShare;
        /**
         * tv_read_num and tv_thumbs_num are looked up by the same ids as mReadNum and mThumbsNum,
         * so each pair points to one TextView.
         */
        private TextView tv_read_num;
        private TextView tv_thumbs_num;
        private TextView mThumbsNum;
        private TextView mReadNum;
        private FrameLayout fl_background;
        private FrameLayout fl_option;
        private RelativeLayout rl_work_info;
        private ImageView iv_thumbs;
        private ImageView iv_avatar_bg;
        private ImageView iv_read;
        private RecyclerView thumbs_recycle_view;


        public ContentViewHolder(View itemView) {
            super(itemView);

            fl_background = (FrameLayout) itemView.findViewById(R.id.fl_background);
            mItemCover = (ImageView) itemView.findViewById(R.id.gallery_cover);
            fl_option = (FrameLayout) itemView.findViewById(R.id.fl_option);
            mAuthorAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            iv_avatar_bg = (ImageView) itemView.findViewById(R.id.iv_avatar_bg);

            mShare = (ImageView) itemView.findViewById(R.id.iv_share);

            rl_work_info = (RelativeLayout) itemView.findViewById(R.id.rl_work_info);
            mThumbsNum = (TextView) itemView.findViewById(R.id.tv_thumbs_num);
            mReadNum = (TextView) itemView.findViewById(R.id.tv_read_num);

            thumbs_recycle_view = (RecyclerView) itemView.findViewById(R.id.thumbs_recycler_view);
            tv_thumbs_num = (TextView) itemView.findViewById(R.id.tv_thumbs_num);

            tv_read_num = (TextView) itemView.findViewById(R.id.tv_read_num);
            iv_read = (ImageView) itemView.findViewById(R.id.iv_read);
            iv_thumbs = (ImageView) itemView.findViewById(R.id.iv_thumbs);

            redrawView();
        }

        /**
         * The card is the screen width minus 60.5 dp on each side. Its height keeps a 239:300
         * ratio using integer math; for example, cellWidth 478 gives 478 * 300 / 239 = 600. The
         * cover then takes 366/478 of the width and 488/600 of the height, which is 366 by 488 for
         * that card.
         */
        private void redrawView(){
            int gallery_padding = (int) DisplayUtils.dip2px(60.5f);
            int cellWidth = screenWidth - gallery_padding * 2;
            LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams) fl_background.getLayoutParams();
            int h = cellWidth*300/239;
            rp.width = cellWidth;
            rp.height = h;//背景

            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mItemCover.getLayoutParams();
            lp2.width = (int) (cellWidth*366f/478);
            lp2.height = (int) (h*488f/600);

            // The option bar is 88 pixels tall at 720 and pulled up by half its height to overlap
            // the bottom of the card. The avatar background uses the same size, so it fills the
            // bar's height.
            int fl_optionHeight = (int) (screenWidth*88f/720);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fl_option.getLayoutParams();
            layoutParams.width = cellWidth;
            layoutParams.height = fl_optionHeight;
            layoutParams.setMargins(0,-fl_optionHeight/2,0,0);

            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) iv_avatar_bg.getLayoutParams();
            layoutParams1.width = fl_optionHeight;
            layoutParams1.height = fl_optionHeight;
            layoutParams1.setMargins(-(int)(screenWidth*4f/720),-(int)(screenWidth*0.5f/720),0,0);

            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mAuthorAvatar.getLayoutParams();
            int headAvatar = (int) (screenWidth*80f/720);
            layoutParams2.width = headAvatar;
            layoutParams2.height = headAvatar;

            LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) rl_work_info.getLayoutParams();
            lp5.width = cellWidth;


            LinearLayout.LayoutParams lp6 = (LinearLayout.LayoutParams) thumbs_recycle_view.getLayoutParams();
            lp6.width = cellWidth;
            lp6.setMargins(0,(int)(screenWidth*20f/720),0,(int)(screenWidth*78f/720));
            // Sizes the share button in the middle of this layout pass, between the liker grid and
            // the like button.
            redrawButton();
            LinearLayout.LayoutParams lp7 = (LinearLayout.LayoutParams) iv_thumbs.getLayoutParams();
            int ivThumbsWidth = (int) (screenWidth*88f/720);
            int ivThumbsHeight = (int) (screenWidth*88f/720);
            lp7.width = ivThumbsWidth;
            lp7.height = ivThumbsHeight;

            LinearLayout.LayoutParams lp8 = (LinearLayout.LayoutParams) iv_read.getLayoutParams();
            int readWidth = (int) (screenWidth*44f/720);
            lp8.width = readWidth;
            lp8.height = readWidth;
            // ratio is readWidth compared with 22 dp in pixels, and setTextSize(float) takes sp.
            // For example, when both are 44, the ratio is 1 and the count text is 20 sp.
            float ratio = readWidth/DisplayUtils.dip2px(22);
            tv_read_num.setTextSize(ratio*20);
            tv_thumbs_num.setTextSize(ratio*20);

        }


        /**
         * Makes the share button 88 pixels square at 720, with a 9-pixel left margin.
         */
        private void redrawButton(){
            int btnWidth = (int) (screenWidth*88f/720);
            int btnMargin = (int) (screenWidth*9f/720);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mShare.getLayoutParams();
            layoutParams.setMargins(btnMargin,0,0,0);
            layoutParams.width = btnWidth;
            layoutParams.height = btnWidth;
        }
    }

    /**
     * Footer row with no bound data. Only its height is fixed: 112 pixels on a 720-pixel window,
     * 168 on a 1080-pixel one.
     */
    public class BottomViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_bg;

        public BottomViewHolder(View itemView) {
            super(itemView);
            ll_bg = (LinearLayout) itemView.findViewById(R.id.ll_bg);
            RecyclerView.LayoutParams rp = (RecyclerView.LayoutParams) ll_bg.getLayoutParams();
            rp.height = (int) (screenWidth*112f/720);
        }
    }


}
