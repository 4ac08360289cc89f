/*
 * Shows one image file in a view that can be zoomed, panned and rotated, and can cut a chosen
 * rectangle out of it. The placement lives in the image view's matrix and in a float[] tag: scale
 * at index 0, last pivot at 1 and 2, applied rotation in degrees at 3. layoutImage writes a
 * fitted, centred placement and scaleImage and translateImage edit it. zoomToFit and snapToBounds
 * start handler-driven animations that return it to a valid state. Loading waits for both a path
 * and a measured size, and getTrimmedBitmap maps the crop view's rectangle onto a fresh decode of
 * the file.
 */
package com.velsania.photo_organizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.HashMap;

public class ImageTrimLayout extends FrameLayout {
    String imagePath;
    /**
     * Stay -1 until the first onSizeChanged records a real size; loadImage refuses to run while
     * either is -1, and onSizeChanged uses the -1 pair to tell a first sizing from a resize.
     */
    int viewWidth = -1, viewHeight = -1;
    ImageView imageView;
    BitmapFactory.Options decodeOptions;
    /**
     * When true, layoutImage may replace the requested rotation so the bitmap's long side follows
     * the view's long side; when false the requested rotation is used as is.
     */
    private boolean autoRotate = true;
    /**
     * Rotation requested by the caller, in degrees; the angle actually applied is stored in the
     * image tag at index 3.
     */
    private float rotation;
    /**
     * Set when a scale or pan animation is started here, and onSizeChanged skips re-layout while
     * it is true; here it is reset only when starting an animation throws a NullPointerException.
     */
    boolean animating = false;
    /**
     * Cleared by every layout reset and set by showTrimArea, which reads it to decide whether to
     * animate back to fit first.
     */
    boolean zoomedIn = false;
    boolean resizeAvailable = true;
    /**
     * Records the argument of the latest recycle call; release passes false.
     */
    boolean keepImage = true;
    /**
     * Gates GIF playback in layoutImage; recycle turns it off, while resumeGif and setGifPlayable
     * can turn it back on.
     */
    private boolean gifPlayable = true;
    private boolean trimAreaShown = false;
    /**
     * Crop ratio set by setImageWithMinRatio; any value above 0 makes layoutImage open the trim
     * area with it, and 0 leaves it closed.
     */
    private float aspectRatio = 0;

    LoadStateListener exclusiveModeListener;
    TouchEventListener touchEventListener;

    /**
     * Cleared whenever the layout is reset or the trim area removed; onSizeChanged treats an empty
     * map as leave to re-lay out after a resize.
     */
    HashMap animationParams = new HashMap();

    // Start times of the scale and pan animations
    long animStartMillis;
    long panStartMillis;

    /**
     * Replaces path and rotation, then tries to load; if the view has not been measured yet the
     * load is skipped and the first onSizeChanged performs it.
     */
    public void setImageWithRotation(String imagePath, float rotateDegree, boolean auto){
        this.autoRotate = auto;
        this.imagePath = imagePath;
        this.rotation = rotateDegree;
        loadImage();
    }

    /**
     * The ratio is stored first so the layout pass after loading opens the trim area with it;
     * auto-rotation is turned off so the requested angle is kept.
     */
    public void setImageWithMinRatio(String filePath, float rotateDegree, float aspectRatio){
        this.aspectRatio = aspectRatio;
        setImageWithRotation(filePath, rotateDegree, false);
    }

    public ImageTrimLayout(Context context) {
        super(context);
        imageView = new AnimatedGifView(this, context);
    }

