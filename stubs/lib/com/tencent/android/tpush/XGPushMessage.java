// Part of the XG push stand-in (see XGPush): one message received by the device.
package com.tencent.android.tpush;

public class XGPushMessage {

	private final String title;
	private final String content;
	private final long time;

	XGPushMessage(String title, String content, long time) {
		this.title = title;
		this.content = content;
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	/** When it arrived, in milliseconds since 1970. */
	public long getTime() {
		return time;
	}
}
