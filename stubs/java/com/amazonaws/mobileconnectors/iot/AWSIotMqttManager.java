// Stand-in for the AWS IoT SDK for Android (aws-android-sdk-iot), not the real SDK: holds the MQTT settings; it connects to nothing.
package com.amazonaws.mobileconnectors.iot;

public class AWSIotMqttManager {
    private final String clientId;
    private final String endpoint;
    private int keepAlive;
    private AWSIotMqttLastWillAndTestament lastWill;

    public AWSIotMqttManager(String clientId, String endpoint) {
        this.clientId = clientId;
        this.endpoint = endpoint;
    }

    public void setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setMqttLastWillAndTestament(AWSIotMqttLastWillAndTestament lastWill) {
        this.lastWill = lastWill;
    }
}
