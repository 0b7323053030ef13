package visual;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Loops a progress bar from 0 to 100 and back to 0, one step per timer tick, about every 130 ms.
 */
public class ProgressView {

    private final int RETARDO = 100;    //en mseg
    JProgressBar jProgressBar = null;
    private TimerTask timerTaskBarraProgreso;
    private int porcentajeBarraProgreso = 0;
    private Timer timerBarraProgreso;
    private int speedBarraProgreso = 130;
    private volatile boolean bDetener = false;   //mandar detener

    public ProgressView(JProgressBar jProgressBar_) {
        jProgressBar = jProgressBar_;
    }

    //lanza el hilo de la barra de progreso
    public void iniciarBarraProgreso() {
        //reiniciar valores del timer
        timerBarraProgreso = new Timer();
        // Each start uses a new Timer, because a cancelled Timer cannot be scheduled again.
        bDetener = false;

        timerTaskBarraProgreso = new TimerTask() {

            public void run() {
                try {
                    //duerme RETARDO mseg
                    Thread.sleep(RETARDO);

                    // Checked after the sleep, so a tick that was already sleeping when
                    // detenerBarraProgreso ran neither advances nor redraws the bar.
                    if (bDetener) {
                        return;
                    }

                    //mover
                    porcentajeBarraProgreso++;
                
                } catch (InterruptedException e) {
                }

                //Si se terminó la barra, repetir espiral...
                if (porcentajeBarraProgreso > 100) {
                    porcentajeBarraProgreso = 0;
                }
                
                // The bar is redrawn on the event thread, and not once it has been stopped.
                final int porcentaje = porcentajeBarraProgreso;
                SwingUtilities.invokeLater(() -> {
                    if (!bDetener) {
                        jProgressBar.setValue(porcentaje);
                    }
                });
            }
        };
        
        //comienza el timer
        timerBarraProgreso.schedule(timerTaskBarraProgreso, 0, speedBarraProgreso);
    }

    //detiene el hilo de la barra de progreso
    public void detenerBarraProgreso() {
        // Both the timer and the task are cancelled, and the bar is shown empty.
        porcentajeBarraProgreso = 0;    //empezar otra vez la barra
        
        bDetener = true;
        timerBarraProgreso.cancel();
        timerTaskBarraProgreso.cancel();
        SwingUtilities.invokeLater(() -> jProgressBar.setValue(0));
        
    }
}
