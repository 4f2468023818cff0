/*
 * Maps the running Android API level to a step: 3 from API 29, 2 from 23 through 28, and 1 below
 * 23.
 */
package com.fenrolin.manyou.utils.commonutil;

import android.os.Build;

public class VersionUtil {
	/**
	 * 根据系统版本返回对应的级别
	 */
	public static int getVersionStep() {
		int step;
		if (Build.VERSION.SDK_INT >= 29) {
			step = 3;
		} else if (Build.VERSION.SDK_INT >= 23) {
			step = 2;
		} else {
			step = 1;
		}
		return step;
	}

}
