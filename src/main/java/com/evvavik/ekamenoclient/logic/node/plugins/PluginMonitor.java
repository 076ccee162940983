/*
 * Receives plugin response broadcasts and routes them. Local refresh-status requests are answered
 * at once through NodeMain's plugin manager. Any other response that carries an action id is
 * forwarded to the NodeMain service as a PLUGINRETURN command.
 */
package com.evvavik.ekamenoclient.logic.node.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.logic.node.NodeMain;
import com.evvavik.ekamenoclient.model.eKamenoPluginAction;

public class PluginMonitor extends BroadcastReceiver {

	String classTAG = "eKameno-BroadcasterMonitor";
	
	public PluginMonitor() {
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	
        String action = intent.getAction();
		SystemTools.log(classTAG, "------- ONRECEIVE BROADCAST PLUGIN -------", SystemTools.LOG_INFO);
        
		try {

			// Any other action is ignored. A null action throws here and is absorbed by the catch
			// below, as is an unknown CRITICITY name rejected by valueOf.
			if (action.equals("com.evvavik.ekamenoserver.PLUGINRESPONSE2")) {
				
	    		Bundle b = intent.getExtras();
	    		
	    		SystemTools.criticity criti = null;
	    		if (b.containsKey("CRITICITY"))
	    			criti = SystemTools.criticity.valueOf(b.getString("CRITICITY"));
	    		if (criti == null)
	    			criti = SystemTools.criticity.MEDIUM;
	    		
	    		// Is Local communication
	    		if (b.containsKey("TYPE") && b.getString("TYPE").equalsIgnoreCase("LOCAL")) {
	    			
		    		String actionid = b.getString("ACTIONID");
		    		
	    			// Refresh Status
	    			if (b.getString("COMMAND").equalsIgnoreCase("REFRESHSTATUS")) {
	    				//Status, check plugin status
	    				
	    	    		SystemTools.log(classTAG, "PLUGIN DEMANDS REFRESH STATUS", SystemTools.LOG_INFO);
	    				PluginManager pm = NodeMain.getInstance().getPluginManager(false);
	    				
	    				// The action found for this id is handed back, together with the same id,
	    				// as the status return.
	    				eKamenoPluginAction asked = pm.manageResponse(actionid);
	    	
	    				pm.doPluginStatusReturn(actionid, asked);
	    			}
	    			
	    		} else {
		    		if (b.containsKey("ACTIONID")) {
		    			
		    			Intent i = new Intent(context, NodeMain.class);
		    			i.putExtra("COMMAND", "PLUGINRETURN");
		    			// All broadcast extras are copied after COMMAND is set, so an extra named
		    			// COMMAND in the broadcast would override PLUGINRETURN.
		    			i.putExtras(b);
		    			context.startService(i);			
		    		}
		    	}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		SystemTools.log(classTAG, "------- FINISH ONRECEIVE BROADCAST PLUGIN -------", SystemTools.LOG_DEBUG);
    }

}
