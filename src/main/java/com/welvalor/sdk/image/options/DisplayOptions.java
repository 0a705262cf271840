/*
 * Pictures ImageLoader shows while loading and on failure.
 */
package com.welvalor.sdk.image.options;

/**
 * Pictures shown while a local picture loads and when it fails (0: none).
 */
public class DisplayOptions {
    /**
     * Passed to Glide as the placeholder.
     */
    public int placeholderResId;
    /**
     * Passed to Glide as the error picture.
     */
    public int errorResId;
}
