/*
 * Static helpers that find key material on a PKCS#11 token and build object templates for writing
 * it back. getKeyAndCertificate and getRandomNumberObject search a Session with findObjectsInit,
 * repeated findObjects and findObjectsFinal, closing each search before starting the next. They
 * select objects by comparing their id or label with the caller's key identifier. The create
 * methods build templates that follow the same conventions: one keyIdentifier is stored as id on
 * the certificate and both keys, and the data object's label is R4VID= plus the hex of that
 * identifier. selectToken returns a token only when exactly one is found.
 */
package com.eldelor.pkcs11;

import com.eldelor.pkcs11.objects.Data;
import com.eldelor.pkcs11.objects.KCDSAPrivateKey;
import com.eldelor.pkcs11.objects.KCDSAPublicKey;
import com.eldelor.pkcs11.objects.Key;
import com.eldelor.pkcs11.objects.PrivateKey;
import com.eldelor.pkcs11.objects.PublicKey;
import com.eldelor.pkcs11.objects.RSAPrivateKey;
import com.eldelor.pkcs11.objects.RSAPublicKey;
import com.eldelor.pkcs11.objects.X509PublicKeyCertificate;
import com.eldelor.util.encoders.Hex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 내부에서 사용되는 PKCS#11 API의 각종 Utility method
 */
class PKCS11Util {

    /**
     * 지정한 PKCS#11 모듈로 부터 토큰을 선택한다.
     *
     * @param pkcs11Module PKCS#11 모듈
     * @return 선택한 PKCS#11 토큰
     * @throws TokenException
     * @throws IOException
     */
    public static Token selectToken(Module pkcs11Module) throws TokenException, IOException {
        if (pkcs11Module == null) {
            throw new NullPointerException("Argument \"pkcs11Module\" must not be null.");
        }

        Slot[] slotsWithToken = pkcs11Module.getSlotList(true);
        Token[] tokens = new Token[slotsWithToken.length];
        Hashtable tokenIDtoToken = new Hashtable(tokens.length);

        // For each slot, the token is fetched, its info is read, and it is stored in a table keyed
        // by its ID as a Long.
        for (int i = 0; i < slotsWithToken.length; i++) {
            tokens[i] = slotsWithToken[i].getToken();
            tokens[i].getTokenInfo();

            long tokenID = tokens[i].getTokenID();
            tokenIDtoToken.put(new Long(tokenID), tokens[i]);
        }

        Token token = null;
        Long selectedTokenID = null;

        // One token is returned directly; zero tokens and two or more tokens both leave token
        // null, so the caller cannot tell those cases apart from the result.
        if (tokens.length != 0) {
            if (tokens.length == 1) {
                selectedTokenID = new Long(tokens[0].getTokenID());
                token = tokens[0];
            } else {
                // 여러개의 Token이 인식된 경우에는 선택하지 않는다.
                boolean gotTokenID = false;
            }
        }
        return token;
    }

