/*
 * Tracks one history entry: its message type, its action, a retry count and a processing state
 * packed into one long. processStatus is 0 when free, 1 when processed, and a millisecond
 * timestamp once setProcessing runs. isFree, isProcessing and haveBeenProcessed each test one of
 * those three ranges, and getSentTime reads the timestamp.
 */
package com.evvavik.ekamenoclient.engine.model.history;

import com.evvavik.ekamenoclient.engine.model.eKamenoAction;
import com.evvavik.ekamenoclient.engine.system.SystemTools;

public class eKamenoHistoryMessage {
	public SystemTools.messageTypes type;
	public eKamenoAction action;
	private int retriesUsed = 0;
	// 0 = free, 1 = processed, otherwise the time processing started
	private long processStatus = 0;


	public eKamenoHistoryMessage(SystemTools.messageTypes type, eKamenoAction action) {
		super();
		this.type = type;
		this.action = action;
	}

	public SystemTools.messageTypes getType() {
		return type;
	}

	public void setType(SystemTools.messageTypes type) {
		this.type = type;
	}

	public eKamenoAction getAction() {
		return action;
	}

	public void setAction(eKamenoAction action) {
		this.action = action;
	}

	public void setProcessed() {
		this.processStatus = 1;
	}

	/**
	 * Each call counts a retry and resets the start time, e.g. two calls give getRetryNumber() ==
	 * 2.
	 */
	public void setProcessing() {
		this.processStatus = System.currentTimeMillis();
		retriesUsed++;
	}

	public boolean isFree() {
		return this.processStatus == 0;
	}

	public boolean isProcessing() {
		// A currentTimeMillis timestamp is far above 1, so it cannot clash with the two flag
		// values.
		return this.processStatus > 1;
	}

	public boolean haveBeenProcessed() {
		return this.processStatus == 1;
	}

	public int getRetryNumber() {
		return retriesUsed;
	}

	public long getSentTime() {
		// Returns 0 for free or processed entries, since only a timestamp state holds a send time.
		return this.processStatus > 1 ? this.processStatus : 0;
	}

}
