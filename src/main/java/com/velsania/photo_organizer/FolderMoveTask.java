/*
 * Moves an album folder and carries its app-side state to the new location. Before moving, it
 * records the media paths under both the old and new roots, plus the folder's modified time, sort
 * order and cover path, all keyed by the old path. After a successful move it deletes the old
 * folder and restores the time. It also re-keys the cached MediaInfo, excluded directories, sort
 * order, cover and thumbnail database entries, and sends MessageSequencer intents. On failure a
 * toast is posted; either way the callback is executed last on its own handler.
 */
package com.velsania.photo_organizer;

import android.content.Intent;

import com.velsania.library.tasks.HandlerTask;

import java.io.File;
import java.util.ArrayList;

class FolderMoveTask implements Runnable {
    private final File oldFolder;
    private final File newFolder;
    private final HandlerTask callback;
    final AlbumListFragment owner;


    FolderMoveTask(AlbumListFragment owner, File oldFolder, File newFolder, HandlerTask callback) {
        this.owner = owner;
        this.oldFolder = oldFolder;
        this.newFolder = newFolder;
        this.callback = callback;
    }


    @Override
    public void run() {
        //old=移動元 new=移動先
        String oldPath;
        String newPath;

        oldPath = oldFolder.getAbsolutePath();

        newPath = null;
        if (oldPath != null) {
            // newPath joins the old folder's parent with newFolder's name, so old /s/A with new
            // /s/B gives /s/B. It equals newFolder's path only when both folders share a parent.
            newPath = new File(oldPath).getParent() + File.separator + newFolder.getName();
        }

        //旧ファイル名を取る
        ArrayList files;

        // Listed before the move because the old files are gone afterwards.
        files = MediaFiles.listMediaFiles(owner.getActivity(), oldFolder, true, -1);

        final String[] oldPathNames;

        oldPathNames = new String[files.size()];

        //新ファイル名を取る
        final String[] newPathNames;

        newPathNames = new String[files.size()];

        try {
            // Each file keeps its path relative to the old root; for example, /s/A/x/y.jpg gives
            // old /s/A/x/y.jpg and new /s/B/x/y.jpg. An exception stops the loop and leaves the
            // remaining slots null.
            for (int i=0; i<=files.size()-1; i++) {
                String newPath2;

                newPath2 = oldPath + File.separator + ((File)files.get(i)).getAbsolutePath().substring(oldFolder.getAbsolutePath().length() + 1);

                oldPathNames[i] = newPath2;

                newPath2 = newPath + File.separator + ((File)files.get(i)).getAbsolutePath().substring(oldFolder.getAbsolutePath().length() + 1);

                newPathNames[i] = newPath2;
            }
        } catch (Exception e) {

        }

        //フォルダーの状態を覚える
        long lastModified;

        // Clamped at zero because File.setLastModified rejects negative times.
        lastModified = Math.max(oldFolder.lastModified(), 0l);

        //旧並び順を取る
        int sortOrder;

        sortOrder = PhotoLibraryStore.getSortOrder(owner.getActivity(), oldFolder.getAbsolutePath());

        //旧カバー画像のパスを取る
        String oldCoverPath;

        oldCoverPath = PhotoLibraryStore.getAlbumCoverPath(owner.getActivity(), oldFolder.getAbsolutePath());

        //移動を実行する
        ArrayList excludeDirectories;

        excludeDirectories = PhotoLibraryStore.getExcludeDirectories(owner.getActivity(), true);

        // Success needs both a true result from moveFile and the new folder existing; the same
        // exclude list is passed to the move and to the delete that follows.
        if (MediaFiles.moveFile(owner.getActivity(), oldFolder, newFolder, excludeDirectories) == true && newFolder.exists() == true) {
            //不要になった旧フォルダーを消す
            MediaFiles.deleteFile(owner.getActivity(), oldFolder, excludeDirectories, true);

            //フォルダーの状態を復元する
            newFolder.setLastModified(lastModified);

            //ファイル情報のキャッシュの更新する
            MediaInfo info;

            String[] oldDates;
            String[] orientations;

            orientations = null;
            oldDates = null;
            info = (MediaInfo)AlbumListFragment.pendingPaths.get(oldFolder.getAbsolutePath());
            // Cache entries are re-keyed only when the old folder had a MediaInfo; otherwise
            // oldDates and orientations stay null and the scanner intents carry no times.
            if (info != null) {
                if (oldPath != null && newPath != null && info != null) {
                    oldDates = new String[oldPathNames.length];
                    orientations = new String[oldPathNames.length];
                    for (int i=0; i<=oldPathNames.length-1; i++) {
                        int index;

                        // When a lookup throws, the date becomes "0" and the orientation "-1.0"; a
                        // description that parses, such as "90", is stored as "90.0".
                        index = info.indexOf(oldPathNames[i]);

                        //ファイルの日付と向きを取る
                        try {
                            oldDates[i] = String.valueOf(info.getDate(index));
                        } catch (Exception e) {
                            oldDates[i] = "0";
                        }
                        try {
                            orientations[i] = String.valueOf(Float.parseFloat(info.getDescription(index)));
                        } catch (Exception e) {
                            orientations[i] = String.valueOf(-1.0F);
                        }
                    }
                }

                final MediaInfo info2;

                info2 = new MediaInfo(info.getFilterType());

                // Copies the first getVisibleCount entries into a fresh MediaInfo with the same
                // filter type, replacing every occurrence of the old folder path in each item
                // path, for example /s/A/x.jpg to /t/B/x.jpg.
                for (int j=0; j<=info.getVisibleCount()-1; j++) {
                    info2.add(info.getPath(j).replace(oldFolder.getAbsolutePath(), newFolder.getAbsolutePath()), info.getTitle(j), info.getCaption(j), info.getSize(j), info.getDate(j), info.getDescription(j), info.isLocal(j));
                }
                info.clear();
                ((MediaInfo)AlbumListFragment.pendingPaths.get(oldFolder.getAbsolutePath())).clear();
                AlbumListFragment.pendingPaths.remove(oldFolder.getAbsolutePath());
                AlbumListFragment.pendingPaths.put(newFolder.getAbsolutePath(), info2);
            }

            //除外対象フォルダーのパスを修正する
            ArrayList paths;

            paths = PhotoLibraryStore.getExcludeDirectories(owner.getActivity(), false);
            // Excluded paths at or under the old folder are re-rooted, and the added separator
            // keeps /s/AB from matching /s/A. For /s/A/sub the new entry is /t/B/sub; for /s/A
            // itself the substring is empty and /t/B/ is added. The entry removed each time is the
            // old folder's own path.
            for (int k=0; k<=paths.size()-1; k++) {
                if (((String)paths.get(k) + File.separator).startsWith(oldFolder.getAbsolutePath() + File.separator) == true) {
                    PhotoLibraryStore.removeExcludeDirectory(owner.getActivity(), oldFolder.getAbsolutePath());
                    PhotoLibraryStore.addExcludeDirectory(owner.getActivity(), newFolder.getAbsolutePath() + File.separator + ((String)paths.get(k)).substring(Math.min(((String)paths.get(k)).length(), oldFolder.getAbsolutePath().length() + 1)));
                }
            }

            //キャッシュを更新する
            PhotoLibraryStore.saveSortOrder(owner.getActivity(), newFolder.getAbsolutePath(), sortOrder);

            //カバー画像を更新する
            if (oldCoverPath != null) {
                // The cover image file stays where it is; only its record moves to the new
                // folder's key.
                PhotoLibraryStore.removeAlbumCover(owner.getActivity(), oldFolder.getAbsolutePath());
                PhotoLibraryStore.saveAlbumCover(owner.getActivity(), newFolder.getAbsolutePath(), oldCoverPath);
            }

            //サムネイル・キャッシュを更新する
            MainActivity.getDatabaseHelper(owner.getActivity()).moveEntries(MainActivity.openMediaDatabase(owner.getActivity()), oldFolder, newFolder);

            //メディアスキャナに変更を通知する
            if (oldPath != null && newPath != null) {
                // In a folder hidden from media only the old rows are removed (WHAT 2). Elsewhere a
                // move (WHAT 1), a removal, then a registration of the new paths (WHAT 0) are
                // sent, along with the saved dates and orientations.
                if (MediaFiles.isPathHiddenFromMedia(owner.getActivity(), newFolder.getAbsolutePath()) == true) {
                    Intent intent;

                    intent = new Intent(owner.getActivity().getApplicationContext(), MessageSequencer.class);
                    intent.putExtra("WHAT", 2);
                    intent.putExtra("FILE_PATH", oldPathNames);

                    owner.getActivity().startService(intent);
                } else {
                    //旧パスのファイルを除外する
                    Intent intent;

                    intent = new Intent(owner.getActivity().getApplicationContext(), MessageSequencer.class);
                    intent.putExtra("WHAT", 1);
                    intent.putExtra("OLD_FILE_PATH", oldPathNames);
                    intent.putExtra("NEW_FILE_PATH", newPathNames);
                    // Times and orientations are attached only when the cache supplied them.
                    if (oldDates != null && orientations != null) {
                        intent.putExtra("FILE_TIME", oldDates);
                        intent.putExtra("FILE_ORIENTATION", orientations);
                    }

                    owner.getActivity().startService(intent);

                    Intent intent2;

                    intent2 = new Intent(owner.getActivity().getApplicationContext(), MessageSequencer.class);
                    intent2.putExtra("WHAT", 2);
                    intent2.putExtra("FILE_PATH", oldPathNames);

                    owner.getActivity().startService(intent2);

                    //新パスのファイルを登録する
                    Intent intent3;

                    intent3 = new Intent(owner.getActivity().getApplicationContext(), MessageSequencer.class);
                    intent3.putExtra("WHAT", 0);
                    intent3.putExtra("FILE_PATH", newPathNames);
                    if (oldDates != null && orientations != null) {
                        intent3.putExtra("FILE_TIME", oldDates);
                        intent3.putExtra("FILE_ORIENTATION", orientations);
                    }

                    owner.getActivity().startService(intent3);
                }
            } else {
                try {
                    Intent intent;

                    intent = new Intent(owner.getActivity().getApplicationContext(), MessageSequencer.class);
                    intent.putExtra("WHAT", 6);

                    owner.getActivity().startService(intent);
                } catch (Exception e) {

                }
            }

            //旧フォルダーが0バイトなら削除する
            if (oldFolder.length() == 0l) {
                // The old folder gets one more delete, this time without exclusions, when it still
                // reports zero length.
                MediaFiles.deleteFile(owner.getActivity(), oldFolder, null, true);
            }
        } else {
            callback.getHandler().post(new FolderMoveFailedToast(this));
        }
        // Runs on both success and failure, so the caller's follow-up happens after every attempt.
        callback.execute(callback.getHandler(), null);
    }
}
