/*
 * Runs on the Handler's thread after a scan and closes the wait dialog first. If the scan returned
 * a path, it adds that path as a home directory, removes it from the exclude list, shows a toast
 * and refreshes the list. If not, it opens the directory selector so the user can pick one. Each
 * step is in its own try block, so one failing step does not stop the rest.
 */
package com.velsania.photo_organizer;

import android.os.Bundle;
import android.widget.Toast;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.StringResources;

// ホームフォルダ設定結果報告用クラス（コールバック先）
class ScanResultRunnable implements Runnable {
	final ScanResultHandler callback;
	private final Object[] result;
	ScanResultRunnable(ScanResultHandler cb, Object[] result) {
		this.callback = cb;
		this.result = result;
	}
	@Override
	public void run() {
		// 進捗ダイアログを閉じる
		try {
			// findFragmentByTag returns null if the dialog is already gone; the exception that
			// follows is swallowed.
			UtilityDialogFragment dialog = (UtilityDialogFragment) callback.fragment.getFragmentManager().findFragmentByTag("WaitDialog");
			dialog.dismiss();
		}
		catch (Exception e) {}

		// A null result or null first element means no directory was found.
		if(result != null && result[0] != null) {
			try {
				callback.fragment.homeDirectoryTable.addHomeDirectory((String) result[0]);
				AppPreferences.setHomeChecked(callback.fragment.getActivity(), false); 
			}
			catch(Exception e) {}
			try {
				PhotoLibraryStore.removeExcludeDirectory(callback.fragment.getActivity(), (String) result[0]);
			}
			catch(Exception e) {}
			// 処理結果をトーストで表示
			Toast.makeText(callback.fragment.getActivity(), callback.fragment.getString(StringResources.home_directory)+" : "+(String) result[0], Toast.LENGTH_LONG).show();
			// 読み直し
			callback.fragment.getArguments().remove("ALBUM_INFO");
			try {
				callback.fragment.refreshList();
			}
			catch(Exception e) {}
		}
		else {
			try {
				Bundle args = new Bundle();
				args.putString("TITLE", callback.fragment.getString(StringResources.home_directory));
				args.putString("BUTTON_POSITIVE", callback.fragment.getString(android.R.string.ok));
				args.putString("BUTTON_NEGATIVE", callback.fragment.getString(android.R.string.cancel));
				((MainActivity) callback.fragment.getActivity()).showDirectorySelector("Home", args, false);
			}
			catch(Exception e) {}
		}
	}
}
