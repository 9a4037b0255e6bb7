// Stand-in for AHibernate (com.tgb.lk.ahibernate): insert/find/update/delete of annotated objects over SQLite by reflection.
package com.tgb.lk.ahibernate.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class BaseDaoImpl<T> {
    private final SQLiteOpenHelper dbHelper;
    private final Class<T> clazz;
    private final String tableName;
    private final List<Field> fields = new ArrayList<Field>();
    private Field idField;

    @SuppressWarnings("unchecked")
    public BaseDaoImpl(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
        clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        tableName = clazz.getAnnotation(Table.class).name();
        for (Field f : clazz.getDeclaredFields()) {
            if (f.isAnnotationPresent(Column.class)) {
                f.setAccessible(true);
                fields.add(f);
                if (f.isAnnotationPresent(Id.class)) {
                    idField = f;
                }
            }
        }
    }

    private SQLiteDatabase db() {
        return dbHelper.getWritableDatabase();
    }

    private static String column(Field f) {
        return f.getAnnotation(Column.class).name();
    }

    // 主键为 0 时由数据库自增生成(不写回对象);否则按给定的主键插入
    public long insert(T entity) {
        try {
            ContentValues values = toValues(entity);
            boolean auto = ((Number) idField.get(entity)).longValue() == 0;
            if (!auto) {
                values.put(column(idField), ((Number) idField.get(entity)).longValue());
            }
            return db().insert(tableName, null, values);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void update(T entity) {
        try {
            db().update(tableName, toValues(entity), column(idField) + "=?",
                    new String[]{String.valueOf(idField.get(entity))});
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void delete(int id) {
        db().delete(tableName, column(idField) + "=?", new String[]{String.valueOf(id)});
    }

    public List<T> find() {
        return find(null, null, null, null, null, null, null);
    }

    public List<T> find(String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return toList(db().query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }

    public List<T> rawQuery(String sql, String[] selectionArgs) {
        return toList(db().rawQuery(sql, selectionArgs));
    }

    public void execSql(String sql, Object[] bindArgs) {
        if (bindArgs == null) {
            db().execSQL(sql);
        } else {
            db().execSQL(sql, bindArgs);
        }
    }

    // 主键不在其中
    private ContentValues toValues(T entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields) {
                if (f == idField) {
                    continue;
                }
                Object v = f.get(entity);
                String name = column(f);
                if (v == null) {
                    values.putNull(name);
                } else if (v instanceof Integer || v instanceof Short) {
                    values.put(name, ((Number) v).intValue());
                } else if (v instanceof Long) {
                    values.put(name, (Long) v);
                } else if (v instanceof Double || v instanceof Float) {
                    values.put(name, ((Number) v).doubleValue());
                } else if (v instanceof Boolean) {
                    values.put(name, (Boolean) v ? 1 : 0);
                } else {
                    values.put(name, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private List<T> toList(Cursor cursor) {
        List<T> list = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                T item = clazz.newInstance();
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(column(f));
                    if (i < 0 || cursor.isNull(i)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    if (t == int.class || t == Integer.class) {
                        f.set(item, cursor.getInt(i));
                    } else if (t == long.class || t == Long.class) {
                        f.set(item, cursor.getLong(i));
                    } else if (t == short.class || t == Short.class) {
                        f.set(item, cursor.getShort(i));
                    } else if (t == double.class || t == Double.class) {
                        f.set(item, cursor.getDouble(i));
                    } else if (t == float.class || t == Float.class) {
                        f.set(item, cursor.getFloat(i));
                    } else if (t == boolean.class || t == Boolean.class) {
                        f.set(item, cursor.getInt(i) != 0);
                    } else {
                        f.set(item, cursor.getString(i));
                    }
                }
                list.add(item);
            }
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }
}
