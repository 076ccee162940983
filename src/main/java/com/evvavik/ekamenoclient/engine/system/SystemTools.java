/*
 * Static helpers that keep device identity, registration, push, profile and role values in Android
 * SharedPreferences, and that keep premium state, the cloud server and the debug level in
 * SystemConfig. Each key is stored in its own private preferences file, which has the same name as
 * the key. Most getters return null when nothing was stored, but id, getDID, getEmail and getRol
 * fall back to a generated or default value. Most methods are static synchronized, so they share
 * the class lock. log filters messages against the debug level held in SystemConfig.
 */
package com.evvavik.ekamenoclient.engine.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.SystemConfig;
import com.evvavik.ekamenoclient.engine.tools.eKamenoTools;

public class SystemTools
{
	/**
	 * Log levels are ordered, and log only prints a message whose level is at or above
	 * SystemConfig's debug level; with a debug level of 3, DEMO, DEBUG and INFO are suppressed.
	 */
	public static final int LOG_DEMO                = 0;
	public static final int LOG_DEBUG               = 1;
	public static final int LOG_INFO                = 2;
	public static final int LOG_WARNING     	    = 3;
	public static final int LOG_CONTROLLED_ERROR    = 4;
	public static final int LOG_CRITICAL_ERROR      = 5;

    public static final String PLUGINRESPONSE = "com.evvavik.ekamenoserver.PLUGINRESPONSE2";
	
	
	public enum roles
	{
		PLL,     NODE
	}
	public enum returnTypes
	{
		SHOWTEXT, ERROR, JSON, VOID, NODEINFO, OPTIONS, IMAGE, IMAGEFILE, DATASTRING, INTERNALINFO, INTERNALERROR
	}

	public enum criticity
	{
		ULTRALOW, LOW, MEDIUM, HIGH,CRITICAL
	}

    public enum status{
        //Momento en el que la acción es generada
        PREPARED,

        //Momento en que la acción es seleccionada para generar un mensaje (email, http, etc.)
        SENT,

        //Momento en que la acción es recibida por el nodo
        PROCESSED,

        //Si ha habido error
        ERROR,

        //Si solo requiere su ejecución y nada más
        EXECUTED,

        //Actuación deshabilitada
        DISABLED
    }

	public enum actionTypes
	{
		RETURN, CRITICALERROR, ERROR, ACTION, LOGIN, SIGN, PUSHID, TICK, DELETENODE, RESETNODE, PLUGIN, BRIDGED, GETNODEDEFAULTS, GETPLUGINSTATUS
	}

	public enum messageTypes
	{
		SIGN, LOGIN, ACTIONS,UNKNOWN, KEYRESET
	}
	
	/**
	 * Created on the first getGson call and reused after that.
	 */
	private static Gson gson;	
	
	/**
	 * Resolution order: the value cached in SystemConfig, then the stored preference, then a new
	 * UUID that is cached and persisted. If createUUID returns null, nothing is cached, this call
	 * returns null and the next call tries again.
	 */
	public synchronized static String id(Context ctx)
	{
		if(SystemConfig.getUniqueID() == null)
		{
			SystemConfig.setUniqueID(getSharedPreferencesString(ctx, SystemConfig.getPrefUniqueIdKey()));
			if (SystemConfig.getUniqueID() == null)
			{
				String thisID = eKamenoTools.createUUID(ctx);
				if (thisID != null)
				{
					SystemConfig.setUniqueID(thisID);
					putSharedPreferencesString(ctx, SystemConfig.getPrefUniqueIdKey(), SystemConfig.getUniqueID());
				}
			}
		}
		return(SystemConfig.getUniqueID());
	}


	public synchronized static boolean isRegistered(Context ctx)
	{
		String is_registered = getSharedPreferencesString(ctx, SystemConfig.getIsRegisteredKey());
		// Only "TRUE" in any letter case counts; a missing value or the "FALSE" written by
		// setRegistered gives false.
		return((is_registered!=null)?is_registered.equalsIgnoreCase("TRUE"):false);
	}

