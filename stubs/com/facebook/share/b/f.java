/* Stand-in for the Facebook SDK's share content (obfuscated name com.facebook.share.b.f), the base of the link
   (h), photo (w) and video (z) contents the share dialog (com.facebook.share.c.c) shows. */
package com.facebook.share.b;

import android.content.Intent;

public abstract class f {
    /** Stand-in's own: puts String extras "type" ("link", "photo" or "video") and "url" on the share Intent. */
    public abstract void putExtras(Intent intent);
}
