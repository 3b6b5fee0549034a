package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

/**
 * Play review stand-in. No store is here, so a review request fails unless a test's own call set
 * storeAvailable; a launched flow then ends at once and counts in reviewsShown.
 */
public class ReviewManager {
    public static boolean storeAvailable;
    public static int reviewsShown;

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(storeAvailable, storeAvailable ? new ReviewInfo() : null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        reviewsShown++;
        return new Task<>(true, null);
    }
}
