/*
 * Adapter for a list with one header row followed by one card per work. The header shows the
 * baby's avatar, nickname and three counters from a BabyStat, and opens AddBabyActivity on tap.
 * Each card shows a cover, counters, a six-column grid of thumbs-up avatars, and buttons to share,
 * download and delete the work. A "more" button expands or collapses a column holding the delete
 * button, and optionMap records which card positions are currently expanded. Download saves the
 * fetched image as a JPEG under DCIM/baby_gallery, asking for storage permission first and
 * resuming through the holder's permission callback.
 */
package com.obrilio.baby.adapter;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.common.utils.ToastUtil;
import com.obrilio.baby.common.widgets.Blur.BlurPopWinWithButton;
import com.obrilio.baby.common.widgets.popupWindow.PopWinForWXShare;
import com.obrilio.baby.model.Baby;
import com.obrilio.baby.model.BabyStat;
import com.obrilio.baby.model.DetailTaskWork;
import com.obrilio.baby.model.ThumbsUp;
import com.obrilio.baby.ui.AddBabyActivity;
import com.obrilio.baby.ui.MyWorksActivity;
import com.obrilio.baby.wxapi.WeiXinConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import pl.droidsonroids.gif.GifDrawable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Positions are laid out as mHeaderCount header rows (1), then one row per element of
 * mPortrayalList, then mBottomCount bottom rows (0), so content index = position - 1.
 */
