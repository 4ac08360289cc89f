/*
 * Shows a media list as a scrolling grid of square cells, but only a window of rows exists as real
 * views. A vertical LinearLayout holds a top spacer, a TableLayout of rows and a bottom spacer,
 * and the spacer heights stand in for the rows that are not built. setDataSource must run first to
 * fix cell size, row height and window sizes; layoutThumbnails then builds the window around an
 * index and starts background loaders for a smaller buffered range. On scroll, onScrollChanged
 * moves both windows: updateVisibleRows moves rows from one end of the table to the other and
 * rebinds them, and updateBufferedRows starts loaders for newly buffered indices. Cells are found
 * by the tag "photo"+index, and each image view's tag holds its file path, which clicks use to
 * toggle a selection kept in two parallel lists.
 */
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
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.velsania.resources.Colors;
import com.velsania.resources.Ids;
import com.velsania.resources.StringResources;

import java.io.File;
import java.util.ArrayList;

/**
 * Listens to clicks and long clicks of every cell it creates. Each cell is a FrameLayout whose
 * child 0 is the thumbnail ImageView, with an optional second child tagged "video_marker".
 */
public class ThumbnailsView extends ScrollView implements OnClickListener, OnLongClickListener{

	/**
	 * Static, so it is shared by every instance and reflects the last setDataSource call; true
	 * when the grid has more rows than fit on one screen.
	 */
	public static boolean isScrollable = true;
	/**
	 * Told about the tapped file after each click; may stay null, in which case the call is
	 * skipped.
	 */
	private FileAcceptor2 clickListener;
	private FileMatcher longClickListener;
	private FrameLayout.LayoutParams cellParams;
	private FrameLayout.LayoutParams videoMarkerParams;
	private TableLayout.LayoutParams rowParams;
	private TableRow.LayoutParams cellRowParams;
	private int cellSize;
	private int cellMargin;
	private int totalHeight;
	/**
	 * Pixel height of one table row, including cell and row margins; every index-to-pixel
	 * conversion here multiplies or divides by it.
	 */
	private int lineHeight;
	private int rowsPerScreen;
	private int rowCount;
	/**
	 * Rows kept as views: one screen of rows plus ceil(preloadFactor*rowsPerScreen) rows above and
	 * the same number below.
	 */
	private int visibleRowCount;
	private int bufferRowCount;
	/**
	 * Chooses how loaders are started; setDataSource resets it to loadAllRows.
	 */
	private int loadMode;
	private final double preloadFactor = 2.0;
	private final double bufferFactor = 0.5;
	/**
	 * Load modes passed to loadThumbnails. loadUpward and loadReversed make the loader start at
	 * its range's last index; the others start at the first.
	 */
	private final int loadAllRows = 0;
	private final int loadUpward = 1;
	private final int loadDownward = 2;
	private final int loadReversed = 3;
	private final int preloadRows = 2;
	private final int scrollLoadStep = 1;
	private final int scrollUnloadStep = preloadRows + scrollLoadStep;
	/**
	 * Screen size in pixels, read once at construction and used to size cells and count rows per
	 * screen.
	 */
	private final int screenWidth;
	private final int screenHeight;
	private boolean selectable = false;
	private boolean scrollObserverEnabled = true;
	/**
	 * Parallel selection lists: selectedPaths holds absolute paths for membership tests, and
	 * selectedFiles holds the matching File objects handed out by getSelectedFiles.
	 */
	private ArrayList selectedFiles = new ArrayList();
	private ArrayList selectedPaths = new ArrayList();

	MediaInfo mediaInfo;
	/**
	 * Visible window: the pixel top of the first built row, and the first and last indices it
	 * holds.
	 */
	private int visibleTop;
	private int firstVisible;
	private int lastVisible;
	int columnCount;
	private int visibleHeight;
	private int minVisibleTop;
	private int maxVisibleTop;
	/**
	 * Buffered window, whose indices get thumbnails loaded; it is computed by the same scheme as
	 * the visible window but with bufferFactor.
	 */
	private int bufferedTop;
	int firstBuffered;
	int lastBuffered;
	private int bufferedHeight;
	private int minBufferedTop;
	private int maxBufferedTop;

	public ThumbnailsView(Context context) {
		this(context, null);
	}

