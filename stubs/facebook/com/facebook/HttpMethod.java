// Stand-in for the Facebook SDK's HttpMethod: the method of a Graph request (GraphRequest).
package com.facebook;

public enum HttpMethod {
	DELETE
}
