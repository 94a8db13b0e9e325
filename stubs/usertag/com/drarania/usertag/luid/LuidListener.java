// Stand-in for the user-tag SDK (com.drarania.usertag), which has no file here: only the members
// its callers use. The user-tag service behind it is not written yet.
package com.drarania.usertag.luid;

public interface LuidListener {
	void onLUIDGenerated(String luid);
}
