/*
 * Collects a feedback text and an optional contact, validates both, and sends them with device
 * details and a digest to the server through HttpMgr. onCreate builds a full-screen window, wires
 * the two text watchers that show or hide a label beside each field, and makes taps on the
 * background clear focus and hide the keyboard. Submit and cancel both pass through a fast-click
 * guard. Submit runs checkContentOK first and only then builds the request; its success or failure
 * callback is moved to the main thread to show a toast.
 */
package com.jalmeren.funny.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.jalmeren.funny.R;
import com.jalmeren.funny.manager.HttpMgr;
import com.jalmeren.funny.utils.DeviceUtil;
import com.jalmeren.funny.utils.Logs;
import com.jalmeren.funny.utils.MD5;
import com.jalmeren.funny.utils.Utils;
import com.jalmeren.funny.view.TipsToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 反馈页面
 */
public class FeedbackActivity extends Activity implements View.OnClickListener{

	private EditText et_content; //填写建议的控件
	private EditText et_contact; //填写联系方式的控件
	
	/**
	 * Root layout that takes focus away from both fields when the user touches empty space.
	 */
	private ViewGroup parent;
	
	/****
	 * 创建并初始化页面
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView below, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Utils.requestWindowFeature(this);
		//窗口外的触摸事件传递给后面的窗口
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,   
		                     WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);  
		setContentView(R.layout.activity_feedback);
		et_content = (EditText) findViewById(R.id.et_content);
		et_contact = (EditText) findViewById(R.id.et_contact);
		//x键
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		TextView tv_contact = (TextView) findViewById(R.id.tv_contact);
		TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		Button btn_submit = (Button) findViewById(R.id.btn_submit);
		//设置取消和提交按钮的点击事件
		tv_cancel.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		// Focus is cleared here and then taken by parent below, so neither input starts focused
		// when the page opens.
		et_content.clearFocus();
		et_contact.clearFocus();
		//输入框内容变换的监听
		et_content.addTextChangedListener(new EditChangedListener(et_content,tv_content));
		et_contact.addTextChangedListener(new EditChangedListener(et_contact,tv_contact));
		//点击空白处时取走输入框焦点并隐藏软键盘
		parent = (ViewGroup) findViewById(R.id.parent);
		parent.setFocusable(true);
		parent.setFocusableInTouchMode(true);
		parent.requestFocus();
		// Requesting focus on every touch pulls it away from whichever field had it; returning
		// false leaves the event unconsumed so other handling still runs.
		parent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				parent.setFocusable(true);
				parent.setFocusableInTouchMode(true);
				parent.requestFocus();
				Utils.hideInputWindow(FeedbackActivity.this,v);
				return false;
			}
		});
		
		//调节窗口位置大小
		Window win = getWindow();
		// Clearing the decor padding and forcing MATCH_PARENT with centred gravity makes the
		// window fill the screen.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;
		win.setAttributes(lp);
	}
	
	/***
	 * 文本内容变化监听器
	 */
	private class EditChangedListener implements TextWatcher {
	    /**
	     * The field being watched, and the label whose visibility follows that field's length.
	     */
	    EditText editText;
	    TextView textView;

	    EditChangedListener(EditText editText, TextView textView) {
	        this.editText = editText;
	        this.textView = textView;
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	        // Called before and after each edit; here the length is still the old one, and
	        // afterTextChanged then sets the final state, e.g. deleting the last character leaves
	        // the label GONE.
	        changeView();
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	        
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
	        changeView();
	    }

	    private void changeView() {
	        // The label is GONE when the field is empty and VISIBLE otherwise.
	        if (editText.length() == 0) {
	            textView.setVisibility(View.GONE);
	        } else {
	            textView.setVisibility(View.VISIBLE);
	        }
	    }
	}

	@Override
	public void onClick(View v) {
		// When Utils.isFastClick reports true the tap is dropped, so neither cancel nor submit
		// runs for it.
		if (Utils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_cancel: //取消
			back();
			break;

		case R.id.btn_submit: //提交
			submit();
			break;
		}
	}

	//显示吐司
	private void showTips(String msg){
		// Short toast at the bottom of the screen, used for every validation and result message.
		TipsToast toast = TipsToast.makeText(this,msg,Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM,0,0);
		toast.show();
	}
	
	/***
	 * 提交反馈信息
	 */
	private void submit() {
		// 进行校验
		if (checkContentOK()) {
			String content = et_content.getText().toString();//内容
			String contact = et_contact.getText().toString();//联系方式
			String device_info = DeviceUtil.getDeviceInfo(this); //手机信息
			String fduid = DeviceUtil.getUniqueId(this); //手机的唯一id
			Map<String,String> map = new HashMap<>();
			map.put("content",content);
			map.put("contact",contact);
			map.put("device_info",device_info);
			map.put("fduid",fduid);
			// The digest covers "feedback", then content, contact, device info, id and a fixed
			// suffix, in that order; changing any value or the order yields a different xcode.
			map.put("xcode",MD5.md5("feedback"+content+contact+device_info+fduid+ "YOUR_FEEDBACK_SALT"));
			//访问网络，发送反馈信息
			HttpMgr.getManager(FeedbackActivity.this).sendFeedBack(map, new Runnable() {
				// On success the toast is shown and the page closes; on failure below the page
				// stays open with the typed text kept.
				@Override
				public void run() {
					//成功回调的线程代码，因为涉及到吐司，所以要切到主线程
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showTips(getString(R.string.advice_submit_success));
							finish();
						}
					});
				}
			},new Runnable() {
				@Override
				public void run() {
					//失败回调的线程代码，因为涉及到吐司，所以要切到主线程
					runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Failure only logs and shows a toast, leaving the page open so the user
						// can submit again.
						Logs.e("feedback error!!!");
						showTips(getString(R.string.advice_submit_fail));
					}
				});
				}
			});
		}
	}
	/***
	 * 校验内容是否正确
	 * @return
	 */
	private boolean checkContentOK(){
		// Checks run in order and only the first failing one shows a tip; content made only of
		// spaces counts as empty.
		if(TextUtils.isEmpty(et_content.getText().toString().trim())){
			showTips(getString(R.string.advice_content_empty_tip));
		}else if(!Utils.isNetworkConnected(FeedbackActivity.this)){
			// An offline device gets the same message as a failed submission.
			showTips(getString(R.string.advice_submit_fail));
		}else if(et_content.getText().toString().length()>300){
			// Length is measured on the untrimmed text: 300 characters pass, 301 fail.
			showTips(getString(R.string.advice_content_too_long_tip));
		}else if(!TextUtils.isEmpty(et_contact.getText().toString().trim())&&et_contact.getText().toString().length()>20){
			// Contact is optional; a blank one passes whatever its length, while a non-blank one
			// over 20 untrimmed characters is rejected.
			showTips(getString(R.string.advice_contant_too_long_tip));
		}else{
			return true;
		}
		// Reached only when one of the branches above has shown a tip.
		return false;
	}
	/**
	 * 点击返回
	 * **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through back, so the default handling never runs for
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//返回前一页面
	private void back(){
		finish();
	}

	//生命周期中进行百度统计
	@Override	protected void onResume() {
		// StatService.onResume and StatService.onPause are paired across the lifecycle to mark
		// when this page is shown and hidden.
		super.onResume();
		//百度统计记录页面开始
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//百度统计记录页面关闭
		StatService.onPause(this);
	}
}
