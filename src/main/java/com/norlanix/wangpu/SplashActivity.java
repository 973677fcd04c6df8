/*
 * Shows the splash layout, then after 3000 ms opens the main screen if auto login is on, or the
 * login screen otherwise, and finishes itself in both cases. ImageCropTool's local folder is
 * created at once, before either delayed switch runs.
 */
package com.norlanix.wangpu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.norlanix.wangpu.model.User;
import com.norlanix.wangpu.util.ImageCropTool;

//欢迎界面
public class SplashActivity extends Activity {
	/**
	 * Set only inside the delayed runnables, just before the activity starts.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		//根据是否自动登录来跳转到不同Activity
		if(User.isAutoLogin(this)){
			startMainActivity();
		} else {
			startLoginActivity();
		}
		
		// Runs whichever branch was taken and does not wait for the delay.
		ImageCropTool.createLocalFolder(this);
	}


	/**
	 * 延迟3秒，并跳转到主界面
	 */
	private void startMainActivity() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Back during the wait has finished the splash; the app then stays closed.
				if (isFinishing()) return;
				intent=new Intent(SplashActivity.this,MainActivity.class);
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				SplashActivity.this.finish();
			}
		}, 3000); 
	}
	/**
	 * 延迟3秒，并跳转到登录界面
	 */
	private void startLoginActivity() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) return;
				// Unlike the main-screen path, no slide transition is set here, so the login
				// screen opens with the default animation.
				intent=new Intent(SplashActivity.this,LoginActivity.class);
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();
			}
		}, 3000); 
	}
}
