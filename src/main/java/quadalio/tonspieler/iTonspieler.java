/*
 * Tone player contract: play a pitch, optionally with loudness and channel.
 */
package quadalio.tonspieler;

public interface iTonspieler {

	public void spieleTon(int midihoehe);

	public void spieleTon(int midihoehe, int laute);

	public void spieleTon(int midihoehe, int laute, int kanal);
	

}
