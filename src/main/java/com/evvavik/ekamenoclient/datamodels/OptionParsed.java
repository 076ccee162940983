package com.evvavik.ekamenoclient.datamodels;

import com.evvavik.ekamenoclient.system.eKamenoTools;

import org.w3c.dom.NodeList;

/**
 * DATA MODEL THAT MANAGES THE OPTIONS COMMING FROM AN OPTIONS ACTION RETURN TYPE
 * 
 */

public class OptionParsed{

	private String name = null;
	private String nodeTo = null;
	private String plugin = null;
	private String command = null;
	private String data1 = null;
	private String data2 = null;
	private String data3 = null;
	
	/**
	 * Enum with all the types of data to fill the fields of the option
	 * 
	 */
	static enum optionTypes
	{
	
		NAME,
		PLUGIN,
		COMMAND,
		DATA1,
		DATA2,
		DATA3
	}
	
	/**
	 * Enum with all the types of data that have the object data of an plugins to send it to the cloud
	 * 
	 */
	static enum genericPluginData
	{
	
		NAME,
		NODETO,
		PLUGIN,
		COMMAND,
		DATA1,
		DATA2,
		DATA3
	}
	
	
	/**
	 * CONSTRUCT DEFAULT
	 */
	public OptionParsed() {}

	/**
	 * CONSTRUCTOR WITH ALL THE FIELDS
	 * @param pName
	 * @param pNodeTo
	 * @param pPlugin
	 * @param pCommand
	 * @param pData1
	 * @param pData2
	 * @param pData3
	 */
	public OptionParsed(String pName, String pNodeTo, String pPlugin, String pCommand, String pData1, String pData2, String pData3) {
		name = pName;
		nodeTo = pNodeTo;
		plugin = pPlugin;
		command = pCommand;
		data1 = pData1;
		data2 = pData2;
		data3 = pData3;
	}
	
	/**
	 * CONSTRUCTOR THAT PARSE AN NODE(received from eKameno Cloud) AND FILL ALL THE FIELDS 
	 * @param action
	 * @param pNodeTo
	 */
	public OptionParsed(NodeList action, String pNodeTo) {
		// Set before parsing, so the node is kept even if parsing fails.
		nodeTo = pNodeTo;
		fillWithActionNode(action);
	}
	
	/**
	 * PUBLIC METHOD TO OBTAIN THE NAME OF THE OPTION
	 * 
	 * @return
	 * 		name
	 */
	public String getName() {
		return name;
	}
		
	/**
	 * PUBLIC METHOD TO OBTAIN THE NODE TO SEND THE PLUGIN ACTION
	 * 
	 * @return
	 * 		nodeTo
	 */
	public String getNodeTo() {
		return nodeTo;
	}

	/**
	 * PUBLIC METHOD TO OBTAIN THE TYPE OF PLUGIN TO SEND THE ACTION
	 * 
	 * @return
	 * 		plugin
	 */
	public String getPlugin() {
		return plugin;
	}

	/**
	 * PUBLIC METHOD TO OBTAIN THE TYPE OF COMMAND TO SEND THE ACTION
	 * 
	 * @return
	 * 		command
	 */
	public String getCommand() {
		return command;
	}	
	
	/**
	 * PUBLIC METHOD TO OBTAIN THE INITIAL DATA 1 TO SEND TO THE ACTION
	 * 
	 * @return
	 * 		data1
	 */
	public String getData1() {
		return data1;
	}
	
	/**
	 * PUBLIC METHOD TO OBTAIN THE INITIAL DATA 2 TO SEND TO THE ACTION
	 * 
	 * @return
	 * 		data2
	 */
	public String getData2() {
		return data2;
	}
	
	/**
	 * PUBLIC METHOD TO OBTAIN THE INITIAL DATA 3 TO SEND TO THE ACTION
	 * 
	 * @return
	 * 		data3
	 */
	public String getData3() {
		return data3;
	}
	
	/**
	 * PRIVATE METHOD TO PARSE AN NODELIST OF THE XML OPTION FORMAT IN ORDER TO FILL ALL THE DATA OF THIS OBJECT
	 * 
	 * @param options
	 * 				The NodeList that we obtain transforming the xml of the option
	 */
	private void fillWithActionNode(NodeList options)
	{
		// A child name that does not match optionTypes exactly throws and stops the loop. The
		// exception is swallowed, so fields read before it keep their values and the rest stay
		// null.
		try {

			// FILL THE DATA PLUGIN DATA
			for (int i=0;i<options.getLength();i++) {
				// Children may come in any order, and a repeated element overwrites the earlier
				// value.
				switch (optionTypes.valueOf(options.item(i).getNodeName())) {
					case NAME:
						name = eKamenoTools.obtainText(options.item(i));
						break;
					case PLUGIN:
						plugin = eKamenoTools.obtainText(options.item(i));
						break;
					case COMMAND:
						command = eKamenoTools.obtainText(options.item(i));
						break;
					case DATA1:
						data1 = eKamenoTools.obtainText(options.item(i));
						break;
					case DATA2:
						data2 = eKamenoTools.obtainText(options.item(i));
						break;
					case DATA3:
						data3 = eKamenoTools.obtainText(options.item(i));
						break;
				}
				
				
			}
			
		} catch(Exception ex) {	}
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
    @Override
    public String toString(){
        // Returns the option name, which is null when no NAME element was parsed.
        return  getName();
    }
	
}
