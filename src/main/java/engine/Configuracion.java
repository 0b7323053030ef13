package engine;

import cripter.AES;
import cripter.FileCripter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Mail and key settings backed by a properties file. Every setter that saves rewrites the whole
 * file at once through setValor.
 */
public final class Configuracion {

    // FICHEROS Y DIRECTORIOS
    public static final String rutaConfiguracion = "config/mailconfig.properties";

    private Properties propertiesObj;

    // DATOS EMAIL
    // Datos de login para el email origen
    private String strLogin;

    private String strPassword;
    private String strSenderAdd;
    private String strSendMailServer;
    private int sendPort;
    private String strReceiveMailServer;
    private int receivePort;
    private boolean bRemoveEmailsFromServer = false;
    private String strSaveEmailsTextDir;

    // Clave de acceso Criptografía AES
    private String strAESKey;
    private String strAESDefaultKey;
    // Ruta del fichero de clave
    private String strPXKeyFilePath;
    // Hash de directorios
    private Map<String, String> mapDirectorios = new HashMap<>();

    /**
     * Constructor por defecto.
     *
     * @throws Exception
     */
    public Configuracion() throws Exception {

        init();
    }

    /**
     * Inicializa sus datos.
     *
     * @throws Exception
     */
    private void init() throws Exception {

        // Almacena directorios ...
        mapDirectorios.put("config", rutaConfiguracion);
        // Only these two paths are fixed here. "Sent", "Inbox" and "Limbo" come from loadSettings,
        // and their getters return null if the keys are missing.
        mapDirectorios.put("Kept", "trays/Kept");

        /// init de properties ...del recurso o del fichero según exista o no.
        boolean bNotExist = !(new File(rutaConfiguracion).exists());
        // Si no existe archivo properties creo su directorio.
        if (bNotExist) {
            // Only the directory is created. The file itself first appears when storeProperties
            // runs.
            new File("config").mkdir();
        }

        // When the file is missing, the bundled resource is tried first; otherwise the file is. On
        // any failure the other source is tried once. A second failure leaves the constructor with
        // an exception.
        try {
            propertiesObj = loadProperties(bNotExist);
            loadSettings();
        } catch (Exception exc) {
            System.out.println(this.getClass().getSimpleName() + ".init(): " + exc.getMessage() + " (taking alternative)");
            propertiesObj = loadProperties(!bNotExist);
            loadSettings();
        }
    }

    /* GETTERS && SETTERS */
    /**
     * @return the strSenderAdd
     */
    public String getStrSenderAdd() {
        return strSenderAdd;
    }

    /**
     * @return the strSendMailServer
     */
    public String getSendMailServer() {
        return strSendMailServer;
    }

    /**
     * @return the strReceiveMailServer
     */
    public String getReceiveMailServer() {
        return strReceiveMailServer;
    }

    /**
     * @return the sendPort
     */
    public int getSendPort() {
        return sendPort;
    }

    /**
     * @return the strLogin
     */
    public String getStrLogin() {
        return strLogin;
    }

    /**
     * @return the strPassword
     */
    public String getStrPassword() {
        return strPassword;
    }

    /**
     * Devuelve la ruta de un directorio almacenado por su clave.
     *
     * @param strDirectory
     * @return
     */
    public String getTrayDirPath(String strDirectory) {

        return mapDirectorios.get(strDirectory);
    }

    /**
     *
     * @return
     */
    public String getSentDirPath() {

        return mapDirectorios.get("Sent");
    }

    /**
     *
     * @return
     */
    public String getInboxDirPath() {

        return mapDirectorios.get("Inbox");
    }

    /**
     *
     * @return
     */
    public String getTmpDirPath() {

        return mapDirectorios.get("Limbo");
    }

    /**
     * @return the configDirPath
     */
    public String getConfigDirPath() {

        return mapDirectorios.get("config");
    }

    /**
     * @return
     */
    public String getAESKey() {
        return strAESKey;
    }

    /**
     * @return
     */
    public String getAESDefaultKey() {
        return strAESDefaultKey;
    }

    /**
     * @return
     */
    public String getPXKeyFilePath() {
        return strPXKeyFilePath;
    }

    /**
     * @param strAESKey
     * @throws Exception
     */
    public void setAESKey(String strAESKey) throws Exception {

        // Checked before saving, so a key of the wrong length leaves both the file and the field
        // unchanged. The length counted is in chars.
        if (strAESKey.length() != 32) {
            throw new Exception(" String key length <> 32 bytes.");
        }
        this.setValor("CRIPTER_USER_KEY", strAESKey);
        this.strAESKey = strAESKey;
    }

    /**
     * @param strLogin the strLogin to set
     * @throws Exception
     */
    public void setLogin(String strLogin) throws Exception {

        this.setValor("LOGIN", strLogin);
        this.strLogin = strLogin;

    }

