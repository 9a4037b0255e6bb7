// Stand-in for AHibernate (com.tgb.lk.ahibernate): opens the database and builds a table per annotated class.
package com.tgb.lk.ahibernate.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class MyDBHelper extends SQLiteOpenHelper {
    private final Class<?>[] modelClasses;

    public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, Class<?>[] modelClasses) {
        super(context, name, factory, version);
        this.modelClasses = modelClasses;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> c : modelClasses) {
            // 同名的列只建一次,几个字段共用它
            Map<String, String> cols = new LinkedHashMap<String, String>();
            for (Field f : c.getDeclaredFields()) {
                Column col = f.getAnnotation(Column.class);
                if (col != null && !cols.containsKey(col.name())) {
                    cols.put(col.name(), f.isAnnotationPresent(Id.class)
                            ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()));
                }
            }
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(c)).append(" (");
            for (Map.Entry<String, String> e : cols.entrySet()) {
                sql.append(e.getKey()).append(' ').append(e.getValue()).append(',');
            }
            sql.setCharAt(sql.length() - 1, ')');
            db.execSQL(sql.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<?> c : modelClasses) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName(c));
        }
        onCreate(db);
    }

    private static String tableName(Class<?> c) {
        return c.getAnnotation(Table.class).name();
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == long.class) {
            return "INTEGER";
        }
        return "TEXT";
    }
}
