package com.zennetia.android.sdk.facesdk.face2;

import android.content.Context;
import android.view.WindowManager;

/**
 * Sizes and rotation of the display that a preview is shown on.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The display's rotation from its natural orientation in degrees: 0, 90, 180 or 270.
     */
    public static int getRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Surface.ROTATION_0 to ROTATION_270 are 0 to 3.
        return windowManager.getDefaultDisplay().getRotation() * 90;
    }
}
