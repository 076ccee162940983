/*
 * Extends returned plugin data with target and source device identifiers. The constructor copies
 * the plugin, command and three data fields from an existing ReturnPluginData, and both device
 * strings can be changed afterwards through setters.
 */
package com.evvavik.ekamenoclient.model;

import com.evvavik.ekamenoclient.engine.model.returns.ReturnPluginData;

/**
 * Datos de una comada para ejecutar un servicio especifico
 *
 */
public class eKamenoPluginAction extends ReturnPluginData {

	private String deviceto;
	private String devicefrom;

	public eKamenoPluginAction(ReturnPluginData p, String to, String from) {
		super(p.plugin, p.command, p.data1, p.data2, p.data3);
		this.deviceto = to;
		this.devicefrom = from;
	}
	
	public String getDeviceto() {
		return deviceto;
	}

	public void setDeviceto(String deviceto) {
		this.deviceto = deviceto;
	}

	public String getDevicefrom() {
		return devicefrom;
	}

	public void setDevicefrom(String devicefrom) {
		this.devicefrom = devicefrom;
	}
}