    /**
     * Token으로 부터 PrivateKey와 그에 해당하는 Certificate을 가져온다.
     *
     * @param session
     * @param keyId
     * @return
     * @throws TokenException
     * @throws IOException
     * @throws java.security.cert.CertificateEncodingException
     */
    public static KeyAndCertificate getKeyAndCertificate(Session session, byte[] keyId)
            throws TokenException, IOException, CertificateEncodingException {
        if (session == null) {
            throw new NullPointerException("Argument \"session\" must not be null.");
        }
        if (keyId == null) {
            throw new NullPointerException("Argument \"keyId\" must not be null.");
        }
        Key selectedKey = null;
        Key selectedPubKey = null;
        X509PublicKeyCertificate selectedCert = null;
        
        //-------------------------------------------------------------------
        // 개인키 얻어오기
        //-------------------------------------------------------------------
        PrivateKey tempPrivKeyTemplate = new PrivateKey();
        // Only the object class is set on this template, so the token returns every object of that
        // class and the id comparison below does the actual selection.
        tempPrivKeyTemplate.getObjectClass().setLongValue(3L);

        Vector keyList = new Vector(4);
        session.findObjectsInit(tempPrivKeyTemplate);
        
        // Matches are taken 4 at a time until the search returns none, so every key is examined.
        com.eldelor.pkcs11.objects.Object[] matchingKeys = session.findObjects(4);
        
        while (matchingKeys.length > 0) {
            for (int i=0; i < matchingKeys.length; i++) {
                keyList.addElement(matchingKeys[i]);
            }
            matchingKeys = session.findObjects(4);
        }

        session.findObjectsFinal();
        
        Enumeration keyListEnumeration = keyList.elements();

        while(keyListEnumeration.hasMoreElements()) {
                // Each result is cast to PrivateKey because the template fixes the class; the
                // first whose id bytes equal keyId is chosen, and later ones with the same id are
                // ignored.
                PrivateKey privateKey = (PrivateKey)keyListEnumeration.nextElement();

                if (Arrays.equals(privateKey.getId().getByteArrayValue(), keyId)) {
                        selectedKey = privateKey;
                        break;
                }
        }
        
        // This throws after findObjectsFinal has already closed the key search, so no search is
        // left open on the session.
        if(selectedKey == null) {
            throw new TokenException("Not found privateKey.");
        }
        
        //-------------------------------------------------------------------
        // 인증서 얻어오기
        //-------------------------------------------------------------------
        X509PublicKeyCertificate certificateTemplate = new X509PublicKeyCertificate();

        // Unlike the key searches, the id is put in the template, so the token itself filters by
        // keyId and the loop below only confirms the match.
        certificateTemplate.getId().setByteArrayValue(keyId);
        session.findObjectsInit(certificateTemplate);
        
        com.eldelor.pkcs11.objects.Object[] correspondingCertificates = session.findObjects(4);
        if(correspondingCertificates.length > 0) {
            
            // Only the first object of each batch is compared. After the first batch of up to
            // four, later batches ask for one object at a time, and an empty batch ends the loop
            // with selectedCert still null.
            while(correspondingCertificates.length > 0) {
                X509PublicKeyCertificate certObject = (X509PublicKeyCertificate) correspondingCertificates[0];
                if (Arrays.equals(certObject.getId().getByteArrayValue(), keyId)) {
                    selectedCert = certObject;
                    break;
                }
                // 다음 객체열 얻어오기.
                correspondingCertificates = session.findObjects(1);
            } 
        }
        
        // The search is closed whether or not a certificate was found, before the exception below
        // can be thrown.
        session.findObjectsFinal();
        
        if (selectedCert == null) {
            throw new TokenException("Not found certificate.");
        }

        //-------------------------------------------------------------------
        // 공개키 얻어오기
        //-------------------------------------------------------------------
        PublicKey publicKeyTemplate = new PublicKey();
        
        // Same collect-then-compare pattern as the private key search, with the class value used
        // for public keys.
        publicKeyTemplate.getObjectClass().setLongValue(2L);
        
        Vector pubKeyList = new Vector(4);
        
        session.findObjectsInit(publicKeyTemplate);
        
        com.eldelor.pkcs11.objects.Object[] matchingPubKeys = session.findObjects(4);

        while (matchingPubKeys.length > 0) {
            for (int i=0; i < matchingPubKeys.length; i++) {
                pubKeyList.addElement(matchingPubKeys[i]);
            }
            matchingPubKeys = session.findObjects(4);
        }
        
        session.findObjectsFinal();
        
        Enumeration pubKeyListEnumeration = pubKeyList.elements();
        
        while(pubKeyListEnumeration.hasMoreElements()) {
            PublicKey publicKey = (PublicKey)pubKeyListEnumeration.nextElement();
            if(Arrays.equals(publicKey.getId().getByteArrayValue(), keyId)) {
                selectedPubKey = publicKey;
                break;
            }
        }
        if(selectedPubKey == null) {
            throw new TokenException("Not found public key.");
        }
        // The three objects are passed in the order private key, certificate, public key.
        return new KeyAndCertificate(selectedKey, selectedCert, selectedPubKey);
    }

