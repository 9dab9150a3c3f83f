// Stand-in for the AWS IoT SDK for Android (aws-android-sdk-iot), not the real SDK: a thing to register.
package com.amazonaws.services.iot.model;

public class CreateThingRequest {
    private String thingName;

    public void setThingName(String thingName) {
        this.thingName = thingName;
    }

    public String getThingName() {
        return thingName;
    }

    public void setAttributePayload(AttributePayload attributePayload) {
    }

    public void setThingTypeName(String thingTypeName) {
    }
}
