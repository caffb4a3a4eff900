/*
 * Starts the Kiba sketch in its own window, then checks a drawn pixel and the sound files its
 * player needs. The second test checks that a fresh Tonthread runs a shell command.
 */
package quadalio;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import processing.core.PApplet;
import quadalio.tonspieler.Tonthread;

public class KibaTest {

    @Test
    public void kibaZeichnetEinenRotenKreisUndSpieltToene() throws Exception {
        Kiba kiba = new Kiba();
        PApplet.runSketch(new String[] {"quadalio.Kiba"}, kiba);
        long ende = System.currentTimeMillis() + 20000;
        // Waits up to 20 seconds for three frames, so the window has drawn before the pixel is
        // read.
        while (kiba.frameCount < 3 && System.currentTimeMillis() < ende)
            Thread.sleep(100);
        assertTrue(kiba.frameCount >= 3);
        assertEquals(0xFFFF0000, kiba.get(50, 50));
        for (int i = 0; i < 10; i++) {
            // For i from 0 to 9, this checks the even numbers 48 to 66 and 52 to 70.
            assertTrue(new File(kiba.player.prefix + (48 + i * 2) + ".mp3").isFile());
            assertTrue(new File(kiba.player.prefix + (52 + i * 2) + ".mp3").isFile());
        }
    }

    @Test
    public void einNeuerTonthreadNimmtDenBefehlSofortAn() throws Exception {
        File datei = new File("target/tonthread.txt");
        datei.delete();
        // The file is deleted first, so its existence after the pause can only come from this
        // command.
        assertTrue(new Tonthread().starteProzess("touch " + datei));
        Thread.sleep(500);
        assertTrue(datei.exists());
    }

}
