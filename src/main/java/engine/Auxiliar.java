package engine;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.swing.JFrame;

/**
 * Auxiliar.java Clase auxiliar general.
 *
 */
public class Auxiliar {

    /**
     * Characters drawn by getCaracterAleatorioAlfaNum. Digits appear three times in 56 characters,
     * so each digit comes out with chance 3/56 and each letter with chance 1/56.
     */
    private final static String carsAlfaNum = "1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ12345678901234567890";

    private final static String carsNum = "1234567890";

    public final static Color colorReadOnly = new Color(234, 234, 255);

    /**
     * Ejecuta un fichero pasado por ruta dada.
     *
     * @param strPath ruta absoluta del fichero que se quiere ejecutar.
     * @throws Exception
     */
    public static void ejecutarArchivo(String strPath) throws Exception {

        // Recojo el fichero a ejecutar.
        File fExecute = new File(strPath);

        // si no existe, error
        if (!fExecute.exists() || fExecute.length() == 0) {
            // Empty files are rejected as well as missing ones.
            throw new Exception("File does not exist or is empty");
        }
        // The canonical path is handed to the Windows command interpreter with cmd /C. exec
        // returns without waiting for the started process.
        Runtime.getRuntime().exec(new String[]{"cmd", "/C", fExecute.getCanonicalPath()});
    }

    /**
     * Devuelve una fecha aleatoria entre las dos fechas pasadas. incluidas.
     *
     * @param fechaFrom
     * @param fechaTo
     * @return
     */
    public static Date getFechaAleatoria(Date fechaFrom, Date fechaTo) {

        Random r = new Random();
        // The offset is drawn from 0 to the day count inclusive, so both ends can come out. If
        // fechaTo is before fechaFrom the count is 0 and fechaFrom is returned. The time of day of
        // fechaFrom is kept.
        int dias = r.nextInt(getDiasEntreFechas(fechaFrom, fechaTo) + 1);
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(fechaFrom);
        calendario.add(Calendar.DATE, dias);
        return calendario.getTime();
    }

    /**
     * Devuelve el número de días que hay entre dos fecha dadas.
     *
     * @param fechaInicial
     * @param fechaFinal
     * @return
     */
    public static int getDiasEntreFechas(Date fechaInicial, Date fechaFinal) {
        int dias = 0;
        Calendar calcInic = Calendar.getInstance();
        calcInic.setTime(fechaInicial);
        Calendar calcFin = Calendar.getInstance();
        calcFin.setTime(fechaFinal);
        // Adds whole days until the start reaches or passes the end, so any partial day counts as
        // one. Equal dates give 0, 09:00 to 10:00 on one day gives 1, and an end before the start
        // gives 0. The loop runs once per day.
        while (calcInic.compareTo(calcFin) < 0) {
            calcInic.add(Calendar.DATE, 1);
            dias++;
        }
        return dias;
    }

    /**
     * Devuelve un caracter alfanumerico aleatorio.
     *
     * @return
     */
    public static char getCaracterAleatorioAlfaNum() {
        // Both bounds passed are valid indexes, because getEnteroAleatorio includes iMax.
        return carsAlfaNum.charAt(getEnteroAleatorio(0, carsAlfaNum.length() - 1));
    }

    public static char getCaracterAleatorioNum() {
        return carsNum.charAt(getEnteroAleatorio(0, carsNum.length() - 1));
    }

    public static int getEnteroAleatorio(int iMinimum, int iMax) {
        Random r = new Random();
        // Both bounds are inclusive: (0, 9) yields one of 10 values. iMax below iMinimum makes the
        // bound non-positive, and nextInt then throws IllegalArgumentException.
        return r.nextInt(iMax - iMinimum + 1) + iMinimum;
    }

    public static Date stringToDate(String _date) throws Exception {

        SimpleDateFormat sdfDestination = new SimpleDateFormat("yyyy-MM-dd");
        Date dateFormated = sdfDestination.parse(_date);
        return dateFormated;
    }

    public static Date stringToDateHM(String _date) throws Exception {

        // There are two spaces between date and time. stringToDateHM and dateToStringHM must keep
        // the same pattern to round-trip.
        SimpleDateFormat sdfDestination = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        Date dateFormated = sdfDestination.parse(_date);
        return dateFormated;
    }

