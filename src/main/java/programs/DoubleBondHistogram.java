/*
 * Declares an empty class with no fields or methods.
 */
package programs;

public class DoubleBondHistogram {
}
