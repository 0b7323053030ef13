/*
 * End-to-end tests that drive the whole program through its Swing windows. They start it with
 * Manipulator.main, press buttons, fill fields read by reflection and answer dialogs, while a
 * GreenMail server on localhost serves SMTPS and IMAPS for one user. Before each test the config
 * and trays folders of the working directory are wiped and a config file with the test ports is
 * written. The program is then started and given the login, password, AES key and key file. The
 * helpers poll the event queue until the wanted state appears, so the tests wait for background
 * work instead of assuming its timing.
 */
package visual;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import engine.Auxiliar;
import engine.Configuracion;
import engine.Email;
import engine.Manipulator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the program, run through Manipulator.main and its frames in the working directory
 * that surefire gives (target/test-work), against a GreenMail server on localhost.
 */
class MailJobsTest {

    static final String ALICE = "alice@example.org";
    static final String KEY = "0123456789abcdef0123456789ABCDEF";
    static GreenMail greenMail;
    static File keyFile;
    static File attach1;
    static File attach2;
    /**
     * Shared by every test, so each stored email gets a sent date further back than the one before
     * it.
     */
    static int stored = 0;

    Manipulator manipulator;
    Configuracion config;
    JFramePrincipal principal;

    @BeforeAll
    static void server() throws Exception {
        // Trusting any host lets the program's SSL connections to the local test server through,
        // without the default trust store checking its certificate.
        System.setProperty("mail.smtps.ssl.trust", "*");
        System.setProperty("mail.imaps.ssl.trust", "*");
        // Ports 3465 and 3993, which start() writes into the config as SEND_HOSTPORT and
        // RECEIVE_HOSTPORT.
        greenMail = new GreenMail(new ServerSetup[]{
            new ServerSetup(3465, "localhost", "smtps"), new ServerSetup(3993, "localhost", "imaps")});
        // One account whose login and address are both ALICE, so every test mails itself.
        greenMail.setUser(ALICE, ALICE, "secret");
        greenMail.start();
        // A 2 MiB key file, larger than the 40000-byte photo and the notes file, because an
        // attachment must be smaller than the key file to be encrypted.
        keyFile = randomFile("keyfile.bin", 2 * 1024 * 1024);
        attach1 = randomFile("photo.jpg", 40000);
        // Written relative to the working directory. It survives between tests, since only the
        // config and trays folders are wiped.
        attach2 = new File("notes.txt").getAbsoluteFile();
        Files.write(attach2.toPath(), "notes of the meeting, first line\nsecond line\n".getBytes());
    }

    @AfterAll
    static void stop() {
        greenMail.stop();
    }

    static File randomFile(String name, int size) throws Exception {
        byte[] b = new byte[size];
        new Random().nextBytes(b);
        File f = new File(name).getAbsoluteFile();
        Files.write(f.toPath(), b);
        return f;
    }

    /** A fresh working directory, the test server's ports, then the program's start and Configure. */
    @BeforeEach
    void start() throws Exception {
        greenMail.purgeEmailFromAllMailboxes();
        // Disposing the frames left by the previous test leaves the new split frame as the only
        // one that startProgram finds showing.
        for (Frame f : Frame.getFrames()) {
            f.dispose();
        }
        for (String dir : new String[]{"config", "trays"}) {
            if (new File(dir).exists()) {
                try (Stream<java.nio.file.Path> s = Files.walk(new File(dir).toPath())) {
                    // Reverse order deletes children before their directories, because File.delete
                    // fails on a directory that is not empty.
                    s.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
                }
            }
        }
        Properties p = new Properties();
        // Starts from the default properties stored as a resource beside Configuracion and changes
        // only the two ports.
        p.load(Configuracion.class.getResourceAsStream("config/mailconfig.properties"));
        p.setProperty("SEND_HOSTPORT", "3465");
        p.setProperty("RECEIVE_HOSTPORT", "3993");
        new File("config").mkdir();
        // Written where Configuracion reads its settings, so the program started next uses the
        // test ports.
        try (FileOutputStream os = new FileOutputStream(Configuracion.rutaConfiguracion)) {
            p.store(os, null);
        }
        startProgram();
        config.setLogin(ALICE);
        config.setPassword("secret");
        config.setAESKey(KEY);
        config.setPXKeyFilePath(keyFile, true);
        // The encrypter was built with the values present at start, so it is also given the key
        // and the key file directly.
        manipulator.getFileCripter().setAESKey(KEY);
        manipulator.getFileCripter().setPXKeyFile(keyFile.getPath());
        // as closing the Configure window does
        config.loadSettings();
    }

