// Stand-in for the CSJ ad SDK, which no registry here serves; an app brings the real one.
package com.bytedance.sdk.openadsdk;

public class TTFeedAd {
}
