/*
 * Hands a background scan result to the thread of the given Handler by posting a
 * ScanResultRunnable, keeping the fragment for that runnable to use.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

// ホームフォルダ設定結果報告用クラス（引数付き）
class ScanResultHandler extends HandlerTask {
	final HomeDirectoryFragment fragment;
	ScanResultHandler(HomeDirectoryFragment f, Handler handler) {
		super(handler);
		fragment = f;
	}
	@Override
	public void execute(Handler handler, Object... result) {
		handler.post(new ScanResultRunnable(this, result));
	}
}
