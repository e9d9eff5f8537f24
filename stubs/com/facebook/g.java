/* Stand-in for the Facebook SDK's callback (obfuscated name com.facebook.g): a(result) on success, a() on
   cancel, a(i) on error. */
package com.facebook;

public interface g<T> {
    void a(T result);

    void a();

    void a(i error);
}
