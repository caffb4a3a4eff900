package quadalio.tonspieler;

import java.util.ArrayList;

import quadalio.Kiba;

/**
 * Linux Klasse zum spielen der Tonleiter.
 * 
 * Verwendet lokale Schnittstelle zum Play-Befehl
 * Dann sind laute und kanalparameter Wirkungslos.
 */
public class TonspielerPlay implements iTonspieler {

	private ArrayList<Tonthread> prozessliste = new ArrayList<Tonthread>();
	
	public String prefix = "";

	public TonspielerPlay() {

		// Cut at the last '/', e.g. "/a/b/kiba.jar" gives "/a/b" and the command "play
		// /a/b/tonleiter7/ton60.mp3".
		String pfad = Kiba.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		System.out.println("Pfad=" + pfad);
		// entferne den klassennamen letzter slash
		int i = pfad.length() - 1;
		while (pfad.charAt(i) != '/')
			i--;
		pfad = pfad.substring(0, i);

		// sample name + tonhöhe + keine endung
		prefix = pfad + "/tonleiter7/ton";

		// 100 worker threads are started up front so notes can overlap.
		for (int i1 = 0; i1 < 100; i1++) {
			Tonthread tt = new Tonthread();

			prozessliste.add(tt);

		}
	}

	public void spieleTon(int h) {
		boolean erfolg = false;
		// wir gehen die prozessliste durch
		// und suchen einen freien prozess
		Tonthread tt;
		for (int i = 0; i < prozessliste.size(); i++) {
			tt = prozessliste.get(i);
			// Only the first worker that accepts the command gets it.
			erfolg = tt.starteProzess("play " + prefix + h + ".mp3");
			if (erfolg) {
				break;
			}
		}
		// If every worker is busy, a new one is appended and the list grows.
		if (!erfolg) {
			tt = new Tonthread();
			tt.starteProzess("play " + prefix + h + ".mp3");
			prozessliste.add(tt);
		}
	}

	public void spieleTon(int midihoehe, int laute) {
		spieleTon(midihoehe);
	}

	/**
	 * Tonwiedergabe mit auswahl des Kanals
	 * 
	 * @param midihoehe
	 * @param laute
	 * @param kanal
	 */
	public void spieleTon(int midihoehe, int laute, int kanal) {
		spieleTon(midihoehe);
	}

}
