/*
 * Runs a bound service that, from creation until destruction, runs ForegroundCheckTask every 200
 * ms on a Timer thread. Dialog opening, dialog closing and unbind work are sent through a Handler
 * as posted runnables. The Handler is built with the service object, so those runnables run on
 * that thread's looper, not on the timer thread. isAppOnForeground reports whether this package is
 * in front: it uses the running task list before Lollipop and process importance from Lollipop on.
 */
package com.xj.gamesir.floatwindow;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;
import java.util.Timer;

public class FloatWindowService extends Service {
	
	private MyBinder	binder = new MyBinder(this);
	ActivityManager activityManager;
	Handler	handler = new Handler();
	
	private Timer timer;

	public FloatWindowService() {
	}

	/**
	 * Checks whether this app's process is currently in the foreground or visible.
	 */
	static boolean isAppOnForeground(FloatWindowService service) {
		// Each call also stores the ActivityManager in the given service's field.
		service.activityManager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ComponentName topActivity = service.activityManager.getRunningTasks(1).get(0).topActivity;
			if (topActivity != null && service.getPackageName().equals(topActivity.getPackageName())) {
				return true;
			}
		} else {
			List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = service.activityManager.getRunningAppProcesses();
			if (runningAppProcesses != null) {
				for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
					// Only a process whose name equals the package name counts, so a separate
					// process with a colon suffix in its name never matches.
					if (info.processName.equals(service.getPackageName())) {
						int importance = info.importance;
						if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
								|| importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
							return true;
						}
					}
				}
				return false;
			}
		}
		return false;
	}
	
	public void closeDialog(){
		// Posting lets the timer thread or any other thread call this, because the runnable runs
		// on the Handler's looper.
		handler.post(new CloseDialogRunnable(this));
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		if(binder != null){
			return binder; 
		}else{
			return null;
		}
	}
	@Override
	public void onCreate() {
		super.onCreate();
		if (timer == null) {
			timer = new Timer();
			// Delay 0 runs the first check at once. The null check keeps a second onCreate from
			// adding another schedule.
			timer.scheduleAtFixedRate(new ForegroundCheckTask(this), 0, 200);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
		timer = null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		handler.post(new UnbindRunnable(this));
		// The default super call returns false, so the system does not call onRebind for later
		// binds.
		return super.onUnbind(intent);
	}
	
	public void openDialog(){
		handler.post(new OpenDialogRunnable(this));
	}
	
}
