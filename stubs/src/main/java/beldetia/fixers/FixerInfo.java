/* Stand-in for the chemistry toolkit's fixer annotation (see README, "Stand-ins"). */
package beldetia.fixers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a structure fixer class so that a package scan finds it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FixerInfo {

    String name();

    String description();

    int priority() default 0;

    /**
     * Comma separated ids of the fixer; empty means the lowercased simple class name.
     */
    String actionStringToken() default "";
}
