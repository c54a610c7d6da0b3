// Stand-in for android.arch.persistence.room.RawQuery (Room 1.1): the Room 1.0.0 on the classpath
// lacks it. Marks a DAO method that runs the SupportSQLiteQuery it is given.
package android.arch.persistence.room;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface RawQuery {
    Class[] observedEntities() default {};
}
