// Stand-in for the AWS IoT SDK for Android (aws-android-sdk-iot), not the real SDK: a thing's attributes, and whether an update merges them.
package com.amazonaws.services.iot.model;

import java.util.Map;

public class AttributePayload {
    private Map<String, String> attributes;
    private Boolean merge;

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setMerge(Boolean merge) {
        this.merge = merge;
    }

    public Boolean getMerge() {
        return merge;
    }
}
