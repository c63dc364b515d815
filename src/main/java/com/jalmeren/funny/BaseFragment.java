/*
 * Base for fragments whose subclasses build their view inside init(). onCreate caches the host
 * activity cast to BaseActivity, the fragment manager and the display metrics. onCreateView takes
 * the class's simple name as a page name, runs init() and returns whatever view init() produced
 * through setContentView. onResume and onPause report that page name to Baidu statistics, and the
 * helpers wrap back-key checks and activity launches.
 */
package com.jalmeren.funny;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;

public abstract class BaseFragment extends Fragment {

    public BaseActivity parent;
    public DisplayMetrics dm;
    protected FragmentManager fm;
    protected View view;
    protected LayoutInflater inflater;
    private String pageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host activity is not a BaseActivity.
        parent = (BaseActivity) getActivity();
        fm = getFragmentManager();
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // toString() gives "class com.jalmeren.funny.Foo", so splitting on dots leaves "Foo" as the
        // page name reported to statistics.
        String[] pages = this.getClass().toString().split("\\.");
        // If the split yields a single piece, pageName stays null and null is what statistics
        // receive.
        if (pages.length > 1) {
            this.pageName = pages[pages.length - 1];
        }
        // Subclasses must call setContentView inside init(); otherwise view is null, null is
        // returned as the view and findViewById throws.
        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(parent, pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(parent, pageName);
    }

    protected void setContentView(int layoutID) {
        // Inflated with no parent, so the root's layout attributes are not resolved against the
        // fragment's container.
        view = View.inflate(getActivity(), layoutID, null);
    }

    protected View findViewById(int id) {
        return view.findViewById(id);
    }

    /**
     * 初始化所有控件
     */
    protected abstract void init();

    /**
     * 主页面监听back键
     */
    public boolean onKeyBackDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only the key-down event of the back key is passed on, so the matching key-up is not
            // handled twice.
            return onKeyBackDown();
        }
        return false;
    }

    /**
     * 主页面监听back键
     */
    public boolean onKeyBackDown() {
        // The default returns true, meaning the back press counts as consumed unless a subclass
        // overrides this.
        return true;
    }

    public void startActivity(Class<?> clazz) {
        startActivity(clazz, null);
    }

    public void startActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(getContext(), clazz);
        // With a null bundle the Intent carries no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
