// Stand-in for the WeChat SDK, which no registry serves: only the members this app calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