    /**
     * Acts only once an image path is set and the size really differs from the recorded one:
     * records the new size, swaps in a spinning animation, then chooses between a first load and a
     * re-layout.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);

        if(imagePath != null && (viewWidth != w || viewHeight != h)){
            // The old size is kept because -1 in both marks the first measurement, and the old
            // aspect is compared with the new one below.
            int originalW = viewWidth;
            int originalH = viewHeight;
            viewWidth = w;
            viewHeight = h;
            try {
                // With no animation attached, getAnimation returns null and the
                // NullPointerException skips this whole block, so the spinner only replaces an
                // existing animation. It turns 3600 degrees in 10000 ms, one turn per second,
                // about the view centre, and restarts forever.
                imageView.getAnimation().cancel();
                imageView.setAnimation(null);
                RotateAnimation animation = new RotateAnimation(0, 3600, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
                animation.setDuration(10000);
                animation.setRepeatMode(Animation.RESTART);
                animation.setRepeatCount(Animation.INFINITE);
                imageView.setAnimation(animation);
                animation.startNow();
            }catch(Exception e){
            }
            try{
                if(!animating){
                    // Re-layout happens when a trim area is open, resizing is disabled, no
                    // animation params remain, or the orientation flipped while a bitmap is shown;
                    // 1080x1920 to 1920x1080 makes the XOR true. Otherwise the current zoom and
                    // pan are left alone.
                    if(trimAreaShown || !resizeAvailable || animationParams.isEmpty() ||
                        ((originalW > originalH) ^ (viewWidth > viewHeight) && imageView != null &&
                        imageView.getDrawable() instanceof BitmapDrawable)){
                        // Both old values at -1 means nothing has been loaded yet, so the file
                        // must be read; later size changes only recompute the matrix.
                        if(originalW == -1 && originalH == -1){
                            loadImage();
                        }else{
                            layoutImage();
                        }
                    }
                }
            }catch(Exception e){}
        }
    }

    /**
     * Clears zoom state and tells the listener exclusive mode is off, then animates from the
     * current scale and position back to the fitted, centred placement over 100 ms. A
     * NullPointerException, such as a missing tag or image view, makes it a no-op.
     */
    final void zoomToFit() {
        animationParams.clear();
        zoomedIn = false;
        try{
            exclusiveModeListener.onLoaded(false);
        }catch(NullPointerException e){}
        // Initialize initial parameters
        try {
            float[] initialMatrixValue = {0, 0, 0, 0, 0, 0, 0, 0, 0};
            float imageWidth = 0;
            float imageHeight = 0;
            float imgX_MS, imgY_MS;
            float imgX_ME, imgY_ME;
            float[] imageTag = ((float[]) imageView.getTag());
            float scale = imageTag[0];
            Matrix matrix = imageView.getImageMatrix();
            matrix.getValues(initialMatrixValue);
            // The matrix translation is where the bitmap's own origin landed, which is a different
            // corner of the on-screen box per rotation: top-left at 0, bottom-right at 180,
            // top-right at 90, bottom-left at 270. Each branch turns it into left/top (MS) and
            // right/bottom (ME) edges, swapping width and height at 90 and 270.
            if(imageTag[3] == 0){
                imageWidth = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth();
                imageHeight = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getHeight();
                imgX_MS = initialMatrixValue[2];
                imgY_MS = initialMatrixValue[5];
                imgX_ME = initialMatrixValue[2] + scale * imageWidth;
                imgY_ME = initialMatrixValue[5] + scale * imageHeight;
            }else if(imageTag[3] == 180){
                imageWidth = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth();
                imageHeight = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getHeight();
                imgX_MS = initialMatrixValue[2] - scale * imageWidth;
                imgY_MS = initialMatrixValue[5] - scale * imageHeight;
                imgX_ME = initialMatrixValue[2];
                imgY_ME = initialMatrixValue[5];
            }else if(imageTag[3] == 90){
                imageWidth = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getHeight();
                imageHeight = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth();
                imgX_MS = initialMatrixValue[2] - scale * imageWidth;
                imgY_MS = initialMatrixValue[5];
                imgX_ME = initialMatrixValue[2];
                imgY_ME = initialMatrixValue[5] + scale * imageHeight;
            }else if(imageTag[3] == 270){
                imageWidth = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getHeight();
                imageHeight = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth();
                imgX_MS = initialMatrixValue[2];
                imgY_MS = initialMatrixValue[5] - scale * imageHeight;
                imgX_ME = initialMatrixValue[2] + scale * imageWidth;
                imgY_ME = initialMatrixValue[5];
            }else{
                imgX_MS = 0;
                imgY_MS = 0;
                imgX_ME = 0;
                imgY_ME = 0;
            }
            // The fit scale uses the rotated size. Example: a 4000x3000 bitmap at 0 degrees in a
            // 1080x1920 view gives min(0.27, 0.64) = 0.27.
            float endZoom = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
            // The box centre is passed as the start point and the view centre as the end point, so
            // the pan brings the image centre onto the view centre while the scale changes.
            animateScaleAndPan(
                scale, endZoom,
                (imgX_MS + imgX_ME) / 2, (imgY_MS + imgY_ME) / 2, viewWidth / 2f, viewHeight / 2f, 100
            );
        } catch (NullPointerException e) {}
    }

