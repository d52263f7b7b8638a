package de.garvovio.zkasecurity;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;

/**
 * Key factory
 */
public interface KeyFactory {
    /**
     * Returns specification of key
     * 
     * @param key
     * @param keySpecClass
     * @return key specification of the requested class
     */
    public <T extends KeySpec> T getKeySpec(Key key, Class<T> keySpecClass);

    /**
     * Generates private key based on a keyspec
     * 
     * @param keySpec
     * @return private key
     */
    public PrivateKey generatePrivate(KeySpec keySpec);

    /**
     * Generates public key based on a keyspec
     * 
     * @param keySpec
     * @return public key
     */
    public PublicKey generatePublic(KeySpec keySpec);
}
