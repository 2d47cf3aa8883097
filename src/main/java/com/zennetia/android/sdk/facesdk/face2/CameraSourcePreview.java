/*
 * Hosts a camera preview that runs from one of two sources: a TextureCameraSource drawn into a
 * TextureView, or a SurfaceCameraSource drawn into a SurfaceView. A start call records the chosen
 * source, sets a pending start and adds the matching view. startIfReady starts the source only
 * once the request is pending and that view's surface is ready. This can happen at once, when the
 * surface callback fires, or at the next layout. onLayout sizes the child from the source's
 * preview size and then retries the start, while stop clears the request and stops whichever
 * source the current mode points to.
 */
package com.zennetia.android.sdk.facesdk.face2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

public class CameraSourcePreview extends ViewGroup {
    private SurfaceView surfaceView;
    private PreviewTextureView textureView;
    private TextureCameraSource cameraSource;
    private SurfaceCameraSource gmsSource;
    /**
     * Chooses the source, the layout branch and the target of stop; the last start call sets it.
     */
    private boolean useGmsSource;
    /**
     * Set when the first child is added; later start calls of either kind add no further view.
     */
    private boolean viewAdded = false;
    /**
     * Pending start: a start call sets it, and it is cleared after the source starts or by stop,
     * so later surface or layout events do not start the source twice.
     */
    private boolean startRequested;
    /**
     * Set by whichever surface callback fires and cleared when that surface is destroyed; clearing
     * it does not stop the source.
     */
    private boolean surfaceReady;
    /**
     * Display size and rotation are read once at construction and used by the texture branch of
     * onLayout and by the texture source start, so a later display change is not picked up.
     */
    private int displayWidth;
    private int displayHeight;
    private int cameraRotation;

    /**
     * Used only with the SurfaceView; creation of its surface may be the event that finally starts
     * a pending SurfaceCameraSource.
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

        }

        @Override
        public final void surfaceCreated(SurfaceHolder surfaceHolder) {
            surfaceReady = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e("CameraSourcePreview", "Could not start camera source.", e);
            }
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            surfaceReady = false;
        }
    };

    private final TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public final void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
            surfaceReady = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e("CameraSourcePreview", "Could not start camera source.", e);
            }
        }

        @Override
        public final void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {

        }

        // Returning true lets the TextureView release the SurfaceTexture itself after this call.
        @Override
        public final boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
            surfaceReady = false;
            return true;
        }

        @Override
        public final void onSurfaceTextureUpdated(SurfaceTexture st) {

        }
    };

    /**
     * Both views and their listeners are made here, but neither view is added until a start call
     * picks one.
     */
    public CameraSourcePreview(Context context) {
        super(context);
        this.displayWidth = DisplayUtils.getDisplayWidth(context);
        this.displayHeight = DisplayUtils.getDisplayHeight(context);
        this.cameraRotation = DisplayUtils.getRotation(context);
        this.startRequested = false;
        this.surfaceReady = false;
        this.surfaceView = new SurfaceView(context);
        this.surfaceView.getHolder().addCallback(surfaceCallback);
        this.textureView = new PreviewTextureView(context);
        this.textureView.setSurfaceTextureListener(textureListener);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.displayWidth = DisplayUtils.getDisplayWidth(context);
        this.displayHeight = DisplayUtils.getDisplayHeight(context);
        this.cameraRotation = DisplayUtils.getRotation(context);
        this.startRequested = false;
        this.surfaceReady = false;
        this.surfaceView = new SurfaceView(context);
        this.surfaceView.getHolder().addCallback(surfaceCallback);
        this.textureView = new PreviewTextureView(context);
        this.textureView.setSurfaceTextureListener(textureListener);
    }

    /**
     * Starts nothing unless a start is pending and the surface is ready. A SecurityException, such
     * as a denied camera permission, is only logged and leaves the request pending, so a later
     * surface or layout event tries again. An IOException goes to the caller, which logs it.
     */
    private void startIfReady() throws IOException {
        if (this.startRequested && this.surfaceReady) {
            try {
                if (useGmsSource) {
                    gmsSource.start(surfaceView.getHolder());
                    startRequested = false;
                } else {
                    cameraSource.start(textureView, cameraRotation);
                    startRequested = false;
                }

            }
            catch (SecurityException e) {
                Log.e("CameraSourcePreview", "SECURITY EXCEPTION: " + e);
            }
        }

    }

    public final void stop() {
        this.startRequested = false;
        if (useGmsSource) {
            if (this.gmsSource != null) {
                gmsSource.stop();
            }
        }
        else {
            if (this.cameraSource != null) {
                this.cameraSource.stop();
            }
        }
    }

