package com.evvavik.ekamenoclient.datamodels;

/**
 * DATA MODEL TEMPLATE THAT HAVE THE GENERAL METHODS THAT SHOULD TO IMPLEMENT THEY FOR THE MESSAGES 
 * YOU NEED TO IMPLEMENT A DATA MODEL MESSAGE
 * 
 */
interface MessageParsed {

	
	/**
	 * Enum with all the types of data to fill the field type of the message
	 * 
	 */
	public static enum genericReturnTypes
	{
	
		VOID,
		SHOWTEXT,
		ERROR,
		ALERT,
		IMAGE,
		IMAGEFILE,
		PARSE,
		PLUGIN,
		PUSHID,
		GETNODEDEFAULTS,
		NODEINFO,
		OPTIONS;
	}
	
	/**
	 * Enum with all the types of data that have the xml message with this object by default
	 * 
	 */
	public static enum genericTypes
	{
	
		CODE,
		RETURNTYPE,
		RETURNDATA
	}
	
	/**
	 * Interface fields are implicitly public static final, so these are shared constants that are
	 * always null, not per-message state.
	 */
	String type = null;
	String status = null;
	String criticity = null;
	String actionID = null;
	Object data = null;

	/**
	 * MANDATORY METHOD THAT YOU NEED TO IMPLEMENT THAT SHOULD RETURN THE MESSAGE TYPE OF THE MESSAGE
	 * 
	 * @return
	 * 		type
	 */
	public String getType();
		
	/**
	 * MANDATORY METHOD THAT YOU NEED TO IMPLEMENT THAT SHOULD RETURN THE DATA OF THE MESSAGE
	 * 
	 * @return
	 * 		data
	 */
	public Object getData();
	
	/**
	 * MANDATORY METHOD THAT YOU NEED TO IMPLEMENT THAT SHOULD ASK IF ITS AN ERROR MESSAGE
	 * 
	 * @return
	 * 		true if its an error message, false in other case
	 */
	public boolean isError();

	
	/**
	 * MANDATORY METHOD THAT YOU NEED TO IMPLEMENT THAT SHOULD RETURN THE STATUS OF THE MESSAGE
	 * 
	 * @return
	 * 		status
	 */
	public String getStatus();
	
	
	/**
	 * MANDATORY METHOD THAT YOU NEED TO IMPLEMENT THAT SHOULD ASK IF THIS ACTION NEED TO TRIGGER HIS ACCES TO THE MAIN AREA OF THE USER
	 * I MEAN IF IS CORRECT THE LOGIN
	 * 
	 * @return
	 * 		true if the credentials are incorrect or unauthorized
	 */
	public boolean isAccessMessage();
	
	/**
	 * MANDATORY METHOD THAT YOU NEED TO IMPLEMENT THAT SHOULD IMPLEMENT THE ACTION PARSED TO XML (TO SEND THE ACTION TO THE CLOUD)
	 * 
	 * @return
	 * 		the action xml
	 */
	public String getActionXML();
	
	
	/**
	 * MANDATORY METHOD THAT YOU NEED TO IMPLEMENT AND NEED SET A NEW ID OF ACTION TO THIS ONE
	 * 
	 * @param newActionID
	 * 						the new action id
	 */
	public void setNewActionID(String newActionID);
	
}
