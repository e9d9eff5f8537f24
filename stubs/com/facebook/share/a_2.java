/* Stand-in for the Facebook SDK's sharer (obfuscated name com.facebook.share.a_2); a_3 is a share's result. */
package com.facebook.share;

public interface a_2 {
    class a_3 {
    }
}
