/*
 * Lets the user view and edit the mail and encryption settings held in a shared Configuracion
 * object. The window is opened from the main frame and placed beside it. Each time the window is
 * shown or hidden, every field is refilled from config with the password masked; the host and port
 * fields are display only. The directory and key file buttons write a chosen path into config at
 * once. Save checks login and password, then on a background thread pushes every field into
 * config, the file encrypter and the Inbox and Sent trays; Cancel or closing the window calls
 * loadSettings before hiding.
 */
package visual;

import engine.Auxiliar;
import engine.Configuracion;
import engine.Manipulator;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Settings dialog; one instance works against the main frame passed to its constructor and reports
 * progress to both its own status area and the main frame's.
 */
public class JFrameConfig extends javax.swing.JFrame {

    /**
     * Settings object obtained from the manipulator; read to fill the fields and written by the
     * save and choose-button handlers.
     */
    private Configuracion config;
    /**
     * Gives access to config, the file encrypter and tray loading; taken from the main frame at
     * construction.
     */
    private Manipulator manipulator;
    private JFramePrincipal framePrincipal = null;
    /**
     * True only while the password field shows the real password. Save reads the field only then,
     * because otherwise the field holds asterisks.
     */
    private boolean bPasswordVisible = false;

    /** Creates new form JFrameConfig */
    public JFrameConfig(JFramePrincipal framePrincipal) {
        // The frame must already own a manipulator with a config, since both are read here before
        // any component exists.
        this.framePrincipal = framePrincipal;
        this.manipulator = framePrincipal.getManipulator();
        this.config = this.manipulator.getConfig();
        // initComponents has to run before crearComponentes, which uses the scroll pane that
        // initComponents creates.
        initComponents();
        crearComponentes();
    }

