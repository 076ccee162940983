package com.evvavik.ekamenoclient.datamodels;

import com.evvavik.ekamenoclient.system.SystemXMLParser;
import com.evvavik.ekamenoclient.system.eKamenoTools;
import com.evvavik.ekamenoclient.system.eKamenoTools.criticity;
import com.evvavik.ekamenoclient.system.eKamenoTools.status;

import org.w3c.dom.NodeList;

/**
 * DATA MODEL THAT MANAGES ALL THE MESSAGE COMMING FROM AN ACTION
 * 
 */

public class ActionParsed{

	/**
	 * Defaults stay in place when the constructor or the parsed XML does not set a field. "000"
	 * remains the status code when no CODE element arrives.
	 */
	private String messageType = "VOID";
	private String returnType = "VOID";
	/**
	 * Null unless a constructor or the parser sets it, and isError needs it non-null.
	 */
	private status actionStatus = null;
	private String statusCode = "000";
	private criticity actionCriticity = null;
	private String actionID = null;
	private Object data = null;
	private NodeList datasNode = null;
	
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
		OPTIONS,
		KEYRESET;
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
	 * CONSTRUCT DEFAULT
	 */
	public ActionParsed() {}

	/**
	 * CONSTRUCTOR WITH ALL THE FIELDS
	 * @param pActionID
	 * @param pMessageType
	 * @param pReturnType
	 * @param pStatus
	 * @param pCriticity
	 * @param pData
	 */
	public ActionParsed(String pActionID, String pMessageType, String pReturnType, status pStatus, criticity pCriticity, Object pData) {
		actionID = pActionID;
		messageType = pMessageType;
		returnType = pReturnType;
		actionStatus = pStatus;
		actionCriticity = pCriticity;
		data = pData;
	}
	
	/**
	 * CONSTRUCTOR WITH ONLY SOME FIELS TO FILL (2 Previous fields to send an action and the new)
	 * 
	 * @param pReturnType
	 * @param pStatus
	 * @param pCriticity
	 * @param pData
	 */
	public ActionParsed(String pReturnType, status pStatus, criticity pCriticity, Object pData) {
		// actionID stays null and messageType stays "VOID" with this constructor.
		returnType = pReturnType;
		actionStatus = pStatus;
		actionCriticity = pCriticity;
		data = pData;
	}

	/**
	 * CONSTRUCTOR THAT PARSE AN NODE(received from eKameno Cloud) AND FILL ALL THE FIELDS 
	 * @param action
	 */
	public ActionParsed(NodeList action) {
		// IF THE TYPE IS ERROR THEN -> MOUNT THE ERROR MESSAGE ELSE => PARSE THE XML (ALL MUST GO THROUGH HERE)
		fillWithActionNode(action);
	}
	
	/**
	 * PUBLIC METHOD TO OBTAIN THE STATUS OF THE MESSAGE
	 * 
	 * @return
	 * 		status
	 */
	public status getStatus() {
		return actionStatus;
	}
	
	/**
	 * PUBLIC METHOD TO OBTAIN THE STATUS_CODE (SECOND PART) OF THE MESSAGE
	 * 
	 * @return
	 * 		statusCode
	 */
	public String getStatusCode() {
		return statusCode;
	}
	
	/**
	 * PUBLIC METHOD TO OBTAIN THE PRIORITY OF THE MESSAGE
	 * 
	 * @return
	 * 		actionCriticity
	 */
	public criticity getCriticity() {
		return actionCriticity;
	}	
	
	/**
	 * PUBLIC METHOD TO OBTAIN THE TYPE OF THE MESSAGE
	 * 
	 * @return
	 * 		type
	 */
	public String getMessageType() {
		return messageType;
	}
	
	/**
	 * PUBLIC METHOD TO OBTAIN THE PARSED TYPE OF THE RESPONSE DATA OF THE MESSAGE
	 * 
	 * @return
	 * 		returnType
	 */
	public String getReturnType() {
		return returnType;
	}

	/**
	 * PUBLIC METHOD TO OBTAIN THE DATA OF THE MESSAGE
	 * 
	 * @return
	 * 		data
	 */
	public Object getData() {
		return data;
	}

