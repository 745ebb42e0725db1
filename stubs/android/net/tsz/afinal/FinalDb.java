// Stand-in for afinal's FinalDb: one table per entity class on Android's SQLite, only the calls the app makes.
package net.tsz.afinal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FinalDb {

	private static final String DB_NAME = "finaldb.db";

	private static FinalDb instance;
	private static Map<Class<?>, EntityInfo> infoMap = new HashMap<Class<?>, EntityInfo>();

	private Context appContext;
	private SQLiteOpenHelper helper;
	private Set<String> createdTables = new HashSet<String>();

	private FinalDb(Context appContext) {
		this.appContext = appContext;
		helper = new SQLiteOpenHelper(appContext, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// tables are created on first use
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** One database file for the whole application. */
	public static synchronized FinalDb create(Context context) {
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		// A call with another application context replaces the single shared instance; afinal
		// keeps one instance per database name instead.
		if (instance == null || instance.appContext != app) {
			instance = new FinalDb(app);
		}
		return instance;
	}

	/** Inserts the entity; a generated integer key is written back into it. */
	public void save(Object entity) {
		EntityInfo info = checkTable(entity.getClass());
		ContentValues values = toValues(info, entity, !info.autoKey);
		long rowId = getDb().insertOrThrow(info.table, null, values);
		// The generated key is written back on every save here, while afinal's save leaves the key
		// alone and only its saveBindId sets it.
		if (info.autoKey) {
			Class<?> type = info.key.getType();
			Object id;
			if (type == long.class || type == Long.class) {
				id = Long.valueOf(rowId);
			} else {
				id = Integer.valueOf((int) rowId);
			}
			setField(info.key, entity, id);
		}
	}

	/** Updates the row with the entity's key. */
	public void update(Object entity) {
		EntityInfo info = checkTable(entity.getClass());
		Object id = getField(info.key, entity);
		getDb().update(info.table, toValues(info, entity, false), quote(info.keyColumn) + " = ?",
				new String[] { String.valueOf(id) });
	}

	/** Updates the rows matching the given where clause (key column left as it is). */
	public void update(Object entity, String strWhere) {
		EntityInfo info = checkTable(entity.getClass());
		getDb().update(info.table, toValues(info, entity, false), strWhere, null);
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		EntityInfo info = checkTable(clazz);
		getDb().delete(info.table, strWhere, null);
	}

	public void deleteAll(Class<?> clazz) {
		EntityInfo info = checkTable(clazz);
		getDb().delete(info.table, null, null);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return findAllByWhere(clazz, strWhere, null);
	}

	/** Never null: an empty list when nothing matches. */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		EntityInfo info = checkTable(clazz);
		List<T> list = new ArrayList<T>();
		Cursor cursor = getDb().query(info.table, null, strWhere, null, null, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(info, clazz, cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private SQLiteDatabase getDb() {
		return helper.getWritableDatabase();
	}

	/** Entity info of the class; its table is created the first time it is used. */
	private synchronized EntityInfo checkTable(Class<?> clazz) {
		EntityInfo info = getInfo(clazz);
		if (!createdTables.contains(info.table)) {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ").append(quote(info.table)).append(" (");
			sb.append(quote(info.keyColumn)).append(' ').append(sqlType(info.key.getType()));
			sb.append(info.autoKey ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			for (Field field : info.columns) {
				sb.append(", ").append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
			}
			sb.append(')');
			getDb().execSQL(sb.toString());
			createdTables.add(info.table);
		}
		return info;
	}

	private static synchronized EntityInfo getInfo(Class<?> clazz) {
		EntityInfo info = infoMap.get(clazz);
		if (info != null) {
			return info;
		}
		info = new EntityInfo();
		Table table = clazz.getAnnotation(Table.class);
		info.table = table != null ? table.name() : clazz.getName().replace('.', '_');
		Field idField = null;
		Field underscoreId = null;
		Field plainId = null;
		for (Field field : clazz.getDeclaredFields()) {
			int mod = field.getModifiers();
			if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
					|| sqlType(field.getType()) == null) {
				continue;
			}
			field.setAccessible(true);
			// Columns always take the field's name and only the Java transient modifier excludes a
			// field; afinal's @Property column names, @Transient and relation annotations are not
			// read in this stub, and fields of unmapped types are skipped without notice.
			info.columns.add(field);
			if (field.getAnnotation(Id.class) != null) {
				idField = field;
			} else if ("_id".equals(field.getName())) {
				underscoreId = field;
			} else if ("id".equals(field.getName())) {
				plainId = field;
			}
		}
		// key: the @Id field, else _id, else id
		if (idField != null) {
			info.key = idField;
			String column = idField.getAnnotation(Id.class).column();
			info.keyColumn = column.length() > 0 ? column : idField.getName();
		} else if (underscoreId != null) {
			info.key = underscoreId;
			info.keyColumn = underscoreId.getName();
		} else if (plainId != null) {
			info.key = plainId;
			info.keyColumn = plainId.getName();
		} else {
			throw new IllegalArgumentException("no key field in " + clazz.getName());
		}
		info.columns.remove(info.key);
		Class<?> keyType = info.key.getType();
		info.autoKey = keyType == int.class || keyType == Integer.class || keyType == long.class
				|| keyType == Long.class;
		infoMap.put(clazz, info);
		return info;
	}

	/** SQLite type of a field type, or null when the type is not stored. */
	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class || type == Date.class) {
			return "INTEGER";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		return null;
	}

	private static ContentValues toValues(EntityInfo info, Object entity, boolean withKey) {
		ContentValues values = new ContentValues();
		if (withKey) {
			putValue(values, info.keyColumn, getField(info.key, entity));
		}
		for (Field field : info.columns) {
			putValue(values, field.getName(), getField(field, entity));
		}
		return values;
	}

	private static void putValue(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof String) {
			values.put(column, (String) value);
		} else if (value instanceof Integer) {
			values.put(column, (Integer) value);
		} else if (value instanceof Long) {
			values.put(column, (Long) value);
		} else if (value instanceof Boolean) {
			values.put(column, ((Boolean) value).booleanValue() ? 1 : 0);
		} else if (value instanceof Double) {
			values.put(column, (Double) value);
		} else if (value instanceof Float) {
			values.put(column, (Float) value);
		} else if (value instanceof Date) {
			values.put(column, ((Date) value).getTime());
		}
	}

	private static <T> T fromCursor(EntityInfo info, Class<T> clazz, Cursor cursor) {
		T entity;
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			entity = constructor.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		readColumn(cursor, info.keyColumn, info.key, entity);
		for (Field field : info.columns) {
			readColumn(cursor, field.getName(), field, entity);
		}
		return entity;
	}

	private static void readColumn(Cursor cursor, String column, Field field, Object entity) {
		int index = cursor.getColumnIndex(column);
		if (index < 0) {
			return;
		}
		Class<?> type = field.getType();
		if (cursor.isNull(index)) {
			// primitives keep their default
			if (!type.isPrimitive()) {
				setField(field, entity, null);
			}
			return;
		}
		Object value;
		if (type == String.class) {
			value = cursor.getString(index);
		} else if (type == int.class || type == Integer.class) {
			value = Integer.valueOf(cursor.getInt(index));
		} else if (type == long.class || type == Long.class) {
			value = Long.valueOf(cursor.getLong(index));
		} else if (type == boolean.class || type == Boolean.class) {
			value = Boolean.valueOf(cursor.getInt(index) != 0);
		} else if (type == double.class || type == Double.class) {
			value = Double.valueOf(cursor.getDouble(index));
		} else if (type == float.class || type == Float.class) {
			value = Float.valueOf(cursor.getFloat(index));
		} else {
			value = new Date(cursor.getLong(index));
		}
		setField(field, entity, value);
	}

	private static Object getField(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void setField(Field field, Object entity, Object value) {
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	/** Table, key and stored fields of one entity class. */
	private static class EntityInfo {
		String table;
		Field key;
		String keyColumn;
		boolean autoKey;
		List<Field> columns = new ArrayList<Field>();
	}
}
