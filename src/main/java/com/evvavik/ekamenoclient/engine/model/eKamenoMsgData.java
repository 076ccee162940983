/*
 * Empty base type for message payloads such as eKamenoAction; it declares no members.
 */
package com.evvavik.ekamenoclient.engine.model;

public class eKamenoMsgData {

}
