/*
 * Implements the main mail window: a list table of the emails in the current tray, held by a
 * Manipulator, above a detail panel with the selected email's sender, subject, recipients, plain
 * text, encrypted text and attachments. Selecting a row leads to getEmailSeleccionado, which reads
 * the hidden ID column and asks the manipulator for that Email in the tray named by strBandeja;
 * mostrarEmail then fills the detail panel. Receiving mail and decrypting an email run on
 * background threads, and they report through setStatus and the progress bar; setStatus reposts
 * itself to the event thread. The volatile flags bWorking and bReceiving stop a new double-click
 * from starting while one is in progress or mail is being received. The constructor must run
 * initComponents before it builds the child frames and calls crearComponentes, because both use
 * the widgets.
 */
package visual;

import engine.Auxiliar;
import engine.Configuracion;
import engine.Email;
import engine.Manipulator;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class JFramePrincipal extends javax.swing.JFrame 
{
    /**
     * Class.getResource resolves a name without a leading slash against this class's package, so
     * icons are looked up under visual/images/ on the classpath.
     */
    public static final String DIRECTORIO_IMAGENES = "images/";
    public static final String NOMBRE_FILE_ICONO_PRINCIPAL = "pxmail1.png";
    public static final String NOMBRE_FILE_ICONO_WRITE = "pxmail2.png";
    public static final String NOMBRE_FILE_ICONO_CONFIG = "pxmail3.png";
    public static final String NOMBRE_FILE_ICONO_ABOUT = "pxmail3.png";
    /**
     * Set by the list table's mouse handler while one click is being handled, including the
     * background decrypt thread it may start. Further clicks are ignored while it is true. It is
     * volatile because that worker thread clears it.
     */
    private volatile boolean bWorking = false;
    /**
     * True while the Get Mail thread runs. A double-click that would open an email returns early
     * while this holds.
     */
    private volatile boolean bReceiving = false;
    /**
     * Created in crearComponentes. iniciarBarraProgreso and detenerBarraProgreso delegate to it,
     * so it stays null until that method has run.
     */
    private ProgressView progressView = null;
    
    //menu
    private JPopupMenu menuPopupEmail;    
    /**
     * The texts double as commands: the shared action compares the clicked item's text with these
     * entries, ignoring case. Changing an entry here changes both the label and what it matches.
     */
    private static final String[] strsPopUpEmail = {"Delete" , "Move to Kept"};
    private JPopupMenu menuPopupAttach; 
    /**
     * Matched by text in the same way as strsPopUpEmail.
     */
    private static final String[] strsPopUpAttach = {"Save to.."}; 
     
    private Manipulator manipulator = null;    
    private Configuracion config = null;
    private JFrameWriteEmail frameWriteEmail = null;
    private JFrameConfig frameConfig = null;    
    private JFrameAbout frameAbout = null;
    /**
     * Tray whose emails the list shows. getEmailSeleccionado looks IDs up in this tray, so it has
     * to name the tray that was last loaded into the table. It starts at the first entry of
     * Manipulator.nombresBandejas, and the receive thread sets it to "Inbox".
     */
    private String strBandeja = Manipulator.nombresBandejas[0];
    /**
     * Email last shown by mostrarEmail, compared by identity to skip redrawing.
     * actualizarTablaEmails resets it to null so that the next display after a table rebuild
     * repaints.
     */
    private Email m_emailViewing = null;
    /**
     * Only one email is kept decrypted at a time. When a different email is decrypted, this one is
     * reloaded from its eml file.
     */
    private Email m_lastDecryptedEmail = null;
    /**
     * Counts ancestorMoved events so that the table resize runs on every second one.
     */
    private int resizeCounter = 0;
    
    public JFramePrincipal(Manipulator manip) 
    {
        // The configuration comes from the manipulator, so both views share the same Configuracion
        // object.
        manipulator = manip;
        config = manip.getConfig();
        // Must come first, because the child frames take this frame and crearComponentes works on
        // the widgets created here.
        initComponents();
        frameWriteEmail = new JFrameWriteEmail(this);
        frameConfig = new JFrameConfig(this) ;
        frameAbout = new JFrameAbout(this);
        
        crearComponentes();
    }
    
    private void crearComponentes()
    {
        // Queued to the event thread. It fills the list for the starting tray and clears the
        // detail panel when nothing is selected.
        actualizarBandejaActual();
        ArrayList<String> listaVacia = new ArrayList<String>();
        // Building an empty attachment model here sets the three column names and widths before
        // any email is shown.
        actualizarTablaAdjuntos(jTable_attachments, listaVacia); //para definir tamanos de columnas
        // The main icon goes on the frame returned by the manipulator's getFrameSplit, and the
        // other icons go on the child frames.
        ponerIconoAFrame(manipulator.getFrameSplit(),NOMBRE_FILE_ICONO_PRINCIPAL);
        ponerIconoAFrame(frameWriteEmail,NOMBRE_FILE_ICONO_WRITE);
        ponerIconoAFrame(frameConfig,NOMBRE_FILE_ICONO_CONFIG);
        ponerIconoAFrame(frameAbout,NOMBRE_FILE_ICONO_ABOUT);        
        
        crearMenuPopUpEmail();
        crearMenuPopUpAttach();
        
        progressView = new ProgressView(jProgressBar);
        
        // The status area is a single row. With no horizontal bar, the caret that setStatus places
        // on the last character decides which part of a long message is visible.
        jScrollPaneStatus.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER); //disable Horizontal Scroll
        
        capturarCursoresEnListadoEmails();
    }  
    
    private void capturarCursoresEnListadoEmails()
    {
        jTable_listado.getSelectionModel().addListSelectionListener(new ListSelectionListener() 
        {
            public void valueChanged(ListSelectionEvent event) 
            {
                // Intermediate events fire while a selection is still changing. Only the final
                // event shows the email.
                if(event.getValueIsAdjusting())
                    return;
                // Keyboard navigation updates the detail panel through this listener. A mouse
                // click also calls mostrarEmail, but the identity check there skips the second
                // redraw.
                Email email = getEmailSeleccionado();
                if(email == null)
                    return;
                mostrarEmail(email);
            }
        });  
    }   
    
    /**
     * One action is shared by every item and dispatches on the clicked item's text. Delete goes
     * through the confirmation in borrarEmailSeleccionado, and the move is skipped when the
     * current tray is already Kept.
     */
    public void crearMenuPopUpEmail() 
    {        
        menuPopupEmail = new JPopupMenu();
               
        AbstractAction action = new AbstractAction() 
        {
            @Override
            public void actionPerformed(ActionEvent ae) 
            {
                JMenuItem menuItem = (JMenuItem) ae.getSource();
                    
                if(menuItem.getText().equalsIgnoreCase(strsPopUpEmail[0]))
                    borrarEmailSeleccionado();
                if(menuItem.getText().equalsIgnoreCase(strsPopUpEmail[1]))
                {
                    // Moving an email from Kept to Kept is skipped. The tray name is compared
                    // ignoring case.
                    if(!strBandeja.equalsIgnoreCase("Kept"))
                        moverEmailSeleccionado("Kept");
                }
            }
        };
                    
        for(int i = 0 ; i < strsPopUpEmail.length ; i++)
        {                        
            JMenuItem menuItem = new JMenuItem(strsPopUpEmail[i]);
            menuItem.addActionListener(action);            
            menuPopupEmail.add(menuItem);
        }        
    } 
    
    /**
     * Builds a one-item popup for the attachments table. Its action calls salvarAdjunto when the
     * clicked item's text matches "Save to..", ignoring case.
     */
    public void crearMenuPopUpAttach() 
    {        
        menuPopupAttach = new JPopupMenu();
               
        AbstractAction action = new AbstractAction() 
        {
            @Override
            public void actionPerformed(ActionEvent ae) 
            {
                JMenuItem menuItem = (JMenuItem) ae.getSource();
                    
                if(menuItem.getText().equalsIgnoreCase(strsPopUpAttach[0]))
                    salvarAdjunto();                
            }
        };
                    
        for(int i = 0 ; i < strsPopUpAttach.length ; i++)
        {                        
            JMenuItem menuItem = new JMenuItem(strsPopUpAttach[i]);
            menuItem.addActionListener(action);            
            menuPopupAttach.add(menuItem);
        }        
    }
    
    /**
     * A missing image or any exception prints a line to standard output and leaves the frame's
     * icon as it was, so this method never throws to its caller.
     */
    public void ponerIconoAFrame(JFrame frame , String nombreFicheroImagen)
    {      
        try 
        {
            String strPathToImage = DIRECTORIO_IMAGENES+nombreFicheroImagen;
            
            java.net.URL imgURL = getClass().getResource(strPathToImage);
            
            if (imgURL != null) 
            {
                
                frame.setIconImage(Toolkit.getDefaultToolkit().getImage(imgURL));
            } 
            else 
            {
                System.out.println("Image not found: "+strPathToImage);
            }            
        }
        catch (Exception e)
        {
            System.out.println("Error setting icon: "+e.getMessage());
        }  
           
    } 
    
    public Manipulator getManipulator()
    {
        return manipulator;
    }
    
    /**
     * Builds the widgets with fixed positions: the list area sits at the top, about 310 pixels
     * high, and the details area sits below it from y=310. The frame cannot be resized. The 4x4
     * placeholder models are replaced once the real data is loaded.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane_details = new javax.swing.JScrollPane();
        jPanel_details = new javax.swing.JPanel();
        jButton_replyWithAttachs = new javax.swing.JButton();
        jButton_delete = new javax.swing.JButton();
        jTextField_sender = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jTextField_subject = new javax.swing.JTextField();
        jTextField_recipients = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jEditorPane_plainText = new javax.swing.JEditorPane();
        jLabel4 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextArea_encryptedText = new javax.swing.JTextArea();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jScrollPane_tablaAdjuntos = new javax.swing.JScrollPane();
        jTable_attachments = new javax.swing.JTable();
        jButton_reply = new javax.swing.JButton();
        jButton_openTXT = new javax.swing.JButton();
        jScrollPane_listado = new javax.swing.JScrollPane();
        jPanel_listado = new javax.swing.JPanel();
        jButton_recibir = new javax.swing.JButton();
        jButton_write = new javax.swing.JButton();
        jScrollPane_tablaListado = new javax.swing.JScrollPane();
        jTable_listado = new javax.swing.JTable();
        jButton_about = new javax.swing.JButton();
        jButton_configure = new javax.swing.JButton();
        jProgressBar = new javax.swing.JProgressBar();
        jScrollPaneStatus = new javax.swing.JScrollPane();
        jTextArea_status = new javax.swing.JTextArea();

        // Closing this window ends the whole application, not only this frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setResizable(false);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jScrollPane_details.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        jPanel_details.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        // A null layout means every child keeps the position and size given by its setBounds call
        // after add.
        jPanel_details.setLayout(null);

        jButton_replyWithAttachs.setText("Reply with attachs");
        jButton_replyWithAttachs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_replyWithAttachsActionPerformed(evt);
            }
        });
        jPanel_details.add(jButton_replyWithAttachs);
        jButton_replyWithAttachs.setBounds(590, 10, 130, 30);

        jButton_delete.setText("Delete");
        jButton_delete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_deleteActionPerformed(evt);
            }
        });
        jPanel_details.add(jButton_delete);
        jButton_delete.setBounds(730, 10, 80, 30);

        jTextField_sender.setEditable(false);
        jTextField_sender.setText(" ");
        jPanel_details.add(jTextField_sender);
        jTextField_sender.setBounds(110, 20, 350, 30);

        jLabel1.setText("Sender");
        jPanel_details.add(jLabel1);
        jLabel1.setBounds(40, 20, 60, 20);

        jLabel2.setText("Subject");
        jPanel_details.add(jLabel2);
        jLabel2.setBounds(40, 50, 50, 20);

        jTextField_subject.setEditable(false);
        jTextField_subject.setText(" ");
        jPanel_details.add(jTextField_subject);
        jTextField_subject.setBounds(110, 50, 610, 30);

        jTextField_recipients.setEditable(false);
        jTextField_recipients.setText(" ");
        jPanel_details.add(jTextField_recipients);
        jTextField_recipients.setBounds(110, 80, 610, 30);

        jLabel3.setText("Recipient/s");
        jPanel_details.add(jLabel3);
        jLabel3.setBounds(20, 80, 80, 20);

        jEditorPane_plainText.setEditable(false);
        // In java.awt.Font, style 0 is plain and style 1 is bold. This file uses bold for the
        // "Encrypted text" label, the About button and the status text.
        jEditorPane_plainText.setFont(new java.awt.Font("Tahoma", 0, 14));
        jScrollPane1.setViewportView(jEditorPane_plainText);

        jPanel_details.add(jScrollPane1);
        jScrollPane1.setBounds(10, 130, 400, 200);

        jLabel4.setFont(new java.awt.Font("Tahoma", 0, 12));
        jLabel4.setText("Plain text");
        jPanel_details.add(jLabel4);
        jLabel4.setBounds(20, 110, 51, 15);

        jTextArea_encryptedText.setEditable(false);
        jTextArea_encryptedText.setColumns(20);
        jTextArea_encryptedText.setFont(new java.awt.Font("Tahoma", 0, 14));
        jTextArea_encryptedText.setLineWrap(true);
        jTextArea_encryptedText.setRows(5);
        jScrollPane2.setViewportView(jTextArea_encryptedText);

        jPanel_details.add(jScrollPane2);
        jScrollPane2.setBounds(420, 130, 510, 200);

        jLabel5.setFont(new java.awt.Font("Tahoma", 1, 12));
        jLabel5.setText("Encrypted text");
        jPanel_details.add(jLabel5);
        jLabel5.setBounds(430, 110, 92, 15);

        jLabel6.setText("Attachments");
        jPanel_details.add(jLabel6);
        jLabel6.setBounds(70, 330, 100, 14);

        // Each ancestorMoved event of this pane drives jScrollPane_tablaAdjuntosAncestorMoved,
        // which resizes both tables to their panels.
        jScrollPane_tablaAdjuntos.addAncestorListener(new javax.swing.event.AncestorListener() {
            public void ancestorAdded(javax.swing.event.AncestorEvent evt) {
            }
            public void ancestorRemoved(javax.swing.event.AncestorEvent evt) {
            }
            public void ancestorMoved(javax.swing.event.AncestorEvent evt) {
                jScrollPane_tablaAdjuntosAncestorMoved(evt);
            }
        });

        // Placeholder model. crearComponentes replaces it through actualizarTablaAdjuntos with the
        // Name, Size and type columns.
        jTable_attachments.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jTable_attachments.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        // Single selection lets getNombreAttachSeleccionado read exactly one row.
        jTable_attachments.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jTable_attachments.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jTable_attachmentsMouseReleased(evt);
            }
        });
        jScrollPane_tablaAdjuntos.setViewportView(jTable_attachments);

        jPanel_details.add(jScrollPane_tablaAdjuntos);
        jScrollPane_tablaAdjuntos.setBounds(10, 350, 920, 150);

        jButton_reply.setText("Reply");
        jButton_reply.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_replyActionPerformed(evt);
            }
        });
        jPanel_details.add(jButton_reply);
        jButton_reply.setBounds(500, 10, 70, 30);

        jButton_openTXT.setText("TXT View");
        jButton_openTXT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_openTXTActionPerformed(evt);
            }
        });
        jPanel_details.add(jButton_openTXT);
        jButton_openTXT.setBounds(820, 10, 80, 30);

        jScrollPane_details.setViewportView(jPanel_details);

        // The details area is placed at (0,310) with a size of 940x550, directly under the list
        // area.
        getContentPane().add(jScrollPane_details, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 310, 940, 550));

        jScrollPane_listado.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        jPanel_listado.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jPanel_listado.setLayout(null);

        jButton_recibir.setText("Get Mail");
        jButton_recibir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_recibirActionPerformed(evt);
            }
        });
        jPanel_listado.add(jButton_recibir);
        jButton_recibir.setBounds(10, 13, 73, 30);

        jButton_write.setText("Write ");
        jButton_write.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_writeActionPerformed(evt);
            }
        });
        jPanel_listado.add(jButton_write);
        jButton_write.setBounds(90, 13, 63, 30);

        jScrollPane_tablaListado.addAncestorListener(new javax.swing.event.AncestorListener() {
            public void ancestorAdded(javax.swing.event.AncestorEvent evt) {
            }
            public void ancestorRemoved(javax.swing.event.AncestorEvent evt) {
            }
            public void ancestorMoved(javax.swing.event.AncestorEvent evt) {
                jScrollPane_tablaListadoAncestorMoved(evt);
            }
        });

        // Placeholder model. actualizarTablaEmails replaces it with the six-column email model.
        jTable_listado.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        // Single selection lets getEmailSeleccionado map one row to one Email.
        jTable_listado.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jTable_listado.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jTable_listadoMouseReleased(evt);
            }
        });
        jScrollPane_tablaListado.setViewportView(jTable_listado);

        jPanel_listado.add(jScrollPane_tablaListado);
        jScrollPane_tablaListado.setBounds(10, 50, 830, 240);

        jButton_about.setFont(new java.awt.Font("Tahoma", 1, 11));
        jButton_about.setText("About");
        jButton_about.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_aboutActionPerformed(evt);
            }
        });
        jPanel_listado.add(jButton_about);
        jButton_about.setBounds(770, 13, 70, 30);

        jButton_configure.setText("Configure");
        jButton_configure.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_configureActionPerformed(evt);
            }
        });
        jPanel_listado.add(jButton_configure);
        jButton_configure.setBounds(670, 13, 90, 30);

        jProgressBar.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jPanel_listado.add(jProgressBar);
        // The 10-pixel progress strip sits right under the status area, which spans y 4 to 34.
        jProgressBar.setBounds(160, 36, 500, 10);

        jTextArea_status.setEditable(false);
        jTextArea_status.setBackground(new java.awt.Color(204, 204, 204));
        jTextArea_status.setFont(new java.awt.Font("Tahoma", 1, 13));
        jTextArea_status.setForeground(new java.awt.Color(0, 0, 153));
        jTextArea_status.setRows(1);
        jTextArea_status.setBorder(null);
        jScrollPaneStatus.setViewportView(jTextArea_status);

        jPanel_listado.add(jScrollPaneStatus);
        jScrollPaneStatus.setBounds(160, 4, 500, 30);

        jScrollPane_listado.setViewportView(jPanel_listado);

        // The list area is placed at (3,-1) with a size of 860x310. Together with the details area
        // at y=310 it fills the fixed-size frame.
        getContentPane().add(jScrollPane_listado, new org.netbeans.lib.awtextra.AbsoluteConstraints(3, -1, 860, 310));

        // pack sizes the frame from the preferred size that the absolute layout computes from
        // these constraints.
        pack();
    }//GEN-END:initComponents

    /**
     * Reuses the single write window created in the constructor, switched to write mode before it
     * is shown.
     */
    private void jButton_writeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton_writeActionPerformed
        frameWriteEmail.setModo(JFrameWriteEmail.MODO_WRITE);
        frameWriteEmail.setVisible(true);
    }//GEN-LAST:event_jButton_writeActionPerformed

    /**
     * A reply with attachments needs the email's files. For an email still marked as encrypted
     * (isWasEncrypted), the status asks the user to open it first and no reply is built.
     */
    private void jButton_replyWithAttachsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton_replyWithAttachsActionPerformed
        Email email = getEmailSeleccionado();
        if(email == null)
            return;
        if(email.isWasEncrypted())
        {
            String strSubject = email.getSubjectWithDateString();
            setStatus("To reply with attachments email: '"+strSubject+"' must be open");
            return;
        }
        replyEmail(true);
    }//GEN-LAST:event_jButton_replyWithAttachsActionPerformed
    
    /**
     * Builds a new Email addressed to the selected email's sender (getStrSenderAdd(true)), with
     * the configured sender address and the subject prefixed by "Re: ", so "Hello" becomes "Re:
     * Hello". The quoted plain and encrypted texts are read from the detail widgets below a
     * separator line, so they reflect what mostrarEmail last displayed rather than the Email
     * object. Attachment paths are copied only when bWithAttachs is true. Nothing happens when no
     * row is selected.
     */
    private void replyEmail( boolean bWithAttachs )
    {
        Email emailActual = getEmailSeleccionado();
        if(emailActual == null)
            return;
        Email emailReply = new Email();
        // The mode is set before setEmail and setVisible, so the write window opens in reply mode
        // with this email.
        frameWriteEmail.setModo(JFrameWriteEmail.MODO_REPLY);
        emailReply.setSenderAdd(config.getStrSenderAdd());
        emailReply.addRecipient(emailActual.getStrSenderAdd(true));
        emailReply.setStrPlainText("\n--------------------------------\n"
                                 +jEditorPane_plainText.getText());
        emailReply.setStrSubject("Re: "+emailActual.getSubject());
        emailReply.setStrCrpText("\n- - - - - - - - - - - - - - - - -\n"+
                                  jTextArea_encryptedText.getText());
        if(bWithAttachs)
        {
            // Only the path strings are added to the reply's list; the files themselves stay where
            // they are.
            emailReply.getAttachedPathsList().addAll(emailActual.getAttachedPathsList());
        }
        frameWriteEmail.setEmail(emailReply);
        frameWriteEmail.setVisible(true);
    }
    
    /**
     * Changes the tray used for lookups and refreshes but does not reload the table. A caller must
     * follow it with actualizarBandejaActual for the list to match.
     */
    public void setBandeja(String strBan)
    {
        strBandeja = strBan;
    }
    
    /**
     * Receiving runs on a new thread so the window stays responsive. The button is disabled while
     * it runs, and any exception's message goes to the status line. The finally block always stops
     * the bar, re-enables the button and clears bReceiving, even after a failure.
     */
    private void jButton_recibirActionPerformed(java.awt.event.ActionEvent evt) //GEN-FIRST:event_jButton_recibirActionPerformed
    {
        Thread thread = new Thread()
        {
            @Override
            public void run() 
            {
                try 
                {
                    bReceiving = true;
                    // This runs on a worker thread, so button changes are queued to the event
                    // thread with invokeLater.
                    SwingUtilities.invokeLater(() -> jButton_recibir.setEnabled(false));
                    // Set before manipulator.recibir, so any refresh of the current tray during or
                    // after receiving shows the Inbox.
                    strBandeja = "Inbox";
                    iniciarBarraProgreso();                    
                    manipulator.recibir();
                    detenerBarraProgreso(); 
                    SwingUtilities.invokeLater(() -> jButton_recibir.setEnabled(true));
                }
                catch(Exception e)
                {
                    // setStatus reposts itself to the event thread, so it can be called from here.
                    setStatus(e.getMessage());
                } 
                finally
                {
                    detenerBarraProgreso();
                    SwingUtilities.invokeLater(() -> jButton_recibir.setEnabled(true));
                    bReceiving = false;
                }
            }
        };
        thread.start();
        
    }//GEN-LAST:event_jButton_recibirActionPerformed
    
    /**
     * Called from both the event thread and worker threads; the work is delegated to the
     * ProgressView built in crearComponentes.
     */
    public void iniciarBarraProgreso()
    {
        progressView.iniciarBarraProgreso();
    }
 
    public void detenerBarraProgreso()
    {
        progressView.detenerBarraProgreso();
    }
    
    /**
     * Returns null when no row is selected. The table has no row sorter, so the selected view row
     * is also the model row. Column 0 holds the email ID, and the Email comes from the
     * manipulator's copy of the current tray.
     */
    private Email getEmailSeleccionado()
    {
        int sel = jTable_listado.getSelectedRow();
        if(sel < 0)
            return null;
        // Column 0 is the ID column that actualizarTablaEmails shrinks to zero width.
        String ID = (String)(jTable_listado.getModel().getValueAt(sel, 0));
        Email email = manipulator.getEmail(ID,strBandeja);
        return email;
    }
    
    private void jButton_deleteActionPerformed(java.awt.event.ActionEvent evt) //GEN-FIRST:event_jButton_deleteActionPerformed
    {
        borrarEmailSeleccionado();
    }//GEN-LAST:event_jButton_deleteActionPerformed

    /**
     * Moves the selected email's eml file into the destination tray's directory and keeps its file
     * name, so "…/msg.eml" becomes getTrayDirPath(destination)+"/msg.eml". Only when
     * Auxiliar.moverFichero reports success are both trays reloaded; otherwise the status says
     * that the move failed. Exceptions are shown on the status line.
     */
    private void moverEmailSeleccionado(String bandejaDestino)
    {
        try 
        {
            Email email = getEmailSeleccionado();
            if(email == null)
                return;
        
            String path = email.getEmailEmlPath();
            String nombreFichero = new File(path).getName();
        
            if(Auxiliar.moverFichero(path, config.getTrayDirPath(bandejaDestino)+"/"+nombreFichero))            
            {
                String subject = email.getSubjectWithDateString();
                setStatus(subject+" moved to: "+bandejaDestino);
                // The current tray is reloaded before actualizarBandejaActual, so the refreshed
                // list no longer has the moved message. The destination tray is reloaded so that
                // it shows the message when it is opened later.
                manipulator.cargarBandeja(strBandeja); //recargar la bandeja actual (ahora sin el mensaje)
                actualizarBandejaActual();
                manipulator.cargarBandeja(bandejaDestino); //recargar la bandeja destino
            }
            else
            {
                String subject = email.getSubjectWithDateString();
                setStatus(subject+" cannot be moved to: "+bandejaDestino);
            }
        }
        catch(Exception e) 
        {
            setStatus(e.getMessage());
        } 
    }
    
    /**
     * Asks for confirmation with the email's date, formatted by Auxiliar.dateToStringHMSforFile,
     * followed by its subject. Only a Yes answer calls manipulator.deleteEmail, and its boolean
     * result chooses between refreshing the list and showing a failure message.
     */
    private void borrarEmailSeleccionado()
    {
        Email email = getEmailSeleccionado();
        if(email == null)
            return;        
        int option = JOptionPane.showConfirmDialog(this
                                                   ,Auxiliar.dateToStringHMSforFile(email.getDate())+
                                                    email.getSubject(), "Delete email?", JOptionPane.YES_NO_OPTION);
        if(option == JOptionPane.YES_OPTION)
        {
            if(manipulator.deleteEmail(email, strBandeja))
            {
                actualizarBandejaActual();
                setStatus("Deleted Forever: "+email.getSubjectWithDateString());
            }
            else
            {
                setStatus("Fail deleting email: "+email.getSubjectWithDateString());
            }
        }        
    }  
    
    /**
     * Copies the selected attachment to a place the user picks. It returns without a message when
     * there is no selected email, no selected attachment row, no known path, or no file on disk.
     * The chooser starts in the working directory with the source file preselected.
     */
    private void salvarAdjunto()
    {
        JFileChooser fileChooser = new JFileChooser(".");
        Email email = getEmailSeleccionado();
        if(email == null)
            return;
        String selFileAttachName = getNombreAttachSeleccionado();
        if(selFileAttachName == null)
            return;
        
        String sourceFile = email.getAttachFullPath(selFileAttachName);
        if(sourceFile == null)
            return;
        
        File file = new File(sourceFile);
        if(!file.exists())
        {
            return;
        }
        fileChooser.setSelectedFile(file);                
        // Clears any earlier message before the dialog opens, so an error shown afterwards belongs
        // to this save.
        setStatus("");
        int returnVal = fileChooser.showSaveDialog(this); 
                
        File saveFile = fileChooser.getSelectedFile();
        if(saveFile == null)
            return;
            
        // Cancel or close leaves the file uncopied.
        if( returnVal != JFileChooser.APPROVE_OPTION)
        {
            return; 
        }
                
        // An existing target is overwritten only after OK in the confirmation dialog.
        if( saveFile.exists() ) 
        {
            if(JOptionPane.showConfirmDialog(null,"File already exists: "+saveFile.getName(), 
                                               "Do you want to overwrite it?", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
                return;    
        }
        
        try 
        {
            // Canonical paths are passed to the copy, and any exception's message goes to the
            // status line.
            Auxiliar.copiarFicheros(file.getCanonicalPath(), saveFile.getCanonicalPath());
        } 
        catch (Exception e) 
        {
            setStatus(e.getMessage());
        }
        
    }
    
    /**
     * Right-click shows the email popup, and a single click shows the email. A double-click opens
     * the email: an unencrypted email is loaded fully on the event thread, and an encrypted one is
     * decrypted on a worker thread. Each early exit clears bWorking, so no path leaves later
     * clicks ignored.
     */
    private void jTable_listadoMouseReleased(java.awt.event.MouseEvent evt) //GEN-FIRST:event_jTable_listadoMouseReleased
    { 
        final Email email = getEmailSeleccionado();
        if(email == null)
            return;
        
        if(bWorking)
            return;
        
        bWorking = true;
        
        setStatus("");
        
        if(evt.getButton() == MouseEvent.BUTTON3)
        {            
            // The popup's y is the selected row index times the row height, which puts the menu on
            // the clicked row. For example, row 3 with 16-pixel rows gives y=48.
            int y = jTable_listado.getSelectedRow() * jTable_listado.getRowHeight();
            menuPopupEmail.show(jTable_listado, evt.getX(), y);
            bWorking = false;
            return;
        }
        // A click count of 1 only shows the email; opening needs at least two clicks.
        if (evt.getClickCount() < 2)
        {
            mostrarEmail(email);
            bWorking = false;
            return;
        }                
        
        // No email is opened while the Get Mail thread runs.
        if(bReceiving)
        {
            bWorking = false;
            return;   
        }
        
        // An email that was not encrypted only needs its full eml content, which is loaded here
        // without a worker thread.
        if(!email.isWasEncrypted())
        {
            try 
            {
                // The full load happens once per Email object. bOpened is set only after loadEml
                // returns, so a failed load is tried again on the next double-click.
                if(!email.isbOpened())
                {
                    email.loadEml(new File(email.getEmailEmlPath()), manipulator, true);
                    email.setbOpened(true);
                }
            } 
            catch (Exception e) 
            {
                setStatus(e.getMessage());
                bWorking = false;
                return;
            }
            setStatus("Email is fully open");
            jButton_replyWithAttachs.setEnabled(true);
            
            try 
            {
                // Writing the txt copy enables the TXT View button. If writing fails, the button
                // stays as it was and the status shows the error.
                email.storeToTxt(config);
                jButton_openTXT.setEnabled(true);
            } 
            catch (Exception ex) 
            {
                setStatus(ex.getMessage());
            }
            // Refreshes the list so that the opened email's row and the detail panel show its
            // current state.
            actualizarBandejaActual();
            bWorking = false;
            return;
        }
        // The email is marked seen before decryption, so its row stops being bold even if
        // decryption fails.
        email.setbSeen(true);
        
        // When the file cripter is not ready, an encrypted email is not processed at all.
        if(!manipulator.getFileCripter().isbReady())
        {
            bWorking = false;
            return;
        }
        
        // Decryption runs off the event thread: loadEml reads the eml for the current tray,
        // openEmail is called with "Limbo", the list is refreshed, and a txt copy is written for
        // TXT View.
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {                    
                    setStatus("Processing Email..");                
                    iniciarBarraProgreso();
                    email.loadEml(manipulator, true , strBandeja);

                    email.openEmail(manipulator,"Limbo"); 

                    setStatus("Email is fully open");
                    detenerBarraProgreso();                    
                    actualizarBandejaActual();
                    email.storeToTxt(config);
                    SwingUtilities.invokeLater(() -> jButton_openTXT.setEnabled(true));

                    // Only one decrypted email is kept at a time. The previous one, when it is
                    // another email, is reloaded from its eml file, with false as the last
                    // argument instead of the true used when opening, before this email takes its
                    // place.
                    if(m_lastDecryptedEmail != null && m_lastDecryptedEmail != email) 
                    {
                        String pathEmail = m_lastDecryptedEmail.getEmailEmlPath();
                        m_lastDecryptedEmail.loadEml(new File(pathEmail),manipulator,false);
                    }
                    m_lastDecryptedEmail = email;
                } 
                catch(Exception e) 
                {
                    // On failure, a clone of the email gets "{Failed to decrypt}\n" in front of
                    // its encrypted text and is written to txt. TXT View then shows the marker
                    // while the shown Email keeps its own text.
                    setStatus(e.getMessage()+" Probably using a wrong Key");
                    try
                    {
                        Email email2 = email.clone();
                        String strCrpText = "{Failed to decrypt}\n"+email.getCrpText();
                        email2.setStrCrpText(strCrpText);
                        email.setbSeen(true);
                        actualizarBandejaActual();
                        email2.storeToTxt(config);
                        SwingUtilities.invokeLater(() -> jButton_openTXT.setEnabled(true));
                    }
                    catch(Exception ee)
                    {
                        detenerBarraProgreso();
                        bWorking = false;
                    } 
                } 
                finally
                {
                    // Always runs, so the bar stops and bWorking is cleared whether decryption
                    // succeeded or not.
                    detenerBarraProgreso();
                    bWorking = false;
                }
            }
        };
        thread.start();        
    }//GEN-LAST:event_jTable_listadoMouseReleased

    /**
     * Right-click offers "Save to.." only for emails that are not marked encrypted. A double-click
     * opens the selected attachment with Auxiliar.ejecutarArchivo, and attachments of an encrypted
     * email are never opened. Failures are shown on the status line.
     */
    private void jTable_attachmentsMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTable_attachmentsMouseReleased

        Email email = getEmailSeleccionado();
        if(email == null)
            return;
        if(evt.getButton() == MouseEvent.BUTTON3)
        {            
            if(!email.isWasEncrypted())
            {
                int y = jTable_attachments.getSelectedRow() * jTable_attachments.getRowHeight();
                menuPopupAttach.show(jTable_attachments, evt.getX(), y);
            }
            return;
        }
        if (evt.getClickCount() != 2) 
            return;
        if(email.isWasEncrypted())
            return;
        String attchFileName = getNombreAttachSeleccionado();
        if(attchFileName == null)
            return;
        
        String fichAdjunto = email.getAttachFullPath(attchFileName);
        if(fichAdjunto == null)
        {
            // getAttachFullPath returned null for a name listed in the table, so nothing is
            // opened.
            setStatus("File: "+attchFileName+"was not found in email: "+email.getSubject() );
            return;
        }  
        try 
        {
            Auxiliar.ejecutarArchivo(fichAdjunto);
        } 
        catch(Exception e)
        {
            setStatus(e.getMessage());
        }
    }//GEN-LAST:event_jTable_attachmentsMouseReleased

    private void jButton_aboutActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton_aboutActionPerformed
        frameAbout.setVisible(true); 
    }//GEN-LAST:event_jButton_aboutActionPerformed

    /**
     * The configuration window opens only when the file cripter is ready; otherwise the click does
     * nothing.
     */
    private void jButton_configureActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton_configureActionPerformed
        if(!manipulator.getFileCripter().isbReady())
            return;
        frameConfig.setVisible(true);
    }//GEN-LAST:event_jButton_configureActionPerformed

    private void jButton_replyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton_replyActionPerformed
        replyEmail(false);
    }//GEN-LAST:event_jButton_replyActionPerformed

    private void jScrollPane_tablaListadoAncestorMoved(javax.swing.event.AncestorEvent evt) {//GEN-FIRST:event_jScrollPane_tablaListadoAncestorMoved
        
    }//GEN-LAST:event_jScrollPane_tablaListadoAncestorMoved

    /**
     * Runs on every second ancestorMoved event. The list table gets its panel's height minus 56,
     * and the attachments table gets the details panel's height minus 356. Those offsets are each
     * table's top (50 and 350) plus 6 pixels, so a 300-pixel list panel gives a 244-pixel table.
     */
    private void jScrollPane_tablaAdjuntosAncestorMoved(javax.swing.event.AncestorEvent evt) {//GEN-FIRST:event_jScrollPane_tablaAdjuntosAncestorMoved
        //ajustar la altura de las tablas a sus paneles, una de cada dos llamadas
        resizeCounter++;
        if(resizeCounter < 2)
            return;
        resizeCounter = 0;
        
        Dimension dimListado = jScrollPane_tablaListado.getSize();
        dimListado.height = jPanel_listado.getSize().height - 56;
        jScrollPane_tablaListado.setSize(dimListado);
        
        Dimension dimAdjuntos = jScrollPane_tablaAdjuntos.getSize();
        dimAdjuntos.height = jPanel_details.getSize().height - 356;
        jScrollPane_tablaAdjuntos.setSize(dimAdjuntos);
    }//GEN-LAST:event_jScrollPane_tablaAdjuntosAncestorMoved

    /**
     * Opens the txt copy that the double-click handler wrote with storeToTxt, using
     * Auxiliar.ejecutarArchivo. Errors go to the status line.
     */
    private void jButton_openTXTActionPerformed(java.awt.event.ActionEvent evt) 
    {//GEN-FIRST:event_jButton_openTXTActionPerformed
        Email email = getEmailSeleccionado();
        if(email == null)
            return;
        String path = email.getEmailTxtPath();
        try 
        {
            Auxiliar.ejecutarArchivo(path);
        } 
        catch(Exception e)
        {
            setStatus(e.getMessage());
        }
        
    }//GEN-LAST:event_jButton_openTXTActionPerformed
 
    /**
     * Column 0 holds only the file name, not the path. Callers map it back with
     * Email.getAttachFullPath.
     */
    private String getNombreAttachSeleccionado()
    {
        int sel = jTable_attachments.getSelectedRow();
        if(sel < 0)
            return null;
        String attchFileName = (String)(jTable_attachments.getModel().getValueAt(sel, 0));
        return attchFileName;
    }
    
    /**
     * Skips the redraw when the same Email object is already shown. An HTML plain text is shown as
     * text/html, starting at the first "<body" found ignoring case, so
     * "<html><head>..</head><BODY>Hi</BODY></html>" becomes "<BODY>Hi</BODY></html>". The
     * reply-with-attachments and TXT View buttons are disabled for an email still marked as
     * encrypted.
     */
    public void mostrarEmail(Email email) 
    {        
        if(m_emailViewing == email)
            return;
        m_emailViewing = email;
        
        String sender = email.getStrSenderAdd(false);        
        jTextField_sender.setText(sender);
        
        String subject = email.getSubject();        
        jTextField_subject.setText(subject);
        
        String recipients = email.getRecipientsAsString();        
        jTextField_recipients.setText(recipients);
        
        String plainText = email.getPlainText();        
        // The content type is reset on every call, so an HTML email does not leave the pane in
        // HTML mode for the next plain email.
        jEditorPane_plainText.setContentType("text");
        if( email.isPlainTextIsHTML() )
        {
            jEditorPane_plainText.setContentType("text/html");            
            int posBody = plainText.toLowerCase().indexOf("<body");
            if(posBody >= 0)
            {
                plainText = plainText.substring(posBody);
            }
        }
        jEditorPane_plainText.setText(plainText);
        
        String encryptedText = email.getCrpText();
        jTextArea_encryptedText.setText(encryptedText);
        // Both carets go to position 0, so each text area opens scrolled to the top instead of the
        // end of the text.
        jEditorPane_plainText.setCaretPosition(0);        
        jTextArea_encryptedText.setCaretPosition(0);
        
        actualizarTablaAdjuntos(jTable_attachments,email.getAttachedPathsList());
        boolean bEncr = email.isWasEncrypted();
        jButton_replyWithAttachs.setEnabled(!bEncr);
        jButton_openTXT.setEnabled(!bEncr);
    }  
    
    /**
     * Messages under 40 characters get two leading spaces, and every message gets a trailing
     * space. For example, "Deleted" becomes "  Deleted ". The caret is put on the last character
     * so the one-row area, which has no horizontal scroll, shows the end of long messages. A call
     * from another thread is passed to the event thread, and a null text shows as empty.
     */
    public void setStatus(String text) 
    {        
        if(!SwingUtilities.isEventDispatchThread())
        {
            final String textFinal = text;
            SwingUtilities.invokeLater(() -> setStatus(textFinal));
            return;
        }
        if(text == null)
            text = "";
        if(text.length() < 40)
            text = "  "+text;
        jTextArea_status.setText(text+" ");
        
        int pos = jTextArea_status.getText().length();
        if(pos > 0) pos--;
        jTextArea_status.setCaretPosition(pos);   
    }       
    
    /**
     * Captures the tray name now and rebuilds the list later on the event thread. It shows the
     * email at the previously selected row index, or an empty Email when there is none, which
     * clears the detail panel. Because actualizarTablaEmails resets m_emailViewing, mostrarEmail
     * always repaints here.
     */
    public void actualizarBandejaActual() 
    {     
        final String strBandejaFinal = strBandeja;
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run() 
            {
                actualizarTablaEmails(jTable_listado,manipulator.getListaEmails(strBandejaFinal));  
                Email email = getEmailSeleccionado();
                if(email == null) 
                    email = new Email();
                mostrarEmail(email);
            }
        });
    }
   
    /**
     * Column widths are fractions of the viewport width, and each column's min and max are set to
     * the same value, which fixes its width. With a width of 828 the columns are 0 (ID), 59, 207,
     * 165, 207 and 248 pixels. With auto-resize off, the table keeps these widths instead of
     * stretching the columns to fit.
     */
    private void actualizarTablaEmails(JTable table , final List<Email> emails)
    {   
        int anchoTabla = (int)table.getParent().getSize().getWidth();
        int seleccionAnterior = table.getSelectedRow();
      
        DefaultTableCellRenderer tcr = new DefaultTableCellRenderer();
        tcr.setHorizontalAlignment(SwingConstants.LEFT);
        
        table.setModel(crearModeloDatosTablaEmails(emails));                
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        // The ID column has zero width: it is never visible but is still read by
        // getEmailSeleccionado.
        TableColumn hiddencolumn = table.getColumn(table.getColumnName(0));
        hiddencolumn.setMinWidth(0);
        hiddencolumn.setMaxWidth(0);
        hiddencolumn.setCellRenderer(tcr);
        
        TableColumn numAttachcolumn = table.getColumn(table.getColumnName(1));
        numAttachcolumn.setMinWidth(anchoTabla/14);
        numAttachcolumn.setMaxWidth(anchoTabla/14);
        numAttachcolumn.setCellRenderer(tcr);

        TableColumn subjectcolumn = table.getColumn(table.getColumnName(2));
        subjectcolumn.setMinWidth(anchoTabla*2/8);
        subjectcolumn.setMaxWidth(anchoTabla*2/8);
        subjectcolumn.setCellRenderer(tcr);
        
        TableColumn sendercolumn = table.getColumn(table.getColumnName(3));        
        sendercolumn.setMinWidth(anchoTabla*2/10);
        sendercolumn.setMaxWidth(anchoTabla*2/10);
        sendercolumn.setCellRenderer(tcr);

        TableColumn recipientcolumn = table.getColumn(table.getColumnName(4));
        recipientcolumn.setMinWidth(anchoTabla*2/8);
        recipientcolumn.setMaxWidth(anchoTabla*2/8);
        recipientcolumn.setCellRenderer(tcr);
        
        TableColumn datecolumn = table.getColumn(table.getColumnName(5));
        datecolumn.setMinWidth(anchoTabla*3/10);
        datecolumn.setMaxWidth(anchoTabla*3/10);
        datecolumn.setCellRenderer(tcr);
        
        // The selection is restored by row index, not by ID. After a deletion the same index
        // selects the email that followed, and an index past the new end is dropped.
        if(seleccionAnterior >= 0 && seleccionAnterior < table.getRowCount())
            table.getSelectionModel().setSelectionInterval(seleccionAnterior, seleccionAnterior);
        m_emailViewing = null;
    } 
   
    /**
     * Sorts a copy by Email's natural order, so the caller's list is left unchanged. The subject,
     * sender and date of unseen emails are wrapped in <html><b>…</b></html>, which the label
     * renderer shows in bold: an unseen "Hi" becomes "<html><b>Hi</b></html>". The attachment
     * count is stored as text.
     */
    private static DefaultTableModel crearModeloDatosTablaEmails( List<Email> list ) 
    {   
        String empty = "";
        Vector data = new Vector();      
        List<Email> temp = new ArrayList<Email>();
        temp.addAll(list);    
        Collections.sort(temp);
        
        Vector columnas = new Vector();
        columnas.add("ID");//0
        columnas.add("NAttach");//1
        columnas.add("Subject");//2
        columnas.add("Sender");//3
        columnas.add("Recipient/s");//4
        columnas.add("Date");//5
        
        for(int i = 0 ; i < temp.size() ; i++)
        {
            Email email = temp.get(i);
            Vector row = new Vector();
            row.add(email.getID());
            int numAttch = email.getNumAttchments();
            row.add( numAttch+empty );  
            String subject = email.getSubject();
            if(!email.isbSeen())
                subject = "<html><b>"+subject+"</b></html>";
            row.add(subject);
            String sender = email.getStrSenderAdd(false);
            if(!email.isbSeen())
                sender = "<html><b>"+sender+"</b></html>";
            row.add(sender);
            row.add(email.getRecipientsAsString());
            String date = Auxiliar.dateToStringHM(email.getDate());
            if(!email.isbSeen())
                date = "<html><b>"+date+"</b></html>";
            row.add(date);
            data.add(row);
        }
        
        // Cells are not editable, so a double-click reaches the mouse handler instead of starting
        // a cell editor.
        DefaultTableModel modelo = new DefaultTableModel(data , columnas )
        {
            @Override
            public boolean isCellEditable( int rowIndex, int colIndex ) {
                return false;   //Disallow the editing of any cell
            }
        };      
        return modelo;
    }
    
    /**
     * Gives each of the three columns a third of the viewport width, for example 306 pixels each
     * for a width of 918. It is static and takes the table as a parameter, so it works on any
     * table with a parent container.
     */
    public static void actualizarTablaAdjuntos(JTable table , final List<String> filePaths)
    {
        int anchoTabla = (int)table.getParent().getSize().getWidth();
      
        DefaultTableCellRenderer tcr = new DefaultTableCellRenderer();
        tcr.setHorizontalAlignment(SwingConstants.LEFT);        
        
        table.setModel(crearModeloDatosTablaAdjuntos(filePaths));                
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        TableColumn namecolumn = table.getColumn(table.getColumnName(0));
        namecolumn.setMinWidth(anchoTabla/3);
        namecolumn.setMaxWidth(anchoTabla/3);
        namecolumn.setCellRenderer(tcr);
        
        TableColumn sizecolumn = table.getColumn(table.getColumnName(1));        
        sizecolumn.setMinWidth(anchoTabla/3);
        sizecolumn.setMaxWidth(anchoTabla/3);
        sizecolumn.setCellRenderer(tcr);

        TableColumn typecolumn = table.getColumn(table.getColumnName(2));
        typecolumn.setMinWidth(anchoTabla/3);
        typecolumn.setMaxWidth(anchoTabla/3);
        typecolumn.setCellRenderer(tcr);
    }  
   
    /**
     * Sorts the paths as strings and fills one row per path: the file name, File.length as text (0
     * for a missing file), and the type taken from the first dot onward. So "report.tar.gz" gives
     * ".tar.gz", ".bashrc" gives ".bashrc" and "README" gives "-".
     */
    private static DefaultTableModel crearModeloDatosTablaAdjuntos(List<String> list) 
    {   
        String empty = "";
        Vector data = new Vector();      
        List<String> temp = new ArrayList<String>();
        temp.addAll(list);    
        Collections.sort(temp);
        
        Vector columnas = new Vector();
        columnas.add("Name");//0
        columnas.add("Size (bytes)");//1
        columnas.add("file type");//2
        
        for(int i = 0 ; i < temp.size() ; i++)
        {
            String path = temp.get(i);
            Vector row = new Vector();
            File file = new File(path);
            String fileName = file.getName();
            row.add(fileName);
            row.add(file.length()+empty);            
            
            int ind = fileName.indexOf(".");
            String type = "-";
            if(ind >= 0)
                type = fileName.substring(ind);
            row.add(type);            
            
            data.add(row);
        }
        
        DefaultTableModel modelo = new DefaultTableModel(data , columnas ) 
        {
            @Override
            public boolean isCellEditable( int rowIndex, int colIndex ) 
            {
                return false;   //Disallow the editing of any cell
            }
        };      
        return modelo;
    }
 
    /**
     * Returns the scroll pane that wraps the list panel, not the panel itself.
     */
    public javax.swing.JScrollPane getjPanel_listado() {
        return jScrollPane_listado;
    }
   
    /**
     * Returns the scroll pane that wraps the details panel, not the panel itself.
     */
    public javax.swing.JScrollPane getjPanel_details() {
        return jScrollPane_details;
    }
    
    private javax.swing.JButton jButton_about;
    private javax.swing.JButton jButton_configure;
    private javax.swing.JButton jButton_delete;
    private javax.swing.JButton jButton_openTXT;
    private javax.swing.JButton jButton_recibir;
    private javax.swing.JButton jButton_reply;
    private javax.swing.JButton jButton_replyWithAttachs;
    private javax.swing.JButton jButton_write;
    private javax.swing.JEditorPane jEditorPane_plainText;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel_details;
    private javax.swing.JPanel jPanel_listado;
    private javax.swing.JProgressBar jProgressBar;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPaneStatus;
    private javax.swing.JScrollPane jScrollPane_details;
    private javax.swing.JScrollPane jScrollPane_listado;
    private javax.swing.JScrollPane jScrollPane_tablaAdjuntos;
    private javax.swing.JScrollPane jScrollPane_tablaListado;
    private javax.swing.JTable jTable_attachments;
    private javax.swing.JTable jTable_listado;
    private javax.swing.JTextArea jTextArea_encryptedText;
    private javax.swing.JTextArea jTextArea_status;
    private javax.swing.JTextField jTextField_recipients;
    private javax.swing.JTextField jTextField_sender;
    private javax.swing.JTextField jTextField_subject;
    
}
