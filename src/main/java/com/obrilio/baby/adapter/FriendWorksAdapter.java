/*
 * Feeds a RecyclerView that shows another user's works. Position 0 is a header with the friend's
 * avatar, nickname and totals from a BabyStat, and each later position is a work card backed by
 * mPortrayalList. The constructor reads the viewer's kid id, token-derived user info, avatar and
 * nickname from SPHelper preferences, and these identify the viewer when a like is toggled
 * locally. Callers push data through addBabyStat and addPortrayal, and each of them refreshes the
 * whole list. The static holders size their children from the static screenWidth that the
 * constructor sets, so an adapter must exist before any holder is inflated.
 */
package com.obrilio.baby.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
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
import com.obrilio.baby.model.BabyStat;
import com.obrilio.baby.model.DefaultUserInfo;
import com.obrilio.baby.model.DetailTaskWork;
import com.obrilio.baby.model.ThumbsUp;
import com.obrilio.baby.ui.FriendWorksActivity;
import com.obrilio.baby.wxapi.WeiXinConfig;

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

public class FriendWorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View types returned by getItemViewType. onCreateViewHolder builds holders only for the
	 * header and content types.
	 */
	public static final int ITEM_TYPE_HEADER = 0;
	public static final int ITEM_TYPE_CONTENT = 1;
	public static final int ITEM_TYPE_BOTTOM = 2;

    private BabyStat mBabyStat = new BabyStat();
    private List<DetailTaskWork> mPortrayalList = new ArrayList<>();
	private LayoutInflater mInflater;
	/**
	 * These are the offsets between adapter positions and list indices. With one header and no
	 * footer, position p maps to mPortrayalList index p - 1.
	 */
	private int mHeaderCount = 1;
	private int mBottomCount = 0;
	private Map<Integer, LinearLayout> optionMap = new HashMap<>();
	private FriendWorksActivity mContext;
	/**
	 * Static, so it is shared by every adapter instance and read by the static holder classes.
	 * Each constructor call overwrites it with the owning activity's window width.
	 */
	private static int screenWidth;
	private DefaultUserInfo userInfo;
	private int mKidId;
	private String mAvatarUrl;
	private String mNickName;
	private String mFriendNickname;
	private String avatarUrl;

	/**
	 * Stores the friend's nickname and avatar URL for the header. It also loads the viewer's kid
	 * id from preferences, with 0 when none is stored, and the viewer's token, avatar URL and
	 * nickname, which are used to build the viewer's own like entry.
	 */
	public FriendWorksAdapter(FriendWorksActivity c,String nickName,String url){
		mContext = c;
		mInflater = LayoutInflater.from(mContext);
		screenWidth = mContext.getWindowWidth();

		// kidId
		mKidId = (Integer) SPHelper.getParam(c,"kidId",0);
		mFriendNickname = nickName;
		avatarUrl = url;
		// Decoded once here. userInfo's guid is copied into the like entry created when the viewer
		// likes a work.
		userInfo = ParseToken.parseToken((String) SPHelper.getParam(mContext, "token",""));
		mAvatarUrl = (String) SPHelper.getParam(mContext, "user_avatar_url", "");
		// Falls back to a fixed default nickname when the preference is absent.
		mNickName = (String) SPHelper.getParam(mContext, "user_nickname", "宝宝");

	}

    /**
     * Replaces the header totals and rebinds every item, because the header is not refreshed on
     * its own.
     */
    public void addBabyStat(BabyStat babyStat){
        mBabyStat = babyStat;
		notifyDataSetChanged();

    }

    /**
     * Appends only works not already present, checked through contains and therefore
     * DetailTaskWork.equals, so overlapping pages do not duplicate cards. A null or empty list
     * still triggers a full refresh.
     */
    public void addPortrayal(List<DetailTaskWork> workList){
        if(workList != null && !workList.isEmpty()){
            for(DetailTaskWork work : workList){
                if(!mPortrayalList.contains(work)){
                    mPortrayalList.add(work);
                }
            }
        }
        notifyDataSetChanged();
    }

    public int getContentItemCount() {
        return mPortrayalList.size();
    }

    /**
     * Inflates with attachToRoot false so RecyclerView can attach the item view itself. The header
     * and the content cards use separate layouts.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER) {
            return new HeaderViewHolder(mInflater.inflate(R.layout.item_my_work_header, parent, false));
        } else if (viewType == ITEM_TYPE_CONTENT) {
            return new ContentViewHolder(mInflater.inflate(R.layout.item_friend_work, parent, false));
        }
        return null;
    }

    /**
     * Only position 0 is the header. isFooterView always returns false, so every other position is
     * a content card.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderView(position)) {
            return ITEM_TYPE_HEADER;
        } else if (isFooterView(position)) {
            return ITEM_TYPE_BOTTOM;
        } else {
            return ITEM_TYPE_CONTENT;
        }
    }

	/**
	 * Binds the header from the friend's data and mBabyStat, then returns. Otherwise it binds a
	 * work card: counters, like state, the grid of likers, and click handlers for toggling a like
	 * and for sharing a generated image.
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, final int position) {
		//绑定 --- header
		if (baseHolder instanceof HeaderViewHolder) {
			HeaderViewHolder holder = (HeaderViewHolder) baseHolder;

			// An empty or null URL shows the bundled default avatar. Otherwise the image is loaded
			// with a not-loaded placeholder.
			if(TextUtils.isEmpty(avatarUrl)){
				holder.iv_baby_avatar.setImageResource(R.mipmap.user_default_1);
			}else {
				ImageUtil.display(mContext,avatarUrl,R.mipmap.user_not_loaded,holder.iv_baby_avatar);
			}
			holder.tv_auth_nickname.setText(mContext.getString(R.string.auth_nickname,mFriendNickname));
			// Counts above 9999 go through CheckNumber.doubleToString and get a w suffix: 9999
			// prints as 9999, while 10000 takes the suffixed path. The same threshold applies to
			// likes, views and the card counters.
			if (mBabyStat.getWorkNum() > 9999) {
				holder.tv_work_num.setText(CheckNumber.doubleToString(mBabyStat.getWorkNum())+"w");
			} else {
				holder.tv_work_num.setText(mBabyStat.getWorkNum()+"");
			}

			if (mBabyStat.getThumbsUpNum() > 9999) {
				holder.tv_like_num.setText(CheckNumber.doubleToString(mBabyStat.getThumbsUpNum())+"w");
			} else {
				holder.tv_like_num.setText(mBabyStat.getThumbsUpNum()+"");
			}

			if (mBabyStat.getViewCount() > 9999) {
				holder.tv_read_num.setText(CheckNumber.doubleToString(mBabyStat.getViewCount())+"w");
			} else {
				holder.tv_read_num.setText(mBabyStat.getViewCount()+"");
			}
			return;
		}
		//绑定 --- content
		if (baseHolder instanceof ContentViewHolder) {
			// Subtracts the header offset, so position 3 reads list index 2.
			final DetailTaskWork portrayal = mPortrayalList.get(position - mHeaderCount);

			final ContentViewHolder holder = (ContentViewHolder) baseHolder;
			// Hides the share icon when the activity reports that the sharing app is not installed
			// or not supported.
			if(!mContext.isWXAppInstalledAndSupported()) holder.iv_share.setVisibility(View.GONE);
			ImageUtil.display(mContext, portrayal.getThumbUrl(), holder.iv_work);
			final List<ThumbsUp> tup = portrayal.getThumbsupList();

			// A fresh six-column grid adapter is built on every bind to show who liked the work.
			// tup is the work's own list, so the click handler edits the model directly.
			final ThumbsUpAdapter mAdapter = new ThumbsUpAdapter(mContext);
			GridLayoutManager manager = new GridLayoutManager(mContext, 6);
			holder.mWorkRecycleView.setLayoutManager(manager);
			mAdapter.addData(tup);
			// The shown like count is the size of tup, not the work's thumbsupCount field.
			if(tup.size() > 9999) holder.tv_thumbs_num.setText(CheckNumber.doubleToString(tup.size())+"w");
			else holder.tv_thumbs_num.setText(tup.size()+"");

			if (portrayal.getViewCount() > 9999) holder.tv_read_num.setText(CheckNumber.doubleToString(portrayal.getViewCount())+"w");
			else holder.tv_read_num.setText(portrayal.getViewCount() + "");

			holder.mWorkRecycleView.setAdapter(mAdapter);
			// A thumbsUp flag of 1 means the viewer already liked the work, and the selected icon
			// is shown.
			if(portrayal.getThumbsUp() == 1) holder.iv_thumbs.setImageResource(R.mipmap.button_like_selected);
			else holder.iv_thumbs.setImageResource(R.mipmap.button_like);
			holder.iv_thumbs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no network the tap only shows a toast, and no local state changes.
					if(mContext.getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE ){
						ToastUtil.showToast(mContext,"网络请求失败，请检查您的网络");
						return;
					}
					// While the activity's floating thumb-up view is visible, taps do nothing.
					if(mContext.iv_thumb_up.getVisibility() == View.VISIBLE){
						return;
					}
					// Unlike path: decrements the count, clears the flag and removes the viewer's
					// entry from the likers list.
					if(portrayal.getThumbsUp() == 1){
						if(mContext.iv_thumb_up.getVisibility() == View.VISIBLE){
							mContext.iv_thumb_up.setVisibility(View.GONE);
						}
						portrayal.setThumbsupCount(portrayal.getThumbsupCount()-1);
						portrayal.setThumbsUp(0);
						// Removes only the first entry whose kid id matches the viewer's. The
						// break stops the loop right after the removal shifts the list.
						for(int i = 0;i<tup.size();i++){
							if(tup.get(i).getKid_id() == mKidId){
								tup.remove(i);
								break;
							}
						}
						mAdapter.addData(tup);
						// Passes a payload, but the two-argument onBindViewHolder is the one
						// overridden, so the whole card is rebound from the updated model.
						notifyItemChanged(position,"sdfg");
					} else {
						portrayal.setThumbsupCount(portrayal.getThumbsupCount()+1);
						portrayal.setThumbsUp(1);

						// Builds the viewer's own like entry from the preferences and token read
						// in the constructor.
						ThumbsUp t= new ThumbsUp();
						t.setAvatar(mAvatarUrl);
						t.setGuid(userInfo.getGuid());
						t.setKid_id(mKidId);
						t.setNickname(mNickName);

						// Any existing entry for this kid is dropped before inserting at index 0,
						// so the viewer appears once and first.
						for(int i = 0;i<tup.size();i++){
							if(tup.get(i).getKid_id() == mKidId){
								tup.remove(i);
								break;
							}
						}

						tup.add(0,t);
						mAdapter.addData(tup);

						// Starts the activity's thumb-up animation. While that view stays visible,
						// the guard above blocks further taps.
						ThumbsUpAnimUtils.thumbUpAnimUp(mContext.iv_thumb_up);
						notifyItemChanged(position,"sdfg");
					}
					// The same thumbsup request is sent for both liking and unliking, after the
					// local state has already changed. Both callbacks only defer to ApiCallBack,
					// so the local toggle stays whatever the response.
					RestApiAdapter.apiService().thumbsup(mKidId, portrayal.getId()).enqueue(new ApiCallBack<ApiResponse<Integer>>() {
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
			holder.iv_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mContext.getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE ){
						ToastUtil.showToast(mContext,"网络请求失败，请检查您的网络");
						return;
					}
					int shareImgId = portrayal.getId();
					//加载动画
					try {
						// Puts a loading GIF into the activity's overlay. If decoding it throws,
						// the overlay is still shown, just without the animation.
						GifDrawable like = new GifDrawable(mContext.getResources(), R.drawable.refresh);
						mContext.iv_load.setImageDrawable(like);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mContext.fl_load.setVisibility(View.VISIBLE);
					// Fetches the rendered share image for this work as a raw body, using the work
					// id as a query parameter on the API host.
					RestApiAdapter.apiService().getShareImg(ApiConstants.ApiUrl.getHost() + "/Huaban/shareImage?workId=" + shareImgId).enqueue(new Callback<ResponseBody>() {
						@Override
						public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
							// Hides the overlay before any body check, so a response without a
							// body still removes it.
							mContext.fl_load.setVisibility(View.GONE);
							// error responses carry no body
							if (response.body() == null) {
								return;
							}
							try {
								byte[] imgBytes = response.body().bytes();
								// An empty body shows nothing. Otherwise the bytes are decoded
								// once, and the Bitmap is reused by both share choices.
								if (imgBytes.length != 0) {
									final Bitmap saveBitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
									PopWinForWXShare.Builder wxBuilder = new PopWinForWXShare.Builder(mContext)
											.setRadius(8)
											.setShowAtLocationType(0)
											.setOutSideClickable(true);
									wxBuilder.setFriendCircle("分享到朋友圈");
									wxBuilder.setFriend("分享给好友");
									// Opens the popup anchored to this card's share icon. Each
									// option hands the bitmap and its target constant to the
									// activity's sharePic, then dismisses.
									final PopWinForWXShare popWin = wxBuilder.show(holder.iv_share);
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
								// Reading the body can throw. The user then sees the same failure
								// toast as for a transport failure.
								e.printStackTrace();
								ToastUtil.showToast(mContext, "图片获取失败");
							}
						}

						@Override
						public void onFailure(Call<ResponseBody> call, Throwable t) {
							// Transport failure: shows a toast and hides the loading overlay.
							ToastUtil.showToast(mContext,"图片获取失败");
							mContext.fl_load.setVisibility(View.GONE);
						}
					});

				}
			});
		}
	}
	/**
	 * Shows the like GIF in gif and hides it again 1498 ms later. iv_thumbs is not used. new
	 * Handler() needs a Looper on the calling thread, which the main thread has.
	 */
	private void thumbsGifAnim(final GifImageView gif,ImageView iv_thumbs){
		gif.setVisibility(View.VISIBLE);
		try {
			GifDrawable like = new GifDrawable(mContext.getResources(), R.drawable.like);
			gif.setImageDrawable(like);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				gif.setVisibility(View.GONE);
			}
		}, 1498);
	}
	/**
	 * With 12 works this gives 13 items: one header plus twelve cards.
	 */
	@Override
	public int getItemCount() {
		return mPortrayalList.size() + mHeaderCount + mBottomCount;
	}

	/**
	 * Runs a 300 ms float animation from fromValue to toValue. On each frame it sets every view in
	 * ll_list to that fraction of a button length, which is 88/720 of the window width: on a 720
	 * window, a ratio of 0.5 gives height 44. When collapsing, the views become GONE once the
	 * ratio reaches 0 or below.
	 */
	private void collapsing(final boolean collapsing, final int fromValue, final int toValue, final ImageView iv_option, final List<ImageView> ll_list) {

		final int btn_len = (int)(mContext.getWindowWidth() * 88 / 720f);
		ObjectAnimator anim = ObjectAnimator.ofFloat(iv_option, iv_option.getClass().getName(), fromValue, toValue).setDuration(300);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float ratio = (float) valueAnimator.getAnimatedValue();
				for(ImageView l:ll_list){
					ViewGroup.LayoutParams params = l.getLayoutParams();
					params.height = (int)(btn_len * ratio);
					l.setLayoutParams(params);
                    l.setLayoutParams(params);
				}
				if(collapsing) {
					if(ratio <= 0) {
						for(ImageView l:ll_list){
							l.setVisibility(View.GONE);
						}
					}
				}
			}
		});
		anim.start();
	}

	public boolean isHeaderView(int position) {
		return position == 0;
	}

	public boolean isFooterView(int position) {
		return false;
	}

	/**
	 * Finds the card views once and resizes them in redrawView. Because the class is static, all
	 * sizes come from the adapter's static screenWidth.
	 */
	public static class ContentViewHolder extends RecyclerView.ViewHolder {

		// 作品信息
		private RelativeLayout rl_work_info;
		// 作品封面
		private ImageView iv_work,iv_thumbs,iv_read,iv_share;
		private boolean isRotation = false;
		private LinearLayout ll_more;
		private FrameLayout fl_option, fl_cover;
		private TextView tv_read_num;
		private TextView tv_thumbs_num;
		private RecyclerView mWorkRecycleView;
		public ContentViewHolder(View itemView) {
			super(itemView);
			fl_option = (FrameLayout) itemView.findViewById(R.id.fl_option);
			fl_cover = (FrameLayout) itemView.findViewById(R.id.fl_cover);
			ll_more = (LinearLayout) itemView.findViewById(R.id.ll_more);
			iv_work = (ImageView) itemView.findViewById(R.id.iv_work_cover);
			iv_share = (ImageView) itemView.findViewById(R.id.iv_share);
			tv_thumbs_num = (TextView) itemView.findViewById(R.id.tv_thumbs_num);
			tv_read_num = (TextView) itemView.findViewById(R.id.tv_read_num);
			iv_read = (ImageView) itemView.findViewById(R.id.iv_read);
			iv_thumbs = (ImageView) itemView.findViewById(R.id.iv_thumbs);
			rl_work_info = (RelativeLayout) itemView.findViewById(R.id.rl_work_info);
			mWorkRecycleView=(RecyclerView) itemView.findViewById(R.id.work_gift_recycle_view);
			redrawView();
		}
		/**
		 * Fixes card proportions relative to the screen width. The option frame is w wide at a
		 * 239:316 ratio, and the cover frame is w wide at a 239:300 ratio.
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		private void redrawView() {
			RelativeLayout.LayoutParams lp_option = (RelativeLayout.LayoutParams) fl_option.getLayoutParams();
			int margin = (int) DisplayUtils.dip2px(60.5f);
			// w is the width left after a margin on each side. With a width of 1080 and a margin
			// of 180, w is 720, h = 720*316/239 = 951, and hh = 903, all by integer division.
			int w = screenWidth - margin*2;
			int h = (screenWidth - margin*2) * 316/239;
			lp_option.width = w;
			lp_option.height = h;

			FrameLayout.LayoutParams lp_cover = (FrameLayout.LayoutParams) fl_cover.getLayoutParams();
			int hh = (screenWidth - margin*2) * 300/239;
			lp_cover.width = w;
			lp_cover.height = hh;
			// 作品封面
			FrameLayout.LayoutParams lpWork = (FrameLayout.LayoutParams) iv_work.getLayoutParams();
			// The cover image takes 366/478 of w and 488/600 of hh, which is 551 by 734 in the
			// example above.
			lpWork.width = (int) (w*366/478f);
			lpWork.height = (int) (hh*488/600f);
			// more
            FrameLayout.LayoutParams fp_more = (FrameLayout.LayoutParams) ll_more.getLayoutParams();
            // Sizes are scaled from a 720-pixel design width, so 88 design units become 132 on a
            // 1080 screen.
            fp_more.width = (int)(screenWidth*88/720f);
			//作品信息
			RelativeLayout.LayoutParams r_work_info  = (RelativeLayout.LayoutParams) rl_work_info.getLayoutParams();
			r_work_info.width = w;

			RelativeLayout.LayoutParams lp_work_gift  = (RelativeLayout.LayoutParams) mWorkRecycleView.getLayoutParams();
            // Margins around the likers grid: 20 and 78 design units above and below.
            int work_gift_top = (int)(screenWidth*20/720f);
			int work_gift_bottom = (int)(screenWidth*78/720f);
			lp_work_gift.width = w;
			lp_work_gift.setMargins(0,work_gift_top,0,work_gift_bottom);

			LinearLayout.LayoutParams ll_like = (LinearLayout.LayoutParams) iv_thumbs.getLayoutParams();
			int like_w = (int)(screenWidth*88/720f);
			int like_h = (int)(screenWidth*88/720f);
			ll_like.width = like_w;
			ll_like.height = like_h;

			LinearLayout.LayoutParams ll_read = (LinearLayout.LayoutParams) iv_read.getLayoutParams();
			int read_w = (int)(screenWidth*44/720f);
			int read_h = (int)(screenWidth*44/720f);
			ll_read.width = read_w;
			ll_read.height = read_h;
			// Compares the scaled read icon with its 22 dp size and scales the 20 text size by
			// that ratio. If 44 pixels equals 22 dp, rio is 1 and the text stays at 20.
			float rio = read_h/ DisplayUtils.dip2px(22);
			tv_read_num.setTextSize(20*rio);
			tv_thumbs_num.setTextSize(20*rio);
		}
		/**
		 * Makes btn a square 88/720 of the screen width. It adds a top margin of 4/720 only when
		 * btn_option is this holder's ll_more.
		 */
		private void redrawButton(View btn_option, View btn) {
			int btn_option_len = (int) (screenWidth * 88 / 720f);
			int btn_option_margin = (int) (screenWidth * 4 / 720f);
			LinearLayout.LayoutParams lp_more = (LinearLayout.LayoutParams) btn.getLayoutParams();
			if(btn_option.equals(ll_more)) {
				lp_more.setMargins(0, btn_option_margin, 0, 0);
			}
			lp_more.width = btn_option_len;
			lp_more.height = btn_option_len;
		}
	}

	/**
	 * Finds the header views and scales their sizes and text from the static screenWidth, in the
	 * same way as the card holder.
	 */
	public static class HeaderViewHolder extends RecyclerView.ViewHolder {

		private RelativeLayout rl_header;
		private ImageView iv_baby_avatar;
		private ImageView iv_baby_avatar_bg;

		private TextView tv_auth_nickname;

		// 作品数量
		private LinearLayout ll_state;
		private ImageView iv_work;
		private TextView tv_work_num;
		// 阅读量
		private ImageView iv_read;
		private TextView tv_read_num;
		// 点赞数量
		private ImageView iv_like;
		private TextView tv_like_num;

		public HeaderViewHolder(View itemView) {
			super(itemView);

			rl_header = (RelativeLayout) itemView.findViewById(R.id.rl_header);
			iv_baby_avatar = (ImageView) itemView.findViewById(R.id.iv_baby_avatar);
			iv_baby_avatar_bg = (ImageView) itemView.findViewById(R.id.iv_baby_avatar_bg);

			tv_auth_nickname = (TextView) itemView.findViewById(R.id.tv_baby_nickname);

			// 作品信息
			ll_state = (LinearLayout) itemView.findViewById(R.id.ll_state);
			iv_work = (ImageView) itemView.findViewById(R.id.iv_work);
			tv_work_num = (TextView) itemView.findViewById(R.id.tv_work_num);

			iv_read = (ImageView) itemView.findViewById(R.id.iv_read);
			tv_read_num = (TextView) itemView.findViewById(R.id.tv_read_num);

			iv_like = (ImageView) itemView.findViewById(R.id.iv_like);
			tv_like_num = (TextView) itemView.findViewById(R.id.tv_like_num);

			redrawView();
		}

		private void redrawView() {
			// The cast succeeds only if rl_header's layout params are RecyclerView.LayoutParams,
			// that is, if it is the inflated item root. The header is 420/720 of the width tall.
			RecyclerView.LayoutParams lp_header = (RecyclerView.LayoutParams) rl_header.getLayoutParams();
			lp_header.height = (int) (screenWidth * 420 / 720f);
			// 头像
			int marginTop = (int) (screenWidth * 64 /720f);
			RelativeLayout.LayoutParams lp_avatar = (RelativeLayout.LayoutParams) iv_baby_avatar.getLayoutParams();
			lp_avatar.setMargins(0, marginTop, 0, 0);

			RelativeLayout.LayoutParams lp_avatar_bg = (RelativeLayout.LayoutParams) iv_baby_avatar_bg.getLayoutParams();
			lp_avatar_bg.setMargins(0, marginTop, 0, 0);

			int baby_nickname_height = (int) (screenWidth * 59 /720f);
			RelativeLayout.LayoutParams rlp_baby_nickname = (RelativeLayout.LayoutParams) tv_auth_nickname.getLayoutParams();
			rlp_baby_nickname.height = baby_nickname_height;

			// Ratio of the scaled nickname height to its 29.5 dp design height. It scales the 20
			// text size of all three counters.
			float rio = baby_nickname_height / DisplayUtils.dip2px(29.5f);
			// 作品信息
			RelativeLayout.LayoutParams lpWorkInfo = (RelativeLayout.LayoutParams) ll_state.getLayoutParams();
			// The stats row is 120/720 of the width tall, with a 10/720 top margin.
			int workInfoHeight = (int) (screenWidth * 120 / 720f);
			int workInfoMarginTop = (int) (screenWidth * 10 / 720f);
			lpWorkInfo.height = workInfoHeight;
			lpWorkInfo.setMargins(0, workInfoMarginTop, 0, 0);

			// The work, read and like icons share one square size of 44/720 of the width, and llp
			// is reused for each of them.
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) iv_work.getLayoutParams();
			int imgWidth = (int) (screenWidth * 44 / 720f);
			llp.width = imgWidth;
			llp.height = imgWidth;
			tv_work_num.setTextSize(20 * rio);
			llp = (LinearLayout.LayoutParams) iv_read.getLayoutParams();
			llp.width = imgWidth;
			llp.height = imgWidth;
			tv_read_num.setTextSize(20 * rio);
			llp = (LinearLayout.LayoutParams) iv_like.getLayoutParams();
			llp.width = imgWidth;
			llp.height = imgWidth;
			tv_like_num.setTextSize(20 * rio);

		}

		public TextView getTv_auth_nickname() {
			return tv_auth_nickname;
		}

		public RelativeLayout getRl_header() {
			return rl_header;
		}
	}
}
