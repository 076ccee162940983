package com.evvavik.ekamenoclient.engine.logic.history;

import com.evvavik.ekamenoclient.engine.SystemConfig;
import com.evvavik.ekamenoclient.engine.model.eKamenoAction;
import com.evvavik.ekamenoclient.engine.model.history.eKamenoHistoryMessage;
import com.evvavik.ekamenoclient.engine.system.SystemTools;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's messages, sent and received, in order. One sent message is in flight at a time:
 * the slot frees on its reply, when nothing is left to send, or once the command timeout has
 * passed.
 */
public class MessageHistory {

	private final List<eKamenoHistoryMessage> messages = new ArrayList<eKamenoHistoryMessage>();
	private eKamenoHistoryMessage inFlight = null;
	// 0 = the slot is free, otherwise the time it was taken
	private long slotTaken = 0;

	public synchronized void enqueueForSend(eKamenoAction action, SystemTools.messageTypes type) {
		messages.add(new eKamenoHistoryMessage(type, action));
	}

	/**
	 * A received message: kept as already processed, so it is never sent.
	 */
	public synchronized void add(eKamenoHistoryMessage message) {
		message.setProcessed();
		messages.add(message);
	}

	public synchronized void clearCommQueue() {
		messages.clear();
		freeSlot();
	}

	public synchronized eKamenoHistoryMessage findLastActionByActionID(String actionID) {
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (messages.get(i).getAction().actionid.equals(actionID))
				return messages.get(i);
		}
		return null;
	}

	public synchronized SystemTools.status getActionStatusByActionID(String actionID) {
		eKamenoHistoryMessage message = findLastActionByActionID(actionID);
		return (message == null) ? null : SystemTools.status.valueOf(message.getAction().status);
	}

	public synchronized boolean isProcessing() {
		if (slotTaken != 0 && System.currentTimeMillis() - slotTaken >= SystemConfig.getCommandTimeout())
			freeSlot();
		return slotTaken != 0;
	}

	public synchronized void setProcessingNextMessage() {
		slotTaken = System.currentTimeMillis();
	}

	/**
	 * The oldest message waiting to be sent, now in flight; null (and the slot freed) when there is
	 * none.
	 */
	public synchronized eKamenoHistoryMessage getNextMessageToProcess() {
		for (eKamenoHistoryMessage message : messages) {
			if (message.isFree()) {
				message.setProcessing();
				inFlight = message;
				slotTaken = message.getSentTime();
				return message;
			}
		}
		freeSlot();
		return null;
	}

	/**
	 * A reply came for actionID: the sent message with that ID is processed, and the slot frees if
	 * it was the one in flight.
	 */
	public synchronized void finishMessageProcess(String actionID) {
		for (eKamenoHistoryMessage message : messages) {
			if (message.isProcessing() && message.getAction().actionid.equals(actionID)) {
				message.setProcessed();
				message.getAction().status = SystemTools.status.PROCESSED.name();
				if (message == inFlight)
					freeSlot();
			}
		}
	}

	private void freeSlot() {
		inFlight = null;
		slotTaken = 0;
	}
}
