// Stand-in for the AWS IoT SDK for Android (aws-android-sdk-iot), not the real SDK: the things a search found.
package com.amazonaws.services.iot.model;

import java.util.List;

public class SearchIndexResult {
    private final List<ThingDocument> things;

    public SearchIndexResult(List<ThingDocument> things) {
        this.things = things;
    }

    public List<ThingDocument> getThings() {
        return things;
    }
}
