// Stand-in for the Facebook SDK's GraphResponse: the Graph stand-in's (GraphRequest) answer. The
// app does not read it, so it carries nothing.
package com.facebook;

public class GraphResponse {
	GraphResponse() {
	}
}
