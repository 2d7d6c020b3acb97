/*
 * Groups a private key, an X.509 certificate and a public key as passed in; each getter returns
 * the stored reference as it stands.
 */
package com.eldelor.pkcs11;

import com.eldelor.pkcs11.objects.Key;
import com.eldelor.pkcs11.objects.X509PublicKeyCertificate;

public class KeyAndCertificate {

    protected Key key_;
    protected X509PublicKeyCertificate certificate_;
    protected Key publicKey_;

    public KeyAndCertificate(Key privKey, X509PublicKeyCertificate cert,
            Key pubKey) {
        key_ = privKey;
        certificate_ = cert;
        publicKey_ = pubKey;
    }

    public X509PublicKeyCertificate getCertificate() {
        return certificate_;
    }

    public Key getPrivateKey() {
        return (key_);
    }

    public Key getPublicKey() {
        return (publicKey_);
    }

    public void setCertificate(X509PublicKeyCertificate cert) {
        certificate_ = cert;
    }

    /**
     * Replaces only the private key; the public key from construction is left unchanged.
     */
    public void setKey(Key key) {
        key_ = key;
    }
}
