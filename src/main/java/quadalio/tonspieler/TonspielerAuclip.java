package quadalio.tonspieler;

public class TonspielerAuclip implements iTonspieler{


    private int x=0;


    /**
     * Plays nothing; every overload forwards here, so volume and channel are ignored.
     */
    public void spieleTon(int midihoehe) {
        // tu nichts
    }

    public void spieleTon(int midihoehe, int laute)
    {
        spieleTon(midihoehe);
    }

    /**
     * Tonwiedergabe mit auswahl des Kanals
     * @param midihoehe
     * @param laute
     * @param kanal
     */
    public void spieleTon(int midihoehe, int laute, int kanal)
    {
        spieleTon(midihoehe);
    }




}