    /**
     * Sets the title and turns off the status pane's horizontal scroll bar, so the one-row status
     * area never grows a bar below it.
     */
    private void crearComponentes() {
        this.setTitle("Configure your \"anti sniffing\" tool");
        jScrollPaneStatus.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

    /**
     * Runs for both showing and hiding. Each call moves the window beside the main frame, then
     * after the visibility change refills all fields from config with the password masked and puts
     * focus on Save.
     */
    @Override
    public void setVisible(boolean val) {
        Auxiliar.colocarAUnLado(this, this.framePrincipal);
        super.setVisible(val);
        mostrarConfiguracion(false);
        jButton_saveSettings.requestFocusInWindow();
    }

    /**
     * Copies every config value into its field; forcePasswordView chooses between a clear,
     * editable password and a masked one.
     */
    private void mostrarConfiguracion(boolean forcePasswordView) {
        setStatus(""); // limpia el area de texto para el estado
        jTextField_login.setText(config.getStrLogin());
        showHidePassword(forcePasswordView);
        jTextField_key32.setText(config.getAESKey());
        // File.length gives 0 for a missing file, so an unset or wrong key file path shows 0 MB.
        File fKeyFile = new File(config.getPXKeyFilePath());
        jTextField_keyFilePath.setText(config.getPXKeyFilePath());
        long fSize = fKeyFile.length();
        // Integer division rounds down, so a 15,000,000-byte file shows as 14 MB.
        jLabel_keyFilePath.setText("File Size is " + fSize / (1024 * 1024) + " MB. (Max attachments size)");
        jTextField_sendingHost.setText(config.getSendMailServer());
        // Ports are appended to "" to turn the numbers into text for the fields.
        jTextField_sendingPort.setText(config.getSendPort() + "");
        jTextField_receivingHost.setText(config.getReceiveMailServer());
        jTextField_receivingPort.setText(config.getReceivePort() + "");
        boolean removeEmails = config.isbRemoveEmailsFromServer();
        jCheckBox_removeReceivedEmails.setSelected(removeEmails);
        jTextField_saveEmailsTextDirectory.setText(config.getSaveEmailsTextPath());
        jTextField_inboxDirectory.setText(config.getInboxDirPath());
        jTextField_sentDirectory.setText(config.getSentDirPath());
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // Builds every control, places each at fixed pixel positions on an absolute layout, and
        // hooks each button to its handler below; a -1 width or height in AbsoluteConstraints
        // leaves that size at the component's preferred one.
        jPanel_config = new JPanel();
        jTextField_login = new JTextField();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jTextField_password = new JTextField();
        jButton_chooseInboxDir = new JButton();
        jButton_saveSettings = new JButton();
        jTextField_sendingHost = new JTextField();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jTextField_receivingHost = new JTextField();
        jLabel7 = new JLabel();
        jTextField_inboxDirectory = new JTextField();
        jLabel8 = new JLabel();
        jTextField_sentDirectory = new JTextField();
        jButton_chooseSentDir = new JButton();
        jTextField_sendingPort = new JTextField();
        jLabel9 = new JLabel();
        jTextField_receivingPort = new JTextField();
        jLabel10 = new JLabel();
        jCheckBox_removeReceivedEmails = new JCheckBox();
        jLabel11 = new JLabel();
        jTextField_saveEmailsTextDirectory = new JTextField();
        jButton_chooseSaveEmailsTex = new JButton();
        jPanel1 = new JPanel();
        jLabel3 = new JLabel();
        jTextField_key32 = new JTextField();
        jLabel4 = new JLabel();
        jTextField_keyFilePath = new JTextField();
        jButton_keyFile = new JButton();
        jLabel_keyFilePath = new JLabel();
        jButton_useDefault = new JButton();
        jButton_cancel = new JButton();
        jButton_changePassword = new JButton();
        jScrollPaneStatus = new JScrollPane();
        jTextArea_status = new JTextArea();

        setResizable(false);
        // Closing with the window's close control goes through formWindowClosing, which behaves
        // like Cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jPanel_config.setBorder(new MatteBorder(null));
        jPanel_config.setLayout(new AbsoluteLayout());
        jPanel_config.add(jTextField_login, new AbsoluteConstraints(10, 40, 180, -1));

        jLabel1.setText("Email Login");
        jPanel_config.add(jLabel1, new AbsoluteConstraints(10, 20, -1, -1));

        jLabel2.setText("Email Password");
        jPanel_config.add(jLabel2, new AbsoluteConstraints(10, 70, -1, -1));
        jPanel_config.add(jTextField_password, new AbsoluteConstraints(10, 90, 180, -1));

        jButton_chooseInboxDir.setText("Choose directory");
        jButton_chooseInboxDir.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton_chooseInboxDirActionPerformed(evt);
            }
        });
        jPanel_config.add(jButton_chooseInboxDir, new AbsoluteConstraints(10, 480, -1, -1));

        jButton_saveSettings.setText("Save settings");
        jButton_saveSettings.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton_saveSettingsActionPerformed(evt);
            }
        });
        jPanel_config.add(jButton_saveSettings, new AbsoluteConstraints(470, 60, 130, -1));

        // Host and port fields are read only and greyed; Save never reads them, so they only
        // mirror config.
        jTextField_sendingHost.setEditable(false);
        jTextField_sendingHost.setBackground(new Color(204, 204, 204));
        jPanel_config.add(jTextField_sendingHost, new AbsoluteConstraints(10, 320, 280, -1));

        jLabel5.setText("Send email host");
        jPanel_config.add(jLabel5, new AbsoluteConstraints(10, 300, -1, -1));

        jLabel6.setText("Receive email host");
        jPanel_config.add(jLabel6, new AbsoluteConstraints(10, 350, -1, -1));

        jTextField_receivingHost.setEditable(false);
        jTextField_receivingHost.setBackground(new Color(204, 204, 204));
        jPanel_config.add(jTextField_receivingHost, new AbsoluteConstraints(10, 370, 280, -1));

        jLabel7.setText("Inbox tray Directory");
        jPanel_config.add(jLabel7, new AbsoluteConstraints(10, 430, -1, -1));

        jTextField_inboxDirectory.setEditable(false);
        jTextField_inboxDirectory.setBackground(new Color(204, 204, 204));
        jPanel_config.add(jTextField_inboxDirectory, new AbsoluteConstraints(10, 450, 450, -1));

        jLabel8.setText("Sent tray Directory");
        jPanel_config.add(jLabel8, new AbsoluteConstraints(10, 510, -1, -1));

        jTextField_sentDirectory.setEditable(false);
        jTextField_sentDirectory.setBackground(new Color(204, 204, 204));
        jPanel_config.add(jTextField_sentDirectory, new AbsoluteConstraints(10, 530, 450, -1));

        jButton_chooseSentDir.setText("Choose directory");
        jButton_chooseSentDir.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton_chooseSentDirActionPerformed(evt);
            }
        });
        jPanel_config.add(jButton_chooseSentDir, new AbsoluteConstraints(10, 560, -1, -1));

        jTextField_sendingPort.setEditable(false);
        jTextField_sendingPort.setBackground(new Color(204, 204, 204));
        jPanel_config.add(jTextField_sendingPort, new AbsoluteConstraints(310, 320, 60, -1));

        jLabel9.setText("Send Port");
        jPanel_config.add(jLabel9, new AbsoluteConstraints(310, 300, -1, -1));

        jTextField_receivingPort.setEditable(false);
        jTextField_receivingPort.setBackground(new Color(204, 204, 204));
        jPanel_config.add(jTextField_receivingPort, new AbsoluteConstraints(310, 370, 60, -1));

        jLabel10.setText("Receive Port");
        jPanel_config.add(jLabel10, new AbsoluteConstraints(310, 350, -1, -1));

        jCheckBox_removeReceivedEmails.setText("Remove from server received emails");
        jPanel_config.add(jCheckBox_removeReceivedEmails, new AbsoluteConstraints(10, 400, -1, -1));

        jLabel11.setText("I want to save text from received emails here:");
        jPanel_config.add(jLabel11, new AbsoluteConstraints(10, 600, -1, -1));

        jTextField_saveEmailsTextDirectory.setEditable(false);
        jTextField_saveEmailsTextDirectory.setBackground(new Color(204, 204, 255));
        jPanel_config.add(jTextField_saveEmailsTextDirectory, new AbsoluteConstraints(10, 620, 450, -1));

        jButton_chooseSaveEmailsTex.setText("Choose directory");
        jButton_chooseSaveEmailsTex.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton_chooseSaveEmailsTexActionPerformed(evt);
            }
        });
        jPanel_config.add(jButton_chooseSaveEmailsTex, new AbsoluteConstraints(10, 650, -1, -1));

        // Inner panel that groups the AES key and key file controls. It is itself placed in the
        // main panel at y 120, so its children's coordinates are relative to this panel.
        jPanel1.setBackground(new Color(204, 204, 255));
        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Same your Partner !", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Times New Roman", 1, 14)));
        jPanel1.setLayout(new AbsoluteLayout());

        jLabel3.setText("Write down your encrypter key (must be 32 characters long)");
        jPanel1.add(jLabel3, new AbsoluteConstraints(10, 20, 330, -1));
        jPanel1.add(jTextField_key32, new AbsoluteConstraints(10, 40, 290, -1));

        jLabel4.setText("Choose your encrypter file. Must be larger than your attachments (recommended > 10 MBytes)");
        jPanel1.add(jLabel4, new AbsoluteConstraints(10, 80, -1, -1));

        jTextField_keyFilePath.setEditable(false);
        jTextField_keyFilePath.setBackground(new Color(204, 255, 204));
        jPanel1.add(jTextField_keyFilePath, new AbsoluteConstraints(10, 100, 500, -1));

        jButton_keyFile.setText("Choose file");
        jButton_keyFile.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton_keyFileActionPerformed(evt);
            }
        });
        jPanel1.add(jButton_keyFile, new AbsoluteConstraints(10, 130, -1, -1));

        // Holds the key file size text; refreshed by mostrarConfiguracion and by the key file
        // handler.
        jLabel_keyFilePath.setBorder(BorderFactory.createEtchedBorder());
        jPanel1.add(jLabel_keyFilePath, new AbsoluteConstraints(110, 130, 400, 20));

        jPanel_config.add(jPanel1, new AbsoluteConstraints(0, 120, 560, 170));

        jButton_useDefault.setText("Use Default settings");
        jButton_useDefault.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton_useDefaultActionPerformed(evt);
            }
        });
        jPanel_config.add(jButton_useDefault, new AbsoluteConstraints(300, 60, -1, -1));

        jButton_cancel.setText("Cancel");
        jButton_cancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton_cancelActionPerformed(evt);
            }
        });
        jPanel_config.add(jButton_cancel, new AbsoluteConstraints(620, 60, -1, -1));

        jButton_changePassword.setText("Change..");
        jButton_changePassword.setBorder(BorderFactory.createEtchedBorder());
        jButton_changePassword.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton_changePasswordActionPerformed(evt);
            }
        });
        // Small button inside the password area that unmasks the password for editing.
        jPanel_config.add(jButton_changePassword, new AbsoluteConstraints(120, 70, 60, -1));

        // One-row, read-only status area inside the scroll pane at the top of the panel; written
        // only through setStatus.
        jTextArea_status.setEditable(false);
        jTextArea_status.setBackground(new Color(204, 204, 204));
        jTextArea_status.setRows(1);
        jTextArea_status.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        jScrollPaneStatus.setViewportView(jTextArea_status);

        jPanel_config.add(jScrollPaneStatus, new AbsoluteConstraints(90, 10, 610, -1));

        // The content pane's GroupLayout holds only the config panel with container gaps, at a
        // preferred 710 by 693 pixels. pack then sizes the frame, and setResizable(false) above
        // keeps that size.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jPanel_config, GroupLayout.DEFAULT_SIZE, 710, Short.MAX_VALUE).addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jPanel_config, GroupLayout.DEFAULT_SIZE, 693, Short.MAX_VALUE).addContainerGap())
        );
        pack();
    }

    /**
     * Reads all fields on the event thread and rejects an empty login or password with a status
     * message. It then does the saving on a new thread so the window stays responsive while the
     * trays load.
     */
    private void jButton_saveSettingsActionPerformed(ActionEvent evt) {
        final String strLogin = jTextField_login.getText().trim();
        // When the field is masked it holds only asterisks, so the stored password is kept as it
        // is.
        final String strPassword = (bPasswordVisible ? jTextField_password.getText().trim() : config.getStrPassword());
        final boolean bRemoveEmailsFromServer = jCheckBox_removeReceivedEmails.isSelected();
        final String strAESKey = jTextField_key32.getText().trim();
        final String strPXKeyFilePath = jTextField_keyFilePath.getText().trim();
        final String strSaveEmailsTextDir = jTextField_saveEmailsTextDirectory.getText().trim();
        final String strInboxDir = jTextField_inboxDirectory.getText().trim();
        final String strSentDir = jTextField_sentDirectory.getText().trim();

        // The checks run before Save is disabled, so an early return leaves the button usable.
        if (strLogin.isEmpty()) {
            setStatus("Login is empty !");
            return;
        }
        if (strPassword.isEmpty()) {
            setStatus("Password is empty !");
            return;
        }
        // Disabled before the save starts and for its duration, and enabled again on both the
        // success path and the error path.
        jButton_saveSettings.setEnabled(false);
        // A new thread starts on each click; with Save disabled, a second click cannot start
        // another save while this one runs.
        Thread thread = new Thread() {

            public void run() {
                // The split frame also gets the wait cursor, so both windows show that the save is
                // in progress.
                JFrame fSplit = framePrincipal.getManipulator().getFrameSplit();
                try {
                    setStatus("Saving settings. Wait..");
                    fSplit.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    framePrincipal.setStatus("Saving settings. Wait..");
                    // Values go into config one at a time in this order. An exception part way
                    // leaves the earlier values set and the later ones untouched, and its message
                    // is shown in both status areas.
                    config.setLogin(strLogin);
                    config.setPassword(strPassword);
                    // the AES key is cut to its first 32 characters
                    String strProperAESKey = strAESKey;
                    // Only longer keys are cut, and the field is updated to show the result: a
                    // 40-character entry keeps characters 0 to 31. Shorter keys pass through
                    // unchanged.
                    if (strProperAESKey.length() > 32) {
                        strProperAESKey = strAESKey.substring(0, 32);
                        jTextField_key32.setText(strProperAESKey);
                    }
                    config.setAESKey(strProperAESKey);
                    // The encrypter is given the same key and key file as config.
                    manipulator.getFileCripter().setAESKey(strProperAESKey);
                    config.setPXKeyFilePath(new File(strPXKeyFilePath), true);
                    manipulator.getFileCripter().setPXKeyFile(strPXKeyFilePath);
                    config.setSaveEmailsTextDir(new File(strSaveEmailsTextDir), true);
                    // Each tray directory is stored before that tray is reloaded with
                    // cargarBandeja, so the reload reads the new directory. The main frame then
                    // refreshes its current tray view.
                    config.setInboxDir(new File(strInboxDir), true);
                    manipulator.cargarBandeja("Inbox");
                    config.setSentDir(new File(strSentDir), true);
                    manipulator.cargarBandeja("Sent");
                    framePrincipal.actualizarBandejaActual();
                    config.setbRemoveEmailsFromServer(bRemoveEmailsFromServer);
                    jButton_saveSettings.setEnabled(true);
                    setStatus("- Settings updated -");
                    framePrincipal.setStatus("- Settings updated -");

                } catch (Exception ex) {
                    setStatus(ex.getMessage());
                    framePrincipal.setStatus(ex.getMessage());
                    jButton_saveSettings.setEnabled(true);
                    jButton_saveSettings.requestFocusInWindow();
                } finally {
                    // Whatever the outcome, the password goes back to masked and both cursors
                    // return to the default.
                    showHidePassword(false);
                    fSplit.setCursor(Cursor.getDefaultCursor());
                    setCursor(Cursor.getDefaultCursor());
                }

            }
        };
        thread.start();
    }

    /**
     * Masked mode writes one asterisk per password character on the read-only colour, so "secret"
     * becomes "******". Shown mode puts the real password on white. Either way the field is
     * editable only when shown, and bPasswordVisible records the mode for Save.
     */
    private void showHidePassword(boolean forceShow) {
        final String password = config.getStrPassword();
        if (!forceShow) {
            int len = password.length();
            String strHash = "";
            for (int i = 0; i < len; i++) {
                strHash += "*";
            }
            jTextField_password.setText(strHash);
            jTextField_password.setBackground(Auxiliar.colorReadOnly);
            bPasswordVisible = false;
        } else {
            jTextField_password.setBackground(Color.white);
            jTextField_password.setText(password);
            bPasswordVisible = true;
        }
        jTextField_password.setEditable(forceShow);
    }

    /**
     * Loads the defaults into config and refills the fields with the password shown in clear and
     * editable, so a following Save takes the password from the field.
     */
    private void jButton_useDefaultActionPerformed(ActionEvent evt) {
        try {
            config.loadDefaultSettings();
            mostrarConfiguracion(true);
        } catch (Exception ex) {
            // On failure the status names the exception class and its message and points to the
            // file at Configuracion.rutaConfiguracion.
            setStatus(ex.getClass() + " " + ex.getMessage() + ". Try deleting '" + Configuracion.rutaConfiguracion + "' file");
        }
    }

    /**
     * Opens a file chooser in details view, starting in the folder of the current key file. On
     * approval it stores the file in config, shows the file's canonical path and reports its size.
     */
    private void jButton_keyFileActionPerformed(ActionEvent evt) {
        setStatus(""); // limpia el area de texto para el estado
        String strCfgFileName = config.getPXKeyFilePath();
        File f = new File(strCfgFileName);
        // getParent returns null for a path with no parent, and JFileChooser then opens in the
        // user's default directory.
        String strStartPath = f.getParent();
        JFileChooser chooser = new JFileChooser(strStartPath);
        // Looks up the chooser's details-view action by name and fires it, so the list switches to
        // details before the dialog opens.
        Action details = chooser.getActionMap().get("viewTypeDetails");
        details.actionPerformed(null);
        int returnVal = chooser.showOpenDialog(this);
        // Cancelling or closing the chooser returns without touching config or the fields.
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        try {
            // If this call throws, the handler stops here, and the text field and size label keep
            // their old values.
            config.setPXKeyFilePath(file, false);
            strCfgFileName = file.getCanonicalPath();
            jTextField_keyFilePath.setText(strCfgFileName);
            f = new File(strCfgFileName);
            long fSize = f.length();
            // 104857600 bytes is 100 × 1024 × 1024, i.e. 100 MB. Above that the label shows a
            // warning; otherwise it shows the rounded-down size, as mostrarConfiguracion does.
            if (fSize > 104857600L) {
                jLabel_keyFilePath.setText("Warning. File Size is too large (" + fSize / (1024 * 1024) + " MegaBytes).");
            } else {
                jLabel_keyFilePath.setText("File Size is " + fSize / (1024 * 1024) + " MB. (Max attachments size)");
            }
        } catch (Exception ex) {
            setStatus(ex.getMessage());
        }
    }

    /**
     * Opens a directory-only chooser at the current save-text path. On approval the directory goes
     * into config first, and the field shows its canonical path only if that call succeeds.
     */
    private void jButton_chooseSaveEmailsTexActionPerformed(ActionEvent evt) {
        setStatus(""); // limpia el area de texto para el estado
        String strCfgFileName = config.getSaveEmailsTextPath();
        JFileChooser chooser = new JFileChooser(strCfgFileName);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        try {
            config.setSaveEmailsTextDir(file, false);
            strCfgFileName = file.getCanonicalPath();
            jTextField_saveEmailsTextDirectory.setText(strCfgFileName);
        } catch (Exception ex) {
            setStatus(ex.getMessage());
        }
    }

    /**
     * Follows the same pattern for the inbox directory; unlike Save, it does not reload the Inbox
     * tray.
     */
    private void jButton_chooseInboxDirActionPerformed(ActionEvent evt) {
        setStatus(""); // limpia el area de texto para el estado
        String strPath = config.getInboxDirPath();
        JFileChooser chooser = new JFileChooser(strPath);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File fInbox = chooser.getSelectedFile();
        try {
            config.setInboxDir(fInbox, false);
            strPath = fInbox.getCanonicalPath();
            jTextField_inboxDirectory.setText(strPath);
        } catch (Exception ex) {
            setStatus(ex.getMessage());
        }
    }

    /**
     * Follows the same pattern for the sent directory; the Sent tray is not reloaded here.
     */
    private void jButton_chooseSentDirActionPerformed(ActionEvent evt) {
        setStatus(""); // limpia el area de texto para el estado
        String strPath = config.getSentDirPath();
        JFileChooser chooser = new JFileChooser(strPath);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File fSent = chooser.getSelectedFile();
        try {
            config.setSentDir(fSent, false);
            strPath = fSent.getCanonicalPath();
            jTextField_sentDirectory.setText(strPath);
        } catch (Exception ex) {
            setStatus(ex.getMessage());
        }
    }

    /**
     * Calls loadSettings on config, then hides the window. The hide goes through the overridden
     * setVisible, which also refills the fields.
     */
    private void jButton_cancelActionPerformed(ActionEvent evt) {
        try {
            config.loadSettings();
        } catch (Exception ex) {
            setStatus(ex.getMessage());
        }
        setVisible(false);
    }

    /**
     * Does the same as Cancel, for the window's close control.
     */
    private void formWindowClosing(WindowEvent evt) {
        try {
            config.loadSettings();
        } catch (Exception ex) {
            setStatus(ex.getMessage());
        }
        setVisible(false);
    }

    /**
     * Unmasks the password and makes it editable, so Save then reads the new value from the field.
     */
    private void jButton_changePasswordActionPerformed(ActionEvent evt) {
        showHidePassword(true);

    }

    /**
     * Shows str in the status area and moves the caret to its last character, so the scroll pane
     * follows the end of a long message. The save thread calls it as well as the event handlers.
     */
    public void setStatus(String str) {
        // The trailing space makes the text at least one character long. For example, "Saved"
        // becomes "Saved " of length 6, and the caret is set to 5.
        jTextArea_status.setText(str + " ");
        int len = jTextArea_status.getText().length();
        if (len > 0) {
            len--;  // the last valid position is len - 1
        }
        jTextArea_status.setCaretPosition(len);          // move the caret to the last character

    }
    /**
     * Components created in initComponents; each stays null until the constructor has run it.
     */
    private JButton jButton_cancel;
    private JButton jButton_changePassword;
    private JButton jButton_chooseInboxDir;
    private JButton jButton_chooseSaveEmailsTex;
    private JButton jButton_chooseSentDir;
    private JButton jButton_keyFile;
    private JButton jButton_saveSettings;
    private JButton jButton_useDefault;
    private JCheckBox jCheckBox_removeReceivedEmails;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel jLabel_keyFilePath;
    private JPanel jPanel1;
    private JPanel jPanel_config;
    private JScrollPane jScrollPaneStatus;
    private JTextArea jTextArea_status;
    private JTextField jTextField_inboxDirectory;
    private JTextField jTextField_key32;
    private JTextField jTextField_keyFilePath;
    private JTextField jTextField_login;
    private JTextField jTextField_password;
    private JTextField jTextField_receivingHost;
    private JTextField jTextField_receivingPort;
    private JTextField jTextField_saveEmailsTextDirectory;
    private JTextField jTextField_sendingHost;
    private JTextField jTextField_sendingPort;
    private JTextField jTextField_sentDirectory;
}
