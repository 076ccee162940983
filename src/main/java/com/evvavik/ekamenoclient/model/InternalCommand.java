package com.evvavik.ekamenoclient.model;

/**
 * What a screen or service is to do with a received action: a type and the data that goes with it
 * (text, an Intent, an action, a position...).
 */
public class InternalCommand {

	/**
	 * The return types and action types of the engine, by name, and the screens' own commands.
	 */
	public enum internalCommandTypes {
		SHOWTEXT, ERROR, JSON, VOID, NODEINFO, OPTIONS, IMAGE, IMAGEFILE, DATASTRING, INTERNALINFO, INTERNALERROR,
		RETURN, CRITICALERROR, ACTION, LOGIN, SIGN, PUSHID, TICK, DELETENODE, RESETNODE, PLUGIN, BRIDGED, GETNODEDEFAULTS, GETPLUGINSTATUS,
		INTENT, DIALOG, CRITICALDIALOG, REFRESHPAGER
	}

	private internalCommandTypes commandType;
	private Object data;

	public InternalCommand(internalCommandTypes commandType, Object data) {
		this.commandType = commandType;
		this.data = data;
	}

	public internalCommandTypes getCommandType() {
		return commandType;
	}

	public Object getData() {
		return data;
	}
}
