package com.zennetia.android.sdk.facesdk.face2;

import android.content.Context;
import android.view.TextureView;

/**
 * The view that a TextureCameraSource previews into.
 */
public class PreviewTextureView extends TextureView {

    public PreviewTextureView(Context context) {
        super(context);
    }
}
