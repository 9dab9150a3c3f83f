// Stand-in for the AWS IoT SDK for Android (aws-android-sdk-iot), not the real SDK: takes the MQTT settings and keeps none; it connects to nothing.
package com.amazonaws.mobileconnectors.iot;

public class AWSIotMqttManager {

    public AWSIotMqttManager(String clientId, String endpoint) {
    }

    public void setKeepAlive(int keepAlive) {
    }

    public void setMqttLastWillAndTestament(AWSIotMqttLastWillAndTestament lastWill) {
    }
}
