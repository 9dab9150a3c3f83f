// Stand-in for the AWS IoT SDK for Android (aws-android-sdk-iot), not the real SDK: a thing's attributes, and whether an update merges them (not kept: the stand-in registry holds thing names only).
package com.amazonaws.services.iot.model;

import java.util.Map;

public class AttributePayload {

    public void setAttributes(Map<String, String> attributes) {
    }

    public void setMerge(Boolean merge) {
    }
}
