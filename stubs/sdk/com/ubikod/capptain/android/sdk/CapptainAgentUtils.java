/*
 * Stand-in for the Capptain SDK's CapptainAgentUtils (com.ubikod.capptain.android.sdk), which no
 * registry serves. The real SDK runs its service in a dedicated process named
 * "<package>:Capptain"; this tells whether the current process is that one.
 */
package com.ubikod.capptain.android.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class CapptainAgentUtils {

	public static boolean isInDedicatedCapptainProcess(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) return false;
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) return false;
		int pid = Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.pid == pid) {
				return info.processName != null && info.processName.endsWith(":Capptain");
			}
		}
		return false;
	}
}
