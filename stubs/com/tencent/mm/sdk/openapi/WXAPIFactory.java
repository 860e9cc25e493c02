// Stand-in for the WeChat SDK, which no registry serves: only the members this app calls.
// Its IWXAPI hands a message to the WeChat app (package com.tencent.mm) as a broadcast.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {

	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final String ACTION_SEND_MESSAGE = "com.tencent.mm.sdk.openapi.SEND_MESSAGE";

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			private String registeredId = appId;

			@Override
			public boolean registerApp(String id) {
				registeredId = id;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				Intent intent = new Intent(ACTION_SEND_MESSAGE);
				intent.setPackage(WECHAT_PACKAGE);
				intent.putExtra("appId", registeredId);
				intent.putExtra("transaction", send.transaction);
				intent.putExtra("scene", send.scene);
				intent.putExtra("emojiPath", send.message.mediaObject.emojiPath);
				intent.putExtra("thumbData", send.message.thumbData);
				context.sendBroadcast(intent);
				return true;
			}
		};
	}
}
