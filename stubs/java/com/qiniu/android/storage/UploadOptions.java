// Stand-in for the Qiniu Android SDK (com.qiniu.android), a small replacement: the served SDK
// resolves hosts through a fixed public DNS server and uploads to the vendor's cloud, neither of
// which may be reached here.
package com.qiniu.android.storage;

/**
 * Upload options; the callers pass none (null), so it holds nothing.
 */
public class UploadOptions {
}
