/*
 * Stores cookies per HttpUrl and lets callers list, remove one, or clear all.
 */
package com.evtelor.okhttp.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {

    void add(HttpUrl uri, List<Cookie> cookie);

    List<Cookie> get(HttpUrl uri);

    List<Cookie> getCookies();

    boolean remove(HttpUrl uri, Cookie  cookie);

    boolean removeAll();
}
