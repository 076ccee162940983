/*
 * Base type for action return payloads; each subclass decides how it renders itself as a string.
 */
package com.evvavik.ekamenoclient.engine.model.returns;

public abstract class eKamenoActionReturnData {

	public abstract String getDataInString();
}
