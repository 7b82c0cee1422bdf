/*
 * Shows a paged list of tasks from a REST service in a RecyclerView, under a toolbar sized as
 * fractions of the screen width. onCreate finds and sizes the views, then either shows the
 * no-network panel or requests page 1. When scrolling stops on the last item, the next page is
 * requested. The fields mPage, isLoading and isCompleted are shared between the scroll listener
 * and the request callbacks: they decide which page to ask for, block overlapping requests and
 * stop paging after a short page. The reload button on the no-network panel retries from page 1.
 */
package com.obrilio.baby.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.baby.R;
import com.obrilio.baby.adapter.DrawTogetherAdapter;
import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.base.StatusBarActivity;
import com.obrilio.baby.common.http.ApiCallBack;
import com.obrilio.baby.common.http.ApiResponse;
import com.obrilio.baby.common.networkBroadcastReceiver.NetworkConnectChangedReceiver;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.common.utils.ToastUtil;
import com.obrilio.baby.draw.DisplayUtils;
import com.obrilio.baby.model.Task;
import com.obrilio.baby.model.TaskList;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Response;

public class DrawTogetherActivity extends StatusBarActivity implements View.OnClickListener{
    private RecyclerView mRecyclerView;
    private FrameLayout appToolBar;
    private ImageView iv_back;
    private TextView tv_name;
    private int screenWidth;
    private DrawTogetherAdapter mDrawTogetherAdapter;
    /**
     * The page most recently requested; a failed request rolls it back by one.
     */
    private int mPage=1;
    private int mKidId;
    /**
     * Set once a page shorter than 10 arrives; after that getTaskList returns at once, so no
     * further pages are fetched.
     */
    private boolean isCompleted=false;
    /**
     * Starts true so bottom-of-list scrolling does nothing until the first page answers; each
     * response, success or failure, clears it.
     */
    private boolean isLoading=true;
    private GifImageView iv_load;
    private LinearLayout ll_content;
    private LinearLayoutManager layoutManager;



    /**
     * Updated on every scroll and read when scrolling stops to tell whether the last item is
     * showing.
     */
    private int lastVisibleItem;
    private int totalItemCount;

