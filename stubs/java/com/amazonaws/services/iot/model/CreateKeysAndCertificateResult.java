// Stand-in for the AWS IoT SDK for Android (aws-android-sdk-iot), not the real SDK: the created certificate and its key.
package com.amazonaws.services.iot.model;

public class CreateKeysAndCertificateResult {
    private String certificateId;
    private String certificateArn;
    private String certificatePem;
    private KeyPair keyPair;

    public CreateKeysAndCertificateResult(String certificateId, String certificateArn,
            String certificatePem, KeyPair keyPair) {
        this.certificateId = certificateId;
        this.certificateArn = certificateArn;
        this.certificatePem = certificatePem;
        this.keyPair = keyPair;
    }

    public String getCertificateId() {
        return certificateId;
    }

    public String getCertificateArn() {
        return certificateArn;
    }

    public String getCertificatePem() {
        return certificatePem;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }
}
