// Stands in for the maker's crypto library, whose key is not to be had. It encrypts with AES-GCM
// under a key made when it is first used, and gives the IV and cipher text as one Base64 token.
package com.solneno.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class CryptoLibrary
{
	private static SecretKey key;
	private static final SecureRandom RANDOM = new SecureRandom();

	public String encrypt(String plainText)
	{
		try
		{
			byte[] iv = new byte[12];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
			byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return Base64.getEncoder().encodeToString(out);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException("Encryption failed", e);
		}
	}

	private static synchronized SecretKey key() throws GeneralSecurityException
	{
		if (key == null)
		{
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128);
			key = generator.generateKey();
		}
		return key;
	}
}
