package com.dalnotix.android.analytics;

/**
 * Provides the current search state.
 */
public interface SearchInfo {
	public String getSearchId();
	public String getSearchTerm();
	public String getCurrentTypingTerm();
	/**
	 * Boxed Boolean, so an implementation can return null.
	 */
	public Boolean getMatchWholePhrase();
	
}
