// Stand-in for the user-tag SDK (com.drarania.usertag), which has no file here: only the members
// its callers use. The user-tag service behind it is not written yet.
package com.drarania.usertag.data;

public class UserTagData {
	private InnerTagData innerTagData;
	private LocalTagData localTagData;
	private RemoteTagData remoteTagData;

	public InnerTagData getInnerTagData() { return innerTagData; }

	public LocalTagData getLocalTagData() { return localTagData; }

	public RemoteTagData getRemoteTagData() { return remoteTagData; }
}
