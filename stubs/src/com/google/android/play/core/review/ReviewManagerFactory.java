package com.google.android.play.core.review;

import android.content.Context;

/** Play review stand-in: hands out the review manager. */
public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
