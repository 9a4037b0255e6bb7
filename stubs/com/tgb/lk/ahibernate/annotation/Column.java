// Stand-in for AHibernate (com.tgb.lk.ahibernate): maps a field to a table column.
package com.tgb.lk.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    // 仅作说明,列的 SQLite 类型由字段的 Java 类型决定
    String type() default "";

    int length() default 0;
}
