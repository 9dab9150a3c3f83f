// Stand-in for the AWS IoT SDK for Android (aws-android-sdk-iot), not the real SDK: the last-will message a broker would publish.
package com.amazonaws.mobileconnectors.iot;

public class AWSIotMqttLastWillAndTestament {
    private final String topic;
    private final String message;
    private final AWSIotMqttQos qos;

    public AWSIotMqttLastWillAndTestament(String topic, String message, AWSIotMqttQos qos) {
        this.topic = topic;
        this.message = message;
        this.qos = qos;
    }
}
