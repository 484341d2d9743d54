/*
 * Skill row with plain accessors for id, parent id, name and level; toString returns the name for
 * display, or null if none was set.
 */
package com.valvadex.wedoli.object;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * Skill: one row of the skill dictionary, stored by DbUtils under the server's own id. Level 1
 * rows are the top entries, level 2 rows hang under the row whose id is upid.
 */
public class DictSkill {
	/**
	 * With NoAutoIncrement, DbUtils saves the id passed to setId instead of generating one, so
	 * that id must be present before saving.
	 */
	@NoAutoIncrement
	private int id;
	private int upid;
	private String name;
	private int level;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUpid() {
		return upid;
	}

	public void setUpid(int upid) {
		this.upid = upid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/** The name, which the selection lists show. */
	@Override
	public String toString() {
		return name;
	}
}
