/* Stand-in for the chemistry toolkit's fixer error-type annotation (see README, "Stand-ins"). */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The error types a fixer can fix.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Fixes {

    StructureCheckerErrorType[] value();
}
