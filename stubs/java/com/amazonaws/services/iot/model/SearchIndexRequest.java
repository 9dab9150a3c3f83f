// Stand-in for the AWS IoT SDK for Android (aws-android-sdk-iot), not the real SDK: a query against a fleet index.
package com.amazonaws.services.iot.model;

public class SearchIndexRequest {
    private String indexName;
    private String queryString;

    public SearchIndexRequest withIndexName(String indexName) {
        this.indexName = indexName;
        return this;
    }

    public String getIndexName() {
        return indexName;
    }

    public SearchIndexRequest withQueryString(String queryString) {
        this.queryString = queryString;
        return this;
    }

    public String getQueryString() {
        return queryString;
    }
}
