/*
 * Declares an empty public class with no fields or methods.
 */
package molecule;

public class FixedBox {}
