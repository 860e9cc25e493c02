// Stand-in for the WeChat SDK, which no registry serves: only the members this app calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** Hands the request to the WeChat app; false when WeChat is not installed. */
	boolean sendReq(BaseReq req);
}
