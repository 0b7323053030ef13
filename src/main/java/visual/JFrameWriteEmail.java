/*
 * Provides the compose window for a new message or a reply, with sender, subject and recipient
 * fields, a plain-text area, a text area for the text to encrypt, and an attachments table. The
 * editing state lives in m_email. setModo replaces it with a fresh Email and blanks the controls,
 * setEmail swaps in a given Email and shows it, and the attach and remove actions change its
 * attachment list and then redraw the table from it. On Send, tomarDatos checks the fields and
 * writes them into m_email, and a clone goes to a background thread. That thread moves the
 * attachments to a temporary directory using the Manipulator's file cripter, then sends the clone
 * through the Manipulator. Status text goes both to this window's title and to the principal
 * frame.
 */
package visual;

import engine.Auxiliar;
import engine.Configuracion;
import engine.Email;
import engine.Manipulator;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class JFrameWriteEmail extends JFrame {

    public static final String MODO_WRITE = "MODO_WRITE";
    public static final String MODO_REPLY = "MODO_REPLY";
    /**
     * The popup action compares a clicked item's text with these entries, ignoring case, so each
     * label's position here decides which action it triggers.
     */
    private static final String strsPopUp[] = {"Remove"};  //Etiquetas del menu popúp. Tienen que coincidir en orden con el menuPopup
    private JFramePrincipal framePrincipal = null;
    private Manipulator manipulator = null;
    private Configuracion config = null;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    Email m_email = new Email();
    private JPopupMenu menuPopup;
    private JButton jButton_attach;
    private JButton jButton_send;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JPanel jPanel_details;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane_details;
    private JTable jTable_attachments;
    private JTextArea jTextArea_encryptedText;
    private JTextArea jTextArea_plainText;
    private JTextField jTextField_recipients;
    private JTextField jTextField_sender;
    private JTextField jTextField_subject;
    // End of variables declaration//GEN-END:variables

    public JFrameWriteEmail(JFramePrincipal framePrincipal_) {

        framePrincipal = framePrincipal_;

        // The order matters: framePrincipal must be set before the Manipulator can be read from
        // it, and the config is then read from the Manipulator.
        manipulator = framePrincipal.getManipulator();
        config = manipulator.getConfig();

        initComponents();
        // Runs after initComponents because it uses jTable_attachments and the text fields that
        // initComponents creates.
        crearComponentes();
    }

    private void crearComponentes() {

        //borrar las celdas de la table
        JFramePrincipal.actualizarTablaAdjuntos(jTable_attachments, new ArrayList<String>());

        jTextField_subject.requestFocus();

        crearMenuPopUp();

    }

    //Menu pop up
    public void crearMenuPopUp() {
        menuPopup = new JPopupMenu();    //Crea el ménu

        //Crear un listener de acciones que va a detectar los eventos de las entradas (JMenuItems) del menuPopup
        AbstractAction accionQuitar = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String label = ((JMenuItem) e.getSource()).getText();

                if (label.equalsIgnoreCase(strsPopUp[0])) {
                    // Only the Remove label is handled; a label that matches no entry does
                    // nothing.
                    quitarAttachSeleccionado();
                }
            }
        };

        for (int i = 0; i < strsPopUp.length; i++) {
            JMenuItem item = new JMenuItem(strsPopUp[i]);
            item.addActionListener(accionQuitar);
            menuPopup.add(item);
        }
    }

    private void quitarAttachSeleccionado() {

        String nombreAttachSeleccionado = getNombreAttachSeleccionado();

        if (nombreAttachSeleccionado == null) {
            return;
        }

        // The table shows the name stored in column 0, and m_email maps that name back to the full
        // path it stored. A null result means no match, and nothing is removed.
        String attachFullPath = m_email.getAttachFullPath(nombreAttachSeleccionado);

        if (attachFullPath != null) {
            m_email.removeAttach(attachFullPath);
        }

        // The table is rebuilt from m_email's list after the removal, so the rows always show what
        // the email currently holds.
        JFramePrincipal.actualizarTablaAdjuntos(jTable_attachments, m_email.getAttachedPathsList());

    }

    @Override
    public void setVisible(boolean b) {
        // The window is placed beside the principal frame on every call, including calls that hide
        // it.
        Auxiliar.colocarAUnLado(this, framePrincipal);
        super.setVisible(b);
    }

    public void setEmail(Email m_email_) {
        // The given Email becomes the one that later attach, remove and send actions change.
        m_email = m_email_;

        mostrarEmail(m_email);

    }

    /**
     * Starts from a new m_email and blanks every control, then refills only the sender from the
     * config.
     */
    public void setModo(String modo_) {

        //1.- Borrar todos los controles.
        m_email = new Email();
        borrarControles();

        //2.- recuperar datos reseteables de la configuración
        String strSenderAdd = config.getStrSenderAdd();
        jTextField_sender.setText(strSenderAdd);

        // A mode other than the two constants leaves the title unchanged, and a null mode throws a
        // NullPointerException here.
        if (modo_.equals(MODO_REPLY)) {
            this.setTitle("Replying");
            jTextArea_plainText.requestFocusInWindow();
        }
        else if (modo_.equals(MODO_WRITE)) {
            this.setTitle("Write new message");
        }
    }

    //Blanquear los controles
    private void borrarControles() {
        Email auxEmail = new Email();
        // Controls are blanked by showing a brand-new Email, so "blank" means whatever a fresh
        // Email returns for each field.
        mostrarEmail(auxEmail);
    }

    public void mostrarEmail(Email email_) {

        //copiar los datos que se copian siempre
        jTextField_sender.setText(email_.getStrSenderAdd(false));

        jTextField_subject.setText(email_.getSubject());

        String recipientsAsString = email_.getRecipientsAsString();

        jTextField_recipients.setText(recipientsAsString);

        jTextArea_plainText.setText(email_.getPlainText());
        // Moves the caret to the start, so a long body is shown from its first line.
        jTextArea_plainText.setCaretPosition(0);

        jTextArea_encryptedText.setText(email_.getCrpText());

        JFramePrincipal.actualizarTablaAdjuntos(jTable_attachments, email_.getAttachedPathsList());

    }

    private void initComponents() {
        //GEN-BEGIN:initComponents
        jScrollPane_details = new javax.swing.JScrollPane();
        jPanel_details = new javax.swing.JPanel();
        jButton_send = new javax.swing.JButton();
        jButton_attach = new javax.swing.JButton();
        jTextField_sender = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jTextField_subject = new javax.swing.JTextField();
        jTextField_recipients = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea_plainText = new javax.swing.JTextArea();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jScrollPane3 = new javax.swing.JScrollPane();
        jTable_attachments = new javax.swing.JTable();
        jScrollPane4 = new javax.swing.JScrollPane();
        jTextArea_encryptedText = new javax.swing.JTextArea();

        setResizable(false);
        // AbsoluteLayout places every component at the fixed x, y, width and height given in its
        // AbsoluteConstraints; -1 keeps the component's preferred size. This fits the fixed-size,
        // non-resizable window.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jScrollPane_details.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        jPanel_details.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jPanel_details.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jButton_send.setText("Send !");
        jButton_send.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_sendActionPerformed(evt);
            }
        });

        jPanel_details.add(jButton_send, new org.netbeans.lib.awtextra.AbsoluteConstraints(290, 10, -1, -1));

        jButton_attach.setText("Attach..");
        jButton_attach.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_attachActionPerformed(evt);
            }
        });

        jPanel_details.add(jButton_attach, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 10, -1, -1));

        jTextField_sender.setText(" ");
        jPanel_details.add(jTextField_sender, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 10, 174, -1));

        jLabel1.setText("Sender");
        jPanel_details.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(40, 10, -1, -1));

        jLabel2.setText("Subject");
        jPanel_details.add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(40, 40, -1, -1));

        jTextField_subject.setText(" ");
        jPanel_details.add(jTextField_subject, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 40, 606, -1));

        jTextField_recipients.setText(" ");
        jPanel_details.add(jTextField_recipients, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 70, 610, -1));

        jLabel3.setText("Recipient/s");
        jPanel_details.add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 70, -1, -1));

        jTextArea_plainText.setColumns(20);
        jTextArea_plainText.setLineWrap(true);
        jTextArea_plainText.setRows(5);
        jScrollPane1.setViewportView(jTextArea_plainText);

        jPanel_details.add(jScrollPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 120, 300, 140));

        jLabel4.setText("Plain text");
        jPanel_details.add(jLabel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 100, -1, -1));

        jLabel5.setFont(new java.awt.Font("Tahoma", 1, 12));
        jLabel5.setText("Encrypted text");
        jPanel_details.add(jLabel5, new org.netbeans.lib.awtextra.AbsoluteConstraints(330, 100, -1, -1));

        jLabel6.setText("Attachments (all will go encrypted)");
        jPanel_details.add(jLabel6, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 270, -1, -1));

        // This 4x4 model with generic titles is only a placeholder; crearComponentes and each
        // change to the attachments replace it through actualizarTablaAdjuntos.
        jTable_attachments.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String[]{
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }));
        jTable_attachments.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jTable_attachmentsMouseReleased(evt);
            }
        });

        jScrollPane3.setViewportView(jTable_attachments);

        jPanel_details.add(jScrollPane3, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 290, 710, 150));

        jTextArea_encryptedText.setColumns(20);
        jTextArea_encryptedText.setLineWrap(true);
        jTextArea_encryptedText.setRows(5);
        jScrollPane4.setViewportView(jTextArea_encryptedText);

        jPanel_details.add(jScrollPane4, new org.netbeans.lib.awtextra.AbsoluteConstraints(320, 120, 400, 140));

        jScrollPane_details.setViewportView(jPanel_details);

        getContentPane().add(jScrollPane_details, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 737, 450));

        pack();
    }//GEN-END:initComponents

    private void jButton_sendActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton_sendActionPerformed

        // A null result means a field failed validation, and tomarDatos has already written the
        // reason to the status.
        final Email email = tomarDatos();
        if (email == null) {
            return;
        }

        // The worker gets the clone, not m_email, so it does not share the m_email reference that
        // this window keeps editing.
        final Email emailAux = email.clone();

        // Both buttons are disabled before the worker starts and stay so while it runs, so a
        // second send or an attachment change cannot start. They are re-enabled on success and on
        // failure.
        jButton_send.setEnabled(false);
        jButton_attach.setEnabled(false);
        // A worker thread encrypts the attachments and sends "emailAux"
        Thread worker = new Thread() {
            @Override
            public void run() {
                try {
                    setStatus("Processing..");
                    framePrincipal.iniciarBarraProgreso();
                    // The progress bar runs during each of the two stages in turn: first the
                    // attachment preparation, then the send.
                    emailAux.adjuntosATmpDir(config, manipulator.getFileCripter());
                    framePrincipal.detenerBarraProgreso();

                    setStatus("Sending..");
                    framePrincipal.iniciarBarraProgreso();
                    manipulator.sendEmail(emailAux);
                    framePrincipal.detenerBarraProgreso();

                    //si se envia el mail sin errores, refrescar la bandeja actual
                    framePrincipal.actualizarBandejaActual();

                    jButton_send.setEnabled(true);
                    jButton_attach.setEnabled(true);
                    // Goes through the overridden setVisible, so the window is placed beside the
                    // principal frame before it is hidden.
                    setVisible(false);

                } catch (Exception e) {
                    // On failure the window stays open with its contents, and the exception class
                    // and message show as the status so the user can retry.
                    setStatus(e.getClass() + " " + e.getMessage());
                    jButton_send.setEnabled(true);
                    jButton_attach.setEnabled(true);
                    return;
                } finally {
                    // Runs on both paths, so the bar also stops when the attachment step or the
                    // send throws before its own stop call.
                    framePrincipal.detenerBarraProgreso();
                }
            }
        };
        worker.start();  //start the thread
    }//GEN-LAST:event_jButton_sendActionPerformed

    private void jButton_attachActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton_attachActionPerformed

        JFileChooser fc = new JFileChooser(".");
        File selFile = null;

        setStatus("");

        // Change JFileChooser to details view...
        fc.getActionMap().get("viewTypeDetails").actionPerformed(null);

        int returnVal = fc.showOpenDialog(this);

        switch (returnVal) {
            case JFileChooser.APPROVE_OPTION:
                selFile = fc.getSelectedFile();
                try {
                    // java.io.File.length returns 0 when the key file does not exist. In that case
                    // every file that passes the 32-byte check fails the next size check.
                    long keyFileLength = new File(config.getPXKeyFilePath()).length();
                    long fileLength = selFile.length();
                    // Files under 32 bytes are rejected before the key-size check; for example, a
                    // 20-byte file is refused and never added.
                    if (fileLength < 32) {
                        setStatus("Size of '" + selFile.getName()
                                + "' (" + fileLength
                                + " bytes) is too small. Min attachments size is: "
                                + 32 + " bytes.");
                        return;
                    }
                    // The attachment must be strictly smaller than the key file. For example, with
                    // a 1000-byte key file, a 999-byte attachment is added and a 1000-byte one is
                    // refused.
                    if (fileLength < keyFileLength) {
                        // getCanonicalPath can throw an IOException, and the catch below then
                        // shows its message as the status.
                        m_email.addAttachPath(selFile.getCanonicalPath());
                        JFramePrincipal.actualizarTablaAdjuntos(jTable_attachments, m_email.getAttachedPathsList());
                    } else {
                        setStatus("Size of '" + selFile.getName() + "' ("
                                + fileLength + ") >  key file size ("
                                + keyFileLength + ") bytes. You can change it with 'Configure' button.");
                    }

                } catch (IOException ex) {
                    setStatus(ex.getMessage());
                    return;
                }

                break;
            case JFileChooser.CANCEL_OPTION:
                break;
            case JFileChooser.ERROR_OPTION:
                break;
        }
    }//GEN-LAST:event_jButton_attachActionPerformed

    //Mouse release en la tabla de adjuntos
    private void jTable_attachmentsMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTable_attachmentsMouseReleased

        // A right-click opens the popup and returns at once, so it is never treated as a
        // double-click that would open the file.
        if (evt.getButton() == MouseEvent.BUTTON3) {
            int row = jTable_attachments.getSelectedRow();
            // The popup's vertical position is the top of the selected row: row 2 with a 16-pixel
            // row height gives y = 32. The x position follows the mouse.
            int y = row * jTable_attachments.getRowHeight();
            menuPopup.show(jTable_attachments, evt.getX(), y);
            return;
        }

        //if is not double click, skip
        if (evt.getClickCount() != 2) {
            return;
        }

        //llegó aquí porque se hizo doble click con mouseButton1
        String nombreAttachSeleccionado = getNombreAttachSeleccionado();

        if (nombreAttachSeleccionado == null) {
            return;
        }

        // The name from column 0 is looked up in m_email, and a null result means m_email lists no
        // attachment with that name.
        String attachFullPath = m_email.getAttachFullPath(nombreAttachSeleccionado);

        if (attachFullPath == null) {
            setStatus("File: " + nombreAttachSeleccionado + "was not found in email: " + m_email.getSubject());
            return;
        }

        try {
            File file = new File(attachFullPath);
            // Passes the canonical path to the Windows command interpreter, which opens the file
            // with the program registered for its type.
            Runtime.getRuntime().exec(new String[]{"cmd", "/C", file.getCanonicalPath()});
        } catch (IOException e) {
            setStatus(e.getMessage());
        }

    }//GEN-LAST:event_jTable_attachmentsMouseReleased

    private String getNombreAttachSeleccionado() {
        int row = jTable_attachments.getSelectedRow();
        if (row < 0) {
            return null;
        }

        //assume that user has clicked the first column
        return (String) jTable_attachments.getModel().getValueAt(row, 0);

    }

    //Copia del contenido de los controles al m_email mostrado. y returna el objeto   
    //no enviar el string general de sitios de correo
    private Email tomarDatos() {

        // Sender and subject are trimmed before the empty check and stored trimmed. The two text
        // areas are only trimmed for the check and are stored as typed.
        String sender = jTextField_sender.getText().trim();
        if (sender.isEmpty()) {
            setStatus("Sender can not be empty");
            return null;
        }

        String subject = jTextField_subject.getText().trim();
        if (subject.isEmpty()) {
            setStatus("Subject can not be empty");
            return null;
        }

        String plainText = jTextArea_plainText.getText();
        if (plainText.trim().isEmpty()) {
            setStatus("Write some plain text, so motherfuckers keeped entertained");
            return null;
        }

        String encryptedText = jTextArea_encryptedText.getText();
        if (encryptedText.trim().isEmpty()) {
            setStatus("Your friend needs to know what this is about!. Write some text to Encrypt");
            return null;
        }

        //no copiar los dst y los attached.
        m_email.setEmail(sender, new Date(), subject, plainText, encryptedText);

        //setear to , cc, bcc
        String recipients = jTextField_recipients.getText().trim();
        if (recipients.isEmpty()) {
            setStatus("Recipients can not be empty");
            return null;
        }
        
        // setRecipients returns the number of recipients it accepted, so text that yields no valid
        // address ends with a count of 0 and is rejected.
        if(m_email.setRecipients(recipients) == 0){
            setStatus("No valid recipients found");
            return null;
        }
        

        // Returns the same m_email object this window keeps, not a copy; the send handler clones
        // it before handing it to the worker thread.
        return m_email;

    }  //fin tomarDatos(..)

    public void setStatus(String estado_) {
        // Status text is shown in this window's title as well as in the principal frame's status.
        this.setTitle(estado_);
        framePrincipal.setStatus(estado_);
    }

    public JScrollPane getjPanel_details() {
        return jScrollPane_details;
    }
}
