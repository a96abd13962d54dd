/*
 * Acts as a launch screen that posts a task on each resume; the task opens the multiplayer or the
 * single-player main activity, chosen through ConfigManager, and then finishes itself. A pause
 * before the task runs removes it, and the next resume posts a fresh one.
 */
package com.telvevel.logocore.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import app.core2.Logger;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.views.multiplayer.MPMainActivity;

/**
 * Launch activity that forwards to the main activity of the
 * configured mode and then finishes.
 */
public class SplashActivity extends FragmentActivity {
	
	private class NavigateRunnable implements Runnable {
		@Override
		public void run() {
			// The mode is read when the task runs, not when it is posted.
			Class<?> cls = ConfigManager.getInstance().isMultiplayerStandaloneMode() ? MPMainActivity.class : MainActivity.class;
			Intent intent = new Intent(SplashActivity.this, cls);
			
			// Clear-top with single-top reuses an instance already in the task and delivers the
			// intent to its onNewIntent, instead of creating another instance.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			startActivity(intent);
			finish();
		}
	}
	
	private Handler handler;
	private Runnable navigateTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		Logger.debug("TestLaunchMode", "SplashActivity onCreate " + this);
		Logger.debug("TestLaunchMode", "SplashActivity task id: " + getTaskId());

		// hide status bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Logger.debug("TestLaunchMode", "SplashActivity onDestroy " + this);
		Logger.debug("TestLaunchMode", "SplashActivity A task id: " + getTaskId());
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// handler is first set in onResume, and onPause always follows onResume, so it is not null
		// here.
		handler.removeCallbacks(navigateTask);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Logger.debug("TestLaunchMode", "SplashActivity onResume " + this);
		Logger.debug("TestLaunchMode", "SplashActivity A task id: " + getTaskId());
		
		handler = new Handler();
		navigateTask = new NavigateRunnable();
		handler.post(navigateTask);
	}
}
