/*
 * Public-field model of a node with an id, a name and an optional plugin list; two nodes count as
 * equal when their ids match ignoring case.
 */
package com.evvavik.ekamenoclient.engine.model.data;

import java.util.List;

public class eKamenoNode {
	public String						id;
	public String						name;
	public List<eKamenoNodePlugin>	plugins;

	/**
	 * plugins stays null with this constructor.
	 */
	public eKamenoNode(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public eKamenoNode(String id, String name, List<eKamenoNodePlugin> plugins) {
		this.id = id;
		this.name = name;
		this.plugins = plugins;
	}

	@Override
	public boolean equals(Object object) {
		boolean same = false;

		if (object != null && object instanceof eKamenoNode) {
			// Case-insensitive, so ids "N1" and "n1" match; this node's id must be non-null or
			// this line throws NullPointerException.
			same = this.id.equalsIgnoreCase(((eKamenoNode) object).id);
		}

		return same;
	}
}
