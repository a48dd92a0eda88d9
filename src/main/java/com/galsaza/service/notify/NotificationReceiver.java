/*
 * Handles the button actions of the app's notification, matching each by its action string. One
 * action brings the app back to the front, and three drive play/pause, previous and next on the
 * current device. The last finishes all activities and exits the app. Any other action is ignored.
 */
package com.galsaza.service.notify;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galsaza.app.Splash2Activity;
import com.galsaza.app.WAApplication;
import com.galsaza.app.ActivityStack;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.service.DeviceService;

import java.util.List;

import logging.Logger2;

public class NotificationReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if(action.equals("com.galsaza.service.ACTION_BACKUP_APP"))
		{
            Logger2.e("MUZO-UI","点击了返回应用");
			// Scans up to 100 running tasks for the first whose top activity belongs to this
			// package and relaunches that activity class. NEW_TASK is needed because a receiver's
			// context is not an activity, and SINGLE_TOP reuses the instance when it is already on
			// top.
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTask = am.getRunningTasks(100);
            if(runningTask == null){
                return;
            }
            for(ActivityManager.RunningTaskInfo task: runningTask){
                if(task.topActivity.getPackageName().equals(context.getPackageName())){
                    try {
                        Intent i = new Intent(context,Class.forName(task.topActivity.getClassName()));
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The method returns after the first match even when the class could not be
                    // loaded, so the splash screen starts only when no task of this app was found.
                    return;
                }
            }
            Intent i = new Intent(context, Splash2Activity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		
		else if(action.equals("com.galsaza.service.ACTION_PLAY_BUTTON"))
		{
			Logger2.e("MUZO-UI","点击了播放暂停");
			DeviceService service = WAApplication.instance.getCurrentDeviceProvider();
			if (service == null) return;
			// The current speaker pauses while it plays and plays otherwise; the expected state is kept until it reports.
			DeviceInfoExt ext = WAApplication.instance.currentDevice.devInfoExt;
			if ("PLAYING".equals(ext.getDlnaPlayStatus())) {
				service.pause();
				ext.setDlnaPlayStatusByLocal("PAUSED_PLAYBACK");
			} else {
				service.play();
				ext.setDlnaPlayStatusByLocal("PLAYING");
			}
		}
		
		else if(action.equals("com.galsaza.service.ACTION_PLAY_PREVIOUS"))
		{
			Logger2.e("MUZO-UI","点击了上一曲");
			DeviceService service = WAApplication.instance.getCurrentDeviceProvider();
			// Previous and next do nothing when no device provider is current.
			if (service != null) service.previous();
		}
		
		else if(action.equals("com.galsaza.service.ACTION_PLAY_NEXT"))
		{
			Logger2.e("MUZO-UI","点击了下一曲");
			DeviceService service = WAApplication.instance.getCurrentDeviceProvider();
			if (service != null) service.next();
		}
		
		else if(action.equals("com.galsaza.service.ACTION_CLOSE_APP"))
		{
			// Activities are finished first, then the application's termination hook runs, and
			// only then does the app exit.
			ActivityStack.getInstance().finishAll();
			WAApplication.instance.onAppTerminate();
			WAApplication.instance.exitApp();		
		}
	}
}
