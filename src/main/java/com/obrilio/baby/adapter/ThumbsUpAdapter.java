/*
 * Fills the grid of round avatars for the users who liked one artwork, as used by GalleryAdapter
 * with a list it supplies on each bind. Tapping an avatar opens the user's own works when that
 * entry matches the stored guid and kid id, otherwise that person's works, then tells an optional
 * listener.
 */
package com.obrilio.baby.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrilio.baby.R;
import com.obrilio.baby.common.image.ImageUtil;
import com.obrilio.baby.common.utils.ParseToken;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.common.widgets.CircleImageView;
import com.obrilio.baby.model.DefaultUserInfo;
import com.obrilio.baby.model.ThumbsUp;
import com.obrilio.baby.ui.FriendWorksActivity;
import com.obrilio.baby.ui.MyWorksActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 画廊里的圆形点赞头像的adapter
 */
public class ThumbsUpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ThumbsUp> mDatas = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Callback fired after an avatar tap has started the works screen.
     */
    interface AvatarClickListen {
        void onAvatarClickListener();
    }

    private AvatarClickListen mListener;
    /**
     * The kid id comes from stored preferences with default 0; the guid is read from the token
     * only when one is stored and otherwise stays 0.
     */
    public ThumbsUpAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mKidId = (Integer) SPHelper.getParam(mContext, "kidId", 0);
        String token = (String) SPHelper.getParam(mContext, "token", "");
        if (!TextUtils.isEmpty(token)) {
            DefaultUserInfo defaultUserInfo = ParseToken.parseToken(token);
            mGuid = defaultUserInfo.getGuid();
        }
    }

    /**
     * Passing null keeps the current listener; the list is refreshed either way.
     */
    public void setListener(AvatarClickListen listener) {
        if (listener != null) {
            this.mListener = listener;
        }
        notifyDataSetChanged();
    }

    private int mKidId;
    private long mGuid;

    /**
     * A non-empty list replaces the contents with a copy, so later changes to the caller's list
     * are not seen until addData runs again; a null or empty list keeps the old avatars.
     */
    public void addData(List<ThumbsUp> list) {
        if (list != null && !list.isEmpty()) {
            mDatas.clear();
            mDatas.addAll(list);
        }
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContentViewHolder(mInflater.inflate(R.layout.item_gallery_thumbs_avatar, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContentViewHolder) {
            ContentViewHolder viewHolder = (ContentViewHolder) holder;
            final ThumbsUp thumbsUp = mDatas.get(position);
            // A missing or failed avatar shows the not-loaded placeholder.
            ImageUtil.displayImageForDisCache(mContext, thumbsUp.getAvatar(),
                    R.mipmap.user_not_loaded, viewHolder.iv_avatar);
            viewHolder.iv_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The own-works screen opens only when both guid and kid id match the stored
                    // values.
                    if (mGuid == thumbsUp.getGuid() &&
                            thumbsUp.getKid_id() == mKidId) {
                        MobclickAgent.onEvent(mContext, "my_work");
                        MyWorksActivity.startMyPaintActivity(mContext);
                    } else {
                        MobclickAgent.onEvent(mContext, "friend_work");
                        FriendWorksActivity.startFriendWorksActivity(mContext,
                                thumbsUp.getGuid(), thumbsUp.getKid_id(),
                                thumbsUp.getNickname(), thumbsUp.getAvatar());
                    }
                    // The listener is called after the screen is started, and only when one has
                    // been set.
                    if (mListener != null) {
                        mListener.onAvatarClickListener();
                    }

                }
            });
        }
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView iv_avatar;
        public ContentViewHolder(View itemView) {
            super(itemView);
            iv_avatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
        }
    }
}
