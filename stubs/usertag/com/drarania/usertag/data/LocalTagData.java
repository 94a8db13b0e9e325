// Stand-in for the user-tag SDK (com.drarania.usertag), which has no file here: only the members
// its callers use. The user-tag service behind it is not written yet.
package com.drarania.usertag.data;

import java.util.Map;

public class LocalTagData {
	private Map<String, Object> allTagData;

	public Map<String, Object> getAllTagData() { return allTagData; }
}
