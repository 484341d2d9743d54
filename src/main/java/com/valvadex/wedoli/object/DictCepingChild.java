/*
 * Two setters fill the text id and the name, and toString returns that name, or null if it was
 * never set.
 */
package com.valvadex.wedoli.object;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * Evaluation (ceping) sub-type, under the server's id.
 */
public class DictCepingChild {
	/**
	 * DbUtils keeps this id as given and does not generate one.
	 */
	@NoAutoIncrement
	private String id;
	private String name;

	public void setId(String id) {
		this.id = id;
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
