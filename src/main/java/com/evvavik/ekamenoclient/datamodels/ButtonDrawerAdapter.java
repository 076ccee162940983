/*
 * Turns an insertion-ordered map of label to drawable resource ID into list rows. Each row is
 * inflated from drawer_list_item and shows the key as text and the value as an image. A list
 * position stands for the entry at that index in the map's iteration order, found by walking the
 * map from its start.
 */
package com.evvavik.ekamenoclient.datamodels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvavik.ekamenoclient.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ButtonDrawerAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	LinkedHashMap<String,Integer> items = new LinkedHashMap<String,Integer>();
	private Context context;
	
	
	private static class ViewHolder {
		
		TextView text;
		ImageView image;
	}

	/**
	 * The caller's map is stored as given, so the order of the rows is the map's insertion order.
	 */
	public ButtonDrawerAdapter(Context context, LinkedHashMap<String,Integer> initItems) {
		this.context = context;
		items = initItems;
		mInflater = LayoutInflater.from(this.context);
		
	}

	public int getCount() {
		// A null map counts as an empty list.
		return (items == null) ? 0 : items.size();
	}


	public Object getItem(int position) {
		// A position at or past the size gives null, because getEntry finds no entry.
		return (items == null) ? null : getEntry(position);
	}

	public long getItemId(int position) {
		// The item ID is simply the position.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View row;
		// Get the row
		row = mInflater.inflate(R.layout.drawer_list_item, null);
		holder = new ViewHolder();
		holder.text = (TextView) row.findViewById(R.id.drawer_row_text);
		holder.image = (ImageView) row.findViewById(R.id.drawer_row_image);
		// Fill the row with data from our map
		Map.Entry<String, Integer> entry=getEntry(position);
        holder.text.setText(entry.getKey());
        holder.image.setImageResource(entry.getValue());
        
		return row;
	}

	// Number of types of View that getView() can create
	public int getViewTypeCount() {

		return 2;

	}
	
	/**
	 * Counts entries from 0 and returns the one whose index equals id, so each lookup costs id+1
	 * steps. It returns null when id is negative or not below the map size.
	 */
	private Map.Entry getEntry(int id) {
	    Iterator<Map.Entry<String, Integer>> iterator=items.entrySet().iterator();
	    Map.Entry<String, Integer> entry=null;
	    int n=0;
	    
	    while(iterator.hasNext()) {
	      entry=iterator.next();
	      if (n==id) return(entry);
	    	
	     n++;
	    }
		    
		return null;
	  }

}