	/**
	 * PUBLIC METHOD TO OBTAIN THE NODE LIST WITH ALL THE ELEMENTS OF THE ACTION (IN CASE OF WORK WITH THE XML AFTER THE PARK)
	 * 
	 * @return
	 * 		Nodelist
	 */
	public NodeList getDatas() {
		return datasNode;
	}
	
	/**
	 * PUBLIC METHOD TO OBTAIN THE ACTION ID OF THE ACTION
	 * 
	 * @return
	 * 		actionID
	 */
	public String getActionID() {
		return actionID;
	}
	
	/**
	 * PUBLIC METHOD TO OBTAIN THE ACTION PARSED TO XML (TO SEND THE ACTION TO THE CLOUD)
	 * 
	 * @return
	 * 		the action xml
	 */
	public String getActionXML() {
		// data must be a String here, or the cast throws.
		return SystemXMLParser.get_send_action(returnType, actionStatus, actionCriticity, actionID, ((String) data));
	}
	
	/**
	 * PUBLIC METHOD TO ASK IF ITS AN ERROR MESSAGE
	 * 
	 * @return
	 * 		true if its an error message, false in other case
	 */
	public boolean isError() {
		return actionStatus.equals(status.ERROR);
	}
	
	/**
	 * PUBLIC METHOD TO ASK IF THIS ACTION NEED TO LOAD THE MAIN LISTENER (MAYBE THE CREDENTIALS AR INCORRECT OR ITS UNAUTHORIZED)
	 * 
	 * @return
	 * 		true if the credentials are incorrect or unauthorized
	 */
	public boolean isAccessMessage() {
		// Case-insensitive match on LOGIN or SIGN.
		return messageType.equalsIgnoreCase("LOGIN") || messageType.equalsIgnoreCase("SIGN");
	}

	/**
	 * 
	 * PUBLIC METHOD TO SET A NEW ID OF ACTION TO THIS ONE
	 * 
	 * @param newActionID
	 * 						the new action id
	 */
	public void setNewActionID(String newActionID) {
		actionID = newActionID;
	}
	
	/**
	 * PRIVATE METHOD TO PARSE AN NODELIST OF THE XML ACTION FORMAT IN ORDER TO FILL ALL THE DATA OF THIS OBJECT
	 * 
	 * @param action
	 * 				The NodeList that we obtain transforming the xml of the action
	 */
	private void fillWithActionNode(NodeList action)
	{
		// The first five children are read by position: type, status, criticity, action id, then
		// the element holding the data children. Any other order shifts every field.
		try {
		
			// GENERIC PART IN ALL MESSAGES
			messageType = eKamenoTools.obtainText(action.item(0));
			actionStatus = status.valueOf(eKamenoTools.obtainText(action.item(1)));
			actionCriticity = criticity.valueOf(eKamenoTools.obtainText(action.item(2)));
			actionID = eKamenoTools.obtainText(action.item(3));
			datasNode = action.item(4).getChildNodes();
			
			// FILL THE DATA SPECIFIC PART 
			for (int j=0;j<datasNode.getLength(); j++) {
				// Child names must match a genericTypes constant exactly. Any other name throws
				// and turns the whole action into the error message below.
				switch (genericTypes.valueOf(datasNode.item(j).getNodeName())) {
					case CODE:
						statusCode = eKamenoTools.obtainText(datasNode.item(j));
						break;
					case RETURNTYPE:
						returnType = eKamenoTools.obtainText(datasNode.item(j));
						break;
					case RETURNDATA:
						// RETURNTYPE has to appear before RETURNDATA in the XML. If it does not,
						// returnType is still the "VOID" default and plain text is stored.
						if (returnType != null)
							if (returnType.equalsIgnoreCase("PARSE") || returnType.equalsIgnoreCase("OPTIONS"))
								data = eKamenoTools.innerXml(datasNode.item(j));
							else data = eKamenoTools.obtainText(datasNode.item(j));
						else data = eKamenoTools.obtainText(datasNode.item(j));
						
						break;
					
				}
			}
			
		} catch(Exception ex) {
			
			// ERROR FILLING THE ACTION
			actionStatus = status.ERROR;
			returnType = "SHOWTEXT";
			data = "ERROR Parsing action" + ex.getMessage();
		}
	}

	
}
