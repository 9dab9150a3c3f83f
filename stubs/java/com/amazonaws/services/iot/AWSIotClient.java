// Stand-in for the AWS IoT SDK for Android (aws-android-sdk-iot), not the real SDK: a local IoT
// registry kept in memory for the whole process. It makes no network calls and never asks the
// credentials provider for credentials.
package com.amazonaws.services.iot;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.iot.model.AttachPrincipalPolicyRequest;
import com.amazonaws.services.iot.model.CreateKeysAndCertificateRequest;
import com.amazonaws.services.iot.model.CreateKeysAndCertificateResult;
import com.amazonaws.services.iot.model.CreateThingRequest;
import com.amazonaws.services.iot.model.KeyPair;
import com.amazonaws.services.iot.model.SearchIndexRequest;
import com.amazonaws.services.iot.model.SearchIndexResult;
import com.amazonaws.services.iot.model.ThingDocument;
import com.amazonaws.services.iot.model.UpdateThingRequest;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AWSIotClient {
    private static final String THING_INDEX = "AWS_Things";
    private static final String THING_NAME_QUERY = "thingName:";

    // The ARNs of the certificates created and the names of the things registered: what the
    // app's later calls look up. Policies and attributes are accepted and not kept.
    private static final Set<String> CERTIFICATES = new HashSet<>();
    private static final Set<String> THINGS = new HashSet<>();

    private Region region;

    public AWSIotClient(AWSCredentialsProvider credentialsProvider) {
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public CreateKeysAndCertificateResult createKeysAndCertificate(
            CreateKeysAndCertificateRequest request) {
        java.security.KeyPair keys;
        String certificateId;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
            certificateId = hex(MessageDigest.getInstance("SHA-256")
                    .digest(keys.getPublic().getEncoded()));
        } catch (GeneralSecurityException e) {
            throw new AmazonClientException("Key generation failed", e);
        }
        // The ARN has nothing between the two colons, whereas ARNs returned by AWS IoT carry the
        // account ID there.
        String certificateArn = "arn:aws:iot:" + region.getName() + "::cert/" + certificateId;
        // Not an X.509 certificate: the armoured text holds the certificate ID and the public key.
        String certificate = "certificateId=" + certificateId + "\npublicKey="
                + Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()) + "\n";
        KeyPair keyPair = new KeyPair();
        keyPair.setPrivateKey(pem("PRIVATE KEY", keys.getPrivate().getEncoded()));
        synchronized (THINGS) {
            CERTIFICATES.add(certificateArn);
        }
        return new CreateKeysAndCertificateResult(certificateId, certificateArn,
                pem("CERTIFICATE", certificate.getBytes(StandardCharsets.UTF_8)), keyPair);
    }

    public void attachPrincipalPolicy(AttachPrincipalPolicyRequest request) {
        synchronized (THINGS) {
            // Only the certificate is checked and the policy name is ignored, so a policy that
            // does not exist attaches without error. AWS IoT answers ResourceNotFoundException in
            // that case.
            if (!CERTIFICATES.contains(request.getPrincipal())) {
                throw error("Principal " + request.getPrincipal() + " not found",
                        "ResourceNotFoundException", 404);
            }
        }
    }

    public void createThing(CreateThingRequest request) {
        synchronized (THINGS) {
            // Every repeated name throws 409 here. AWS IoT succeeds when the same name comes with
            // the same configuration and throws only when the configuration differs.
            if (!THINGS.add(request.getThingName())) {
                throw error("Thing " + request.getThingName() + " already exists",
                        "ResourceAlreadyExistsException", 409);
            }
        }
    }

    public void updateThing(UpdateThingRequest request) {
        synchronized (THINGS) {
            if (!THINGS.contains(request.getThingName())) {
                throw error("Thing " + request.getThingName() + " not found",
                        "ResourceNotFoundException", 404);
            }
        }
    }

    /** Answers "thingName:<name>" queries on the AWS_Things index. */
    public SearchIndexResult searchIndex(SearchIndexRequest request) {
        if (!THING_INDEX.equals(request.getIndexName())) {
            throw error("Index " + request.getIndexName() + " not found",
                    "ResourceNotFoundException", 404);
        }
        String query = request.getQueryString();
        // Only an exact name is matched, so "thingName:dev*" finds just a thing literally named
        // dev*, with no wildcard search as in AWS IoT.
        if (!query.startsWith(THING_NAME_QUERY)) {
            throw error("Unsupported query " + query, "InvalidQueryException", 400);
        }
        String name = query.substring(THING_NAME_QUERY.length());
        List<ThingDocument> things = new ArrayList<>();
        synchronized (THINGS) {
            if (THINGS.contains(name)) {
                things.add(new ThingDocument(name));
            }
        }
        return new SearchIndexResult(things);
    }

    private static AmazonServiceException error(String message, String errorCode, int statusCode) {
        AmazonServiceException e = new AmazonServiceException(message);
        e.setServiceName("AWSIot");
        e.setErrorCode(errorCode);
        e.setStatusCode(statusCode);
        return e;
    }

    private static String pem(String label, byte[] der) {
        return "-----BEGIN " + label + "-----\n"
                + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der)
                + "\n-----END " + label + "-----\n";
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