    /**
     * <p>지정한 PKCS#11 Token에서 Random Number의 Object로서 저장된 Data 객체를 가져온다.</p>
     * @param session
     * @param keyId
     * @return
     * @throws TokenException
     */
    public static com.eldelor.pkcs11.objects.Data getRandomNumberObject(Session session, byte[] keyId) throws TokenException {

        com.eldelor.pkcs11.objects.Data selectedRandNumberObject = null;
        
        // 1. find object's template
        com.eldelor.pkcs11.objects.Data randNumberTemplate = new com.eldelor.pkcs11.objects.Data();
        // Example: keyId {0x0A, 0x1B} gives "R4VID=" followed by the four hex digits 0a1b, the
        // same shape createRandomNumberObject stores.
        String searchLabel = "R4VID=" + new String(Hex.encode(keyId));
        
        // Only the class is on the template, so every data object on the token is fetched and the
        // label is compared here in Java.
        randNumberTemplate.getObjectClass().setLongValue(0L);
        
        // 2. find object
        session.findObjectsInit(randNumberTemplate);
        
        // Data objects are taken 10 at a time until the search returns none; the method returns
        // null when no label matches.
        com.eldelor.pkcs11.objects.Object[] objects = session.findObjects(10);
        Vector objectList = new Vector(4);
        while (objects.length > 0) {
            for (int i=0; i < objects.length; i++) {
                objectList.addElement(objects[i]);
            }
            objects = session.findObjects(10);
        }
        session.findObjectsFinal();
        
        // 3. return a random data object
        Enumeration keyListEnumeration = objectList.elements();

        while(keyListEnumeration.hasMoreElements()) {
            com.eldelor.pkcs11.objects.Data tempData = (com.eldelor.pkcs11.objects.Data)keyListEnumeration.nextElement();

            // Label is found.
            String tempLabel = new String(tempData.getLabel().getCharArrayValue());
            // The case-insensitive comparison lets a stored label whose hex letters differ in case
            // from this encoding still match.
            if(tempLabel.equalsIgnoreCase(searchLabel)) {
                selectedRandNumberObject = tempData;
                break;
            }
        }
        return selectedRandNumberObject;
    }
    
    /**
     * 인증서 객체의 template을 생성한다.
     * 
     * @param derSubjectDN
     * @param keyIdentifier
     * @param berCert
     * @param certType 1이면 서명용, 그 외에는 암호화용
     * @return
     * @throws CertificateEncodingException
     * @throws TokenException 
     */
    public static X509PublicKeyCertificate createCertificateObject(byte[] derSubjectDN, byte[] keyIdentifier, byte[] berCert, int certType) throws CertificateEncodingException, TokenException {
        X509PublicKeyCertificate certificateTemplate = new X509PublicKeyCertificate();
        String label;
        
        // Only 1 gives the signing label; any other value, including 0 or a negative number, gives
        // the kmCert label.
        if(certType == 1) {
            label = "signCert";
        } else {
            label = "kmCert";
        }
        
        // The token flag is set to true and the private flag to false, so the certificate is a
        // token object readable without the private attribute.
        certificateTemplate.getObjectClass().setLongValue(1L);
        certificateTemplate.getCertificateType().setLongValue(0L);
        certificateTemplate.getToken().setBooleanValue(true);
        certificateTemplate.getLabel().setCharArrayValue(label.toCharArray());
        certificateTemplate.getSubject().setByteArrayValue(derSubjectDN);
        // getKeyAndCertificate later finds this certificate by this same id.
        certificateTemplate.getId().setByteArrayValue(keyIdentifier);
        certificateTemplate.getPrivate().setBooleanValue(false);
        certificateTemplate.getValue().setByteArrayValue(berCert);
        
        return certificateTemplate;
    }
    
