package com.renvozo.image_process;

import com.renvozo.image_process.types.ImageState;

/**
 * Told by an ImageProcessProcedure when the image of a state is not available.
 */
public interface ErrorCallback {

    void onError(ImageState errorState);
}
