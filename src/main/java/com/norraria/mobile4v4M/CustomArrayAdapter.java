/*
 * Declares CustomArrayAdapter, a class with no fields or methods.
 */
package com.norraria.mobile4v4M;

public class CustomArrayAdapter {
}
