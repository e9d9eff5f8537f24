/* Stand-in for the Adjust SDK's listener (obfuscated name com.a.a.ao = OnSessionTrackingSucceededListener): called with the answer to a tracked request. */
package com.a.a;

public interface ao {
    void a(n data);
}
