// Stand-in for the WeChat SDK (a sign-in service, not rebuilt): a request that WeChat sends to the app.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
}
