package com.evvavik.ekamenoclient.engine;

/**
 * Process-wide settings held in static fields. The constants and the fixed server addresses are
 * exposed only through getters. Every other field has a setter, and a change is seen by every
 * caller in the process.
 */
public class SystemConfig {

	private static final String PUSH_BOOLEAN_ID = "PUSHBOOLEANID";
	private static final String PUSH_UNIQUE_ID = "PUSHUNIQUEID";

	private static final String PREF_UNIQUE_ID = "PREFUNIQUEID";

	private static final String PROFILEPICTURE = "PROFILEPICTURE";

	private static final String EMAIL = "EMAIL";

	private static final String DID = "DID";

	/**
	 * Same value as the SO element in registerMisc, so change both together.
	 */
	private static final String SO = "A";
	private static final String IS_REGISTERED = "ISREGISTERED";
	
	private static final String DEVICEROL = "DEVICEROL";
	private static final String DEVICENAME = "DeviceName";
	

	
	//***************SYSTEM CONFIG VARIABLES******************/
	
	private static String debugCloudServerPremium="203.0.113.10";
	private static String debugCloudServerFree="203.0.113.10";
	private static String debugCloudServer="203.0.113.10";	
		 	 
	private static String cloudServerPremium="203.0.113.20";
	private static String cloudServerFree="203.0.113.20";
	/**
	 * Starts as the free server. Only setCloudServer changes it.
	 */
	private static String cloudServer=cloudServerFree;
	
	/**
	 * Boxed Integer, so setCloudPort stores a null as given and reading it as an int then throws.
	 */
	private static Integer cloudPort=8087;
	private static boolean premium=false;
	/**
	 * Null until setUniqueID is called.
	 */
	private static String uniqueID=null;//For a global instance representation. This will represent the hole SW device.
	
	private static String globalTAG="-=EKAMENO=-";
	
	private static String xmlRootTag="ROOT";
	
	
	
	
	private static boolean isCipher=true;
	
	private static int debugLevel=3;
	/**
	 * Byte value 3 ends a message, so a message body must not contain this byte.
	 */
	private static byte finishCharacter=3;//Marks the end of message
	
	//FOR RSA ENCRYPTION SHOULD BE SET HERE THE KAMENO PUBLIC KEY
	private static String RSApublicKey="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8YExcEVsMb4AxdI71g6gBa53FgtTMuV/+IxMI42VgA6U1qKNy+5QFPsQORX/sree2WqSariv8bbwIFiCiGwUt6H3Dl0ZhaD4EdmS73xklczmXPSmgippRUJ/CKP/y7/lm7irMxgszgMTFLBny0i2gIkDdCFmvxnoK1tULiQpyJQIDAQAB";

	
	/**
	 * Always null, so callers of getDefaultrol must accept null.
	 */
	private static final String DEFAULTROL=null;
	








//		PARAMETERIZABLE
	private static int maxRetries=3;
	private static int asyncSocketTimeout=600000;
	private static int connectionSocketTimeout=5000;
	/**
	 * eKamenoEngine waits this long after each send. An action still in SENT status afterwards is
	 * reported as error 1900 "COMMAND TIMEOUT".
	 */
	private static int commandTimeout=5000;
	
	/**
	 * Passed to Thread.sleep in eKamenoEngine.onError, so it is in milliseconds: a 500 ms pause
	 * before communication restarts on errors 1313 and 1314.
	 */
	private static int timeBetweenRetries=500;
	
	//***
	private static String registerMisc="<ROL>PLL</ROL><SO>A</SO>";
	
	
	//***************************************************************************************************************
	
	
	
	
	
	
	
	


	/**
	 * @return the finishCharacter
	 */
	public static byte getFinishCharacter() {
		return finishCharacter;
	}

	/**
	 * @param finishCharacter the finishCharacter to set
	 */
	public static void setFinishCharacter(byte finishCharacter) {
		SystemConfig.finishCharacter = finishCharacter;
	}

	/**
	 * @return the timeBetweenRetries
	 */
	public static int getTimeBetweenRetries() {
		return timeBetweenRetries;
	}

	/**
	 * @param timeBetweenRetries the timeBetweenRetries to set
	 */
	public static void setTimeBetweenRetries(int timeBetweenRetries) {
		SystemConfig.timeBetweenRetries = timeBetweenRetries;
	}

	/**
	 * @return the registerMisc
	 */
	public static String getRegisterMisc() {
		return registerMisc;
	}

	/**
	 * @param registerMisc the registerMisc to set
	 */
	public static void setRegisterMisc(String registerMisc) {
		SystemConfig.registerMisc = registerMisc;
	}

	/**
	 * @return the connectionSocketTimeout
	 */
	public static int getConnectionSocketTimeout() {
		return connectionSocketTimeout;
	}

	/**
	 * @param connectionSocketTimeout the connectionSocketTimeout to set
	 */
	public static void setConnectionSocketTimeout(int connectionSocketTimeout) {
		SystemConfig.connectionSocketTimeout = connectionSocketTimeout;
	}

	/**
	 * @return the asyncSocketTimeout
	 */
	public static int getAsyncSocketTimeout() {
		return asyncSocketTimeout;
	}

