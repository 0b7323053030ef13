/*
 * Small fixed-size window holding one label that describes the program, built and packed once in
 * the constructor. Each setVisible call first places it beside the main window through
 * Auxiliar.colocarAUnLado.
 */
package visual;

import engine.Auxiliar;

import javax.swing.JLabel;

/**
 * Ventana "About": dice qué es el programa. Cerrarla la oculta.
 */
public class JFrameAbout extends javax.swing.JFrame {

    private JFramePrincipal framePrincipal = null;

    public JFrameAbout(JFramePrincipal framePrincipal) {
        this.framePrincipal = framePrincipal;
        setTitle("About");
        setResizable(false);
        JLabel jLabel_about = new JLabel("<html><b>Encrypted mail</b><br><br>"
                + "Sends and receives emails whose encrypted text and attachments<br>"
                + "travel encrypted with a 32 characters AES key and a key file<br>"
                + "that both partners share.</html>");
        jLabel_about.setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 20, 20, 20));
        getContentPane().add(jLabel_about);
        pack();
    }

    @Override
    public void setVisible(boolean b) {
        // Placement runs on every call, hiding included, so showing it again places it beside
        // wherever the main window is now.
        Auxiliar.colocarAUnLado(this, framePrincipal);
        super.setVisible(b);
    }
}
