/*
 * Protects a byte array, typically a PKCS8 RSA private key, with a password and produces a
 * DER-encoded EncryptedPrivateKeyInfo blob. Encryption derives a 24-byte triple-DES key by PBKDF2
 * from the password and a random salt, then encrypts in padded CBC mode with a random IV. Salt,
 * iteration count and IV are recorded as PBES2 parameters, and decryption reads them back to
 * rebuild the same key. The store methods add private key conversion on top, and failures on the
 * way back surface as InvalidPasswordException.
 */
package de.garvovio.zkasecurity;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.EncryptionScheme;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

/**
 * Encrypted keystore, uses a password to encrypt (via PBE) a private key
 * (PKCS8-format).
 * 
 * 
 */
public class KeyStore {
    /**
     * Take encrypted byte array and convert it to a keypair
     * 
     * @param data
     * @param password
     * @return key pair of the decrypted private key and its public key
     * @throws InvalidPasswordException
     */
    public static KeyPair decryptStore(byte[] data, char[] password)
	    throws InvalidPasswordException {
	byte[] decryptData = decryptData(data, password);

	try {
	    PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(
		    decryptData);
	    KeyFactory keyFactory = DirectSecurity.getRSAKeyFactory();

	    // The cast assumes the decrypted key carries CRT fields, which is what lets the public
	    // exponent be read off it. A ClassCastException lands in the catch below.
	    RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) keyFactory
		    .generatePrivate(privateKeySpec);
	    // An RSA public key is only modulus and public exponent, so it can be rebuilt from the
	    // private key without storing it.
	    RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(
		    privateKey.getModulus(), privateKey.getPublicExponent());
	    PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

	    return new KeyPair(publicKey, privateKey);
	} catch (RuntimeException e) {
	    // A wrong password can still yield valid padding by chance; the garbage then fails PKCS8
	    // parsing, and that RuntimeException is reported as a password error too.
	    throw new InvalidPasswordException(e);
	}
    }

    /** 
     * Given an encrypted block and a password, return the decrypted data 
     *  (DER-encoded)
     * @param encryptedData 
     * @param password 
     * @return decrypted data
     * @throws InvalidPasswordException
     */
    public static byte[] decryptData(byte[] encryptedData, char[] password)
	    throws InvalidPasswordException {
	try {

	    PKCS5S2ParametersGenerator
		    keyGenerator = new PKCS5S2ParametersGenerator();
	    ASN1InputStream in = new ASN1InputStream(encryptedData);
	    EncryptedPrivateKeyInfo encryptPrivKeyInfo;
	    try {
		// The blob must hold one EncryptedPrivateKeyInfo as written by encryptData. The stream is
		// closed even if parsing fails.
		encryptPrivKeyInfo = EncryptedPrivateKeyInfo.getInstance(in
			.readObject());
	    } finally {
		in.close();
	    }
	    // The casts below expect the PBES2 layout built by PKCS8AlgorithmParameters: PBKDF2
	    // parameters for key derivation and a bare octet-string IV for the cipher.
	    PBES2Parameters alg = PBES2Parameters
		    .getInstance(encryptPrivKeyInfo.getEncryptionAlgorithm()
			    .getParameters());
	    PBKDF2Params func = (PBKDF2Params) alg.getKeyDerivationFunc()
		    .getParameters();
	    EncryptionScheme scheme = alg.getEncryptionScheme();
	    int iCount = func.getIterationCount().intValue();
	    byte[] salt = func.getSalt();
	    // Salt and iteration count come from the blob, so blobs written with values other than 8
	    // salt bytes and 2048 iterations still decrypt.
	    keyGenerator.init(PBEParametersGenerator.PKCS5PasswordToBytes(
		    password), salt, iCount);
	    byte[] iv = ((ASN1OctetString) scheme.getParameters())
		    .getOctets();
	    ParametersWithIV cipherParams = new ParametersWithIV(
		    keyGenerator.generateDerivedParameters(192), iv);

	    PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(
		    new CBCBlockCipher(new DESedeEngine()));

	    cipher.init(false, cipherParams);
	    byte[] encoded = encryptPrivKeyInfo.getEncryptedData();
	    // For decryption the padding length is unknown until doFinal, so the buffer is sized for
	    // the worst case and trimmed afterwards. For example, 7 plain bytes encrypt to 8, this
	    // buffer holds 8, doFinal strips one padding byte, offset ends at 7 and a 7-byte copy is
	    // returned.
	    byte[] data = new byte[cipher.getOutputSize(encoded.length)];

	    int offset = cipher.processBytes(encoded, 0, encoded.length, data, 0);
	    // doFinal checks and removes the padding; a bad pad, the usual result of a wrong password,
	    // throws InvalidCipherTextException.
	    offset += cipher.doFinal(data, offset);
	    if (offset < data.length) {
		byte[] temp = new byte[offset];
		System.arraycopy(data, 0, temp, 0, temp.length);
		return temp;
	    }
	    return data;
	} catch (Exception e) {
	    // Every failure, from malformed ASN.1 to bad padding, becomes InvalidPasswordException
	    // carrying the original message.
	    throw new InvalidPasswordException(e.getMessage());
	}
    }

    /**
     * Given a chunk of data and a password, create an encrypted blob
     * 
     * @param binaryData
     *            Input data
     * @param password
     *            Password
     * @return Encrypted data
     * @throws IOException
     * @throws InvalidPasswordException
     * 
     */
    public static byte[] encryptData(byte[] binaryData, char[] password)
	    throws IOException, InvalidPasswordException {
	try {
	    SecureRandom secRandom = new SecureRandom();

	    // Salt and IV are fresh on each call, so the same input gives different blobs. The 8-byte
	    // IV matches the triple-DES block size.
	    int saltLength = 8;

	    byte[] salt = new byte[saltLength];

	    byte[] iv = new byte[8];

	    secRandom.nextBytes(salt);
	    secRandom.nextBytes(iv);

	    PKCS5S2ParametersGenerator pGen = new PKCS5S2ParametersGenerator();

	    // This iteration count must agree with the value written into the algorithm parameters
	    // below, since decryption takes it from there.
	    pGen.init(PBEParametersGenerator.PKCS5PasswordToBytes(password),
		    salt, 2048);

	    CipherParameters cipherParams = pGen.generateDerivedParameters(192);

	    cipherParams = new ParametersWithIV(cipherParams, iv);

	    PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(
		    new CBCBlockCipher(new DESedeEngine()));

	    cipher.init(true, cipherParams);
	    // With padding, the encryption output size is exact and always adds at least one padding
	    // byte: 7 bytes become 8, 8 become 16. The array is therefore filled completely, and
	    // doFinal's count is not needed.
	    byte[] encrypted = new byte[cipher.getOutputSize(binaryData.length)];
	    int outlen = cipher.processBytes(binaryData, 0, binaryData.length,
		    encrypted, 0);
	    cipher.doFinal(encrypted, outlen);

	    EncryptedPrivateKeyInfo encryptedPrivateKeyInfo = new EncryptedPrivateKeyInfo(
		    new PKCS8AlgorithmParameters(salt, 2048, iv), encrypted);
	    ByteArrayOutputStream keySpecOut = new ByteArrayOutputStream();
	    ASN1OutputStream outStream = ASN1OutputStream.create(keySpecOut,
		    ASN1Encoding.DER);

	    outStream.writeObject(encryptedPrivateKeyInfo.toASN1Primitive());
	    outStream.close();
	    return keySpecOut.toByteArray();
	} catch (InvalidCipherTextException e) {
	    throw new InvalidPasswordException(e.getMessage());
	} catch (RuntimeException e) {
	    throw new InvalidPasswordException(e);
	}

    }

    /**
     * Given a private key, encrypt it (using PBE/DES3)
     * 
     * @param privateKey
     * @param password
     * @return encrypted private key
     */
    public static byte[] encryptStore(PrivateKey privateKey, char[] password) {
	try {
	    // getKeySpec yields the key's PKCS8 DER encoding, which decryptStore later parses back
	    // with PKCS8EncodedKeySpec.
	    byte[] pkcs8Encoded = DirectSecurity.getRSAKeyFactory()
		    .getKeySpec(privateKey, PKCS8EncodedKeySpec.class)
		    .getEncoded();
	    return encryptData(pkcs8Encoded, password);
	} catch (Exception e) {
	    // Any failure, including a key the RSA factory cannot convert, is rethrown unchecked, so
	    // this method declares no exceptions.
	    throw new RuntimeException("Weird security setup", e);
	}
    }

    private static class PKCS8AlgorithmParameters extends AlgorithmIdentifier {
	public PKCS8AlgorithmParameters(byte[] salt, int iterations, byte[] iv) {
	    super(PKCSObjectIdentifiers.id_PBES2,
		    PKCS8AlgorithmParameters.getDERObject(salt, iterations, iv));
	}

	/**
	 * Produces SEQUENCE { SEQUENCE { PBKDF2 OID, SEQUENCE { salt, iterations } }, SEQUENCE {
	 * DES-EDE3-CBC OID, iv } }. No PRF is written and decryptData reads none, so both sides rely
	 * on the generator's default digest.
	 */
	public static DERSequence getDERObject(byte[] salt, int iterations,
		byte[] iv) {
	    ASN1EncodableVector algo = new ASN1EncodableVector();
	    ASN1EncodableVector keyDerivationdAlgoParams = new ASN1EncodableVector();
	    ASN1EncodableVector decryptionAlgoParams = new ASN1EncodableVector();
	    ASN1EncodableVector derivationFunc = new ASN1EncodableVector();

	    keyDerivationdAlgoParams.add(PKCSObjectIdentifiers.id_PBKDF2);

	    derivationFunc.add(new DEROctetString(salt));
	    derivationFunc.add(new ASN1Integer(iterations));
	    keyDerivationdAlgoParams.add(new DERSequence(derivationFunc));
	    algo.add(new DERSequence(keyDerivationdAlgoParams));
	    
	    decryptionAlgoParams.add(PKCSObjectIdentifiers.des_EDE3_CBC);
	    decryptionAlgoParams.add(new DEROctetString(iv));
	    algo.add(new DERSequence(decryptionAlgoParams));	    
	    
	    return new DERSequence(algo);
	}
    }

    /**
     * Round-trips a short string through encryptData and decryptData with a fixed passphrase and
     * prints whether the result equals the input.
     */
    public static void main(String[] args) throws IOException,
	    InvalidPasswordException {
	char[] passphrase = "geheim".toCharArray();

	byte[] cleartext = "my data".getBytes();
	byte[] cipherText = encryptData(cleartext, passphrase);
	byte[] decryptedText = decryptData(cipherText, passphrase);
	System.out.println("Equal: " + Arrays.equals(cleartext, decryptedText));
    }

}
