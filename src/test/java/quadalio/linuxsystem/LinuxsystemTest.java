/*
 * Runs shell commands, compilers and Scilab through one Linuxsystem and checks the results. The
 * compile-and-run methods return an array: element 0 holds errors and element 1 holds the
 * program's output.
 */
package quadalio.linuxsystem;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LinuxsystemTest {

    private Linuxsystem ls = new Linuxsystem();

    @Test
    public void befehleGebenIhreAusgabeZurueck() {
        // call splits the output into lines without breaks, callString and aufrufen keep the
        // trailing newline, and callBytes returns the raw bytes.
        assertArrayEquals(new String[] {"eins", "zwei"}, ls.call("printf 'eins\\nzwei\\n'"));
        assertEquals("eins\nzwei\n", ls.callString("printf 'eins\\nzwei\\n'"));
        assertArrayEquals(new byte[] {65, 66, 67}, ls.callBytes("printf ABC"));
        assertEquals("huhu\n", ls.aufrufen("echo huhu"));
    }

    @Test
    public void gccUebersetztUndStartetC() {
        String[] erg = ls.gcc("#include<stdio.h>\nint main()\n{printf(\"huhu\");}\n");
        assertEquals("", erg[0]);
        assertEquals("huhu", erg[1]);

        // The missing semicolon must make the compiler report an error in element 0.
        erg = ls.gcc("#include<stdio.h>\nint main()\n{printf(\"huhu\")}\n");
        assertTrue(erg[0], erg[0].contains("error:"));
    }

    @Test
    public void einProgrammUeberDerZeitgrenzeGibtEinenFehlerUndWirdBeendet() throws Exception {
        // Lists target/classes before the run, so any files the stopped program leaves behind show
        // up as the difference.
        List<String> vorher = Arrays.asList(new File("target/classes").list());
        // The program sleeps for 30 seconds, far beyond the 1000 millisecond limit.
        String[] erg = ls.gccBegrenzt("#include<unistd.h>\nint main()\n{sleep(30);}\n", 1000);
        assertEquals("ERROR: Es wurde ein Endlosprozess implementiert.", erg[0]);
        Thread.sleep(1000);
        List<String> uebrig = new ArrayList<String>(Arrays.asList(new File("target/classes").list()));
        uebrig.removeAll(vorher);
        assertEquals(new ArrayList<String>(), uebrig);
    }

    @Test
    public void gppUebersetztUndStartetCpp() {
        String[] erg = ls.gpp("#include<iostream>\nusing namespace std;\nint main()\n{cout<<\"huhu\"<<endl;}\n");
        assertEquals("", erg[0]);
        assertEquals("huhu\n", erg[1]);
    }

    @Test
    public void javacStartetDieMainDerErstenKlasse() {
        // The source holds two classes: main in the first class, Hallo, runs and uses the second,
        // Welt.
        String[] erg = ls.javac("import java.util.ArrayList;\n\n"
                + "public class Hallo\n{\n"
                + "    public static void main(String[] args)\n    {\n"
                + "        ArrayList<String> l = new ArrayList<String>();\n"
                + "        l.add(new Welt().gruss());\n"
                + "        System.out.println(l.get(0));\n"
                + "    }\n}\n"
                + "class Welt\n{\n    String gruss() { return \"Hallo Welt\"; }\n}\n");
        assertEquals("", erg[0]);
        assertEquals("Hallo Welt\n", erg[1]);

        // Here main is not the first method in the class.
        erg = ls.javac("public class Hallo{\n    public static void f() { }\n"
                + "    public static void main(String[] args) { f(); System.out.println(\"huhu\"); }\n}\n");
        assertEquals("", erg[0]);
        assertEquals("huhu\n", erg[1]);
    }

    @Test
    public void avrCSetztPortregister() {
        // Binary 11111111 is 255 and 00000101 is 5, so the output must be "255 5". The source
        // compiles without including stdio.h.
        String quelltext = "#include <avr/io.h>\nint main()\n{\n    DDRB = 0b11111111;\n"
                + "    PORTB = 0b00000101;\n    printf(\"%d %d\", DDRB, PORTB);\n}\n";
        String[] erg = ls.avrgcc(quelltext);
        assertEquals("", erg[0]);
        assertEquals("255 5", erg[1]);

        // Compiled as C++, the same source must give the same result.
        erg = ls.avrcpp(quelltext);
        assertEquals("", erg[0]);
        assertEquals("255 5", erg[1]);
    }

    @Test
    public void scilabGibtErgebnisOderFehler() {
        String[] erg = ls.scilab("x = 6 * 7;\ndisp(x);");
        assertEquals("", erg[0]);
        // Scilab's disp shows 42 with a trailing dot.
        assertTrue(erg[1], erg[1].contains("42."));

        erg = ls.scilab("x = unbekannt + 1;\ndisp(x);");
        // An undefined variable gives an error starting with ERROR and no output.
        assertTrue(erg[0], erg[0].startsWith("ERROR"));
        assertEquals("", erg[1]);
    }

    @Test
    public void decodeGibtZurueckWasEncodeBekam() {
        String text = "Daß über mäandernden Mühlenrädern??>";
        assertEquals(text, ls.decodeString(ls.encodeString(text)));
        // The values -5 and -1 are bytes with the high bit set.
        byte[] bytes = {65, 66, 67, -5, -1};
        assertArrayEquals(bytes, ls.decodeBytes(ls.encodeBytes(bytes)));
    }

}
