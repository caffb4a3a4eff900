/*
 * Checks that AVRIO.init fills the static pdetemp array with the header's lines.
 */
package quadalio.avr;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AVRIOTest {

    @Test
    public void initZerlegtDenHeaderInSeineZeilen() {
        AVRIO.init();
        List<String> zeilen = Arrays.asList(AVRIO.pdetemp);
        assertTrue(zeilen.contains("#define PB5 5"));
        assertTrue(zeilen.contains("unsigned char PORTB=0;"));
        assertEquals("int ADC=0;", zeilen.get(zeilen.size() - 1));
        // Each entry must be a single line, with its line break removed.
        for (String zeile : zeilen)
            assertFalse(zeile.contains("\n"));
    }

}
