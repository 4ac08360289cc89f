/*
 * Builds the rows of an album grid for a ListView: each list row is a horizontal LinearLayout
 * holding several album cells, and each cell is a framed thumbnail with a photo count and a secret
 * stamp beside a title. filterPaths rebuilds visiblePaths, the flat list of paths onto which
 * getCount, getView and createItemView map rows and cells. The first two entries of visiblePaths
 * are fixed items, and in Japanese mode the next two are ad slots that fill the second row.
 * Thumbnails and counts arrive later through cacheThumbnail and setPhotoCount, and
 * refreshThumbnail and refreshCount push them into the cells recorded in imageViewPaths and
 * countViewPaths. Taps, long presses and held touches go to the FileActionListener, and clearCache
 * recycles the cached bitmaps and unloads the ad cells.
 */
package com.velsania.photo_organizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsania.resources.Colors;
import com.velsania.resources.Drawables;
import com.velsania.resources.Ids;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * アルバム一覧のListViewを表示するためのアダプター。
 * ListViewの1アイテム分（1行分）のLinearLayoutを作成し、その横列にcolumnCount個のアイテム
 * （サムネイル枠と名前）を並べる。
 * 先頭行（日本語版では先頭2行）は2列固定で、日本語版の2行目は広告枠として使う。
 * リストビュー表示時に既に表示されているアイテムはそのまま使用する。
 */
public class PhotoAlbumAdapter extends BaseAdapter implements OnClickListener, OnLongClickListener, OnTouchListener {
    /**
     * Receives item clicks, long clicks and thumbnail double taps; every handler calls it inside a
     * try block, so a null listener only makes the event do nothing.
     */
    FileActionListener actionListener;
    /**
     * True only when the package name is exactly this one and the default locale equals ja_JP or
     * plain ja. It adds a second fixed row, turns visiblePaths indices 2 and 3 into ad slots, and
     * moves the first album from index 2 to index 4.
     */
    private final boolean isJapanese;
    /**
     * Source albums as passed in. filterPaths reads indices 0 and 1 as the fixed items, either of
     * which may be null, and filters and sorts the rest, so the list must hold at least two
     * entries.
     */
    private ArrayList<File> fileList;
    /**
     * Thumbnails keyed by absolute album path; a missing, null or recycled entry is drawn as a
     * black square, and clearCache recycles and removes each entry.
     */
    private HashMap<String, Bitmap> thumbnailCache;
    /**
     * Photo counts keyed by absolute path; a cell whose path has no entry shows no count text.
     */
    private HashMap<String, Integer> photoCounts;
    /**
     * Display titles keyed by absolute path, used both as the cell text and as the text that
     * filterPaths matches against.
     */
    HashMap<String, String> titles;
    // 画像のサイズ
    private int thumbSize;
    /** サムネイル枠の余白（ピクセル） */
    private final int framePadding;
    /** タイトルの文字の大きさを調節する場合に使う値 */
    private float textScale;
    /**
     * textScale multiplied by 1.2 and capped at 1.0 when columnCount is below 2 and textScale is
     * under 1. Only album titles use it; fixed items and ad slots use textScale.
     */
    private float adjustedTextScale;
    /**
     * The album whose cell shows the localized uncategorized label centered, with no thumbnail
     * frame.
     */
    private File uncategorizedDir;
    // ListView用レイアウトオブジェクト
    private final LinearLayout.LayoutParams rowParams;
    /**
     * Absolute path of the app's files directory. It is stored in visiblePaths at the ad slots, so
     * it ends up in the ad cells' frame tags, where createItemView recognizes a reused former ad
     * cell.
     */
    private final String filesDirPath;
    // 1行あたりの列数
    private int columnCount = 2;
    /**
     * Flat list of paths behind every cell: indices 0 and 1 are the fixed items, 2 and 3 are the
     * ad slots in Japanese mode, and the filtered albums follow in sorted order.
     */
    private ArrayList<String> visiblePaths = new ArrayList<String>();
    // 表示されているImageView・TextViewとそれぞれが表示しているパスの対応を保持する
    public final HashMap<ImageView, String> imageViewPaths = new HashMap<ImageView, String>();
    /**
     * TextView counterpart of imageViewPaths, used by refreshCount; put replaces the old path of a
     * reused view, so each view maps only to the item it currently shows.
     */
    public final HashMap<TextView, String> countViewPaths = new HashMap<TextView, String>();
    // clearCacheメソッドで解放するために差し替えられた古いビットマップをパスごとに保持しておく
    private HashMap<String, ArrayList<Bitmap>> recycledBitmaps = new HashMap<String, ArrayList<Bitmap>>();
    // 広告ビューのロード・アンロードを通知するリスナー
    private AdsenseViewListener adListener;
    // 広告を表示しているViewを位置ごとに保持する
    public final HashMap<Integer, View> adRowViews = new HashMap<Integer, View>();
    /**
     * Row holding the two ad cells, stored when getView builds position 1 in Japanese mode and
     * returned unchanged for that position afterwards.
     */
    public View adRow = null;
    /**
     * Row holding the two fixed items, built once for position 0 and returned for it afterwards,
     * with the listeners of its two cells rewired on each call.
     */
    public View headerRow = null;
    public static int sharedValue = 0;

