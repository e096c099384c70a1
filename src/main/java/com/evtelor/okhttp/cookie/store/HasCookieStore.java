/*
 * Marks a component that can hand out its CookieStore.
 */
package com.evtelor.okhttp.cookie.store;

public interface HasCookieStore {

    CookieStore getCookieStore();

}
