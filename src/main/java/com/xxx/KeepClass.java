/*
 * Declares an empty public class with no fields or methods.
 */
package com.xxx;

public class KeepClass {
}