    /**
     * @param strPassword the strPassword to set
     * @throws Exception
     */
    public void setPassword(String strPassword) throws Exception {

        // Kept in plain text in memory and encrypted in the file. loadSettings decrypts PASSWORD
        // with the same routine.
        this.strPassword = strPassword;
        // String encriptada en properties
        this.setValor("PASSWORD", this.encryptDecryptString(strPassword, true));

    }

    /**
     * Encripta o desencripta un string en AES.
     *
     * @param strOrd
     * @param bEncrypt
     * @return
     */
    private String encryptDecryptString(String strOrd, boolean bEncrypt) {

        String strRet = "";
        AES objAES = new AES();
        int iLenghtKey = strOrd.length();
        String strAux = "Longitud clave: " + iLenghtKey * 8 + " bits. (" + iLenghtKey + " bytes)";
        FileCripter.mostrarConsola(strAux);

        // The same fixed key is used in both directions, so values written by setPassword decrypt
        // in loadSettings.
        objAES.setKey("AES_KEY_PLACEHOLDER");
        if (bEncrypt) {
            strRet = objAES.Encrypt(strOrd);
        } else {
            strRet = objAES.Decrypt(strOrd);
        }
        return strRet;
    }

    /**
     * Comprueba y, si se pide, salva la ruta del fichero de clave.
     *
     * @param f_key_file fichero de la clave.
     * @throws Exception
     */
    public void setPXKeyFilePath(File f_key_file, boolean bSave) throws Exception {

        String strKeyfilePath = f_key_file.getCanonicalPath();

        if (f_key_file.exists() && f_key_file.isFile()) {
            // The key file must exist, be a regular file and hold at least 1,048,576 bytes. With
            // bSave false it is only checked.
            if (f_key_file.length() < 1024 * 1024) {
                throw new Exception("Key file \"" + f_key_file.getName() + "\" too small (min size required 1 MByte)");
            }
            if (bSave) {
                this.setValor("CRIPTER_PXKEYFILE_PATH", strKeyfilePath);
                this.strPXKeyFilePath = strKeyfilePath;
            }
        } else {
            throw new Exception("Key file \"" + f_key_file.getName() + "\" not found");
        }
    }

    /**
     * Almacena el directorio de bandeja de entrada.
     *
     * @param dir
     * @param bSave
     * @throws Exception
     */
    public void setInboxDir(File dir, boolean bSave) throws Exception {

        // The canonical path is resolved before the existence check, so the error shows the
        // resolved path. With bSave false the directory is only checked.
        String strDirFld = dir.getCanonicalPath();

        if (dir.exists() && dir.isDirectory()) {

            if (bSave) {
                this.setValor("REC_EMAILS_PATH", strDirFld);
                mapDirectorios.put("Inbox", strDirFld);
            }

        } else {
            throw new Exception("\"" + strDirFld + "\" directory not found");
        }

    }

    /**
     * Almacena el directorio de bandeja de enviados.
     *
     * @param dir
     * @param bSave
     * @throws Exception
     */
    public void setSentDir(File dir, boolean bSave) throws Exception {
        String strDirFld = dir.getCanonicalPath();
        if (dir.exists() && dir.isDirectory()) {
            if (bSave) {
                this.setValor("SENT_EMAILS_PATH", strDirFld);
                mapDirectorios.put("Sent", strDirFld);
            }

        } else {
            throw new Exception("\"" + strDirFld + "\" directory not found");
        }
    }

    /**
     * Almacena directorio de salvado de emails en texto.
     *
     * @param dir
     * @param bSave
     * @throws Exception
     */
    public void setSaveEmailsTextDir(File dir, boolean bSave) throws Exception {

        String strDirFld = dir.getCanonicalPath();

        if (dir.exists() && dir.isDirectory()) {

            if (bSave) {
                this.setValor("REC_EMAILS_SAVETEXT_PATH", strDirFld);
                this.strSaveEmailsTextDir = strDirFld;
            }

        } else {
            throw new Exception("\"" + strDirFld + "\" directory not found");
        }
    }

    /**
     * @return the receivePort
     */
    public int getReceivePort() {
        return receivePort;
    }

    /**
     * @return the bRemoveEmailsFromServer
     */
    public boolean isbRemoveEmailsFromServer() {
        return bRemoveEmailsFromServer;
    }

    /**
     * @param bRemoveEmailsFromServer the bRemoveEmailsFromServer to set
     * @throws Exception
     */
    public void setbRemoveEmailsFromServer(boolean bRemoveEmailsFromServer) throws Exception {

        // Written as "true" or "false", which Boolean.parseBoolean reads back in loadSettings.
        this.setValor("REMOVE_RECEIVED_EMAILS", Boolean.toString(bRemoveEmailsFromServer));
        this.bRemoveEmailsFromServer = bRemoveEmailsFromServer;
    }

    /**
     * @return the strSaveEmailsTextDir
     */
    public String getSaveEmailsTextPath() {
        return strSaveEmailsTextDir;
    }

