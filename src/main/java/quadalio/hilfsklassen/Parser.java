package quadalio.hilfsklassen;

import java.util.ArrayList;

public class Parser {

    /**
     * Die Zeilen eines Textes, ohne Zeilenumbrüche.
     */
    public String[] zerlegeZeilenNeu(String text) {
        // Accepts both \n and \r\n endings; split drops trailing empty lines.
        return text.split("\r?\n");
    }

    /**
     * Ersetzt jedes Vorkommen von alt wörtlich durch neu.
     */
    public String ersetze(String text, String alt, String neu) {
        return text.replace(alt, neu);
    }

    /**
     * Die durch Leerraum getrennten Wörter einer Zeile.
     */
    public ArrayList<String> extrahiereWoerter(String zeile) {
        ArrayList<String> woerter = new ArrayList<String>();
        // After trim, an empty piece appears only for a blank line; the length check keeps the
        // list empty then.
        for (String wort : zeile.trim().split("\\s+"))
            if (wort.length() > 0)
                woerter.add(wort);
        return woerter;
    }

}
