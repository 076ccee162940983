package com.evvavik.ekamenoclient.engine.logic;

import android.content.Context;

import com.evvavik.ekamenoclient.engine.communication.APIComm.APIMessage;
import com.evvavik.ekamenoclient.engine.model.eKamenoAction;
import com.evvavik.ekamenoclient.engine.model.eKamenoEncriptedMessage;
import com.evvavik.ekamenoclient.engine.model.history.eKamenoHistoryMessage;
import com.evvavik.ekamenoclient.engine.model.returns.ReturnLoginData;
import com.evvavik.ekamenoclient.engine.model.returns.ReturnSignData;
import com.evvavik.ekamenoclient.engine.system.CipherWrapper;
import com.evvavik.ekamenoclient.engine.system.SystemTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a frame from the server into its actions: deciphers it by its type, keeps the session key
 * the server sets, stores the registration a SIGN reply gives and loads the command key of a LOGIN
 * reply.
 */
public class BrownDispatcher {

	private String classTAG = BrownDispatcher.class.getSimpleName();
	private Context ctx;
	private String sesskey = null;

	public BrownDispatcher(Context ctx) {
		this.ctx = ctx;
	}

	public String getSesskey() {
		return sesskey;
	}

	public List<eKamenoHistoryMessage> parse(APIMessage msg) {
		List<eKamenoHistoryMessage> ret = new ArrayList<eKamenoHistoryMessage>();
		try {
			eKamenoEncriptedMessage frame = SystemTools.getGson().fromJson(msg.getMessage(), eKamenoEncriptedMessage.class);
			SystemTools.messageTypes type = SystemTools.messageTypes.valueOf(frame.type);
			String json = CipherWrapper.decipher(frame.data, type, ctx);

			for (eKamenoAction action : SystemTools.getGson().fromJson(json, eKamenoAction[].class)) {
				if (action.sesskey != null)
					sesskey = action.sesskey;
				if (action.type.equals(SystemTools.actionTypes.RETURN.name()) && action.actiondata.code < 300) {
					if (type == SystemTools.messageTypes.SIGN) {
						ReturnSignData sign = SystemTools.getGson().fromJson(action.actiondata.returndata, ReturnSignData.class);
						SystemTools.setDID(ctx, sign.uid);
						SystemTools.setRegistered(ctx, true);
					} else if (type == SystemTools.messageTypes.LOGIN) {
						ReturnLoginData login = SystemTools.getGson().fromJson(action.actiondata.returndata, ReturnLoginData.class);
						CipherWrapper.loadAESKey(login.commandkey);
						if (login.premium)
							SystemTools.setPremium();
					}
				}
				ret.add(new eKamenoHistoryMessage(type, action));
			}
		} catch (Exception e) {
			e.printStackTrace();
			SystemTools.log(classTAG, "Unable to parse the message: " + e.getMessage(), SystemTools.LOG_CONTROLLED_ERROR);
		}
		return ret;
	}
}
