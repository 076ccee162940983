/*
 * Carries out the default handling of an InternalCommand, chosen by its command type. Most types
 * only log the command's data, cast to String, at a level that fits the type. INTENT starts the
 * activity held in the data. CRITICALERROR logs and then ends the app's own process.
 */
package com.evvavik.ekamenoclient.logic;

import android.content.ContextWrapper;
import android.content.Intent;

import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.model.InternalCommand;

public class DelegateDefaultAction {

    private String classTAG = DelegateDefaultAction.class.getSimpleName();

    public void launchDefaultProcess (ContextWrapper ctx, InternalCommand cmd)
    {
        InternalCommand.internalCommandTypes commandType=cmd.getCommandType();
        switch (commandType)
        {
            case VOID:
            {
                // In the logging cases the data must be a String, or the cast throws
                // ClassCastException.
                SystemTools.log(classTAG, "VOID INTERNAL COMMAND: "+(String)cmd.getData(),SystemTools.LOG_DEMO);
                break;
            }
            case INTENT:
            {
                SystemTools.log(classTAG, "LAUNCH INTENT",SystemTools.LOG_DEMO);
                // The data must be an Intent for this cast; it is started from the given
                // ContextWrapper.
                ctx.startActivity((Intent)cmd.getData());
                break;
            }
            case DIALOG:
            {
                SystemTools.log(classTAG, "DIALOG INTERNAL COMMAND: "+(String)cmd.getData(),SystemTools.LOG_INFO);
                break;
            }
            case SHOWTEXT:
            {
                SystemTools.log(classTAG, "SHOWTEXT INTERNAL COMMAND: "+(String)cmd.getData(),SystemTools.LOG_INFO);
                break;
            }
            case REFRESHPAGER:
            {
                SystemTools.log(classTAG, "REFRESHPAGER INTERNAL COMMAND: "+(String)cmd.getData(),SystemTools.LOG_DEMO);
                break;
            }
            case ERROR:
            {
                SystemTools.log(classTAG, "ERROR INTERNAL COMMAND: "+(String)cmd.getData(),SystemTools.LOG_WARNING);
                break;
            }
            case CRITICALERROR:
            {
                SystemTools.log(classTAG, "CRITICAL INTERNAL COMMAND: "+(String)cmd.getData(),SystemTools.LOG_CRITICAL_ERROR);
                // killProcess ends this process at once, so the break that follows is not reached
                // in practice.
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            }
            // Any other command type is ignored without logging.
            default:
            {
                break;
            }
        }
    }
}
