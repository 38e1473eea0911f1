/*
 * Two methods: an integer content ID and a pop-back visibility hook.
 */
package de.MellaNo.ManiDroid.presentation.fragments;

public interface ContentFrameFragment {
	public int getContentFragmentID();
	public void onVisibleAfterPopback();
}
