/*
 * Turns a response string into an object of the requested class.
 */
package com.evtelor.okhttp.callback;

public interface IGenericsSerializator {

    <T> T transform(String response, Class<T> classOfT);
}
