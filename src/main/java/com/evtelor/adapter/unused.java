/*
 * Declares an empty annotation type that has no members.
 */
package com.evtelor.adapter;

public @interface unused {
}
