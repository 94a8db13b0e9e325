// Stand-in for the user-tag SDK (com.drarania.usertag), which has no file here: only the members
// its callers use. The user's inner, local and remote tags at one moment.
package com.drarania.usertag.data;

public class UserTagData {
	private InnerTagData innerTagData;
	private LocalTagData localTagData;
	private RemoteTagData remoteTagData;

	public UserTagData(InnerTagData innerTagData, LocalTagData localTagData, RemoteTagData remoteTagData) {
		this.innerTagData = innerTagData;
		this.localTagData = localTagData;
		this.remoteTagData = remoteTagData;
	}

	public InnerTagData getInnerTagData() { return innerTagData; }

	public LocalTagData getLocalTagData() { return localTagData; }

	public RemoteTagData getRemoteTagData() { return remoteTagData; }
}