    /**
     * 初期化処理
     *
     * @param context
     * @param uncategorizedDir
     * @param albumList
     * @param titles
     * @param thumbnailCache
     * @param photoCounts
     */
    public PhotoAlbumAdapter(
            Context context,
            File uncategorizedDir,
            ArrayList<File> albumList,
            HashMap<String, String> titles,
            HashMap<String, Bitmap> thumbnailCache,
            HashMap<String, Integer> photoCounts) {
        super();
        this.uncategorizedDir = uncategorizedDir;
        // 各ローカルファイルの情報をセット
        this.fileList = albumList;
        this.titles = titles;
        this.photoCounts = photoCounts;
        // 事前準備したイメージデータの情報をセット
        this.thumbnailCache = thumbnailCache;
        // タブレット端末かどうかの判定に使う画面サイズ
        double screenSize = getScreenDiagonal(context);
        // 表示ユーザーインターフェースの言語の指定
        Locale currentLocale = Locale.getDefault();
        // Both checks must hold, so a ja_JP locale under a different package name still gives
        // false; Locale.JANANESE is the bare language ja without a country.
        isJapanese = context.getPackageName().equals("com.velsania.photo_organizer") && (currentLocale.equals(Locale.JAPAN) || currentLocale.equals(Locale.JAPANESE));
        // API 13未満ではgetSizeが使えないのでgetWidthとgetHeightで画面サイズを取得する
        int displayWidth;
        int displayHeight;
        if (android.os.Build.VERSION.SDK_INT < 13) {
            displayWidth = new Integer(
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth())
                    .intValue();
            displayHeight = new Integer(
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight())
                    .intValue();
        } else {
            Point displaySize = new Point();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(displaySize);
            // Example: on a 1080x1920 portrait screen the short side is 1080, so thumbSize becomes
            // 180 px; with density 2.0, framePadding becomes (int)(6.0 + 0.5) = 6 px.
            displayWidth = displaySize.x;
            displayHeight = displaySize.y;
        }
        // 画面の短辺の6分の1を写真1枚分の画像表示サイズとする
        thumbSize = (int) ((Math.min(displayWidth, displayHeight)) / 6.0f);
        // 3dp分の余白
        framePadding = (int) (3.0f * context.getResources().getDisplayMetrics().density + 0.5f);
        // タブレット端末の場合
        if (screenSize > 6.0) {
            // A tablet (diagonal over 6 inches) gets 1.0 in portrait and 1.2 in landscape.
            textScale = displayHeight >= displayWidth ? 1.0f : 1.2f;
        } else {
            // スマートフォン端末の場合
            if (displayHeight >= displayWidth) {// ポートレートモード
                // A portrait phone gets 0.9 only when the API level is above 8 and the diagonal is
                // at least 4.5 inches, otherwise 0.8; for example, a 5.5-inch phone on a current
                // API level gets 0.9.
                if (Build.VERSION.SDK_INT > 8 && screenSize >= 4.5) {
                    textScale = 0.9f;
                } else {
                    textScale = 0.8f;
                }
            } else {// ランドスケープモード
                textScale = 1.0f;
            }
        }
        // カラム数が1で文字の大きさの倍率が1未満の場合は文字を大きくする
        adjustedTextScale = (2 > columnCount && textScale < 1.0f) ? Math.min(textScale * 1.2f, 1.0f) : textScale;
        // Zero width with weight 1, shared by every cell, so each row splits its width evenly
        // among its cells.
        rowParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        filesDirPath = context.getFilesDir().getAbsolutePath();
        // Fills visiblePaths with every album so the adapter has rows before any search; it must
        // come last because filterPaths reads isJapanese, filesDirPath and titles.
        filterPaths(null);
    }

    /**
     * 直前にタップされたサムネイルのパス
     */
    String pendingPath = null;

    /**
     * サムネイルがタップされたときの処理。
     * 同じファイルが続けてタップされた場合にリスナーへ通知する。
     * 1回目のタップでは500ミリ秒後に実行する処理を登録しておく。
     */
    private void onFileTapped(Context packageContext, File file) {
        // A second tap on the frame of the same file while pendingPath still holds its path
        // reports onFileSelected and resets pendingPath; a tap on another file just replaces
        // pendingPath.
        if (pendingPath != null && pendingPath.equals(file.getAbsolutePath())) {
            pendingPath = null;
            try {
                // Listener exceptions, including those from a null actionListener, are swallowed
                // so a tap never propagates an error into the list.
                actionListener.onFileSelected(file);
            } catch (Exception e) {
            }
        } else {
            this.pendingPath = file.getAbsolutePath();
            // new Handler() binds to the calling thread's Looper, so this needs a thread that has
            // one, such as the UI thread from onClick; the runnable receives the adapter, the file
            // and the context 500 ms later.
            new Handler().postDelayed(new CoverClearRunnable(this, file, packageContext), 500);
        }
    }

    /**
     * 画面の斜めの大きさ（インチ）を返す
     *
     * @param context
     * @return
     */
    private double getScreenDiagonal(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // Each axis in inches is its pixel count divided by its dpi; for example, 1080/400 = 2.7
        // and 1920/400 = 4.8 give sqrt(7.29 + 23.04) ≈ 5.51 inches, which the callers treat as a
        // phone.
        double screenwidth = (dm.widthPixels / dm.xdpi);
        double screenheight = (dm.heightPixels / dm.ydpi);
        return Math.sqrt((screenwidth * screenwidth) + (screenheight * screenheight));
    }

    /*
     *  親クラスからのオーバーライドメソッド
     */

