/* Stand-in for the Adjust SDK's listener (obfuscated name com.a.a.an = OnSessionTrackingFailedListener): called with the answer to a tracked request. */
package com.a.a;

public interface an {
    void a(m data);
}