    public synchronized static Boolean isPushID(Context ctx)
    {
        String isPushID = getSharedPreferencesString(ctx, SystemConfig.getPushBooleanIdKey());

        // Only presence matters. setPushID(false) passes null to putString, which Android treats
        // as removing the key, so this then returns false.
        return(isPushID != null);
    }

    synchronized public static void setPushID(Context ctx, boolean isReg)
    {
        putSharedPreferencesString(ctx, SystemConfig.getPushBooleanIdKey(), isReg ? "1" : null);
    }

    public synchronized static String getPushID(Context ctx){
        return(getSharedPreferencesString(ctx,SystemConfig.getPushUniqueIdKey()));
    }

    public synchronized static void savePushID(Context ctx, String pushID){
        putSharedPreferencesString(ctx,SystemConfig.getPushUniqueIdKey(),pushID);
    }

	public synchronized static String getDID(Context ctx)
	{
		String DID = getSharedPreferencesString(ctx, SystemConfig.getDidKey());
		// Falls back to id(ctx) without storing the result under the DID key.
		if(DID==null)
		{
			DID=id(ctx);
		}
		return(DID);	
	}
	
	public synchronized static String getEmail(Context ctx)
	{
		String email=getSharedPreferencesString(ctx,SystemConfig.getEmailKey());
		if(email==null)
		{
			// The resource string is returned as the fallback but is not persisted.
			email=ctx.getResources().getString(R.string.unknown_email);
		}
		return(email);
	}

	public synchronized static String getDeviceName (Context ctx)
	{
		return(getSharedPreferencesString(ctx,SystemConfig.getDeviceNameKey()));
	}

	public static String getRol (Context ctx)
	{
		String rol =  getSharedPreferencesString(ctx,SystemConfig.getRolKey());
        if(rol==null)
        {
            // The default role comes from SystemConfig and is not written back to preferences.
            rol=SystemConfig.getDefaultrol();
        }
		return rol;
	}

    public synchronized static String getProfilePictureUrl (Context ctx)
    {
        return(getSharedPreferencesString(ctx,SystemConfig.getProfilepictureKey()));
    }
	
	public synchronized  static void setDID(Context ctx,String DeviceID)
	{
		putSharedPreferencesString(ctx, SystemConfig.getDidKey(), DeviceID);
	}
	
	public synchronized  static void setDeviceName(Context ctx,String deviceName)
	{
		putSharedPreferencesString(ctx, SystemConfig.getDeviceNameKey(), deviceName);
	}
	
	public synchronized  static void setEmail(Context ctx, String email)
	{
		putSharedPreferencesString(ctx, SystemConfig.getEmailKey(), email);
	}

    public synchronized static void setProfilePictureUrl(Context ctx, String url)
    {
        putSharedPreferencesString(ctx, SystemConfig.getProfilepictureKey(), url);
    }

	public synchronized  static void setRol(Context ctx, SystemTools.roles rol)
	{
		// Stores the enum constant's name, for example "PLL"; rol must not be null because name()
		// is called on it.
		putSharedPreferencesString(ctx, SystemConfig.getRolKey(), rol.name());
	}

    public synchronized  static void setRegistered(Context ctx,boolean isReg)
    {
        // Stored as the text "TRUE" or "FALSE", which isRegistered compares case-insensitively.
        putSharedPreferencesString(ctx, SystemConfig.getIsRegisteredKey(), (isReg)?"TRUE":"FALSE");
    }
	
	public synchronized static void setDebugLevel(int debugLevel)
	{
        SystemConfig.setDebugLevel(debugLevel);
	}

