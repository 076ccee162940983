/*
 * Kinds of change a history update can report: update, remove or add.
 */
package com.evvavik.ekamenoclient.engine.logic.history;

public enum ChangeEventType {
	UPDATE, REMOVE, ADD,
}
