// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.WhereBuilder: one condition "column op value",
// turned by DbUtils into SQL with the value as a "?" parameter.
package com.lidroid.xutils.db.sqlite;

import java.util.Arrays;
import java.util.List;

public class WhereBuilder {

	private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE");

	private final String column;
	private final String op;
	private final Object value;

	private WhereBuilder(String column, String op, Object value) {
		String upper = op == null ? "" : op.trim().toUpperCase();
		// Operators such as IN and BETWEEN, which the library's WhereBuilder accepts, throw here.
		if (!OPERATORS.contains(upper)) {
			throw new IllegalArgumentException("unsupported operator: " + op);
		}
		this.column = column;
		this.op = upper;
		this.value = value;
	}

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder(column, op, value);
	}

	/** The condition as SQL; a non-null value is left as one "?" to bind with {@link #getValue()}. */
	public String toSql() {
		String col = "\"" + column.replace("\"", "\"\"") + "\"";
		if (value == null) {
			// "= null" never matches in SQL; compare with IS / IS NOT as the caller means.
			return col + ("=".equals(op) ? " IS NULL" : " IS NOT NULL");
		}
		return col + " " + op + " ?";
	}

	/** The value to bind, or null when {@link #toSql()} has no parameter. */
	public Object getValue() {
		return value;
	}
}
