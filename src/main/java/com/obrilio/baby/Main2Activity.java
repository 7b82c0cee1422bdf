/*
 * Builds the home screen. The saved "main_prompt" flag decides whether the first-use hint shows,
 * then four fragment pages go into a ViewPager through GalleryViewPagerAdapter. The hint view is a
 * public field so those pages can hide it. startMainActivity is the static way back to this screen
 * from elsewhere.
 */
package com.obrilio.baby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.obrilio.baby.adapter.GalleryViewPagerAdapter;
import com.obrilio.baby.base.StatusBarActivity;
import com.obrilio.baby.common.utils.SPHelper;
import com.obrilio.baby.ui.HomePageFourFragment;
import com.obrilio.baby.ui.HomePageOneFragment;
import com.obrilio.baby.ui.HomePageThreeFragment;
import com.obrilio.baby.ui.HomePageTwoFragment;

/**
 * 首页：四个页面（HomePageOneFragment ~ HomePageFourFragment）放在一个 ViewPager 里。
 * iv_prompt 是首次使用的提示，片段里第一次点击卡片时隐藏并保存 "main_prompt" = true。
 */
public class Main2Activity extends StatusBarActivity {

    public ImageView iv_prompt;
    private ViewPager mViewPager;

    /**
     * 回到首页；首页已在栈中时清掉它上面的页面并复用它。
     */
    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, Main2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // 提示只显示到用户第一次点过卡片为止
        iv_prompt = (ImageView) findViewById(R.id.iv_prompt);
        // The Boolean default makes getParam return a Boolean, so the cast holds. With nothing
        // saved it yields false and the hint stays visible.
        boolean prompted = (Boolean) SPHelper.getParam(this, "main_prompt", false);
        iv_prompt.setVisibility(prompted ? View.GONE : View.VISIBLE);

        mViewPager = (ViewPager) findViewById(R.id.main_viewPager);
        GalleryViewPagerAdapter adapter = new GalleryViewPagerAdapter(getSupportFragmentManager());
        // The adapter is attached before any page exists. Each addFragment call notifies the
        // pager, so the pages show up one by one in this order: one, two, three, four.
        mViewPager.setAdapter(adapter);
        adapter.addFragment(new HomePageOneFragment());
        adapter.addFragment(new HomePageTwoFragment());
        adapter.addFragment(new HomePageThreeFragment());
        adapter.addFragment(new HomePageFourFragment());
    }
}
