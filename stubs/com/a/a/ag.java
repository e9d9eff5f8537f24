/* Stand-in for the Adjust SDK's log level (obfuscated name com.a.a.ag = LogLevel). */
package com.a.a;

public enum ag {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPRESS
}