    public static String dateToString(Date _date) {
        SimpleDateFormat sdfDestination = new SimpleDateFormat("yyyy-MM-dd");
        return sdfDestination.format(_date);
    }

    public static String dateToStringHM(Date _date) {
        SimpleDateFormat sdfDestination = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        return sdfDestination.format(_date);
    }

    public static String dateToStringHMSforFile(Date _date) {
        // Hyphens replace colons and a trailing underscore is added, so the result can be used as
        // a file name prefix.
        SimpleDateFormat sdfDestination = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_");
        return sdfDestination.format(_date);
    }

    public static double reduceDecimales(double amount, int decimales) {

        // Decimales 10^decimales
        double dDec = Math.pow(10, decimales);
        // quito decimales y recupero parte entera
        return (long) (amount * dDec) / dDec;
    }

    /**
     *
     * Calcula la letra del DNI.
     *
     * @return
     */
    public static char getCarNif(String _dni) throws Exception {
        long lDNI = 0;
        try {
            lDNI = Long.parseLong(_dni);
        } catch (NumberFormatException nFExp) {
            throw new Exception("El DNI: " + _dni + " no esta formado por 8 digitos");
        }
        String ss = "TRWAGMYFPDXBNJZSQVHLCKE";

        // The letter is the table character at index number mod 23. For example, 12345678 % 23 =
        // 14, which picks 'Z'.
        char cNIF = ss.charAt((int) (lDNI % 23));
        return cNIF;
    }

    /**
     * Posiciona la ventana jW a un lado de la ventana de referencia.
     */
    public static void colocarAUnLado(JFrame jW, JFrame jRefWin) {

        // Does nothing if there is no reference window or it is not valid. jW keeps its size. Its
        // corner goes to the reference's horizontal middle, a quarter of the way down: a window at
        // (100,100) of 800x600 puts jW at (500,250).
        if (jRefWin != null && jRefWin.isValid()) {
            // Rectángulo de la dimensión y posición.
            Rectangle rectangleMainW = jRefWin.getBounds();
            // Modifica la posición
            jW.setBounds(rectangleMainW.x + rectangleMainW.width / 2,
                    rectangleMainW.y + rectangleMainW.height / 4, jW.getWidth(), jW.getHeight());
        }
    }

    /**
     * Comprueba que strAdd sea un formato de dirección de email correcta.
     *
     * @param strAdd
     * @return
     */
    public static boolean isDireccionEmailValida(String strAdd) {
        int iAroba = -1;
        String sUserName = "";
        String sProvDomain = "";
        // A null address throws NullPointerException here.
        String strEntrada = strAdd.trim();

        // no puede ser vacia
        if (strEntrada.isEmpty()) {
            return false;
        }
        // no puede contener estos caracteres
        String strOrgs = ",|;\"'$%!¡()=ºª#·¿?+*/\\";
        for (int i = 0; i < strOrgs.length(); i++) {
            if (strEntrada.contains(strOrgs.charAt(i) + "")) {
                return false;
            }
        }
        // solo admite un  @
        int iDemArobas = 0;
        int iAux = 0;
        String strAux = strEntrada;
        // Counts '@' by cutting after each one. iAroba holds the index in strEntrada only when
        // exactly one is found, and that is the only case that goes on.
        do {
            iAux = strAux.indexOf("@");
            strAux = strAux.substring(iAux + 1);
            if (iAux >= 0) {
                iAroba = iAux;
                iDemArobas++;
            }
        } while (iAux >= 0);
        if (iDemArobas != 1) {
            return false;
        }
        // El nombre del usuario no puede estar vacio y ...
        sUserName = strEntrada.substring(0, iAroba);
        // el nombre de usuario al menos DEBE tener 3 caracteres
        if (sUserName.length() < 3) {
            return false;
        }

        sProvDomain = strEntrada.substring(iAroba + 1, strEntrada.length());
        // el proveedor, dominio y subdominios ...
        // al menos debe tener 6 caracteres
        if (sProvDomain.length() < 6) {
            return false;
        }
        // longitud del dominio ...
        int iLongPostfix = sProvDomain.length() - sProvDomain.lastIndexOf('.');
        if (iLongPostfix < 3 || iLongPostfix > 4) {
            return false;
        }

        return true;
    }