	public ThumbnailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		// Display.getSize exists from API 13; older versions read width and height directly.
		if(Build.VERSION.SDK_INT < 13){
			screenWidth = new Integer(((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).
					getDefaultDisplay().getWidth());
			screenHeight = new Integer(((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).
					getDefaultDisplay().getHeight());
		}
		else{
			Point size = new Point();
			((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().
			getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}
		
	}

	//load thumbnails into the given layout on a background thread
	final void loadThumbnails(final Handler uiHandler, final ViewGroup row,
			final int first, final int last, final int loadMode)
	{
		// Loaders in upward or reversed mode begin at the range's last index, and the others at
		// its first. The callback and decoder get the same arguments and run on a new thread for
		// each call.
		final int position;
		if(loadMode == loadUpward || loadMode == loadReversed) position = last;
		else position = first;
		try{
			final ThumbnailLoadTask2 loadCallback = new ThumbnailLoadTask2(this, uiHandler, position, loadMode, first, last, row);
			ThumbnailDecoder loadRunnable =
					new ThumbnailDecoder(this, position, row, loadCallback, loadMode, first, last);
			Thread loadThread = new Thread(loadRunnable);
			loadThread.start();
		}
		catch(OutOfMemoryError e){
			// If the thread or task cannot be created for lack of memory, the same request is
			// posted to the UI handler again after 5000 ms.
			ThumbnailsRefresher delayedLoadRunnable =
					new ThumbnailsRefresher(this, uiHandler, row, first, last, loadMode);
			uiHandler.postDelayed(delayedLoadRunnable, 5000);
		}	
	}

	/**
	 * Frees every built cell before the grid is rebuilt. For an index with no cell,
	 * findViewWithTag returns null and the NullPointerException skips to the next index. A cell
	 * still showing the black ColorDrawable placeholder throws ClassCastException at the cast, so
	 * only decoded bitmaps are recycled. Afterwards the table's rows and the ScrollView's child
	 * are removed; layoutThumbnails needs this because a ScrollView accepts only one direct child.
	 */
	public void recycleThumbnails(){
		try{
			TableLayout thumbnailsLayout = (TableLayout)findViewById(Ids.thumbnails_view_thumbnails);

			for(int i = 0; i <= mediaInfo.getVisibleCount() - 1; i++){
				try{
					FrameLayout cell = (FrameLayout)findViewWithTag("photo" + String.valueOf(i));
					cell.setOnClickListener(null);
					ImageView imageView = (ImageView)cell.getChildAt(0);
					ImageView videoMarker = (ImageView)cell.findViewWithTag("video_marker");

					try{
						// The drawable is detached from the view before recycle, so the view no
						// longer draws the recycled bitmap.
						Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();	
						imageView.getDrawable().setCallback(null);
						imageView.setImageDrawable(null);
						bitmap.recycle();

						try{
							// A cell without a video marker throws NullPointerException here,
							// which is ignored.
							Bitmap videoMarkerBitmap = ((BitmapDrawable)videoMarker.getDrawable()).getBitmap();	
							videoMarker.getDrawable().setCallback(null);
							videoMarker.setImageDrawable(null);
							videoMarkerBitmap.recycle();
						}
						catch(NullPointerException e){}
					}
					catch(ClassCastException e){}

					finally{
						// Runs even when the cast failed, so the placeholder is dropped as well.
						imageView.setImageDrawable(null);
					}
				}
				catch(NullPointerException e){}
			}
			if(thumbnailsLayout != null) thumbnailsLayout.removeAllViews();
			this.removeAllViews();
		}
		catch(NullPointerException e){}
		catch(ClassCastException e){}
	}

	/**
	 * Rebinds the rows that enter the visible window after a scroll by moving existing rows from
	 * the far end of the table instead of creating new ones. The new indices are first split into
	 * row-sized ranges. Each range reuses a row and trims or extends its cells to the range
	 * length. It then binds paths, selection colour and video markers, reinserts the row at the
	 * other end and resizes both spacers.
	 */
	public void updateVisibleRows(int newFirst, int newLast, int oldFirst, int oldLast){
		int rowCount;
		int[] newFirsts;
		int[] newLasts;
		
		// Scrolling up, ranges are stored bottom to top because each row is inserted at table
		// position 0. With columnCount 4, oldFirst 20 and newFirst 12, entry 0 is 16–19 and entry
		// 1 is 12–15, so 12–15 ends up above 16–19.
		if(newFirst < oldFirst){	
			rowCount = (int)Math.ceil((float)(oldFirst - newFirst)/(float)columnCount);
			newFirsts = new int[rowCount];
			newLasts = new int[rowCount];
			for(int i = 0; i <= rowCount - 1; i++){				
				newFirsts[rowCount - 1 - i] = newFirst + i*columnCount;
				newLasts[rowCount - 1 - i] =
						Math.min(newFirst + (i+1)*columnCount - 1, oldFirst - 1);
			}
		}
		else{
			// Scrolling down, ranges run top to bottom and the last one is capped at newLast:
			// oldLast 139, newLast 141 and columnCount 4 give one range, 140–141.
			rowCount = (int)Math.ceil((float)(newLast - oldLast)/(float)columnCount);
			newFirsts = new int[rowCount];
			newLasts = new int[rowCount];
			for(int i = 0; i <= rowCount - 1; i++){				
				newFirsts[i] = oldLast + 1 + i*columnCount;
				newLasts[i] = Math.min(oldLast + 1 + (i+1)*columnCount - 1, newLast);
			}
		}

		// Zero when a downward call has newLast equal to oldLast, so nothing is rebound.
		if(rowCount != 0){
			TableLayout thumbnailsLayout = 
					(TableLayout)findViewById(Ids.thumbnails_view_thumbnails);
			TableRow row;
			
			for(int i = 0; i <= rowCount - 1; i++){
				if(newFirst < oldFirst){//scroll up
					// Scrolling up reuses the bottom row; scrolling down reuses the top row.
					row = (TableRow)thumbnailsLayout.getChildAt(thumbnailsLayout.getChildCount() - 1);
				}
				else row = (TableRow)thumbnailsLayout.getChildAt(0);//scroll down

				//remove old ImageView in row
				if((newLasts[i] - newFirsts[i] + 1) < row.getChildCount()){
					
					// Only a final partial row needs fewer cells. Extra cells are removed from the
					// right, recycling any decoded bitmap first.
					for(int j = row.getChildCount() - 1; j >= (newLasts[i] - newFirsts[i] + 1); j--){
						FrameLayout cell = (FrameLayout)row.getChildAt(j);
						ImageView imageView = (ImageView)cell.getChildAt(0);
						try{
							Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();	
							imageView.getDrawable().setCallback(null);
							imageView.setImageDrawable(null);
							bitmap.recycle();
						}
						catch(ClassCastException e){}	
						row.removeViewAt(j);						
					}
				}

				//add new ImageView to row
				else if((newLasts[i] - newFirsts[i] + 1) > row.getChildCount()){

					// Cells are appended until the row holds one cell per index in the range;
					// their tags and markers are set again by the binding loop below.
					for(int j = row.getChildCount(); j <= (newLasts[i] - newFirsts[i]);j++){
						FrameLayout cell = new FrameLayout(getContext());
						cell.setOnClickListener(this);
						cell.setOnLongClickListener(this);						
						ImageView imageView = new ImageView(getContext());
						imageView.setTag(mediaInfo.getPath(j));
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.setImageDrawable(new ColorDrawable(Color.BLACK));
						imageView.getDrawable().setCallback(null);

						cell.addView(imageView, cellParams);
						if(MediaFiles.getMimeType(mediaInfo.getPath(j)).startsWith("video/")){
							ImageView videoMarker = new ImageView(getContext());
							videoMarker.setScaleType(ImageView.ScaleType.FIT_CENTER);
							videoMarker.setTag("video_marker");
							try{
								videoMarker.setImageBitmap(
										BitmapFactory.decodeResource(getResources(),
												android.R.drawable.ic_media_play));
							}
							catch(OutOfMemoryError e){}
							videoMarker.getDrawable().setCallback(null);
							cell.addView(videoMarker, videoMarkerParams);	
						}

						row.addView(cell, cellRowParams);	
					}				
				}

				//set thumbnails in row
				for(int j = newFirsts[i]; j <= newLasts[i]; j++){
					// The row tag is the first index of its row: newLasts 141 with columnCount 4
					// gives "row140".
					row.setTag("row"+String.valueOf(newLasts[i] - newLasts[i]%columnCount));	
					try{
					// The cell's position in the row is the index minus the range start.
					FrameLayout cell = (FrameLayout)row.getChildAt(j-newFirsts[i]);					
					cell.setTag("photo"+String.valueOf(j));
					if(selectedPaths.contains(mediaInfo.getPath(j))){
						cell.setBackgroundColor(getResources().getColor(Colors.holo_blue));
					}
					else{
						cell.setBackgroundColor(Color.WHITE);
					}
					
					ImageView imageView = (ImageView)cell.getChildAt(0);
					
					try{
						// Recycles the bitmap left by the previous binding. Placeholders fail the
						// cast and are replaced just below.
						Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();	
						imageView.getDrawable().setCallback(null);
						imageView.setImageDrawable(null);
						bitmap.recycle();
					}
					catch(ClassCastException e){}	
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					
					imageView.setTag(mediaInfo.getPath(j));
					// The cell shows a black placeholder until a thumbnail arrives; the path tag
					// set above is what onClick and onLongClick read to find the file.
					imageView.setImageDrawable(new ColorDrawable(Color.BLACK));
					imageView.getDrawable().setCallback(null);
					
					ImageView videoMarker = (ImageView)cell.findViewWithTag("video_marker");	
					
					boolean isVideo = MediaFiles.getMimeType(mediaInfo.getPath(j)).startsWith("video/");
					// Adds a marker to a video cell that has none and removes it from a non-video
					// cell. A non-video cell without a marker throws NullPointerException, which
					// is ignored.
					if(videoMarker == null && isVideo){
						videoMarker = new ImageView(getContext());
						videoMarker.setScaleType(ImageView.ScaleType.FIT_CENTER);
						videoMarker.setTag("video_marker");
						try{
							videoMarker.setImageBitmap(
									BitmapFactory.decodeResource(getResources(),
											android.R.drawable.ic_media_play));	
						}
						catch(OutOfMemoryError e){}
						videoMarker.getDrawable().setCallback(null);
						cell.addView(videoMarker, videoMarkerParams);		
					}
					else if(isVideo == false){
						try{
							videoMarker.getDrawable().setCallback(null);
							videoMarker.setImageDrawable(null);
							cell.removeView(videoMarker);
						}
						catch(ClassCastException e){}
						catch(NullPointerException e){}
					}
					}
					catch(NullPointerException e){}
				}
								
				// Moving the row to the other end keeps the table's row count fixed.
				thumbnailsLayout.removeView(row);
				if(newFirst < oldFirst){
					// After an upward insert, the top spacer covers all rows above the new first
					// row. The bottom spacer covers the rows after the window's end, with that end
					// capped at the last index.
					thumbnailsLayout.addView(row, 0, rowParams);

					//adjust height of spacers
					findViewById(Ids.thumbnails_view_spacer0).setLayoutParams(
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
									(newLasts[i] - newLasts[i]%columnCount)/columnCount*lineHeight));
					findViewById(Ids.thumbnails_view_spacer1).setLayoutParams(
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
									(int)Math.ceil((float)(mediaInfo.getVisibleCount() - 1 -
											Math.min(newLasts[i] - newLasts[i]%columnCount + (visibleRowCount + 1)*columnCount - 1, mediaInfo.getVisibleCount() - 1))
											/(float)columnCount)*lineHeight));				
				}
				else{
					// After a downward append, the new row is the window's last. The top spacer
					// covers the rows above a window of visibleRowCount rows ending there: row
					// start 140, visibleRowCount 35 and columnCount 4 give (140-136)/4 = 1 row.
					// The bottom spacer covers the rows after newLast, 14 rows when newLast is 143
					// of 200.
					thumbnailsLayout.addView(row, rowParams);
					findViewById(Ids.thumbnails_view_spacer0).setLayoutParams(
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
									Math.max(newLasts[i] - newLasts[i]%columnCount -
											(visibleRowCount - 1)*columnCount, 0)/columnCount*lineHeight));
					findViewById(Ids.thumbnails_view_spacer1).setLayoutParams(
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
									(int)Math.ceil((float)(mediaInfo.getVisibleCount() - 1 -
											newLasts[i])/(float)columnCount)*lineHeight));
				}
			}
		}
	}

	/**
	 * Rebuilds the grid so the row holding index sits ceil(preloadFactor*rowsPerScreen) rows below
	 * the window top where the clamps allow, then starts loading for the buffered window. Needs
	 * setDataSource first. With no items it shows a centered no-item message instead.
	 */
	public void layoutThumbnails(final Handler uiHandler, final int index)
	{
		//recycle thumbnails
		recycleThumbnails();

		//set visible height and top positions
		maxVisibleTop = totalHeight - visibleHeight;
		minVisibleTop = 0;
		// Example with columnCount 4, lineHeight 269, rowsPerScreen 7 and 200 items: index 50 lies
		// in row 12, and 12 minus 14 preload rows is negative. So visibleTop clamps to 0,
		// firstVisible is 0 and lastVisible is min(0+35*4-1, 199) = 139.
		visibleTop = Math.max(
				Math.min((index - index%columnCount)/columnCount*lineHeight -
						(int)Math.ceil(preloadFactor*rowsPerScreen)*lineHeight, maxVisibleTop), minVisibleTop);
		firstVisible = visibleTop/lineHeight*columnCount;
		lastVisible = Math.min(firstVisible + visibleHeight/lineHeight*columnCount - 1,
				mediaInfo.getVisibleCount() - 1);

		//set buffered height and top positions
		maxBufferedTop = totalHeight - bufferedHeight;
		minBufferedTop = 0;
		// The buffered window is placed the same way, with ceil(bufferFactor*rowsPerScreen) rows
		// above the index's row.
		bufferedTop = Math.max(
				Math.min((index - index%columnCount)/columnCount*lineHeight -
						(int)Math.ceil(bufferFactor*rowsPerScreen)*lineHeight, maxBufferedTop), minBufferedTop);
		firstBuffered = bufferedTop/lineHeight*columnCount;
		lastBuffered = Math.min(firstBuffered + bufferedHeight/lineHeight*columnCount - 1,
				mediaInfo.getVisibleCount() - 1);

		if(mediaInfo != null && mediaInfo.getVisibleCount() != 0){
			//set thumbnails view
			LinearLayout thumbnailsParent = new LinearLayout(getContext());
			thumbnailsParent.setOrientation(LinearLayout.VERTICAL);
			FrameLayout.LayoutParams rootParams =
					new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
			// Becomes the ScrollView's single child; recycleThumbnails removed the previous one.
			addView(thumbnailsParent, rootParams);
			// These ids let updateVisibleRows, updateBufferedRows and recycleThumbnails find the
			// spacers and table again with findViewById.
			View topSpacer = new View(getContext());
			topSpacer.setId(Ids.thumbnails_view_spacer0);
			TableLayout thumbnailsLayout = new TableLayout(getContext());
			thumbnailsLayout.setId(Ids.thumbnails_view_thumbnails);
			View bottomSpacer = new View(getContext());
			bottomSpacer.setId(Ids.thumbnails_view_spacer1);			
			thumbnailsParent.addView(topSpacer,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,visibleTop));
			thumbnailsParent.addView(thumbnailsLayout,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							visibleHeight));
			// The bottom spacer works out to totalHeight - visibleHeight - visibleTop after the
			// same clamps. Spacer, table and spacer together therefore span totalHeight, so scroll
			// offsets match the full grid.
			thumbnailsParent.addView(bottomSpacer,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							Math.max(Math.min(totalHeight - visibleHeight - (index - index%columnCount)/columnCount*lineHeight +
									(int)Math.ceil(preloadFactor*rowsPerScreen)*lineHeight, totalHeight - visibleHeight), 0)));
			TableRow row = new TableRow(getContext());
			// One cell per visible index; cells collect in row until the row is complete.
			for(int i = firstVisible; i <= lastVisible; i++){
				FrameLayout cell = new FrameLayout(getContext());
				cell.setOnClickListener(this);
				cell.setOnLongClickListener(this);
				cell.setTag("photo"+String.valueOf(i));
				if(selectedPaths.contains(mediaInfo.getPath(i))){
					cell.setBackgroundColor(getResources().getColor(Colors.holo_blue));
				}
				else{
					cell.setBackgroundColor(Color.WHITE);
				}

				//set photo view
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setTag(mediaInfo.getPath(i));
				imageView.setImageDrawable(new ColorDrawable(Color.BLACK));
				imageView.getDrawable().setCallback(null);

				cell.addView(imageView, cellParams);
				if(MediaFiles.getMimeType(mediaInfo.getPath(i)).startsWith("video/")){
					ImageView videoMarker = new ImageView(getContext());
					videoMarker.setScaleType(ImageView.ScaleType.FIT_CENTER);
					videoMarker.setTag("video_marker");
					try{
						videoMarker.setImageBitmap(
								BitmapFactory.decodeResource(getResources(),
										android.R.drawable.ic_media_play));
					}
					catch(OutOfMemoryError e){}
					videoMarker.getDrawable().setCallback(null);
					cell.addView(videoMarker, videoMarkerParams);
				}

				row.addView(cell, cellRowParams);



				//add row to table
				if(i % columnCount == columnCount - 1 || i == lastVisible){

					// A row is closed at the last column or at lastVisible, so a final partial row
					// still gets added; its tag is the index of its first cell.
					row.setTag("row"+String.valueOf(i - i % columnCount));
					thumbnailsLayout.addView(row,rowParams);		
					row = new TableRow(getContext());
				}
			}

			//load images
			if(loadMode == loadAllRows){
				//start loading thumbnails
				for(int i = firstBuffered; i <= lastBuffered - lastBuffered%columnCount; i = i+columnCount){
					// One loader per buffered row, stepping by columnCount from firstBuffered;
					// each call's last index is capped at lastBuffered.
					loadThumbnails(uiHandler, thumbnailsLayout,
							i, Math.min(lastBuffered, i + columnCount), loadAllRows);
				}
			}
			else if(loadMode == loadUpward){
				// Upward mode starts columnCount loader pairs around index, each pair shifted by
				// one. Reversed loaders end below index and downward loaders start at it. With no
				// buffered rows above index, only downward loaders run.
				if(index > firstBuffered){
					for(int i = 0; i <= columnCount - 1; i++){
						//load thumbnails upward
						loadThumbnails(uiHandler, thumbnailsLayout, firstBuffered, index - 1 - i, loadReversed);

						//load thumbnails downward
						loadThumbnails(uiHandler, thumbnailsLayout, index + i, lastBuffered, loadDownward);
					}
				}
				else{
					for(int i = 0; i <= columnCount - 1; i++){
						//load thumbnails downward
						loadThumbnails(uiHandler, thumbnailsLayout,
								firstBuffered + i, lastBuffered, loadDownward);
					}
				}

			}
			else{
				// In the remaining modes, one loader covers firstBuffered to index-1 and another
				// covers index to lastBuffered.
				if(index > firstBuffered){
					//load thumbnails upward
					loadThumbnails(uiHandler, thumbnailsLayout, firstBuffered,
							index - 1, loadUpward);

					//load thumbnails downward
					loadThumbnails(uiHandler, thumbnailsLayout, index, lastBuffered, loadAllRows);
				}
				else{
					//load thumbnails downward
					loadThumbnails(uiHandler, thumbnailsLayout, firstBuffered, lastBuffered, loadAllRows);
				}

			}

		}
		else{
			// Empty data shows a centered message as the single child instead of the grid.
			FrameLayout.LayoutParams rootParams =
					new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
			rootParams.gravity = Gravity.CENTER;
			TextView noItemTextView = new TextView(getContext(), null, android.R.attr.textAppearanceLargeInverse);
			noItemTextView.setText(StringResources.message_common_no_item);
			noItemTextView.setGravity(Gravity.CENTER);
			addView(noItemTextView, rootParams);
		}
	}

	/**
	 * Stores the data and derives all sizes from the screen; must be called before
	 * layoutThumbnails. Example with density 2, a 1080x1920 screen and 4 columns: cellMargin 6,
	 * cellSize (1080-56-4)/4 = 255, lineHeight 269, rowsPerScreen 7.
	 */
	public void setDataSource(MediaInfo mediaInfo, int columnCount){
		this.mediaInfo = mediaInfo;
		this.loadMode = loadAllRows;

		cellMargin = (int)(3.0f * getContext().getResources().getDisplayMetrics().density + .5f);
		// Each column loses two cell margins and two 1-pixel cell-row margins, and the row loses 4
		// pixels to its 2-pixel side margins.
		cellSize = (screenWidth - 2*(cellMargin + 1)*columnCount - 4)/columnCount;
		// A row's height is the cell plus its margins plus the row's 1-pixel top and bottom
		// margins.
		lineHeight = cellSize + 2*(cellMargin + 1);
		rowsPerScreen = screenHeight/lineHeight;
		this.columnCount = columnCount;
		// Rounds up to whole rows: 10 items in 4 columns give 2+1 = 3 rows.
		rowCount = mediaInfo.getVisibleCount()/columnCount +
				Math.min(mediaInfo.getVisibleCount()%columnCount, 1);
		totalHeight = rowCount*lineHeight;
		isScrollable = rowsPerScreen < rowCount;

		// With 7 rows per screen, this gives ceil(2.0*7)*2+7 = 35 visible rows, and below
		// ceil(0.5*7)*2+7 = 15 buffered rows. Both heights are capped at the grid's full height.
		visibleRowCount = (int)(Math.ceil(preloadFactor*(double)rowsPerScreen)*2 + rowsPerScreen);
		visibleHeight = Math.min(visibleRowCount*lineHeight, rowCount*lineHeight);

		bufferRowCount = (int)(Math.ceil(bufferFactor*(double)rowsPerScreen)*2 + rowsPerScreen);
		bufferedHeight = Math.min(bufferRowCount*lineHeight, rowCount*lineHeight);

		cellParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		cellParams.setMargins(cellMargin, cellMargin, cellMargin, cellMargin);
		cellParams.gravity = Gravity.CENTER;
		// The video marker is half the cell size, centered over the image.
		videoMarkerParams = new FrameLayout.LayoutParams(cellSize/2, cellSize/2);
		videoMarkerParams.gravity = Gravity.CENTER;

		rowParams = new TableLayout.LayoutParams();
		rowParams.setMargins(2, 1, 2, 1);
		rowParams.gravity = Gravity.CENTER;
		cellRowParams = new TableRow.LayoutParams(cellSize + cellMargin*2, cellSize + cellMargin*2);
		cellRowParams.setMargins(1, 0, 1, 0);
	}

	/**
	 * Starts loaders for the indices entering the buffered window, splitting them into the same
	 * row ranges as updateVisibleRows; rows already built are only loaded, never rebound here.
	 */
	public void updateBufferedRows(int newFirst, int newLast, int oldFirst, int oldLast){
		int rowCount;
		int[] newFirsts;
		int[] newLasts;
		
		if(newFirst < oldFirst){	
			rowCount = (int)Math.ceil((float)(oldFirst - newFirst)/(float)columnCount);
			newFirsts = new int[rowCount];
			newLasts = new int[rowCount];
			for(int i = 0; i <= rowCount - 1; i++){				
				newFirsts[rowCount - 1 - i] = newFirst + i*columnCount;
				newLasts[rowCount - 1 - i] =
						Math.min(newFirst + (i+1)*columnCount - 1, oldFirst - 1);
			}
		}
		else{
			rowCount = (int)Math.ceil((float)(newLast - oldLast)/(float)columnCount);
			newFirsts = new int[rowCount];
			newLasts = new int[rowCount];
			for(int i = 0; i <= rowCount - 1; i++){				
				newFirsts[i] = oldLast + 1 + i*columnCount;
				newLasts[i] = Math.min(oldLast + 1 + (i+1)*columnCount - 1, newLast);
			}
		}

		if(rowCount != 0){
			TableLayout thumbnailsLayout = 
					(TableLayout)findViewById(Ids.thumbnails_view_thumbnails);
			// The Handler is bound to the calling thread's looper; onScrollChanged calls this on
			// the UI thread, so retries posted to it run there.
			Handler uiHandler = new Handler();

			// Default mode gives each new row its own loader. Rows entering at the top use
			// loadUpward, so each loader starts from its last index; rows at the bottom start from
			// their first.
			if(loadMode == loadAllRows){
				//start loading thumbnails
				if(newFirst < oldFirst){
					for(int i = 0; i <= rowCount - 1; i++){
						loadThumbnails(uiHandler, thumbnailsLayout,
								newFirsts[i], newLasts[i], loadUpward);
					}
				}
				else{
					for(int i = 0; i <= rowCount - 1; i++){
						loadThumbnails(uiHandler, thumbnailsLayout,
								newFirsts[i], newLasts[i], loadAllRows);
					}
				}	
			}
			else if(loadMode == loadUpward){
				// Upward mode starts columnCount loaders shifted by one index each, toward
				// whichever side grew.
				if(newFirst >= oldFirst){
					for(int i = 0; i <= columnCount - 1; i++){
						//load thumbnails downward
						loadThumbnails(
								uiHandler, thumbnailsLayout, oldLast + 1 + i, newLast, loadDownward);
					}
				}
				else{
					for(int i = 0; i <= columnCount - 1; i++){
						//load thumbnails upward
						loadThumbnails(
								uiHandler, thumbnailsLayout, newFirst, oldFirst - 1 - i, loadReversed);
					}
				}

			}
			else{
				//start loading thumbnails
				if(newFirst < oldFirst){
					//load thumbnails upward, from newFirst to oldFirst - 1
					loadThumbnails(uiHandler, thumbnailsLayout, newFirst, oldFirst - 1, loadUpward);
				}
				else{
					//load thumbnails downward, from oldLast + 1 to newLast
					loadThumbnails(uiHandler, thumbnailsLayout, oldLast + 1, newLast, loadAllRows);
				}
			}
		}
	}

	public int getColumn(){
		return columnCount;
	}

	public int getLineHeight(){
		return lineHeight;
	}

	public boolean getSelectable(){
		return selectable;
	}

	/**
	 * Returns the field itself, not a copy, so callers see later selection changes.
	 */
	public ArrayList getSelectedFiles(){
		return selectedFiles;
	}

	/**
	 * Reads the file path from the image view's tag; any failure leaves file null and the click is
	 * ignored. In selectable mode it toggles the file in both lists and the cell background.
	 * clickListener is then told in every mode, and an unset listener is skipped through the
	 * caught NullPointerException.
	 */
	@Override
	public void onClick(View view){
		File file = null;
		try{
			file = new File(((FrameLayout)view).getChildAt(0).getTag().toString());
		}
		catch(Exception e){}//leave file null

		if(file != null){
			if(selectable == true){
				if(selectedPaths.contains(file.getAbsolutePath())){
					selectedFiles.remove(file);
					selectedPaths.remove(file.getAbsolutePath());
					view.setBackgroundColor(Color.WHITE);
				}
				else{
					selectedFiles.add(file);
					selectedPaths.add(file.getAbsolutePath());
					view.setBackgroundColor(getResources().getColor(Colors.holo_blue));
				}
			}

			//notify listener
			try{
				clickListener.accepts(file);
			}
			catch(NullPointerException e){}
		}		
	}

	/**
	 * A long click on an already selected file deselects it, and ends selection mode when it was
	 * the only one. Otherwise it enters selection mode and selects the file. longClickListener can
	 * veto by returning false, which ends selection mode and clears everything. Returning true
	 * consumes the event, so no click follows.
	 */
	@Override
	public boolean onLongClick(View view){
		File file = null;
		try{
			file = new File(((FrameLayout)view).getChildAt(0).getTag().toString());
		}
		catch(Exception e){}//leave file null

		if(file != null){
			int thumbnailColor = Color.WHITE;

			if(selectable == true && selectedPaths.contains(file.getAbsolutePath())){
				// setSelectable(false) clears both lists and whitens every built cell.
				if(selectedPaths.size() == 1){
					setSelectable(false);
				}
				else{
					selectedFiles.remove(file);
					selectedPaths.remove(file.getAbsolutePath());
				}
			}
			else{
				setSelectable(true);
				selectedFiles.add(file);
				selectedPaths.add(file.getAbsolutePath());
				thumbnailColor = getResources().getColor(Colors.holo_blue);
			}

			//notify listener; it may cancel the selection
			try{
				if(longClickListener.matches(file) == false){
					thumbnailColor = Color.WHITE;
					setSelectable(false);
				}
			}
			catch(NullPointerException e){}

			//update thumbnail color
			view.setBackgroundColor(thumbnailColor);
		}

		return true;	
	}

	/**
	 * Recomputes both windows from the scroll offset, each placed its preload or buffer rows above
	 * scrollY and clamped to the grid. It rebinds or loads only when a window grew at either end.
	 * Example: scrolling from 0 to 5380 px (20 rows of 269) with 14 preload rows moves the visible
	 * window from 0–139 to 24–163, so indices 140–163 are rebound.
	 */
	@Override
	protected void onScrollChanged(int currentX, int currentY, int previousX, int previousY)
	{
		super.onScrollChanged(currentX, currentY, previousX, previousY);

		//set visible height and top positions
		maxVisibleTop = totalHeight - visibleHeight;
		minVisibleTop = 0;
		visibleTop = Math.max(
				Math.min(this.getScrollY() -
						(int)Math.ceil(preloadFactor*rowsPerScreen)*lineHeight, maxVisibleTop), minVisibleTop);
		int previousFirstVisible = firstVisible;
		int previousLastVisible = lastVisible;
		firstVisible = visibleTop/lineHeight*columnCount;
		// Here the window length uses visibleRowCount directly, which equals
		// visibleHeight/lineHeight whenever the grid has at least that many rows.
		lastVisible = Math.min(firstVisible + visibleRowCount*columnCount - 1,
				mediaInfo.getVisibleCount() - 1);

		//set buffered height and top positions
		maxBufferedTop = totalHeight - bufferedHeight;
		minBufferedTop = 0;
		bufferedTop = Math.max(
				Math.min(this.getScrollY() -
						(int)Math.ceil(bufferFactor*rowsPerScreen)*lineHeight, maxBufferedTop), minBufferedTop);
		int previousFirstBuffered = firstBuffered;
		int previousLastBuffered = lastBuffered;
		firstBuffered = bufferedTop/lineHeight*columnCount;
		lastBuffered = Math.min(firstBuffered + bufferRowCount*columnCount - 1,
				mediaInfo.getVisibleCount() - 1);

		// The window fields above advance even while the observer is off; only rebinding and
		// loading are skipped.
		if(scrollObserverEnabled == true){
			if(firstVisible < previousFirstVisible || lastVisible > previousLastVisible){
				// NullPointerException arises when the table has not been built yet, and it is
				// ignored.
				try{
					updateVisibleRows(firstVisible, lastVisible, previousFirstVisible,
							previousLastVisible);
				}
				catch(NullPointerException e){}
			}

			if(firstBuffered < previousFirstBuffered || lastBuffered > previousLastBuffered){
				try{
					updateBufferedRows(firstBuffered, lastBuffered, previousFirstBuffered,
							previousLastBuffered);
				}
				catch(NullPointerException e){}
			}
		}	
	}

	/**
	 * Replaces the selection with all items or none and recolours only the cells that currently
	 * exist; cells bound later take their colour from selectedPaths.
	 */
	public void setAllSelected(boolean select){
		selectedFiles.clear();
		selectedPaths.clear();

		if(select == true){
			// Called before filling, since setSelectable(true) leaves the lists as they are.
			setSelectable(select);
			for(int i = 0; i <= mediaInfo.getVisibleCount() - 1; i++){
				selectedFiles.add(new File(mediaInfo.getPath(i)));
				selectedPaths.add(mediaInfo.getPath(i));

				try{
					findViewWithTag("photo" + String.valueOf(i)).setBackgroundColor(getResources().getColor(Colors.holo_blue));
				}
				catch(NullPointerException e){}				
			}
		}
		else{
			for(int i = 0; i <= mediaInfo.getVisibleCount() - 1; i++){
				try{
					findViewWithTag("photo" + String.valueOf(i)).setBackgroundColor(Color.WHITE);
				}
				catch(NullPointerException e){}				
			}
		}
	}

	public void setOnThumbnailClickListener(FileAcceptor2 listener){
		clickListener = listener;
	}

	public void setOnThumbnailLongClickListener(FileMatcher listener){
		longClickListener = listener;
	}

	public void setScrollChangedObserverEnable(boolean enabled){
		scrollObserverEnabled = enabled;
	}

	/**
	 * Turning selection off clears both lists and whitens all built cells through
	 * setAllSelected(false), which does not call back here.
	 */
	public void setSelectable(boolean selectable){
		this.selectable = selectable;
		if(selectable == false){
			selectedFiles.clear();
			selectedPaths.clear();
			setAllSelected(false);
		}
	}
}
