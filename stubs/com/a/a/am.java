/* Stand-in for the Adjust SDK's listener (obfuscated name com.a.a.am = OnEventTrackingSucceededListener): called with the answer to a tracked request. */
package com.a.a;

public interface am {
    void a(j data);
}