    public static PrivateKey createPrivateKeyObject(java.security.PrivateKey selectedPriKey, byte[] derSubjectDN, byte[] keyIdentifier, int certType) throws TokenException {
        long keyType = 0L;
        PrivateKey privateKeyTemplate = null;
        String label;
        boolean isSignKey;
        
        // certType picks both the label and isSignKey; the flag later decides which usage
        // attributes are turned on.
        if(certType == 1) {
            label = "signPri";
            isSignKey = true;  // Signature key not use Decryption.
        } else {
            label = "kmPri"; 
            isSignKey = false;  // Encryption key not use Signature.
        }
        // RSA 인증서인 경우
        if(selectedPriKey.getAlgorithm().contains("RSA")) {
            keyType = 0L;
            privateKeyTemplate = new RSAPrivateKey();
            // The cast requires the CRT form of the RSA key; a key without CRT values fails here
            // with ClassCastException.
            RSAPrivateCrtKey tempRsaKey = (RSAPrivateCrtKey) selectedPriKey;
            
            ((RSAPrivateKey) privateKeyTemplate).getModulus().setByteArrayValue(tempRsaKey.getModulus().toByteArray());
            ((RSAPrivateKey) privateKeyTemplate).getPublicExponent().setByteArrayValue(tempRsaKey.getPublicExponent().toByteArray());
            ((RSAPrivateKey) privateKeyTemplate).getPrivateExponent().setByteArrayValue(tempRsaKey.getPrivateExponent().toByteArray());
            ((RSAPrivateKey) privateKeyTemplate).getPrime1().setByteArrayValue(tempRsaKey.getPrimeP().toByteArray());
            ((RSAPrivateKey) privateKeyTemplate).getPrime2().setByteArrayValue(tempRsaKey.getPrimeQ().toByteArray());
            ((RSAPrivateKey) privateKeyTemplate).getExponent1().setByteArrayValue(tempRsaKey.getPrimeExponentP().toByteArray());
            ((RSAPrivateKey) privateKeyTemplate).getExponent2().setByteArrayValue(tempRsaKey.getPrimeExponentQ().toByteArray());
            ((RSAPrivateKey) privateKeyTemplate).getCoefficient().setByteArrayValue(tempRsaKey.getCrtCoefficient().toByteArray());
            
        } else if(selectedPriKey.getAlgorithm().contains("KCDSA")) {
            // KCDSA 인증서인 경우
            keyType = 2164260865L;
            // The KCDSA branch copies the domain parameters P, Q and G plus the private value X.
            privateKeyTemplate = new KCDSAPrivateKey();
            eldelor.jce.crypto.interfaces.KCDSAPrivateKey tempKcdsaKey = (eldelor.jce.crypto.interfaces.KCDSAPrivateKey) selectedPriKey;
            
            ((KCDSAPrivateKey) privateKeyTemplate).getPrime().setByteArrayValue(tempKcdsaKey.getParams().getP().toByteArray());
            ((KCDSAPrivateKey) privateKeyTemplate).getSubprime().setByteArrayValue(tempKcdsaKey.getParams().getQ().toByteArray());
            ((KCDSAPrivateKey) privateKeyTemplate).getBase().setByteArrayValue(tempKcdsaKey.getParams().getG().toByteArray());
            ((KCDSAPrivateKey) privateKeyTemplate).getValue().setByteArrayValue(tempKcdsaKey.getX().toByteArray());
        }
        
        // For any other algorithm no branch runs, and null is returned with no attributes set.
        if(privateKeyTemplate != null) {
            privateKeyTemplate.getObjectClass().setLongValue(3L);
            privateKeyTemplate.getKeyType().setLongValue(keyType);
            privateKeyTemplate.getToken().setBooleanValue(true);
            privateKeyTemplate.getLabel().setCharArrayValue(label.toCharArray());
            privateKeyTemplate.getSubject().setByteArrayValue(derSubjectDN);
            privateKeyTemplate.getId().setByteArrayValue(keyIdentifier);
            // Sensitive and private are always true and unwrap always false; for certType 1 sign
            // is true and decrypt false, and for any other certType the two are reversed.
            privateKeyTemplate.getSensitive().setBooleanValue(true);
            privateKeyTemplate.getSign().setBooleanValue(isSignKey);
            privateKeyTemplate.getUnwrap().setBooleanValue(false);
            privateKeyTemplate.getDecrypt().setBooleanValue(!isSignKey);
            privateKeyTemplate.getPrivate().setBooleanValue(true);
        }
        
        return privateKeyTemplate;
    }
    
