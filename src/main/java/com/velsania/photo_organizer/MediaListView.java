package com.velsania.photo_organizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.velsania.resources.Colors;
import com.velsania.resources.Drawables;
import com.velsania.resources.Ids;
import com.velsania.resources.StringResources;

import java.io.File;
import java.util.ArrayList;

/**
 * Scrolling list of media items that keeps only a window of table rows as real views. Spacer views
 * above and below the table stand in for the rows that are not built, so the scroll height matches
 * the full list. Each row stores its item index in tags ("row" + index, "photo" + index). Rows
 * leaving one end are moved to the other end and rebound, not rebuilt. Row children are always in
 * this order: 0 photo cell, 1 text cell, 2 edit button, 3 check box. Other methods look them up by
 * these positions.
 */
public class MediaListView extends ScrollView implements
		View.OnClickListener, View.OnLongClickListener {

	private int rowHeight;
	private int thumbnailSize;
	private int thumbnailPadding;
	private FrameLayout.LayoutParams thumbnailParams;
	private FrameLayout.LayoutParams videoMarkerParams;
	private TableLayout.LayoutParams rowParams;
	private TableRow.LayoutParams photoCellParams;
	private TableRow.LayoutParams textCellParams;
	private TableRow.LayoutParams editIconParams;
	private TableRow.LayoutParams checkBoxParams;

	private int screenRowCount;
	private int itemCount;

	/**
	 * Pixel height of the window of rows kept as views, capped at the full content height.
	 */
	private int preloadPixelHeight;
	private final double preloadRowFactor = 2.0;
	private int preloadRowCount;

	/**
	 * Pixel height of the window whose rows get thumbnails loaded. This window is smaller than the
	 * view window, so thumbnails load only near the screen.
	 */
	private int loadPixelHeight;
	private final double visibleRowFactor = 1.0;
	private int loadRowCount;

	private int totalContentHeight;

	/**
	 * Height of the spacer above the table, clamped to between 0 and totalContentHeight -
	 * preloadPixelHeight.
	 */
	private int topOffset;
	private int maxTopOffset;
	private int minTopOffset;

	private int bottomOffset;
	private int maxBottomOffset;
	private int minBottomOffset;

	private final int initialOffset = 0;

	private int firstVisibleIndex;
	private int lastVisibleIndex;

	/**
	 * Item range whose thumbnails are loaded. It is recomputed on every scroll and compared with
	 * the old range to find newly entered rows.
	 */
	int firstLoadedRow;
	int lastLoadedRow;

	private final int screenHeight;

	MediaInfo dataSource;

	private final int unitOne = 1;
	private final int defaultScale = 1;
	private final int paddingCount = 3;

	public MediaListView(Context context) {
		this(context, null);
	}

	public MediaListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);

		// Calc screen height
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			// Below API version 13 only
			WindowManager w = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display d = w.getDefaultDisplay();
			screenHeight = new Integer(d.getHeight());
		} else {
			// Above API version 13
			Point point = new Point();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getSize(point);
			screenHeight = point.y;
		}
	}

	/**
	 * Starts one background thread that loads thumbnails for rows fromRow..toRow of parent. With
	 * direction 1 it begins at toRow, for upward loading, so rows nearest the old position fill
	 * first. Any other value begins at fromRow.
	 */
	final void loadThumbnailsAsync(Handler parentHandler, ViewGroup parent,
			int fromRow, int toRow, int direction) {

		// Direction 1 starts loading from the last row
		int targetRow = fromRow;
		if (direction == 1) {
			targetRow = toRow;
		}

		try {
			// Load thumbnail
			ThumbnailLoadTask task = new ThumbnailLoadTask(this, targetRow,
					parent, new BackgroundHandler(this, parentHandler,
							targetRow, direction, fromRow, toRow, parent),
					direction, fromRow, toRow);
			// If creating the task or thread runs out of memory, the same range is posted again
			// after 5000 ms instead of failing.
			new Thread(task).start();

		} catch (OutOfMemoryError e) {
			// Retry later
			parentHandler.postDelayed(new GridRefreshTask(this, parentHandler,
					parent, fromRow, toRow, direction), 5000);
		}
	}

	/**
	 * Recycle media list UI. Returns memory of bitmaps.
	 */
	public void recycleViews() {
		// Frees thumbnail bitmaps of all built rows, then drops every child view. Callers must
		// rebuild with buildList afterwards. Missing cells, and drawables that are not bitmaps,
		// are skipped.
		try {
			TableLayout tableLayout = (TableLayout) this
					.findViewById(Ids.media_list_view_media_list);

			// Rows exist only for the current window, so most "photo" tags are not found. The
			// NullPointerException catch below covers those indexes.
			for (int i = 0; i <= dataSource.getVisibleCount() - 1; i++) {
				try {
					// Remove content cell
					FrameLayout photoCell = (FrameLayout) this
							.findViewWithTag("photo" + String.valueOf(i));
					photoCell.setOnClickListener(null);

					ImageView photoImage = (ImageView) photoCell.getChildAt(0);
					ImageView videoMarkerImage = (ImageView) photoCell
							.findViewWithTag("video_marker");

					try {
						// Unbind photo
						Bitmap photoBitmap = ((BitmapDrawable) photoImage
								.getDrawable()).getBitmap();
						// The drawable is detached from the view before its bitmap is recycled.
						// This keeps the view from drawing a recycled bitmap.
						photoImage.getDrawable().setCallback(null);
						photoImage.setImageDrawable(null);
						photoBitmap.recycle();

						// Unbind video marker
						try {
							Bitmap videoMarkerBitmap = ((BitmapDrawable) videoMarkerImage
									.getDrawable()).getBitmap();
							videoMarkerImage.getDrawable().setCallback(null);
							videoMarkerImage.setImageDrawable(null);
							videoMarkerBitmap.recycle();
						} catch (NullPointerException e) { // Type is not video

						}

					} catch (ClassCastException e) { // Drawable was not
														// bitmap

					} finally {
						// Unlink thumbnail
						photoImage.setImageDrawable(null);
					}

				} catch (NullPointerException e) { // Photo cell view not found

				}
			}

			// Remove whole layout
			tableLayout.removeAllViews();
			this.removeAllViews();

		} catch (NullPointerException e) { // Media list table layout view is not
											// found
		} catch (ClassCastException e) { // Media list view is not a table layout

		}

	}
	
	/**
	 * Rebinds rows after the view window moved from prevFirst..prevLast to rowsFirst..rowsLast. On
	 * scroll up, last rows are moved to the top. Otherwise first rows are moved to the bottom.
	 * Each moved row is rebound to one item: min and max are equal for every entry. A zero count
	 * does nothing. Example: prevFirst 10, rowsFirst 7 gives min/max {9, 8, 7}.
	 */
	public void rebindRows(int rowsFirst, int rowsLast,	int prevFirst,int prevLast) {
		
		// Rows to rebind: min and max item index for each moved row
		int[] insertedRowsMin;
		int[] insertedRowsMax;
		int insertedRowsCount;

		// Page is scrolled up, move rows from bottom to top
		if (rowsFirst < prevFirst) {
			// Create array of rows to insert
			insertedRowsCount = (int) Math.ceil(prevFirst - rowsFirst);
			// Filled in descending order. Each row is then inserted at index 0, so after 9, 8 and
			// 7 the table reads 7, 8, 9 from the top.
			insertedRowsMin = new int[insertedRowsCount]; // Inserted views of min row position
			insertedRowsMax = new int[insertedRowsCount]; // Inserted views of max

			// Fill array with rows range to insert
			for (int i = 0; i <= insertedRowsCount - 1; i++) {
				// Insert order is descending
				insertedRowsMin[insertedRowsCount - 1 - i] = rowsFirst + i;
				insertedRowsMax[insertedRowsCount - 1 - i] = Math.min(
						(rowsFirst + i), prevFirst - 1);
			}

		} else {

			// Page is scrolled down, move rows from top to bottom
			insertedRowsCount = (int) Math.ceil(rowsLast - prevLast);
			insertedRowsMin = new int[insertedRowsCount]; // Inserted views of min row position
			insertedRowsMax = new int[insertedRowsCount]; // Inserted views of max

			// Fill array with rows range to insert
			for (int i = 0; i <= insertedRowsCount - 1; i++) {
				// Ascending, because each row is appended at the bottom.
				insertedRowsMin[i] = prevLast + 1 + i; // Ascending order
				insertedRowsMax[i] = Math.min((prevLast + 1 + i), rowsLast);
			}
		}

		// Recycle rows
		// If array length >0
		if (insertedRowsCount != 0) {
			TableLayout tableLayout = (TableLayout) this
					.findViewById(Ids.media_list_view_media_list);
			for (int i = 0; i <= insertedRowsCount - 1; i++) {
				// Grab row view
				TableRow tableRow = null;
				if (rowsFirst < prevFirst) {
					// The row scrolled furthest away (bottom when moving up, top when moving down)
					// is the one reused.
					tableRow = (TableRow) tableLayout.getChildAt(tableLayout
							.getChildCount() - 1); // Retrieve last row view
				} else {
					tableRow = (TableRow) tableLayout.getChildAt(0); // Retrieve
																		// first
																		// row
																		// view
				}

				// Transfer item in row
				for (int j = insertedRowsMin[i]; j <= insertedRowsMax[i]; j++) {
					// The row tag must match the item index. onClick and onLongClick parse it back
					// with substring(3).
					tableRow.setTag("row" + String.valueOf(insertedRowsMax[i]));

					try {
						// Set content cell
						FrameLayout photoCell = (FrameLayout) tableRow
								.getChildAt(0);
						photoCell.setTag("photo" + String.valueOf(j));

						// Set highlight
						if (selectedPaths.contains(dataSource.getPath(j))) {
							photoCell.setBackgroundColor(getResources()
									.getColor(Colors.holo_blue));
						} else {
							photoCell.setBackgroundColor(Color.WHITE);
						}

						// Set thumbnail
						ImageView photoImage = (ImageView) photoCell
								.getChildAt(0);

						// The old thumbnail bitmap is recycled before a black placeholder is set.
						// A ClassCastException means it was already a placeholder.
						try {
							// Unbind bitmap
							Bitmap photoBitmap = ((BitmapDrawable) photoImage
									.getDrawable()).getBitmap();
							photoImage.getDrawable().setCallback(null);
							photoImage.setImageDrawable(null);
							photoBitmap.recycle();
						} catch (ClassCastException e) { // Drawable was not
															// bitmap
						}

						// Placeholder until thumbnail is loaded
						photoImage.setScaleType(ScaleType.CENTER_CROP);
						// The image tag holds the item path. The loader can then tell whether the
						// view still shows the same item.
						photoImage.setTag(dataSource.getPath(j));

						photoImage.setImageDrawable(new ColorDrawable(
								Color.BLACK));
						photoImage.getDrawable().setCallback(null);

						// Set content marker - Video
						ImageView videoMarkerImage = (ImageView) photoCell
								.findViewWithTag("video_marker");
						// Video rows get a play marker. It is added only if the reused cell does
						// not already have one. It is removed from non-video rows.
						if (MediaFiles.getMimeType(
								dataSource.getPath(j)).startsWith(
								"video/")) {
							if (videoMarkerImage == null) { // Not added yet
								// Add video marker
								videoMarkerImage = new ImageView(getContext());
								videoMarkerImage
										.setScaleType(ScaleType.FIT_CENTER);
								videoMarkerImage.setTag("video_marker");
								try {
									videoMarkerImage
											.setImageBitmap(BitmapFactory
													.decodeResource(
															getResources(),
															android.R.drawable.ic_media_play));
								} catch (OutOfMemoryError e) {
								}

								videoMarkerImage.getDrawable()
										.setCallback(null);

								photoCell.addView(videoMarkerImage,
										videoMarkerParams);
							}
						} else {
							// Unbind and undisplay video marker if exists
							try {
								videoMarkerImage.getDrawable().setCallback(null);
								videoMarkerImage.setImageDrawable(null);
								photoCell.removeView(videoMarkerImage);
							} catch (ClassCastException e) {
							} catch (NullPointerException e) {
							}
						}

						// Set text cell
						LinearLayout textCell = (LinearLayout) tableRow
								.getChildAt(1);
						// Content file name and date
						((TextView) textCell.getChildAt(0)).setText(new File(
								dataSource.getPath(j)).getName());
						((TextView) textCell.getChildAt(1))
								.setText("("
										+ DateUtils.formatDateTime(
												getContext(),
												dataSource.getDate(j),
												DateUtils.FORMAT_SHOW_TIME
														| DateUtils.FORMAT_SHOW_YEAR
														| DateUtils.FORMAT_SHOW_DATE)
										+ ")");

						// Set content cell (Edit button)
						ImageView editImage = (ImageView) tableRow
								.getChildAt(2);
						editImage.setTag(dataSource.getPath(j));

						// Set content cell (Check box)
						CheckBox checkBox = (CheckBox) tableRow.getChildAt(3);
						checkBox.setChecked(selectedPaths.contains(
								dataSource.getPath(j)));

						// Show edit button or check box
						if (selectable) {
							editImage.setVisibility(View.GONE);
							checkBox.setVisibility(View.VISIBLE);
						} else {
							editImage.setVisibility(View.VISIBLE);
							checkBox.setVisibility(View.GONE);
						}
					} catch (NullPointerException e) {
						// content cell view not found
					}
				}

				// Move row to the other end
				tableLayout.removeView(tableRow);
				// Scroll up inserts at the top and scroll down appends. This keeps table order
				// equal to item order.
				if (rowsFirst < prevFirst) {
					tableLayout.addView(tableRow, 0, rowParams);
				} else {
					tableLayout.addView(tableRow, rowParams);
				}

				// Readjust spacer height (To keep content position)
				if (rowsFirst < prevFirst) { // Scroll up, rows are moved to top
					// Spacers are resized after every moved row so the table stays at the same
					// scroll position. Above: rows before the first bound row. Below: rows after
					// the window, clamped at the last item.
					findViewById(Ids.media_list_view_spacer0)
							.setLayoutParams(
									new android.widget.LinearLayout.LayoutParams(
											LayoutParams.MATCH_PARENT,
											insertedRowsMax[i] * rowHeight));

					findViewById(Ids.media_list_view_spacer1)
							.setLayoutParams(
									new android.widget.LinearLayout.LayoutParams(
											LayoutParams.MATCH_PARENT,
											(int) Math.ceil(dataSource
													.getVisibleCount()
													- 1
													- Math.min(
															insertedRowsMax[i]
																	+ preloadRowCount,
															dataSource
																	.getVisibleCount() - 1))
													* rowHeight));
				} else { // Scroll down, rows are moved to bottom
					// On scroll down the top spacer counts rows before the new first row, clamped
					// to 0. Example: max 50, preloadRowCount 45 gives 6 rows.
					findViewById(Ids.media_list_view_spacer0)
							.setLayoutParams(
									new android.widget.LinearLayout.LayoutParams(
											LayoutParams.MATCH_PARENT, Math
													.max((insertedRowsMax[i]
															- (preloadRowCount - 1)),
															0) * rowHeight));

					findViewById(Ids.media_list_view_spacer1)
							.setLayoutParams(
									new android.widget.LinearLayout.LayoutParams(
											LayoutParams.MATCH_PARENT, (int) Math
											.ceil(dataSource
													.getVisibleCount()
													- 1
													- insertedRowsMax[i])
											* rowHeight));

				}

			} // for

		}

	}
	
	/**
	 * Build media list UI (Initialization)
	 */
	public void buildList(Handler handler, int baseRow) {
		// Rebuilds the whole list centred on baseRow. Old views and bitmaps are released first.
		// setParamaters must have been called, since rowHeight and the data source come from it.
		recycleViews();

		// Build media list

		// Initialize table row bounds
		maxTopOffset = totalContentHeight - preloadPixelHeight;
		minTopOffset = 0;
		// Starts screenRowCount * preloadRowFactor rows above baseRow, clamped to the valid range.
		// Example: rowHeight 142, baseRow 30, 18 rows before gives 12 * 142 = 1704.
		topOffset = Math.max(Math.min(rowHeight * baseRow
				- ((int) Math.ceil(screenRowCount * preloadRowFactor) * rowHeight),
				maxTopOffset), minTopOffset);

		firstVisibleIndex = topOffset / rowHeight;
		lastVisibleIndex = Math.min(firstVisibleIndex + (preloadPixelHeight / rowHeight) - 1,
				dataSource.getVisibleCount() - 1);

		maxBottomOffset = totalContentHeight - loadPixelHeight;
		minBottomOffset = 0;
		// Same clamp for the thumbnail window, which starts only one screen above baseRow.
		bottomOffset = Math.max(Math.min(rowHeight * baseRow
				- ((int) Math.ceil(screenRowCount * visibleRowFactor) * rowHeight),
				maxBottomOffset), minBottomOffset);

		firstLoadedRow = bottomOffset / rowHeight;
		lastLoadedRow = Math.min(firstLoadedRow + (loadPixelHeight / rowHeight) - 1,
				dataSource.getVisibleCount() - 1);

		if (dataSource != null && dataSource.getVisibleCount() != 0) {

			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);

			// Initialize UI
			this.addView(layout, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));

			// Create spacer above visible range
			View spacer0 = new View(this.getContext());
			spacer0.setId(Ids.media_list_view_spacer0);

			// Create table layout to show items
			TableLayout tableLayout = new TableLayout(getContext());
			tableLayout.setId(Ids.media_list_view_media_list);
			tableLayout.setColumnShrinkable(1, true);
			tableLayout.setColumnStretchable(1, true);

			// Create spacer below visible range
			View spacer1 = new View(this.getContext());
			spacer1.setId(Ids.media_list_view_spacer1);

			// Add spacers and list to layout
			layout.addView(spacer0, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, topOffset));
			layout.addView(tableLayout, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// Bottom spacer fills the rest of the content below the built rows, clamped to 0 and
			// to content minus window height.
			layout.addView(
					spacer1,
					new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							Math.max(
									Math.min(
											totalContentHeight
													- preloadPixelHeight
													- (rowHeight * baseRow)
													+ ((int) Math.ceil(screenRowCount * preloadRowFactor) * rowHeight),
											totalContentHeight
													- preloadPixelHeight), 0)));

			TableRow tableRow = new TableRow(getContext());

			// Add cells
			for (int itemsIndex = firstVisibleIndex; itemsIndex <= lastVisibleIndex; itemsIndex++) {

				/* Create content cell */
				FrameLayout photoCell = new FrameLayout(getContext());
				photoCell.setTag("photo" + String.valueOf(itemsIndex));
				if (selectedPaths.contains(dataSource.getPath(itemsIndex))) {
					photoCell.setBackgroundColor(getResources().getColor(
							Colors.holo_blue));
				} else {
					photoCell.setBackgroundColor(Color.WHITE);
				}

				// Photo image with placeholder until thumbnail is loaded
				ImageView photoImage = new ImageView(getContext());
				photoImage.setScaleType(ScaleType.CENTER_CROP);
				photoImage.setTag(dataSource.getPath(itemsIndex));
				photoImage
						.setImageDrawable(new ColorDrawable(Color.BLACK));
				photoImage.getDrawable().setCallback(null);
				photoCell.addView(photoImage, thumbnailParams);

				if (MediaFiles.getMimeType(
						dataSource.getPath(itemsIndex)).startsWith(
						"video/")) {
					// Add video marker
					ImageView videoMarkerImage = new ImageView(getContext());
					videoMarkerImage.setScaleType(ScaleType.FIT_CENTER);
					videoMarkerImage.setTag("video_marker");
					try {
						videoMarkerImage.setImageBitmap(BitmapFactory
								.decodeResource(getResources(),
										android.R.drawable.ic_media_play));
					} catch (OutOfMemoryError e) {
					}

					videoMarkerImage.getDrawable().setCallback(null);

					photoCell.addView(videoMarkerImage, videoMarkerParams);
				}

				/* Create text cell */
				LinearLayout textCell = new LinearLayout(getContext());
				textCell.setOrientation(LinearLayout.VERTICAL);

				TextView itemNameTextView = new TextView(getContext());
				itemNameTextView.setGravity(Gravity.CENTER_VERTICAL);
				itemNameTextView.setTextAppearance(getContext(),
						android.R.style.TextAppearance_Small_Inverse);
				itemNameTextView.setTextColor(getContext().getResources()
						.getColor(Colors.text));
				itemNameTextView.setText(new File(dataSource
						.getPath(itemsIndex)).getName());
				itemNameTextView.setMaxLines(2);
				itemNameTextView.setEllipsize(TextUtils.TruncateAt.END);

				TextView itemDate = new TextView(getContext());
				itemDate.setGravity(Gravity.CENTER_VERTICAL);
				itemDate.setTextAppearance(getContext(),
						android.R.style.TextAppearance_Small_Inverse);
				itemDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						itemDate.getTextSize() * 0.8f);
				itemDate.setTextColor(getContext().getResources().getColor(
						Colors.text));
				itemDate.setText("("
						+ DateUtils.formatDateTime(getContext(),
								dataSource.getDate(itemsIndex),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_YEAR
										| DateUtils.FORMAT_SHOW_DATE) + ")");
				itemDate.setSingleLine();
				itemDate.setEllipsize(TextUtils.TruncateAt.END);

				LinearLayout.LayoutParams textLineParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				textLineParams.gravity = Gravity.CENTER_VERTICAL;

				textCell.addView(itemNameTextView, textLineParams);
				textCell.addView(itemDate, textLineParams);

				/* Create content cell (Edit button) */
				ImageView editImage = new ImageView(getContext());
				editImage.setScaleType(ScaleType.FIT_CENTER);
				// Set padding
				editImage.setPadding(1, 0, 10, 0);
				editImage.setTag(dataSource.getPath(itemsIndex));
				editImage.setOnClickListener(this);
				editImage.setImageResource(android.R.drawable.ic_menu_edit);
				editImage.getDrawable().setCallback(null);

				/* Create content cell (Check box) */
				CheckBox checkBox = new CheckBox(getContext());
				checkBox.setGravity(Gravity.CENTER_VERTICAL);
				checkBox.setPadding(1, 0, 10, 0);
				// The check box does not take clicks itself. Row clicks toggle it through onClick.
				checkBox.setClickable(false);
				checkBox.setChecked(selectedPaths.contains(dataSource
						.getPath(itemsIndex)));

				if (selectable) {
					checkBox.setVisibility(View.VISIBLE);

				} else {
					checkBox.setVisibility(View.GONE);
				}

				// Add row
				tableRow.addView(photoCell, photoCellParams);
				tableRow.addView(textCell, textCellParams);
				tableRow.addView(editImage, editIconParams);
				tableRow.addView(checkBox, checkBoxParams);
				tableRow.setTag("row" + String.valueOf(itemsIndex));
				// The row gets the click listeners. onClick tells rows apart from the edit button
				// by the view type.
				tableRow.setOnClickListener(this);
				tableRow.setOnLongClickListener(this);
				tableRow.setBackgroundResource(Drawables.list_item_background);
				tableLayout.addView(tableRow, rowParams);

				// Allocate next row
				tableRow = new TableRow(this.getContext());

			} // for

	
			// When baseRow is not the first loaded row, rows above load upward toward the top and
			// the rest load downward from baseRow. The rows around baseRow appear first.
			if (baseRow > firstLoadedRow) { // Load upward and downward from base row
				loadThumbnailsAsync(handler,
					tableLayout, firstLoadedRow, baseRow - 1, 1);
				loadThumbnailsAsync(handler,
					tableLayout, baseRow, lastLoadedRow, 0);
			} else { // Load downward only
				loadThumbnailsAsync(handler,
					tableLayout, firstLoadedRow, lastLoadedRow, 0);
			}

		} else { // List is null or empty
			// Null or empty data shows a centred message instead of a table.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.CENTER;

			TextView emptyTextView = new TextView(getContext(), null,
					android.R.attr.textAppearanceLargeInverse);
			emptyTextView.setText(StringResources.message_common_no_item);
			emptyTextView.setGravity(Gravity.CENTER);
			this.addView(emptyTextView, layoutParams);
		}

	}

	// Load thumbnails of rows newly entering the load range
	public void loadVisibleRows(int rowsFirst, int rowsLast, int prevFirst, int prevLast) {
		int[] insertedRowsMin;
		int[] insertedRowsMax;
		int insertedRowsCount;

		// Page is scrolled up, rows are added on top
		if (rowsFirst < prevFirst) {
			// Create array of rows to insert
			insertedRowsCount = (int) Math.ceil(prevFirst - rowsFirst);
			insertedRowsMin = new int[insertedRowsCount]; // Inserted views of min row position
			insertedRowsMax = new int[insertedRowsCount]; // Inserted views of max

			// Fill array with rows range to insert
			for (int i = 0; i <= insertedRowsCount - 1; i++) {
				// Insert order is descending
				insertedRowsMin[insertedRowsCount - 1 - i] = rowsFirst + i;
				insertedRowsMax[insertedRowsCount - 1 - i] = Math.min(
						(rowsFirst + i), prevFirst - 1);
			}

		} else {

			// Page is scrolled down, rows are added on bottom
			insertedRowsCount = (int) Math.ceil(rowsLast - prevLast);
			insertedRowsMin = new int[insertedRowsCount]; // Inserted views of min row position
			insertedRowsMax = new int[insertedRowsCount]; // Inserted views of max

			// Fill array with rows range to insert
			for (int i = 0; i <= insertedRowsCount - 1; i++) {
				insertedRowsMin[i] = prevLast + 1 + i; // Ascending order
				insertedRowsMax[i] = Math.min((prevLast + 1 + i), rowsLast);
			}
		}

		if (insertedRowsCount != 0) {
			TableLayout tableLayout = (TableLayout) this
					.findViewById(Ids.media_list_view_media_list);
			// A fresh Handler binds to the calling thread. This is the UI thread when called from
			// onScrollChanged.
			Handler handler = new Handler();
			if (rowsFirst < prevFirst) {
				// Load thumbnails from new first row up to old first row
				loadThumbnailsAsync(handler, tableLayout,
						rowsFirst, prevFirst - 1, 1);
			} else {
				// Load thumbnails after old last row down to new last row
				loadThumbnailsAsync(handler, tableLayout,
						prevLast + 1, rowsLast, 0);
			}
		}
	}

	// Return height of item
	public int getLineHeight() {
		return rowHeight;
	}

	public boolean getSelectable() {
		return selectable;
	}

	public ArrayList getSelectedFiles() {
		return selectedFiles;
	}

	@Override
	public void onClick(View v) {

		File file = null;

		if (v instanceof ImageView) {
			// Edit button is clicked -> Call edit handler

			try {
				// Path is stored in the edit button tag
				file = new File(v.getTag().toString());
			}catch (Exception ex){
			}
			
			if (file != null) {
				try {
					clickListener.accept(1, new File(v.getTag().toString()));

				} catch (NullPointerException e) {

				}
			}

		} else {
			// File item is clicked
			
			int rowIndex = Integer.parseInt(v.getTag().toString().substring(3));
			// A failed lookup leaves file null, and then the click is ignored.
			try {
				// Get index from row cell
				file = new File(dataSource.getPath(rowIndex));
			}catch (Exception ex){
			}
			
			if (file != null) {

				// Change click handling by selectable
				if (selectable) {

					// Toggle selected file
					if (selectedPaths.contains(file
							.getAbsolutePath())) {
						// Unselect file
						selectedFiles.remove(file);
						selectedPaths.remove(file
								.getAbsolutePath());
						((FrameLayout) ((ViewGroup) findViewWithTag("row"
								+ String.valueOf(rowIndex)))
								.getChildAt(0))
								.setBackgroundColor(Color.WHITE);
						((CheckBox) ((ViewGroup) findViewWithTag("row"
								+ String.valueOf(rowIndex)))
								.getChildAt(3)).setChecked(false);
					} else {
						// Select file
						selectedFiles.add(file);
						selectedPaths.add(file.getAbsolutePath());
						((FrameLayout) ((ViewGroup) findViewWithTag("row"
								+ String.valueOf(rowIndex)))
								.getChildAt(0))
								.setBackgroundColor(getResources()
										.getColor(Colors.holo_blue));
						((CheckBox) ((ViewGroup) findViewWithTag("row"
								+ String.valueOf(rowIndex)))
								.getChildAt(3)).setChecked(true);
					}
				}

				// The click listener is optional. A NullPointerException here means none was set.
				try {
					clickListener.accept(0, file);
				} catch (NullPointerException e) {

				}
			}
		}

	}

	@Override
	public boolean onLongClick(View v) {
		// Long click toggles selection and enters selection mode. Removing the only selected item
		// leaves selection mode. If the long-click listener returns false, selection mode is
		// cancelled and the row shown unselected. Always consumes the event.
		int rowIndex = Integer.parseInt(v.getTag().toString().substring(3));

		File file = null;
		try {
			// Get index from row cell
			file = new File(dataSource.getPath(rowIndex));
		}catch (Exception ex){
		}
		
		if (file != null){
			
			// Highlight color of the cell
			int acceptorResult = Color.WHITE;

			if (selectable && selectedPaths.contains(file.getAbsolutePath())) {// Item is already chosen, Remove from selected

				if (selectedPaths.size() == 1) {// Only this item is selected, leave selection mode
					// Leaving selection mode also clears both selection lists through
					// setSelectable(false).
					setSelectable(false);
				} else {// Deselect this item
					selectedFiles.remove(file);
					selectedPaths.remove(file.getAbsolutePath());
				}
			} else {
				
	
				// Change selectable status
				setSelectable(true);
	
				// Item is not yet chosen, Add into selected
				selectedFiles.add(file);
				selectedPaths.add(file.getAbsolutePath());
	
				acceptorResult = getResources().getColor(Colors.holo_blue);// This color is if this item is selected

			}

			// Ask listener whether the selection is accepted
			try{
				if (longClickListener.accept(file)){
				}else{
					setSelectable(false);
					acceptorResult = Color.WHITE;
				}
			}catch (NullPointerException e){
				// No listener
			}
			
			// acceptorResult stays WHITE unless the item was newly selected and accepted.
			if(acceptorResult==Color.WHITE ){
				((FrameLayout) ((ViewGroup) findViewWithTag("row"
						+ String.valueOf(rowIndex)))
						.getChildAt(0))
						.setBackgroundColor(Color.WHITE);
				((CheckBox) ((ViewGroup) findViewWithTag("row"
						+ String.valueOf(rowIndex)))
						.getChildAt(3)).setChecked(false);
			}else{
				((FrameLayout) ((ViewGroup) findViewWithTag("row"
						+ String.valueOf(rowIndex)))
						.getChildAt(0))
						.setBackgroundColor(getResources().getColor(Colors.holo_blue));
				((CheckBox) ((ViewGroup) findViewWithTag("row"
						+ String.valueOf(rowIndex)))
						.getChildAt(3)).setChecked(true);
			}
		
		}
		return true; // Long click consumed
	}

	// When view is scrolled
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Recomputes both windows from the scroll position using the same clamps as buildList. It
		// acts only when a window grows at either end, so a still or shrinking window causes no
		// work.
		super.onScrollChanged(l, t, oldl, oldt);

		// Decide top padding
		maxTopOffset = totalContentHeight - preloadPixelHeight;
		minTopOffset = 0;
		topOffset = Math.max(Math.min(getScrollY()
				- ((int) Math.ceil(screenRowCount * preloadRowFactor) * rowHeight),
				maxTopOffset), minTopOffset);

		// Fetch old visible view range
		int oldFirstVisibleIndex = firstVisibleIndex;
		int oldLastVisibleIndex = lastVisibleIndex;

		// Fetch new visible view range
		firstVisibleIndex = topOffset / rowHeight;
		lastVisibleIndex = Math.min(firstVisibleIndex + preloadRowCount - 1,
				dataSource.getVisibleCount() - 1);

		// Decide bottom padding
		maxBottomOffset = totalContentHeight - loadPixelHeight;
		minBottomOffset = 0;
		bottomOffset = Math.max(Math.min(getScrollY()
				- ((int) Math.ceil(screenRowCount * visibleRowFactor) * rowHeight),
				maxBottomOffset), minBottomOffset);

		// Fetch old loaded thumbnail range
		int oldFirstLoadedRow = firstLoadedRow;
		int oldLastLoadedRow = lastLoadedRow;

		// Fetch new loaded thumbnail range
		firstLoadedRow = bottomOffset / rowHeight;
		lastLoadedRow = Math.min(firstLoadedRow + loadRowCount - 1,
				dataSource.getVisibleCount() - 1);

		// Request view rebind/update thumbnail if observer enabled
		if (scrollObserverEnabled == true) {

			// Reorder views
			if (firstVisibleIndex < oldFirstVisibleIndex
					|| lastVisibleIndex > oldLastVisibleIndex) {

				try {
					rebindRows(firstVisibleIndex, lastVisibleIndex, oldFirstVisibleIndex, oldLastVisibleIndex);
				} catch (NullPointerException e) {
					// Table row not found
				}
			}

			// Load thumbnail
			if (firstLoadedRow < oldFirstLoadedRow
					|| lastLoadedRow > oldLastLoadedRow) {
				try {
					loadVisibleRows(firstLoadedRow, lastLoadedRow, oldFirstLoadedRow, oldLastLoadedRow);
				} catch (NullPointerException e) {
					// Table row not found
				}
			}
		}
	}

	/* Selection */
	private boolean selectable = false;
	private boolean scrollObserverEnabled = true;
	private ArrayList selectedFiles = new ArrayList();
	/**
	 * selectedFiles and selectedPaths are kept in step. Paths are used for contains checks and
	 * highlight.
	 */
	private ArrayList selectedPaths = new ArrayList(); // Absolute paths of selected files

	// Select/Unselect all files
	public void setAllSelected(boolean on) {
		// Clear current selection
		selectedFiles.clear();
		selectedPaths.clear();

		if (on) {
			// Select all
			setSelectable(on);

			for (int i = 0; i <= dataSource.getVisibleCount() - 1; i++) {
				// Add file to selection
				selectedFiles.add(new File(dataSource.getPath(i)));
				selectedPaths.add(dataSource.getPath(i));

				// Set highlight visible to selected items
				try {
					((FrameLayout) ((ViewGroup) findViewWithTag("row"
							+ String.valueOf(i))).getChildAt(0))
							.setBackgroundColor(getResources().getColor(
									Colors.holo_blue));
					((ViewGroup) findViewWithTag("row"+ String.valueOf(i))).getChildAt(2)
							.setVisibility(View.GONE);
			((ViewGroup) findViewWithTag("row" + String.valueOf(i))).getChildAt(3)
							.setVisibility(View.VISIBLE);
					((CheckBox) ((ViewGroup) findViewWithTag("row" + String.valueOf(i)))
							.getChildAt(3)).setChecked(true);
				} catch (NullPointerException e) {
					// Item cell view is not found
				}
			}
		} else {
			// Unselect current selection

			for (int i = 0; i <= dataSource.getVisibleCount() - 1; i++) {
				// Remove highlight from photo cell
				try {
					((FrameLayout) ((ViewGroup) findViewWithTag("row"
							+ String.valueOf(i))).getChildAt(0))
							.setBackgroundColor(Color.WHITE);
					((ViewGroup) findViewWithTag("row" + String.valueOf(i))).getChildAt(2)
							.setVisibility(View.VISIBLE);
					((ViewGroup) findViewWithTag("row" + String.valueOf(i))).getChildAt(3)
							.setVisibility(View.GONE);
					((CheckBox) ((ViewGroup) findViewWithTag("row" + String.valueOf(i))).getChildAt(3))
							.setChecked(false);
				} catch (NullPointerException e) {
					// Item cell view is not found
				}
			}
		}
	}

	/* Click listener */
	private IndexedFileFilter clickListener;

	public void setOnMediaListClickListener(IndexedFileFilter listener) {
		clickListener = listener;
	}

	/* Long Click listener */
	private FileAcceptor longClickListener;

	public void setOnMediaListLongClickListener(FileAcceptor listener) {
		longClickListener = listener;
	}

	/**
	 * Must be called before buildList. It sets the data source and all sizes. Example at density
	 * 2.0: thumbnail 130 px, padding (int)(3 * 2 + 0.5) = 6, rowHeight 142. On a 1280 px screen
	 * that gives 9 screen rows.
	 */
	public void setParamaters(MediaInfo samelist) {
		dataSource = samelist;
		thumbnailSize = (int) (65 * getContext().getResources()
				.getDisplayMetrics().density + 0.5f); // 65dp in pixels
		thumbnailPadding = (int) (1 * unitOne * defaultScale * paddingCount
				* (getContext().getResources().getDisplayMetrics().density) + 0.5f);

		rowHeight = thumbnailSize + thumbnailPadding * 2;
		screenRowCount = (screenHeight / rowHeight); // Visible row count
		itemCount = samelist.getVisibleCount(); // Row exists count

		totalContentHeight = itemCount * rowHeight;

		// Scrollable if over screen row count
		scrollable = (screenRowCount < itemCount);

		// Rows kept as views
		preloadRowCount = (int) (screenRowCount + (Math
				.ceil(screenRowCount * preloadRowFactor) * 2));
		preloadPixelHeight = Math.min(preloadRowCount * rowHeight, itemCount
				* rowHeight);

		// Rows with loaded thumbnails
		loadRowCount = (int) (screenRowCount + (Math.ceil(screenRowCount
				* visibleRowFactor) * 2));
		loadPixelHeight = Math
				.min(loadRowCount * rowHeight, itemCount * rowHeight);

		// LayoutParams
		thumbnailParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		thumbnailParams.setMargins(thumbnailPadding, thumbnailPadding,
				thumbnailPadding, thumbnailPadding);
		thumbnailParams.gravity = Gravity.CENTER;
		
		videoMarkerParams = new FrameLayout.LayoutParams(
				thumbnailSize / 2, thumbnailSize / 2);
		videoMarkerParams.gravity = Gravity.CENTER; 
		
		rowParams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				thumbnailSize + thumbnailPadding * 2);
		rowParams.gravity = Gravity.CENTER;

		photoCellParams = new TableRow.LayoutParams(thumbnailSize
				+ thumbnailPadding * 2, thumbnailSize + thumbnailPadding * 2);
		photoCellParams.setMargins(unitOne * defaultScale, 0, unitOne
				* defaultScale, 0);

		textCellParams = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textCellParams.setMargins(unitOne * defaultScale * 3, 0, unitOne
				* defaultScale, 0);
		textCellParams.gravity = Gravity.CENTER_VERTICAL;

		editIconParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		editIconParams.gravity = Gravity.CENTER;

		checkBoxParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		checkBoxParams.gravity = Gravity.CENTER;
	}

	/**
	 * Static, so it is shared by every instance and set by the most recent setParamaters call.
	 */
	public static boolean scrollable = true;

	public void setScrollChangedObserverEnable(boolean on) {
		scrollObserverEnabled = on;
	}

	// Change selectable status
	public void setSelectable(boolean on) {
		// Switching on shows check boxes instead of edit buttons on built rows. Switching off
		// clears the selection and restores edit buttons through setAllSelected(false).
		selectable = on;

		if (on) {
			// Show check boxes instead of edit buttons on existing rows
			for (int i = 0; i <= dataSource.getVisibleCount() - 1; i++) {
				try {
					((ViewGroup) findViewWithTag("row" + String.valueOf(i))).getChildAt(2).setVisibility(View.GONE);
					((ViewGroup) findViewWithTag("row" + String.valueOf(i))).getChildAt(3).setVisibility(View.VISIBLE);
				} catch (NullPointerException e) {

				}
			}

		} else {
			// Clear selection and restore rows
			selectedFiles.clear(); // No selection
			selectedPaths.clear();
			setAllSelected(false);
		}
	}
}
