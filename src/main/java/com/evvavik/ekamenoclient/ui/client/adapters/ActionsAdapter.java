/*
 * Binds a plugin's default commands to a RecyclerView of buttons, one row per entry of
 * plugin.defaults, in list order. Each tap either sends the command at once or first shows a
 * Yes/No dialog whose Yes sends it. runCommand packs the plugin code and the command's stored
 * fields into a ReturnPluginData. It hands that to the engine with LOW criticity, addressed to
 * nodeID.
 */
package com.evvavik.ekamenoclient.ui.client.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvavik.ekamenoclient.MainApp;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoNodePlugin;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoPluginCommand;
import com.evvavik.ekamenoclient.engine.model.returns.ReturnPluginData;
import com.evvavik.ekamenoclient.engine.system.SystemTools;

/**
 * One button per default command of a plugin. A tap runs the command on the node with its default
 * data; a command whose extras are "CONFIRMATION" asks first.
 */
public class ActionsAdapter extends RecyclerView.Adapter<ActionsAdapter.ViewHolder> {

    private eKamenoNodePlugin plugin;
    private int rowLayout;
    private String nodeID;

    /**
     * plugin may be null (no plugin with that code on the node): then there are no buttons.
     */
    public ActionsAdapter(eKamenoNodePlugin plugin, int rowLayout, String nodeID) {
        this.plugin = plugin;
        this.rowLayout = rowLayout;
        this.nodeID = nodeID;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(rowLayout, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only reached when getItemCount is above zero, so plugin and defaults are non-null here
        // and position indexes defaults directly.
        final eKamenoPluginCommand command = plugin.defaults.get(position);
        holder.actionButton.setText(command.name);
        // The listener is set again on every bind, so a recycled holder always sends the command
        // it now shows rather than an earlier one.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check comes first so commands without extras go straight to runCommand;
                // equalsIgnoreCase makes "confirmation" ask too.
                if (command.extras != null && command.extras.equalsIgnoreCase("CONFIRMATION")) {
                    // The dialog is built on the tapped view's context; its No button has no
                    // listener, so it only closes and nothing is sent.
                    new AlertDialog.Builder(v.getContext())
                            .setTitle(command.name)
                            .setMessage(R.string.client_confirm_command)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    runCommand(command);
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();
                } else {
                    runCommand(command);
                }
            }
        });
    }

    /**
     * Sent the way DetailPluginBaseDialog sends a command: the plugin's code, the command and its
     * default data and extras.
     */
    private void runCommand(eKamenoPluginCommand command) {
        // data1, data2, data3 and extras go out as stored, so a confirmed command still carries
        // "CONFIRMATION" as its extras.
        ReturnPluginData sendPlugin = new ReturnPluginData(plugin.code, command.command, command.data1, command.data2, command.data3, command.extras);
        // Nothing comes back to the adapter; any answer arrives through the engine, not here.
        MainApp.getInstance().getEngine().sendRunPlugin(nodeID, SystemTools.criticity.LOW, sendPlugin);
    }

    @Override
    public int getItemCount() {
        // A null plugin or null defaults gives zero rows, which is what keeps onBindViewHolder
        // from ever reading them.
        return (plugin == null || plugin.defaults == null) ? 0 : plugin.defaults.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView actionButton;

        public ViewHolder(View itemView) {
            super(itemView);
            // The row layout's actionButton must be a TextView or a subclass such as Button, or
            // this cast fails.
            actionButton = (TextView) itemView.findViewById(R.id.actionButton);
        }
    }
}
