/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * registry serves: only the members this app calls, written from its callers.
 */
package com.handmark.pulltorefresh.library;

/**
 * The text of the refresh header.
 */
public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