    public synchronized static void setPremium()
    {
        // Premium and cloud server are set together; removePremium reverts both, pointing the
        // server back at the free address without logging.
        SystemConfig.setPremium(true);
        SystemTools.log("SYSTEMTOOLS","PREMIUM USER", LOG_INFO);
        SystemConfig.setCloudServer(SystemConfig.getCloudServerPremium());

    }

    public synchronized static void removePremium()
    {
        SystemConfig.setPremium(false);
        SystemConfig.setCloudServer(SystemConfig.getCloudServerFree());
    }

    public synchronized static boolean isPremium()
    {
        return(SystemConfig.isPremium());
    }
	
	public synchronized static String getSharedPreferencesString(Context ctx,String name)
	{
		// The preferences file and the entry inside it both use name.
		SharedPreferences pref=ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
		return(pref.getString(name, null));
	}

    public synchronized static boolean getSharedPreferencesBoolean(Context ctx,String name)
    {
        SharedPreferences pref=ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        return(pref.getBoolean(name, false));
    }
	
	public synchronized static boolean putSharedPreferencesString(Context ctx,String name,String value)
	{
		SharedPreferences pref=ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=pref.edit();
		editor.putString(name, value);
		
		// commit writes synchronously and reports whether the write succeeded; the setters in this
		// class ignore that result.
		return(editor.commit());
	}
	
	public synchronized static void log(String classTAG, String textmsg, int level)
	{
		try
		{
			if(level>=SystemConfig.getDebugLevel())
			{
				
				// Error levels use Log.e, warnings use Log.w, and debug, demo and info use Log.d.
				// An unlisted level such as 7 still passes the filter and is logged as an error.
				switch(level)
				{
					case LOG_CONTROLLED_ERROR:
					{

						Log.e(SystemConfig.getGlobalTAG()+" ("+classTAG+")",textmsg+"(( ERROR MESSAGE ))");
						break;
					}
					
					case LOG_CRITICAL_ERROR:
					{

						Log.e(SystemConfig.getGlobalTAG()+" ("+classTAG+")",textmsg+"(( CRITICAL ERROR ))");
						break;
					}
					case LOG_DEBUG:
					{

						Log.d(SystemConfig.getGlobalTAG()+" ("+classTAG+")",textmsg+ "(( DEBUG MESSAGE))");
						break;
					}
					case LOG_DEMO:
					{

						Log.d(SystemConfig.getGlobalTAG()+" ("+classTAG+")",textmsg+ "(( DEMO MESSAGE ))");
						break;
					}
					case LOG_INFO:
					{

						Log.d(SystemConfig.getGlobalTAG()+" ("+classTAG+")",textmsg+ "(( INFO MESSAGE ))");
						break;
					}
					case LOG_WARNING:
					{

						Log.w(SystemConfig.getGlobalTAG()+" ("+classTAG+")",textmsg+ "(( WARNING MESSAGE))");
						break;
					}
					default:
					{

						Log.e(SystemConfig.getGlobalTAG()+" ("+classTAG+")",textmsg+ "(( UNKNOW ERROR MESSAGE ))");
						break;
					}
				}
			}
		}
		catch(Exception ex)
		{
			// Any failure while logging is printed here instead of being rethrown, so log never
			// throws to its caller.
			ex.printStackTrace();
		}		
	}
	
	public static Gson getGson()
	{
		if(gson == null)
			gson = new Gson();
		return gson;
	}
	
	/**
	 * Expects a trace from Thread.getStackTrace and returns the method name of the frame after the
	 * first frame named getStackTrace. For [getStackTrace, foo, bar] it returns "foo"; if no such
	 * frame exists, or it is the last one, it returns "NoFunc".
	 */
	public static String getMethodName(StackTraceElement[] trace)
	{
		boolean doNext=false;
		String ret="NoFunc";
		for(StackTraceElement frame:trace)
		{
			if(doNext)
			{
				ret=frame.getMethodName();
				break;
			}
			else
			{
				doNext=frame.getMethodName().equals("getStackTrace");
			}
		}
		return ret;
	}

}
