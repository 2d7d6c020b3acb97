/*
 * Classifies an X.509 certificate from its key usage bits as signing, encryption or neither, and
 * keeps it together with the given key identifier.
 */
package com.eldelor.pkcs11;

import java.security.cert.X509Certificate;

import eldelor.jce.provider.x509.X509CertificateObject;

public class CertificateInfo {
    private X509Certificate certificate;
    private boolean isSignCert=false;
    private boolean isEncCert=false;
    private byte[] keyId;

    public CertificateInfo(X509Certificate cert, byte[] keyId){
        this.certificate = cert;
        this.keyId = keyId;
        // The cert must be an X509CertificateObject; any other implementation makes this cast
        // throw ClassCastException.
        X509CertificateObject x509Cert = (X509CertificateObject)cert;
        boolean[] keyUsages = x509Cert.getKeyUsage();

        // digitalSignature marks a signing certificate; keyEncipherment or dataEncipherment an encryption one.
        // A certificate without the key usage extension has neither (null).
        if(keyUsages != null) {
            if(keyUsages[0]==true) isSignCert = true;
            if(keyUsages[2]==true) isEncCert = true;
            if(keyUsages[3]==true) isEncCert = true;
        }
    }

    /**
     * Signing wins over encryption: with digitalSignature and keyEncipherment both set this
     * returns 1, not 2; -1 means neither flag was set.
     */
    public int getCertType(){
        if(isSignCert==true) return 1;
        else if(isEncCert==true) return 2;
        else return -1;
    }

    public byte[] getKeyId(){
        return keyId;
    }

    public X509Certificate getCertificate(){
        return certificate;
    }


}
