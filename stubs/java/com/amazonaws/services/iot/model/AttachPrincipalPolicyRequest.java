// Stand-in for the AWS IoT SDK for Android (aws-android-sdk-iot), not the real SDK: attaches a named policy to a certificate ARN.
package com.amazonaws.services.iot.model;

public class AttachPrincipalPolicyRequest {
    private String principal;

    public void setPolicyName(String policyName) {
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getPrincipal() {
        return principal;
    }
}
