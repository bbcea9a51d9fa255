// Stand-in for the Facebook SDK's ShareOpenGraphContent: an Open Graph story, an action with the
// property whose object the share shows as its preview.
package com.facebook.share.model;

/**
 * No getters for the action or the preview property here, unlike the SDK's class; only problem()
 * reads them.
 */
public class ShareOpenGraphContent extends ShareContent {
    private final ShareOpenGraphAction action;
    private final String previewPropertyName;

    private ShareOpenGraphContent(ShareOpenGraphAction action, String previewPropertyName) {
        this.action = action;
        this.previewPropertyName = previewPropertyName;
    }

    @Override
    public String problem() {
        if (action == null) {
            return "Must specify a non-null ShareOpenGraphAction";
        }
        if (previewPropertyName == null || previewPropertyName.isEmpty()) {
            return "Must specify a previewPropertyName.";
        }
        return action.problem(previewPropertyName);
    }

    public static class Builder {
        private ShareOpenGraphAction action;
        private String previewPropertyName;

        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        public Builder setPreviewPropertyName(String previewPropertyName) {
            this.previewPropertyName = previewPropertyName;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(action, previewPropertyName);
        }
    }
}
