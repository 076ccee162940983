package com.evvavik.ekamenoclient.engine;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.evvavik.ekamenoclient.engine.communication.APIComm.APIListener;
import com.evvavik.ekamenoclient.engine.communication.APIComm.APIMessage;
import com.evvavik.ekamenoclient.engine.communication.AppComm.eKamenoActionsListener;
import com.evvavik.ekamenoclient.engine.communication.eKamenoMessenger;
import com.evvavik.ekamenoclient.engine.logic.BrownDispatcher;
import com.evvavik.ekamenoclient.engine.logic.SystemParser;
import com.evvavik.ekamenoclient.engine.logic.history.MessageHistory;
import com.evvavik.ekamenoclient.engine.model.eKamenoAction;
import com.evvavik.ekamenoclient.engine.model.eKamenoActionData;
import com.evvavik.ekamenoclient.engine.model.history.eKamenoHistoryMessage;
import com.evvavik.ekamenoclient.engine.model.returns.ReturnPluginData;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.engine.tools.eKamenoTools;

import java.util.List;
import java.util.UUID;

/**
 * Queues outgoing actions in MessageHistory and sends them one at a time through eKamenoMessenger.
 * Received actions and errors are passed to the app listener.
 */
public class eKamenoEngine implements APIListener {

	private String classTAG = eKamenoEngine.class.getSimpleName();

	protected Context ctx;
	private eKamenoMessenger messenger;
	private BrownDispatcher bd;
	private eKamenoActionsListener appListener;
	private MessageHistory history;
	
	/**
	 * Constructor
	 * @param listener
	 */

	public eKamenoEngine(Context ctx, eKamenoActionsListener listener) {

		// ctx must be set first because getRealContext reads it below.
		this.ctx=ctx;
		appListener = listener;
		this.bd = new BrownDispatcher(getRealContext());
		this.history = new MessageHistory();
		
		// If construction fails, messenger stays null, isLoged reports false and each queued action ends
		// in the timeout error.
		try {
			this.messenger = new eKamenoMessenger(ctx, this);
		} catch (Exception e) {
			e.printStackTrace();
			SystemTools.log(classTAG,"Error initializing Message Process "+e.getMessage() ,SystemTools.LOG_CRITICAL_ERROR);
		}

	}

	/**
	 * Updates the context and the listener to the app
	 * @param ctx
	 * @param listener
	 */
	public void update(Context ctx, eKamenoActionsListener listener){
		
		// Only the context and listener are replaced. bd and messenger keep the ones built in the
		// constructor.
		this.ctx=ctx;
		appListener = listener;
	}

	
	
	
	/**
	 * Returns the actionID at once; the reply comes through the listener. Any failure is reported
	 * through onError as error 1420 with this same actionID.
	 */
	public String register(String deviceName, String sendRegisterData) {
		String actionID = UUID.randomUUID().toString();

		SystemTools.log(classTAG, "Starting Register..", SystemTools.LOG_DEMO);
		SystemTools.log(classTAG, "FUNCTION :: REGISTER :: " + SystemTools.getDID(ctx),
				SystemTools.LOG_DEBUG);

		try {
			SystemTools.setDeviceName(getRealContext(), deviceName);
			
			//When register all the message history is erased.
			history.clearCommQueue();
			
			this.sendServerCommand(actionID, SystemTools.messageTypes.SIGN, SystemTools.actionTypes.ACTION,SystemTools.criticity.CRITICAL,new eKamenoActionData(SystemTools.returnTypes.DATASTRING,sendRegisterData));
		} catch (Exception ex) {
			SystemTools.log(classTAG, ex.getLocalizedMessage(), SystemTools.LOG_CRITICAL_ERROR);
			this.onError(SystemParser.get_error_action(bd.getSesskey(),SystemTools.actionTypes.ERROR,1420,"Register Error: "+ex.getLocalizedMessage(),actionID));
		}
		
		return actionID;

	}
	
