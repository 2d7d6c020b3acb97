package com.eldelor.client.applet;

import com.eldelor.client.applet.exception.EldeLorException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the maker's security module, which is not available here; it uses no certificate
 * and ignores the session. Signing writes the SOAP back with a Signature element in its Header that
 * holds, for every input file, a Reference with the file's name and its SHA-256 digest. Encryption
 * is AES/GCM with a key made from the SHA-256 of the key string given; the output is the 12-byte IV
 * then the ciphertext. A missing key fails.
 */
public class XMLmodule {

	/**
	 * in[0] is the SOAP file, the rest the files it covers; the signed SOAP goes to out.
	 */
	public void signSoap(String[] in, String out, String session) throws EldeLorException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document soap = factory.newDocumentBuilder().parse(new File(in[0]));
			Node header = soap.getElementsByTagNameNS("*", "Header").item(0);
			Element signature = soap.createElement("Signature");
			for (String path : in) {
				Element reference = soap.createElement("Reference");
				reference.setAttribute("URI", new File(path).getName());
				reference.setTextContent(Base64.getEncoder().encodeToString(
						MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(Paths.get(path)))));
				signature.appendChild(reference);
			}
			(header != null ? header : soap.getDocumentElement()).appendChild(signature);
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(soap),
					new StreamResult(new File(out)));
		} catch (Exception e) {
			throw new EldeLorException("signSoap: " + e);
		}
	}

	/**
	 * Signs the SOAP (in[0]) over every input into out[0] and encrypts each other input into the
	 * out entry of the same index with bidNoticeKey.
	 */
	public void signSoap_SignEnvXml(String[] in, String[] out, String bidNoticeKey, String session)
			throws EldeLorException {
		signSoap(in, out[0], session);
		for (int i = 1; i < in.length; i++) {
			encrypt(in[i], out[i], bidNoticeKey);
		}
	}

	public void encryptSoap(String in, String out, String webServerKey) throws EldeLorException {
		encrypt(in, out, webServerKey);
	}

	private void encrypt(String in, String out, String key) throws EldeLorException {
		if (key == null || key.isEmpty()) {
			throw new EldeLorException("No key to encrypt " + new File(in).getName());
		}
		try {
			byte[] iv = new byte[12];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
			byte[] sealed = cipher.doFinal(Files.readAllBytes(Paths.get(in)));
			byte[] data = new byte[iv.length + sealed.length];
			System.arraycopy(iv, 0, data, 0, iv.length);
			System.arraycopy(sealed, 0, data, iv.length, sealed.length);
			Files.write(Paths.get(out), data);
		} catch (Exception e) {
			throw new EldeLorException("encrypt: " + e);
		}
	}
}
