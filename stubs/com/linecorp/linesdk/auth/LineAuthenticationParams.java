// Stand-in for the LINE SDK's LineAuthenticationParams: what a LINE login asks for.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.List;

public class LineAuthenticationParams {
    private final List<Scope> scopes;

    private LineAuthenticationParams(List<Scope> scopes) {
        this.scopes = scopes;
    }

    /** The scope codes, joined by spaces. */
    String scopeCodes() {
        StringBuilder codes = new StringBuilder();
        for (Scope scope : scopes) {
            codes.append(codes.length() == 0 ? "" : " ").append(scope.getCode());
        }
        return codes.toString();
    }

    /**
     * Sets only scopes; the SDK's builder also takes a nonce, a bot prompt and a UI locale.
     */
    public static class Builder {
        private final List<Scope> scopes = new ArrayList<>();

        public Builder scopes(List<Scope> scopes) {
            this.scopes.clear();
            this.scopes.addAll(scopes);
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(new ArrayList<>(scopes));
        }
    }
}
