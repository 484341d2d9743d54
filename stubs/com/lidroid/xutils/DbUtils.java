// Stand-in for xUtils 2's com.lidroid.xutils.DbUtils: a small ORM on android.database.sqlite.
// Table = the entity class's simple name; columns = its non-static, non-transient fields (superclasses
// included) of type int/long/boolean/double/float (or their boxes) and String, other fields are not
// stored. The field "id" (or "_id") is the INTEGER PRIMARY KEY: SQLite assigns it and it is written back
// into the entity, unless the field carries @NoAutoIncrement, in which case the entity's own value is
// stored. A class without such a field uses SQLite's implicit rowid. Tables are created on first save;
// reading a table that does not exist yet gives null. All values travel as SQL parameters.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

	private static final String TAG = "DbUtils";

	/** One instance per database file, so concurrent first callers share one connection. */
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

	private final SQLiteDatabase database;
	private final Set<String> existingTables = new HashSet<String>();
	private boolean allowTransaction;
	private boolean debug;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static synchronized DbUtils create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getAbsolutePath();
		DbUtils db = INSTANCES.get(path);
		if (db == null || !db.database.isOpen()) {
			db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			INSTANCES.put(path, db);
		}
		return db;
	}

	/** When true, saveAll stores its list in one transaction: all rows or none. */
	public void configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
	}

	/** When true, every SQL statement is logged. */
	public void configDebug(boolean debug) {
		this.debug = debug;
	}

	public synchronized void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		try {
			if (allowTransaction) {
				database.beginTransaction();
			}
			try {
				for (Object entity : entities) {
					insert(entity);
				}
				if (allowTransaction) {
					database.setTransactionSuccessful();
				}
			} finally {
				if (allowTransaction) {
					database.endTransaction();
				}
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}

	public synchronized void deleteAll(Class<?> entityType) throws DbException {
		Table table = table(entityType);
		try {
			if (tableExists(table)) {
				exec("DELETE FROM " + quote(table.name));
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** Every row of the entity's table, or null when the table does not exist yet. */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(entityType, null);
	}

	/** The rows the selector chooses, or null when the table does not exist yet. */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		return query((Class<T>) selector.getEntityType(), selector.getWhere());
	}

	/** The first row the selector chooses, or null when there is none. */
	public <T> T findFirst(Selector selector) throws DbException {
		List<T> rows = findAll(selector);
		return rows == null || rows.isEmpty() ? null : rows.get(0);
	}

	public void save(Object entity) throws DbException {
		saveAll(java.util.Collections.singletonList(entity));
	}

	/**
	 * Writes the named columns (all but the id when none are named) of the matching rows with the
	 * entity's values. Nothing happens when the table does not exist yet.
	 */
	public synchronized void update(Object entity, WhereBuilder where, String... columnNames) throws DbException {
		Table table = table(entity.getClass());
		List<Field> fields = new ArrayList<Field>();
		if (columnNames == null || columnNames.length == 0) {
			for (Field field : table.columns.values()) {
				if (field != table.id) {
					fields.add(field);
				}
			}
		} else {
			for (String name : columnNames) {
				Field field = table.columns.get(name);
				if (field == null) {
					throw new DbException("no column " + name + " in " + table.name);
				}
				fields.add(field);
			}
		}
		try {
			if (fields.isEmpty() || !tableExists(table)) {
				return;
			}
			StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table.name)).append(" SET ");
			List<Object> args = new ArrayList<Object>();
			for (int i = 0; i < fields.size(); i++) {
				sql.append(i == 0 ? "" : ", ").append(quote(fields.get(i).getName())).append(" = ?");
				args.add(fields.get(i).get(entity));
			}
			if (where != null) {
				sql.append(" WHERE ").append(where.toSql());
				if (where.getValue() != null) {
					args.add(where.getValue());
				}
			}
			SQLiteStatement statement = compile(sql.toString(), args);
			try {
				statement.executeUpdateDelete();
			} finally {
				statement.close();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private synchronized <T> List<T> query(Class<T> entityType, WhereBuilder where) throws DbException {
		Table table = table(entityType);
		try {
			if (!tableExists(table)) {
				return null;
			}
			String sql = "SELECT * FROM " + quote(table.name);
			String[] args = null;
			if (where != null) {
				sql += " WHERE " + where.toSql();
				if (where.getValue() != null) {
					Object value = where.getValue();
					args = new String[] { value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString() };
				}
			}
			log(sql);
			List<T> result = new ArrayList<T>();
			Cursor cursor = database.rawQuery(sql, args);
			try {
				while (cursor.moveToNext()) {
					result.add(entityType.cast(read(table, cursor)));
				}
			} finally {
				cursor.close();
			}
			return result;
		} catch (RuntimeException e) {
			throw new DbException(e);
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}

	private void insert(Object entity) throws ReflectiveOperationException, DbException {
		Table table = table(entity.getClass());
		createTableIfMissing(table);
		boolean autoId = table.id != null && !table.id.isAnnotationPresent(NoAutoIncrement.class);
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field field : table.columns.values()) {
			if (autoId && field == table.id) {
				continue;
			}
			names.append(names.length() == 0 ? "" : ", ").append(quote(field.getName()));
			marks.append(marks.length() == 0 ? "?" : ", ?");
			args.add(field.get(entity));
		}
		String sql = "INSERT INTO " + quote(table.name)
				+ (args.isEmpty() ? " DEFAULT VALUES" : " (" + names + ") VALUES (" + marks + ")");
		SQLiteStatement statement = compile(sql, args);
		long rowId;
		try {
			rowId = statement.executeInsert();
		} finally {
			statement.close();
		}
		// The id is written back after every insert, save and saveAll included; in xUtils only
		// saveBindingId does this, and save leaves the entity's id as it was.
		if (autoId) {
			Class<?> type = table.id.getType();
			if (type == int.class || type == Integer.class) {
				table.id.set(entity, (int) rowId);
			} else {
				table.id.set(entity, rowId);
			}
		}
	}

	private Object read(Table table, Cursor cursor) throws ReflectiveOperationException {
		Object entity = table.constructor.newInstance();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			Field field = table.columns.get(cursor.getColumnName(i));
			if (field == null) {
				continue;
			}
			Class<?> type = field.getType();
			if (cursor.isNull(i)) {
				if (!type.isPrimitive()) {
					field.set(entity, null);
				}
			} else if (type == int.class || type == Integer.class) {
				field.set(entity, cursor.getInt(i));
			} else if (type == long.class || type == Long.class) {
				field.set(entity, cursor.getLong(i));
			} else if (type == boolean.class || type == Boolean.class) {
				field.set(entity, cursor.getInt(i) != 0);
			} else if (type == double.class || type == Double.class) {
				field.set(entity, cursor.getDouble(i));
			} else if (type == float.class || type == Float.class) {
				field.set(entity, cursor.getFloat(i));
			} else {
				field.set(entity, cursor.getString(i));
			}
		}
		return entity;
	}

	private SQLiteStatement compile(String sql, List<Object> args) {
		log(sql);
		SQLiteStatement statement = database.compileStatement(sql);
		for (int i = 0; i < args.size(); i++) {
			Object value = args.get(i);
			int index = i + 1;
			if (value == null) {
				statement.bindNull(index);
			} else if (value instanceof Boolean) {
				statement.bindLong(index, (Boolean) value ? 1 : 0);
			} else if (value instanceof Double || value instanceof Float) {
				statement.bindDouble(index, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				statement.bindLong(index, ((Number) value).longValue());
			} else {
				statement.bindString(index, value.toString());
			}
		}
		return statement;
	}

	private boolean tableExists(Table table) {
		if (existingTables.contains(table.name)) {
			return true;
		}
		Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { table.name });
		try {
			if (cursor.moveToFirst()) {
				existingTables.add(table.name);
				return true;
			}
			return false;
		} finally {
			cursor.close();
		}
	}

	private void createTableIfMissing(Table table) {
		if (tableExists(table)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
		boolean first = true;
		for (Field field : table.columns.values()) {
			sql.append(first ? "" : ", ").append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
			if (field == table.id) {
				sql.append(field.isAnnotationPresent(NoAutoIncrement.class) ? " PRIMARY KEY" : " PRIMARY KEY AUTOINCREMENT");
			}
			first = false;
		}
		exec(sql.append(')').toString());
		existingTables.add(table.name);
	}

	private void exec(String sql) {
		log(sql);
		database.execSQL(sql);
	}

	private void log(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}

	private static String quote(String identifier) {
		return '"' + identifier.replace("\"", "\"\"") + '"';
	}

	/** The SQLite type of a stored field type, or null when fields of the type are not stored. */
	private static String sqlType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		return type == String.class ? "TEXT" : null;
	}

	private static Table table(Class<?> type) throws DbException {
		synchronized (TABLES) {
			Table table = TABLES.get(type);
			if (table == null) {
				try {
					table = new Table(type);
				} catch (NoSuchMethodException e) {
					throw new DbException(type.getName() + " needs a no-argument constructor");
				}
				TABLES.put(type, table);
			}
			return table;
		}
	}

	/** How an entity class maps to its table. */
	private static final class Table {
		final String name;
		final Constructor<?> constructor;
		/** Column name to field, in declaration order (subclass first). */
		final Map<String, Field> columns = new LinkedHashMap<String, Field>();
		final Field id;

		Table(Class<?> type) throws NoSuchMethodException {
			// xUtils names a table by its @Table annotation, or else by the full class name with
			// dots turned to underscores; here the simple name is used, so two entity classes with
			// the same simple name share one table.
			name = type.getSimpleName();
			constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			Field idField = null;
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
							|| sqlType(field.getType()) == null || columns.containsKey(field.getName())) {
						continue;
					}
					field.setAccessible(true);
					columns.put(field.getName(), field);
					Class<?> t = field.getType();
					boolean integral = t == int.class || t == Integer.class || t == long.class || t == Long.class;
					if (idField == null && integral && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
						idField = field;
					}
				}
			}
			id = idField;
		}
	}
}
