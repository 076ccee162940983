/*
 * Public-field action record: type, status and criticity come in as SystemTools enums and are
 * stored as their names, e.g. status ERROR becomes "ERROR". It also holds a session key, an action
 * id, optional device routing and an eKamenoActionData payload.
 */
package com.evvavik.ekamenoclient.engine.model;

import com.evvavik.ekamenoclient.engine.system.SystemTools;

public class eKamenoAction extends eKamenoMsgData {
	public String  sesskey;
	public String  deviceto;
	public String  devicefrom;
	public String  type;
	public String  status;
	public String  criticity;
	public String  actionid;
	public eKamenoActionData actiondata;


	/**
	 * deviceto and devicefrom stay null here; a null enum argument throws NullPointerException on
	 * name().
	 */
	public eKamenoAction(String sesskey, SystemTools.actionTypes type, SystemTools.status status,
			SystemTools.criticity criticity, String actionid, eKamenoActionData actiondata) {
		this.sesskey = sesskey;
		this.type = type.name();
		this.status = status.name();
		this.criticity = criticity.name();
		this.actionid = actionid;
		this.actiondata = actiondata;
	}
	
	/**
	 * The device ids come before sesskey in this parameter list, unlike the field order.
	 */
	public eKamenoAction(String deviceto, String devicefrom, String sesskey, SystemTools.actionTypes type,
			SystemTools.status status, SystemTools.criticity criticity, String actionid,
			eKamenoActionData actiondata) {
		this.sesskey = sesskey;
		this.deviceto = deviceto;
		this.devicefrom = devicefrom;
		this.type = type.name();
		this.status = status.name();
		this.criticity = criticity.name();
		this.actionid = actionid;
		this.actiondata = actiondata;
	}

}
