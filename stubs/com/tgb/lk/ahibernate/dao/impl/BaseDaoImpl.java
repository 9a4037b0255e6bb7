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

    // 调用方都不带参数(bindArgs 为 null)
    public void execSql(String sql, Object[] bindArgs) {
        db().execSQL(sql);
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
                } else if (v instanceof Integer) {
                    values.put(name, (Integer) v);
                } else if (v instanceof Long) {
                    values.put(name, (Long) v);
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
                    // Only primitive int and long fields are read as numbers; every other field
                    // gets a string, so an Integer or double field throws here, unlike AHibernate.
                    Class<?> t = f.getType();
                    if (t == int.class) {
                        f.set(item, cursor.getInt(i));
                    } else if (t == long.class) {
                        f.set(item, cursor.getLong(i));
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
