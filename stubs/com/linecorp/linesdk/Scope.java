// Stand-in for the LINE SDK's Scope: a permission that a LINE login asks for.
package com.linecorp.linesdk;

/**
 * Only PROFILE; the SDK defines more scopes.
 */
public class Scope {
    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
