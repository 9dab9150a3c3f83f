// Stand-in for the AWS IoT SDK for Android (aws-android-sdk-iot), not the real SDK: keeps the certificate PEM and the
// private key PEM, one after the other, as one secret entry under the alias in a JCEKS keystore file
// at keystorePath/keystoreName.
package com.amazonaws.mobileconnectors.iot;

import com.amazonaws.AmazonClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.spec.SecretKeySpec;

public class AWSIotKeystoreHelper {

    public static Boolean isKeystorePresent(String keystorePath, String keystoreName) {
        return new File(keystorePath, keystoreName).exists();
    }

    public static Boolean keystoreContainsAlias(String certId, String keystorePath,
            String keystoreName, String keystorePassword) {
        try {
            return load(keystorePath, keystoreName, keystorePassword).containsAlias(certId);
        } catch (Exception e) {
            throw new AmazonClientException("Error reading keystore " + keystoreName, e);
        }
    }

    public static KeyStore getIotKeystore(String certId, String keystorePath, String keystoreName,
            String keystorePassword) {
        try {
            KeyStore keyStore = load(keystorePath, keystoreName, keystorePassword);
            if (!keyStore.containsAlias(certId)) {
                throw new AmazonClientException("Alias " + certId + " not found in " + keystoreName);
            }
            return keyStore;
        } catch (AmazonClientException e) {
            throw e;
        } catch (Exception e) {
            throw new AmazonClientException("Error reading keystore " + keystoreName, e);
        }
    }

    public static void saveCertificateAndPrivateKey(String certId, String certPem, String keyPem,
            String keystorePath, String keystoreName, String keystorePassword) {
        try {
            File file = new File(keystorePath, keystoreName);
            KeyStore keyStore = file.exists()
                    ? load(keystorePath, keystoreName, keystorePassword) : empty();
            byte[] pems = (certPem + keyPem).getBytes(StandardCharsets.UTF_8);
            char[] password = keystorePassword.toCharArray();
            // The alias holds a secret entry, so the keystore returned by getIotKeystore has no
            // private key or certificate chain for a KeyManagerFactory to use. The SDK, by
            // contrast, parses both PEMs and stores a private key entry with its certificate.
            keyStore.setEntry(certId, new KeyStore.SecretKeyEntry(new SecretKeySpec(pems, "PEM")),
                    new KeyStore.PasswordProtection(password));
            try (OutputStream out = new FileOutputStream(file)) {
                keyStore.store(out, password);
            }
        } catch (Exception e) {
            throw new AmazonClientException("Error saving certificate and key to " + keystoreName, e);
        }
    }

    private static KeyStore empty() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JCEKS");
        keyStore.load(null, null);
        return keyStore;
    }

    private static KeyStore load(String keystorePath, String keystoreName, String keystorePassword)
            throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JCEKS");
        try (InputStream in = new FileInputStream(new File(keystorePath, keystoreName))) {
            keyStore.load(in, keystorePassword.toCharArray());
        }
        return keyStore;
    }
}
