// Stand-in for the Facebook SDK's ShareOpenGraphAction: an Open Graph action (its type, such as
// "books.reads") with the objects it names by property.
package com.facebook.share.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only objects by key, while the SDK's action also keeps strings, numbers and other values.
 */
public class ShareOpenGraphAction {
    private final String actionType;
    private final Map<String, ShareOpenGraphObject> objects;

    private ShareOpenGraphAction(Builder builder) {
        actionType = builder.actionType;
        objects = new LinkedHashMap<>(builder.objects);
    }

    /**
     * Why the action cannot be shared with this preview property, or null: it needs a type, the
     * preview property must name one of its objects, and each object must be shareable.
     */
    String problem(String previewPropertyName) {
        if (actionType == null || actionType.isEmpty()) {
            return "ShareOpenGraphAction must have a non-empty actionType";
        }
        if (!objects.containsKey(previewPropertyName)) {
            return "Property \"" + previewPropertyName + "\" was not found on the action. "
                    + "The name of the preview property must match the name of an action property.";
        }
        for (ShareOpenGraphObject object : objects.values()) {
            String problem = object == null ? "Cannot share a null ShareOpenGraphObject" : object.problem();
            if (problem != null) {
                return problem;
            }
        }
        return null;
    }

    public static class Builder {
        private String actionType;
        private final Map<String, ShareOpenGraphObject> objects = new LinkedHashMap<>();

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            objects.put(key, object);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(this);
        }
    }
}
