/*
 * Hands out Bouncy Castle RSA implementations directly, without looking them up through a
 * registered JCA provider: a key pair generator, and a key factory reached through the project's
 * KeyFactory interface. Key conversion errors are rethrown unchecked, so callers need no
 * InvalidKeySpecException handling.
 */
package de.garvovio.zkasecurity;

import org.bouncycastle.jcajce.provider.asymmetric.rsa.KeyFactorySpi;
import org.bouncycastle.jcajce.provider.asymmetric.rsa.KeyPairGeneratorSpi;

import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

// for wrapping RSA key pair generation and key conversion
public class DirectSecurity {

    /**
     * Gets RSA key pair generator
     * 
     * @return RSA key pair generator
     */
    public static KeyPairGenerator getRSAKeyPairGenerator() {
	return new KeyPairGeneratorSpi();
    }

    /**
     * Gets RSA-Keyfactory
     * 
     * @return RSA-KeyFactory
     */
    public static KeyFactory getRSAKeyFactory() {
	return new RSAKeyFactoryWrapper();
    }

    /**
     * Subclassing the Bouncy Castle SPI gives access to its protected engine methods. Each
     * interface method calls one of them and wraps InvalidKeySpecException in a RuntimeException.
     */
    private static class RSAKeyFactoryWrapper extends KeyFactorySpi implements
	    KeyFactory {

	@SuppressWarnings("unchecked")
	@Override
	public <T extends KeySpec> T getKeySpec(Key key, Class<T> keySpecClass) {
	    try {
		return (T) super.engineGetKeySpec(key, keySpecClass);
	    } catch (InvalidKeySpecException e) {
		throw new RuntimeException(e);
	    }
	}

	@Override
	public PrivateKey generatePrivate(KeySpec keySpec) {
	    try {
		return super.engineGeneratePrivate(keySpec);
	    } catch (InvalidKeySpecException e) {
		throw new RuntimeException(e);
	    }
	}

	@Override
	public PublicKey generatePublic(KeySpec keySpec) {
	    try {
		return super.engineGeneratePublic(keySpec);
	    } catch (InvalidKeySpecException e) {
		throw new RuntimeException(e);
	    }
	}
    }

}
