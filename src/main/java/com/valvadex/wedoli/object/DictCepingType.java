/*
 * Holds one evaluation type: the id and name come in through setters, and the sub-type list set
 * through setChild lives only in memory.
 */
package com.valvadex.wedoli.object;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.util.ArrayList;

/**
 * Evaluation (ceping) type with its sub-types, stored by DbUtils under the server's id. The sub-
 * type list is not stored.
 */
public class DictCepingType {
	@NoAutoIncrement
	private String id;
	private String name;
	/**
	 * The transient modifier also keeps Gson, in its default setup, from reading or writing this
	 * list.
	 */
	private transient ArrayList<DictCepingChild> child;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setChild(ArrayList<DictCepingChild> child) {
		this.child = child;
	}

	/** The name, which the selection lists show. */
	@Override
	public String toString() {
		return name;
	}
}
