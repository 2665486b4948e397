package com.tordelia.pupolar.app.welfare;

/**
 * 福利的回调
 */
public interface WelfareCallback {
	/**
	 * 完成
	 */
	public void onDone();
}
