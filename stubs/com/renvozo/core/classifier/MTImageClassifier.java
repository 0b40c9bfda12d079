package com.renvozo.core.classifier;

import com.renvozo.core.types.NativeBitmap;

/**
 * Stand-in for the maker's scene classifier (image SDK): plain, it tells no class (0).
 */
public class MTImageClassifier {

    public int detectWithNativeBitmap(NativeBitmap image) {
        return 0;
    }
}
