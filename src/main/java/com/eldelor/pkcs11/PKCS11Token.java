/*
 * Wraps a PKCS#11 token behind one long-lived session and uses its keys to sign, encrypt, store
 * and delete certificates, and to build and open PKCS#7 messages. The constructor loads the
 * driver, picks a token and opens the session that every later key operation shares; login is a
 * separate call. Callers choose a signing pair and an encryption pair by key id through the two
 * setters, and the signing, encrypting and PKCS#7 generating methods throw NullPointerException
 * while the pair they need is unset. Signing and RSA key operations run on the token through the
 * session, while digests, symmetric content encryption and external-key work run in software
 * through the library's JCE provider. The signed-and-enveloped builder encrypts its signature
 * value with the content key and IV, and the verifier decrypts it the same way before checking it.
 */
package com.eldelor.pkcs11;

import com.eldelor.KCaseLogging;
import com.eldelor.asn1.ASN1Encodable;
import com.eldelor.asn1.ASN1EncodableVector;
import com.eldelor.asn1.ASN1InputStream;
import com.eldelor.asn1.ASN1Object;
import com.eldelor.asn1.ASN1ObjectIdentifier;
import com.eldelor.asn1.ASN1OctetString;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.ASN1Set;
import com.eldelor.asn1.BERSet;
import com.eldelor.asn1.DERBitString;
import com.eldelor.asn1.DEREncodable;
import com.eldelor.asn1.DEROctetString;
import com.eldelor.asn1.cms.CMSObjectIdentifiers;
import com.eldelor.asn1.cms.ContentInfo;
import com.eldelor.asn1.cms.EncryptedContentInfo;
import com.eldelor.asn1.cms.EnvelopedData;
import com.eldelor.asn1.cms.IssuerAndSerialNumber;
import com.eldelor.asn1.cms.KeyTransRecipientInfo;
import com.eldelor.asn1.cms.OriginatorInfo;
import com.eldelor.asn1.cms.RecipientIdentifier;
import com.eldelor.asn1.cms.RecipientInfo;
import com.eldelor.asn1.cms.SignedAndEnveloped;
import com.eldelor.asn1.cms.SignedData;
import com.eldelor.asn1.cms.SignerIdentifier;
import com.eldelor.asn1.cms.SignerInfo;
import com.eldelor.asn1.kisa.KISAObjectIdentifiers;
import com.eldelor.asn1.nist.NISTObjectIdentifiers;
import com.eldelor.asn1.oiw.OIWObjectIdentifiers;
import com.eldelor.asn1.pkcs.Attribute;
import com.eldelor.asn1.pkcs.PKCSObjectIdentifiers;
import com.eldelor.asn1.pkcs.PrivateKeyInfo;
import com.eldelor.asn1.x500.RDN;
import com.eldelor.asn1.x509.AlgorithmIdentifier;
import com.eldelor.asn1.x509.DigestInfo;
import com.eldelor.asn1.x509.X509CertificateStructure;
import com.eldelor.pkcs11.objects.Data;
import com.eldelor.pkcs11.objects.PrivateKey;
import com.eldelor.pkcs11.objects.PublicKey;
import com.eldelor.pkcs11.objects.X509AttributeCertificate;
import com.eldelor.pkcs11.objects.X509PublicKeyCertificate;
import com.eldelor.util.x500.DN;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

import javak.crypto.Cipher;
import javak.crypto.SecretKey;
import javak.crypto.spec.IvParameterSpec;
import javak.crypto.spec.SecretKeySpec;

import eldelor.jce.provider.pkcs.CertException;
import eldelor.jce.provider.pkcs.OIDNotFoundException;
import eldelor.jce.provider.pkcs.PKCS7;
import eldelor.jce.provider.pkcs.PKCS7Exception;
import eldelor.jce.provider.pkcs.VIDException;
import eldelor.jce.provider.x509.X509CertificateObject;
import eldelor.jce.util.JCEUtil;

/**
 * Each PKCS#11 operation here is an init call followed by its finishing call on the one shared
 * session, so two calls interleaved on the same instance would mix that operation state.
 */
public class PKCS11Token
{
	/**
	 * Loaded driver module; destroy finalizes it, and after that the session and token held here
	 * are closed as well.
	 */
	private Module tokenModule = null;
	/**
	 * Token picked by PKCS11Util.selectToken at construction; getCertificateList does not use it
	 * and scans every slot that holds a token instead.
	 */
	private Token token;
	/**
	 * Session opened in the constructor and used for login, signing, encryption, decryption and
	 * object creation or deletion; getCertificateList opens its own short-lived sessions instead.
	 */
	private Session session;

	/**
	 * Signing pair chosen by setSignKeyAndCertificate; null until then, and read by every signing
	 * path and by getRandomNumber and deleteCertificate.
	 */
	private KeyAndCertificate selectedSignKeyAndCertificate;
	/**
	 * Encryption pair chosen by setEncKeyAndCertificate; supplies the public key for key wrapping
	 * and the private key and certificate for opening enveloped data.
	 */
	private KeyAndCertificate selectedEncKeyAndCertificate;
	/**
	 * Driver name as passed in; the signing paths test whether it contains a fixed marker to
	 * choose between a hashing mechanism on raw data and plain RSA_PKCS on a locally built
	 * DigestInfo.
	 */
	private String tokenDriverName;

	/**
	 * Bit flags for the mode of _generatePkcs7SignedAndEvelopedData: bit 1 means sign on the
	 * token, bit 2 means the token encryption certificate is a recipient. putCertificate also
	 * compares certType against TOKEN_SIGN, whose value equals CERT_TYPE_SIGN.
	 */
	private static final int TOKEN_SIGN = 1;
	private static final int TOKEN_ENC = 2;
	/**
	 * Values for putCertificate's certType, also passed on to PKCS11Util when the token objects
	 * are built; only the value 1 leads to storing the random number.
	 */
	public static final int CERT_TYPE_SIGN = 1;
	public static final int CERT_TYPE_KM = 2;

	/*
	 * Loads the PKCS#11 driver, selects a token and opens a session on it.
	 */
	public PKCS11Token(String pkcs11DriverName)
			throws TokenLoadException, TokenOpenException, TokenException
	{
		// Any failure up to token selection, including the initialize error rethrown below, is
		// caught by the outer catch and reported as TokenLoadException with the original message
		// appended.
		try
		{
			this.tokenDriverName = pkcs11DriverName;
			tokenModule = Module.getInstance(pkcs11DriverName);

			try
			{
				// An initialize failure is ignored unless its message is exactly
				// CKR_GENERAL_ERROR, so a module that reports any other error here still goes on
				// to token selection.
				tokenModule.initialize(null);
			}
			catch (TokenException e)
			{
				if(e.getMessage().equals("CKR_GENERAL_ERROR"))
					throw e;
			}

			token = PKCS11Util.selectToken(tokenModule);
			selectedSignKeyAndCertificate = null;
		}
		catch (Exception e)
		{
			throw new TokenLoadException("pkcs11 dll load failed. " + e.getMessage());
		}

		try
		{
			// A failure to open the session is reported as TokenOpenException without the cause's
			// message; the module stays initialized in that case.
			session = token.openSession(true, true, null, null);
		}
		catch (Exception e)
		{
			throw new TokenOpenException("pkcs11 token not connected.");
		}
	}

	/*
	 * Logs in with the given PIN, logging out any previous login first.
	 */
	public void login(String pin)
		throws TokenException
	{
		try
		{
			// A logout failure, for example when nobody is logged in, is swallowed so login always
			// starts from a logged-out session; a failing login itself still propagates.
			session.logout();

		}
		catch (TokenException e)
		{
		}
		session.login(true, pin.toCharArray());
	}

	public void logout()
		throws TokenException
	{
		session.logout();
	}

	/*
	 * Closes the sessions and releases the driver.
	 */
	public void destroy()
		throws Throwable
	{
		// The own session closes first, then any other sessions on the token, and the module is
		// finalized last; every other method here relies on what this releases.
		session.closeSession();
		token.closeAllSessions();
		tokenModule.finalize();
	}

	private Mechanism[] getMechanismList()
			throws TokenException
	{
		Mechanism[] mechanisms = token.getMechanismList();
		return mechanisms;
	}

