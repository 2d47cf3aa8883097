package com.zennetia.android.sdk.facesdk.face2;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

/**
 * A camera that previews into a SurfaceHolder in portrait, as CameraSourcePreview lays it out.
 */
@SuppressWarnings("deprecation")
public class SurfaceCameraSource {
    /** The camera's preview size, known once started. */
    Size previewSize;
    private final int facing;
    Camera camera;

    /**
     * @param facing Camera.CameraInfo.CAMERA_FACING_FRONT or CAMERA_FACING_BACK
     */
    public SurfaceCameraSource(int facing) {
        this.facing = facing;
    }

    public void start(SurfaceHolder holder) throws IOException {
        camera = TextureCameraSource.open(facing, 0);
        previewSize = TextureCameraSource.previewSize(camera);
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    public void stop() {
        camera = TextureCameraSource.release(camera);
    }
}