	/**
	 * When the device is not registered, the given activity is started and no command is queued,
	 * so no reply will carry the returned actionID.
	 */
	public String login(Class<?> registerActivity, String sendLoginData){
		String actionID = UUID.randomUUID().toString();
		SystemTools.log(classTAG, "Starting Login",
				SystemTools.LOG_DEMO);
		
		try {
			if (!SystemTools.isRegistered(getRealContext())) {
				ctx.startActivity(new Intent(ctx, registerActivity));
			} else {
				this.sendServerCommand(actionID, SystemTools.messageTypes.LOGIN, SystemTools.actionTypes.ACTION,SystemTools.criticity.CRITICAL,new eKamenoActionData(SystemTools.returnTypes.DATASTRING,sendLoginData));
			}
		} catch (Exception ex) {
			SystemTools.log(classTAG, ex.getLocalizedMessage(), SystemTools.LOG_CRITICAL_ERROR);
			this.onError(SystemParser.get_error_action(null,SystemTools.actionTypes.ERROR,1421,"Login Error: "+ex.getLocalizedMessage(),actionID));
		}
		
		return actionID;
		
	}
	
	/**
	 * The caller picks the message type here, while the sendAction and sendCommandToDevice
	 * variants always use ACTIONS. Status starts as SENT, which the timeout check relies on.
	 */
	public String sendServerCommand(String actionID, SystemTools.messageTypes msgType, SystemTools.actionTypes actionType, SystemTools.criticity criticity, eKamenoActionData actiondata){
		eKamenoAction msgData = new eKamenoAction(bd.getSesskey(),actionType,SystemTools.status.SENT,criticity,actionID,actiondata);
		
		return this.sendeKamenoMessage(msgType, msgData);
		
	}
	public String sendAction(SystemTools.actionTypes actionType, SystemTools.criticity criticity, eKamenoActionData actiondata){
		
		return this.sendAction(UUID.randomUUID().toString(), actionType, criticity, actiondata);
	}
	
	public String sendAction(String actionID, SystemTools.actionTypes actionType, SystemTools.criticity criticity, eKamenoActionData actiondata){
		eKamenoAction msgData = new eKamenoAction(bd.getSesskey(),actionType,SystemTools.status.SENT,criticity,actionID,actiondata);
		
		return this.sendeKamenoAction(msgData);
	}
	
	public String sendReturn(String actionID,String deviceTo, SystemTools.actionTypes actionType, SystemTools.criticity criticity, eKamenoActionData actiondata){
		// Marked EXECUTED rather than SENT, with this device's DID as sender.
		eKamenoAction msgData = new eKamenoAction(deviceTo,SystemTools.getDID(ctx),bd.getSesskey(),actionType,SystemTools.status.EXECUTED,criticity,actionID,actiondata);
		return this.sendeKamenoAction(msgData);	
	}
	
	public String sendCommandToDevice(String deviceTo, SystemTools.actionTypes actionType, SystemTools.criticity criticity, eKamenoActionData actiondata){
		
		return this.sendCommandToDevice(UUID.randomUUID().toString(), deviceTo, actionType, criticity, actiondata);
		
	}
	
	public String sendCommandToDevice(String actionID,String deviceTo, SystemTools.actionTypes actionType, SystemTools.criticity criticity, eKamenoActionData actiondata){
		eKamenoAction msgData = new eKamenoAction(deviceTo,SystemTools.getDID(ctx),bd.getSesskey(),actionType,SystemTools.status.SENT,criticity,actionID,actiondata);
		return this.sendeKamenoAction(msgData);
	}
	
	public String sendRunPlugin(String nodeID, SystemTools.criticity criticity,ReturnPluginData plugindata){
		
		return this.sendRunPlugin(UUID.randomUUID().toString(), nodeID, criticity, plugindata);
		
	}
	public String sendRunPlugin(String actionID,String nodeID, SystemTools.criticity criticity,ReturnPluginData plugindata){
		
		// Plugin data goes out as JSON serialized by Gson.
		eKamenoAction msgData = new eKamenoAction(nodeID,SystemTools.getDID(ctx),bd.getSesskey(),SystemTools.actionTypes.PLUGIN,SystemTools.status.SENT,criticity,actionID,new eKamenoActionData(SystemTools.returnTypes.JSON,new Gson().toJson(plugindata)));
		return this.sendeKamenoAction(msgData);
	}
	
	
	public String sendeKamenoAction(eKamenoAction msgData) {

		return this.sendeKamenoMessage(SystemTools.messageTypes.ACTIONS,msgData);
	
	}
	
