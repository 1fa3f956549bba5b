/*
 * Declares an empty public class in the molecule package.
 */
package molecule;

public class Box2 {

}
