/*
 * Handles taps, long presses and cover changes on the rows of one album's list. A tap hands the
 * folder and its cached MediaInfo from AlbumListFragment.pendingPaths to the hosting activity. A
 * long press builds a context menu whose items depend on whether the album is writable and hidden
 * from media, then shows it in a UtilityDialogFragment aimed at the fragment. Selecting a file
 * opens an image picker for a custom cover. Deselecting removes that cover and rebuilds the row's
 * thumbnail from the first cached item. Every fragment access goes through owner.parent.owner.
 */
package com.velsania.photo_organizer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.StringResources;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AlbumItemListener implements FileActionListener {
    /**
     * Album root paths known to the list builder. position picks this listener's album from them,
     * both for the path-prefix test and for finding its ListView in albumViews.
     */
    private final ArrayList albumPaths;
    private final int position;
    /**
     * Maps absolute folder paths to display titles. The long-press dialog takes its title from
     * here, and a missing key gives a null title.
     */
    private final HashMap titles;
    final BuildAlbumListRunnable owner;


    AlbumItemListener(BuildAlbumListRunnable owner, ArrayList albumPaths, int position, HashMap titles) {
        this.owner = owner;
        this.albumPaths = albumPaths;
        this.position = position;
        this.titles = titles;
    }


    @Override
    public void onItemClick(View v, File parent) {
        try {
            //リスナーに結果を返す
            owner.parent.owner.cancelLoads();
            // A null parent stands for the all-other-media row and is looked up under the
            // "ALL_OTHER_MEDIA" key; a key that is not cached passes null info.
            owner.parent.owner.getArguments().remove("SCAN_ALL");
            ((FileProcessCallback)owner.parent.owner.getActivity()).onFileProcessed(parent, (MediaInfo)AlbumListFragment.pendingPaths.get(parent != null ? parent.getAbsolutePath() : "ALL_OTHER_MEDIA"));
        } catch (ClassCastException e) {
            // The activity must implement FileProcessCallback; a failed cast is rethrown with the
            // activity's name in the message.
            throw new ClassCastException(owner.parent.owner.getActivity().toString() + " must implement OnAlbumSelectedListener");
        }
    }


    @Override
    public void onFileSelected(File target) {
        final Intent intent;

        //装飾画像選択画面を表示する
        owner.parent.owner.pendingCoverPath = target.getAbsolutePath();
        // The album path stays in pendingCoverPath while the picker runs, and it is cleared again
        // below when no app can pick images, so no stale path is left behind.
        intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        try {
            // The picker's result is delivered to the fragment under request code 10.
            owner.parent.owner.startActivityForResult(intent, 10);
        } catch (ActivityNotFoundException e) {
            owner.parent.owner.pendingCoverPath = null;
            Toast.makeText(owner.parent.owner.getActivity(), StringResources.message_common_application_not_found, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onFileDeselected(File target) {
        String path;

        path = target.getAbsolutePath();
        // Only albums with a stored cover path change. Context.deleteFile removes a file from the
        // app's private files by name, so only the name part of the stored cover path is passed.
        if (PhotoLibraryStore.getAlbumCoverPath(owner.parent.owner.getActivity(), path) != null) {
            owner.parent.owner.getActivity().deleteFile(new File(PhotoLibraryStore.getAlbumCoverPath(owner.parent.owner.getActivity(), path)).getName());
            PhotoLibraryStore.removeAlbumCover(owner.parent.owner.getActivity(), path);

            Bitmap thumbnail;

            thumbnail = null;
            // A fallback thumbnail is built only when the album's MediaInfo is cached and has at
            // least one visible item, and then only from item 0.
            if (AlbumListFragment.pendingPaths.containsKey(path) == true && ((MediaInfo)AlbumListFragment.pendingPaths.get(path)).getVisibleCount() != 0) {
                float orientation;

                orientation = 0f;
                try {
                    // Item 0's description is read as a rotation in degrees; for example, "90"
                    // turns the bitmap a quarter turn, and text that cannot be parsed means no
                    // rotation.
                    orientation = Float.parseFloat(((MediaInfo)AlbumListFragment.pendingPaths.get(path)).getDescription(0));
                } catch (Exception e) {
                    orientation = 0f;
                }

                Matrix matrix;
                boolean loop;

                matrix = new Matrix();
                matrix.postRotate(orientation);

                // Loading is tried only for a local item and only while the fragment class reports
                // itself active. Every branch of the body sets loop to false, so the body runs at
                // most once.
                loop = ((MediaInfo)AlbumListFragment.pendingPaths.get(path)).isLocal(0);
                // Stops after OutOfMemoryError and leaves the row without a new thumbnail; a null
                // thumbnail ends the loop through the NullPointerException branch. Items that are
                // not local are never loaded.
                while (loop == true && AlbumListFragment.active == true) {
                    try {
                        // Loads a thumbnail for item 0's path and caption through the media
                        // database helper; a rotated copy replaces it only when orientation is
                        // nonzero.
                        thumbnail =  MainActivity.getDatabaseHelper(owner.parent.owner.getActivity()).loadThumbnail(owner.parent.owner.getActivity().getApplicationContext(), ((MediaInfo)AlbumListFragment.pendingPaths.get(path)).getPath(0), ((MediaInfo)AlbumListFragment.pendingPaths.get(path)).getCaption(0), true);
                        if (orientation != 0f) {
                            thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
                        }

                        loop = false;
                    } catch (NullPointerException e) {
                        loop = false;
                    } catch (OutOfMemoryError e) {
                        loop = false;
                    }
                }
            }

            //表示画面を更新する
            if (thumbnail != null && thumbnail.getWidth() > 0 && thumbnail.getHeight() > 0) {
                ((PhotoAlbumAdapter)((ListView)owner.parent.owner.albumViews.get(albumPaths.get(position))).getAdapter()).cacheThumbnail(path, thumbnail);
            }
            ((ListView)owner.parent.owner.albumViews.get(albumPaths.get(position))).invalidateViews();
        }
    }


    @Override
    public boolean onItemLongClick(View v, File parent) {
        // A long press on the null row shows no menu: it sets SCAN_ALL, tells the activity with
        // null info and returns false.
        if (parent == null) {
            try {
                owner.parent.owner.getArguments().putBoolean("SCAN_ALL", true);
                ((FileProcessCallback)owner.parent.owner.getActivity()).onFileProcessed(parent, null);

                return(false);
            } catch (ClassCastException e) {
                throw new ClassCastException(owner.parent.owner.getActivity().toString() + " must implement OnAlbumSelectedListener");
            }
        } else if (parent.getAbsolutePath().startsWith((String)albumPaths.get(position) + File.separator) == false) {
            // Folders outside this album are rejected. Adding the separator to the prefix keeps a
            // sibling such as /x/DCIMold from matching the album /x/DCIM.
            return(false);
        }

        ArrayList<String> items;

        items = new ArrayList<String>();

        boolean isCustomAlbum;

        // A writable album gets the full menu and any other album gets only Copy; the
        // PhotoLibraryStore stored under ALBUM_INFO must be present at this point.
        isCustomAlbum = ((PhotoLibraryStore)owner.parent.owner.getArguments().getSerializable("ALBUM_INFO")).isPathWritable(owner.parent.owner.getActivity().getApplicationContext(), (String)albumPaths.get(position));

        //メニュー項目を選択肢リストに追加する
        if (isCustomAlbum == true) {
            items.add(owner.parent.owner.getString(StringResources.menu_common_rename));
        }
        // Item order is Rename, Move or Copy, then for writable albums an optional hidden-state
        // entry, Create sub-album, Exclude and Delete. A writable album therefore shows five or
        // six items, and any other album shows one.
        items.add(isCustomAlbum == true ? owner.parent.owner.getString(StringResources.menu_common_move) :owner.parent.owner.getString(android.R.string.copy));

        if (isCustomAlbum == true) {
            // An album hidden from media can be made normal again only when it is a hidden folder
            // that already has .nomedia; otherwise the secret option is offered.
            if (MediaFiles.isPathHiddenFromMedia(owner.parent.owner.getActivity(), parent.getAbsolutePath()) == true) {
                // Making the album normal is offered only when the folder is hidden and already
                // contains .nomedia; a hidden-from-media album that fails this test gets neither
                // hidden-state entry.
                if (parent.isHidden() == true && new File(parent.getAbsolutePath() + File.separator + ".nomedia").exists() == true) {
                    items.add(owner.parent.owner.getString(StringResources.menu_album_to_normal));
                }
            } else {
                items.add(owner.parent.owner.getString(StringResources.menu_album_to_seacret));
            }
            items.add(owner.parent.owner.getString(StringResources.menu_album_create_sub));
            items.add(owner.parent.owner.getString(StringResources.menu_album_to_exclude));
            items.add(owner.parent.owner.getString(StringResources.menu_common_delete));
        }

        owner.parent.owner.deletePending = false;

        UtilityDialogFragment dialog;

        List<Map<String, String>> values;

        values = new ArrayList<Map<String, String>>();
        // Builds one single-key map per item, used by the SimpleAdapter fallback when no dialog
        // item layout is found.
        for (int i=0; i<=items.size()-1; i++) {
            Map<String, String> value;

            value = new HashMap<String, String>();
            value.put("item", items.get(i));
            values.add((Map)value);
        }

        BaseAdapter adapter;
        int resourceId;
        int itemLayoutId;

        // Layout used by the SimpleAdapter fallback: simple_list_item_1 from API 11,
        // select_dialog_item below that.
        resourceId = Build.VERSION.SDK_INT >= 11 ? android.R.layout.simple_list_item_1 : android.R.layout.select_dialog_item;

        //別の方法でダイアログリストの項目レイアウトを取り出す
        itemLayoutId = 0;
        // On API 11 and up, the theme's AlertDialog list item layout is read from the internal
        // styleable arrays by reflection, with select_dialog_item as the default; any failure
        // leaves itemLayoutId at 0.
        if (Build.VERSION.SDK_INT >= 11) {
            TypedArray array;

            array = null;
            try {
                Field field1;

                field1 = owner.parent.owner.getActivity().getClassLoader().loadClass("com.android.internal.R$styleable").getDeclaredField("AlertDialog");
                field1.setAccessible(true);

                Field field2;

                field2 = owner.parent.owner.getActivity().getClassLoader().loadClass("com.android.internal.R$styleable").getDeclaredField("AlertDialog_listItemLayout");
                field2.setAccessible(true);

                array = owner.parent.owner.getActivity().obtainStyledAttributes(null, (int[])field1.get(null), owner.parent.owner.getResources().getIdentifier("alertDialogStyle", "attr", "android"), 0);
                itemLayoutId = array.getResourceId((Integer)field2.get(null), owner.parent.owner.getResources().getIdentifier("select_dialog_item", "layout", "android"));
            } catch (Exception e) {

            } finally {
                try {
                    // array is still null when reflection fails early, and the resulting
                    // NullPointerException from recycle is swallowed here.
                    array.recycle();
                } catch (Exception e) {

                }
            }
        } else {
            itemLayoutId = android.R.layout.select_dialog_item;
        }
        // A found layout id selects an ArrayAdapter over the item strings; 0 selects the
        // SimpleAdapter over values.
        adapter = itemLayoutId > 0 ? new ArrayAdapter<String>(owner.parent.owner.getActivity().getApplicationContext(), itemLayoutId, android.R.id.text1, items.toArray(new String[0])) : new SimpleAdapter(owner.parent.owner.getActivity().getApplicationContext(), values, resourceId, new String[] {"item"}, new int[] {android.R.id.text1});

        //選択肢ダイアログを表示する
        Bundle data;

        data = new Bundle();
        data.putString("path", parent.getAbsolutePath());
        // The same item strings go into the dialog arguments under "item", next to the album path.
        data.putStringArray("item", items.toArray(new String[0]));
        data.putString("TITLE", (String)titles.get(parent.getAbsolutePath()));
        data.putInt("MODE", 1);
        data.putBoolean("CANCELED_ON_TOUCH_OUTSIDE", true);

        dialog = new UtilityDialogFragment();
        // The fragment becomes the dialog's target with request code 1041, so the dialog can
        // report the chosen item back to it.
        dialog.setTargetFragment(owner.parent.owner, 1041);
        dialog.setArguments(data);
        dialog.setAdapter(adapter);

        try {
            // show throws IllegalStateException once the activity's state has been saved; the long
            // press then returns false, and true is returned only when the dialog was shown.
            dialog.show(owner.parent.owner.getActivity().getSupportFragmentManager(), "ContextMenuDialog");
        } catch (IllegalStateException e) {
            return(false);
        }

        return(true);
    }
}
