// Stand-in for the AWS IoT SDK for Android (aws-android-sdk-iot), not the real SDK: the MQTT quality of service the app picks.
package com.amazonaws.mobileconnectors.iot;

public enum AWSIotMqttQos {
    QOS0
}
