// Stand-in for the WeChat Open SDK (libammsdk.jar, com.tencent.mm.sdk), which no registry serves.
package com.tencent.mm.sdk.modelbase;

/**
 * The base of a request sent to WeChat.
 */
public abstract class BaseReq {
}
