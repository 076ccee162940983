/*
 * Callback contract for receiving history changes, one HistoryChangeEvent per call.
 */
package com.evvavik.ekamenoclient.engine.logic.history;

import com.evvavik.ekamenoclient.engine.model.history.HistoryChangeEvent;

public interface HistoryChangeListener {

	public void onHistoryChangeReceived(HistoryChangeEvent change);
}
