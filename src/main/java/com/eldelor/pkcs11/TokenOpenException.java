package com.eldelor.pkcs11;

/**
 * PKCS11Token open 로드 시의 예외,
 */
public class TokenOpenException extends Exception {
    /**
     * Thrown when opening a token fails.
     */
    public TokenOpenException() {}

    public TokenOpenException(String s) {
        super(s);
    }
}
