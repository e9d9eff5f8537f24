/* Stand-in for the Facebook SDK's callback manager (obfuscated name com.facebook.e, made by e.a_2.a()): the
   login manager (com.facebook.login.n) and the share, game request and app invite dialogs (com.facebook.share.c.*)
   register a handler for their request code; a(requestCode, resultCode, data), called from onActivityResult,
   hands the result to the handler of that request code and tells whether there was one. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class e {
    private final Map<Integer, BiConsumer<Integer, Intent>> handlers = new HashMap<>();

    public boolean a(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> handler = handlers.get(requestCode);
        if (handler == null) return false;
        handler.accept(resultCode, data);
        return true;
    }

    /** Stand-in's own: the handler for the results of requestCode (resultCode, data). */
    public void register(int requestCode, BiConsumer<Integer, Intent> handler) {
        handlers.put(requestCode, handler);
    }

    /** Stand-in's own: a dialog's callback for requestCode: RESULT_OK is success with result, RESULT_OK with
        String extra "error" an error with that message, any other result code cancelled. */
    public <T> void registerDialog(int requestCode, final g<T> callback, final T result) {
        register(requestCode, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.a();
            } else if (data != null && data.getStringExtra("error") != null) {
                callback.a(new i(data.getStringExtra("error")));
            } else {
                callback.a(result);
            }
        });
    }

    /** The callback manager's factory. */
    public static class a_2 {
        public static e a() {
            return new e();
        }
    }
}