public class MyWorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder builds holders only for the
     * header and content codes and returns null for any other.
     */
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;

    /**
     * Typed as MyWorksActivity rather than Context because bindings call its window width, network
     * state, loading overlay (iv_load, fl_load), sharePic and the Weixin support check.
     */
    private MyWorksActivity mContext;
    private LayoutInflater mInflater;

    /**
     * Starts as an empty BabyStat so the header can bind before addBabyStat supplies real figures.
     */
    private BabyStat mBabyStat = new BabyStat();
    private List<DetailTaskWork> mPortrayalList = new ArrayList<>();

    /**
     * Read once from SPHelper in the constructor; 0 (the default when absent) makes the header
     * show the default avatar and open AddBabyActivity with no baby.
     */
    private int mKidId;
    private String mNickname;
    private String avatarUrl;

    /**
     * Subtracted from the adapter position to index mPortrayalList, e.g. position 3 maps to
     * element 2.
     */
    private int mHeaderCount = 1;//头部View个数
    private int mBottomCount = 0;//底部View个数

    private onItemDeletedListener mOnDeletedListener;

    /**
     * Static and overwritten by every constructor call; both view holders size their views from
     * it, which is why the static HeaderViewHolder can read it.
     */
    private static int screenWidth;

    /**
     * Maps a card's adapter position to its ll_more column while that column is expanded; put on
     * expand and removed by every collapse path, and exposed live through getOptionMap.
     */
    private Map<Integer, LinearLayout> optionMap = new HashMap<>();

    /**
     * Reads the kid id, nickname (defaulting to 宝宝) and avatar URL from SPHelper once, so later
     * preference changes are not seen by this instance.
     */
    public MyWorksAdapter(MyWorksActivity context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        screenWidth = context.getWindowWidth();
        mKidId = (int) SPHelper.getParam(context, "kidId", 0);
        mNickname = (String) SPHelper.getParam(context, "user_nickname", "宝宝");
        avatarUrl = (String) SPHelper.getParam(context, "user_avatar_url", "");
    }

    /**
     * Replaces the stat object and rebinds every row, not only the header.
     */
    public void addBabyStat(BabyStat stat) {
        mBabyStat = stat;
        notifyDataSetChanged();
    }

    /**
     * Appends only works not already present according to List.contains, so a repeated page does
     * not add duplicates; order of first appearance is kept. A null or empty list adds nothing but
     * still triggers a full rebind.
     */
    public void addPortrayal(List<DetailTaskWork> portrayalList) {
        if (portrayalList != null && !portrayalList.isEmpty()) {
            for (DetailTaskWork portrayal : portrayalList) {
                if (!mPortrayalList.contains(portrayal)) {
                    mPortrayalList.add(portrayal);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Number of work cards only, without the header and bottom rows.
     */
    public int getContentItemCount() {
        return mPortrayalList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER) {
            return new HeaderViewHolder(mInflater.inflate(R.layout.item_my_work_header, parent, false));
        } else if (viewType == ITEM_TYPE_CONTENT) {
            return new ContentViewHolder(mInflater.inflate(R.layout.item_my_work, parent, false));
        }
        return null;
    }

    /**
     * Position 0 is the header; isFooterView always returns false, so every other position is
     * content.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderView(position)) {
            return ITEM_TYPE_HEADER;
        } else if (isFooterView(position)) {
            return ITEM_TYPE_BOTTOM;
        }
        return ITEM_TYPE_CONTENT;
    }

    /**
     * Holders are recycled, so each branch resets or rewrites the state it depends on before
     * installing new listeners; the listeners capture this call's position and portrayal.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headHolder = (HeaderViewHolder) holder;
            // The nickname is made visible only when there is at most one work; with more works
            // its visibility is left as inflated or as set by an earlier bind.
            if (mPortrayalList.size() <= 1) {
                headHolder.tv_auth_nickname.setVisibility(View.VISIBLE);
            }
            // With no kid the default image goes onto the background view and the avatar view is
            // not loaded; otherwise avatarUrl loads into the avatar with user_not_loaded as
            // placeholder.
            if (mKidId == 0) {
                headHolder.iv_baby_avatar_bg.setImageResource(R.mipmap.user_default);
            } else {
                ImageUtil.display(mContext, avatarUrl, R.mipmap.user_not_loaded, headHolder.iv_baby_avatar);
            }
            headHolder.tv_auth_nickname.setText(mContext.getString(R.string.auth_nickname, mNickname));
            // Counts above 9999 are shown through CheckNumber.doubleToString with a "w" suffix;
            // 9999 and below are shown as the plain integer. The same rule is used for all
            // counters in this adapter.
            if (mBabyStat.getWorkNum() > 9999) {
                headHolder.tv_work_num.setText(CheckNumber.doubleToString(mBabyStat.getWorkNum()) + "w");
            } else {
                headHolder.tv_work_num.setText("" + mBabyStat.getWorkNum());
            }

            if (mBabyStat.getThumbsUpNum() > 9999) {
                headHolder.tv_like_num.setText(CheckNumber.doubleToString(mBabyStat.getThumbsUpNum()) + "w");
            } else {
                headHolder.tv_like_num.setText("" + mBabyStat.getThumbsUpNum());
            }

            if (mBabyStat.getViewCount() > 9999) {
                headHolder.tv_read_num.setText(CheckNumber.doubleToString(mBabyStat.getViewCount()) + "w");
            } else {
                headHolder.tv_read_num.setText("" + mBabyStat.getViewCount());
            }

            //绑定点击事件
            headHolder.iv_baby_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no network only a toast is shown and nothing opens.
                    if (mContext.getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
                        ToastUtil.showToast(mContext, "网络请求失败，请检查您的网络");
                    } else {
                        // No kid yet: open AddBabyActivity to create one, then leave this screen.
                        if (mKidId == 0) {
                            AddBabyActivity.startAddBabyActivity(mContext, null);
                            mContext.onBackPressed();
                        } else {
                            // With a kid, the current Baby is fetched first so AddBabyActivity
                            // opens pre-filled; this screen is left only when data is non-null.
                            RestApiAdapter.apiService().getBabyInfo(mKidId).enqueue(new ApiCallBack<ApiResponse<Baby>>() {
                                @Override
                                public void onSuccess(Call<ApiResponse<Baby>> call, Response<ApiResponse<Baby>> response) {
                                    super.onSuccess(call, response);
                                    Baby baby = response.body().data;
                                    if (baby != null) {
                                        AddBabyActivity.startAddBabyActivity(mContext, baby);
                                        mContext.onBackPressed();
                                    } else {
                                        ToastUtil.showToast(mContext, "获取宝宝信息失败");
                                    }
                                }

                                @Override
                                public void onFail(String msg) {
                                    super.onFail(msg);
                                }
                            });
                        }
                    }
                }
            });
        } else if (holder instanceof ContentViewHolder) {
            // Header offset applied, e.g. position 1 binds mPortrayalList element 0.
            final DetailTaskWork portrayal = mPortrayalList.get(position - mHeaderCount);
            final ContentViewHolder cHolder = (ContentViewHolder) holder;
            // Resets the option column for a recycled holder: arrow back to 0 degrees, delete
            // hidden, flag cleared, so a card never appears half-open.
            cHolder.iv_more.animate().rotation(0);
            cHolder.iv_delete.setVisibility(View.GONE);
            cHolder.isRotation = false;

            if (portrayal.getThumbsupCount() > 9999) {
                cHolder.tv_thumbs_num.setText(CheckNumber.doubleToString(portrayal.getThumbsupCount()) + "w");
            } else {
                cHolder.tv_thumbs_num.setText("" + portrayal.getThumbsupCount());
            }
            if (portrayal.getViewCount() > 9999) {
                cHolder.tv_read_num.setText(CheckNumber.doubleToString(portrayal.getViewCount()) + "w");
            } else {
                cHolder.tv_read_num.setText("" + portrayal.getViewCount());
            }

            // Share is hidden when the activity reports the Weixin app as unavailable.
            if (!mContext.isWXAppInstalledAndSupported()) {
                cHolder.iv_share.setVisibility(View.GONE);
            }

            ImageUtil.display(mContext, portrayal.getThumbUrl(), cHolder.iv_work);

            // The views whose height collapsing animates; here only the delete button.
            final List<ImageView> animViews = new ArrayList<>();
            animViews.add(cHolder.iv_delete);

            List<ThumbsUp> thumbsUpList = portrayal.getThumbsupList();
            // A fresh ThumbsUpAdapter per bind; tapping an avatar in it runs the same collapse
            // sequence used elsewhere in this method.
            final ThumbsUpAdapter adapter = new ThumbsUpAdapter(mContext);
            adapter.setListener(new ThumbsUpAdapter.AvatarClickListen() {
                @Override
                public void onAvatarClickListener() {
                    // Collapse sequence: shrink the delete button from full to zero height and
                    // hide it, rotate the arrow back, drop this position from optionMap and clear
                    // the flag.
                    collapsing(true, 1, 0, cHolder.iv_more, animViews);
                    cHolder.iv_more.animate().rotation(0);
                    optionMap.remove(position);
                    cHolder.setRotation(false);
                }
            });
            // Avatars are laid out six per row.
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 6);
            cHolder.mWorkRecycleView.setLayoutManager(layoutManager);
            adapter.addData(thumbsUpList);
            cHolder.mWorkRecycleView.setAdapter(adapter);
            // A touch starting on the avatar grid collapses the option column; returning false
            // leaves the event to the grid itself.
            cHolder.mWorkRecycleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        collapsing(true, 1, 0, cHolder.iv_more, animViews);
                        cHolder.iv_more.animate().rotation(0);
                        optionMap.remove(position);
                        cHolder.setRotation(false);
                    }
                    return false;
                }
            });

            // Toggles the option column. Expanding makes the delete button visible before
            // animating its height from 0 to full, and rotates the arrow to 90 degrees; collapsing
            // reverses both.
            cHolder.iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!cHolder.isRotation) {
                        cHolder.iv_more.animate().rotation(90);
                        optionMap.put(position, cHolder.ll_more);
                        for (ImageView button : animViews) {
                            button.setVisibility(View.VISIBLE);
                        }
                        collapsing(false, 0, 1, cHolder.iv_more, animViews);
                    } else {
                        collapsing(true, 1, 0, cHolder.iv_more, animViews);
                        cHolder.iv_more.animate().rotation(0);
                        optionMap.remove(position);
                    }
                    // The flag is flipped after either branch, so it records the state just
                    // chosen.
                    cHolder.setRotation(!cHolder.isRotation);
                }
            });
            cHolder.iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An open option column is collapsed before sharing starts.
                    if (cHolder.iv_delete.getVisibility() == View.VISIBLE) {
                        collapsing(true, 1, 0, cHolder.iv_more, animViews);
                        cHolder.iv_more.animate().rotation(0);
                        optionMap.remove(position);
                        cHolder.setRotation(false);
                    }

                    if (mContext.getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
                        ToastUtil.showToast(mContext, "网络请求失败，请检查您的网络");
                    } else {
                        // The loading overlay is shown even when the gif fails to load; only the
                        // exception is logged.
                        final int workId = portrayal.getId();
                        try {
                            GifDrawable gifDrawable = new GifDrawable(mContext.getResources(), R.drawable.refresh);
                            mContext.iv_load.setImageDrawable(gifDrawable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mContext.fl_load.setVisibility(View.VISIBLE);
                        // The share image URL is the API host plus the shareImage path with this
                        // work's id as query, e.g. workId 42 gives
                        // .../Huaban/shareImage?workId=42.
                        RestApiAdapter.apiService().getShareImg(ApiConstants.ApiUrl.getHost() + "/Huaban/shareImage?workId=" + workId).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                // Hidden first so the overlay goes away on every response,
                                // including error ones.
                                mContext.fl_load.setVisibility(View.GONE);
                                // error responses carry no body
                                if (response.body() == null) {
                                    ToastUtil.showToast(mContext, "图片获取失败");
                                    return;
                                }
                                try {
                                    byte[] bytes = response.body().bytes();
                                    // An empty body shows neither popup nor toast.
                                    if (bytes.length != 0) {
                                        final Bitmap saveBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                        // The popup is anchored at the share button; both choices
                                        // pass the same decoded bitmap to sharePic with a
                                        // different target constant and then dismiss the popup.
                                        PopWinForWXShare.Builder builder = new PopWinForWXShare.Builder(mContext)
                                                .setRadius(8)
                                                .setShowAtLocationType(0)
                                                .setOutSideClickable(true);
                                        builder.setFriendCircle("分享到朋友圈");
                                        builder.setFriend("分享给好友");
                                        final PopWinForWXShare popWin = builder.show(cHolder.iv_share);
                                        popWin.getFriendCircle().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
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
                }
            });
            // Download collapses an open option column first, like share.
            cHolder.iv_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cHolder.iv_delete.getVisibility() == View.VISIBLE) {
                        collapsing(true, 1, 0, cHolder.iv_more, animViews);
                        cHolder.iv_more.animate().rotation(0);
                        optionMap.remove(position);
                        cHolder.setRotation(false);
                    }

                    // Stored before the permission check so onStoragePermissionSuccess can
                    // download the same URL after the user grants access.
                    cHolder.loadUrl = portrayal.getImageUrl();
                    if (mContext.getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
                        ToastUtil.showToast(mContext, "网络请求失败，请检查您的网络");
                    } else {
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission
                                .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // When permission is missing, nothing downloads now. The download
                            // happens only through this holder's onStoragePermissionSuccess, which uses loadUrl.
                            MyWorksActivity.setListener(cHolder.mListener);
                            // MyWorksActivity.WRITE_EXTERNAL_STORAGE_PERMISSION is the request
                            // code for this prompt.
                            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission
                                    .WRITE_EXTERNAL_STORAGE}, MyWorksActivity.WRITE_EXTERNAL_STORAGE_PERMISSION);
                        } else {
                            imgDownload(portrayal.getImageUrl());
                        }
                    }
                }
            });
            // Delete first collapses the option column, then asks for confirmation in a popup that
            // outside taps cannot close; the server call happens only on confirm.
            cHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext.getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
                        ToastUtil.showToast(mContext, "网络请求失败，请检查您的网络");
                    } else {
                        collapsing(true, 1, 0, cHolder.iv_more, animViews);
                        cHolder.iv_more.animate().rotation(0);
                        optionMap.remove(position);
                        // Flips the flag instead of setting it to false, so it relies on
                        // isRotation being true at this point.
                        cHolder.setRotation(!cHolder.isRotation);
                        BlurPopWinWithButton.Builder builder = new BlurPopWinWithButton.Builder(mContext)
                                .setRadius(8)
                                .setShowAtLocationType(0)
                                .setOutSideClickable(false);
                        builder.setTitle("删除作品");
                        builder.setContent("确定要删除吗?");
                        final BlurPopWinWithButton blur = builder.show(cHolder.iv_delete);
                        blur.getBtn_confirm().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int workId = portrayal.getId();
                                RestApiAdapter.apiService().deleteWork(workId).enqueue(new ApiCallBack<ApiResponse>() {
                                    @Override
                                    public void onSuccess(Call<ApiResponse> call, Response<ApiResponse> response) {
                                        super.onSuccess(call, response);
                                        ApiResponse apiResponse = response.body();
                                        // Only code 200 counts as success; the work is removed by
                                        // object, not by position, every row is rebound, and the
                                        // listener receives the number of works left.
                                        if (apiResponse.code == 200) {
                                            ToastUtil.showToast(mContext, "删除成功");
                                            mPortrayalList.remove(portrayal);
                                            notifyDataSetChanged();

                                            if (mOnDeletedListener != null)
                                                mOnDeletedListener.onDeleted(mPortrayalList.size());
                                        } else {
                                            ToastUtil.showToast(mContext, "删除失败");
                                        }
                                        blur.dismiss();
                                    }

                                    @Override
                                    public void onFail(String msg) {
                                        super.onFail(msg);
                                        ToastUtil.showToast(mContext, "删除失败");
                                        blur.dismiss();
                                    }
                                });
                            }
                        });
                        blur.getBtn_cancel().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                blur.dismiss();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Always at least 1, since the header is counted even when there are no works.
     */
    @Override
    public int getItemCount() {
        return mPortrayalList.size() + mHeaderCount + mBottomCount;
    }

    /**
     * Animates the height of every view in animViews from startValue × finalHeight to endValue ×
     * finalHeight over 300 ms. finalHeight is 88/720 of the window width, so a 1080 px window
     * gives 132 px. The update listener sets the heights from the animated value.
     */
    public void collapsing(boolean playReverse, int startValue, int endValue, ImageView imageView, List<ImageView> animViews) {
        final int finalHeight = (int) (mContext.getWindowWidth() * 88f / 720);
        // The float from startValue to endValue drives the update listener below, which is where
        // the heights actually change.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imageView, imageView.getClass().getName(), startValue, endValue).setDuration(300);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // With finalHeight 132 and an animated value of 0.5, each view gets height 66.
                float value = (float) animation.getAnimatedValue();
                for (ImageView animView : animViews) {
                    ViewGroup.LayoutParams params = animView.getLayoutParams();
                    params.height = (int) (finalHeight * value);
                    animView.setLayoutParams(params);
                    animView.setLayoutParams(params);
                }
                // Only a reverse (collapse) run hides the views, once the value has reached 0; an
                // expanding run leaves visibility to the caller.
                if (playReverse && value <= 0) {
                    for (ImageView animView : animViews) {
                        animView.setVisibility(View.GONE);
                    }
                }
            }
        });
        objectAnimator.start();
    }

    /**
     * Shows a success or failure message depending on saveImgToDisc. An error response or an
     * IOException while reading the body shows the failure message.
     */
    private void imgDownload(String imgUrl) {
        // Success is reported only when the body is non-null, readable, and saveImgToDisc returns
        // true; network failures also end in the failure toast.
        RestApiAdapter.apiService().imgDownload(imgUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) {
                    ToastUtil.showToast(mContext, "下载失败");
                    return;
                }
                try {
                    byte[] bytes = response.body().bytes();

                    if (saveImgToDisc(bytes)) {
                        ToastUtil.showToast(mContext, "下载成功");
                    } else {
                        ToastUtil.showToast(mContext, "下载失败");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(mContext, "下载失败");
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showToast(mContext, "下载失败");
            }
        });
    }

    /**
     * Decodes the bytes, re-encodes them as JPEG at quality 100, writes
     * baby_gallery/<yyyyMMddHHmmss>.jpg under external DCIM and broadcasts a media scan for that
     * file. Returns true only when the bytes decode to a bitmap and no exception occurs. Two saves
     * within the same second use the same name, and the second replaces the first.
     */
    private boolean saveImgToDisc(byte[] bytes) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String fileName = sDateFormat.format(new Date());
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            Bitmap originBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // Undecodable bytes make decodeByteArray return null, so nothing is written and false
            // is returned.
            if (originBitmap != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                originBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator, "baby_gallery");
                // mkdir creates only the last directory and its result is not checked; a missing
                // folder surfaces as an exception when the stream opens, which returns false.
                if (!file.exists()) {
                    file.mkdir();
                }
                file = new File(file, fileName + ".jpg");
                FileOutputStream fos = new FileOutputStream(file);
                byte[] b = out.toByteArray();
                try {
                    fos.write(b);
                    fos.flush();
                } finally {
                    fos.close();
                }
                //保存图片后发送广播刷新图库
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                mContext.sendBroadcast(intent);
            }
            return originBitmap != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * onDeleted is called with the number of works remaining after a delete, not with a position.
     */
    public interface onItemDeletedListener {
        void onDeleted(int position);
    }

    public void setOnDeletedListener(onItemDeletedListener listener) {
        mOnDeletedListener = listener;
    }

    /**
     * Card holder that also acts as the storage-permission callback: mListener is this holder and
     * is handed to MyWorksActivity.setListener when permission is missing. isRotation tracks
     * whether the option column is open, and loadUrl the image of the last download tap.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder implements MyWorksActivity.StoragePermissionSuccessListener {
        private String loadUrl;
        private boolean isRotation = false;
        private MyWorksActivity.StoragePermissionSuccessListener mListener = this;
        private FrameLayout fl_option, fl_cover;
        private LinearLayout ll_more, ll_option;
        private ImageView iv_work, iv_down, iv_share, iv_more, iv_delete,
                iv_read, iv_thumbs;
        private TextView tv_thumbs_num, tv_read_num;
        private RelativeLayout rl_work_info;
        private RecyclerView mWorkRecycleView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            fl_option = (FrameLayout) itemView.findViewById(R.id.fl_option);
            fl_cover = (FrameLayout) itemView.findViewById(R.id.fl_cover);
            ll_more = (LinearLayout) itemView.findViewById(R.id.ll_more);
            ll_option = (LinearLayout) itemView.findViewById(R.id.ll_option);
            iv_work = (ImageView) itemView.findViewById(R.id.iv_work_cover);
            iv_down = (ImageView) itemView.findViewById(R.id.iv_download);
            iv_share = (ImageView) itemView.findViewById(R.id.iv_share);
            iv_more = (ImageView) itemView.findViewById(R.id.iv_more);
            tv_thumbs_num = (TextView) itemView.findViewById(R.id.tv_thumbs_num);
            tv_read_num = (TextView) itemView.findViewById(R.id.tv_read_num);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
            rl_work_info = (RelativeLayout) itemView.findViewById(R.id.rl_work_info);
            mWorkRecycleView = (RecyclerView) itemView.findViewById(R.id.work_gift_recycle_view);
            iv_read = (ImageView) itemView.findViewById(R.id.iv_read);
            iv_thumbs = (ImageView) itemView.findViewById(R.id.iv_thumbs);

            redrawView();
        }

        /**
         * Sizes the card from screenWidth. If dip2px(60.5f) yields 121, imageMargin is 242, and on
         * a 720 px screen the option frame is 478 x 702 and the cover 478 x 600. The work image is
         * then 366 x 488. The int cast is applied before doubling the margin.
         */
        private void redrawView() {
            RelativeLayout.LayoutParams optionParams = (RelativeLayout.LayoutParams) fl_option.getLayoutParams();
            int imageMargin = (int) DisplayUtils.dip2px(60.5f) * 2;
            optionParams.width = screenWidth - imageMargin;
            optionParams.height = (screenWidth - imageMargin) * 351 / 239;


            FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams) fl_cover.getLayoutParams();
            coverParams.width = screenWidth - imageMargin;
            coverParams.height = (screenWidth - imageMargin) * 300 / 239;

            FrameLayout.LayoutParams workParams = (FrameLayout.LayoutParams) iv_work.getLayoutParams();
            workParams.width = (int) (coverParams.width * 366f / 478);
            workParams.height = (int) (coverParams.height * 488f / 600);

            FrameLayout.LayoutParams headMoreParams = (FrameLayout.LayoutParams) ll_more.getLayoutParams();
            // The buttons' column width and row height share one unit, 88/720 of the screen width,
            // e.g. 132 px on a 1080 px screen; collapsing uses the same unit as its full height.
            int whMargin = (int) (screenWidth * 88f / 720);
            headMoreParams.width = whMargin;
            FrameLayout.LayoutParams downParams = (FrameLayout.LayoutParams) ll_option.getLayoutParams();
            downParams.height = whMargin;
            downParams.setMargins(0, 0, whMargin, 0);

            RelativeLayout.LayoutParams durationParams = (RelativeLayout.LayoutParams) rl_work_info.getLayoutParams();
            durationParams.width = screenWidth - imageMargin;

            RelativeLayout.LayoutParams recycleParams = (RelativeLayout.LayoutParams) mWorkRecycleView.getLayoutParams();
            recycleParams.width = screenWidth - imageMargin;

            // Avatar grid spacing also scales with width: 20/720 above and 78/720 below, e.g. 30
            // and 117 px at 1080 px.
            int marginTop = (int) (screenWidth * 20f / 720);
            int marginBottom = (int) (screenWidth * 78f / 720);
            recycleParams.setMargins(0, marginTop, 0, marginBottom);

            redrawButton(ll_option, iv_down);
            redrawButton(ll_option, iv_share);
            redrawButton(ll_more, iv_delete);
            redrawButton(ll_more, iv_more);

            LinearLayout.LayoutParams thumbsParams = (LinearLayout.LayoutParams) iv_thumbs.getLayoutParams();
            int bothMargin = (int) (screenWidth * 88f / 720);
            thumbsParams.width = bothMargin;
            thumbsParams.height = bothMargin;

            LinearLayout.LayoutParams readParams = (LinearLayout.LayoutParams) iv_read.getLayoutParams();
            int readMargin = (int) (screenWidth * 44f / 720);
            readParams.width = readMargin;
            readParams.height = readMargin;

            // Text scales with the read icon: at 720 px the icon is 44 px, and if dip2px(22) is 44
            // the scale is 1, giving text size 20 (sp, as setTextSize(float) uses).
            float scale = readMargin / DisplayUtils.dip2px(22.00f);
            tv_read_num.setTextSize(scale * 20f);
            tv_thumbs_num.setTextSize(scale * 20f);
        }

        /**
         * Makes a button square with side 88/720 of the screen width. Buttons in ll_option get a
         * left gap and those in ll_more a top gap, both 4/720 of the width, matching a row and a
         * column. Any other parent gets no margin change.
         */
        private void redrawButton(View parent, View downBtn) {
            int whMargin = (int) (screenWidth * 88f / 720);
            int leftMargin = (int) (screenWidth * 4f / 720);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) downBtn.getLayoutParams();
            if (parent.equals(ll_option)) {
                layoutParams.setMargins(leftMargin, 0, 0, 0);
            } else if (parent.equals(ll_more)) {
                layoutParams.setMargins(0, leftMargin, 0, 0);
            }
            layoutParams.width = whMargin;
            layoutParams.height = whMargin;
        }

        /**
         * Called through the listener set in the download handler; downloads loadUrl as stored at
         * the last download tap on this holder.
         */
        @Override
        public void onStoragePermissionSuccess() {
            imgDownload(loadUrl);
        }

        public ImageView getIv_more() {
            return iv_more;
        }

        public ImageView getIv_delete() {
            return iv_delete;
        }

        /**
         * Sets only the flag; the arrow's rotation is animated separately by the callers.
         */
        public void setRotation(boolean rotation) {
            isRotation = rotation;
        }
    }

    /**
     * Static, so it reads only the static screenWidth and not adapter state; binding its views is
     * done in onBindViewHolder.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_header;
        private ImageView iv_baby_avatar, iv_baby_avatar_bg, iv_work, iv_read, iv_like;
        private TextView tv_auth_nickname, tv_work_num, tv_read_num, tv_like_num;
        private LinearLayout ll_state;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            rl_header = (RelativeLayout) itemView.findViewById(R.id.rl_header);
            iv_baby_avatar = (ImageView) itemView.findViewById(R.id.iv_baby_avatar);
            iv_baby_avatar_bg = (ImageView) itemView.findViewById(R.id.iv_baby_avatar_bg);
            tv_auth_nickname = (TextView) itemView.findViewById(R.id.tv_baby_nickname);
            ll_state = (LinearLayout) itemView.findViewById(R.id.ll_state);
            iv_work = (ImageView) itemView.findViewById(R.id.iv_work);
            tv_work_num = (TextView) itemView.findViewById(R.id.tv_work_num);
            iv_read = (ImageView) itemView.findViewById(R.id.iv_read);
            tv_read_num = (TextView) itemView.findViewById(R.id.tv_read_num);
            iv_like = (ImageView) itemView.findViewById(R.id.iv_like);
            tv_like_num = (TextView) itemView.findViewById(R.id.tv_like_num);
            redrawView();
        }

        /**
         * Header height is 420/720 of screen width, e.g. 630 px at 1080 px. Text scale is the
         * nickname height (59/720 of width) divided by dip2px(29.5f), applied to all three
         * counters. Count icons are 44/720 of width.
         */
        private void redrawView() {
            RecyclerView.LayoutParams headParams = (RecyclerView.LayoutParams) rl_header.getLayoutParams();
            headParams.height = (int) (screenWidth * 420f / 720);

            RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) iv_baby_avatar.getLayoutParams();
            int avatarMargin = (int) (screenWidth * 64f / 720);
            avatarParams.setMargins(0, avatarMargin, 0, 0);

            RelativeLayout.LayoutParams avatarBgParams = (RelativeLayout.LayoutParams) iv_baby_avatar_bg.getLayoutParams();
            avatarBgParams.setMargins(0, avatarMargin, 0, 0);

            RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) tv_auth_nickname.getLayoutParams();
            int nameMargin = (int) (screenWidth * 59f / 720);
            nameParams.height = nameMargin;
            float scale = nameMargin / DisplayUtils.dip2px(29.5f);

            RelativeLayout.LayoutParams stateParams = (RelativeLayout.LayoutParams) ll_state.getLayoutParams();
            int stateMargin = (int) (screenWidth * 120f / 720);
            int topMargin = (int) (screenWidth * 10f / 720);
            stateParams.height = stateMargin;
            stateParams.setMargins(0, topMargin, 0, 0);

            LinearLayout.LayoutParams icWorkParams = (LinearLayout.LayoutParams) iv_work.getLayoutParams();
            int icReadMargin = (int) (screenWidth * 44f / 720);
            icWorkParams.width = icReadMargin;
            icWorkParams.height = icReadMargin;
            tv_work_num.setTextSize(scale * 20f);

            LinearLayout.LayoutParams icReadParams = (LinearLayout.LayoutParams) iv_read.getLayoutParams();
            icReadParams.width = icReadMargin;
            icReadParams.height = icReadMargin;
            tv_read_num.setTextSize(scale * 20f);

            LinearLayout.LayoutParams icLParams = (LinearLayout.LayoutParams) iv_like.getLayoutParams();
            icLParams.width = icReadMargin;
            icLParams.height = icReadMargin;
            tv_like_num.setTextSize(scale * 20f);
        }

        public RelativeLayout getRl_header() {
            return rl_header;
        }

        public TextView getTv_auth_nickname() {
            return tv_auth_nickname;
        }
    }

    /**
     * Only position 0, matching mHeaderCount of 1.
     */
    public boolean isHeaderView(int position) {
        return position == 0;
    }

    public boolean isFooterView(int position) {
        return false;
    }

    /**
     * Returns the live map, so the caller sees later puts and removes made by bound cards.
     */
    public Map<Integer, LinearLayout> getOptionMap() {
        return optionMap;
    }
}