    /**
     * Carga en memoria los settings (propiedades) de configuración. Obtiene,
     * carga y almacena en memoria los datos de configuración del archivo de
     * configuración que se encuentra en (ver constante rutaConfiguracion).
     *
     * @throws Exception
     */
    public void loadSettings() throws Exception {

        // DATOS EMAIL
        this.strLogin = this.getValor("LOGIN");
        this.strSenderAdd = this.strLogin;
        // Password encriptado en valor de properties
        this.strPassword = this.encryptDecryptString(this.getValor("PASSWORD"), false);
        this.strSendMailServer = this.getValor("SEND_HOSTNAME");
        this.sendPort = Integer.parseInt(this.getValor("SEND_HOSTPORT"));
        this.strReceiveMailServer = this.getValor("RECEIVE_HOSTNAME");
        this.receivePort = Integer.parseInt(this.getValor("RECEIVE_HOSTPORT"));

        // CRIPTOGRAFÍA
        // Clave de criptografía AES
        this.strAESKey = this.getValor("CRIPTER_USER_KEY");
        // Clave para AES por defecto.
        this.strAESDefaultKey = this.getValor("DEFAULT_CRIPTER_USER_KEY");
        // Ruta de fichero clave
        this.strPXKeyFilePath = this.getValor("CRIPTER_PXKEYFILE_PATH");

        // BANDEJAS
        // Almacena claves de directorios
        this.bRemoveEmailsFromServer = Boolean.parseBoolean(this.getValor("REMOVE_RECEIVED_EMAILS"));
        this.strSaveEmailsTextDir = this.getValor("REC_EMAILS_SAVETEXT_PATH");

        //Enviados
        String strDir = this.getValor("SENT_EMAILS_PATH");
        mapDirectorios.put("Sent", strDir);

        //Inbox
        strDir = this.getValor("REC_EMAILS_PATH");
        mapDirectorios.put("Inbox", strDir);

        //Limbo
        strDir = this.getValor("TMP_PATH");
        mapDirectorios.put("Limbo", strDir);
    }

    /**
     * Carga los ajustes por defecto.
     *
     * @throws Exception
     */
    public void loadDefaultSettings() throws Exception {

        // DEFAULT_PASSWORD is used as stored, without decryption. Servers, ports, "Limbo" and the
        // key file path keep their values, and nothing is saved.
        this.strLogin = this.getValor("DEFAULT_LOGIN");
        this.strSenderAdd = this.strLogin;
        this.strPassword = this.getValor("DEFAULT_PASSWORD");
        this.strAESKey = this.getValor("DEFAULT_CRIPTER_USER_KEY");
        this.bRemoveEmailsFromServer = false;
        this.strSaveEmailsTextDir = this.getValor("DEFAULT_REC_EMAILS_SAVETEXT_PATH");

        //Enviados
        String strDir = this.getValor("DEFAULT_SENT_EMAILS_PATH");
        mapDirectorios.put("Sent", strDir);

        //Inbox
        strDir = this.getValor("DEFAULT_REC_EMAILS_PATH");
        mapDirectorios.put("Inbox", strDir);
    }

    public String getValor(String strClave) {
        // Returns null when the key is absent.
        return propertiesObj.getProperty(strClave);
    }

    private Object setValor(String strClave, String strValue) throws Exception {

        // Returns the previous value, or null if there was none. The file is rewritten on every
        // call.
        Object objPrevios = propertiesObj.setProperty(strClave, strValue);
        this.storeProperties();
        return objPrevios;
    }

    /**
     * Obtiene propietades.
     *
     * @param bFromResource
     * @return
     */
    private Properties loadProperties(boolean bFromResource) {
        // Create a new empty java.util.Properties table
        Properties properties = new Properties();
        // Never throws. A missing or unreadable source is reported on the console and an empty or
        // partial table is returned, so the failure surfaces later in loadSettings.
        InputStream inputStream = null;

        try {
            if (bFromResource) {
                inputStream = this.getClass().getResourceAsStream(rutaConfiguracion);
            } else {
                inputStream = new FileInputStream(rutaConfiguracion);
            }
            if (null == inputStream) {

                throw new FileNotFoundException(rutaConfiguracion + " not found");
            }
            // Fill the properties table using
            // the data from the stream
            properties.load(inputStream);
            inputStream.close();
        } catch (FileNotFoundException e) {

            System.out.println("No se ha encontrado el fichero: " + rutaConfiguracion);
        } catch (IOException e) {
            System.out.println("Fallo accediendo al fichero: " + rutaConfiguracion + " " + e.getMessage());
        }

        return properties;
    }

    public void storeProperties() throws Exception {
        File propFile = new File(rutaConfiguracion);
        // Overwrites the file. Properties.store writes the current date as a comment line and
        // escapes characters outside ISO 8859-1.
        PrintStream p = new PrintStream(propFile);
        propertiesObj.store(p, Auxiliar.dateToString(new Date()));
        p.close();

    }

}
