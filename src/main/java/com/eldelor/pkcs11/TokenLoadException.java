package com.eldelor.pkcs11;

/**
 * PKCS11Token 로드 시의 예외,
 */
public class TokenLoadException extends Exception {
    /**
     * Thrown when loading a token fails.
     */
    public TokenLoadException() {}

    public TokenLoadException(String s) {
        super(s);
    }
}
