import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
  * Einstiegspunkt der Anwendung.
  */
public class Losungen2027 extends MIDlet {
    private Display display = null;
    private LosCanvas canvas;


    /**
      * Basiserzeugung und Anzeige des Hauptbildschirms.
      */
    public void startApp() {
        // startApp runs again after each resume, so the display and canvas are created only once
        // and the same canvas is shown again.
        if (display == null) {
            display = Display.getDisplay(this);
            canvas = new LosCanvas();
            canvas.setMidlet(this);
        }
        display.setCurrent(canvas);
    }

    /**
      * Reagiere auf Aufruf von Pause
      */
    public void pauseApp() {
    }


    public void destroyApp(boolean unconditional) {
    }

    /**
      * Verarbeitet Ereignisse des Bildschirms; "Beenden" beendet die Anwendung.
      */
    public void CanvasAktion(String event) {
        // Only the exact string "Beenden" ends the app; a null event throws.
        if(event.equals("Beenden")) {
            notifyDestroyed();
        }
    }

}
