// Stand-in for the AWS IoT SDK for Android (aws-android-sdk-iot), not the real SDK: request for a new key pair and certificate.
package com.amazonaws.services.iot.model;

public class CreateKeysAndCertificateRequest {

    public void setSetAsActive(Boolean setAsActive) {
    }
}
