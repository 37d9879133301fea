// Stand-in for the Baidu usage-statistics SDK (a device-side service that can't be had here).
package com.baidu.mobstat;

public enum SendStrategyEnum {
	APP_START
}
