// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.Selector: which entity class to read and an
// optional condition, for DbUtils.findAll(Selector).
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;
	private WhereBuilder where;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/**
	 * Unlike the library's Selector, nothing such as and, or, orderBy or limit can follow.
	 */
	public Selector where(String column, String op, Object value) {
		where = WhereBuilder.b(column, op, value);
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The condition, or null to read every row. */
	public WhereBuilder getWhere() {
		return where;
	}
}
