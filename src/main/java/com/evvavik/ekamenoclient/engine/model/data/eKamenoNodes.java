/*
 * Wraps a list of nodes in one object; the list is stored as given, not copied.
 */
package com.evvavik.ekamenoclient.engine.model.data;

import java.util.List;

public class eKamenoNodes {
	public List<eKamenoNode> nodes;

	public eKamenoNodes(List<eKamenoNode> nodes) {
		super();
		this.nodes = nodes;
	}
}
