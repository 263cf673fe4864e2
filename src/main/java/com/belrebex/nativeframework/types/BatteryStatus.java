/*
 * Plain holder for charging state, charge level with its maximum, and low-power mode; only the
 * constructor assigns these package-private fields.
 */
package com.belrebex.nativeframework.types;

public class BatteryStatus
{
	public BatteryStatus(boolean isCharging, int level, int max, boolean lowPowerMode)
	{
		mIsCharging = isCharging;
		mLevel = level;
		mMax = max;
		mLowPowerMode = lowPowerMode;
	}
	
	boolean mIsCharging;
	boolean mLowPowerMode;
	int mLevel;
	int mMax;
}
