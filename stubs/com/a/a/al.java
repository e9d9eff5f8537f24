/* Stand-in for the Adjust SDK's listener (obfuscated name com.a.a.al = OnEventTrackingFailedListener): called with the answer to a tracked request. */
package com.a.a;

public interface al {
    void a(i data);
}
