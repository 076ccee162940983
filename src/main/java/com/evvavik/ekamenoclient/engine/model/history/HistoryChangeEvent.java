/*
 * Describes one history change: its kind, a position and the action involved, held in
 * package-private fields.
 */
package com.evvavik.ekamenoclient.engine.model.history;

import com.evvavik.ekamenoclient.engine.logic.history.ChangeEventType;
import com.evvavik.ekamenoclient.engine.model.eKamenoAction;

public class HistoryChangeEvent {
	ChangeEventType event;
	int position;
	eKamenoAction newMessage;

}
