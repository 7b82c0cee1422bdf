/*
 * Shows the gallery feed of artworks as cards, each with a cover image, author avatar, view count,
 * like button, share button and a six-column grid of the avatars of users who liked it.
 * GalleryActivity supplies the screen width, the network state, the loading overlay, the like
 * animation view and the WeChat share call; the adapter calls into these rather than owning them.
 * The current user's guid, nickname and avatar come from stored preferences and are used to build
 * the local like entry and to tell the user's own works from a friend's. Likes are applied to the
 * in-memory SimpleGallery first and the row is redrawn before the server request is sent.
 */
package com.obrilio.baby.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.obrilio.baby.common.widgets.popupWindow.PopWinForWXShare;
import com.obrilio.baby.model.DefaultUserInfo;
import com.obrilio.baby.model.SimpleGallery;
import com.obrilio.baby.model.ThumbsUp;
import com.obrilio.baby.ui.FriendWorksActivity;
import com.obrilio.baby.ui.GalleryActivity;
import com.obrilio.baby.ui.MyWorksActivity;
import com.obrilio.baby.wxapi.WeiXinConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 画廊的adapter
 */
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list for every card; final because it is cleared and refilled in place by addData.
     */
    private final List<SimpleGallery> mDatas = new ArrayList<>();
    private GalleryActivity mContext;
    private LayoutInflater mLayoutInflater;
    private int screenWidth;
    /**
     * Id of the current kid; a like entry or work counts as the user's own only when both this and
     * mGuid match.
     */
    private int kidId;
    private long mGuid;
    private DefaultUserInfo userInfo;
    private String nickname;
    private String avatarUrl;
    private List<Integer> videoSeekBarShow = new ArrayList<>();

    /**
     * Reads the stored token, nickname (default "宝宝") and avatar URL once, so a later change in
     * preferences is not seen by an existing adapter.
     */
    public GalleryAdapter(GalleryActivity mContext, int kidId) {
        this.mContext = mContext;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.kidId = kidId;
        // Cached here because every ContentViewHolder sizes its views from this width when it is
        // created.
        screenWidth = mContext.getWindowWidth();
        String token = (String) SPHelper.getParam(mContext, "token", "");
        userInfo = ParseToken.parseToken(token);
        nickname = (String) SPHelper.getParam(mContext, "user_nickname", "宝宝");
        avatarUrl = (String) SPHelper.getParam(mContext, "user_avatar_url", "");
        // userInfo comes from ParseToken on the stored token, which may be the empty default when
        // no token is saved.
        mGuid = userInfo.getGuid();
    }

    /**
     * Page 1 replaces the list and later pages append to it; a null or empty list returns before
     * the clear, so an empty first page leaves the old cards on screen.
     */
    public void addData(List<SimpleGallery> list, int page) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (page == 1) {
            mDatas.clear();
        }
        for (SimpleGallery c : list) {
            // Skips items that contains() already finds, as judged by SimpleGallery.equals, so
            // overlapping pages add no duplicate cards.
            if (!mDatas.contains(c))
                mDatas.add(c);
        }
        // A full refresh is used even when only new items are appended.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All cards use one layout, so onCreateViewHolder ignores viewType.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContentViewHolder(mLayoutInflater.inflate(R.layout.item_gallery, parent, false));
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ContentViewHolder) {
            final SimpleGallery portrayal = mDatas.get(position);
            final ContentViewHolder cHolder = (ContentViewHolder) holder;
            // The share button is hidden when the activity reports WeChat as missing or
            // unsupported; it is never set back to visible here.
            if (!mContext.isWXAppInstalledAndSupported()) {
                cHolder.mShare.setVisibility(View.GONE);
            }
            //1.画作图片
            ImageUtil.display(mContext, portrayal.getThumbUrl(), cHolder.mItemCover);
            //2.用户头像
            ImageUtil.display(mContext, portrayal.getAvatar(), R.mipmap.user_not_loaded, cHolder.mAuthorAvatar);
            // A getThumbsUp value of 1 means the current user has liked this work and selects the
            // filled icon.
            if (portrayal.getThumbsUp() == 1) {
                cHolder.iv_thumbs_up.setImageResource(R.mipmap.button_like_selected);
            } else {
                cHolder.iv_thumbs_up.setImageResource(R.mipmap.button_like);
            }
            //3.浏览量
            if (portrayal.getViewCount() > 9999) {
                cHolder.mReadNum.setText(CheckNumber.doubleToString(portrayal.getViewCount()) + "w");
            } else {
                cHolder.mReadNum.setText(portrayal.getViewCount() + "");
            }
            // A new inner adapter and grid manager are built on every bind, so each rebind shows
            // exactly the current thumbsup list.
            final ThumbsUpAdapter mAdapter = new ThumbsUpAdapter(mContext);
            GridLayoutManager manager = new GridLayoutManager(mContext, 6);
            cHolder.thumbs_recycle_view.setLayoutManager(manager);
            // This list belongs to the SimpleGallery; the like handler below edits it in place, so
            // the change survives the rebind.
            final List<ThumbsUp> thumbsUps = portrayal.getThumbsupList();
            mAdapter.addData(thumbsUps);
            cHolder.thumbs_recycle_view.setAdapter(mAdapter);
            //4.点赞数
            if (thumbsUps.size() > 9999) {
                cHolder.mThumbsNum.setText(CheckNumber.doubleToString(thumbsUps.size()) + "w");
            } else {
                cHolder.mThumbsNum.setText(thumbsUps.size() + "");
            }
            //5.分享画作
            cHolder.mShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no network a toast is shown and no overlay or request is started.
                    int state = mContext.getCurrentNetworkState();
                    if (state == NetworkConnectChangedReceiver.NETWORK_NONE) {
                        ToastUtil.showToast(mContext, "网络请求失败，请检查您的网络");
                        return;
                    }
                    int workId = portrayal.getId();
                    // 加载分享GIF
                    try {
                        // A failed GIF load is only logged; the overlay is still shown, just
                        // without the animation.
                        GifDrawable gifFromResource = new GifDrawable(mContext.getResources(), R.drawable.refresh);
                        mContext.iv_load.setImageDrawable(gifFromResource);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mContext.fl_load.setVisibility(View.VISIBLE);
                    // The share image is fetched as raw bytes from the host's shareImage endpoint
                    // for this work id.
                    RestApiAdapter.apiService().getShareImg(ApiConstants.ApiUrl.getHost() + "/Huaban/shareImage?workId=" + workId)
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    // The overlay is hidden before any check, so it goes away on
                                    // every response, including an empty body.
                                    mContext.fl_load.setVisibility(View.GONE);
                                    ResponseBody body = response.body();
                                    if (body == null) {
                                        ToastUtil.showToast(mContext, "图片获取失败");
                                        return;
                                    }
                                    try {
                                        byte[] bytes = body.bytes();
                                        // A zero-length body opens no popup and shows no toast.
                                        if (bytes.length != 0) {
                                            // Decoded once; both share options reuse this bitmap.
                                            final Bitmap saveBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                            PopWinForWXShare.Builder builder = new PopWinForWXShare.Builder(mContext)
                                                    .setRadius(8)
                                                    .setShowAtLocationType(0)
                                                    .setOutSideClickable(true);
                                            builder.setFriendCircle("分享到朋友圈");
                                            builder.setFriend("分享给好友");
                                            // The popup is anchored to this card's share button.
                                            final PopWinForWXShare popWin = builder.show(cHolder.mShare);
                                            popWin.getFriendCircle().setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Each option passes the bitmap with its WeChat
                                                    // target to the activity, then closes the popup.
                                                    mContext.sharePic(WeiXinConfig.SHARE_TO_FRIEND_CIRCLE, saveBitmap);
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
                                        e.printStackTrace();
                                        ToastUtil.showToast(mContext, "图片获取失败");
                                    }

                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    ToastUtil.showToast(mContext, "图片获取失败");
                                    mContext.fl_load.setVisibility(View.GONE);
                                }
                            });
                }
            });
            //6.画作点赞
            cHolder.iv_thumbs_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int state = mContext.getCurrentNetworkState();
                    if (state == NetworkConnectChangedReceiver.NETWORK_NONE) {
                        ToastUtil.showToast(mContext, "网络请求失败，请检查您的网络");
                        return;
                    }
                    // While the activity's like animation view is visible, taps are ignored, so a
                    // new toggle cannot start during the animation.
                    if (mContext.iv_thumb_up.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    // Unliking lowers the count, clears the flag and removes the first entry whose
                    // kid id matches kidId.
                    if (portrayal.getThumbsUp() == 1) {//已经点赞，则取消
                        if (mContext.iv_thumb_up.getVisibility() == View.VISIBLE) {
                            mContext.iv_thumb_up.setVisibility(View.GONE);
                        }
                        portrayal.setThumbsupCount(portrayal.getThumbsupCount() - 1);
                        portrayal.setThumbsUp(0);
                        for (int i = 0; i < thumbsUps.size(); i++) {
                            if (thumbsUps.get(i).getKid_id() == kidId) {
                                thumbsUps.remove(i);
                                break;
                            }
                        }
                        mAdapter.addData(thumbsUps);
                        // Rebinding the row redraws the icon, the count text and a fresh avatar
                        // grid from the edited data.
                        notifyItemChanged(position, "sdfg");
                    } else {
                        // Liking raises the count, sets the flag and builds a local entry from the
                        // stored profile, so the avatar appears before the server replies.
                        portrayal.setThumbsupCount(portrayal.getThumbsupCount() + 1);
                        portrayal.setThumbsUp(1);
                        ThumbsUp thumbsUp = new ThumbsUp();
                        thumbsUp.setAvatar(avatarUrl);
                        thumbsUp.setGuid(mGuid);
                        thumbsUp.setKid_id(kidId);
                        thumbsUp.setNickname(nickname);
                        // Any earlier entry for this kid is removed first, so the new entry at
                        // index 0 does not appear twice.
                        for (int i = 0; i < thumbsUps.size(); i++) {
                            if (thumbsUps.get(i).getKid_id() == kidId) {
                                thumbsUps.remove(i);
                                break;
                            }
                        }
                        thumbsUps.add(0, thumbsUp);
                        mAdapter.addData(thumbsUps);
                        notifyItemChanged(position, "sdfg");
                        //上移
                        ThumbsUpAnimUtils.thumbUpAnimUp(mContext.iv_thumb_up);
                    }
                    // The same endpoint is called for like and unlike with the kid id and work id;
                    // both callbacks only defer to ApiCallBack, so the local change is kept even
                    // if the request fails.
                    RestApiAdapter.apiService().thumbsup(kidId, portrayal.getId())
                            .enqueue(new ApiCallBack<ApiResponse<Integer>>() {
                                @Override
                                public void onSuccess(Call<ApiResponse<Integer>> call, Response<ApiResponse<Integer>> response) {
                                    super.onSuccess(call, response);

                                }

                                @Override
                                public void onFail(String reason) {
                                    super.onFail(reason);

                                }
                            });
                }
            });
            cHolder.iv_avatar_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a work with both the user's guid and kid id opens the own-works screen;
                    // any other work opens the author's works with their guid, kid id, nickname
                    // and avatar.
                    if (mGuid == portrayal.getGuid() && portrayal.getKidId() == kidId) {
                        MobclickAgent.onEvent(mContext, "my_work");
                        MyWorksActivity.startMyPaintActivity(mContext);
                    } else {
                        MobclickAgent.onEvent(mContext, "friend_work");
                        FriendWorksActivity.startFriendWorksActivity(mContext,
                                portrayal.getGuid(), portrayal.getKidId(), portrayal.getNickname(),
                                portrayal.getAvatar());
                    }
                }
            });
        }
    }

    /**
     * Shows the like GIF over the button and disables clicks on iv until the Handler hides the GIF
     * and restores clicks after 1498 ms.
     */
    private void thumbsGifAnim(final GifImageView imageView, final ImageView iv) {
        imageView.setVisibility(View.VISIBLE);
        iv.setClickable(false);
        try {
            GifDrawable gifFromResource = new GifDrawable(mContext.getResources(), R.drawable.like);
            imageView.setImageDrawable(gifFromResource);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Handler is created on the calling thread's Looper, so this must be called from the
        // main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView.setVisibility(View.GONE);
                iv.setClickable(true);
            }
        }, 1498);
    }

    /**
     * Looks up the card's views once and sizes them to the screen width at creation, so the sizes
     * are not redone on each bind.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {

        private ImageView mItemCover;
        private ImageView mAuthorAvatar;
        private ImageView iv_avatar_bg;
        private ImageView mShare;
        private TextView mThumbsNum;
        private TextView mReadNum;
        private RelativeLayout rl_work_info;
        private RecyclerView thumbs_recycle_view;
        private ImageView iv_read;
        private ImageView iv_thumbs_up;
        private TextView tv_thumbs_num;
        private TextView tv_read_num;
        private FrameLayout fl_background;
        private FrameLayout fl_option;


        public ContentViewHolder(View itemView) {
            super(itemView);
            fl_background = (FrameLayout) itemView.findViewById(R.id.fl_background);
            mItemCover = (ImageView) itemView.findViewById(R.id.gallery_cover);
            fl_option = (FrameLayout) itemView.findViewById(R.id.fl_option);
            mAuthorAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            iv_avatar_bg = (ImageView) itemView.findViewById(R.id.iv_avatar_bg);
            mShare = (ImageView) itemView.findViewById(R.id.iv_share);
            // mThumbsNum and tv_thumbs_num are found by the same id, as are mReadNum and
            // tv_read_num, so each pair refers to one view.
            mThumbsNum = (TextView) itemView.findViewById(R.id.tv_thumbs_num);
            mReadNum = (TextView) itemView.findViewById(R.id.tv_read_num);
            rl_work_info = (RelativeLayout) itemView.findViewById(R.id.rl_work_info);
            thumbs_recycle_view = (RecyclerView) itemView.findViewById(R.id.thumbs_recycler_view);
            iv_read = (ImageView) itemView.findViewById(R.id.iv_read);
            iv_thumbs_up = (ImageView) itemView.findViewById(R.id.iv_thumbs_up);
            tv_thumbs_num = (TextView) itemView.findViewById(R.id.tv_thumbs_num);
            tv_read_num = (TextView) itemView.findViewById(R.id.tv_read_num);
            redrawView();
        }

        // 按屏幕宽度（以720为基准）重新计算各控件尺寸
        private void redrawView() {
            int avatarLeft = (int) DisplayUtils.dip2px(60.5f);
            int avatarRight = (int) DisplayUtils.dip2px(60.5f);
            int backgroundWidth = screenWidth - avatarLeft - avatarRight;
            // Integer arithmetic multiplies before dividing, so the 300:239 ratio keeps its
            // precision before truncation.
            int backgroundHeight = (screenWidth - avatarLeft - avatarRight) * 300 / 239;
            LinearLayout.LayoutParams fl_backgroundParams = (LinearLayout.LayoutParams) fl_background.getLayoutParams();
            fl_backgroundParams.width = backgroundWidth;
            fl_backgroundParams.height = backgroundHeight;

            FrameLayout.LayoutParams mItemCoverParams = (FrameLayout.LayoutParams) mItemCover.getLayoutParams();
            mItemCoverParams.width = (int) (backgroundWidth * 366f / 478f);
            mItemCoverParams.height = (int) (backgroundHeight * 488f / 600f);

            LinearLayout.LayoutParams fl_optionParams = (LinearLayout.LayoutParams) fl_option.getLayoutParams();
            // The option bar is 88 px at 720 width; its top margin of -44 pulls it up over the
            // lower edge of the background by half its height.
            int optionHeight = (int) (screenWidth * 88f / 720f);
            fl_optionParams.width = backgroundWidth;
            fl_optionParams.height = optionHeight;
            fl_optionParams.setMargins(0, -optionHeight / 2, 0, 0);

            RelativeLayout.LayoutParams iv_avatar_bgParams = (RelativeLayout.LayoutParams) iv_avatar_bg.getLayoutParams();
            iv_avatar_bgParams.width = optionHeight;
            iv_avatar_bgParams.height = optionHeight;
            // At 720 width the left offset is -4 and the top offset (int)0.5 truncates to 0; the
            // top offset stays 0 for any width below 1440.
            iv_avatar_bgParams.setMargins(-(int) (screenWidth * 4f / 720f), -(int) (screenWidth * 0.5f / 720f), 0, 0);

            RelativeLayout.LayoutParams mAuthorAvatarParams = (RelativeLayout.LayoutParams) mAuthorAvatar.getLayoutParams();
            // The avatar is 80 px square at 720 width, a little smaller than the 88 px ring behind
            // it.
            int avatarRadius = (int) (screenWidth * 80f / 720f);
            mAuthorAvatarParams.width = avatarRadius;
            mAuthorAvatarParams.height = avatarRadius;

            LinearLayout.LayoutParams rl_work_infoParams = (LinearLayout.LayoutParams) rl_work_info.getLayoutParams();
            rl_work_infoParams.width = backgroundWidth;

            redrawButton();

            LinearLayout.LayoutParams thumbs_recycle_viewParams = (LinearLayout.LayoutParams) thumbs_recycle_view.getLayoutParams();
            thumbs_recycle_viewParams.width = backgroundWidth;
            // At 720 width the avatar grid gets 20 px above and 72 px below.
            thumbs_recycle_viewParams.setMargins(0, (int) (screenWidth * 20f / 720f), 0, (int) (screenWidth * 72f / 720f));

            LinearLayout.LayoutParams iv_thumbs_upParams = (LinearLayout.LayoutParams) iv_thumbs_up.getLayoutParams();
            int thumbs_upWidth = (int) (screenWidth * 88f / 720f);
            int thumbs_upHeight = (int) (screenWidth * 88f / 720f);
            iv_thumbs_upParams.width = thumbs_upWidth;
            iv_thumbs_upParams.height = thumbs_upHeight;

            LinearLayout.LayoutParams iv_readParams = (LinearLayout.LayoutParams) iv_read.getLayoutParams();
            int readWidth = (int) (screenWidth * 44f / 720f);
            iv_readParams.width = readWidth;
            iv_readParams.height = readWidth;
            // scale is the read icon's width over its 22 dp base size; if dip2px(22f) gives 44 at
            // width 720, scale is 1 and both counts use text size 20.
            float scale = readWidth / DisplayUtils.dip2px(22f);
            tv_read_num.setTextSize(20 * scale);
            tv_thumbs_num.setTextSize(20 * scale);
        }

        /**
         * At 720 width the share button is 88 px square with a 9 px left margin.
         */
        private void redrawButton() {
            int shareWidth = (int) (screenWidth * 88f / 720f);
            int shareMargin = (int) (screenWidth * 9f / 720f);
            LinearLayout.LayoutParams shareParams = (LinearLayout.LayoutParams) mShare.getLayoutParams();
            shareParams.setMargins(shareMargin, 0, 0, 0);
            shareParams.width = shareWidth;
            shareParams.height = shareWidth;
        }
    }
}
