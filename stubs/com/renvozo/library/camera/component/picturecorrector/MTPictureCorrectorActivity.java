package com.renvozo.library.camera.component.picturecorrector;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the maker's camera SDK: the screen that corrects the rotation of a camera's
 * pictures. The plain device's pictures need no correction, so it finishes at once with
 * RESULT_OK.
 */
public class MTPictureCorrectorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
