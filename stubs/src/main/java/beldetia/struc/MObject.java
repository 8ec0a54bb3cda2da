/* Stand-in for the chemistry toolkit's drawable document object (see README, "Stand-ins"). */
package beldetia.struc;

/**
 * Base of the objects a document holds: molecules and text boxes.
 */
public abstract class MObject {
}
