// Stand-in for the user-tag SDK (com.drarania.usertag), which has no file here: only the members
// its callers use. Hears the LUID once it exists.
package com.drarania.usertag.luid;

public interface LuidListener {
	void onLUIDGenerated(String luid);
}
