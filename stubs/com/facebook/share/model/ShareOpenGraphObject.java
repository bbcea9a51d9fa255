// Stand-in for the Facebook SDK's ShareOpenGraphObject: an Open Graph object (such as a book) that
// an Open Graph action names, held as its namespaced properties ("og:title", "books:isbn").
package com.facebook.share.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps only string properties, while the SDK's object also takes numbers, booleans, photos and
 * nested objects.
 */
public class ShareOpenGraphObject {
    private final Map<String, String> properties;

    private ShareOpenGraphObject(Map<String, String> properties) {
        this.properties = new LinkedHashMap<>(properties);
    }

    /** Why the object cannot be shared, or null: every key needs a namespace before a colon. */
    String problem() {
        for (String key : properties.keySet()) {
            String[] parts = key.split(":");
            if (parts.length < 2) {
                return "Open Graph keys must be namespaced: " + key;
            }
            for (String part : parts) {
                if (part.isEmpty()) {
                    return "Invalid key found in Open Graph dictionary: " + key;
                }
            }
        }
        return null;
    }

    public static class Builder {
        private final Map<String, String> properties = new LinkedHashMap<>();

        public Builder putString(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(properties);
        }
    }
}
