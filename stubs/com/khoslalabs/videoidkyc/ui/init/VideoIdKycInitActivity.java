// Stand-in for the KYC SDK's video KYC flow, which no registry serves: it ends at once, answering
// RESULT_OK with the user id of the request that it was started with.
package com.khoslalabs.videoidkyc.ui.init;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class VideoIdKycInitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoIdKycInitRequest request = (VideoIdKycInitRequest) getIntent().getSerializableExtra("init_request");
        setResult(RESULT_OK, new Intent().putExtra("user_id", request.getUserId()));
        finish();
    }
}
