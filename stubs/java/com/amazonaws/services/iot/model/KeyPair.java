// Stand-in for the AWS IoT SDK for Android (aws-android-sdk-iot), not the real SDK: the generated private key in PEM form.
package com.amazonaws.services.iot.model;

public class KeyPair {
    private String privateKey;

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }
}