    /**
     * When "utf-8" is present (case-sensitive), drops everything up to it and then up to the first
     * "Q?" after it. Then removes \ / * ? = | < > " and turns spaces and colons into underscores.
     */
    public static String quitaLaMierda(String strSubject) {

        String strAux = strSubject;
        String charOrg = "utf-8";
        // posIni
        int posIni = strAux.indexOf(charOrg);

        // elimino desde posIni hasta longitud del pattern
        if (posIni >= 0) {
            strAux = strAux.substring(posIni + charOrg.length());
            charOrg = "Q?";
            posIni = strAux.indexOf(charOrg);
            if (posIni >= 0) {
                strAux = strAux.substring(posIni + charOrg.length());
            }
        }
        String charsOrg = "[\\\\/*?=|<>\"]";
        String charDest = "";
        strAux = strAux.replaceAll(charsOrg, charDest);
        strAux = strAux.replaceAll("[ :]", "_");
        return strAux;
    }

    /**
     * Mueve un fichero de una ruta a otra.
     *
     * @param strFileOrg
     * @param strFileDes
     */
    public static boolean moverFichero(String strFileOrg, String strFileDes) throws Exception {

        // The source is deleted only after a successful copy. A false return means the copy
        // exists but the source remains.
        copiarFicheros(strFileOrg, strFileDes);
        // borrar fichero origen.
        File f_orig = new File(strFileOrg);
        return f_orig.delete();
    }

    /**
     * Copia un fichero según una ruta dada a otra distinta.
     *
     * @param strFileOrg
     * @param strFileDes
     */
    public static void copiarFicheros(String strFileOrg, String strFileDes)
            throws Exception {

        File oldFile = new File(strFileOrg);
        File newFile = new File(strFileDes);
        InputStream in = null;
        OutputStream out = null;
        // The expected size is taken before copying. A different byte count ends in an exception.
        long destLength = oldFile.length();
        long copied = 0;

        try {
            in = new FileInputStream(oldFile);
            out = new FileOutputStream(newFile);
            byte[] buf = new byte[1024];
            int iLen = 0;
            while ((iLen = in.read(buf)) > 0) {
                out.write(buf, 0, iLen);
                copied += iLen;
            }
            in.close();
            out.close();

            if (copied != destLength) {
                in.close();
                out.close();
                throw new Exception("(copied: " + copied + "bytes. But should be: " + destLength + " bytes)");
            }
        } catch (Exception ex) {
            // Every failure, including the size check, is rethrown with this prefix.
            throw new Exception("Copy was not correct: " + ex.getMessage());
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Lee el contenido de un archivo de texto.
     *
     * @param strFileName
     * @return los datos leidos.
     * @throws Exception
     */
    public static String leeArchivoTexto(String strFileName) throws Exception {
        String strMsg = "";
        String strcurrentLine;
        FileReader fr = new FileReader(strFileName);
        BufferedReader br = new BufferedReader(fr);
        try {
            strcurrentLine = br.readLine();
            while (strcurrentLine != null) {
                // Every line gets "\n", so "\r\n" endings become "\n" and a final newline is always
                // added. An empty file gives "".
                strMsg += (strcurrentLine + "\n");
                strcurrentLine = br.readLine();
            }
        } finally {
            br.close();
        }
        return strMsg;
    }

    public static void escribeArchivoTexto(String strFileName, String strData) throws Exception {

        // Creates the file or truncates it, using the platform default charset.
        PrintWriter writer = new PrintWriter(strFileName);
        writer.print(strData);
        writer.close();
    }

    /**
     * Método para convertir un long a un array de bytes.
     *
     * @param longValue
     * @return
     */
    public static byte[] longToBytes(long longValue) {

        // Stores the decimal text, not a binary form: 1234 becomes the bytes of "1234".
        return String.valueOf(longValue).getBytes();
    }

    /**
     * Método para convertir un array de bytes a un Long. Espera un array con el
     * entero como cadena, terminado en el primer byte a cero.
     *
     * @param bValue
     * @return
     */
    public static long bytesToLong(byte[] bValue) {

        long longValue = 0L;
        String strAux = "";
        // Reads up to the first zero byte or the end. An empty or non-numeric result makes the
        // parse throw NumberFormatException.
        for (int i = 0; i < bValue.length; i++) {
            if (bValue[i] == 0) {
                break;
            }
            strAux += Character.toChars(bValue[i])[0];
        }
        return Long.parseLong(strAux.trim());
    }

}
