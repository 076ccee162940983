package com.evvavik.ekamenoclient.logic;

import android.content.Context;
import android.content.ContextWrapper;

import com.evvavik.ekamenoclient.engine.model.data.eKamenoNode;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoNodes;
import com.evvavik.ekamenoclient.engine.model.eKamenoAction;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.model.InternalCommand;

/**
 * Holds the known nodes and two configured action IDs, and turns incoming actions into internal
 * commands.
 */
public abstract class BrownDispatcher
{
	protected eKamenoNodes nodesInSystem = null;
    private String pushMessageActionID; //ID que se usa para introducir los PushID
    private String followActionID; //Acción que se usa para seguir un equipo
    private DelegateDefaultAction defaultActionDelegate; //Proceso por defecto

    protected BrownDispatcher(){
        defaultActionDelegate = new DelegateDefaultAction();
    }

	public eKamenoNodes getNodes()
	{
		return(nodesInSystem);
	}

	public void setNodesInSystem(eKamenoNodes nodesInSystem)
	{
		this.nodesInSystem=nodesInSystem;

	}

	public eKamenoNode getNodeByID (String Nodoid)
	{
		// Matches through indexOf on a probe node built from the ID, and returns null when nothing
		// matches. setNodesInSystem must have been called first.
		int pos=nodesInSystem.nodes.indexOf(new eKamenoNode(Nodoid,"test"));
		return((pos!=-1)?nodesInSystem.nodes.get(pos):null);
	}


    /**
     * Guarda la acción que utilizará el sistema para actualizar las pushID
     * @param actionID Acción push ID
     */
    public void setPushActionID(String actionID){
        pushMessageActionID = actionID;
    }

    /**
     * Guarda la acción que sirve para seguir automáticamente un equipo
     * @param actionID Acción seguir equipo
     */
    public void setFollowActionID(String actionID)
    {
        followActionID = actionID;
    }

    /**
     * Proceso por defecto en función del mensaje
     * @param ctx Contexto
     * @param cmd Comando
     */
    public void launchDefaultProcess(ContextWrapper ctx, InternalCommand cmd){
        defaultActionDelegate.launchDefaultProcess(ctx,cmd);
    }

    /**
     * Devuelve si una acción es la acción de seguimiento de un equipo
     * @param actionID Acción
     * @return Verdadero o falso
     */
    public boolean isFollowedActionID(String actionID){
        // Always false until setFollowActionID is called. After that actionID must not be null.
        // The comparison ignores case.
        return(followActionID == null) ? false : actionID.equalsIgnoreCase(followActionID);
    }


	/**
	 * action must not be null. Checks run in order: the push ID action first, then RETURN, then
	 * any other type. valueOf throws if the type name is not an internal command type.
	 */
	public InternalCommand getProcessAction (eKamenoAction action, Context ctx)
	{
		SystemTools.log("eKameno","getProcessAction", SystemTools.LOG_DEBUG);
		InternalCommand command;

        //Si la acción es una acción del sistema que almacena los push ID
        if ((action != null) && (pushMessageActionID != null) && action.actionid.equalsIgnoreCase(pushMessageActionID) && (action.actiondata.code<300)){
            SystemTools.setPushID(ctx,true);
            command= new InternalCommand(InternalCommand.internalCommandTypes.VOID,action.actiondata.returndata);
        }
		else if (action.type.equalsIgnoreCase(SystemTools.actionTypes.RETURN.name()))
		{
			// For RETURN actions the command type comes from the returned data's returntype, not
			// from the action type.
			command= new InternalCommand(
					InternalCommand.internalCommandTypes.valueOf(action.actiondata.returntype),
					action.actiondata.returndata);
		}
		else
		{
			command=new InternalCommand(
					InternalCommand.internalCommandTypes.valueOf(action.type),
					action.actiondata.returndata);
		}
		return(command);
	}


}
