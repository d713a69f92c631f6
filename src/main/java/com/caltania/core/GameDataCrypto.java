/*
 * Reverses a repeating-key XOR over a whole file in place, using the 16-byte MD5 digest of the
 * UTF-8 package name as the key. Bytes are streamed into a sibling ".tmp" file, which then
 * replaces the input, and any failure returns false.
 */
package com.caltania.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class GameDataCrypto {
    
    /**
     * 简单的异或加密/解密
     * 使用包名作为密钥
     */
    public static boolean decryptFile(File encryptedFile, String packageName) {
        try {
            // 生成密钥（包名的MD5）
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] key = md.digest(packageName.getBytes("UTF-8"));
            
            // 读取加密文件
            File outputFile = new File(encryptedFile.getAbsolutePath() + ".tmp");
            
            try (InputStream is = new FileInputStream(encryptedFile);
                 OutputStream os = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                int keyIndex = 0;
            
                // 逐字节解密
                while ((bytesRead = is.read(buffer)) > 0) {
                    for (int i = 0; i < bytesRead; i++) {
                        // keyIndex carries across buffer reads, so file byte n always uses key
                        // byte n % 16, however the reads split the data.
                        buffer[i] ^= key[keyIndex % key.length];
                        keyIndex++;
                    }
                    os.write(buffer, 0, bytesRead);
                }
            } catch (Exception e) {
                // 出错时删除不完整的临时文件
                outputFile.delete();
                // Rethrown after deleting the partial output so the outer catch returns false
                // while the input file is still untouched.
                throw e;
            }
            
            // 替换原文件
            encryptedFile.delete();
            // The result reflects only the rename; by this point the input file has already been
            // deleted.
            return outputFile.renameTo(encryptedFile);
            
        } catch (Exception e) {
            return false;
        }
    }
}