    JFrameMySplitPane startProgram() throws Exception {
        // main builds a new Manipulator and shows its split frame. The loop keeps the last showing
        // split frame it finds.
        Manipulator.main(new String[0]);
        JFrameMySplitPane frame = null;
        for (Frame f : Frame.getFrames()) {
            if (f instanceof JFrameMySplitPane && f.isShowing()) {
                frame = (JFrameMySplitPane) f;
            }
        }
        // The split frame keeps its Manipulator in a field with no getter here, so the field is
        // read by reflection.
        manipulator = field(frame, "manipulator");
        config = manipulator.getConfig();
        principal = frame.framePrincipal;
        return frame;
    }

    // ---- helpers -------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there and not inherited.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    interface Check<T> {
        T get() throws Exception;
    }

    /** Waits for a value that is neither null nor false; an exception counts as not yet. */
    static <T> T waitFor(Check<T> s, String what) throws Exception {
        // Up to 300 tries 100 ms apart, about 30 seconds in all, before the test fails.
        for (int i = 0; i < 300; i++) {
            // An empty invokeAndWait lets the events already queued run first, so the check sees
            // the state they leave behind.
            SwingUtilities.invokeAndWait(() -> { });
            try {
                T t = s.get();
                // Only null and Boolean.FALSE count as not yet. Any other value is returned,
                // including row index 0, which is a non-null Integer.
                if (t != null && !Boolean.FALSE.equals(t)) {
                    return t;
                }
            } catch (Exception e) {
                // not yet
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Timed out waiting for " + what);
    }

    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            // A text can be given only when searching button types, because it is compared through
            // AbstractButton.getText after a cast.
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            // Depth-first: a match inside an earlier child wins over a later sibling.
            if (child instanceof Container) {
                T t = find((Container) child, type, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static void click(Container c, String text) throws Exception {
        AbstractButton b = find(c, AbstractButton.class, text);
        assertNotNull(b, text);
        // invokeAndWait returns once doClick and the button's listeners have run on the event
        // thread.
        SwingUtilities.invokeAndWait(b::doClick);
    }

    /** Clicks a button that opens a modal dialog, and answers the dialog. */
    static void clickAndAnswer(AbstractButton b, Consumer<JDialog> answer) throws Exception {
        // invokeLater is needed because the click blocks until the modal dialog closes.
        // invokeAndWait here would hang, since nothing would be left to answer the dialog.
        SwingUtilities.invokeLater(b::doClick);
        // Takes the first showing JDialog among all windows, so the test expects just one dialog
        // open at a time.
        JDialog d = waitFor(() -> (JDialog) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isShowing()).findFirst().orElse(null), "a dialog");
        SwingUtilities.invokeAndWait(() -> answer.accept(d));
        // Waiting for the close keeps the next step from finding this same dialog still showing.
        waitFor(() -> !d.isShowing(), "the dialog to close");
    }

    static Consumer<JDialog> choose(File file) {
        return d -> {
            JFileChooser chooser = find(d, JFileChooser.class, null);
            // Setting the file and approving it closes the chooser as if a user had picked that
            // file.
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        };
    }

    static String text(Object frame, String name) throws Exception {
        return ((JTextComponent) field(frame, name)).getText();
    }

    static void setText(Object frame, String name, String value) throws Exception {
        ((JTextComponent) field(frame, name)).setText(value);
    }

    JTable emailTable() throws Exception {
        return field(principal, "jTable_listado");
    }

    void selectTray(String tray) throws Exception {
        // The first JList found in the split frame is taken as the tray list, and it is searched
        // without a text.
        JList<?> list = find(manipulator.getFrameSplit().getContentPane(), JList.class, null);
        SwingUtilities.invokeAndWait(() -> list.setSelectedValue(tray, false));
        // The table counts as refreshed when its row count equals the size of the tray's list.
        waitFor(() -> emailTable().getRowCount() == manipulator.getListaEmails(tray).size(), tray);
    }

    /** Selects the row of the email with this subject in the shown tray and returns the email. */
    Email selectEmail(String tray, String subject) throws Exception {
        Email email = waitFor(() -> manipulator.getListaEmails(tray).stream()
                .filter(e -> e.getSubject().equals(subject)).findFirst().orElse(null), subject);
        JTable table = emailTable();
        int row = waitFor(() -> {
            for (int i = 0; i < table.getRowCount(); i++) {
                // Column 0 of the table model holds the email ID.
                if (email.getID().equals(table.getModel().getValueAt(i, 0))) {
                    return i;
                }
            }
            return null;
        }, "row of " + subject);
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
        return email;
    }

    static void doubleClick(JTable table, int button) throws Exception {
        // A synthetic MOUSE_RELEASED at point (5, 5). The click count is 1 for BUTTON3 and 2 for
        // any other button, so the left button arrives as a double click.
        SwingUtilities.invokeAndWait(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED,
                System.currentTimeMillis(), 0, 5, 5, button == MouseEvent.BUTTON3 ? 1 : 2, false, button)));
    }

    String status() throws Exception {
        // Trimmed so that comparisons ignore surrounding whitespace in the status area.
        return text(principal, "jTextArea_status").trim();
    }

    /** Writes to ALICE and attaches through the compose window, as a user does. */
    JFrameWriteEmail compose(String subject, String encryptedText, File... attachments) throws Exception {
        // The button label ends with a space, and find compares the text exactly.
        click(principal.getjPanel_listado(), "Write ");
        // The compose window is the one the main window keeps in its frameWriteEmail field.
        JFrameWriteEmail write = field(principal, "frameWriteEmail");
        setText(write, "jTextField_subject", subject);
        setText(write, "jTextField_recipients", ALICE);
        setText(write, "jTextArea_plainText", "plain text of " + subject);
        setText(write, "jTextArea_encryptedText", encryptedText);
        for (File f : attachments) {
            // Each file goes through the Attach.. file chooser, which opens one modal dialog per
            // file.
            clickAndAnswer(find(write.getContentPane(), AbstractButton.class, "Attach.."), choose(f));
        }
        return write;
    }

    /** Sends an encrypted email and gets it into Inbox. */
    Email sendAndGetMail(String subject, String encryptedText, File... attachments) throws Exception {
        JFrameWriteEmail write = compose(subject, encryptedText, attachments);
        click(write.getContentPane(), "Send !");
        waitFor(() -> !write.isShowing(), "the send");
        click(principal.getjPanel_listado(), "Get Mail");
        // Get Mail runs while this thread polls. Its status starting with "( Done )" marks the
        // end.
        waitFor(() -> status().startsWith("( Done )"), "Get Mail");
        selectTray("Inbox");
        return selectEmail("Inbox", subject);
    }

    static File storePlainEml(File dir, String subject, String body, File attachment) throws Exception {
        MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
        m.setFrom(new InternetAddress("bob@example.org"));
        m.setRecipients(Message.RecipientType.TO, ALICE);
        m.setSubject(subject);
        // a minute apart: the program tells emails apart by their date
        m.setSentDate(new java.util.Date(System.currentTimeMillis() - 60000L * ++stored));
        MimeMultipart mp = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText(body);
        mp.addBodyPart(text);
        if (attachment != null) {
            MimeBodyPart att = new MimeBodyPart();
            att.attachFile(attachment);
            mp.addBodyPart(att);
        }
        m.setContent(mp);
        // The subject becomes the file name, so the subjects used must be valid file names.
        File eml = new File(dir, subject + Email.EXTENSIONEML);
        try (FileOutputStream os = new FileOutputStream(eml)) {
            m.writeTo(os);
        }
        return eml;
    }

    static ProcessHandle shownWindow(String path) throws Exception {
        // Looks for an xmessage process whose command line names the path. The tests destroy it
        // once found.
        return waitFor(() -> ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("")
                .contains("xmessage") && p.info().commandLine().orElse("").contains(path))
                .findFirst().orElse(null), "a window showing " + path);
    }

    // ---- jobs ----------------------------------------------------------------------------

    @Test
    void startShowsTheTraysAndTheirStoredEmailsAndBrowsesThem() throws Exception {
        // Emails put on disk before a restart must appear once the new program loads its trays.
        storePlainEml(new File(config.getSentDirPath()), "stored in sent", "body", null);
        storePlainEml(new File(config.getTrayDirPath("Kept")), "kept one", "body", null);
        // Disposing the first split frame leaves the new one as the only showing split frame for
        // startProgram.
        manipulator.getFrameSplit().dispose();
        JFrameMySplitPane frame = startProgram();

        JList<?> list = find(frame.getContentPane(), JList.class, null);
        assertEquals(List.of("Inbox", "Sent", "Kept"),
                List.of(list.getModel().getElementAt(0), list.getModel().getElementAt(1), list.getModel().getElementAt(2)));
        assertEquals(1, manipulator.getListaEmails("Sent").size());
        selectTray("Sent");
        assertEquals("stored in sent", selectEmail("Sent", "stored in sent").getSubject());
        selectTray("Kept");
        assertEquals(1, emailTable().getRowCount());
        // settings saved by Configure are read again on this start
        assertEquals(ALICE, config.getStrLogin());
        assertEquals("secret", config.getStrPassword());
    }

    @Test
    void selectingAnEmailShowsItsDetailsAndRendersHtml() throws Exception {
        String html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head>"
                + "<body><b>bold words</b></body></html>";
        storePlainEml(new File(config.getInboxDirPath()), "html one", html, attach2);
        // Files written straight into a tray folder show up only after a reload and a table
        // refresh.
        manipulator.cargarBandeja("Inbox");
        principal.actualizarBandejaActual();
        selectTray("Inbox");
        selectEmail("Inbox", "html one");
        waitFor(() -> text(principal, "jTextField_subject").equals("html one"), "details");
        assertEquals("bob@example.org", text(principal, "jTextField_sender"));
        assertEquals(ALICE, text(principal, "jTextField_recipients"));
        // The HTML body must reach the plain-text pane through the text/html editor kit.
        assertEquals("text/html", ((JTextComponent) field(principal, "jEditorPane_plainText")).getUI()
                .getEditorKit((JTextComponent) field(principal, "jEditorPane_plainText")).getContentType());
        JTable attachments = field(principal, "jTable_attachments");
        assertEquals("notes.txt", attachments.getModel().getValueAt(0, 0));
    }

    @Test
    void sendCarriesOnlyEncryptedAttachmentsAndKeepsItInSent() throws Exception {
        JFrameWriteEmail write = compose("two files", "the secret part", attach1, attach2);
        click(write.getContentPane(), "Send !");
        waitFor(() -> !write.isShowing(), "the send");

        // GreenMail hands back jakarta.mail objects, unlike the javax.mail types the program uses.
        jakarta.mail.Multipart mp = (jakarta.mail.Multipart) greenMail.getReceivedMessages()[0].getContent();
        // One first part, then three .dat parts for the two attached files.
        assertEquals(4, mp.getCount());
        assertEquals("att00.dat", mp.getBodyPart(1).getFileName());
        assertEquals("att01.dat", mp.getBodyPart(2).getFileName());
        assertEquals("att02.dat", mp.getBodyPart(3).getFileName());
        // att02.dat must not hold the notes text in readable form.
        assertFalse(new String(mp.getBodyPart(3).getInputStream().readAllBytes()).contains("notes of the meeting"));

        Email sent = manipulator.getListaEmails("Sent").get(0);
        assertEquals("two files", sent.getSubject());
        assertTrue(new File(sent.getEmailEmlPath()).isFile());
        // The copy kept in Sent is still marked as encrypted.
        assertTrue(sent.isWasEncrypted());

        // Write starts again from an empty email: the last send's attachments do not come back
        click(principal.getjPanel_listado(), "Write ");
        clickAndAnswer(find(write.getContentPane(), AbstractButton.class, "Attach.."), choose(attach2));
        assertEquals(1, ((JTable) field(write, "jTable_attachments")).getRowCount());
    }

    @Test
    void composeRefusesEmptySubjectAndInvalidRecipients() throws Exception {
        JFrameWriteEmail write = compose(" ", "text");
        click(write.getContentPane(), "Send !");
        assertEquals("Subject can not be empty", write.getTitle());
        setText(write, "jTextField_subject", "subject");
        setText(write, "jTextField_recipients", "no-address");
        click(write.getContentPane(), "Send !");
        assertEquals("No valid recipients found", write.getTitle());
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    void attachmentsNotSmallerThanTheKeyFileAreRefusedAndCanBeRemoved() throws Exception {
        JFrameWriteEmail write = compose("attach rules", "text");
        JTable attachments = field(write, "jTable_attachments");
        // The key file is never smaller than itself, so attaching it is refused and the title says
        // why.
        clickAndAnswer(find(write.getContentPane(), AbstractButton.class, "Attach.."), choose(keyFile));
        assertTrue(write.getTitle().contains("key file size"), write.getTitle());
        clickAndAnswer(find(write.getContentPane(), AbstractButton.class, "Attach.."), choose(attach2));
        assertEquals(1, attachments.getRowCount());

        // a double click opens it, as the main window does
        SwingUtilities.invokeAndWait(() -> attachments.setRowSelectionInterval(0, 0));
        doubleClick(attachments, MouseEvent.BUTTON1);
        // The double click shows the file in an xmessage window. Destroying that window keeps
        // processes from piling up across tests.
        shownWindow(attach2.getPath()).destroy();

        JPopupMenu popup = field(write, "menuPopup");
        // The first item of the compose popup removes the selected attachment.
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) popup.getComponent(0)).doClick());
        assertEquals(0, attachments.getRowCount());
    }

    @Test
    void replyAndReplyWithAttachmentsFillTheComposeWindow() throws Exception {
        storePlainEml(new File(config.getInboxDirPath()), "question", "what time?", attach2);
        manipulator.cargarBandeja("Inbox");
        principal.actualizarBandejaActual();
        selectTray("Inbox");
        selectEmail("Inbox", "question");
        waitFor(() -> text(principal, "jTextField_subject").equals("question"), "details");
        JFrameWriteEmail write = field(principal, "frameWriteEmail");

        click(principal.getjPanel_details(), "Reply");
        assertTrue(write.isShowing());
        assertEquals("Re: question", text(write, "jTextField_subject"));
        assertEquals("bob@example.org", text(write, "jTextField_recipients"));
        assertTrue(text(write, "jTextArea_plainText").contains("what time?"));
        assertEquals(0, ((JTable) field(write, "jTable_attachments")).getRowCount());

        click(principal.getjPanel_details(), "Reply with attachs");
        assertEquals(1, ((JTable) field(write, "jTable_attachments")).getRowCount());
    }

    @Test
    void getMailTakesOnlyEncryptedEmailsUnseenInBoldAndMarksThemSeen() throws Exception {
        // Written to the working directory and then delivered as it is, so a plain email waits on
        // the server beside the encrypted one.
        storePlainEml(new File("."), "plain on server", "body", null);
        greenMail.getUserManager().getUser(ALICE).deliver(new jakarta.mail.internet.MimeMessage(
                jakarta.mail.Session.getInstance(new Properties()), new java.io.FileInputStream("plain on server.eml")));
        Email email = sendAndGetMail("to get", "the secret part", attach1, attach2);

        // Two messages are on the server and only the encrypted one is taken.
        assertEquals("( Done ) Taken: 1 of 2 from Inbox", status());
        assertEquals(1, manipulator.getListaEmails("Inbox").size());
        assertTrue(new File(email.getEmailEmlPath()).isFile());
        // An unseen email shows its column 2 text as bold HTML.
        assertTrue(((String) emailTable().getModel().getValueAt(0, 2)).startsWith("<html><b>"));
        // Index 1 is the encrypted email, because the plain one was delivered first.
        assertTrue(greenMail.getReceivedMessages()[1].getFlags().contains(jakarta.mail.Flags.Flag.SEEN));

        // with the setting, taken emails are removed from the server
        config.setbRemoveEmailsFromServer(true);
        click(principal.getjPanel_listado(), "Get Mail");
        // After the removal only the plain email is left on the server.
        waitFor(() -> greenMail.getReceivedMessages().length == 1, "removal from the server");
        assertEquals(1, manipulator.getListaEmails("Inbox").size());
    }

    @Test
    void openingAnEncryptedEmailDecryptsTextAndAttachmentsOrSavesFailedWithAnotherKey() throws Exception {
        Email email = sendAndGetMail("to open", "the secret part", attach1, attach2);
        JTable table = emailTable();

        // Replacing both '0' characters keeps the key at 32 characters, so opening fails on the
        // key and not on its length.
        manipulator.getFileCripter().setAESKey(KEY.replace('0', 'x'));
        doubleClick(table, MouseEvent.BUTTON1);
        waitFor(() -> status().endsWith("Probably using a wrong Key"), "the failure");
        // the text copy of the failure is saved from a clone, under the same name
        File textCopy = new File(config.getSaveEmailsTextPath(),
                Auxiliar.dateToStringHMSforFile(email.getDate()) + "to_open" + Email.EXTENSIONTXT);
        String failed = waitFor(() -> Auxiliar.leeArchivoTexto(textCopy.getPath()), "the text copy");
        assertTrue(failed.contains("{Failed to decrypt}"), failed);

        manipulator.getFileCripter().setAESKey(KEY);
        selectEmail("Inbox", "to open");
        doubleClick(table, MouseEvent.BUTTON1);
        waitFor(() -> status().equals("Email is fully open"), "the opening");
        waitFor(() -> !email.isWasEncrypted(), "the opening");
        assertEquals("the secret part", email.getCrpText());
        // Opened attachments are decrypted into the temporary directory under their real names,
        // photo.jpg and notes.txt.
        String limbo = config.getTmpDirPath();
        assertArrayEquals(Files.readAllBytes(attach1.toPath()), Files.readAllBytes(new File(limbo, "photo.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(attach2.toPath()), Files.readAllBytes(new File(limbo, "notes.txt").toPath()));
        waitFor(() -> text(principal, "jTextArea_encryptedText").equals("the secret part"), "the encrypted text");
        String txt = waitFor(() -> Auxiliar.leeArchivoTexto(email.getEmailTxtPath()), "the text copy");
        assertTrue(txt.contains("the secret part"), txt);
        assertFalse(txt.contains("{Failed to decrypt}"));

        // TXT View shows the text copy; a double click on an attachment shows it
        click(principal.getjPanel_details(), "TXT View");
        shownWindow(email.getEmailTxtPath()).destroy();
        JTable attachments = field(principal, "jTable_attachments");
        selectEmail("Inbox", "to open");
        waitFor(() -> attachments.getRowCount() == 2, "the attachments");
        SwingUtilities.invokeAndWait(() -> attachments.setRowSelectionInterval(0, 0));
        doubleClick(attachments, MouseEvent.BUTTON1);
        shownWindow(new File(limbo, "notes.txt").getCanonicalPath()).destroy();

        // Save to.. copies the attachment to the chosen file
        File target = new File("saved-notes.txt").getAbsoluteFile();
        // Deleted first, so the check cannot pass on a file left by an earlier run.
        target.delete();
        JPopupMenu popup = field(principal, "menuPopupAttach");
        // The first item of the attachment popup is Save to.., and its chooser is answered with
        // the target file.
        clickAndAnswer((AbstractButton) popup.getComponent(0), choose(target));
        assertArrayEquals(Files.readAllBytes(attach2.toPath()), Files.readAllBytes(target.toPath()));
    }

    @Test
    void openingAnEncryptedEmailWhoseTextHoldsAnAttachmentMarkerEnds() throws Exception {
        // a close marker before the attachments' names, and an open marker with no close after it
        Email email = sendAndGetMail("marker", "3 >%%> 2", attach2);
        doubleClick(emailTable(), MouseEvent.BUTTON1);
        waitFor(() -> status().equals("Email is fully open"), "the opening");
        assertEquals("3 >%%> 2", email.getCrpText());
        assertTrue(new File(config.getTmpDirPath(), "notes.txt").isFile());
        Email textOnly = new Email(ALICE, new java.util.Date(), "s", "", "2 <%%< 3");
        // An open marker with no close must finish the name scan within 5 seconds and yield no
        // names.
        assertEquals(List.of(), assertTimeoutPreemptively(Duration.ofSeconds(5), textOnly::extraerNombreRealesAdjuntos));
    }

    @Test
    void openingAPlainEmailSavesItsAttachmentsAndTextCopy() throws Exception {
        storePlainEml(new File(config.getInboxDirPath()), "plain one", "just plain", attach2);
        File goneEml = storePlainEml(new File(config.getInboxDirPath()), "gone one", "gone", null);
        manipulator.cargarBandeja("Inbox");
        principal.actualizarBandejaActual();
        selectTray("Inbox");
        Email email = selectEmail("Inbox", "plain one");

        // Before the email is opened there is no text copy, and the status says so.
        click(principal.getjPanel_details(), "TXT View");
        assertEquals("File does not exist or is empty", status());

        doubleClick(emailTable(), MouseEvent.BUTTON1);
        waitFor(() -> status().equals("Email is fully open"), "the opening");
        assertArrayEquals(Files.readAllBytes(attach2.toPath()),
                Files.readAllBytes(new File(config.getTmpDirPath(), "notes.txt").toPath()));
        assertTrue(Auxiliar.leeArchivoTexto(email.getEmailTxtPath()).contains("just plain"));

        // an email whose file is gone shows the failure, and the list still opens emails after it
        assertTrue(goneEml.delete());
        selectEmail("Inbox", "gone one");
        doubleClick(emailTable(), MouseEvent.BUTTON1);
        // The failure is matched by part of its message.
        waitFor(() -> status().contains("no es el archivo buscado"), "the failure");
        selectEmail("Inbox", "plain one");
        doubleClick(emailTable(), MouseEvent.BUTTON1);
        // A later email still opens fully after the failed one.
        waitFor(() -> status().equals("Email is fully open"), "the opening");
    }

    @Test
    void deleteAndMoveToKeptActOnTheTrayFiles() throws Exception {
        File gone = storePlainEml(new File(config.getInboxDirPath()), "to delete", "body", null);
        File moved = storePlainEml(new File(config.getInboxDirPath()), "to keep", "body", null);
        manipulator.cargarBandeja("Inbox");
        principal.actualizarBandejaActual();
        selectTray("Inbox");

        selectEmail("Inbox", "to delete");
        AbstractButton delete = find(principal.getjPanel_details(), AbstractButton.class, "Delete");
        // Answering No leaves the file in place. Answering Yes then deletes it.
        clickAndAnswer(delete, d -> ((AbstractButton) find(d, AbstractButton.class, "No")).doClick());
        assertTrue(gone.exists());
        clickAndAnswer(delete, d -> ((AbstractButton) find(d, AbstractButton.class, "Yes")).doClick());
        waitFor(() -> !gone.exists(), "the deletion");
        assertTrue(status().startsWith("Deleted Forever"), status());

        selectEmail("Inbox", "to keep");
        JPopupMenu popup = field(principal, "menuPopupEmail");
        // The second item of the email popup moves the selected email to Kept, both its file and
        // its list entry.
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) popup.getComponent(1)).doClick());
        assertFalse(moved.exists());
        assertTrue(new File(config.getTrayDirPath("Kept"), moved.getName()).isFile());
        assertEquals(0, manipulator.getListaEmails("Inbox").size());
        assertEquals("to keep", manipulator.getListaEmails("Kept").get(0).getSubject());
    }

    @Test
    void configureSavesCancelsAndUsesDefaults() throws Exception {
        click(principal.getjPanel_listado(), "Configure");
        JFrameConfig frameConfig = field(principal, "frameConfig");
        assertTrue(frameConfig.isShowing());
        assertEquals(ALICE, text(frameConfig, "jTextField_login"));
        // The password field shows six asterisks, not the stored value.
        assertEquals("******", text(frameConfig, "jTextField_password"));

        setText(frameConfig, "jTextField_login", "carol@example.org");
        click(frameConfig.getContentPane(), "Change..");
        setText(frameConfig, "jTextField_password", "n3w-pass");
        setText(frameConfig, "jTextField_key32", KEY.replace('a', 'z'));
        click(frameConfig.getContentPane(), "Save settings");
        waitFor(() -> text(frameConfig, "jTextArea_status").trim().equals("- Settings updated -"), "the save");

        String file = new String(Files.readAllBytes(new File(Configuracion.rutaConfiguracion).toPath()));
        // The new password must not appear as plain text in the saved config file.
        assertFalse(file.contains("n3w-pass"));
        // A fresh Configuracion reads the saved file back, which shows that the values survive
        // saving.
        Configuracion next = new Configuracion();
        assertEquals("carol@example.org", next.getStrLogin());
        assertEquals("n3w-pass", next.getStrPassword());
        assertEquals(KEY.replace('a', 'z'), next.getAESKey());

        setText(frameConfig, "jTextField_login", "not saved");
        // Cancel discards the unsaved login, and reopening shows the saved one.
        click(frameConfig.getContentPane(), "Cancel");
        assertFalse(frameConfig.isShowing());
        click(principal.getjPanel_listado(), "Configure");
        assertEquals("carol@example.org", text(frameConfig, "jTextField_login"));

        click(frameConfig.getContentPane(), "Use Default settings");
        assertEquals("", text(frameConfig, "jTextField_login"));
        // Defaults fill only the form. The saved file keeps the earlier login.
        assertEquals("carol@example.org", new Configuracion().getStrLogin());
    }

    @Test
    void aboutOpens() throws Exception {
        click(principal.getjPanel_listado(), "About");
        JFrameAbout about = field(principal, "frameAbout");
        assertTrue(about.isShowing());
    }
}
