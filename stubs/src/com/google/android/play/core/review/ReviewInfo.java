package com.google.android.play.core.review;

/** Play review stand-in: the ticket of one review flow. */
public class ReviewInfo {
}