    /**
     * Edits the translation entries of the matrix object returned by getImageMatrix and
     * invalidates so the view redraws; the scale in the tag is left unchanged.
     */
    final void translateImage(float x, float y){
        try {
            Matrix translateMatrix = imageView.getImageMatrix();
            float[] values = new float[9];
            translateMatrix.getValues(values);
            values[Matrix.MTRANS_X] += x;
            values[Matrix.MTRANS_Y] += y;
            translateMatrix.setValues(values);
            imageView.invalidate();
        } catch (NullPointerException e) {
        }
    }

    /**
     * Applies r = newScale / lastScale about the pivot: postScale maps p to r*p and postTranslate
     * adds -(r-1)*pivot, so the pivot stays put. Example: r = 2, pivot 100 maps 100 to 200 to 100
     * and 50 to 100 to 0. The tag's scale is multiplied by r and the pivot stored for
     * snapToBounds.
     */
    final void scaleImage(float lastScale, float newScale, float pivotX, float pivotY){
        try {
            float[] imageTag = (float[]) imageView.getTag();
            float[] values = new float[9];
            imageView.getImageMatrix().getValues(values);
            Matrix scaleMatrix = imageView.getImageMatrix();
            scaleMatrix.postScale(newScale / lastScale, newScale / lastScale);
            scaleMatrix.postTranslate(-(newScale / lastScale - 1) * pivotX, -(newScale / lastScale - 1) * pivotY);
            imageTag[0] = imageTag[0] * newScale / lastScale;
            imageTag[1] = pivotX;
            imageTag[2] = pivotY;
            imageView.setTag(imageTag);
            imageView.invalidate();
        } catch (NullPointerException e) {
        // ImageView has not loaded yet.
        }
    }

    /**
     * Schedules a scale from startZoom to endZoom combined with a straight pan from (imgX_MS,
     * imgY_MS) to (imgX_ME, imgY_ME) over duration ms; ZoomAnimationHandler receives
     * per-millisecond steps and the shared state maps.
     */
    private void animateScaleAndPan(final float startZoom, final float endZoom,
                                    final float imgX_MS, final float imgY_MS,
                                    final float imgX_ME, final float imgY_ME,
                                    final long duration) {
        try{
            final long now = System.currentTimeMillis();
            animating = true;
            // Zoom is geometric: normDeltaZ is the per-millisecond factor, so raising it to the
            // power duration gives endZoom / startZoom. Example: 0.5 to 0.27 over 100 ms gives
            // exp(ln(0.54) / 100) ≈ 0.99386.
            final double deltaZ = Math.log(endZoom / startZoom) / (float) duration;
            final float normDeltaZ = (float) Math.exp(deltaZ);
            final Matrix matrix = imageView.getImageMatrix();

            // Timing state handed to the handler: LAST starts at the current wall-clock time and
            // COUNT at 0.
            final HashMap timeHashMap = new HashMap();
            timeHashMap.put("LAST", now);
            timeHashMap.put("COUNT", 0L);

            // Running totals start at the identity: scale 1 and no offset.
            final HashMap deltaHashMap = new HashMap();
            deltaHashMap.put("TOTAL_SCALE", 1f);
            deltaHashMap.put("TOTAL_X", 0f);
            deltaHashMap.put("TOTAL_Y", 0f);

            // The end time here uses System.currentTimeMillis, while the message below is
            // scheduled on the SystemClock.uptimeMillis base that Handler uses. Pan speed is (end
            // - start) / duration in pixels per millisecond.
            final Handler h = new ZoomAnimationHandler(this, now + duration, timeHashMap,
                            normDeltaZ, endZoom, startZoom, deltaHashMap, (imgX_ME - imgX_MS) / duration, (imgY_ME - imgY_MS) / duration,
                            imgX_ME, imgX_MS, imgY_ME, imgY_MS, matrix, duration);
            final Message m = h.obtainMessage(1);
            // Sending at the current uptime delivers the first message as soon as the looper
            // reaches it.
            animStartMillis = SystemClock.uptimeMillis();
            h.sendMessageAtTime(m, animStartMillis);
        }catch(NullPointerException e){
            animating = false;
        }
    }

