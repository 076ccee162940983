/*
 * Keeps its own list of a node's plugins and binds each one to a card. clearPlugins and addPlugins
 * change that list and report the exact row range to the RecyclerView, so cards are removed or
 * inserted individually instead of the whole list being redrawn. A tap hands the plugin, nodeID
 * and the card's image, name and row views to the activity.
 */
package com.evvavik.ekamenoclient.ui.client.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoNodePlugin;
import com.evvavik.ekamenoclient.logic.eKTools;
import com.evvavik.ekamenoclient.ui.client.MainClientActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugin cards of one node: image, name, excerpt and status. A tap opens the plugin's screen
 * through MainClientActivity.animateActivity.
 */
public class PluginAdapter extends RecyclerView.Adapter<PluginAdapter.ViewHolder> {

    private List<eKamenoNodePlugin> plugins = new ArrayList<eKamenoNodePlugin>();
    private int rowLayout;
    private Activity activity;
    private String nodeID;

    /**
     * The plugins are copied, so clearing this adapter never empties a node's own list. The
     * activity must be the MainClientActivity.
     */
    public PluginAdapter(List<eKamenoNodePlugin> plugins, int rowLayout, Activity activity, String nodeID) {
        // A null list simply leaves the adapter empty.
        if (plugins != null) {
            this.plugins.addAll(plugins);
        }
        this.rowLayout = rowLayout;
        this.activity = activity;
        this.nodeID = nodeID;
    }

    public void clearPlugins() {
        // The count is read before clearing, because afterwards size is 0; with 3 cards this
        // reports removal of rows 0 to 2.
        int count = plugins.size();
        plugins.clear();
        notifyItemRangeRemoved(0, count);
    }

    public void addPlugins(List<eKamenoNodePlugin> newPlugins) {
        if (newPlugins == null) {
            return;
        }
        // New rows go after the existing ones: with 2 cards and 3 new plugins this reports an
        // insert starting at 2 with count 3. An empty list reports a zero-length insert.
        int start = plugins.size();
        plugins.addAll(newPlugins);
        notifyItemRangeInserted(start, newPlugins.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(rowLayout, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final eKamenoNodePlugin plugin = plugins.get(position);
        // The image resource is chosen from the plugin code, not the name.
        holder.pluginImage.setImageResource(eKTools.getPluginResourceImage(plugin.code));
        holder.pluginName.setText(plugin.name);
        holder.pluginExcerpt.setText(plugin.excerpt);
        // A missing status sets the text to null, which also clears any status left on a recycled
        // holder.
        holder.pluginStatus.setText(plugin.getStatus() != null ? plugin.getStatus().name : null);
        // Rebound on each bind so the tap uses this row's plugin and holder views.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainClientActivity) activity).animateActivity(plugin, nodeID, holder.pluginImage, holder.pluginName, holder.itemView);
            }
        });
    }

    @Override
    public int getItemCount() {
        return plugins.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView pluginImage;
        TextView pluginName;
        TextView pluginExcerpt;
        TextView pluginStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            pluginImage = (ImageView) itemView.findViewById(R.id.pluginImage);
            pluginName = (TextView) itemView.findViewById(R.id.pluginName);
            pluginExcerpt = (TextView) itemView.findViewById(R.id.pluginExcerpt);
            pluginStatus = (TextView) itemView.findViewById(R.id.pluginStatus);
        }
    }
}