    @Override
    public int getCount() {
        try {
            // The row count is the fixed rows (1, or 2 in Japanese mode) plus the remaining items
            // divided by columnCount and rounded up, with two items in each fixed row. For
            // example, non-Japanese with 7 paths and columnCount 2 gives ceil(5/2) + 1 = 4 rows,
            // and Japanese with 9 paths gives ceil(5/2) + 2 = 5 rows.
            return ((int) Math.ceil((visiblePaths.size() - ((isJapanese ? 2 : 1) * 2)) / (double) columnCount)) + (isJapanese ? 2 : 1);
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        try {
            // Returns the entry of visiblePaths at this index, or null when the index is out of
            // range.
            return visiblePaths.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 1行分のLinearLayoutを作成する。
     * 先頭行と日本語版の広告行は2列固定、それ以外の行はcolumnCount列のアイテムを並べる。
     * 再利用できるViewが渡された場合は各アイテムの表示を更新して返す。
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call makes the ListView non-clickable with a transparent background; clicks are
        // handled by the listeners set on the cells, not by the list.
        parent.setClickable(false);
        parent.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // isNatural being true means a new row must be built; it starts true only when no
        // convertView is offered.
        boolean isNatural = convertView == null;
        try {
            // The cached header row is returned without rebuilding. Its two cells get the same
            // listener rules that createItemView applies to items 0 and 1: click only for the
            // first, and click plus touch for the second.
            if (position == 0 && headerRow != null) {
                View shareMenu = ((LinearLayout) headerRow).getChildAt(0);
                View configMenu = ((LinearLayout) headerRow).getChildAt(1);
                shareMenu.setOnClickListener(this);
                configMenu.setOnClickListener(this);
                shareMenu.setOnLongClickListener(null);
                configMenu.setOnLongClickListener(null);
                shareMenu.setOnTouchListener(null);
                configMenu.setOnTouchListener(this);
                // 作成済みのヘッダ行を再利用する
                return headerRow;
            }
        } catch (Exception e) {
        }
        try {
            // In Japanese mode, the cached ad row is returned unchanged for position 1.
            if (isJapanese && position == 1 && adRow != null) {
                return adRow;
            }
        } catch (Exception e) {
        }

        if (!isNatural) {
            // When headerRow exists, a convertView is discarded if it is the header row offered
            // for a regular position (above 1 in Japanese mode, above 0 otherwise). When headerRow
            // does not exist yet, any convertView offered for position 0 is discarded, so the
            // header row is built fresh and cached.
            try {
                // ヘッダ行や広告行のViewが別の位置に渡された場合は新しく作り直す
                if (headerRow != null ? ((isJapanese ? position > 1 : position != 0)
                        && convertView.equals(headerRow)) : position == 0) {
                    isNatural = true;
                } else if (isJapanese) {
                    // In Japanese mode, the ad row is never recycled into another position, and
                    // position 1 gets a fresh row until adRow has been cached.
                    if (adRow != null) {
                        if (convertView.equals(adRow)) {
                            isNatural = true;
                        }
                    } else {
                        if (position == 1) {
                            isNatural = true;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // リサイクルされているViewだったらそれを更新する
        if (!isNatural) {
            // The k-th child of the reused row is refreshed with item i, and createItemView may
            // swap a child for a new view in the same slot. For example, non-Japanese with
            // columnCount 3 at position 2 runs i from 2 + 1*3 = 5 to 2 + 2*3 - 1 = 7, with k from
            // 0 to 2.
            LinearLayout itemRow = (LinearLayout) convertView;
            for (int i = (((isJapanese ? 2 : 1) * 2))
                         + ((position - (isJapanese ? 2 : 1)) * columnCount), k = 0; i <= (((isJapanese ? 2 : 1) * 2))
                    + ((position - (isJapanese ? 1 : 0)) * columnCount) - 1; i++, k++) {
                View child = itemRow.getChildAt(k);
                createItemView(parent.getContext(), i, child, itemRow);
            }
            return convertView;
        }
        // [変数設定]
        LinearLayout itemRow = new LinearLayout(parent.getContext());
        itemRow.setClickable(false);
        itemRow.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // 1行分のLinearLayoutに各アイテムを横に並べる
        itemRow.setOrientation(LinearLayout.HORIZONTAL);
        // Position 0, and position 1 in Japanese mode, always take two cells regardless of
        // columnCount. For example, in Japanese mode position 0 covers items 0 to 4 + (-1)*2 - 1 =
        // 1, and position 1 covers items 2 to 3.
        if ((position == 0) || (isJapanese && position == 1)) {
            // 先頭行と広告行は2列固定で表示する
            for (int i = position * 2; i <= (((isJapanese ? 2 : 1) * 2))
                    + ((position - (isJapanese ? 1 : 0)) * 2) - 1; i++) {
                View child = createItemView(parent.getContext(), i, null, itemRow);
                try {
                    itemRow.addView(child, rowParams);
                } catch (Exception ex) {
                    // 既に親がある場合は外してから追加する
                    ((ViewGroup) child.getParent()).removeView(child);
                    itemRow.addView(child, rowParams);
                }
            }
        } else {
            // columnCount列で各行の表示をする
            for (int i = (((isJapanese ? 2 : 1) * 2)) + ((position - (isJapanese ? 2 : 1)) * columnCount); i <= (((isJapanese ? 2 : 1) * 2)) + ((position - (isJapanese ? 1 : 0)) * columnCount) - 1; i++) {
                // Cells past the end of visiblePaths are still added, but createItemView makes
                // them INVISIBLE rather than GONE, so a short last row keeps the same cell widths
                // as full rows.
                View child = createItemView(parent.getContext(), i, null, itemRow);
                try {
                    itemRow.addView(child, rowParams);
                } catch (Exception ex) {
                    // 既に親がある場合は外してから追加する
                    ((ViewGroup) child.getParent()).removeView(child);
                    itemRow.addView(child, rowParams);
                }
            }
        }
        // Storing these rows is what lets the checks at the top of getView return them directly on
        // later calls.
        if (position == 0) {
            headerRow = itemRow;
        } else if (isJapanese && position == 1) {
            adRow = itemRow;
        }
        return itemRow;
    }

    /**
     * 指定した位置のアイテムViewを作成する。
     * 再利用できるViewが渡された場合はその表示を更新して返す。
     *
     * @param context
     * @param position
     * @param child
     * @param itemRow
     * @return
     */
    public View createItemView(
            final Context context,
            final int position,
            View child,
            ViewGroup itemRow) {
        // isNewViewCreated decides between building a whole cell and refreshing the given child in
        // place.
        boolean isNewViewCreated = child == null;

        // 広告枠として使われていたViewは再利用せずに作り直す
        try {
            // A reused cell whose frame tag points at filesDirPath was built as an ad cell, so it
            // is rebuilt. A missing tag throws before the assignment, which leaves the reuse
            // decision unchanged.
            if (isJapanese && !isNewViewCreated) {
                View frame = child.findViewById(Ids.album_list_adapter_frame);
                isNewViewCreated = ((File) frame.getTag()).getAbsolutePath().equals(filesDirPath);
            }
        } catch (Exception ex) {
        }

        // 1つのアイテムのイメージと写真の数の表示部品
        ImageView image = isNewViewCreated ? new ImageView(context) : (ImageView) ((ViewGroup) child).findViewById(Ids.album_list_adapter_image);
        // On reuse, the image and count views are found by id inside the child, so the ids
        // assigned when building a cell must stay the same.
        TextView count = isNewViewCreated ? new TextView(context) : (TextView) ((ViewGroup) child).findViewById(Ids.album_list_adapter_count);
        // サムネイルと写真の数の表示を後から更新できるようにパスとの対応を保持しておく
        try {
            // put replaces any earlier path for the same view, so a reused view points only at its
            // latest item; an index past the end throws and leaves both maps unchanged.
            imageViewPaths.put(image, visiblePaths.get(position));
            countViewPaths.put(count, visiblePaths.get(position));
        } catch (Exception e) {
        }
        // Viewを新規に作成して返す
        if (isNewViewCreated) {
            // If the replaced child sits in itemRow, its index is kept so the new cell takes the
            // same slot; with a null child the index stays -1, and the caller adds the returned
            // cell.
            int preViewPosition = -1;
            try {
                preViewPosition = child != null ? itemRow.indexOfChild(child) : -1;
            } catch (Exception ex) {
            }
            if (preViewPosition >= 0) {
                itemRow.removeView(child);
            }
            // [変数設定]
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setBackgroundResource(Drawables.panel_button);
            // 作り直した場合は元の位置に追加する
            if (preViewPosition >= 0) {
                itemRow.addView(row, preViewPosition, rowParams);
            }
            // 全てのアイテムに共通する画像サイズを設定して適用する
            LinearLayout.LayoutParams imagePanelViewParams = new LinearLayout.LayoutParams(
                    thumbSize, thumbSize);
            imagePanelViewParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            // 枠のついた写真部分を追加する
            FrameLayout imageFrame = new FrameLayout(context);
            // The id and the File tag let later reuse find this frame and detect former ad cells;
            // a failure leaves the tag null.
            imageFrame.setId(Ids.album_list_adapter_frame);
            try {
                imageFrame.setTag(new File(visiblePaths.get(position)));
            } catch (Exception e) {
                imageFrame.setTag(null);
            }
            imageFrame.setBackgroundResource(Drawables.photo_frame_background);
            row.addView(imageFrame, imagePanelViewParams);

            try {
                // new File(null) throws NullPointerException, so a fixed item with a null path
                // gets a null tag, while an index past the end throws IndexOutOfBoundsException
                // and reaches the outer catch, which hides the cell.
                try {
                    // クリック時に対象のファイルを参照できるようにtagに設定する
                    row.setTag(new File(visiblePaths.get(position)));
                } catch (NullPointerException ex) {
                    row.setTag(null);
                }
                row.setVisibility(View.VISIBLE);
                // Listener rules by index: in Japanese mode, ad slots 2 and 3 get no listeners and
                // are passed to adListener's load callback. Item 0 gets click only, and item 1
                // gets click plus the touch handler that schedules a 5-second press check. Items
                // from index 2 up get click and long click.
                if (isJapanese && position >= 2 && position <= 3) {
                    row.setOnClickListener(null);
                    row.setOnLongClickListener(null);
                    row.setOnTouchListener(null);
                    adListener.onAdsenseViewLoad(row);
                } else {
                    row.setOnClickListener(this);
                    if (position == 0) {
                        row.setOnLongClickListener(null);
                        row.setOnTouchListener(null);
                    } else if (position >= 2) {
                        row.setOnLongClickListener(this);
                        row.setOnTouchListener(null);
                    } else {
                        row.setOnLongClickListener(null);
                        row.setOnTouchListener(this);
                    }
                }
            } catch (IndexOutOfBoundsException iobe) {
                // 表示するアイテムが無い列は非表示にする
                row.setTag(null);
                row.setVisibility(View.INVISIBLE);
            }

            // サムネイル画像を枠内に表示する為のLayoutParams
            FrameLayout.LayoutParams targetBitmapLayout = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The thumbnail and the stamp fill the frame inset by framePadding on every side, so
            // the frame background shows around them as a border.
            targetBitmapLayout.setMargins(framePadding, framePadding, framePadding, framePadding);
            targetBitmapLayout.gravity = Gravity.CENTER;
            // 画像カウントを表示する為のテキストビューのLayoutParams
            FrameLayout.LayoutParams overlayFrameLayout = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The count overlays the bottom-right corner, 5 px further in from the right than the
            // border.
            overlayFrameLayout.setMargins(0, 0, framePadding + 5, framePadding);
            overlayFrameLayout.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            // 写真のサムネイルを表示
            image.setId(Ids.album_list_adapter_image);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageFrame.addView(image, targetBitmapLayout);
            // シークレットマークを表示
            ImageView stamp = new ImageView(context);
            stamp.setId(Ids.album_list_adapter_secret_stamp);
            stamp.setImageResource(Drawables.ic_secret);
            stamp.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageFrame.addView(stamp, targetBitmapLayout);
            // 画像カウントを表示
            count.setId(Ids.album_list_adapter_count);
            count.setTextAppearance(context, android.R.style.TextAppearance_Small);
            count.setTextColor(context.getResources().getColor(Colors.holo_blue));
            count.setClickable(false);
            count.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            imageFrame.addView(count, overlayFrameLayout);
            // タイトルは残りの領域すべてを使うようにLayoutParamsを設定する
            LinearLayout.LayoutParams textPanelViewParams = new LinearLayout.LayoutParams(
                    0, thumbSize, 1f);
            // タイトルを表示
            TextView title = new TextView(context);
            // The title is at least as tall as the thumbnail so its text centers beside it.
            title.setMinimumHeight(thumbSize);
            title.setId(Ids.album_list_adapter_name);
            title.setTextAppearance(context, android.R.style.TextAppearance_Small_Inverse);
            title.setTextColor(context.getResources().getColor(Colors.text));
            title.setMaxLines(3);
            row.addView(title);
            // Cells past the end of visiblePaths get no content here and stay invisible from the
            // catch above.
            if (position < visiblePaths.size()) {
                if (isJapanese && position >= 2 && position <= 3) {
                    // 広告枠
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (title.getTextSize() * textScale));
                    image.setImageDrawable(new ColorDrawable(Color.argb(255, 0, 0, 0)));
                    stamp.setVisibility(View.INVISIBLE);
                    title.setGravity(Gravity.CENTER_VERTICAL);
                    title.setPadding(10, 0, 0, 0);
                    textPanelViewParams.gravity = Gravity.CENTER_VERTICAL;
                    title.setLayoutParams(textPanelViewParams);
                    // Stored so that clearCache can pass each ad cell to adListener's unload
                    // callback.
                    adRowViews.put(position, row);
                } else if (visiblePaths.get(position) == null) {
                    // 画像枠を表示せずに名前だけを中央に表示する
                    title.setEllipsize(TextUtils.TruncateAt.END);
                    // A null path, which comes from a null fixed entry in fileList, shows only the
                    // localized outsides label; with the frame GONE, the title fills the cell.
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (title.getTextSize() * textScale));
                    image.setImageDrawable(null);
                    imageFrame.setVisibility(View.GONE);
                    image.setVisibility(View.GONE);
                    stamp.setVisibility(View.GONE);
                    count.setText(null);
                    title.setText(context.getString(com.velsania.resources.StringResources.outsides));
                    title.setGravity(Gravity.CENTER);
                    title.setPadding(0, 0, 0, 0);
                    textPanelViewParams.gravity = Gravity.CENTER;
                    title.setLayoutParams(textPanelViewParams);
                } else if (visiblePaths.get(position).equals(uncategorizedDir.getAbsolutePath())) {
                    // 画像枠を表示せずに名前だけを中央に表示する
                    title.setEllipsize(TextUtils.TruncateAt.END);
                    // The uncategorized album uses the same centered, text-only layout with its
                    // own label.
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (title.getTextSize() * textScale));
                    image.setImageDrawable(null);
                    imageFrame.setVisibility(View.GONE);
                    image.setVisibility(View.GONE);
                    stamp.setVisibility(View.GONE);
                    count.setText(null);
                    title.setText(context.getString(com.velsania.resources.StringResources.uncategorized));
                    title.setGravity(Gravity.CENTER);
                    title.setPadding(0, 0, 0, 0);
                    textPanelViewParams.gravity = Gravity.CENTER;
                    title.setLayoutParams(textPanelViewParams);
                } else {
                    // For a regular album, the frame gets click and long click, so taps on the
                    // thumbnail go to onFileTapped and onFileDeselected instead of the row's
                    // handlers.
                    title.setEllipsize(TextUtils.TruncateAt.END);
                    imageFrame.setOnClickListener(this);
                    imageFrame.setOnLongClickListener(this);
                    try {
                        // A cached bitmap is drawn only if it is present and not recycled, because
                        // drawing a recycled Bitmap throws.
                        if (thumbnailCache.containsKey(visiblePaths.get(position)) && thumbnailCache.get(visiblePaths.get(position)) != null && !thumbnailCache.get(visiblePaths.get(position)).isRecycled()) {
                            image.setImageBitmap(thumbnailCache.get(visiblePaths.get(position)));
                        } else {
                            // サムネイルがまだ無い場合は黒で表示する
                            image.setImageDrawable(new ColorDrawable(Color.argb(255, 0, 0, 0)));
                        }
                        // The secret stamp stays visible only for paths hidden from media according to
                        // MediaFiles.isPathHiddenFromMedia.
                        if (!MediaFiles.isPathHiddenFromMedia(context, visiblePaths.get(position))) {
                            stamp.setVisibility(View.INVISIBLE);
                        }
                        // 写真の数を表示
                        if (this.photoCounts.containsKey(visiblePaths.get(position))) {
                            count.setText(String.valueOf(photoCounts.get(visiblePaths.get(position))));
                        } else {
                            count.setText(null);
                        }
                    } catch (Exception e) {
                    }
                    // Album titles use adjustedTextScale, so a single-column layout gets larger
                    // text than fixed items and ad cells.
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (title.getTextSize() * adjustedTextScale));
                    // A path with no title entry shows empty text.
                    title.setText(titles.get(visiblePaths.get(position)));
                    title.setGravity(Gravity.CENTER_VERTICAL);
                    title.setPadding(10, 0, 0, 0);
                    textPanelViewParams.gravity = Gravity.CENTER_VERTICAL;
                    title.setLayoutParams(textPanelViewParams);
                }
            }
            return row;
        } else {
            // View再利用の場合
            try {
                // The reused child gets the same tag and listener rules as a new cell, including
                // hiding it when the index is past the end.
                try {
                    // クリック時に対象のファイルを参照できるようにtagに設定する
                    child.setTag(new File(visiblePaths.get(position)));
                } catch (NullPointerException ex) {
                    child.setTag(null);
                }
                child.setVisibility(View.VISIBLE);
                if (isJapanese && position >= 2 && position <= 3) {
                    child.setOnClickListener(null);
                    child.setOnLongClickListener(null);
                    child.setOnTouchListener(null);
                    adListener.onAdsenseViewLoad(child);
                } else {
                    child.setOnClickListener(this);
                    if (position == 0) {
                        child.setOnLongClickListener(null);
                        child.setOnTouchListener(null);
                    } else if (position >= 2) {
                        child.setOnLongClickListener(this);
                        child.setOnTouchListener(null);
                    } else {
                        child.setOnLongClickListener(null);
                        child.setOnTouchListener(this);
                    }
                }
            } catch (IndexOutOfBoundsException iobe) {
                // 表示するアイテムが無い列は非表示にする
                child.setTag(null);
                child.setVisibility(View.INVISIBLE);
            }
        }
        // Only reused cells reach this point, because every new cell returns above.
        FrameLayout imageFrame = (FrameLayout) ((ViewGroup) child).findViewById(Ids.album_list_adapter_frame);
        try {
            // The tag is rewritten on each reuse so it tracks the item shown now, which the
            // ad-cell check at the top of this method depends on.
            imageFrame.setTag(new File(visiblePaths.get(position)));
        } catch (Exception e) {
            imageFrame.setTag(null);
        }
        ImageView stamp = (ImageView) ((ViewGroup) child).findViewById(Ids.album_list_adapter_secret_stamp);
        // タイトルを表示
        TextView title = (TextView) ((ViewGroup) child).findViewById(Ids.album_list_adapter_name);

        try {
            // 前に表示していた画像を外しておく
            image.setImageDrawable(null);
        } catch (Exception e) {
        }
        // Each branch below resets every property it uses (visibility, listeners, appearance,
        // gravity), because a reused cell keeps whatever the previous item set.
        if (position < visiblePaths.size()) {
            if (isJapanese && position >= 2 && position <= 3) {
                // 広告枠
                imageFrame.setOnClickListener(null);
                imageFrame.setOnLongClickListener(null);
                imageFrame.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
                image.setImageDrawable(new ColorDrawable(Color.argb(255, 0, 0, 0)));
                stamp.setVisibility(View.INVISIBLE);
                count.setText(null);
                title.setText(null);
                // setTextAppearance restores the base size before scaling; without it, each reuse
                // would scale the already-scaled size again, for example 0.8 and then 0.64.
                title.setTextAppearance(context, android.R.style.TextAppearance_Small_Inverse);
                title.setTextColor(context.getResources().getColor(Colors.text));
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (title.getTextSize() * textScale));
                title.setGravity(Gravity.CENTER_VERTICAL);
                title.setPadding(10, 0, 0, 0);
                LayoutParams titleLayoutParams = title.getLayoutParams();
                ((LinearLayout.LayoutParams) titleLayoutParams).gravity = Gravity.CENTER_VERTICAL;
                title.setLayoutParams(titleLayoutParams);
                // Ad cells return early so the album title code below does not overwrite them.
                adRowViews.put(position, child);
                return child;
            } else if (visiblePaths.get(position) == null) {
                // 画像枠を表示せずに名前だけを中央に表示する
                imageFrame.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
                stamp.setVisibility(View.GONE);
                count.setText(null);
                title.setText(context.getString(com.velsania.resources.StringResources.outsides));
                title.setTextAppearance(context, android.R.style.TextAppearance_Small_Inverse);
                title.setTextColor(context.getResources().getColor(Colors.text));
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (title.getTextSize() * textScale));
                title.setGravity(Gravity.CENTER);
                title.setPadding(0, 0, 0, 0);
                LayoutParams titleLayoutParams = title.getLayoutParams();
                ((LinearLayout.LayoutParams) titleLayoutParams).gravity = Gravity.CENTER;
                title.setLayoutParams(titleLayoutParams);
                return child;
            } else if (visiblePaths.get(position).equals(uncategorizedDir.getAbsolutePath())) {
                // 画像枠を表示せずに名前だけを中央に表示する
                imageFrame.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
                stamp.setVisibility(View.GONE);
                count.setText(null);
                title.setText(context.getString(com.velsania.resources.StringResources.uncategorized));
                title.setTextAppearance(context, android.R.style.TextAppearance_Small_Inverse);
                title.setTextColor(context.getResources().getColor(Colors.text));
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (title.getTextSize() * textScale));
                title.setGravity(Gravity.CENTER);
                title.setPadding(0, 0, 0, 0);
                LayoutParams titleLayoutParams = title.getLayoutParams();
                ((LinearLayout.LayoutParams) titleLayoutParams).gravity = Gravity.CENTER;
                title.setLayoutParams(titleLayoutParams);
                return child;
            } else {
                imageFrame.setOnClickListener(this);
                imageFrame.setOnLongClickListener(this);
                try {
                    if (visiblePaths.get(position) != null && !visiblePaths.get(position).equals(uncategorizedDir.getAbsolutePath())) {
                        if (thumbnailCache.containsKey(visiblePaths.get(position)) && thumbnailCache.get(visiblePaths.get(position)) != null && !thumbnailCache.get(visiblePaths.get(position)).isRecycled()) {
                            image.setImageBitmap(thumbnailCache.get(visiblePaths.get(position)));
                        } else {
                            // サムネイルがまだ無い場合は黒で表示する
                            image.setImageDrawable(new ColorDrawable(Color.argb(255, 0, 0, 0)));
                        }
                    } else {
                        image.setImageDrawable(null);
                    }
                    // The frame and image are shown again because an earlier item in this cell may
                    // have been text-only with them GONE.
                    imageFrame.setVisibility(View.VISIBLE);
                    image.setVisibility(View.VISIBLE);
                    // Unlike the new-cell path, the stamp is set both ways here, because the
                    // reused cell may have shown it for an earlier item.
                    if (MediaFiles.isPathHiddenFromMedia(context, visiblePaths.get(position))) {
                        stamp.setVisibility(View.VISIBLE);
                    } else {
                        stamp.setVisibility(View.INVISIBLE);
                    }
                    // 写真の数を表示
                    if (this.photoCounts.containsKey(visiblePaths.get(position))) {
                        count.setText(String.valueOf(photoCounts.get(visiblePaths.get(position))));
                    } else {
                        count.setText(null);
                    }
                } catch (Exception e) {
                }
            }
            // Only regular albums reach this point; the appearance is reset before
            // adjustedTextScale is applied, for the same reason as in the ad branch.
            title.setText(titles.get(visiblePaths.get(position)));
            title.setTextAppearance(context, android.R.style.TextAppearance_Small_Inverse);
            title.setTextColor(context.getResources().getColor(Colors.text));
            // カラム数が1で文字の大きさの倍率が1未満の場合は文字を大きくする
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (title.getTextSize() * adjustedTextScale));
            title.setGravity(Gravity.CENTER_VERTICAL);
            title.setPadding(10, 0, 0, 0);
            LayoutParams titleLayoutParams = title.getLayoutParams();
            ((LinearLayout.LayoutParams) titleLayoutParams).gravity = Gravity.CENTER_VERTICAL;
            title.setLayoutParams(titleLayoutParams);
        }
        // Cells past the end of visiblePaths return here hidden, with the image cleared and a null
        // frame tag.
        return child;
    }

    /**
     * 表示対象のアルバムすべてのサムネイル表示を更新する
     */
    public void refreshVisibleThumbnails() {
        // Starts after the fixed items and ad slots (index 2, or 4 in Japanese mode), which
        // refreshThumbnail would skip anyway; a failure on one path does not stop the loop.
        for (int i = isJapanese ? 4 : 2; i <= visiblePaths.size() - 1; i++) {
            try {
                refreshThumbnail(visiblePaths.get(i));
            } catch (Exception ignored) {
            }
        }
    }

    public void setColumnCount(int size) {
        // Only updates the fields, and rows take the new count on their next getView. For example,
        // with textScale 0.8 and size 1, adjustedTextScale becomes min(0.96, 1.0) = 0.96, while a
        // textScale of 0.9 gives min(1.08, 1.0) = 1.0.
        columnCount = size;
        // カラム数が1で文字の大きさの倍率が1未満の場合は文字を大きくする
        adjustedTextScale = (2 > columnCount && textScale < 1.0f) ? Math.min(textScale * 1.2f, 1.0f) : textScale;
    }

    /**
     * Recomputes textScale and adjustedTextScale with the same rules as the constructor; thumbSize
     * and framePadding keep their constructor values.
     */
    public void updateTextScale(Context context) {
        // API 13未満ではgetSizeが使えないのでgetWidthとgetHeightで画面サイズを取得する
        int displayWidth;
        int displayHeight;
        if (android.os.Build.VERSION.SDK_INT < 13) {
            displayWidth = new Integer(
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth())
                    .intValue();
            displayHeight = new Integer(
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight())
                    .intValue();
        } else {
            Point displaySize = new Point();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(displaySize);
            displayWidth = displaySize.x;
            displayHeight = displaySize.y;
        }
        // 画面サイズ判定
        double screenSize = getScreenDiagonal(context);
        // タブレット端末の場合
        if (screenSize > 6.0) {
            textScale = displayHeight >= displayWidth ? 1.0f : 1.2f;
        } else {
            if (displayHeight >= displayWidth) {// ポートレートモード
                if (Build.VERSION.SDK_INT > 8 && screenSize >= 4.5) {
                    textScale = 0.9f;
                } else {
                    textScale = 0.8f;
                }
            } else {// ランドスケープモード
                textScale = 1.0f;
            }
        }
        // カラム数が1で文字の大きさの倍率が1未満の場合は文字を大きくする
        adjustedTextScale = (2 > columnCount && textScale < 1.0f) ? Math.min(textScale * 1.2f, 1.0f) : textScale;
    }

    public void setAdListener(AdsenseViewListener listener) {
        adListener = listener;
    }

    public void setActionListener(FileActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * A null photoCounts map is ignored; the new value reaches the screen only through
     * refreshCount or the next getView.
     */
    public void setPhotoCount(String path, int count) {
        try {
            photoCounts.put(path, count);
        } catch (NullPointerException e) {
        }
    }

    /**
     * The new bitmap replaces the entry only if it is non-null and not recycled. Any previous
     * bitmap for the URL is appended to that URL's list in recycledBitmaps instead of being
     * recycled now.
     */
    public void cacheThumbnail(String url, Bitmap image) {
        try {
            // まずは新しい方の画像を参照に登録し、そして古い方の画像を削除処理の温存リストに加える
            Bitmap elderBitmap = thumbnailCache.get(url);
            if (image != null && !image.isRecycled()) {
                thumbnailCache.put(url, image);
            }
            if (elderBitmap != null) {
                ArrayList<Bitmap> elderBitmaps = null;
                if (recycledBitmaps.containsKey(url)) {
                    elderBitmaps = recycledBitmaps.get(url);
                } else {
                    elderBitmaps = new ArrayList<Bitmap>();
                }
                elderBitmaps.add(elderBitmap);
                recycledBitmaps.put(url, elderBitmaps);
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * タイトルに指定した文字列をすべて含むアルバムだけを表示対象にする。
     * nullを指定した場合はすべてのアルバムを表示対象にする。
     */
    public synchronized void filterPaths(String[] filteriteration) {
        // 新しいリストの挿入前に一旦中身をクリアする
        visiblePaths.clear();
        boolean isFilteredIn;
        // Indices 0 and 1 of fileList are skipped here and put back at the front after sorting, so
        // filtering and sorting touch only the albums.
        for (int position = 2; position <= fileList.size() - 1; position++) {
            isFilteredIn = true;
            String title = titles.get(fileList.get(position).getAbsolutePath());
            try {
                // Every term must occur in the title, compared in lower case under the default
                // locale; for example, the terms {"tr", "20"} keep "Trip 2020" but drop "Trip". A
                // null array throws on length and leaves isFilteredIn true, and an empty array
                // runs no iterations, so both keep every album.
                for (int iteration = 0; iteration <= filteriteration.length - 1; iteration++) {
                    isFilteredIn = isFilteredIn && title
                            .toLowerCase(Locale.getDefault())
                            .contains(filteriteration[iteration].toLowerCase(Locale.getDefault()));
                }
            } catch (NullPointerException npe) {
            }
            // すべての文字列に一致したパスをリストに加える
            if (isFilteredIn) {
                visiblePaths.add(fileList.get(position).getAbsolutePath());
            }
        }
        // Sorting happens before the fixed items and ad slots are inserted, so those always stay
        // at the front whatever order ValueComparator gives.
        Collections.sort(visiblePaths, new ValueComparator(this));
        // 先頭の2つは固定の項目
        visiblePaths.add(0, fileList.get(0) != null ? fileList.get(0).getAbsolutePath() : null);
        visiblePaths.add(1, fileList.get(1) != null ? fileList.get(1).getAbsolutePath() : null);
        // 日本語版では次の2つを広告枠とする
        if (isJapanese) {
            for (int i = 2; i <= 3; i++) {
                // The ad slots both hold filesDirPath, so the remaining albums start at index 4.
                visiblePaths.add(i, filesDirPath);
            }
        }
    }

    /**
     * True for any non-null entry, including a recycled bitmap.
     */
    public boolean hasThumbnail(String photoURL) {
        return thumbnailCache.get(photoURL) != null;
    }

    /**
     * Uses the same range as refreshVisibleThumbnails, pushing photoCounts into the count views
     * that are currently mapped.
     */
    public void refreshVisibleCounts() {
        for (int i = isJapanese ? 4 : 2; i <= visiblePaths.size() - 1; i++) {
            try {
                refreshCount(visiblePaths.get(i));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 指定したパスのサムネイルを表示しているImageViewの画像を更新する
     *
     * @param photoURL
     */
    public void refreshThumbnail(String photoURL) {
        // pathPos is declared outside the try so that the catch can still paint the matched view
        // black after a failure.
        int pathPos = -1;
        // indexOf returns -1 for a path that is not in visiblePaths, so this threshold check also
        // skips unknown paths.
        try {
            // 固定の項目と広告枠は対象外
            if (this.visiblePaths.indexOf(photoURL) < (isJapanese ? 4 : 2)) {
                return;
            }
            ArrayList<String> objectURLs = new ArrayList<String>();
            objectURLs.addAll(imageViewPaths.values());
            // HashMap iterates keySet and values in the same order, so the index found among the
            // values selects the matching ImageView from the key array. Only the first view mapped
            // to this path is updated, and a path with no view gives -1, whose exception is
            // swallowed.
            pathPos = objectURLs.indexOf(photoURL);
            if (thumbnailCache.get(photoURL) != null) {
                imageViewPaths.keySet().toArray(new ImageView[0])[pathPos].setImageBitmap(thumbnailCache.get(photoURL));
            } else {
                // サムネイルが無い場合は黒で表示する
                imageViewPaths.keySet().toArray(new ImageView[0])[pathPos].setImageDrawable(new ColorDrawable(Color.argb(255, 0, 0, 0)));
            }
        } catch (Exception e) {
            if (pathPos >= 0) {
                try {
                    imageViewPaths.keySet().toArray(new ImageView[0])[pathPos].setImageDrawable(new ColorDrawable(Color.argb(255, 0, 0, 0)));
                } catch (Exception ex) {
                }
            }
        }
    }

    /*
     * キャッシュの画像自体を解放する
     */
    public void clearCache() {
        // After the view maps are emptied, refreshThumbnail and refreshCount find no views until
        // getView maps cells again.
        imageViewPaths.clear();
        countViewPaths.clear();
        String[] objectURLs = thumbnailCache.keySet().toArray(new String[0]);
        // The keys are copied to an array first so entries can be removed during the loop; a null
        // entry throws on recycle after its removal and is skipped.
        for (int i = 0; i <= objectURLs.length - 1; i++) {
            try {
                Bitmap bm = thumbnailCache.get(objectURLs[i]);
                thumbnailCache.remove(objectURLs[i]);
                bm.recycle();
            } catch (Exception e) {
            }
        }
        objectURLs = recycledBitmaps.keySet().toArray(new String[0]);
        for (int i = 0; i <= objectURLs.length - 1; i++) {
            try {
                ArrayList<Bitmap> resBms = recycledBitmaps.get(objectURLs[i]);
                // Each list is walked backwards so removing entries does not shift the ones still
                // to be visited.
                for (int j = resBms.size() - 1; j >= 0; j--) {
                    try {
                        Bitmap bm2 = resBms.get(j);
                        resBms.remove(bm2);
                        bm2.recycle();
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
        }
        // 広告用のViewのキャッシュを解放する
        Integer[] addPositions = adRowViews.keySet().toArray(new Integer[0]);
        // Each ad cell is passed to adListener's unload callback before its entry is removed; if
        // the listener fails or is null, the entry is still removed.
        for (int j = 0; j <= addPositions.length - 1; j++) {
            try {
                adListener.onAdsenseViewUnLoad(adRowViews.get(addPositions[j]));
            } catch (Exception e) {
            }
            adRowViews.remove(addPositions[j]);
        }
    }

    /**
     * 指定したパスの写真の数を表示しているTextViewの表示を更新する
     *
     * @param photoURL
     */
    public void refreshCount(String photoURL) {
        try {
            // 固定の項目と広告枠は対象外
            if (this.visiblePaths.indexOf(photoURL) >= (isJapanese ? 4 : 2)) {
                ArrayList<String> objectURLs = new ArrayList<String>();
                objectURLs.addAll(countViewPaths.values());
                countViewPaths.keySet().toArray(new TextView[0])[objectURLs.indexOf(photoURL)].setText(String.valueOf(photoCounts.get(photoURL)));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Thumbnail frames go through the double-tap logic in onFileTapped; rows and the header
        // cells go straight to onItemClick with their File tag, which is null for items with no
        // path.
        if (v instanceof FrameLayout) {
            try {
                onFileTapped(v.getContext().getApplicationContext(), (File) v.getTag());
            } catch (Exception e) {
            }
        } else {
            try {
                actionListener.onItemClick(v, (File) v.getTag());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long click on a thumbnail frame consumes the event once the listener call succeeds. On
        // a row, the listener's result decides, and any exception returns false so the event
        // counts as unhandled.
        if (v instanceof FrameLayout) {
            try {
                actionListener.onFileDeselected((File) v.getTag());
                return true;
            } catch (Exception e) {
            }
        } else {
            try {
                return actionListener.onItemLongClick(v, (File) v.getTag());
            } catch (Exception e) {
            }
        }
        return false;
    }

    // タッチを開始した時刻（タッチしていないときは0）
    long touchDownTime = 0;

    @Override
    public boolean onTouch(View v, MotionEvent me) {
        // touchDownTime holds the press start time and is reset to 0 on ACTION_UP;
        // PressCheckRunnable receives the adapter, that start time and the view 5 seconds later.
        int action = me.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_UP:
                touchDownTime = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                // 5秒後に押し続けているかを確認する
                touchDownTime = System.currentTimeMillis();
                new Handler().postDelayed(new PressCheckRunnable(this, touchDownTime, v), 5000);
                break;
        }
        // Returning false leaves the event to the view's own handling, so the click listener still
        // fires on the same touch.
        return false;
    }
}