	/**
	 * @param asyncSocketTimeout the asyncSocketTimeout to set
	 */
	public static void setAsyncSocketTimeout(int asyncSocketTimeout) {
		SystemConfig.asyncSocketTimeout = asyncSocketTimeout;
	}

	/**
	 * @return the maxRetries
	 */
	public static int getMaxRetries() {
		return maxRetries;
	}

	/**
	 * @param maxRetries the maxRetries to set
	 */
	public static void setMaxRetries(int maxRetries) {
		SystemConfig.maxRetries = maxRetries;
	}

	/**
	 * @return the deviceNameKey
	 */
	public static String getDeviceNameKey() {
		return DEVICENAME;
	}

	/**
	 * @return the DID_KEY
	 */
	public static String getDidKey() {
		return DID;
	}

	/**
	 * @return the EMAIL_KEY
	 */
	public static String getEmailKey() {
		return EMAIL;
	}

	/**
	 * @return the PROFILEPICTURE_KEY
	 */
	public static String getProfilepictureKey() {
		return PROFILEPICTURE;
	}

	/**
	 * @return the IS_REGISTERED_KEY
	 */
	public static String getIsRegisteredKey() {
		return IS_REGISTERED;
	}

	/**
	 * @return the PUSH_BOOLEAN_ID_KEY
	 */
	public static String getPushBooleanIdKey() {
		return PUSH_BOOLEAN_ID;
	}

	/**
	 * @return the PUSH_UNIQUE_ID_KEY
	 */
	public static String getPushUniqueIdKey() {
		return PUSH_UNIQUE_ID;
	}

	/**
	 * @return the PREF_UNIQUE_ID_KEY
	 */
	public static String getPrefUniqueIdKey() {
		return PREF_UNIQUE_ID;
	}

	/**
	 * @return the RSApublicKey
	 */
	public static String getRSApublicKey() {
		return RSApublicKey;
	}

	/**
	 * @param RSApublicKey the RSApublicKey to set
	 */
	public static void setRSApublicKey(String RSApublicKey) {
		SystemConfig.RSApublicKey = RSApublicKey;
	}

	/**
	 * @return the debugLevel
	 */
	public static int getDebugLevel() {
		return debugLevel;
	}

	/**
	 * @param debugLevel the debugLevel to set
	 */
	public static void setDebugLevel(int debugLevel) {
		SystemConfig.debugLevel = debugLevel;
	}

	/**
	 * @return the isCipher
	 */
	public static boolean isCipher() {
		return isCipher;
	}

	/**
	 * @param isCipher the isCipher to set
	 */
	public static void setIsCipher(boolean isCipher) {
		SystemConfig.isCipher = isCipher;
	}

	/**
	 * @return the xmlRootTag
	 */
	public static String getXmlRootTag() {
		return xmlRootTag;
	}

	/**
	 * @param xmlRootTag the xmlRootTag to set
	 */
	public static void setXmlRootTag(String xmlRootTag) {
		SystemConfig.xmlRootTag = xmlRootTag;
	}

	/**
	 * @return the globalTAG
	 */
	public static String getGlobalTAG() {
		return globalTAG;
	}

	/**
	 * @param globalTAG the globalTAG to set
	 */
	public static void setGlobalTAG(String globalTAG) {
		SystemConfig.globalTAG = globalTAG;
	}

	/**
	 * @return the uniqueID
	 */
	public static String getUniqueID() {
		return uniqueID;
	}

	/**
	 * @param uniqueID the uniqueID to set
	 */
	public static void setUniqueID(String uniqueID) {
		SystemConfig.uniqueID = uniqueID;
	}

	/**
	 * @return the premium
	 */
	public static boolean isPremium() {
		return premium;
	}

	/**
	 * @param premium the premium to set
	 */
	public static void setPremium(boolean premium) {
		// Only the flag changes. cloudServer keeps its value until setCloudServer is called.
		SystemConfig.premium = premium;
	}

	/**
	 * @return the cloudPort
	 */
	public static Integer getCloudPort() {
		return cloudPort;
	}

	/**
	 * @param cloudPort the cloudPort to set
	 */
	public static void setCloudPort(Integer cloudPort) {
		SystemConfig.cloudPort = cloudPort;
	}
	
	/**
	 * @param cloudServer the cloudServer to set
	 */
	public static void setCloudServer(String cloudServer) {
		SystemConfig.cloudServer = cloudServer;
	}

	/**
	 * @return the cloudServer
	 */
	public static String getCloudServer() {
		return cloudServer;
	}

	/**
	 * @return the cloudServerFree
	 */
	public static String getCloudServerFree() {
		// Fixed address with no setter.
		return cloudServerFree;
	}

	/**
	 * @return the cloudServerPremium
	 */
	public static String getCloudServerPremium() {
		return cloudServerPremium;
	}

	/**
	 * @return the rolKey
	 */
	public static String getRolKey() {
		return DEVICEROL;
	}

	/**
	 * @return the so
	 */
	public static String getSo() {
		return SO;
	}

	/**
	 * @return the defaultrol
	 */
	public static String getDefaultrol() {
		return DEFAULTROL;
	}

	public static int getCommandTimeout() {
		return commandTimeout;
	}

	/**
	 * Read after each send, so a new value applies from the next message processed.
	 */
	public static void setCommandTimeout(int commandTimeout) {
		SystemConfig.commandTimeout = commandTimeout;
	}
}
