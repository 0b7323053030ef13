/*
 * Holds the program's shared state. That is the settings, one file encrypter built from the key
 * and key-file path in those settings, the main and split frames once they are set, and an
 * in-memory list of emails per tray. The constructor reads the settings, creates the temporary,
 * text-copy and tray directories, and fills each tray's list from its .eml files. main then shows
 * a split frame around the new instance. Sending builds the MIME message, delivers it over SMTPS,
 * stores it in Sent and reloads that tray, while receiving is handed to EmailReceiver.
 */
package engine;

import cripter.FileCripter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.swing.JFrame;

import visual.JFrameMySplitPane;
import visual.JFramePrincipal;

/**
 * Centro del programa: guarda la configuración, el encriptador de ficheros, los frames y las
 * bandejas de emails; envía y recibe. Su main arranca el programa.
 */
public class Manipulator {

    /**
     * Tray names in display order. The constructor gives each one a directory and a list.
     */
    public static final String[] nombresBandejas = {"Inbox", "Sent", "Kept"};

    private Configuracion config;
    private FileCripter fileCripter;
    private JFrame frameSplit = null;
    private JFramePrincipal framePrincipal = null;
    /**
     * Keyed by tray name. cargarBandeja replaces a tray's list as a whole, so a list taken earlier
     * from getListaEmails does not see later reloads.
     */
    private Map<String, List<Email>> mapBandejas = new HashMap<>();

    public static void main(String[] args) throws Exception {
        JFrameMySplitPane frame = new JFrameMySplitPane(new Manipulator());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }

    public Manipulator() throws Exception {
        config = new Configuracion();
        // The encrypter gets the key and key file current at start. Later changes to the settings
        // reach it only through its setters.
        fileCripter = new FileCripter(config.getAESKey(), config.getPXKeyFilePath());
        // Crea los directorios que faltan y carga las bandejas
        new File(config.getTmpDirPath()).mkdirs();
        new File(config.getSaveEmailsTextPath()).mkdirs();
        for (String bandeja : nombresBandejas) {
            new File(config.getTrayDirPath(bandeja)).mkdirs();
            // Loading runs after mkdirs, so the tray directory exists when it is listed.
            cargarBandeja(bandeja);
        }
    }

    static boolean isbDebug() {
        return false;
    }

    public Configuracion getConfig() {
        return config;
    }

    public FileCripter getFileCripter() {
        return fileCripter;
    }

    public JFrame getFrameSplit() {
        return frameSplit;
    }

    public void setFrameSplit(JFrame frameSplit) {
        this.frameSplit = frameSplit;
    }

    public JFramePrincipal getFramePrincipal() {
        return framePrincipal;
    }

    public void setFramePrincipal(JFramePrincipal framePrincipal) {
        this.framePrincipal = framePrincipal;
    }

    /**
     * framePrincipal must be set first, otherwise this throws a NullPointerException.
     */
    public void setStatus(String text) {
        framePrincipal.setStatus(text);
    }

    /**
     * (Re)carga los emails (.eml) del directorio de la bandeja.
     */
    public void cargarBandeja(String bandeja) throws Exception {
        List<Email> lista = new ArrayList<>();
        File[] files = new File(config.getTrayDirPath(bandeja)).listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, and the tray
        // then loads empty.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().endsWith(Email.EXTENSIONEML)) {
                Email email = new Email();
                email.loadEml(files[i], this, false);
                lista.add(email);
            }
        }
        mapBandejas.put(bandeja, lista);
    }

    public List<Email> getListaEmails(String bandeja) {
        // An unknown tray name gets a new empty list, which is stored so that later adds land in
        // it.
        return mapBandejas.computeIfAbsent(bandeja, k -> new ArrayList<>());
    }

    public Email getEmail(String id, String bandeja) {
        for (Email email : getListaEmails(bandeja)) {
            // Returns the first email with this ID, or null when none matches.
            if (email.getID().equals(id)) {
                return email;
            }
        }
        return null;
    }

    public void addEmailToBandeja(Email email, String bandeja) {
        List<Email> lista = getListaEmails(bandeja);
        // Un email ya recibido se guarda de nuevo en el mismo fichero: no se repite en la lista
        if (!lista.contains(email)) {
            lista.add(email);
        }
    }

    public boolean deleteEmail(Email email, String bandeja) {
        // The list entry is dropped only when removing the file reports success, which keeps the
        // list and the disk in step.
        boolean removed = email.deleteEmail(config, bandeja);
        if (removed) {
            getListaEmails(bandeja).remove(email);
        }
        return removed;
    }

    public List<Email> recibir() throws Exception {
        return new EmailReceiver(this).recibir();
    }

    /**
     * Envía por SMTP sobre SSL un email con sus adjuntos ya encriptados (Email.adjuntosATmpDir) y lo
     * guarda en la bandeja Sent.
     */
    public void sendEmail(Email email) throws Exception {
        email.buildMimeMessage();
        Message msg = email.getMessage();
        // The smtps transport speaks SSL from the start of the connection. The session takes its
        // mail settings from the system properties.
        Transport transport = Session.getInstance(System.getProperties()).getTransport("smtps");
        try {
            transport.connect(config.getSendMailServer(), config.getSendPort(), config.getStrLogin(), config.getStrPassword());
            transport.sendMessage(msg, msg.getAllRecipients());
        } finally {
            // close runs even when connect or sendMessage throws. In that case nothing is stored
            // in Sent, because storing comes only after a send that did not throw.
            transport.close();
        }
        email.storeToEml(config, "Sent");
        // Reloading Sent rebuilds its list from disk, so the newly stored .eml shows up in it.
        cargarBandeja("Sent");
    }
}
