/*
 * Declares an empty class with no fields or methods.
 */
package lorrario;

public class MergeList {

}
