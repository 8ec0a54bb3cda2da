/* Stand-in for the chemistry toolkit's checker annotation (see README, "Stand-ins"). */
package beldetia.checkers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a structure checker class so that a package scan finds it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CheckerInfo {

    String name();

    String description();

    CheckerSeverity severity();

    /**
     * Comma separated ids of the checker; empty means the lowercased simple class name.
     */
    String actionStringToken() default "";
}
