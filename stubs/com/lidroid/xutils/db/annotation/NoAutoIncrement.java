// Stand-in for xUtils 2's com.lidroid.xutils.db.annotation.NoAutoIncrement: on an entity's id field it
// makes DbUtils store the id the entity carries instead of letting SQLite assign one.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NoAutoIncrement {
}
