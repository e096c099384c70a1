/*
 * Fixes the generic Callback base's type parameter to HomePager and adds no members of its own.
 */
package com.evtelor.entity;

import com.evtelor.okhttp.callback.Callback;

public abstract class HomePagerCallback extends Callback<HomePager>{

}
