package com.game.core;

import android.os.Environment;
import android.os.StatFs;

/**
 * Storage figures for the game, in bytes of the internal data partition.
 */
public class ApiForCocos2d {

	public static long freeSpace() {
		// Available bytes leave out blocks the system reserves, so they can be less than total
		// minus used.
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}

	public static long totalSpace() {
		return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
	}
}
