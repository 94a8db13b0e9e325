// Stand-in for the user-tag SDK (com.drarania.usertag), which has no file here: only the members
// its callers use. The tags the service gives (its data file): a string or a list of strings by key.
package com.drarania.usertag.data;

import java.util.Map;

public class RemoteTagData {
	private Map<String, Object> allTagData;

	public RemoteTagData(Map<String, Object> allTagData) {
		this.allTagData = allTagData;
	}

	public Map<String, Object> getAllTagData() { return allTagData; }
}