    /**
     * A null source first stops the current one, with the mode still as before, then leaves the
     * field null so nothing starts. Otherwise texture mode is chosen and a start is tried at once,
     * in case the surface already exists.
     */
    public final void startCameraSource(TextureCameraSource cameraSource) {
        if (cameraSource == null) {
            this.stop();
        }
        useGmsSource = false;
        this.cameraSource = cameraSource;
        if (this.cameraSource != null) {
            this.startRequested = true;
            if (!viewAdded) {
                addView(this.textureView);
                viewAdded = true;
            }
            try {
                this.startIfReady();
            } catch (IOException e) {
                Log.e("CameraSourcePreview", "Could not start camera source.", e);
            }
        }
    }

    /**
     * Mirrors startCameraSource for the SurfaceView path, with the mode set to the surface source.
     */
    public final void startGmsSource(SurfaceCameraSource gmsSource) {
        if (gmsSource == null) {
            this.stop();
        }
        useGmsSource= true;
        this.gmsSource = gmsSource;
        if (this.gmsSource != null) {
            this.startRequested = true;
            if (!viewAdded) {
                addView(this.surfaceView);
                viewAdded = true;
            }
            try {
                this.startIfReady();
            } catch (IOException e) {
                Log.e("CameraSourcePreview", "Could not start camera source.", e);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The preview size falls back to 640 by 480 when no source or preview size is known yet.
        int previewWidth = 640;
        int previewHeight = 480;

        if (useGmsSource) {
            if (this.gmsSource != null) {
                Size size = this.gmsSource.previewSize;
                if (size != null) {
                    previewWidth = size.getWidth();
                    previewHeight = size.getHeight();
                }
            }

            int childWidth = right - left;
            int childHeight = bottom - top;
            // The preview's sides are swapped in these ratios: the view width is matched against
            // the preview height, and the view height against the preview width.
            float widthRatio = childWidth / (float) previewHeight;
            float heightRatio = childHeight / (float) previewWidth;
            int childXOffset;
            int childYOffset;
            // Scale the preview to fill the view and centre the part that overflows
            if (widthRatio > heightRatio) {
                int scaledHeight = (int) (previewWidth * widthRatio);
                childYOffset = (scaledHeight - childHeight) / 2;
                childHeight = scaledHeight;
                childXOffset = 0;
            } else {
                // Example: a 1080 by 1920 view with a 640 by 480 preview gives widthRatio 2.25 and
                // heightRatio 3.0, so this branch gives width 1440 and x offset 180, and the child
                // spans -180 to 1260 across and 0 to 1920 down.
                int scaledWidth = (int) (previewHeight * heightRatio);
                childXOffset = (scaledWidth - childWidth) / 2;
                childWidth = scaledWidth;
                childYOffset = 0;
            }

            // Negative offsets push the overflow equally past both edges, where the parent clips
            // it.
            for (int index = 0; index < this.getChildCount(); ++index) {
                this.getChildAt(index).layout(-childXOffset, -childYOffset,
                        childWidth - childXOffset, childHeight - childYOffset);
            }

            // Layout may be the first moment a start can succeed, so the pending start is retried
            // here.
            try {
                this.startIfReady();
            } catch (IOException e) {
                Log.e("CameraSourcePreview", "Could not start camera source.", e);
            }
            return;
        } else {
            if (this.cameraSource != null) {
                Size size = this.cameraSource.previewSize;
                if (size != null) {
                    previewWidth = size.getWidth();
                    previewHeight = size.getHeight();
                }
            }
            // Preview width scaled by the display's aspect ratio in integer arithmetic; a 1080 by
            // 1920 display and a preview width of 640 give 1228800 / 1080 = 1137.
            int scaledPreviewHeight = this.displayHeight * previewWidth / this.displayWidth;

            int childWidth = right - left;
            int childHeight = bottom - top;
            // Fits the preview inside the view from the top-left instead of filling it. Continuing
            // the example, a 1080 by 1920 view gives (int)(1080 / 1137f * 640) = 607, which fits,
            // so the child becomes 1080 by 607. If the fitted height exceeded the view, the width
            // would shrink instead.
            int fittedHeight = (int) (childWidth / (float) scaledPreviewHeight * previewWidth);
            if (fittedHeight > childHeight) {
                childWidth = (int) (childHeight / (float) previewWidth * scaledPreviewHeight);
            } else {
                childHeight = fittedHeight;
            }

            for (int index = 0; index < this.getChildCount(); ++index) {
                this.getChildAt(index).layout(0, 0, childWidth, childHeight);
            }

            // Same retry of a pending start as in the other branch.
            try {
                this.startIfReady();
            } catch (IOException e) {
                Log.e("CameraSourcePreview", "Could not start camera source.", e);
            }
        }
    }
}
