/*
 * Lifecycle pair: init after inflation, cleanup when done.
 */
package com.calmelio.ctm.android.client.views;

public interface IControlledView {
	void init();

	void cleanup();
}