	/*
	 * Returns the certificates stored on all tokens present.
	 */
	public ArrayList<CertificateInfo> getCertificateList()
		throws TokenException, CertificateException
	{
		// Returns one CertificateInfo per readable certificate object, in the order the tokens and
		// their objects are found, across all tokens present rather than only the one chosen in
		// the constructor.
		ArrayList<CertificateInfo> certificateListInfo = null;
		try
		{
			certificateListInfo = new ArrayList<CertificateInfo>();

			tokenModule.getInfo();
			Slot[] slots = tokenModule.getSlotList(false);
			for (int i = 0; i < slots.length; i++)
			{
				slots[i].getSlotInfo();
			}

			// getSlotList(true) limits the list to slots that currently hold a token; each such
			// token gets its own session below.
			Slot[] slotsWithToken = tokenModule.getSlotList(true);
			Token[] tokens = new Token[slotsWithToken.length];
			for (int i = 0; i < slotsWithToken.length; i++)
			{
				tokens[i] = slotsWithToken[i].getToken();
			}

			for (int i = 0; i < tokens.length; i++)
			{
				Session session = null;
				Token token = tokens[i];
				try
				{
					// Opened with the second flag false, unlike the constructor's session, and
					// always closed in the finally block.
					session = token.openSession(true, false, null, null);

					// A null template matches every object the session can see, so keys, data
					// objects and others come back too and are filtered by type below.
					session.findObjectsInit(null);

					// Objects are fetched one at a time and an empty array ends the loop, so a
					// token with no objects adds nothing.
					com.eldelor.pkcs11.objects.Object[] objects = session.findObjects(1);

					while (objects.length > 0)
					{
						com.eldelor.pkcs11.objects.Object object = objects[0];
						try
						{
							// Public-key certificates are listed together with their id attribute
							// bytes, while attribute certificates below get a null id.
							if (object instanceof X509PublicKeyCertificate)
							{
								byte[] encodedCertificate = ((X509PublicKeyCertificate) object)
										.getValue().getByteArrayValue();
								X509Certificate certificate = PKCS11Util
										.byteArraytoX509Certificate(encodedCertificate);
								CertificateInfo tempCertInfo = new CertificateInfo(certificate,
										((X509PublicKeyCertificate) object).getId()
												.getByteArrayValue());
								certificateListInfo.add(tempCertInfo);
							}

							/*
							 * Attribute certificates are listed without a key id.
							 */
							else if (object instanceof X509AttributeCertificate)
							{
								byte[] encodedCertificate = ((X509AttributeCertificate) object)
										.getValue().getByteArrayValue();
								X509Certificate certificate = PKCS11Util
										.byteArraytoX509Certificate(encodedCertificate);
								CertificateInfo tempCertInfo = new CertificateInfo(certificate,
										null);
								certificateListInfo.add(tempCertInfo);
							}

						}
						catch (Exception e)
						{
						}
						// Reached also after a certificate failed to decode, since that failure is
						// swallowed above, so one bad object does not stop the scan.
						objects = session.findObjects(1);
					}
				}

				finally
				{
					// Ends the find and closes the session even when reading failed; if
					// openSession itself threw, session is still null and nothing is closed.
					if (session != null)
					{
						session.findObjectsFinal();
						session.closeSession();
					}

				}
			}

			// An empty result is an error rather than an empty list; this CertificateException
			// passes through unchanged, while any other failure becomes a TokenException.
			if (certificateListInfo.size() == 0)
			{
				throw new CertificateException("Certificate Not Found !!");
			}

			return certificateListInfo;
		}catch(CertificateException e){
			throw e;
		}
		catch (Throwable e)
		{
			throw new TokenException("Token  Read Exception : "
					+ e.getMessage());
		}

	}

	/*
	 * Selects the signing key and certificate by key id.
	 */
	public void setSignKeyAndCertificate(byte[] certKeyId)
			throws CertificateEncodingException, IOException, TokenException
	{
		// Looks the pair up through the shared session; a new call replaces the previous
		// selection.
		selectedSignKeyAndCertificate = PKCS11Util.getKeyAndCertificate(session, certKeyId);
	}

	/*
	 * Selects the encryption key and certificate by key id.
	 */
	public void setEncKeyAndCertificate(byte[] certKeyId)
			throws CertificateEncodingException, IOException, TokenException
	{
		// Same lookup as the signing setter, stored as the pair used for key wrapping and
		// unwrapping.
		selectedEncKeyAndCertificate = PKCS11Util.getKeyAndCertificate(session, certKeyId);
	}

	/*
	 * Signs the data with the selected signing key (SHA256)
	 */
	public byte[] generateSignedValue(byte[] data)
			throws CertificateException, OIDNotFoundException,
			NoSuchAlgorithmException, IOException, TokenException,
			NoSuchProviderException
	{
		// Uses SHA256; the two-argument overload shows how the digest name maps to a mechanism.
		return generateSignedValue(data, "SHA256");
	}

	/*
	 * Signs the data with the selected signing key (SHA1RSA or SHA256RSA)
	 */
	public byte[] generateSignedValue(byte[] data, String MDAlgorithm)
			throws TokenException, NoSuchAlgorithmException,
			IOException, CertificateException, NoSuchProviderException,
			OIDNotFoundException
	{
		// Only the exact names SHA1 and SHA256 are accepted; any other name sets an error code and
		// throws OIDNotFoundException before the token is touched.
		if (selectedSignKeyAndCertificate == null)
		{
			throw new NullPointerException("Certificate has not been selected.");
		}

		byte[] signedValue = null;
		Mechanism signMechanism = null;
		// Parses the stored certificate value, so a certificate that cannot be decoded fails here
		// before any signing.
		X509Certificate signCert = PKCS11Util
				.byteArraytoX509Certificate(selectedSignKeyAndCertificate.getCertificate()	.getValue().getByteArrayValue());
		signCert.getSigAlgName();

		MessageDigest messageDigest = null;
		AlgorithmIdentifier digestAlgIdentifier = null;
		AlgorithmIdentifier sigAlgIdentifier = null;
		DigestInfo digestInfo = null;

		// For SHA256 on a driver without the marker, RSA_PKCS signs the DER DigestInfo holding the
		// SHA-256 OID and the 32-byte hash, which is the PKCS#1 v1.5 input for sha256WithRSA; with
		// the marker, SHA256_RSA_PKCS hashes the raw data on the token.
		if (MDAlgorithm.equals("SHA1"))
		{
			if(tokenDriverName.contains("MGhsm"))
				signMechanism = Mechanism.SHA1_RSA_PKCS;
			else
				signMechanism = Mechanism.RSA_PKCS;
			digestAlgIdentifier = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);
			messageDigest = MessageDigest.getInstance("SHA1", "Eldelor");
		}
		else if (MDAlgorithm.equals("SHA256"))
		{
			if(tokenDriverName.contains("MGhsm"))
				signMechanism = Mechanism.SHA256_RSA_PKCS;
			else
				signMechanism = Mechanism.RSA_PKCS;
			digestAlgIdentifier = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
			messageDigest = MessageDigest.getInstance("SHA256", "Eldelor");
		}
		else
		{
			JCEUtil.setErrorcode("60003");
			throw new OIDNotFoundException("(EldeLor) signedData's MD algorithm is not defined : "
					+ MDAlgorithm);
		}

		PrivateKey selectedSignatureKey = (PrivateKey) selectedSignKeyAndCertificate.getPrivateKey();
		// signInit must come before sign on the same session, and sign finishes that operation, so
		// each signature needs its own init.
		session.signInit(signMechanism, selectedSignatureKey);

		// The MGhsm driver hashes itself; other drivers get a DigestInfo to sign
		if(tokenDriverName.contains("MGhsm"))
			signedValue = session.sign(data);
		else
		{
			digestInfo = new DigestInfo(digestAlgIdentifier,messageDigest.digest(data));
			signedValue = session.sign(digestInfo.getEncoded());
		}

