/*
 * Plays a timed intro made of the children of rl_guide_view, grouped into three screens of eight
 * views each. Each Anim in anims describes one view's slide, and a handler message whose what
 * equals its index starts it, so message numbers and list positions must stay aligned. initialized
 * queues messages 0 to 7; the start callbacks of anims 7 and 15 queue the next eight, and those of
 * 8 and 16 hide the previous screen. Several end callbacks add a small bounce, and the last one
 * starts an endless one. Skip or the final image clears the queue, stops the bounce and opens
 * MainActivity.
 */
package com.jalmeren.funny.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.jalmeren.funny.BaseActivity;
import com.jalmeren.funny.R;
import com.jalmeren.funny.utils.SPUtils;
import com.jalmeren.funny.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/***
 * 第一次开启app时显示的引导页面
 */
public class Guide2Activity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds only the most recently started bounce animator; each startTranslationYAnim call
	 * overwrites it.
	 */
	private ObjectAnimator translationY;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_guide2;
	}

	@Override
	protected void setupViews() {
		rl_guide_view = (ViewGroup) findViewById(R.id.rl_guide_view);
	}

	/**
	 * Set in setupViews and read by initData, so setupViews has to run before initialized.
	 */
	private ViewGroup rl_guide_view;

	@Override
	protected void initialized() {
		//右上角的跳过的点击事件
		findViewById(R.id.iv_skip).setOnClickListener(this);
		//点击后同样进入主页面
		findViewById(R.id.guide3_iv7).setOnClickListener(this);
		// anims must be filled before the first message arrives, which is why initData runs before
		// anything is queued.
		initData();//初始化数据
		//设置动画的定时发送
		handler.sendEmptyMessageDelayed(0, 350);
		// Delays are measured from this call, e.g. view 0 starts at 350 ms and view 7 at 4100 ms.
		handler.sendEmptyMessageDelayed(1, 1150);
		handler.sendEmptyMessageDelayed(2, 1900);
		handler.sendEmptyMessageDelayed(3, 2600);
		handler.sendEmptyMessageDelayed(4, 3050);

		handler.sendEmptyMessageDelayed(5, 3450);
		handler.sendEmptyMessageDelayed(6, 3800);
		handler.sendEmptyMessageDelayed(7, 4100);
	}

	private List<Anim> anims = new ArrayList<>();//动画集合
	//显示动画的定时器
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// msg.what is used directly as the list index, so every queued number must be below
			// anims.size(), which is 24.
			Anim anim = anims.get(msg.what);
			startAnim(anim.view, anim.time, anim.propertyName, anim.startCall, anim.endCall, anim.from, anim.to);//启动动画
			return false;
		}
	});

	//引导页中的所有元素(view)集合
	private List<View> views = new ArrayList<>();

	//初始化所有view以及动画
	private void initData() {
		// The child order in the layout decides which view each anim targets; views.get(23) needs
		// at least 24 children.
		for (int i = 0; i < rl_guide_view.getChildCount(); i++) {
			views.add(rl_guide_view.getChildAt(i));
		}

		// Each view slides from its start offset to 0 on the named axis: translationY 100 to 0
		// moves it up 100 pixels into place, translationX 300 to 0 moves it left, and -150 to 0
		// moves it right.
		anims.add(new Anim(views.get(0), 500, "translationY", 100, 0, null, null));//上移
		anims.add(new Anim(views.get(1), 300, "translationY", 100, 0, null, null));//上移
		anims.add(new Anim(views.get(2), 300, "translationX", 300, 0, null, null));//左移

		anims.add(new Anim(views.get(3), 300, "translationY", 100, 0, null, null));//上移
		anims.add(new Anim(views.get(4), 300, "translationY", 100, 0, null, null));//上移
		anims.add(new Anim(views.get(5), 200, "translationX", -150, 0, null, null));//右移
		anims.add(new Anim(views.get(6), 200, "translationY", 100, 0, null, null));//上移
		anims.add(new Anim(views.get(7), 300, "translationY", 100, 0, new Runnable() {
			@Override
			public void run() {
				//显示下面第二屏的绘制的定时器
				handler.sendEmptyMessageDelayed(8, 1000);
				handler.sendEmptyMessageDelayed(9, 1350);
				handler.sendEmptyMessageDelayed(10, 1680);
				handler.sendEmptyMessageDelayed(11, 1980);
				handler.sendEmptyMessageDelayed(12, 2260);
				handler.sendEmptyMessageDelayed(13, 2520);
				handler.sendEmptyMessageDelayed(14, 2760);
				handler.sendEmptyMessageDelayed(15, 3000);
			}
		}, null));//上移

		anims.add(new Anim(views.get(8), 500, "translationY", 100, 0, new Runnable() {
			@Override
			public void run() {
				//隐藏上面的第一屏幕中的元素
				for (int i = 0; i < 8; i++) {
					views.get(i).setVisibility(View.GONE);
				}
			}
		}, null));//上移
		anims.add(new Anim(views.get(9), 250, "translationY", 100, 0, null, null));//上移
		anims.add(new Anim(views.get(10), 250, "translationX", 300, 0, null, null));//左移
		anims.add(new Anim(views.get(11), 320, "translationY", 100, 0, null, null));//上移
		anims.add(new Anim(views.get(12), 200, "translationY", 300, 0, null, new Runnable() {
			@Override
			public void run() {
				// A repeat count of 1 plays the 0→10→0 dip twice in all.
				startTranslationYAnim(views.get(12), 1, 200, 0, 10, 0);//跳动一次
			}
		}));//上移
		anims.add(new Anim(views.get(13), 200, "translationX", 300, 0, null, new Runnable() {
			@Override
			public void run() {
				startTranslationYAnim(views.get(13), 1, 190, 0, 10, 0);//跳动一次
			}
		}));//左移
		anims.add(new Anim(views.get(14), 180, "translationY", 100, 0, null, null));//上移
		anims.add(new Anim(views.get(15), 150, "translationY", 100, 0, new Runnable() {
			@Override
			public void run() {
				//显示第三屏的绘制的定时器
				handler.sendEmptyMessageDelayed(16, 1300);
				handler.sendEmptyMessageDelayed(17, 1520);
				handler.sendEmptyMessageDelayed(18, 1770);
				handler.sendEmptyMessageDelayed(19, 2070);
				handler.sendEmptyMessageDelayed(20, 2470);
				handler.sendEmptyMessageDelayed(21, 2920);
				handler.sendEmptyMessageDelayed(22, 3470);
				handler.sendEmptyMessageDelayed(23, 4020);
			}
		}, null));//上移

		anims.add(new Anim(views.get(16), 300, "translationY", 100, 0, new Runnable() {
			@Override
			public void run() {
				//隐藏第二屏中的元素
				for (int i = 8; i < 16; i++) {
					views.get(i).setVisibility(View.GONE);
				}
			}
		}, null));//上移
		anims.add(new Anim(views.get(17), 300, "translationY", 100, 0, null, new Runnable() {
			@Override
			public void run() {
				startTranslationYAnim(views.get(17), 1, 300, 0, 10, 0);//跳动一次
			}
		}));//上移
		anims.add(new Anim(views.get(18), 200, "translationX", 300, 0, null, new Runnable() {
			@Override
			public void run() {
				startTranslationYAnim(views.get(18), 1, 300, 0, 10, 0);//跳动一次
			}
		}));//左移
		anims.add(new Anim(views.get(19), 100, "translationY", 100, 0, null, new Runnable() {
			@Override
			public void run() {
				startTranslationYAnim(views.get(19), 1, 300, 0, 10, 0);//跳动一次
			}
		}));//上移
		anims.add(new Anim(views.get(20), 200, "translationY", 100, 0, null, null));//上移
		anims.add(new Anim(views.get(21), 200, "translationX", 100, 0, null, new Runnable() {
			@Override
			public void run() {
				startTranslationYAnim(views.get(21), 1, 300, 0, 10, 0);//跳动一次
			}
		}));//左移
			anims.add(new Anim(views.get(22), 300, "translationY", 200, 0, null, null));//上移
			anims.add(new Anim(views.get(23), 300, "translationY", 200, 0, null, new Runnable() {
				@Override
			public void run() {
				// This bounce 0→-100→0 repeats until cancelled. As the last one started, it is
				// what onClick cancels.
				startTranslationYAnim(views.get(23), ValueAnimator.INFINITE, 800, 0, -100, 0);//跳动无限次
			}
		}));//上移
	}

	@Override
	public void onClick(View v) {
		if (Utils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.iv_skip:
			case R.id.guide3_iv7:
				// Queued steps are dropped so no later animation, the endless bounce among them,
				// starts after leaving; only an animator that is still running needs cancelling.
				handler.removeCallbacksAndMessages(null);
				if (translationY != null && translationY.isRunning())
					translationY.cancel();
				goMain(); //跳转主页面
				break;
		}
	}

	//跳动式动画
	private void startTranslationYAnim(View view, int count, long time, float... values) {
		// The values give the path, e.g. 0, 10, 0 dips 10 pixels down and back; the repeat count
		// adds that many replays after the first, or loops with INFINITE. The animator is kept in
		// translationY so onClick can cancel it.
		translationY = ObjectAnimator.ofFloat(view, "translationY", values);
		translationY.setDuration(time);
		translationY.setInterpolator(new DecelerateInterpolator());
		translationY.setRepeatCount(count);
		translationY.start();
	}

	//普通动画
	private void startAnim(final View view, long time, String propertyName, final Runnable startCall, final Runnable endCall, float... values) {
		// values here are the Anim's from and to pair.
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, propertyName, values);
		animator.setDuration(time);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				// The start callback runs before the view is made visible; the handler was created
				// on the main thread, so runOnUiThread executes these callbacks directly there.
				if (startCall != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startCall.run();
						}
					});
				}
				// Each view is set VISIBLE as its animation starts, so it shows only when its turn
				// comes.
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (endCall != null)
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							endCall.run();
						}
					});
			}
		});
		animator.start();
	}

	//跳转到主页面
	private void goMain() {
		// Setting is_first_open to false marks the guide as shown; MainActivity receives
		// need_guide=true in the bundle.
		SPUtils.getInstance(this).put("is_first_open", false);
		Bundle bundle = new Bundle();
		bundle.putBoolean("need_guide",true);
		startActivity(MainActivity.class,bundle);
		overridePendingTransition(R.anim.no_move,R.anim.push_left_out);
		// finish takes this guide off the back stack, so going back from the main page does not
		// return here.
		finish();
	}


	//存储动画或者定时器信息用的
	class Anim {
		/**
		 * One scheduled step: target view, duration in ms, animated property, start and end
		 * values, and optional callbacks for the animation's start and end.
		 */
		View view;
		long time;
		String propertyName;
		float from;
		float to;
		Runnable startCall;
		Runnable endCall;

		Anim(View view, long time, String propertyName, float from, float to, Runnable startCall, Runnable endCall) {
			this.view = view;
			this.time = time;
			this.propertyName = propertyName;
			this.from = from;
			this.to = to;
			this.startCall = startCall;
			this.endCall = endCall;
		}
	}

}
