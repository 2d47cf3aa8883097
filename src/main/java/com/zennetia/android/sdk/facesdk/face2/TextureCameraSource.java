package com.zennetia.android.sdk.facesdk.face2;

import android.hardware.Camera;
import android.view.TextureView;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

/**
 * A camera that previews into a TextureView, turned to match the display's rotation.
 */
@SuppressWarnings("deprecation")
public class TextureCameraSource {
    /** The camera's preview size, known once started. */
    Size previewSize;
    private final int facing;
    Camera camera;

    /**
     * @param facing Camera.CameraInfo.CAMERA_FACING_FRONT or CAMERA_FACING_BACK
     */
    public TextureCameraSource(int facing) {
        this.facing = facing;
    }

    public void start(TextureView textureView, int rotation) throws IOException {
        camera = open(facing, rotation);
        previewSize = previewSize(camera);
        camera.setPreviewTexture(textureView.getSurfaceTexture());
        camera.startPreview();
    }

    public void stop() {
        camera = release(camera);
    }

    /**
     * Opens the first camera with the given facing and turns its preview for a display rotated by
     * the given degrees.
     */
    static Camera open(int facing, int rotation) throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                Camera camera = Camera.open(id);
                // The front camera's image is mirrored, so its turn is taken the other way.
                camera.setDisplayOrientation(facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                        ? (360 - (info.orientation + rotation) % 360) % 360
                        : (info.orientation - rotation + 360) % 360);
                return camera;
            }
        }
        throw new IOException("No camera with facing " + facing);
    }

    static Size previewSize(Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        return new Size(size.width, size.height);
    }

    /** Stops the preview and releases the camera, if any; always returns null. */
    static Camera release(Camera camera) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
        }
        return null;
    }
}