    public static PublicKey createPublicKeyObject(java.security.PublicKey publicKey,byte[] derSubjectDN, byte[] keyIdentifier, int certType) throws TokenException {
        PublicKey publicKeyTemplate = null;
        long keyType = 0x00000000L;
        String label;
        boolean isSignKey;
        
        if(certType == 1) { 
            label = "signPub";
            isSignKey = true;
        } else {
            label = "kmPub";
            isSignKey = false;
        }
        
        // Same dispatch as createPrivateKeyObject, copying only public values.
        if(publicKey.getAlgorithm().contains("RSA")) {
            keyType = 0L;
            publicKeyTemplate = new RSAPublicKey();
            java.security.interfaces.RSAPublicKey tempRsaKey = (java.security.interfaces.RSAPublicKey)publicKey;
            ((RSAPublicKey) publicKeyTemplate).getModulus().setByteArrayValue(tempRsaKey.getModulus().toByteArray());
            ((RSAPublicKey) publicKeyTemplate).getPublicExponent().setByteArrayValue(tempRsaKey.getPublicExponent().toByteArray());
        } else if(publicKey.getAlgorithm().contains("KCDSA")) {
            keyType = 2164260865L;
            // The KCDSA branch copies P, Q and G plus the public value Y.
            publicKeyTemplate = new KCDSAPublicKey();
            eldelor.jce.crypto.interfaces.KCDSAPublicKey tempKcdsaKey = (eldelor.jce.crypto.interfaces.KCDSAPublicKey)publicKey;
            ((KCDSAPublicKey) publicKeyTemplate).getPrime().setByteArrayValue(tempKcdsaKey.getParams().getP().toByteArray());
            ((KCDSAPublicKey) publicKeyTemplate).getSubprime().setByteArrayValue(tempKcdsaKey.getParams().getQ().toByteArray());
            ((KCDSAPublicKey) publicKeyTemplate).getBase().setByteArrayValue(tempKcdsaKey.getParams().getG().toByteArray());
            ((KCDSAPublicKey) publicKeyTemplate).getValue().setByteArrayValue(tempKcdsaKey.getY().toByteArray());
        }
        
        // An unsupported algorithm returns null with no attributes set.
        if(publicKeyTemplate != null) {
            publicKeyTemplate.getObjectClass().setLongValue(2L);
            publicKeyTemplate.getKeyType().setLongValue(keyType);
            publicKeyTemplate.getToken().setBooleanValue(true);
            publicKeyTemplate.getLabel().setCharArrayValue(label.toCharArray());
            publicKeyTemplate.getId().setByteArrayValue(keyIdentifier);
            publicKeyTemplate.getWrap().setBooleanValue(false);
            publicKeyTemplate.getSubject().setByteArrayValue(derSubjectDN);
            // Encrypt and verify are set opposite to each other from isSignKey, so a signing key
            // gets verify only; wrap is always false.
            publicKeyTemplate.getEncrypt().setBooleanValue(!isSignKey);
            publicKeyTemplate.getPrivate().setBooleanValue(false);
            publicKeyTemplate.getVerify().setBooleanValue(isSignKey);
        }
        
        return publicKeyTemplate;
    }
    
    public static Data createRandomNumberObject(byte[] keyIdentifier, byte[] randomNumber) {
        Data randomNumberTemplate = new Data();
        
        // The label uses the same prefix-plus-hex form that getRandomNumberObject searches for.
        String hexKeyId = "R4VID=" + new String(Hex.encode(keyIdentifier));
        
        randomNumberTemplate.getObjectClass().setLongValue(0L);
        // Unlike the certificate and key templates, the token flag is false here; the object is
        // also private and not modifiable.
        randomNumberTemplate.getToken().setBooleanValue(false);
        randomNumberTemplate.getPrivate().setBooleanValue(true);
        randomNumberTemplate.getModifiable().setBooleanValue(false);
        randomNumberTemplate.getLabel().setCharArrayValue(hexKeyId.toCharArray());
        randomNumberTemplate.getApplication().setCharArrayValue("Example Toolkit Development Dept.".toCharArray());
        
        randomNumberTemplate.getValue().setByteArrayValue(randomNumber);
        
        return randomNumberTemplate;
    }
    
    public static X509Certificate byteArraytoX509Certificate(byte[] certificateBytes) throws CertificateException, NoSuchProviderException{
        
        X509Certificate cert = null;
        
        //if there is certificate data, parse in it
        if (certificateBytes != null) {
            
            // Requires a provider registered under the name "Eldelor"; otherwise
            // NoSuchProviderException is thrown. Returns null when the input is null.
            CertificateFactory cf = CertificateFactory.getInstance("X.509", "Eldelor");
            // One certificate is parsed from the bytes, and malformed data raises
            // CertificateException.
            cert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(certificateBytes));
        }
        
        return cert;
    }
}
