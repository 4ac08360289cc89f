/*
 * Runs one step of building the album pager on the handler, and the argument array picks the step.
 * Null args clear saved scroll keys and dialogs, then rebuild the list. A Boolean first argument
 * creates or reuses one ListView per album path, selects the starting page and builds the storage
 * label row. An Integer first argument fills that album's list with a new PhotoAlbumAdapter. Each
 * step runs only while the token is active and still held in AlbumListFragment.albumPaths, and the
 * step for the last index restores scroll positions and starts loadAllAlbums.
 */
package com.velsania.photo_organizer;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.Colors;
import com.velsania.resources.Ids;
import com.velsania.resources.Layouts;
import com.velsania.resources.StringResources;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

class BuildAlbumListRunnable implements Runnable {

	// The enclosing Task
	final BuildAlbumListAction parent;

	// Targets
	private final Object[] args;
	private final ActiveToken token;
	private final PhotoLibraryStore albumInfo;
	private final UtilityDialogFragment waitDialog;

	/*package*/ BuildAlbumListRunnable(
		BuildAlbumListAction parent,
		Object[] args,
		ActiveToken token,
		UtilityDialogFragment waitDialog,
		PhotoLibraryStore albumInfo) {
		this.parent = parent;
		this.args = args;
		this.token = token;
		this.waitDialog = waitDialog;
		this.albumInfo = albumInfo;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		// One counter is reused by the key-clearing loop and by each later path loop.
		int i = 0;

		if (args == null) {

			// A stale token, inactive or no longer registered, makes this call do nothing.
			if (token.isActive() && AlbumListFragment.albumPaths.contains(token)) {

				// Remove last state information from the arguments.
				while (parent.owner.getArguments().containsKey("LAST_TOP_POSITION" + String.valueOf(i)) || parent.owner.getArguments().containsKey("LAST_TOP_Y" + String.valueOf(i))) {
					// Saved positions are stored in key pairs per album index. The loop walks i =
					// 0, 1, 2… and stops at the first index with neither key, so a gap ends the
					// cleanup. The finally keeps i advancing even if a remove throws.
					try {
						parent.owner.getArguments().remove("LAST_TOP_POSITION" + String.valueOf(i));
						parent.owner.getArguments().remove("LAST_TOP_Y" + String.valueOf(i));
					} finally {
						i = i + 1;
					}
				}

				// Close Wait Dialog.
				try {

					// Both the passed dialog and the one tagged AlbumListCreateWaiting are
					// dismissed. A null or detached dialog throws and is ignored, and if the first
					// dismiss throws, the second is skipped.
					waitDialog.dismiss();
					UtilityDialogFragment mDialog = (UtilityDialogFragment) parent.owner.getFragmentManager().findFragmentByTag("AlbumListCreateWaiting");
					mDialog.dismiss();

				} catch (NullPointerException e) {
				} catch (IllegalStateException e) {
				}

				// Clean and Rebuild
				if (token.isActive() && AlbumListFragment.albumPaths.contains(token) && (parent.owner.getActivity() != null)) {
					// Clear album info.
					parent.owner.getArguments().remove("ALBUM_INFO");
					// The paths are copied into an array first, so the loop works on a snapshot of
					// albumInfo's list.
					final String[] albumPaths = (String[]) albumInfo.getPaths().toArray(new String[0]);
					for (i = 0; i <= albumPaths.length - 1; i++) {
						// Unreadable paths and paths whose listFiles returns null are skipped, so
						// only readable, listable directories reach removeHomeDirectory.
						if (new File(albumPaths[i]).canRead()) {
							if (new File(albumPaths[i]).listFiles() == null) {
								continue;
							}
						} else {
							continue;
						}
						PhotoLibraryStore.removeHomeDirectory(parent.owner.getActivity(), albumPaths[i]);
					}
					// Show List
					parent.owner.showAlbumList();
				}
				return;
			}

		// Set Current Position, Initial Settings, etc.
		} else if (args[0] instanceof Boolean) {

			// Only the Boolean's type selects this branch; its value is never read.
			if (token.isActive() && AlbumListFragment.albumPaths.contains(token)) {

				// Any exception is swallowed by the catch below and leaves the rest of the setup
				// undone. This includes IndexOutOfBoundsException from get(0) when there are no
				// paths.
				try {

					final ArrayList albumPaths = albumInfo.getPaths();
					// Set to twice the album count; for example, 3 paths give 6.
					PhotoAlbumAdapter.sharedValue = albumPaths.size() * 2;

					// Prepare the divider for the lists.
					ListView currentView = null;
					// One panel-coloured drawable serves as the divider for every ListView created
					// in this pass.
					final Drawable mDivider = new ColorDrawable(parent.owner.getResources().getColor(Colors.panel));
					mDivider.setCallback(null);

					// The loop stops early if the token goes stale, and later albums are then left
					// without views.
					for (i = 0; (i <= albumPaths.size() - 1) && token.isActive() && AlbumListFragment.albumPaths.contains(token); i++) {
						// Views are cached in albumViews by path, so a repeated Boolean call
						// creates lists only for new paths. Every list, new or cached, starts
						// invisible, and its tag holds the album directory as a File.
						if (!parent.owner.albumViews.containsKey(albumPaths.get(i))) {
							// Create List View for each Albums and store for late use.
							currentView = (ListView) parent.owner.getActivity().getLayoutInflater().inflate(Layouts.albumlistview, null);
							currentView.setTag(new File((String) albumPaths.get(i)));
							currentView.setItemsCanFocus(false);
							currentView.setChoiceMode(ListView.CHOICE_MODE_NONE);
							currentView.setScrollingCacheEnabled(false);
							currentView.setDivider(mDivider);
							currentView.setCacheColorHint(Color.argb(0, 0, 0, 0));
							parent.owner.albumViews.put((String) albumPaths.get(i), currentView);
						}
						// Initial State.
						((View) parent.owner.albumViews.get(albumPaths.get(i))).setVisibility(View.INVISIBLE);
					}

					// The saved PREFERENCE_STORAGE path picks the starting page, and a missing or
					// unknown path falls back to 0. For example, paths [A, B, C] with preference B
					// select item 1.
					String preferencePath = PreferenceManager.getDefaultSharedPreferences(parent.owner.getActivity()).getString("PREFERENCE_STORAGE", null);
					int currentItem = ((preferencePath != null) && albumPaths.contains(preferencePath)) ? albumPaths.indexOf(preferencePath) : 0;

					// setData is called on the pager's existing adapter, and its return value is
					// set back on the pager.
					parent.owner.pager.setAdapter(((AlbumPagerAdapter) parent.owner.pager.getAdapter()).setData(albumPaths, parent.owner.albumViews));
					parent.owner.pager.setCurrentItem(currentItem);

					// The background columns, STORAGE_PATH and STORAGE_LABEL all follow the chosen
					// item, so they match the pager's current page.
					parent.owner.panelBackground.setColumns(albumPaths.size()).setIndex(currentItem);
					parent.owner.getArguments().putString("STORAGE_PATH", (String) albumPaths.get(currentItem));
					parent.owner.getArguments().putString("STORAGE_LABEL", albumInfo.resolvePath((String) albumPaths.get(currentItem)));

					// The row is emptied first so repeated calls do not stack labels. Zero width
					// with weight 1 gives each label an equal share.
					parent.owner.storageRow.removeAllViews();
					final LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					mLayoutParams.gravity = ((albumPaths.size() <= 1) ? Gravity.CENTER_VERTICAL : Gravity.CENTER);
					for (i = 0; (i <= albumPaths.size() - 1) && token.isActive() && AlbumListFragment.albumPaths.contains(token); i++) {

						// Create items
						boolean writable = ((PhotoLibraryStore) parent.owner.getArguments().getSerializable("ALBUM_INFO")).isPathWritable(parent.owner.getActivity().getApplicationContext(), (String) albumPaths.get(i));
						TextView view = new TextView(parent.owner.getActivity());
						view.setTextAppearance(parent.owner.getActivity(), android.R.style.TextAppearance_Small);
						view.setTextColor((parent.owner.getResources().getColor(Colors.text)));
						// The size is scaled from the Small appearance; for example, 14px with
						// scaleFactor 1.5 becomes 14 × 1.5 × 0.8 = 16.8px.
						view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * parent.owner.scaleFactor * 0.8f);
						view.setGravity((albumPaths.size() <= 1) ? Gravity.CENTER_VERTICAL : Gravity.CENTER);
						// Writability comes from the ALBUM_INFO argument store, not from
						// albumInfo. Read-only labels in a row of several albums get two lines, so
						// the note can sit under the name.
						if (writable || (albumPaths.size() <= 1)) {
							view.setSingleLine(true);
						} else {
							view.setMaxLines(2);
						}
						view.setFocusableInTouchMode(true);
						view.setEllipsize((albumPaths.size() <= 1) ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
						// With one album, the label is the full resolved path with the read-only
						// note inline. With several, it is only the folder name, with the note on
						// a new line; for example, /sdcard/DCIM/Camera shows Camera.
						view.setText(((albumPaths.size() <= 1) ? albumInfo.resolvePath((String) albumPaths.get(i)) : new File((String) albumPaths.get(i)).getName()) + (writable ? "" : ((albumPaths.size() <= 1) ? parent.owner.getString(StringResources.read_only) : "\n" + parent.owner.getString(StringResources.read_only))));

						//Add to View Group for later use.
						parent.owner.storageRow.addView(view, mLayoutParams);
					}

					// The background uses alpha 221 of 255 when there are several albums and 0
					// when there is one.
					parent.owner.panelBackground.setAlpha((albumPaths.size() > 1) ? 221 : 0);

				} catch (Exception e) {
				}

			}

		// Refresh View with Specified Album.
		} else if (token.isActive() && AlbumListFragment.albumPaths.contains(token)) {

			// In this branch args[0] is the album index, and args[1] and args[2] are HashMaps
			// passed to the adapter.
			final int currentItem = (Integer) args[0];

			final ArrayList albumPaths = albumInfo.getPaths();
			final HashMap itemNameMap = albumInfo.getItemNameMap();

			// The old adapter's cache is cleared before it is replaced. When the list has no
			// adapter yet, the exception is ignored.
			try {
				((PhotoAlbumAdapter)(((ListView)parent.owner.albumViews.get(albumPaths.get(currentItem))).getAdapter())).clearCache();
			} catch (Exception e) { };

			try {

				final PhotoAlbumAdapter adapter = new PhotoAlbumAdapter(
					parent.owner.getActivity(),
					new File((String) albumPaths.get(currentItem)),
					albumInfo.getDirectoryItemNames((String) albumPaths.get(currentItem)),
					itemNameMap,
					(HashMap) args[1],
					(HashMap) args[2]
				);
				// The ad listener is set only when the activity implements AdsenseViewListener;
				// otherwise the failed cast is ignored.
				try { adapter.setAdListener(((AdsenseViewListener)parent.owner.getActivity())); } catch (Exception e) { }
				adapter.setColumnCount(AppPreferences.isTwoColumnList(parent.owner.getActivity()) ? 2 : 1);
				adapter.setActionListener(new AlbumItemListener(this, albumPaths, currentItem, itemNameMap));
				String pattern = null;
				// The search text is trimmed at both ends. If the field cannot be read, pattern
				// stays null.
				try { pattern = ((EditText)parent.owner.getActivity().findViewById(Ids.title_panel_search_text_area)).getText().toString();
					pattern = MediaScanner.trimLeading(pattern); pattern = MediaScanner.trimTrailing(pattern); } catch (Exception e) { };
				adapter.filterPaths((pattern == null) || (pattern.length() == 0) ? (String[]) null : pattern.replace('\u3000', ' ').split(" "));

				((ListView)parent.owner.albumViews.get(albumPaths.get(currentItem))).setAdapter(adapter);
				adapter.notifyDataSetChanged();

			} catch (Exception e) { };

			// This tail runs only on the call for the final album index.
			if (currentItem == albumPaths.size() - 1) { // Last Index.
				try {

					i = 0;
					while (i <= albumPaths.size() - 1) {
						try {
							// Missing keys default to 0. The keys are removed once posted, so each
							// saved position is applied only once.
							final int albumPosition = parent.owner.getArguments().getInt("LAST_TOP_POSITION" + String.valueOf(i), 0);
							final int albumY = parent.owner.getArguments().getInt("LAST_TOP_Y" + String.valueOf(i), 0);
							ListView mView = (ListView)parent.owner.albumViews.get(albumPaths.get(i));
							// Posting through the view queues the restore behind work already
							// queued on the view's thread.
							mView.post(new ListPositionPoster(this, mView, albumPosition, albumY));
							parent.owner.getArguments().remove("LAST_TOP_POSITION" + String.valueOf(i));
							parent.owner.getArguments().remove("LAST_TOP_Y" + String.valueOf(i));
						} catch (Exception e) {
						} finally {
							i = i + 1;
						}
					}

					if (token.isActive() && AlbumListFragment.albumPaths.contains(token) && (parent.owner.getActivity() != null)) {
						// Loading reuses the enclosing action's handler and the same token.
						parent.owner.loadAllAlbums(parent.getHandler(), token);
					}

				} catch (Exception e) { };

				// The wait dialog is closed last, after loading has started.
				try { waitDialog.dismiss(); } catch (NullPointerException e) { } catch (IllegalStateException e) { }
			}

		}

	}

}
