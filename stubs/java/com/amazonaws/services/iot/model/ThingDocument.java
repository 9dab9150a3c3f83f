// Stand-in for the AWS IoT SDK for Android (aws-android-sdk-iot), not the real SDK: one thing found by a search.
package com.amazonaws.services.iot.model;

public class ThingDocument {
    private final String thingName;

    public ThingDocument(String thingName) {
        this.thingName = thingName;
    }

    public String getThingName() {
        return thingName;
    }
}
