/*
 * Runs shell commands through Linuxsystem on one background thread per instance, one command at a
 * time. starteProzess claims an idle worker by clearing empfangsbereit and then raising
 * befehlliegtan; it returns false while busy, so callers move on to another worker.
 */
package quadalio.tonspieler;

import quadalio.linuxsystem.Linuxsystem;

public class Tonthread implements Runnable {

    private Linuxsystem linuxsystem = new Linuxsystem();

    private String befehl;

    public boolean empfangsbereit = true;
    public volatile boolean befehlliegtan = false;

    public Tonthread()
    {
        Thread thread = new Thread(this);
        thread.start();
    }

    public synchronized boolean starteProzess(String befehl)
    {
        if(empfangsbereit)
        {
            empfangsbereit = false;
            befehlliegtan = false;

            // The command is stored before the volatile flag is raised, so the run loop sees it
            // once it sees the flag.
            this.befehl = befehl;
            befehlliegtan = true;
            return true;
        }
        return false;

    }

    public void run()
    {
        while(true) {
            if (befehlliegtan) {
                befehlliegtan = false;
                linuxsystem.syst(befehl);
            }

            // Set only after syst() returns and while no command is pending, so a busy worker refuses further commands.
            synchronized (this) { if (!befehlliegtan) empfangsbereit = true; }
            try
            {
                Thread.sleep(5L);
            }
            catch(Exception err){}
        }
    }

}
