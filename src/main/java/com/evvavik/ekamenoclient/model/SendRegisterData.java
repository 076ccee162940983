package com.evvavik.ekamenoclient.model;

import com.evvavik.ekamenoclient.engine.model.eKamenoMsgData;

/**
 * All fields are public and start null until the caller sets each one before sending.
 */
public class SendRegisterData extends eKamenoMsgData {
	
	public String name;
	
	public String type;
	
	/**
	 * Rol del nodo
	 */
	public String rol;
	
	/**
	 * Version del sistema
	 */
	public String so;

	/**
	 * Correo para registrarse en el server
	 */
	public String email;
	
	public String pwd;
	
	/**
	 * UNIQUEID
	 */
	public String uid;
	
	/**
	 * LLave de verificacion
	 */
	public String key;
}
