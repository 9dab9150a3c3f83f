// Stand-in for the AWS IoT SDK for Android (aws-android-sdk-iot), not the real SDK: new attributes for a registered thing.
package com.amazonaws.services.iot.model;

public class UpdateThingRequest {
    private String thingName;

    public void setThingName(String thingName) {
        this.thingName = thingName;
    }

    public String getThingName() {
        return thingName;
    }

    public void setAttributePayload(AttributePayload attributePayload) {
    }
}
