package com.evvavik.ekamenoclient.model;

/**
 * Plain public fields with no defaults; unset strings stay null and ints stay 0.
 */
public class SendLoginData {
	

	public String n;
	
	public String rol;
	
	public String model;
	
	public String so;
	
	public int v;
	
	public int p;

	/**
	 * Esta ip
	 */
	public String ip;
}
