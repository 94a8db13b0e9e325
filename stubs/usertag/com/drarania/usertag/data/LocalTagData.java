// Stand-in for the user-tag SDK (com.drarania.usertag), which has no file here: only the members
// its callers use. The tags the game adds: a string or a list of strings by key.
package com.drarania.usertag.data;

import java.util.Map;

public class LocalTagData {
	private Map<String, Object> allTagData;

	public LocalTagData(Map<String, Object> allTagData) {
		this.allTagData = allTagData;
	}

	public Map<String, Object> getAllTagData() { return allTagData; }
}
