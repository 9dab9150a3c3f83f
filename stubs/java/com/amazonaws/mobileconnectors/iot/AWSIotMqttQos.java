// Stand-in for the AWS IoT SDK for Android (aws-android-sdk-iot), not the real SDK: MQTT quality of service.
package com.amazonaws.mobileconnectors.iot;

public enum AWSIotMqttQos {
    QOS0,
    QOS1
}