    /**
     * Same geometric interpolation as animateScaleAndPan, but about a fixed pivot with no pan;
     * only targetScale / currentScale matters, so callers may pass relative scales, as
     * snapToBounds does.
     */
    final void animateZoom(float currentScale, float targetScale, float XPivot, float YPivot, long duration){
        try{
            long now = System.currentTimeMillis();
            animating = true;
            final double deltaZ = Math.log(targetScale / currentScale) / (float) duration;
            final float normDeltaZ = (float) Math.exp(deltaZ);
            final Matrix matrix = imageView.getImageMatrix();

            final HashMap timeHashMap = new HashMap();
            timeHashMap.put("LAST", now);
            timeHashMap.put("COUNT", 0L);

            final HashMap deltaHashMap = new HashMap();
            deltaHashMap.put("TOTAL", 1f);

            final Handler h = new ScaleAnimationHandler(this, now + duration, timeHashMap,
                    normDeltaZ, targetScale, currentScale, deltaHashMap, matrix, XPivot, YPivot, duration);
            final Message m = h.obtainMessage(1);
            animStartMillis = SystemClock.uptimeMillis();
            h.sendMessageAtTime(m, animStartMillis);
        }catch(NullPointerException e){
            animating = false;
        }
    }

    /**
     * Schedules a pan by deltaX and deltaY view pixels over duration ms; PanAnimationHandler
     * receives the totals and the duration rather than per-millisecond rates, with running totals
     * starting at 0.
     */
    private void animatePan(final float deltaX, final float deltaY, final long duration){
        try{
            animating = true;
            long now = System.currentTimeMillis();
            final Matrix matrix = imageView.getImageMatrix();
            final HashMap timeHashMap = new HashMap();
            timeHashMap.put("LAST", now);
            timeHashMap.put("COUNT", 0L);
            final HashMap deltaHashMap = new HashMap();
            deltaHashMap.put("TOTAL_X", 0f);
            deltaHashMap.put("TOTAL_Y", 0f);

            final Handler h = new PanAnimationHandler(this, now + duration, timeHashMap, matrix, deltaX, duration, deltaY, deltaHashMap);
            final Message m = h.obtainMessage(1);
            // A pan records its own start time, so it leaves animStartMillis untouched.
            panStartMillis = SystemClock.uptimeMillis();
            h.sendMessageAtTime(m, panStartMillis);
        }catch(NullPointerException e){
            animating = false;
        }
    }

    /**
     * Corrects the placement after a gesture: below the fit scale it snaps back to fit, well above
     * ten times fit it zooms back to ten, and otherwise it pans back an edge that has pulled
     * inside the view while the opposite side still overflows.
     */
    final void snapToBounds(){
        try{
            float imageWidth = 0;
            float imageHeight = 0;
            float imgX_MS = 0, imgY_MS = 0;
            float imgX_ME = 0, imgY_ME = 0;
            float[] imageTag = (float[]) imageView.getTag();
            float scale = imageTag[0];
            float pivotX = imageTag[1];
            float pivotY = imageTag[2];
            float[] matrix = new float[9];
            imageView.getImageMatrix().getValues(matrix);
            // Same corner-to-box conversion as zoomToFit; a rotation other than 0, 90, 180 or 270
            // leaves every value at 0.
            if(imageTag[3] == 0){
                imageWidth = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth();
                imageHeight = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getHeight();
                imgX_MS = matrix[2];
                imgY_MS = matrix[5];
                imgX_ME = matrix[2] + scale * imageWidth;
                imgY_ME = matrix[5] + scale * imageHeight;
            }else if(imageTag[3] == 180){
                imageWidth = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth();
                imageHeight = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getHeight();
                imgX_MS = matrix[2] - scale * imageWidth;
                imgY_MS = matrix[5] - scale * imageHeight;
                imgX_ME = matrix[2];
                imgY_ME = matrix[5];
            }else if(imageTag[3] == 90){
                imageWidth = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getHeight();
                imageHeight = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth();
                imgX_MS = matrix[2] - scale * imageWidth;
                imgY_MS = matrix[5];
                imgX_ME = matrix[2];
                imgY_ME = matrix[5] + scale * imageHeight;
            }else if(imageTag[3] == 270){
                imageWidth = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getHeight();
                imageHeight = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth();
                imgX_MS = matrix[2];
                imgY_MS = matrix[5] - scale * imageHeight;
                imgX_ME = matrix[2] + scale * imageWidth;
                imgY_ME = matrix[5];
            }

            float minScale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
            if(scale < minScale){
                zoomToFit();
            }else{
                // Example: scale / minScale of 10.2 gives ceil(10.1) = 11 > 10 and zooms back,
                // while 10.05 gives ceil(9.95) = 10 and is kept. Passing relative scales makes the
                // ratio 10 / (scale / minScale), which lands on exactly ten times minScale about
                // the last pivot.
                if(Math.ceil(scale / minScale - 0.1f) > 10){
                    animateZoom(scale / minScale, 10, pivotX, pivotY, 100);
                }else{
                    float translateX = 0;
                    float translateY = 0;
                    // An axis moves only when one edge sits inside the view while the other
                    // overflows, and by the smaller of the gap and the overflow, so the edge meets
                    // the border without the far side pulling in. Example: width 1080, box
                    // 100..1500 gives -min(100, 420) = -100, box 0..1400. A box fully inside on an
                    // axis stays.
                    if(imgX_MS > 0 && imgX_ME > viewWidth){
                        translateX = -Math.min(imgX_MS, imgX_ME - viewWidth);
                    }
                    if(imgX_ME < viewWidth && imgX_MS < 0){
                        translateX = Math.min(viewWidth - imgX_ME, -imgX_MS);
                    }
                    if(imgY_MS > 0 && imgY_ME > viewHeight){
                        translateY = -Math.min(imgY_MS, imgY_ME - viewHeight);
                    }
                    if(imgY_ME < viewHeight && imgY_MS < 0){
                        translateY = Math.min(viewHeight - imgY_ME, -imgY_MS);
                    }
                    if(translateX != 0 || translateY != 0){
                        animatePan(translateX, translateY, 100);
                    }
                }
            }
        }catch(NullPointerException e){}
    }

