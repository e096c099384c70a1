/*
 * Names the response keys and the one parse hook that response-backed entities implement.
 */
package com.evtelor.entity;

import org.json.JSONObject;

public  interface BaseP {
	  static final String ISOK="ResultType";
	  static final String MESSAGE="Message";
	  static final String DATA="list";
	
	
	public  abstract  void  parseResponse(JSONObject response);

}
