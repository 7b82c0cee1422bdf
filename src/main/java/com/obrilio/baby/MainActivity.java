/*
 * The adapter is created and attached before getBaby runs, so the asynchronous reply always has an
 * adapter to fill.
 */
package com.obrilio.baby;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obrilio.baby.adapter.MainAdapter;
import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.base.StatusBarActivity;
import com.obrilio.baby.common.http.ApiCallBack;
import com.obrilio.baby.common.http.ApiResponse;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.model.Baby;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 旧版首页：一个 RecyclerView，由 MainAdapter 按行显示；宝宝信息从 getBabyInfo 取得。
 */
public class MainActivity extends StatusBarActivity {

    private RecyclerView mRecyclerView;
    private MainAdapter mMainAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mRecyclerView = (RecyclerView) findViewById(R.id.main_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mMainAdapter = new MainAdapter(this);
        mRecyclerView.setAdapter(mMainAdapter);
        getBaby();
    }

    private void getBaby() {
        // The Integer default makes getParam return an Integer. With no saved id the value is 0
        // and no request is sent at all.
        int kidId = (Integer) SPHelper.getParam(this, "kidId", 0);
        // 没有宝宝时头部显示默认头像和"宝宝的"
        if (kidId == 0) {
            return;
        }
        // enqueue runs the request in the background, and on Android Retrofit delivers the
        // callback on the main thread. The base ApiCallBack.onSuccess runs first; then the baby
        // data is handed to the adapter, which can update views directly.
        RestApiAdapter.apiService().getBabyInfo(kidId).enqueue(new ApiCallBack<ApiResponse<Baby>>() {
            @Override
            public void onSuccess(Call<ApiResponse<Baby>> call, Response<ApiResponse<Baby>> response) {
                super.onSuccess(call, response);
                mMainAdapter.addBaby(response.body().data);
            }
        });
    }
}