    /**
     * Computes the resting placement: picks the rotation, fits the rotated bitmap inside the view
     * and centres it, writes scale and rotation into the tag, starts GIF playback when allowed,
     * and reopens the trim area if needed. Exits quietly if the drawable is not a BitmapDrawable
     * or a value is null.
     */
    final void layoutImage(){
        animationParams.clear();
        zoomedIn = false;
        try {
            exclusiveModeListener.onLoaded(false);
        }catch(NullPointerException e){}

        // Calculate scale and translation
        float scale, translateX, translateY;

        try {
            Bitmap drawable = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
            float rotate;

            // Auto-rotation makes the bitmap's long side follow the view's long side. The XOR is
            // true when unrotated bitmap and view differ in orientation; at 0 or 180 a mismatch
            // needs a quarter turn, at 90 or 270 a match does. Example: 4000x3000 at 0 in a
            // 1080x1920 view gets 90. Square bitmaps keep the requested angle.
            if(autoRotate){
                if(drawable.getHeight() == drawable.getWidth()){
                    rotate = rotation;
                }else if(rotation == 0 && (((drawable.getHeight() > drawable.getWidth()) ^ (viewHeight > viewWidth)))){
                    if(drawable.getHeight() > drawable.getWidth()){
                        rotate = 270;
                    }else{
                        rotate = 90;
                    }
                }else if(rotation == 90 && !(((drawable.getHeight() > drawable.getWidth()) ^ (viewHeight > viewWidth)))){
                    if(drawable.getHeight() > drawable.getWidth()){
                        rotate = 180;
                    }else{
                        rotate = 0;
                    }
                }else if(rotation == 180 && (((drawable.getHeight() > drawable.getWidth()) ^ (viewHeight > viewWidth)))){
                    if(drawable.getHeight() > drawable.getWidth()){
                        rotate = 90;
                    }else{
                        rotate = 270;
                    }
                }else if( (rotation == 270) && !(((drawable.getHeight() > drawable.getWidth()) ^ (viewHeight > viewWidth)))){
                    if(drawable.getHeight() > drawable.getWidth()){
                        rotate = 0;
                    }else{
                        rotate = 180;
                    }
                }else{
                    rotate = rotation;
                }
            }else{
                rotate = rotation;
            }

            // Continuing the example at 90 degrees, width and height swap: min(1080/3000,
            // 1920/4000) = min(0.36, 0.48) = 0.36.
            if(rotate % 180 == 0){
                scale = Math.min(viewWidth / (float)drawable.getWidth(), viewHeight / (float)drawable.getHeight());
            }else{
                scale = Math.min(viewWidth / (float)drawable.getHeight(), viewHeight / (float)drawable.getWidth());
            }

            translateX = viewWidth / 2f;
            translateY = viewHeight / 2f;

            // Set initial translate
            Matrix initialMatrix = imageView.getImageMatrix();
            // Order matters: move the bitmap centre to the origin, rotate and scale about it, then
            // move it to the view centre. This is why the matrix translation lands on a different
            // box corner per rotation, as zoomToFit and snapToBounds assume.
            initialMatrix.reset();
            initialMatrix.preTranslate(-(float)drawable.getWidth() / 2, -(float)drawable.getHeight() / 2);
            initialMatrix.postRotate(rotate);
            initialMatrix.postScale(scale, scale);
            initialMatrix.postTranslate(translateX, translateY);

            // The tag must already hold a float[] of at least four entries; if it is null, the
            // NullPointerException aborts the layout after the matrix has already been set.
            float[] imageTag = ((float[]) imageView.getTag());
            imageTag[0] = scale;
            imageTag[3] = rotate;
            imageView.setTag(imageTag);
            imageView.invalidate();
            if(gifPlayable && imagePath.toLowerCase().endsWith(".gif")){
                ((AnimatedGifView)imageView).startAnimation();
            }

            // An existing crop view keeps its ratio across re-layouts; showTrimArea removes the
            // old one first when trimAreaShown is set.
            if(findViewWithTag("TrimAreaView") != null){
                showTrimArea(((CropView) findViewWithTag("TrimAreaView")).getAspectRatio());
            }else if(aspectRatio > 0){
                showTrimArea(aspectRatio);
            }

        } catch (NullPointerException | ClassCastException e) {}
    }