    /**
     * Collects every task received, page after page.
     */
    private List<Task> mTaskLists=new ArrayList<>();
    /**
     * A null context is ignored and nothing is started.
     */
    public static void startDrawTogetherSquareActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, DrawTogetherActivity.class);
            context.startActivity(intent);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_together);
        mKidId = (int) SPHelper.getParam(this, "kidId", 0);
        // Cached before redrawView, which sizes the toolbar views from it against a 720-wide
        // layout.
        screenWidth=getWindowWidth();
        // initView must run before redrawView, which reads the toolbar views it finds.
        // initNoNetView must run before the network check uses noNetworkView.
        initView();
        initNoNetView();
        redrawView();
        initRecycleView();
        if (getCurrentNetworkState() ==NetworkConnectChangedReceiver.NETWORK_NONE) {
            noNetworkView.setVisibility(View.VISIBLE);
        }else {
            noNetworkView.setVisibility(View.GONE);
            initData(1);
        }
    }
    private RelativeLayout noNetworkView;
    private ImageView mNoWorkBack, mReLoad;
    private void initNoNetView(){
        noNetworkView=(RelativeLayout)findViewById(R.id.no_network);
        mNoWorkBack=(ImageView)findViewById(R.id.iv_net_back);
        mReLoad=(ImageView)findViewById(R.id.iv_re_load);
        mNoWorkBack.setOnClickListener(this);
        mReLoad.setOnClickListener(this);
    }
    private void initLoadView() {
        iv_load = (GifImageView) findViewById(R.id.iv_load);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv_load.getLayoutParams();
        // The loading GIF is a square 170/720 of the window width, so 255 px on a 1080 px screen.
        params.width = (int) (getWindowWidth()*170.f/720);
        params.height = (int) (getWindowWidth()*170.f/720);

        ll_content.setVisibility(View.GONE);
        iv_load.setVisibility(View.VISIBLE);
        try {
            // If the GIF fails to decode, the error is printed and the indicator stays visible
            // without an image.
            GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.refresh);
            iv_load.setImageDrawable(gifFromResource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData(int page) {
        mPage=page;
        getTaskList(mPage);
    }
    private void redrawView(){
        // The toolbar is 128/720 of the width, so 192 px on a 1080 px screen.
        int appToolBarHeight = (int) (screenWidth*128.f/720);
        LinearLayout.LayoutParams toolbarParams = (LinearLayout.LayoutParams) appToolBar.getLayoutParams();
        toolbarParams.height = appToolBarHeight;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv_back.getLayoutParams();
        // On a 1080 px screen this gives a 27 px left margin, a 33 px top margin and a 132 px
        // square back button.
        params.setMargins((int) (screenWidth*18.f/720), (int) (screenWidth*22.f/720), 0, 0);
        params.height = params.width = (int) (screenWidth*88.f/720);

        // Title size follows the toolbar height relative to 64dp. For example, a 192 px toolbar
        // with 64dp = 192 px gives scale = 1 and 21sp.
        float scale = appToolBarHeight / DisplayUtils.dip2px(64.0f);
        tv_name.setTextSize(scale * 21);
    }
    private void initRecycleView(){
        mDrawTogetherAdapter =new DrawTogetherAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mDrawTogetherAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //lastVisibleItem + 1 == totalItemCount 表示最后一个item已经可见，
                // 即滑动到了最后一个item newState == RecyclerView.SCROLL_STATE_IDLE 表示没有滑动
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == totalItemCount) {
                    // On an empty list the last visible position is -1, so the bottom condition
                    // above also holds. This flag stops a request until a response has cleared it.
                    if (isLoading){
                        return;
                    }
                    // When offline, a toast is shown and mPage is left unchanged, so the same next
                    // page is tried on a later scroll.
                    if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE){
                        ToastUtil.showToast(DrawTogetherActivity.this,"网络请求失败，请检查您的网络");
                        isLoading=false;
                        return;
                    }
                    initData(mPage+1);
                    // The response arrives asynchronously, so setting this after the request still
                    // blocks repeat requests until it answers.
                    isLoading=true;
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //当前RecyclerView的所有子项个数
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });

    }

    private void getTaskList(final int page) {
        if (isCompleted){
            return;
        }
        // Page 1 hides the content and shows the full loading view. Later pages only restart the
        // GIF in iv_load, which is assigned in initLoadView, so a page-1 request must have run
        // first.
        if (page==1){
            initLoadView();
        }else{
            try {
                GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.refresh);
                iv_load.setImageDrawable(gifFromResource);
            } catch (Exception e) {
                e.printStackTrace();
            }
            iv_load.setVisibility(View.VISIBLE);
        }
        RestApiAdapter.apiService().taskList(page).enqueue(new ApiCallBack<ApiResponse<TaskList>>() {

            @Override
            public void onSuccess(Call<ApiResponse<TaskList>> call, Response<ApiResponse<TaskList>> response) {
                super.onSuccess(call, response);
                // Pages accumulate here; the adapter appends only the new page.
                List<Task> tasks = response.body().data.getTaskList();
                mTaskLists.addAll(tasks);
                // A page of fewer than 10 tasks is the last one.
                if (tasks.size()<10){
                    isCompleted=true;
                }
                // The adapter receives only this page; earlier rows stay in place.
                mDrawTogetherAdapter.addDatas(tasks);
                isLoading=false;
                // Clearing isLoading and swapping the indicator for the content let the next
                // bottom scroll fetch again.
                ll_content.setVisibility(View.VISIBLE);
                iv_load.setVisibility(View.GONE);

            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                // The failed page is asked for again at the next bottom idle.
                mPage=page-1;
                isLoading=false;
                ll_content.setVisibility(View.VISIBLE);
                iv_load.setVisibility(View.GONE);
            }
        });
    }
    private void initView(){
        appToolBar=(FrameLayout)findViewById(R.id.app_tool_bar);
        iv_back=(ImageView)findViewById(R.id.iv_back);
        tv_name=(TextView)findViewById(R.id.tv_name);
        mRecyclerView=(RecyclerView)findViewById(R.id.draw_together_recycle_view);

        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both the toolbar back button and the back button on the no-network panel leave the
        // screen.
        if (v.equals(iv_back)||v.equals(mNoWorkBack)){
            onBackPressed();
        }else if (v.equals(mReLoad)){
            // Reload shows a toast and does nothing more while offline. Otherwise it hides the
            // panel and starts again from page 1 with the full loading view.
            if (getCurrentNetworkState() == NetworkConnectChangedReceiver.NETWORK_NONE) {
                ToastUtil.showToast(this,"网络请求失败，请检查您的网络");
            }else {
                noNetworkView.setVisibility(View.GONE);
                initData(1);
            }
        }
    }
}
