/*
 * Unit tests of FileCripter's in-place file encryption. Each test gets a fresh 1 MiB random key
 * file and a small text file in a JUnit temporary directory. They check the round trip, and that
 * the file no longer holds its text between the two calls. They also check that another AES key or
 * another key file makes decryption throw, with the ready flag restored, and that oversize files,
 * short keys and a missing key file are refused with messages naming the cause.
 */
package cripter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileCripterTest {

    static final String KEY = "0123456789abcdef0123456789ABCDEF";

    /**
     * JUnit creates this directory before each test and removes it afterwards, so every test
     * starts with new files.
     */
    @TempDir
    File dir;
    File keyFile;
    File file;
    byte[] original = "att00 text <%%<a.txt>%%>".getBytes();

    static File randomFile(File f, int size) throws Exception {
        byte[] b = new byte[size];
        new Random().nextBytes(b);
        Files.write(f.toPath(), b);
        return f;
    }

    @BeforeEach
    void files() throws Exception {
        keyFile = randomFile(new File(dir, "key.bin"), 1024 * 1024);
        file = new File(dir, "att00.dat");
        Files.write(file.toPath(), original);
    }

    @Test
    void fileRoundTripsAndIsEncryptedBetween() throws Exception {
        FileCripter cripter = new FileCripter(KEY, keyFile.getPath());
        cripter.encriptarArchivo(file.getPath());
        byte[] encrypted = Files.readAllBytes(file.toPath());
        assertFalse(new String(encrypted).contains("att00 text"));
        assertTrue(cripter.isbReady());
        cripter.desencriptarArchivo(file.getPath());
        assertArrayEquals(original, Files.readAllBytes(file.toPath()));
    }

    @Test
    void anotherKeyFailsToDecrypt() throws Exception {
        new FileCripter(KEY, keyFile.getPath()).encriptarArchivo(file.getPath());
        // Replacing both '0' characters keeps the key at 32 characters. The failure therefore
        // comes from the wrong key, not from the length check.
        FileCripter other = new FileCripter(KEY.replace('0', 'x'), keyFile.getPath());
        assertThrows(Exception.class, () -> other.desencriptarArchivo(file.getPath()));
        // The finally block must set the flag back even when decryption throws.
        assertTrue(other.isbReady());
    }

    @Test
    void anotherKeyFileFailsToDecrypt() throws Exception {
        FileCripter cripter = new FileCripter(KEY, keyFile.getPath());
        cripter.encriptarArchivo(file.getPath());
        cripter.setPXKeyFile(randomFile(new File(dir, "other.bin"), 1024 * 1024).getPath());
        assertThrows(Exception.class, () -> cripter.desencriptarArchivo(file.getPath()));
    }

    @Test
    void fileNotSmallerThanKeyFileIsRefused() throws Exception {
        // Same size as the key file. The check data.length >= keyFileLength refuses equal sizes
        // too, not only larger files.
        File big = randomFile(new File(dir, "big.bin"), 1024 * 1024);
        Exception e = assertThrows(Exception.class,
                () -> new FileCripter(KEY, keyFile.getPath()).encriptarArchivo(big.getPath()));
        assertTrue(e.getMessage().contains("smaller than the key file"), e.getMessage());
    }

    @Test
    void shortKeyOrMissingKeyFileSaySo() {
        // The key file exists and the file is small, so the first check to fail is the key length
        // inside getCipher.
        Exception e = assertThrows(Exception.class,
                () -> new FileCripter("short", keyFile.getPath()).encriptarArchivo(file.getPath()));
        assertTrue(e.getMessage().contains("32 characters"), e.getMessage());
        e = assertThrows(Exception.class,
                () -> new FileCripter(KEY, "").encriptarArchivo(file.getPath()));
        assertTrue(e.getMessage().contains("not found"), e.getMessage());
    }
}