    /**
     * Does nothing until both a path and a measured size exist; otherwise posts the loader to a
     * Handler on the calling thread's looper, so loading runs after the current call returns
     * rather than inside it.
     */
    public void loadImage(){
        if(imagePath == null || viewWidth == -1 || viewHeight == -1){
            // Cancel if viewSize or imagePath has not been set.
            return;
        }
        final Handler handler = new Handler();
        ImageLoadPoster imageLoadPoster = new ImageLoadPoster(this, handler);
        handler.post(imageLoadPoster);
    }

    /**
     * Opens a crop overlay. A ratio that is zero, negative or NaN becomes 1, since the negated
     * comparison also catches NaN. An open overlay is removed first; otherwise a zoomed image
     * starts animating back to fit. Exceptions from reading the tag or drawable are not caught
     * here.
     */
    public void showTrimArea(float aspectRatio){
        if(!(aspectRatio > 0)){
            aspectRatio = 1;
        }
        if(trimAreaShown){
            removeTrimArea();
        }else if(zoomedIn){
            zoomToFit();
        }
        trimAreaShown = true;
        zoomedIn = true;
        try {
            exclusiveModeListener.onLoaded(true);
        }catch(NullPointerException e){
        }

        float[] imageTag = (float[])imageView.getTag();
        // Initialize parameters
        float imageWidth, imageHeight, scale, imgX_MS, imgY_MS, imgX_ME, imgY_ME;
        if(imageTag[3] == 0 || imageTag[3] == 180){
            imageWidth = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth();
            imageHeight = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getHeight();
        }else{
            imageWidth = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getHeight();
            imageHeight = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth();
        }
        // The crop limits assume the fitted, centred placement, not the current zoom or pan.
        scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        imgX_MS = (viewWidth - scale * imageWidth) / 2;
        imgY_MS = (viewHeight - scale * imageHeight) / 2;
        imgX_ME = (viewWidth + scale * imageWidth) / 2;
        imgY_ME = (viewHeight + scale * imageHeight) / 2;
        // The initial crop is the middle half of the image box on each axis, and the box itself is
        // the limit. Example: box 0..1080 by 555..1365 gives an initial rectangle of 270..810 by
        // 757.5..1162.5.
        CropView cropView = new CropView(this, getContext(),
                new float[]{imgX_MS + (imgX_ME - imgX_MS) / 4, imgY_MS + (imgY_ME - imgY_MS) / 4,
                        imgX_ME - (imgX_ME - imgX_MS) / 4, imgY_ME - (imgY_ME - imgY_MS) / 4},
                new float[]{imgX_MS, imgY_MS, imgX_ME, imgY_ME}, aspectRatio);
        // layoutImage, getTrimmedBitmap and removeTrimArea find the overlay again by this tag.
        cropView.setTag("TrimAreaView");
        cropView.setClickable(true);
        LayoutParams cropParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(cropView, cropParams);
    }

    public void release(){
        recycle(false);
    }

    /**
     * Tears the view down: stops GIF playback from restarting, removes child views, and detaches
     * the bitmap from the image view before recycling it, so the view is not left drawing a
     * recycled bitmap. It then drops the image view and listener, after which most methods fall
     * into their NullPointerException handlers.
     */
    void recycle(boolean keepImage){
        this.keepImage = keepImage;
        gifPlayable = false;
        removeAllViews();
        try {
            if(imagePath.toLowerCase().endsWith(".gif")) {
                ((AnimatedGifView) imageView).recycle2();
            }
        }catch(Exception e){}
        try{
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            imageView.setOnTouchListener(null);
            imageView.getDrawable().setCallback(null);
            imageView.setImageDrawable(null);
            bitmap.recycle();
        }catch(Exception e){
        }
        imageView = null;
        exclusiveModeListener = null;
    }

