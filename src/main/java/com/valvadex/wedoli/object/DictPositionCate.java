/*
 * Flat position-category entry with accessors for id and name, with no parent id or level;
 * toString shows the name in lists.
 */
package com.valvadex.wedoli.object;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * Position category: one row of the dictionary, stored by DbUtils under the server's own id.
 */
public class DictPositionCate {
	/**
	 * DbUtils will not generate this id, so setId must run before the row is saved.
	 */
	@NoAutoIncrement
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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
