/*
 * Shows three guide layouts as pages of a ViewPager and also stores toggle_face as true each time
 * the guide is set up. Tapping the skip view, or the start view on the last page, sets
 * is_first_open to false and moves to MainActivity.
 */
package com.jalmeren.funny.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.jalmeren.funny.BaseActivity;
import com.jalmeren.funny.R;
import com.jalmeren.funny.adapter.GuideViewPagerAdapter;
import com.jalmeren.funny.utils.SPUtils;
import com.jalmeren.funny.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/***
 * 第一次开启app时显示的引导页面
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener{
	//引导页布局的数组
	private int[] pics = new int[] {R.layout.guide_view1, 
									R.layout.guide_view2,
									R.layout.guide_view3
								};
	@Override
	protected int getLayoutId() {
		return R.layout.activity_guide;
	}

	@Override
	protected void setupViews() {
		findViewById(R.id.view_skip).setOnClickListener(this);
	}

	@Override
	protected void initialized() {
		List<View> views = new ArrayList<View>();
		SPUtils.getInstance(this).put("toggle_face", true);
		//填充引导页到ViewPager
		for (int i = 0; i < pics.length; i++) {
			// Inflating with a null parent means the pager adds each page itself.
			View view = LayoutInflater.from(this).inflate(pics[i], null);
			// Index 2 is hard-wired as the last page, so it must change if pics gains or loses a
			// layout.
			if(i==2){//最后一页，设置开始按钮的点击事件
				View view_start = view.findViewById(R.id.view_start);
				view_start.setOnClickListener(this);
			}
			views.add(view);
		}
		ViewPager vp = (ViewPager) findViewById(R.id.vp_guide);
		GuideViewPagerAdapter adapter = new GuideViewPagerAdapter(views);
		vp.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// 屏蔽频繁点击
		if (Utils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.view_skip: //跳过
		case R.id.view_start: //开始
			goMain(); //跳转到主页面
			break;
		default:
			break;
		}
	}
	
	//跳转到主页面
	private void goMain(){
		// Same exit as the animated guide: is_first_open becomes false, need_guide=true goes to
		// MainActivity, and this page finishes.
		SPUtils.getInstance(GuideActivity.this).put("is_first_open", false);
		Bundle bundle = new Bundle();
		bundle.putBoolean("need_guide",true);
		startActivity(MainActivity.class,bundle);
		overridePendingTransition(R.anim.no_move,R.anim.push_left_out);
		finish();
	}
		
}