    /**
     * Clears zoom state and notifies the listener, then returns the image to fit. For a GIF,
     * zoomToFit runs only when playback is disabled and stopAnimation throws; a playable GIF is
     * not moved.
     */
    public void resetImage(){
        animationParams.clear();
        zoomedIn = false;
        try {
            exclusiveModeListener.onLoaded(false);
        }catch(NullPointerException e){}
        if(imageView == null || imageView.getTag() == null){
            return;
        }
        if(imagePath.toLowerCase().endsWith(".gif")){
            if(!gifPlayable){
                try{
                    ((AnimatedGifView) imageView).stopAnimation();
                }catch(Exception e){
                    zoomToFit();
                }
            }
        }else{
            zoomToFit();
        }
    }

    /**
     * The rotation actually applied by layoutImage, or 0 when there is no view or tag yet.
     */
    public float getRotate(){
        try{
            return ((float[]) (imageView.getTag()))[3];
        }catch(Exception e){
            return 0;
        }
    }

    /**
     * Null when there is no view or the drawable is not a BitmapDrawable.
     */
    public Bitmap getBitmap(){
        try{
            return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Cuts the crop rectangle out of a fresh decode of the file, not the displayed bitmap. Returns
     * null without a crop overlay or when setup fails, and may return the uncropped decode when a
     * later step throws.
     */
    public Bitmap getTrimmedBitmap(){
        if(findViewWithTag("TrimAreaView") != null){
            CropView cropView = (CropView) findViewWithTag("TrimAreaView");
            // Set limit
            float[] limit;
            float[] boundary;
            BitmapFactory.Options option;
            float rotate;
            Bitmap resizedBmp = null;
            boolean needGC;
            int compressionRate;

            try{
                float[] imageTag = (float[]) imageView.getTag();
                float width = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth();
                float height = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getHeight();
                if(imageTag[3] % 180 == 0){
                    // limit is the image's on-screen box at the tag's scale, centred in the view,
                    // with width and height swapped at 90 and 270; the crop view receives it
                    // before its rectangle is read.
                    limit = new float[]{(viewWidth - imageTag[0] * width) / 2,
                            (viewHeight - imageTag[0] * height) / 2,
                            (viewWidth + imageTag[0] * width) / 2,
                            (viewHeight + imageTag[0] * height) / 2};
                }else{
                    limit = new float[]{(viewWidth - imageTag[0] * height) / 2,
                            (viewHeight - imageTag[0] * width) / 2,
                            (viewWidth + imageTag[0] * height) / 2,
                            (viewHeight + imageTag[0] * width) / 2};
                }
                cropView.setLimit(limit);
                boundary = cropView.getBoundary();
                option = new BitmapFactory.Options();
                // A bounds-only decode reads the size without pixels; if it yields no positive
                // size, the loop is skipped and the method returns null.
                option.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, option);
                rotate = ((float[])imageView.getTag())[3];
                needGC = option.outWidth > 0 && option.outHeight > 0;
                option.inSampleSize = 1;
                option.inJustDecodeBounds = false;
                compressionRate = 0;
            }catch(Exception e){
                return null;
            }

            // Retries the full decode until it completes: each OutOfMemoryError triggers a garbage
            // collection, and every fifth failure raises inSampleSize by one, for example to 2
            // after five failures, so later tries decode fewer pixels. decodeFile returning null
            // ends the loop with null.
            while(needGC){
                try{
                    resizedBmp = BitmapFactory.decodeFile(imagePath, option);
                    needGC = false;
                }catch(OutOfMemoryError e){
                    try{
                        System.gc();
                    }catch(Exception oome){
                        return resizedBmp;
                    }
                }catch(Exception e){
                    return resizedBmp;
                }
                try{
                    // Retry on failure, lowering the sample resolution every fifth attempt
                    if(needGC){
                        compressionRate++;
                        needGC = true;
                        if(compressionRate % 5 == 0){
                            option.inSampleSize++;
                        }
                    }
                }catch(Exception e){
                    return resizedBmp;
                }
            }

            if(resizedBmp != null){
                int left = 0, top = 0, right = 0, bottom = 0;

                // For extracting trimmed part of image
                float finalWidth, finalHeight, finalScale;

                try{
                    finalWidth = resizedBmp.getWidth();
                    finalHeight = resizedBmp.getHeight();

                    // finalScale is decoded-bitmap pixels per view pixel across the limit box,
                    // taking the larger axis ratio. Example at 0 degrees: a 4000x3000 decode with
                    // limit 0..1080 by 555..1365 gives 4000/1080 ≈ 3.7037.
                    if(rotate % 180 == 0){
                        finalScale = Math.max(finalWidth / (limit[2] - limit[0]), finalHeight / (limit[3] - limit[1]));
                    }else{
                        finalScale = Math.max(finalHeight / (limit[2] - limit[0]), finalWidth / (limit[3] - limit[1]));
                    }
                    // Each crop edge is its distance from the limit, scaled to bitmap pixels, and
                    // the rotation decides which view edge matches which bitmap edge. Continuing
                    // the example, boundary 270, 690, 810, 1230 gives 1000, 500, 3000, 2500. At 90
                    // degrees the bitmap's left edge sits at the top of the view, so left uses the
                    // top offset.
                    if(rotate == 0){
                        left = (int)((boundary[0] - limit[0]) * finalScale);
                        top= (int)((boundary[1] - limit[1]) * finalScale);
                        right = (int)(finalWidth - (limit[2] - boundary[2]) * finalScale);
                        bottom = (int)(finalHeight - (limit[3] - boundary[3]) * finalScale);
                    }else if(rotate == 180){
                        left = (int)((limit[2] - boundary[2]) * finalScale);
                        top = (int)((limit[3] - boundary[3]) * finalScale);
                        right = (int)(finalWidth - (boundary[0] - limit[0]) * finalScale);
                        bottom = (int)(finalHeight - (boundary[1] - limit[1]) * finalScale);
                    }else if(rotate == 90){
                        left = (int)((boundary[1] - limit[1]) * finalScale);
                        top= (int)((limit[2] - boundary[2]) * finalScale);
                        right = (int)(finalWidth - (limit[3] - boundary[3]) * finalScale);
                        bottom = (int)(finalHeight - (boundary[0] - limit[0]) * finalScale);
                    }else if(rotate == 270){
                        left = (int)((limit[3] - boundary[3]) * finalScale);
                        top= (int)((boundary[0] - limit[0]) * finalScale);
                        right = (int)(finalWidth - (boundary[1] - limit[1]) * finalScale);
                        bottom = (int)(finalHeight - (limit[2] - boundary[2]) * finalScale);
                    }
                    needGC = true;
                }catch(Exception e){
                    return resizedBmp;
                }

                while(needGC){
                    try{
                        // The origin is clamped to the bitmap and the size to what remains, so
                        // rounding cannot cut past an edge; an OutOfMemoryError triggers garbage
                        // collection and another try, and any other failure returns the uncropped
                        // decode.
                        Bitmap trimmedBitmap = Bitmap.createBitmap(resizedBmp, Math.max(left, 0), Math.max(top, 0),
                                Math.min(right - left, (int)finalWidth - Math.max(left, 0)),
                                Math.min(bottom - top, (int)finalHeight - Math.max(top, 0)));
                        resizedBmp = trimmedBitmap;
                        needGC = false;
                    }catch(OutOfMemoryError e){
                        System.gc();
                    }catch(Exception e){
                        return resizedBmp;
                    }
                }
                if(needGC){
                    return null;
                }
            }
            return resizedBmp;
        }
        return null;
    }

    /**
     * Removes the overlay and resets zoom state; any exception leaves everything as it was from
     * that point on.
     */
    public void removeTrimArea(){
        try{
            removeView(findViewWithTag("TrimAreaView"));
            animationParams.clear();
            trimAreaShown = false;
            zoomedIn = false;
            try {
                exclusiveModeListener.onLoaded(false);
            }catch(NullPointerException e){}
        }catch(Exception e){}
    }

    public void setGifPlayable(boolean b){
        gifPlayable = b;
    }

    public void resumeGif(){
        gifPlayable = true;
        if(imagePath.toLowerCase().endsWith(".gif")){
            try{
                ((AnimatedGifView)imageView).startAnimation();
            }catch(Exception e){}
        }
    }

    public ImageView getImageView(){
        return imageView;
    }

    public void setOnExclusiveModeChangedListener(LoadStateListener listener) {
        exclusiveModeListener = listener;
    }

    public void setOnTouchEventListener(TouchEventListener listener) {
        touchEventListener = listener;
    }

    /**
     * Changing the flag always animates back to fit, and it also changes whether onSizeChanged
     * re-lays out.
     */
    public void setResizeAvailable(boolean enable){
        resizeAvailable = enable;
        zoomToFit();
    }

    public String getImagePath(){
     return imagePath;
    }
}
