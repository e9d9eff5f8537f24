/* Stand-in for Google+ PlusShare (com.google.android.gms.plus.PlusShare): the share Intent has action
   "com.pritatix.stub.SHARE.google", the type given, String extras Intent.EXTRA_TEXT (the text) and "url"
   (the content URL). The caller starts it for result: RESULT_OK means shared, anything else failed or cancelled. */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {
    private PlusShare() {
    }

    public static class Builder {
        private final Intent intent = new Intent("com.pritatix.stub.SHARE.google");

        public Builder(Activity activity) {
        }

        public Builder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            intent.putExtra("url", String.valueOf(uri));
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
