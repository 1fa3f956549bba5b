/*
 * Declares an empty two-dimensional histogram type with no fields or methods.
 */
package histogram;

public class Histogram2D {

}
