/*
 * Tests GameDataCrypto.decryptFile and provides encrypt, which MainActivityTest also uses to build
 * encrypted game data. The cipher XORs each byte with the 16-byte MD5 of the package name,
 * repeating the key, so applying it twice returns the input.
 */
package com.caltania.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

public class GameDataCryptoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // 与游戏数据的加密方式相同：逐字节异或包名的 MD5
    public static byte[] encrypt(byte[] plain, String packageName) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(packageName.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[plain.length];
        // The key index wraps every 16 bytes: plain[16] uses key[0] and plain[17] uses key[1].
        for (int i = 0; i < plain.length; i++) out[i] = (byte) (plain[i] ^ key[i % key.length]);
        return out;
    }

    @Test
    public void decryptsFileInPlace() throws Exception {
        byte[] plain = new byte[10000];
        // The byte cast keeps the low 8 bits of i * 7, so the data covers many different values,
        // negative ones included.
        for (int i = 0; i < plain.length; i++) plain[i] = (byte) (i * 7);
        File file = folder.newFile("game.dat");
        Files.write(file.toPath(), encrypt(plain, "com.cc.sjzl1"));
        assertTrue(GameDataCrypto.decryptFile(file, "com.cc.sjzl1"));
        assertArrayEquals(plain, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void missingFileFails() {
        // A missing file must make decryptFile return false rather than throw.
        assertFalse(GameDataCrypto.decryptFile(new File(folder.getRoot(), "none.dat"), "com.cc.sjzl1"));
    }
}
