/*
 * Declares an empty class with no fields or methods.
 */
package com.jaldano.view;

public class KongListView {
}
