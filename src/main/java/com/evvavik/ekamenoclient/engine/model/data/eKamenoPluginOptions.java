/*
 * Holds a list of plugin commands offered as options; the same list reference is stored and
 * returned.
 */
package com.evvavik.ekamenoclient.engine.model.data;

import java.util.List;

public class eKamenoPluginOptions {

	public List<eKamenoPluginCommand> options;

	public eKamenoPluginOptions(List<eKamenoPluginCommand> options) {
		this.options = options;
	}

	public List<eKamenoPluginCommand> getOptions() {
		return options;
	}

}
