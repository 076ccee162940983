/*
 * Public-field model of a plugin attached to a node: name, code, default commands, an optional
 * status, a description and an excerpt.
 */
package com.evvavik.ekamenoclient.engine.model.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class eKamenoNodePlugin {

	public String						name;
	public String						code;
	public List<eKamenoPluginCommand>	defaults;
	/**
	 * Neither constructor sets this, so it is null until setStatus is called.
	 */
	public eKamenoPluginStatus status;
	public String desc;
	public String excerpt;

	public eKamenoPluginStatus getStatus() {
		return status;
	}

	public void setStatus(eKamenoPluginStatus status) {
		this.status = status;
	}

	public eKamenoNodePlugin(String name, String code, Collection<eKamenoPluginCommand> defaults) {
		this.name = name;
		this.code = code;
		// Copies the given collection into a new ArrayList, so later changes to the caller's
		// collection do not reach defaults; a null collection throws NullPointerException.
		this.defaults = new ArrayList<eKamenoPluginCommand>(defaults);
	}

	public eKamenoNodePlugin(String name, String code, Collection<eKamenoPluginCommand> defaults, String desc,
			String excerpt) {
		this.name = name;
		this.code = code;
		this.defaults = new ArrayList<eKamenoPluginCommand>(defaults);
		this.desc = desc;
		this.excerpt = excerpt;
	}
}
