/*
 * Deletes an album folder together with its media. It then clears the folder's cached MediaInfo
 * and cover record and asks MessageSequencer to drop the deleted paths from the media store. On
 * failure an operation-failed toast is posted instead. The callback is executed afterwards in both
 * cases.
 */
package com.velsania.photo_organizer;

import android.content.Intent;

import com.velsania.library.tasks.HandlerTask;

import java.io.File;
import java.util.ArrayList;

class FolderDeleteTask implements Runnable {
    private final File folder;
    private final HandlerTask callback;
    final AlbumListFragment owner;


    FolderDeleteTask(AlbumListFragment owner, File folder, HandlerTask callback) {
        this.owner = owner;
        this.folder = folder;
        this.callback = callback;
    }


    @Override
    public void run() {
        String path;

        path = folder.getAbsolutePath();

        ArrayList files;

        // Media paths are gathered before deleting, because the files no longer exist afterwards.
        files = MediaFiles.listMediaFiles(owner.getActivity(), folder, true, -1);

        //削除したファイルのパスを取る
        final String[] pathNames;

        pathNames = new String[files.size()];

        try {
            for (int i=0; i<=files.size()-1; i++) {
                String newPath;

                // Rebuilds each path from the folder root plus its relative part; for example,
                // folder /a/b and file /a/b/c/d.jpg give /a/b/c/d.jpg. An exception stops the loop
                // and leaves the later slots null.
                newPath = path + File.separator + ((File)files.get(i)).getAbsolutePath().substring(folder.getAbsolutePath().length() + 1);

                pathNames[i] = newPath;
            }
        } catch (Exception e) {

        }

        if (MediaFiles.deleteFile(owner.getActivity(), folder, null, false) == true) {
            //キャッシュから削除する
            if (AlbumListFragment.pendingPaths.containsKey(folder.getAbsolutePath()) == true) {
                AlbumListFragment.pendingPaths.remove(folder.getAbsolutePath());
            }
            PhotoLibraryStore.removeAlbumCover(owner.getActivity(), folder.getAbsolutePath());

            //ミディア・スキャナから削除する
            if (path != null) {
                Intent intent;

                intent = new Intent(owner.getActivity().getApplicationContext(), MessageSequencer.class);
                intent.putExtra("WHAT", 2);
                intent.putExtra("FILE_PATH", pathNames);

                // WHAT 2 with FILE_PATH sends the removed paths to the service.
                owner.getActivity().startService(intent);
            } else {
                try {
                    Intent intent;

                    intent = new Intent(owner.getActivity().getApplicationContext(), MessageSequencer.class);
                    intent.putExtra("WHAT", 6);

                    owner.getActivity().startService(intent);
                } catch (Exception e) {

                }
            }
        } else {
            callback.getHandler().post(new FolderDeleteFailedToast(this));
        }
        callback.execute(callback.getHandler(), null);
    }
}