		// The result is the bare RSA signature, without any PKCS#7 wrapping.
		return signedValue;
	}

	/*
	 * Encrypts the data with the public key of the selected encryption certificate.
	 */
	public byte[] generateEncryptedData(byte[] plainBytes)
		throws TokenException
	{
		// Requires setEncKeyAndCertificate first.
		if (selectedEncKeyAndCertificate == null)
		{
			throw new NullPointerException("Certificate has not been selected.");
		}

		// RSA_PKCS is PKCS#1 v1.5 encryption, so the input may be at most the modulus length minus
		// 11 bytes; for a 2048-bit key that is 245 bytes, enough for the content keys of at most
		// 24 bytes wrapped by the PKCS#7 builders.
		Mechanism encMechanism = Mechanism.RSA_PKCS;
		PublicKey publicKey = (PublicKey) selectedEncKeyAndCertificate.getPublicKey();

		// Runs on the token with its public key object, and serves as the key-wrapping step of
		// generatePkcs7EnvelopedData and of the token recipient in signed-and-enveloped data.
		session.encryptInit(encMechanism, publicKey);
		byte[] encData = session.encrypt(plainBytes);

		return encData;
	}

	/*
	 * Stores the certificate with its private and public key on the token;
	 * for signing certificates the random number (VID) is stored too.
	 */
	public void putCertificate(java.security.PrivateKey selectedPriKey,
								Certificate selectedCert, int certType)
		throws Exception
	{
		// Stays null unless a signing key carries the random-number attribute.
		byte[] rValue = null;

		// selectedCert must be the library's X509CertificateObject, otherwise this cast throws
		// ClassCastException; its encoded subject DN and subject key identifier are passed to
		// every object created below.
		X509CertificateObject x509CertificateObject = (X509CertificateObject)selectedCert;
		byte[] derSubjectDn = x509CertificateObject.getEncodedSubjectDN();
		// The same keyId is passed when creating the certificate, private key, public key and
		// random-number objects.
		byte[] keyId = x509CertificateObject.getSubjectKeyIdentifier();
		com.eldelor.pkcs11.objects.Object certificateObject
			= PKCS11Util.createCertificateObject(derSubjectDn, keyId
							, x509CertificateObject.getEncoded(), certType);
		// Objects are created in this order, so if a later step throws, the ones already created
		// remain on the token.
		session.createObject(certificateObject);
		com.eldelor.pkcs11.objects.Object privateKeyObject 
			= PKCS11Util.createPrivateKeyObject(selectedPriKey, derSubjectDn, keyId, certType);
		session.createObject(privateKeyObject);
		com.eldelor.pkcs11.objects.Object publicKeyObject
			= PKCS11Util.createPublicKeyObject(x509CertificateObject.getPublicKey(), derSubjectDn, keyId, certType);
		session.createObject(publicKeyObject);
		
		// Only certType 1 reaches this branch, which reads the random number from the attributes
		// of the private key's PKCS#8 encoding.
		if (certType == TOKEN_SIGN)
		{
			// getEncoded must yield a PKCS#8 PrivateKeyInfo; its optional attribute set holds the
			// random number, and a key without attributes fails with VIDException.
			ASN1Object asnPrivateKey = ASN1Object.fromByteArray(selectedPriKey.getEncoded());

			PrivateKeyInfo privateKeyInfo = PrivateKeyInfo.getInstance(asnPrivateKey);

			ASN1Set attrset = privateKeyInfo.getAttributes();
			if (attrset == null)
				throw new VIDException("(EldeLor) There is not attribute value in the PrivateKeyInfo.");
			Enumeration attEnu = attrset.getObjects();

			while (attEnu.hasMoreElements())
			{
				ASN1Encodable e = (ASN1Encodable) attEnu.nextElement();
				Attribute at = Attribute.getInstance(e);
				// The first attribute with the random-number OID is used, and only its first
				// value, read as a BIT STRING; all other attributes are skipped.
				if(at.getAttrType().equals(KISAObjectIdentifiers.id_randomNum)) {
					ASN1Set attrvalueset = at.getAttrValues();
					DEREncodable deren = attrvalueset.getObjectAt(0);
					rValue = DERBitString.getInstance(deren).getBytes();
					break;
				}
			}

			// A value shorter than 20 bytes, or none at all, raises VIDException after the
			// certificate and key objects were already stored.
			if(rValue != null && rValue.length >= 20){
				com.eldelor.pkcs11.objects.Object rValueObject
						= PKCS11Util.createRandomNumberObject(keyId, rValue);
				session.createObject(rValueObject);
			}
			else
				throw new VIDException("(EldeLor) RandomValue is null or wrong invalid size.");
		}
	}

	/*
	 * Returns the random number stored for the selected signing key.
	 */
	public byte[] getRandomNumber()
		throws TokenException
	{
		byte[] rNumber = null;
		// Requires setSignKeyAndCertificate first.
		if (selectedSignKeyAndCertificate == null)
			throw new NullPointerException("Certificate has not been selected.");

		// The lookup uses the private key's id; putCertificate passes the same keyId when creating
		// the private key and the random-number object.
		byte[] keyId = selectedSignKeyAndCertificate.getPrivateKey().getId().getByteArrayValue();

		Data randomNumberObject
			= PKCS11Util.getRandomNumberObject(session, keyId);

		// A missing data object is reported as TokenException rather than a null result.
		if (randomNumberObject == null)
			throw new TokenException("Random Number Object is null." );
		rNumber = randomNumberObject.getValue().getByteArrayValue();

		return rNumber;
	}

	/*
	 * Removes the selected signing and encryption keys and certificates from the token.
	 */
	public void deleteCertificate()
		throws CertificateEncodingException, NoSuchAlgorithmException, TokenException, IOException
	{
		// Both pairs must be selected; nothing is deleted if either one is missing.
		if ((selectedSignKeyAndCertificate == null)
			|| (selectedEncKeyAndCertificate == null))
		throw new NullPointerException("Certificate has not been selected.");
		// Signing objects go first, then the random-number object if there is one, then the
		// encryption objects; a failure partway leaves the later objects in place.
		session.destroyObject(selectedSignKeyAndCertificate.getPrivateKey());
		session.destroyObject(selectedSignKeyAndCertificate.getPublicKey());
		session.destroyObject(selectedSignKeyAndCertificate.getCertificate());

		// The random-number lookup uses the certificate's id, and a token without such an object
		// skips this step.
		byte[] keyId = selectedSignKeyAndCertificate.getCertificate().getId().getByteArrayValue();
		Data randNumberObject = PKCS11Util.getRandomNumberObject(session, keyId);
		if(randNumberObject != null)
			session.destroyObject(randNumberObject);

		session.destroyObject(selectedEncKeyAndCertificate.getPrivateKey());
		session.destroyObject(selectedEncKeyAndCertificate.getPublicKey());
		session.destroyObject(selectedEncKeyAndCertificate.getCertificate());
	}

	/*
	 * Builds a PKCS#7 SignedData signed with the selected signing key.
	 */
	public byte[] generatePkcs7SignedData(byte[] data, String MDAlgorithm)
			throws CertificateException,  TokenException, OIDNotFoundException,
			NoSuchProviderException, NoSuchAlgorithmException, IOException
	{
		// Requires setSignKeyAndCertificate first; the digest name rules are the same as in
		// generateSignedValue.
		if (selectedSignKeyAndCertificate == null)
		{
			throw new NullPointerException("Certificate has not been selected.");
		}

		byte[] signedValue = null;
		Mechanism signMechanism = null;
		X509Certificate signCert = PKCS11Util.byteArraytoX509Certificate(
										selectedSignKeyAndCertificate.getCertificate().
										getValue().getByteArrayValue());
		// The cast relies on byteArraytoX509Certificate returning the library's
		// X509CertificateObject, whose issuer name and certificate structure are used below.
		X509CertificateObject x509Cert = (X509CertificateObject)signCert;
		x509Cert.getSigAlgName();

		AlgorithmIdentifier digestAlgIdentifier = null;
		AlgorithmIdentifier sigAlgIdentifier = null;
		DigestInfo digestInfo = null;
		MessageDigest messageDigest = null;

		// Each branch fixes three things together: the token mechanism, the digest OID and the
		// signature OID written into the SignerInfo; SHA1 pairs idSHA1 with sha1WithRSAEncryption,
		// SHA256 pairs id-sha256 with sha256WithRSAEncryption.
		if (MDAlgorithm.equals("SHA1"))
		{
			if(tokenDriverName.contains("MGhsm"))
				signMechanism = Mechanism.SHA1_RSA_PKCS;
			else
				signMechanism = Mechanism.RSA_PKCS;

			digestAlgIdentifier = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);
			sigAlgIdentifier = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption);
			messageDigest = MessageDigest.getInstance("SHA1", "Eldelor");
		}
		else if (MDAlgorithm.equals("SHA256"))
		{
			if(tokenDriverName.contains("MGhsm"))
				signMechanism = Mechanism.SHA256_RSA_PKCS;
			else
				signMechanism = Mechanism.RSA_PKCS;

			digestAlgIdentifier = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
			sigAlgIdentifier = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption);
			messageDigest = MessageDigest.getInstance("SHA256", "Eldelor");
		}
		else
		{
			JCEUtil.setErrorcode("60003");
			throw new OIDNotFoundException("(EldeLor) signedData's MD algorithm is not defined : "
					+ MDAlgorithm);
		}

		// Sign on the token
		PrivateKey selectedSignatureKey = (PrivateKey) selectedSignKeyAndCertificate.getPrivateKey();
		try
		{
			session.signInit(signMechanism, selectedSignatureKey);
		}catch(TokenException e)
		{
			throw e;
		}
		// Same split as generateSignedValue; the signature covers the content itself because the
		// SignerInfo below carries no signed attributes.
		if(tokenDriverName.contains("MGhsm"))
			signedValue = session.sign(data);
		else
		{
			digestInfo = new DigestInfo(digestAlgIdentifier,messageDigest.digest(data));
			signedValue = session.sign(digestInfo.getEncoded());
		}


		// The signer is named by the issuer and serial number of the selected signing certificate.
		IssuerAndSerialNumber issuerAndSerial = new IssuerAndSerialNumber(x509Cert.getIssuerDnName(),x509Cert.getSerialNumber());
		SignerIdentifier	sid	= new SignerIdentifier(issuerAndSerial);
		// Both attribute sets are null, so a verifier checks the signature against the digest of
		// data itself.
		SignerInfo sInfo = new SignerInfo(
				sid,
				digestAlgIdentifier,
				null,
				sigAlgIdentifier,
				new DEROctetString(signedValue),
				null);
		ASN1EncodableVector v1 = new ASN1EncodableVector();
		v1.add(sInfo);
		ASN1Set signerInfos = new BERSet(v1);

		// The content is carried as id-data, so the output is an attached signature that contains
		// data in full.
		ContentInfo encapInfo = new ContentInfo(CMSObjectIdentifiers.data, new DEROctetString(data));

		// Only the signer's own certificate goes into the certificate set.
		ASN1EncodableVector v2 = new ASN1EncodableVector();
		v2.add(x509Cert.getCertificate());
		ASN1Set certificateSet = new BERSet(v2);

		// CRLs are left out, and the digest algorithm set holds the single algorithm used.
		SignedData signedData = new SignedData(
				new BERSet(digestAlgIdentifier),
				encapInfo,
				certificateSet,
				null,
				signerInfos);

		ContentInfo contentInfo = new ContentInfo(CMSObjectIdentifiers.signedData, signedData);
		// Returns the DER of the outer ContentInfo, typed as signedData.
		return contentInfo.getDEREncoded();

	}

	/*
	 * Builds a PKCS#7 EnvelopedData for the selected encryption certificate.
	 */
	public byte[] generatePkcs7EnvelopedData(byte[] plainBytes, String CipherAlgorithm)
			throws PKCS7Exception
	{
		// Requires setEncKeyAndCertificate first.
		if (selectedEncKeyAndCertificate == null)
		{
			throw new NullPointerException("Certificate has not been selected.");
		}

		try {
			X509PublicKeyCertificate certObject = selectedEncKeyAndCertificate.getCertificate();
			X509CertificateObject envCert = (X509CertificateObject)PKCS11Util.
													byteArraytoX509Certificate(certObject.
														getValue().getByteArrayValue());

			// Key and IV lengths in bytes per exact cipher name: DES 8 and 8, SEED 16 and 16,
			// DESEDE 24 and 8, ARIA 16 and 16; any other name sets an error code and throws, which
			// the catch below wraps in PKCS7Exception.
			int keyLen = 0;
			int ivLen = 0;

			if(CipherAlgorithm.equals("DES"))
			{
				keyLen = 8;
				ivLen = 8;
			}
			else if(CipherAlgorithm.equals("SEED"))
			{
				keyLen = 16;
				ivLen = 16;
			}
			else if(CipherAlgorithm.equals("DESEDE"))
			{
				keyLen = 24;
				ivLen = 8;
			}
			else if(CipherAlgorithm.equals("ARIA"))
			{
				keyLen = 16;
				ivLen = 16;
			}
			else
			{
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException("(EldeLor) envelopedData's CipherAlgorithm is not defined, "
							+ CipherAlgorithm);
			}

			byte[] keyBytes = new byte[keyLen];
			byte[] ivBytes = new byte[ivLen];
			// A fresh random content key and IV are drawn on each call.
			SecureRandom random = new SecureRandom();
			random.nextBytes(keyBytes);

			random.nextBytes(ivBytes);

			ASN1EncodableVector v1 = new ASN1EncodableVector();

			// The single recipient is the selected encryption certificate, named by issuer and
			// serial number.
			IssuerAndSerialNumber issuerAndSerial = new IssuerAndSerialNumber(envCert.getIssuerDnName(), envCert.getSerialNumber());
			RecipientIdentifier	rid = new RecipientIdentifier(issuerAndSerial);
			AlgorithmIdentifier keyAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption);

			// The content key is wrapped with RSA_PKCS on the token by generateEncryptedData,
			// which the recipient entry declares as rsaEncryption.
			byte[] enKeys = generateEncryptedData(keyBytes);
			DEROctetString encryptedKey = new DEROctetString(enKeys);

			 KeyTransRecipientInfo keyTransRecip = new KeyTransRecipientInfo(rid, keyAlgorithm, encryptedKey);

			 RecipientInfo recipientInfo = new RecipientInfo(keyTransRecip);
			 v1.add(recipientInfo);

			ASN1Set recipientInfos = new BERSet(v1);

			SecretKeySpec spec = new SecretKeySpec(keyBytes, CipherAlgorithm);
			// CipherAlgorithm is used directly as the transformation prefix, so each accepted name
			// must also be a cipher name known to the provider; DESEDE gives
			// DESEDE/CBC/PKCS5Padding with a 24-byte key and an 8-byte IV.
			Cipher cipher = Cipher.getInstance(CipherAlgorithm + "/CBC/PKCS5Padding", "Eldelor");
			cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(ivBytes));
			byte[] encryptedBytes = cipher.doFinal(plainBytes);
			AlgorithmIdentifier contentEncryptionAlgorithm = null;
			// The IV travels as an OCTET STRING in the algorithm parameters, which is where the
			// decrypting helpers read it back; the OID mapping here matches the one they use for
			// decryption.
			if(CipherAlgorithm.equals("DES"))
				contentEncryptionAlgorithm = new AlgorithmIdentifier(OIWObjectIdentifiers.desCBC, new DEROctetString(ivBytes));
			else if(CipherAlgorithm.equals("SEED"))
				contentEncryptionAlgorithm = new AlgorithmIdentifier(KISAObjectIdentifiers.seedCBC, new DEROctetString(ivBytes));
			else if(CipherAlgorithm.equals("DESEDE"))
				contentEncryptionAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.des_EDE3_CBC, new DEROctetString(ivBytes));
			else if(CipherAlgorithm.equals("ARIA"))
				contentEncryptionAlgorithm = new AlgorithmIdentifier(KISAObjectIdentifiers.ariaCBC, new DEROctetString(ivBytes));
			else
			{
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException("(EldeLor) envelopedData's CipherAlgorithm is not defined, "
							+ CipherAlgorithm);
			}


			EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo(
					CMSObjectIdentifiers.data,
					contentEncryptionAlgorithm,
					new DEROctetString(encryptedBytes));

			// Originator info and unprotected attributes are both left out.
			EnvelopedData envelopedData = new EnvelopedData(
					(OriginatorInfo)null, 		// Nullable Type .
					recipientInfos,
					encryptedContentInfo,
					(ASN1Set)null);				// Nullable Type .

			ContentInfo contentInfo = new ContentInfo(
					CMSObjectIdentifiers.envelopedData, envelopedData);
			return contentInfo.getDEREncoded();

		}
		catch (Exception e)
		{
			// A generic error code is set only if no more specific code was set earlier, and every
			// failure, including cipher and token errors, is wrapped in PKCS7Exception.
			if (JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("60013");

			throw new PKCS7Exception("(EldeLor) PKCS7 : envelopedData's generate Error    " + e.toString());
		}
	}

	/**
	 * Decrypts or verifies PKCS#7 enveloped, signed and signed-and-enveloped data.
	 * Plain data and encrypted data give null.
	 */
	public byte[] verifyPkcs7Data(byte[] pkcs7Data)
		throws PKCS7Exception
	{
		// Dispatches on the outer content type: id-data and encryptedData give null, enveloped and
		// signed-and-enveloped data are opened with the token keys, and any other type throws.
		byte[] result = null;
		ASN1ObjectIdentifier 	type = null; // contentInfo content type
		DEREncodable content = null;	// contentInfo content

		try
		{
			// Only the first ASN.1 object in pkcs7Data is read; an IOException while decoding is
			// reported as PKCS7Exception without setting an error code.
			ASN1InputStream instream = new ASN1InputStream(pkcs7Data);

			ContentInfo contentInfo = ContentInfo.getInstance(instream.readObject());

			type = contentInfo.getContentType();
			content = contentInfo.getContent();

		} catch (IOException ex1)
			{
			throw new PKCS7Exception("(EldeLor) verifyPKCS7 : ContentInfo decode error     " + ex1.toString());
			}

		try
		{
			// Signed data is handed to the library verifier as the whole original byte array
			// rather than the parsed content, while the other branches work on the parsed content.
			if (type.equals(CMSObjectIdentifiers.data)
					|| type.equals(CMSObjectIdentifiers.encryptedData))
				result = null;
			else if (type.equals(CMSObjectIdentifiers.envelopedData))
				result = _decryptEnvelopedData(content);

			else if (type.equals(CMSObjectIdentifiers.signedData))
				result = eldelor.jce.provider.pkcs.PKCS7.verifyPKCS7(new ByteArrayInputStream(pkcs7Data), null, null, null);
			else if (type.equals(CMSObjectIdentifiers.signedAndEnvelopedData))
				result = _verifySignedAndEnvelopedData(content);
			else
			{
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException("(EldeLor) verifyPKCS7's data type is error" + type.toString());
			}

		}
		catch (Exception e)
		{
			// Every failure from the branches, including PKCS7Exception from the helpers, is
			// wrapped once more here, with a generic code unless a specific one was set.
			if (JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("60012");
			throw new PKCS7Exception("(EldeLor) PKCS7 : verifyPKCS7's Verify Error    " + e.toString());
		}

		return result;
	}

	/**
	 * Finds the recipient entry for the selected encryption certificate, unwraps the content key
	 * on the token and decrypts the content in software with the cipher its OID names.
	 */
	private byte[] _decryptEnvelopedData(DEREncodable content)
			throws PKCS7Exception, OIDNotFoundException, Exception
	{
		EnvelopedData envelopedData = EnvelopedData.getInstance(ASN1Sequence.getInstance(content));

		ASN1Set recipientInfos = envelopedData.getRecipientInfos();
		Enumeration enu = recipientInfos.getObjects();
		// The next lines read selectedEncKeyAndCertificate without a check, so opening enveloped
		// data requires setEncKeyAndCertificate first.
		RecipientInfo rf = null;

		KeyTransRecipientInfo keyTransReciep = null;

		// Find the recipient entry matching the selected encryption certificate
		X509PublicKeyCertificate certObject = selectedEncKeyAndCertificate.getCertificate();
		Certificate recipientCert = PKCS11Util.byteArraytoX509Certificate(certObject.
																getValue().getByteArrayValue());
		boolean validrecip = false;

		// The first key-transport entry whose serial number equals the certificate's and whose
		// issuer name matches it case-insensitively after DN.getAltDN is chosen; tagged entries
		// are skipped.
		while(enu.hasMoreElements())
		{
			ASN1Encodable o = (ASN1Encodable) enu.nextElement();

			rf = RecipientInfo.getInstance(o);
			if(rf.isTagged())continue;

			// Untagged entries are taken as key-transport entries whose recipient identifier is an
			// issuer and serial number.
			keyTransReciep = (KeyTransRecipientInfo)rf.getInfo();
			IssuerAndSerialNumber issuerAndSerial = (IssuerAndSerialNumber)keyTransReciep.getRecipientIdentifier().getId();
			RDN[] rdn = issuerAndSerial.getName().getRDNs();

			X509CertificateObject x509Cert = (X509CertificateObject)recipientCert;
			if(x509Cert.getSerialNumber().equals(issuerAndSerial.getSerialNumber().getValue())
				&& x509Cert.getIssuerDN().getName().equalsIgnoreCase(DN.getAltDN(rdn) ) )
			{
				validrecip = true;
				break;
			}
		}

		// rf is the last entry examined, so when nothing matched and that entry was tagged, the
		// error names the unsupported choice rather than an invalid recipient.
		if(rf.isTagged())
			throw new PKCS7Exception("(EldeLor) getEnvelopedData() : unsupported recipient Info choice tag");

		if( !validrecip )
			throw new PKCS7Exception("(EldeLor) getEnvelopedData() : Invalid Recipient");
		byte[] encryptedsessionKey  = keyTransReciep.getEncryptedKey().getOctets();

		if (encryptedsessionKey == null)
		{
			JCEUtil.setErrorcode("30034");
			throw new PKCS7Exception("(EldeLor) getEnvelopedData's encryptedkey is null");
		}

		byte[] decryptedKey = null;
		try {

			// The key encryption OID selects PKCS#1 v1.5 or OAEP on the token, and any other OID
			// falls back to RSA_PKCS; a failing init or decrypt becomes PKCS7Exception carrying
			// the cause's message.
			Mechanism mechanism = Mechanism.RSA_PKCS;
			ASN1ObjectIdentifier rsaOid = keyTransReciep.getKeyEncryptionAlgorithm().getAlgorithm();
			if(rsaOid.equals(PKCSObjectIdentifiers.rsaEncryption)){
				mechanism = Mechanism.RSA_PKCS;
			}else if(rsaOid.equals(PKCSObjectIdentifiers.id_RSAES_OAEP)){
				 mechanism = Mechanism.RSA_PKCS_OAEP;
			}
			session.decryptInit(mechanism, selectedEncKeyAndCertificate.getPrivateKey());
			decryptedKey = session.decrypt(encryptedsessionKey);

		} catch (Exception e) {
			throw new PKCS7Exception("(EldeLor) getEnvelopedData's Sessionkey decrypt " +  e.getMessage());
		}

		// Decrypt the content with the recovered session key
		EncryptedContentInfo encryptedContentInfo = envelopedData.getEncryptedContentInfo();
		AlgorithmIdentifier encrypAlg = encryptedContentInfo.getContentEncryptionAlgorithm();
		ASN1ObjectIdentifier encrypAlgOid = encrypAlg.getAlgorithm();

		Cipher cipher = null;
		SecretKey secretKey = null;
		byte[] decryptedByte = null;
		byte[] ivBytes = null;

		try {

			SecretKeySpec spec = null;
			// The content cipher follows the content-encryption OID with the same mapping the
			// builders write: DES, SEED, DESEDE and ARIA, all CBC with PKCS5 padding.
			if(encrypAlgOid.equals(OIWObjectIdentifiers.desCBC))
			{
				cipher	= Cipher.getInstance("DES/CBC/PKCS5Padding", "Eldelor");
				spec = new SecretKeySpec(decryptedKey, "DES");
			}
			else if(encrypAlgOid.equals(KISAObjectIdentifiers.seedCBC))
			{
				cipher	= Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
				spec = new SecretKeySpec(decryptedKey, "SEED");
			}
			else if(encrypAlgOid.equals(PKCSObjectIdentifiers.des_EDE3_CBC))
			{
				cipher	= Cipher.getInstance("DESEDE/CBC/PKCS5Padding", "Eldelor");
				spec = new SecretKeySpec(decryptedKey, "DESEDE");
			}
			else if(encrypAlgOid.equals(KISAObjectIdentifiers.ariaCBC))
			{
				cipher = Cipher.getInstance("ARIA/CBC/PKCS5Padding", "Eldelor");
				spec = new SecretKeySpec(decryptedKey, "ARIA");
			}
			else{
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException("(EldeLor)getEnvelopedData's CipherAlgorithm is not exist" + encrypAlgOid.toString());
			}


			// Fall back to a fixed IV when the parameters carry none
			try{
				// The IV comes from the algorithm parameters as an OCTET STRING; if reading it
				// fails, a fixed 16-byte value is used instead, whose length matches the SEED and
				// ARIA block size.
				ivBytes =  ASN1OctetString.getInstance(encrypAlg.getParameters()).getOctets();

			}catch(Exception e){
				ivBytes = "0123456789012345".getBytes();
			}

			byte[] encryptedByte  = encryptedContentInfo.getEncryptedContent().getOctets();
			cipher.init(Cipher.DECRYPT_MODE,  spec, new IvParameterSpec(ivBytes));
			// doFinal also strips the PKCS5 padding, so a wrong key usually shows up here as a
			// padding failure.
			decryptedByte = cipher.doFinal(encryptedByte);

		} catch (Exception exc) {
			throw new PKCS7Exception("(EldeLor) getEnvelopedData's Decrypt encryptedcont " + exc.getMessage());
		}

		return decryptedByte;

	}
	/**
	 * Decrypts the content as _decryptEnvelopedData does, then checks the first signer's signature
	 * with the certificate carried in the message, and returns the decrypted content only when
	 * that check passes.
	 */
	private byte[] _verifySignedAndEnvelopedData(DEREncodable content)
			throws PKCS7Exception
	{

		SignedAndEnveloped signedAndEnvelopedData= SignedAndEnveloped.getInstance(content);

		Cipher cipher = null;
		SecretKey secretKey = null;
		byte[] ivBytes = null;
		byte[] decryptedByte = null;

		SecretKeySpec spec = null;
		try {

			RecipientInfo rf = null;
			boolean validrecip = false;
			KeyTransRecipientInfo keyTransReciep = null;

			ASN1Set recipientInfos = signedAndEnvelopedData.getRecipientInfos();
			Enumeration enu = recipientInfos.getObjects();
			X509PublicKeyCertificate certObject = selectedEncKeyAndCertificate.getCertificate();
			Certificate recipientCert = PKCS11Util.byteArraytoX509Certificate(certObject.
																	getValue().getByteArrayValue());

			// This do-while reads an element before testing, so at least one recipient entry is
			// needed; continue still goes to the hasMoreElements test.
			do
			{
				ASN1Encodable o = (ASN1Encodable) enu.nextElement();
				rf = RecipientInfo.getInstance(o);
				if(rf.isTagged())continue;

				keyTransReciep = (KeyTransRecipientInfo)rf.getInfo();
				IssuerAndSerialNumber issuerAndSerial = (IssuerAndSerialNumber)keyTransReciep.getRecipientIdentifier().getId();
				RDN[] rdn = issuerAndSerial.getName().getRDNs();

				X509CertificateObject x509Cert = (X509CertificateObject)recipientCert;
				if(x509Cert.getSerialNumber().equals(issuerAndSerial.getSerialNumber().getValue())
						&& x509Cert.getIssuerDN().getName().equalsIgnoreCase(DN.getAltDN(rdn) ) )
				{
					validrecip = true;
					break;
				}

			}while(enu.hasMoreElements());

			if(rf.isTagged())
				throw new PKCS7Exception("(EldeLor) getEnvelopedData() : unsupported recipient Info choice tag");

			if( !validrecip )
				throw new PKCS7Exception("(EldeLor) getEnvelopedData() : Invalid Recipient");
			byte[] encryptedsessionKey  = keyTransReciep.getEncryptedKey().getOctets();

			if (encryptedsessionKey == null)
			{
				JCEUtil.setErrorcode("30034");
				throw new PKCS7Exception("(EldeLor) getEnvelopedData's encryptedkey is null");
			}

			byte[] decryptedKey = null;
			try {

				// Always unwraps with RSA_PKCS, whatever key encryption OID the recipient entry
				// names.
				session.decryptInit(Mechanism.RSA_PKCS, selectedEncKeyAndCertificate.getPrivateKey());
				decryptedKey = session.decrypt(encryptedsessionKey);
			} catch (Exception e) {
				throw new PKCS7Exception("(EldeLor) getEnvelopedData's Sessionkey decrypt " +  e.getMessage());
			}

			// Decrypt the content with the recovered session key
			EncryptedContentInfo encryptedContentInfo = signedAndEnvelopedData.getEncryptedContentInfo();
			AlgorithmIdentifier encrypAlg = encryptedContentInfo.getContentEncryptionAlgorithm();
			ASN1ObjectIdentifier encrypAlgOid = encrypAlg.getAlgorithm();
			if(encrypAlgOid.equals(OIWObjectIdentifiers.desCBC))
			{
				cipher	= Cipher.getInstance("DES/CBC/PKCS5Padding", "Eldelor");
				spec = new SecretKeySpec(decryptedKey, "DES");

			}
			else if(encrypAlgOid.equals(KISAObjectIdentifiers.seedCBC))
			{
				cipher	= Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
				spec = new SecretKeySpec(decryptedKey, "SEED");

			}
			else if(encrypAlgOid.equals(PKCSObjectIdentifiers.des_EDE3_CBC))
			{
				cipher	= Cipher.getInstance("DESEDE/CBC/PKCS5Padding", "Eldelor");
				spec = new SecretKeySpec(decryptedKey, "DESEDE");

			}
			else if(encrypAlgOid.equals(KISAObjectIdentifiers.ariaCBC))
			{
				cipher = Cipher.getInstance("ARIA/CBC/PKCS5Padding", "Eldelor");
				spec = new SecretKeySpec(decryptedKey, "ARIA");
			}
			else{
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException("(EldeLor)getEnvelopedData's CipherAlgorithm is not exist" + encrypAlgOid.toString());
			}


			// Same IV rule as _decryptEnvelopedData: the parameters first, the fixed 16-byte value
			// as fallback.
			try{
				ivBytes =  ASN1OctetString.getInstance(encrypAlg.getParameters()).getOctets();
			}catch(Exception e){
				ivBytes = "0123456789012345".getBytes();
			}

			byte[] encryptedByte  = encryptedContentInfo.getEncryptedContent().getOctets();
			cipher.init(Cipher.DECRYPT_MODE,  spec, new IvParameterSpec(ivBytes));
			decryptedByte = cipher.doFinal(encryptedByte);


		} catch (Exception e) {
			// Decryption failures are logged and rethrown as PKCS7Exception carrying only the
			// cause's message.
			KCaseLogging.print(e);
			throw new PKCS7Exception("(EldeLor) SignedEnvelopedData's Decrypt encryptedcont " + e.getMessage());
		}

		try {
			// The signer certificate is taken from the message itself, not from the token, and
			// parsed through the provider's X.509 factory.
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "Eldelor");
			DEREncodable deren	= signedAndEnvelopedData.getCertificate();
			X509CertificateObject x509SignCert = (X509CertificateObject)cf.generateCertificate(new ByteArrayInputStream(
					X509CertificateStructure.getInstance(deren).getEncoded()));

			if( x509SignCert==null )
			{
				JCEUtil.setErrorcode("60027");
				throw new CertException("(EldeLor) getSignedAndEnvelopedData : The SignedData doesn't have the field for signer's certificate.");
			}

			// Signer's signature value
			Enumeration enu = signedAndEnvelopedData.getSignerInfos().getObjects();
			SignerInfo signerInfo = null;
			byte[] signedValue = null;
			byte[] temp_signValue = null;

			byte[] oridata = null;	// data the signature is verified against
			// Only the first SignerInfo is examined; any further ones are ignored.
			if( enu != null && enu.hasMoreElements() ) //SignerInfo
			{
				DEREncodable derobj =(DEREncodable) enu.nextElement();
				signerInfo = SignerInfo.getInstance( derobj );

				byte[] encryptedSignValue = signerInfo.getEncryptedDigest().getOctets();

				// In this case the signature covers the decrypted content, which is the form
				// _generatePkcs7SignedAndEvelopedData produces.
				if( signerInfo.getAuthenticatedAttributes() == null ) // no authenticated attributes: signature is encrypted
				{

					oridata = new byte[decryptedByte.length];	//oridata has only orignal data
					oridata = decryptedByte;

					// The signature value is decrypted with the same key and IV as a separate CBC
					// message, matching its separate encryption in the builder.
					cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(ivBytes));
					signedValue = cipher.doFinal(encryptedSignValue);	// signed value
					temp_signValue = new byte[signedValue.length];
					temp_signValue = signedValue;
				}
				else	// authenticated attributes are what was signed
				{
					// With authenticated attributes the signature covers their DER encoding and is
					// used as stored, without decryption.
					oridata = new byte[signerInfo.getAuthenticatedAttributes().getDEREncoded().length];
					oridata = signerInfo.getAuthenticatedAttributes().getDEREncoded();

					temp_signValue = new byte[encryptedSignValue.length];
					temp_signValue = encryptedSignValue;
				}

			}

			// The Signature instance is built by the library from the SignerInfo's digest and
			// signature algorithm OIDs.
			Signature signer = PKCS7.getSignClassForSignedData(
														signerInfo.getDigestAlgorithm(),
														signerInfo.getDigestEncryptionAlgorithm());

			signer.initVerify(x509SignCert);
			signer.update(oridata);
			// A mismatch sets an error code and throws; the outer catch logs it and rethrows with
			// the message only.
			if( !signer.verify(temp_signValue) ) {
				JCEUtil.setErrorcode("80014");
				throw new PKCS7Exception("(EldeLor) getSignedData's signvalue is different, DigestAlgorithm : "+signerInfo.getDigestAlgorithm().getAlgorithm()+
						", SignAlgorithm : "+signerInfo.getDigestEncryptionAlgorithm().getAlgorithm());
			}
			return decryptedByte;

		} catch (Exception exc) {
			KCaseLogging.print(exc);
			throw new PKCS7Exception(exc.getMessage());
		}
	}

	/*
	 * Sign + Enveloped (By Sign Certificate)
	 */
	public byte[] generatePkcs7SignedAndEvelopedData(byte[] message, String CipherAlgorithm, String MDAlgorithm)
			throws PKCS7Exception, OIDNotFoundException
	{
		// Mode 3 sets both bits: the token signing key signs, and the token encryption certificate
		// is the only recipient because envCerts is null.
		return _generatePkcs7SignedAndEvelopedData(
															3,
															message,
															null,
															null,
															null,
															CipherAlgorithm,
															MDAlgorithm);
	}

	/*
	 * Sign (By Sign Certificate) + Enveloped (By External Certificate)
	 */
	public byte[] generatePkcs7SignedAndEvelopedData(byte[] message,
																		 Certificate[] envCerts,
																		 String CipherAlgorithm,
																		 String MDAlgorithm)
			throws PKCS7Exception, OIDNotFoundException
	{
		// Mode TOKEN_SIGN (1): the token key signs and only the given envCerts are recipients,
		// each wrapped in software with its own RSA public key; the token encryption certificate
		// is not added.
		return _generatePkcs7SignedAndEvelopedData(
															TOKEN_SIGN,
															message,
															envCerts,
															null,
															null,
															CipherAlgorithm,
															MDAlgorithm);
	}

	/*
	 * Sign (By External Certificate) + Enveloped (By Sign Certificate)
	 */
	public byte[] generatePkcs7SignedAndEvelopedData(byte[] message,
																		 Certificate[] signCerts,
																		 java.security.PrivateKey signKey,
																		 String CipherAlgorithm,
																		 String MDAlgorithm)
			throws PKCS7Exception, OIDNotFoundException
	{
		// Mode TOKEN_ENC (2): signKey signs in software under signCerts[0], and the token
		// encryption certificate is the only recipient, wrapped on the token; the signing
		// selection must still be set because the shared builder checks it.
		return _generatePkcs7SignedAndEvelopedData(
															TOKEN_ENC,
															message,
															null,
															signCerts,
															signKey,
															CipherAlgorithm,
															MDAlgorithm);
	}

	/*
	 * mode bit 1: sign with the token key, otherwise with signKey/signCerts[0].
	 * mode bit 2: the token encryption certificate is a recipient as well as envCerts.
	 */
	private byte[] _generatePkcs7SignedAndEvelopedData(
			int mode,
			byte[] message,
			Certificate[] envCerts,
			Certificate[] signCerts,
			java.security.PrivateKey signKey,
			String CipherAlgorithm,
			String MDAlgorithm)
			throws OIDNotFoundException, PKCS7Exception
	{

		// The signing selection is required in every mode, including mode 2, which signs with the
		// external key.
		if (selectedSignKeyAndCertificate == null)
		{
			throw new NullPointerException("Certificate has not been selected.");
		}

		int keyLen = 0;
		int ivLen = 0;
		// Same key and IV sizes as generatePkcs7EnvelopedData, but an unknown name throws
		// OIDNotFoundException directly, because this check sits outside the try below.
		if(CipherAlgorithm.equals("DES"))
		{
			keyLen = 8;
			ivLen = 8;
		}
		else if(CipherAlgorithm.equals("SEED"))
		{
			keyLen = 16;
			ivLen = 16;
		}
		else if(CipherAlgorithm.equals("DESEDE"))
		{
			keyLen = 24;
			ivLen = 8;
		}
		else if(CipherAlgorithm.equals("ARIA"))
		{
			keyLen = 16;
			ivLen = 16;
		}
		else
		{
			JCEUtil.setErrorcode("60004");
			throw new OIDNotFoundException("(EldeLor) signedAndEnvelopedData : Cipher Algorithm is not defined : "
					+ CipherAlgorithm);
		}

		// Session key generation
		try
		{
			byte[] keyBytes = new byte[keyLen];
			byte[] ivBytes = new byte[ivLen];

			SecureRandom random = new SecureRandom();
			// One random content key and IV serve both the content and, further below, the
			// encryption of the signature value.
			random.nextBytes(keyBytes);
			random.nextBytes(ivBytes);

			X509CertificateObject[] recipentCerts
					= null;

			// A null envCerts counts as zero external recipients.
			int envCertsLength;
			if (envCerts != null)
				envCertsLength = envCerts.length;
			else
				envCertsLength = 0;

			// With bit 2 the array gets one extra slot at the end for the token certificate; for
			// mode 3 with no envCerts the length is 0 + 1 = 1 and index 0 holds the token
			// certificate. With only bit 1, envCerts alone fill it.
			if ((mode & 2) == 2)	//TOKEN_ENC
			{
				// Token encryption certificate as the last recipient
				recipentCerts = new X509CertificateObject[envCertsLength + 1];
				X509PublicKeyCertificate certObject = selectedEncKeyAndCertificate.getCertificate();
				X509CertificateObject tokenCert = (X509CertificateObject)PKCS11Util.byteArraytoX509Certificate(certObject.
						getValue().getByteArrayValue());
				recipentCerts[envCertsLength] = tokenCert;
			} else if ((mode & 1) == 1)	//TOKEN_SIGN
			{
				recipentCerts = new X509CertificateObject[envCertsLength];
			}
			//Add By External Certificate
			for (int i = 0; i < envCertsLength; i++)
			{
				// Each external certificate must be the library's X509CertificateObject for this
				// cast.
				recipentCerts[i] = (X509CertificateObject) envCerts[i];
			}

			ASN1EncodableVector v1 = new ASN1EncodableVector();
			for (int i = 0; i < recipentCerts.length; i++)
			{
				IssuerAndSerialNumber issuerAndSerial = new IssuerAndSerialNumber(recipentCerts[i].getIssuerDnName(),recipentCerts[i].getSerialNumber());
				RecipientIdentifier	rid	= new RecipientIdentifier(issuerAndSerial);
				AlgorithmIdentifier keyAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption);

				byte[] enKeys = null;
				// With bit 2, only the last entry, the token certificate, is wrapped on the token
				// through generateEncryptedData, and the overloads that set bit 2 pass null
				// envCerts; without bit 2 each certificate's public key wraps the content key in
				// software with RSA.
				if ((mode & 2) == 2)
				{
					if (i == (recipentCerts.length - 1))
						enKeys = generateEncryptedData(keyBytes);// encrypted on the token
				}
				else
				{
					Cipher cipher = Cipher.getInstance("RSA", "Eldelor");
					cipher.init(Cipher.ENCRYPT_MODE, recipentCerts[i]);
					enKeys = cipher.doFinal(keyBytes);
				}

				DEROctetString encryptedKey = new DEROctetString(enKeys);
				KeyTransRecipientInfo keyTransRecip = new KeyTransRecipientInfo(rid, keyAlgorithm, encryptedKey);
				RecipientInfo recipientInfo = new RecipientInfo(keyTransRecip);
				v1.add(recipientInfo);
			}
			ASN1Set recipientInfos = new BERSet(v1);

			SecretKeySpec spec = new SecretKeySpec(keyBytes, CipherAlgorithm);

			// The content is encrypted in software with CipherAlgorithm in CBC mode with PKCS5
			// padding.
			Cipher cipher = Cipher.getInstance(CipherAlgorithm + "/CBC/PKCS5Padding", "Eldelor");
			cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(ivBytes));
			byte[] encryptedBytes = cipher.doFinal(message);

			AlgorithmIdentifier contentEncryptionAlgorithm = null;
			if(CipherAlgorithm.equals("DES"))
				contentEncryptionAlgorithm = new AlgorithmIdentifier(OIWObjectIdentifiers.desCBC, new DEROctetString(ivBytes));
			else if(CipherAlgorithm.equals("SEED"))
				contentEncryptionAlgorithm = new AlgorithmIdentifier(KISAObjectIdentifiers.seedCBC, new DEROctetString(ivBytes));
			else if(CipherAlgorithm.equals("DESEDE"))
				contentEncryptionAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.des_EDE3_CBC, new DEROctetString(ivBytes));
			else if(CipherAlgorithm.equals("ARIA"))
				contentEncryptionAlgorithm = new AlgorithmIdentifier(KISAObjectIdentifiers.ariaCBC, new DEROctetString(ivBytes));
			else
			{
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException("(EldeLor) envelopedData's CipherAlgorithm is not defined, "
							+ CipherAlgorithm);
			}

			EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo(
					CMSObjectIdentifiers.data,
					contentEncryptionAlgorithm,
					new DEROctetString(encryptedBytes));

			// Generate SignData
			byte[] signedValue = null;
			Mechanism signMechanism = null;
			AlgorithmIdentifier digestAlgIdentifier = null;
			AlgorithmIdentifier sigAlgIdentifier = null;
			DigestInfo digestInfo = null;
			MessageDigest messageDigest = null;

			// Same digest mapping as generatePkcs7SignedData; an unknown name fails here after the
			// content key was already wrapped, and the catch below turns it into PKCS7Exception.
			if (MDAlgorithm.equals("SHA1"))
			{
				if(tokenDriverName.contains("MGhsm"))
					signMechanism = Mechanism.SHA1_RSA_PKCS;
				else
					signMechanism = Mechanism.RSA_PKCS;
				digestAlgIdentifier = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);
				sigAlgIdentifier = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption);
				messageDigest = MessageDigest.getInstance("SHA1", "Eldelor");
			}
			else if (MDAlgorithm.equals("SHA256"))
			{
				if(tokenDriverName.contains("MGhsm"))
					signMechanism = Mechanism.SHA256_RSA_PKCS;
				else
					signMechanism = Mechanism.RSA_PKCS;
				digestAlgIdentifier = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
				sigAlgIdentifier = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption);
				messageDigest = MessageDigest.getInstance("SHA256", "Eldelor");
			}
			else
			{
				JCEUtil.setErrorcode("60003");
				throw new OIDNotFoundException("(EldeLor) signedData's MD algorithm is not defined : "
						+ MDAlgorithm);
			}

			X509CertificateObject x509SignCert;

			// Bit 1 signs with the token key exactly as generateSignedValue does; otherwise
			// signKey signs in software with SHA1WITHRSA or SHA256WITHRSA, chosen from the digest
			// OID.
			if ((mode & 1) == 1)
			{
				// Sign with the token key
				PrivateKey selectedSignatureKey = (PrivateKey) selectedSignKeyAndCertificate.
																			getPrivateKey();

				session.signInit(signMechanism, selectedSignatureKey);

				if(tokenDriverName.contains("MGhsm"))
					signedValue = session.sign(message);
				else
				{
					digestInfo = new DigestInfo(digestAlgIdentifier,messageDigest.digest(message));
					signedValue = session.sign(digestInfo.getEncoded());
				}
				X509Certificate signCert = PKCS11Util.byteArraytoX509Certificate(
						selectedSignKeyAndCertificate.getCertificate().getValue().getByteArrayValue());
				x509SignCert = (X509CertificateObject)signCert;
			} else
			{
				// Sign with the external key
				String signAlgo = "";

				if(digestAlgIdentifier.getAlgorithm().equals(OIWObjectIdentifiers.idSHA1)){
					signAlgo = "SHA1WITHRSA";
				}else if(digestAlgIdentifier.getAlgorithm().equals(NISTObjectIdentifiers.id_sha256)){
					signAlgo = "SHA256WITHRSA";
				}
				Signature signature = Signature.getInstance(signAlgo, "Eldelor");
				signature.initSign(signKey);
				signature.update(message);
				signedValue = signature.sign();

				// The first entry of signCerts names the external signer; any further entries are
				// not used.
				x509SignCert = (X509CertificateObject)signCerts[0];
			}
			// The signature value is encrypted with the session key
			cipher	= Cipher.getInstance(CipherAlgorithm + "/CBC/PKCS5Padding", "Eldelor");
			// A fresh init with the same key and IV, which _verifySignedAndEnvelopedData repeats
			// when it decrypts the signature.
			cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(ivBytes));
			byte[] encryptedSigendValue = cipher.doFinal(signedValue);

			X509CertificateStructure userCert = x509SignCert.getCertificate();

			// Issuer and serial number come from the certificate structure of whichever signer was
			// used.
			IssuerAndSerialNumber issuerAndSerial = new IssuerAndSerialNumber(userCert.getIssuer(), userCert.getSerialNumber().getValue());

			SignerIdentifier	sid	= new SignerIdentifier(issuerAndSerial);
			// No authenticated attributes are added, so the encrypted signature covers the plain
			// message and the verifier must decrypt it first.
			SignerInfo sInfo = new SignerInfo(
					sid,
					digestAlgIdentifier,
					null,
					sigAlgIdentifier,
					new DEROctetString(encryptedSigendValue),
					null);

			ASN1EncodableVector v2 = new ASN1EncodableVector();
			v2.add(sInfo);
			ASN1Set signerInfos = new BERSet(v2);

			// The certificate set holds only the signer certificate, and the encrypted content is
			// typed as id-data.
			SignedAndEnveloped signedEnveloped = new SignedAndEnveloped(
								recipientInfos,
								new BERSet(digestAlgIdentifier),
								encryptedContentInfo,
								new BERSet(userCert),
								(ASN1Set)signerInfos);

			ContentInfo contentInfo = new ContentInfo(
					CMSObjectIdentifiers.signedAndEnvelopedData, signedEnveloped);

			return contentInfo.getDEREncoded();
		}
		catch (Exception e)
		{
			// Failures in key wrapping, encryption, signing or encoding are wrapped in
			// PKCS7Exception, with a generic code set only if none was set before.
			if (JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("60013");
			throw new PKCS7Exception("(EldeLor) PKCS7 : signedAndEnvelopedData's Generate error    " + e.toString());
		}
	}

}
