package cripter;

import engine.Auxiliar;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encripta y desencripta ficheros en su sitio con la clave AES de 32 caracteres y el fichero de
 * clave que comparten los dos interlocutores. Los datos se mezclan (XOR) con un tramo del fichero de
 * clave que empieza en una posición aleatoria, y el resultado se encripta con AES/GCM, que además
 * autentica ese tramo: con otra clave u otro fichero de clave, desencriptar lanza una excepción.
 * Por eso un fichero ha de ser menor que el fichero de clave.
 *
 * Fichero encriptado: posición del tramo (texto decimal, rellenado con ceros hasta HEADER_LENGTH
 * bytes) + vector inicial + datos encriptados.
 */
public class FileCripter {

    private static final int HEADER_LENGTH = 20;
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH = 16;

    private String strAESKey;
    private String strPXKeyFilePath;
    private volatile boolean bReady = true;

    public FileCripter(String strAESKey, String strPXKeyFilePath) {
        this.strAESKey = strAESKey;
        this.strPXKeyFilePath = strPXKeyFilePath;
    }

    public static void mostrarConsola(String str) {
        System.out.println(str);
    }

    public void setAESKey(String strAESKey) {
        this.strAESKey = strAESKey;
    }

    public void setPXKeyFile(String strPXKeyFilePath) {
        this.strPXKeyFilePath = strPXKeyFilePath;
    }

    /**
     * @return false mientras encripta o desencripta un fichero.
     */
    public boolean isbReady() {
        return bReady;
    }

    public void encriptarArchivo(String strPath) throws Exception {
        bReady = false;
        try {
            File f = new File(strPath);
            byte[] data = Files.readAllBytes(f.toPath());
            File keyFile = getKeyFile();
            long keyFileLength = keyFile.length();
            if (data.length >= keyFileLength) {
                throw new Exception("File \"" + f.getName() + "\" (" + data.length
                        + " bytes) must be smaller than the key file (" + keyFileLength + " bytes)");
            }
            long offset = Auxiliar.getEnteroAleatorio(0, (int) Math.min(keyFileLength - data.length, Integer.MAX_VALUE));
            byte[] tramo = leerTramoClave(keyFile, offset, data.length);
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            byte[] crp = getCipher(Cipher.ENCRYPT_MODE, iv, tramo).doFinal(mezclar(data, tramo));

            byte[] out = Arrays.copyOf(Auxiliar.longToBytes(offset), HEADER_LENGTH + IV_LENGTH + crp.length);
            System.arraycopy(iv, 0, out, HEADER_LENGTH, IV_LENGTH);
            System.arraycopy(crp, 0, out, HEADER_LENGTH + IV_LENGTH, crp.length);
            Files.write(f.toPath(), out);
        } finally {
            bReady = true;
        }
    }

    public void desencriptarArchivo(String strPath) throws Exception {
        bReady = false;
        try {
            File f = new File(strPath);
            byte[] in = Files.readAllBytes(f.toPath());
            int dataLength = in.length - HEADER_LENGTH - IV_LENGTH - TAG_LENGTH;
            if (dataLength < 0) {
                throw new Exception("File \"" + f.getName() + "\" is not encrypted");
            }
            long offset = Auxiliar.bytesToLong(Arrays.copyOf(in, HEADER_LENGTH));
            byte[] tramo = leerTramoClave(getKeyFile(), offset, dataLength);
            byte[] iv = Arrays.copyOfRange(in, HEADER_LENGTH, HEADER_LENGTH + IV_LENGTH);
            byte[] data = getCipher(Cipher.DECRYPT_MODE, iv, tramo)
                    .doFinal(in, HEADER_LENGTH + IV_LENGTH, in.length - HEADER_LENGTH - IV_LENGTH);
            Files.write(f.toPath(), mezclar(data, tramo));
        } finally {
            bReady = true;
        }
    }

    private File getKeyFile() throws Exception {
        File keyFile = new File(strPXKeyFilePath == null ? "" : strPXKeyFilePath);
        if (!keyFile.isFile()) {
            throw new Exception("Key file \"" + strPXKeyFilePath + "\" not found");
        }
        return keyFile;
    }

    private static byte[] leerTramoClave(File keyFile, long offset, int length) throws Exception {
        byte[] tramo = new byte[length];
        try (RandomAccessFile raf = new RandomAccessFile(keyFile, "r")) {
            raf.seek(offset);
            raf.readFully(tramo);
        }
        return tramo;
    }

    private Cipher getCipher(int mode, byte[] iv, byte[] tramo) throws Exception {
        if (strAESKey == null || strAESKey.length() != 32) {
            throw new Exception("AES key must be 32 characters long");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(strAESKey.getBytes(StandardCharsets.UTF_8), "AES"),
                new GCMParameterSpec(TAG_LENGTH * 8, iv));
        cipher.updateAAD(tramo);
        return cipher;
    }

    private static byte[] mezclar(byte[] data, byte[] tramo) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ tramo[i]);
        }
        return out;
    }
}
