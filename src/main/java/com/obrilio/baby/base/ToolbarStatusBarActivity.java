package com.obrilio.baby.base;

import android.os.Bundle;

/**
 * 带标题的页面基类, 子类通过 getToolbarTitle 给出标题的字符串资源 id, 0 表示没有标题
 */
public abstract class ToolbarStatusBarActivity extends StatusBarActivity {

    public abstract int getToolbarTitle();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs in onPostCreate, after the subclass's onCreate has finished, so getToolbarTitle can
        // rely on state set there.
        if (getToolbarTitle() != 0) {
            setTitle(getToolbarTitle());
        }
    }
}