	/**
	 * Enqueues and triggers processing, returning the actionID before the message is actually
	 * sent.
	 */
	public String sendeKamenoMessage(SystemTools.messageTypes msgType, eKamenoAction msgData) {
	
		this.history.enqueueForSend(msgData, msgType);
		SystemTools.log(classTAG, "ENQUEUE FOR SEND: "+msgType.toString()+" - "+msgData.type.toString()+": "+msgData.actionid, SystemTools.LOG_DEMO);
		
		processNextMessage();
		

		
		return msgData.actionid;
	}
	
	public String addBulkAction(eKamenoAction msgData){
		

		
		
		return "";
	}
	
	public void sendBulkActions(){
		
		
		
		
	}
	
	
	
	public boolean isLoged(){
		return (messenger==null?false:messenger.isLoged()); 
	}
	
	
	public MessageHistory getMessageHistory(){
		return this.history;
	}
	
	public eKamenoHistoryMessage getActionFromActionID(String actionID){
		return this.history.findLastActionByActionID(actionID);
		
	}
	
	public SystemTools.status getStatusFromActionID(String actionID){
		return this.history.getActionStatusByActionID(actionID);
	}
	
	/**
	 * Starts a worker only if none is running. The processing flag is checked and set under the
	 * engine's lock, before the thread starts, so a second call cannot start another worker. Each
	 * worker sends one message; the next is triggered by onMessageReceived, or by the worker
	 * itself once the timeout has passed.
	 */
	private synchronized void processNextMessage(){

		if(!this.history.isProcessing()){
			this.history.setProcessingNextMessage();
			
			Thread processing = new Thread(new Runnable() {
				
				@Override
				public void run() {
					eKamenoHistoryMessage sendAction = history.getNextMessageToProcess();
					
					if(sendAction!=null){
						SystemTools.log(classTAG, "SEND MESSAGE: "+sendAction.getType().toString()+" - "+sendAction.getAction().type.toString()+": "+sendAction.getAction().actionid, SystemTools.LOG_DEMO);
						if (messenger != null)
							messenger.sendGenericCommand(sendAction.getType(), sendAction.getAction());
						
						//Waiting for a timeout, if not received action, raise error
						 eKamenoTools.waitTime(SystemConfig.getCommandTimeout());
						 SystemTools.log(classTAG, "Check for timout on action: "+sendAction.getAction().actionid, SystemTools.LOG_DEMO);	
						 
						 // Still SENT after the wait means no reply marked it finished. It goes to
						 // onError on this worker thread.
						 if(history.getActionStatusByActionID(sendAction.getAction().actionid)==SystemTools.status.SENT){
						 	onError(SystemParser.get_error_action(bd.getSesskey(), SystemTools.actionTypes.ERROR, 1900,"COMMAND TIMEOUT", sendAction.getAction().actionid));
						 }
						 // A message that got no reply frees the slot now; send what waits behind it.
						 processNextMessage();
					}
					
				}
			});
			
			processing.start();
		
		}
		

	}

	protected Context getRealContext() {
		return ctx;
	}

	/**
	 * ------------------------------------------------
	 * APIListener
	 * ------------------------------------------------
	 */

	@Override
	public void onMessageReceived(APIMessage msg) {
		// Each parsed action is stored and then finished, so the timeout check no longer sees it
		// as SENT. A failure on one item is printed and the loop continues.
		List<eKamenoHistoryMessage> actionsList = bd.parse(msg);

		for (eKamenoHistoryMessage msgData : actionsList) {
			try {

				
				history.add(msgData);
				history.finishMessageProcess(msgData.getAction().actionid);
				appListener.onActionReceived(msgData.getAction());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Triggers the next queued send now that replies have been recorded.
		this.processNextMessage();

		
	}


	@Override
	public void onError(eKamenoAction error) {
		
		SystemTools.log(classTAG, "ERROR received into eKamenoEngine: "+error.actionid, SystemTools.LOG_WARNING);
		
		
		// Every code reaches the app listener. Only 1313 and 1314 first pause on the calling
		// thread and restart communication.
		switch(error.actiondata.code){
		
			case 1311:
			case 1312:
				
				appListener.onActionReceived(error);
				
				break;
				
			//Wait and restart the communication before notifying the app
			case 1313:
			case 1314:
				
				try {
					// If interrupted, the trace is printed and the restart still goes ahead.
					Thread.sleep(SystemConfig.getTimeBetweenRetries());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				messenger.startCommunication();
				appListener.onActionReceived(error);
				break;
			default:
				
				appListener.onActionReceived(error);
				break;
			
		}

		 
		
	}
}
