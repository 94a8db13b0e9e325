// Stand-in for the Facebook SDK's GraphResponse: the Graph stand-in's (GraphRequest) answer.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	final JSONObject json;

	GraphResponse(JSONObject json) {
		this.json = json;
	}
}
