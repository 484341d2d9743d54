/*
 * The constructor sets both fields at once, and with no setters neither can change afterwards;
 * toString hands the name to lists.
 */
package com.valvadex.wedoli.object;

/**
 * A fixed choice (not stored): the value sent to the server and the name shown for it.
 */
public class DictTemp {
	private String value;
	private String name;

	public DictTemp(String value, String name) {
		this.value = value;
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	/** The name, which the selection lists show. */
	@Override
	public String toString() {
		return name;
	}
}
