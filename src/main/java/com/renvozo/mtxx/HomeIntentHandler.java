/*
 * Contract for passing a possibly null Intent with a new-intent flag.
 */
package com.renvozo.mtxx;

import android.content.Intent;
import android.support.annotation.Nullable;

public interface HomeIntentHandler {

    void handleIntent(@Nullable Intent intent, boolean isNewIntent);
}
