/* Stand-in for the Facebook SDK's callback manager (made by CallbackManager.Factory.create()): the login
   manager (com.facebook.login.LoginManager) and the share, game request and app invite dialogs
   (com.facebook.share.widget.*) register a handler for their request code; onActivityResult(requestCode,
   resultCode, data), called from the activity's onActivityResult, hands the result to the handler of that
   request code and tells whether there was one. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class CallbackManager {
    private final Map<Integer, BiConsumer<Integer, Intent>> handlers = new HashMap<>();

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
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
    public <T> void registerDialog(int requestCode, final FacebookCallback<T> callback, final T result) {
        register(requestCode, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data != null && data.getStringExtra("error") != null) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                callback.onSuccess(result);
            }
        });
    }

    /** The callback manager's factory. */
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
