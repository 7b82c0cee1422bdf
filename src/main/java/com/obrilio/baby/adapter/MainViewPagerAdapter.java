/*
 * Pages a fixed list of prebuilt views, adding each view to the pager container when it is shown
 * and removing it when it is dropped. Because instantiateItem returns the view itself,
 * isViewFromObject is a plain identity check.
 */
package com.obrilio.baby.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MainViewPagerAdapter extends PagerAdapter {

    private List<View> mViewList;
    private Context mContext;

    public MainViewPagerAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * A null or empty list keeps the current one, but the pager is still notified; getCount needs
     * a non-empty list to have been set first.
     */
    public void addView(List<View> viewList){
        if (viewList != null && !viewList.isEmpty()) {
            mViewList=viewList;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
