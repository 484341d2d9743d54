/*
 * Language-level choice: value and name go through accessors, toString gives the name to lists,
 * and the id has no accessor and is left to DbUtils.
 */
package com.valvadex.wedoli.object;

/**
 * Language level: a value sent to the server and the name shown for it. The row id is assigned by
 * the table.
 */
public class DictLangLevel {
	private int id;
	private String value;
	private String name;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The name, which the selection lists show. */
	@Override
	public String toString() {
		return name;
	}
}
