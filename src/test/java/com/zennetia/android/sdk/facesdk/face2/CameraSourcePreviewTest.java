/*
 * Checks CameraSourcePreview against Robolectric's shadow camera, in which only a front camera (id
 * 0, orientation 270) is registered. Each test hands the preview a start request: a
 * TextureCameraSource through startCameraSource, or a SurfaceCameraSource through startGmsSource.
 * It then fires the surface callbacks by hand, since Robolectric does not deliver them, and the
 * camera opens only once both request and surface exist. The layout of the preview's first child,
 * which holds the surface, is checked against the camera's preview size.
 */
package com.zennetia.android.sdk.facesdk.face2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.google.android.gms.common.images.Size;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class CameraSourcePreviewTest {
    private CameraSourcePreview preview;

    @Before
    public void showPreview() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Registered before the activity starts, so TextureCameraSource.open finds it at id 0.
        ShadowCamera.addCameraInfo(0, front);
        Activity activity = Robolectric.setupActivity(Activity.class);
        preview = new CameraSourcePreview(activity); // the default display: 320x470
        activity.setContentView(preview);
    }

    private static Rect bounds(View view) {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    private void textureAvailable() {
        ((TextureView) preview.getChildAt(0)).getSurfaceTextureListener().onSurfaceTextureAvailable(null, 320, 470);
    }

    @Test
    public void textureModeStartsOnceBothArriveAndFitsTopLeft() {
        TextureCameraSource source = new TextureCameraSource(Camera.CameraInfo.CAMERA_FACING_FRONT);
        preview.startCameraSource(source);
        // The request alone opens nothing while no surface is ready.
        assertNull(source.camera);
        textureAvailable();
        Camera camera = source.camera;
        assertTrue(shadowOf(camera).isPreviewing());
        // At display rotation 0, the front camera's turn is (360 - (270 + 0) % 360) % 360 = 90.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());

        preview.layout(0, 0, 320, 470);
        // A second availability callback must not open the camera again.
        textureAvailable();
        assertSame(camera, source.camera);
        // The texture child keeps the full width from the top-left corner, its height set by the
        // preview size rather than the parent's 470.
        assertEquals(new Rect(0, 0, 320, 217), bounds(preview.getChildAt(0)));
    }

    @Test
    public void surfaceModeStartsOnceIntoTheHolderAndCentresTheOverflow() {
        SurfaceCameraSource source = new SurfaceCameraSource(Camera.CameraInfo.CAMERA_FACING_FRONT);
        preview.startGmsSource(source);
        assertNull(source.camera);
        SurfaceView surfaceView = (SurfaceView) preview.getChildAt(0);
        SurfaceHolder holder = surfaceView.getHolder();
        // The fake holder never calls surfaceCreated itself, so each registered callback is called
        // here.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = source.camera;
        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(holder, shadowOf(camera).getPreviewDisplay());

        preview.layout(0, 0, 1080, 1920);
        assertSame(camera, source.camera);
        // The child is 1440 by 1920, a 3:4 shape filling the height, so the 360 pixels over the
        // width split as 180 on each side.
        assertEquals(new Rect(-180, 0, 1260, 1920), bounds(surfaceView));
    }

    @Test
    public void stopReleasesTheCameraUntilTheNextStartRequest() {
        TextureCameraSource source = new TextureCameraSource(Camera.CameraInfo.CAMERA_FACING_FRONT);
        preview.startCameraSource(source);
        textureAvailable();
        Camera camera = source.camera;
        preview.stop();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(shadowOf(camera).isPreviewing());
        // Neither a new availability callback nor a layout reopens the camera after stop; only a
        // new request does.
        textureAvailable();
        preview.layout(0, 0, 320, 470);
        assertNull(source.camera);

        // The surface is still ready, so a new start request starts at once.
        preview.startCameraSource(source);
        assertTrue(shadowOf(source.camera).isPreviewing());
    }

    @Test
    public void noCameraWithTheFacingLeavesTheStartRequestPending() {
        TextureCameraSource source = new TextureCameraSource(Camera.CameraInfo.CAMERA_FACING_BACK);
        preview.startCameraSource(source);
        // The only camera faces front, so open throws IOException; the preview absorbs it and
        // leaves the request pending.
        textureAvailable();
        assertNull(source.camera);
    }

    @Test
    public void layoutScalesByThePreviewSizeInEachBranch() {
        TextureCameraSource texture = new TextureCameraSource(Camera.CameraInfo.CAMERA_FACING_FRONT);
        // No surface arrives, so no camera opens and texture.previewSize stays unset during this
        // layout.
        preview.startCameraSource(texture);
        preview.layout(0, 0, 320, 100); // too low for the fitted height: the width shrinks instead
        assertEquals(new Rect(0, 0, 146, 100), bounds(preview.getChildAt(0)));

        CameraSourcePreview surfacePreview = new CameraSourcePreview(preview.getContext());
        SurfaceCameraSource surface = new SurfaceCameraSource(Camera.CameraInfo.CAMERA_FACING_FRONT);
        surfacePreview.startGmsSource(surface);
        // Set by hand, since this source never starts a camera.
        surface.previewSize = new Size(1280, 720);
        surfacePreview.layout(0, 0, 1080, 1000); // wider than the preview: the height overflows
        // Turned to portrait, 1280 by 720 becomes 720 wide and 1280 high; scaled to width 1080 it
        // is 1920 high, and the 920 extra pixels split as 460 above and below.
        assertEquals(new Rect(0, -460, 1080, 1460), bounds(surfacePreview.getChildAt(0)));
    }
}
