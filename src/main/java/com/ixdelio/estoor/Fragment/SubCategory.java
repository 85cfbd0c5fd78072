/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.ixdelio.estoor.Fragment;

public class SubCategory {
}
