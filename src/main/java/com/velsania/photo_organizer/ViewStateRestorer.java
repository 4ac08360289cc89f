/*
 * Finishes a folder operation on the album list. It closes the wait dialog, releases the
 * orientation lock back to DEFAULT_ORIENTATION, saves each album list's scroll position, and
 * rebuilds the lists. Scroll state is saved before ALBUM_INFO is removed, because the album paths
 * come from it.
 */
package com.velsania.photo_organizer;

import android.widget.ListView;

import com.velsania.library.dialogs.UtilityDialogFragment;

import java.util.ArrayList;

class ViewStateRestorer implements Runnable {
    final ViewStateCallback owner;


    ViewStateRestorer(ViewStateCallback owner) {
        this.owner = owner;
    }


    @Override
    public void run() {
        //待機メッセージを閉じる
        try {
            ((UtilityDialogFragment)owner.owner.getFragmentManager().findFragmentByTag("WaitDialog")).dismiss();
        } catch (Exception e) {

        }

        // A NullPointerException, for example from a detached fragment with no activity, skips the
        // rest, including the rebuild.
        try {
            //画面の向き固定状態を解除する
            owner.owner.getArguments().putBoolean("ORIENTATION_LOCKED", false);
            owner.owner.getActivity().setRequestedOrientation(owner.owner.getArguments().getInt("DEFAULT_ORIENTATION"));

            //表示位置を保存する
            try {
                ArrayList paths;

                // Keys are indexed by album order; for example, the third album stores
                // LAST_TOP_POSITION2 and LAST_TOP_Y2.
                paths = ((PhotoLibraryStore)owner.owner.getArguments().getSerializable("ALBUM_INFO")).getPaths();
                for (int i=0; i<=paths.size()-1; i++) {
                    ListView listView;

                    listView = (ListView)owner.owner.albumViews.get(paths.get(i));
                    try {
                        owner.owner.getArguments().putInt("LAST_TOP_POSITION" + String.valueOf(i), listView.getFirstVisiblePosition());
                        // An empty list has no child 0, so its position is saved but its offset is
                        // not.
                        owner.owner.getArguments().putInt("LAST_TOP_Y" + String.valueOf(i), listView.getChildAt(0).getTop());
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {

            }

            // Clearing ALBUM_INFO makes showAlbumList() rebuild the album lists from scratch.
            owner.owner.getArguments().remove("ALBUM_INFO");
            owner.owner.showAlbumList();
        } catch (NullPointerException e) {

        }
    }
}
