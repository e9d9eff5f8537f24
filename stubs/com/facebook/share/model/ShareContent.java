/* Stand-in for the Facebook SDK's share content, the base of the link, photo and video contents the share
   dialog (com.facebook.share.widget.ShareDialog) shows. */
package com.facebook.share.model;

import android.content.Intent;

public abstract class ShareContent {
    /** Stand-in's own: puts String extras "type" ("link", "photo" or "video") and "url" on the share Intent. */
    public abstract void putExtras(Intent intent);
}
