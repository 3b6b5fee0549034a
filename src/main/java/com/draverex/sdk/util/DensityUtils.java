/*
 * Converts dp to whole pixels by multiplying by screen density and rounding half up, e.g. 3 dp at
 * density 1.5 gives 4.5 + 0.5 = 5.
 */
package com.draverex.sdk.util;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5F);
    }
}
