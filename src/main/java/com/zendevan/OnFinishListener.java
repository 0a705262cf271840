/*
 * Callback with no arguments that signals an operation has completed.
 */
package com.zendevan;

public interface OnFinishListener {
	public void onDone();
}
