/*
 * Builds the XML text of messages: a full envelope with an ISO-8859-1 declaration, a root tag
 * taken from SystemTools, a TYPE and a DATA body, plus the ACTION and return fragments that go
 * inside DATA. get_void_return and get_error_return fill their envelopes with fragments from
 * get_return_data and get_error_action, while get_send_action builds an ACTION fragment from
 * caller values. Every method is static and synchronized on the class, and they share no state
 * besides the public XMLDemo string.
 */
package com.evvavik.ekamenoclient.system;

public class SystemXMLParser {
	
	/**
	 * Sample NODE document listing plugins, each with a name, a code and DEFAULT entries of a
	 * command plus up to three data values.
	 */
	public static String XMLDemo = "<NODE><NODEID>510151c3e4b0d7ce7ec40d96</NODEID><NODETITLE>Demo</NODETITLE><PLUGIN><NAME>Security Alarm</NAME><CODE>SECURITYALARMPLUGIN</CODE><DEFAULTS><DEFAULT><NAME>Activate security alarm</NAME><COMMAND>ACTIVESECURITYALARM</COMMAND><DATA1>2</DATA1><DATA2>MEDIUM</DATA2><DATA3></DATA3></DEFAULT><DEFAULT><NAME>Stop security alarm</NAME><COMMAND>STOPSECURITYALARM</COMMAND><DATA1></DATA1><DATA2></DATA2><DATA3></DATA3></DEFAULT></DEFAULTS></PLUGIN><PLUGIN><NAME>Pictures in real time</NAME><CODE>REALTIMEPICTUREPLUGIN</CODE><DEFAULTS><DEFAULT><NAME>Medium resolution picture</NAME><COMMAND>GETREALTIMEPICTURE</COMMAND><DATA1>NORMAL</DATA1><DATA2>MEDIUM</DATA2><DATA3></DATA3></DEFAULT><DEFAULT><NAME>Low resolution picture</NAME><COMMAND>GETREALTIMEPICTURE</COMMAND><DATA1>NORMAL</DATA1><DATA2>LOW</DATA2><DATA3></DATA3></DEFAULT><DEFAULT><NAME>Quick picture</NAME><COMMAND>QUICKPICTURE</COMMAND><DATA1>NORMAL</DATA1><DATA2>MEDIUM</DATA2><DATA3></DATA3></DEFAULT></DEFAULTS></PLUGIN><PLUGIN><NAME>AI</NAME><CODE>AI</CODE><DEFAULTS><DEFAULT><NAME>Activate AI</NAME><COMMAND>ENABLEAI</COMMAND><DATA1></DATA1><DATA2></DATA2><DATA3></DATA3></DEFAULT><DEFAULT><NAME>Stop AI</NAME><COMMAND>DISABLEAI</COMMAND><DATA1></DATA1><DATA2></DATA2><DATA3></DATA3></DEFAULT></DEFAULTS></PLUGIN></NODE>";

	public synchronized static String get_void_return(){


		
		//TO THE TAGS
		String XMLtoSend_DATA = get_return_data(200,"VOID",null,null);
		
		//FROM TAGS TO FULL XML
		String XMLtoSend_TYPE = "RETURN";
		
		return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><"+SystemTools.getXmlRootTag()+"><TYPE>"+XMLtoSend_TYPE+"</TYPE><DATA>"+XMLtoSend_DATA+"</DATA></"+SystemTools.getXmlRootTag()+">";
		
	}
	
	
	
	
	
	
	public synchronized static String get_error_return(String action_type,int errorCode, String errorMSG){


		
		//TO THE TAGS
		String XMLtoSend_DATA = get_error_action(action_type,"ERROR","LOW", errorCode, errorMSG);
		
		
		//FROM TAGS TO FULL XML
		String XMLtoSend_TYPE = "UNKNOW";
		
		return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><"+SystemTools.getXmlRootTag()+"><TYPE>"+XMLtoSend_TYPE+"</TYPE><DATA>"+XMLtoSend_DATA+"</DATA></"+SystemTools.getXmlRootTag()+">";
		
	}
	
	
	

	
	/**
	 * For example errorCode 299 gives RETURNTYPE VOID and 300 gives SHOWTEXT; the ACTIONID is
	 * fixed to INTERN rather than supplied.
	 */
	public synchronized static String get_error_action(String action, String status, String criticity,int errorCode, String errorMSG){

		String ACTION = 
		"<ACTION>"
		+ "<TYPE>"+action+"</TYPE>"
		+ "<STATUS>"+status+"</STATUS>"
		+ "<CRITICITY>"+criticity+"</CRITICITY>"
		+ "<ACTIONID>INTERN</ACTIONID>"
		
		+ "<DATA>"
		
			+ "<CODE>"+errorCode+"</CODE>"
			// codes from 300 upwards carry a message to show
			+ "<RETURNTYPE>"+(errorCode>=300 ? "SHOWTEXT":"VOID")+"</RETURNTYPE>"
			+ "<RETURNDATA>"+errorMSG+"</RETURNDATA>"				
		+ "</DATA>"
		
		+ "</ACTION>";
		
		return ACTION;
	}
	
	
	/**
	 * status and criticity must not be null, since name() is called on them; DATA is placed inside
	 * DATA as given, so callers pass ready-made inner XML.
	 */
	public synchronized static String get_send_action(String action, eKamenoTools.status status, eKamenoTools.criticity criticity, String actionID, String DATA){
		
		String ACTION = 
		"<ACTION>"
		+ "<TYPE>"+action+"</TYPE>"
		+ "<STATUS>"+status.name()+"</STATUS>"
		+ "<CRITICITY>"+criticity.name()+"</CRITICITY>"
		+ "<ACTIONID>"+actionID+"</ACTIONID>"
		+ "<DATA>"+DATA+"</DATA>"
		+ "</ACTION>";
		
		return ACTION;
	}
	
	
		
		
		public synchronized static String get_return_data(int returnCode,String type,String data, String nodeTO){
			
			String RETURN = 
			"<CODE>"+returnCode+"</CODE>"
			+"<RETURNTYPE>"+type+"</RETURNTYPE>"
			+"<RETURNDATA>"+data+"</RETURNDATA>"
			+ (nodeTO==null? "":"<NODETO>"+nodeTO+"</NODETO>");
			return RETURN;
		}
		
		
		
	
}
