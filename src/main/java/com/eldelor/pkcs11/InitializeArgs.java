package com.eldelor.pkcs11;

/**
 * Arguments used when initializing the PKCS#11 module.
 */

public interface InitializeArgs {
    /**
     * Get the interface to the callbacks for locking mutices.
     */
    public MutexHandler getMutexHandler();
    /**
     * Returns if the library should not create threads.
     */
    public boolean isLibraryCantCreateOsThreads();
    /**
     * Returns true if the operating system's threading primitives can
     * be used.
     */
    public boolean isOsLockingOk();
    /**
     * Reserved.
     */
    public Object getReserved();
}
