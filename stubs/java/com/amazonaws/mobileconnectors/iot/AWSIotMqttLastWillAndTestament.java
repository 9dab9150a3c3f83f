// Stand-in for the AWS IoT SDK for Android (aws-android-sdk-iot), not the real SDK: the last-will message a broker would publish (not kept).
package com.amazonaws.mobileconnectors.iot;

public class AWSIotMqttLastWillAndTestament {

    public AWSIotMqttLastWillAndTestament(String topic, String message, AWSIotMqttQos qos) {
    }
}
