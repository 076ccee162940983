/*
 * Static factory helpers that assemble eKamenoAction and eKamenoEncriptedMessage objects from
 * SystemTools enum values and payloads. get_error_action chooses a return type from the error code
 * and delegates to get_return_action, which wraps the code, return type and payload in
 * eKamenoActionData before building the action. get_return and createErrorMsg both pair the
 * message type's enum name with the given encrypted string. Every method is static synchronized,
 * so calls from different threads run one at a time on the class lock.
 */
package com.evvavik.ekamenoclient.engine.logic;

import com.evvavik.ekamenoclient.engine.model.eKamenoAction;
import com.evvavik.ekamenoclient.engine.model.eKamenoActionData;
import com.evvavik.ekamenoclient.engine.model.eKamenoEncriptedMessage;
import com.evvavik.ekamenoclient.engine.model.returns.ReturnString;
import com.evvavik.ekamenoclient.engine.model.returns.eKamenoActionReturnData;
import com.evvavik.ekamenoclient.engine.system.SystemTools;

public class SystemParser {
	public static synchronized eKamenoAction get_error_action(String sesskey, SystemTools.actionTypes actionCode,
			int errorCode, String errorMessage, String actionID) {
		eKamenoAction ret;
		// Codes above 600, e.g. 601, become INTERNALERROR; 600 and below, e.g. 404, become
		// SHOWTEXT. Both branches use ERROR status and MEDIUM criticity and carry the message as a
		// ReturnString.
		if (errorCode > 600)
			ret = get_return_action(sesskey, actionCode, SystemTools.status.ERROR, SystemTools.criticity.MEDIUM,
					errorCode, SystemTools.returnTypes.INTERNALERROR, new ReturnString(errorMessage), actionID);
		else
			ret = get_return_action(sesskey, actionCode, SystemTools.status.ERROR, SystemTools.criticity.MEDIUM,
					errorCode, SystemTools.returnTypes.SHOWTEXT, new ReturnString(errorMessage), actionID);
		return ret;
	}

	public static synchronized eKamenoAction get_return_action(String sesskey, SystemTools.actionTypes actionCode,
			SystemTools.status actionStatus, SystemTools.criticity actionCriticity, int code,
			SystemTools.returnTypes returnCode, eKamenoActionReturnData data, String actionID) {
		// The payload is flattened to a string here through getDataInString, so the action keeps
		// text rather than the payload object.
		eKamenoActionData actionData = new eKamenoActionData(code, returnCode, data);
		return new eKamenoAction(sesskey, actionCode, actionStatus, actionCriticity, actionID, actionData);
	}

	public static synchronized eKamenoEncriptedMessage get_return(SystemTools.messageTypes messageType,
			String encryptedData) {
		return new eKamenoEncriptedMessage(messageType.name(), encryptedData);
	}

	/**
	 * Builds the same kind of message as get_return, with the type stored by its enum name.
	 */
	public static synchronized eKamenoEncriptedMessage createErrorMsg(SystemTools.messageTypes messageType,
			String encryptedData) {
		return new eKamenoEncriptedMessage(messageType.name(), encryptedData);
	}

}
