/*
 * Runs shell commands through a native library and uses that to capture command output, to compile
 * and run C, C++, Java and Scilab source, and to base64-encode or decode data with external tools.
 * Each captured call sends stdout and stderr into a hidden file in the code directory, reads it
 * back and deletes it. The file name comes from the shared Random. The *Normal methods write
 * source under a temp name, then compile, run and delete it. The *Begrenzt methods run them on a
 * worker thread, poll every 50 ms and, on time-out, kill descendant processes whose command line
 * holds the worker's name. Results are two-element arrays: compiler or error text first, program
 * output second.
 */
package quadalio.linuxsystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

import quadalio.Kiba;
import quadalio.avr.AVRIO;
import quadalio.hilfsklassen.Parser;

/**
 * Each instance runs AVRIO.init when it is built. The native library is loaded once, by the static
 * block, when the class loads.
 */
public final class Linuxsystem
{



    /**
     * Declared native, so it works only after the static block has loaded aufrufen.so; its
     * behaviour lives in that library.
     */
    public final native String aufrufen(String befehl);
    /**
     * The native call every method here uses to run a shell command. Callers check for the
     * redirected output file right after it returns.
     */
    public final native void syst(String befehl);
    /**
     * Starts a new thread that runs syst and returns at once, with no waiting and no captured
     * output.
     */
    public void systThread(String command){
	SystThread st=new SystThread(command);
	Thread stt=new Thread(st);
	stt.start();
    }
    /**
     * Holds one command for systThread; run forwards it to the outer instance's syst.
     */
    private final class SystThread implements Runnable{
	String bef;
	public SystThread(String command){
	    this.bef=command;
	}
	public void run(){
	    syst(this.bef);
	}
    }

    /**
     * Seeded from the clock. Every temp-file and temp-class name is drawn from here, and nextLong
     * may be negative.
     */
    private Random zufall = new Random(System.currentTimeMillis());
    /**
     * Used for line splitting, word extraction and text replacement in javacNormal and the AVR
     * methods.
     */
    private Parser parser = new Parser();

    /**
     * Initialises AVRIO so avrgccNormal and avrcppNormal can read AVRIO.pdetemp; those methods
     * still re-initialise it if it is null.
     */
    public Linuxsystem()
    {
        AVRIO.init();
    }
    static
    {




	// Runs once when the class loads, before any native method can be called. Loads aufrufen.so
	// from the directory that holds Kiba's code location. Example: a location of /opt/app/kiba.jar
	// gives /opt/app, so /opt/app/aufrufen.so is loaded.
	String pfad=Kiba.class.getProtectionDomain().getCodeSource().getLocation().getPath();
	System.out.println("Pfad=" + pfad);
	int i=0;
	i=pfad.length()-1;
	// Walks back to the last slash; a path with no slash at all would push i below zero and throw.
	while (!(pfad.charAt(i)=='/'))
	    i--;
	pfad=pfad.substring(0,i);
	System.load(pfad+"/aufrufen.so");
    }







    /**
     * Runs the command with both output streams redirected into a fresh hidden file and returns
     * its lines in order, without line terminators. Empty output gives an empty array. If the file
     * does not exist or reading fails, the result is null; once the file was found it is deleted
     * in both the success and the error case.
     */
    public final String[] call(String befehl)
    {
        String pfad=null;
	pfad= Linuxsystem.class.getProtectionDomain().getCodeSource().getLocation().getPath();
	int i;
	i=pfad.length()-1;
	// For a directory location such as /x/classes/ the trailing slash is found first, so pfad
	// becomes /x/classes itself.
	while (!(pfad.charAt(i)=='/'))
	    i--;
	pfad=pfad.substring(0,i);

	long x;
	x=this.zufall.nextLong();
        // The leading dot hides the file, and the random suffix makes a clash between concurrent
        // calls unlikely.
        pfad=pfad+"/.temporaer"+x;
	// 2>&1 sends stderr into the same file, so error messages such as compiler diagnostics are
	// captured as well.
	this.syst(befehl+" > "+pfad+" 2>&1");
	File datei=new File(pfad);
	// No file means there is nothing to read or delete, so null is returned straight away.
	if (!datei.exists())
	    return null;

        try
        {
            Vector<String> vektor=new Vector<String>();
            FileReader meinLeser;
            meinLeser=new FileReader(new File(pfad));
            BufferedReader pufferleser= new BufferedReader(meinLeser);
            String zeile=pufferleser.readLine();
            while (zeile!=null)
            {
                vektor.add(zeile);
                zeile=pufferleser.readLine();
            }
            meinLeser.close();
	    // Deletion happens only after the reader is closed and every line has been read.
	    this.syst("rm -f "+pfad);

            // Passing an empty array makes toArray return a String[] sized to the number of lines.
            return vektor.toArray(new String[0]);

        }catch (IOException e)
        {
		this.syst("rm -f "+pfad);
		return null;
        }
    }

    
    /**
     * Same capture as call, but returns the whole output as one string built char by char. Line
     * breaks are kept exactly, including a final newline. Returns null when the file is missing or
     * reading fails.
     */
    public final String callString(String befehl)
    {
	String pfad=null;
	pfad=Linuxsystem.class.getProtectionDomain().getCodeSource().getLocation().getPath();
	int i;
	i=pfad.length()-1;
	while (!(pfad.charAt(i)=='/'))
	    i--;
	pfad=pfad.substring(0,i);

	long x;
	x=this.zufall.nextLong();
        pfad=pfad+"/.temporaer"+x;
	this.syst(befehl+" > "+pfad+" 2>&1");
        StringBuffer puffer=new StringBuffer();
	File datei=new File(pfad);
	if (!datei.exists())
	    return null;

        int zeichen;
        try
        {
            FileReader meinLeser;
            meinLeser=new FileReader(new File(pfad));
            BufferedReader pufferleser= new BufferedReader(meinLeser);
            // Single characters are read through the buffer; -1 marks the end of the file.
            zeichen=pufferleser.read();
            while (zeichen!=-1)
            {
                puffer.append((char)zeichen);
                zeichen=pufferleser.read();
            }
            meinLeser.close();
	
	    this.syst("rm -f "+pfad);
            return puffer.toString();

	
        }catch (IOException e)
        {
		this.syst("rm -f "+pfad);
		return null;
	}
    }

    
    
    /**
     * Same capture as call, but returns raw bytes, so binary output such as decoded base64 reaches
     * the caller unchanged. There is no existence check: a missing file makes FileInputStream
     * throw, and the handler prints the message and returns null.
     */
    public final byte[] callBytes(String befehl)
    {
	String pfad=null;
	pfad=Linuxsystem.class.getProtectionDomain().getCodeSource().getLocation().getPath();
	int i;
	i=pfad.length()-1;
	while (!(pfad.charAt(i)=='/'))
	    i--;
	pfad=pfad.substring(0,i);

	long x;
	x=this.zufall.nextLong();
        pfad=pfad+"/.temporaer"+x;
	this.syst(befehl+" > "+pfad+" 2>&1");

        try
        {
		File meinFile= new File(pfad);
		FileInputStream meinStream= new FileInputStream(meinFile);
		// The array is sized from available() and filled by one read call; an empty output file
		// yields a zero-length array.
		int anzahl=meinStream.available();
		byte[] daten=new byte[anzahl];
		meinStream.read(daten);
		meinStream.close();
	
	    	this.syst("rm -f "+pfad);

            	return daten;
		
        }catch (IOException e)
	{
		System.out.println("Fehler beim Laden:");
		System.out.println(e.getMessage());
		this.syst("rm -f "+pfad);
		return null;
	}
    }








    /**
     * Writes the C source to temporaerN.c in the code directory, compiles it with gcc, runs the
     * binary and deletes both files. erg[0] holds gcc's combined output, which is empty for a
     * clean compile. erg[1] holds the program's combined output. The run step happens whatever the
     * compile result was.
     */
    public final String[] gccNormal(String quelltext)
    {
        String[] erg = new String[2];
	String pfad=null;
	pfad=Linuxsystem.class.getProtectionDomain().getCodeSource().getLocation().getPath();
	int i;
	i=pfad.length()-1;
	while (!(pfad.charAt(i)=='/'))
	    i--;
	pfad=pfad.substring(0,i);

	long x;
	x=this.zufall.nextLong();
        String name="temporaer"+x;
        // Renames the worker thread to the temp name. beenden later searches for this name, which
        // appears in the command lines of both the compiler and the compiled program.
        Thread.currentThread().setName(name);
        this.speichern(pfad+"/"+name+".c",quelltext);
        erg[0] = this.callString("gcc -o "+pfad+"/"+name+" "+pfad+"/"+name+".c");
        // The source file is deleted before the run, so only the binary is left to remove
        // afterwards.
        this.syst("rm -f "+pfad+"/"+name+".c");
        erg[1] = this.callString(pfad+"/"+name);
        this.syst("rm -f "+pfad+"/"+name);

        return erg;
    }

    /**
     * Runs gccNormal on a new thread and waits at most max_dauer_millis, checking every 50 ms. On
     * time-out it force-kills child processes whose command line holds the worker's name and
     * returns an ERROR text with a null second element. Any exception, such as an interrupt during
     * sleep, returns a different ERROR text.
     */
    public final String[] gccBegrenzt(String quelltext,long max_dauer_millis)
    {
        ThreadGccBegrenzt tgb=new ThreadGccBegrenzt(quelltext);
        try{
            Thread thread=new Thread(tgb);
            thread.start();
            long zeit=System.currentTimeMillis();
            // Example: with the default 5000 ms the loop polls about 100 times; a result that
            // arrives earlier ends the wait at the next check.
            while (System.currentTimeMillis()<zeit+max_dauer_millis && 
                        tgb.ergebnisT==null)
            {
                Thread.sleep(50);
            }
            // Checked again after the loop, because the result may arrive just as the time runs
            // out.
            if(tgb.ergebnisT!=null)
            {
                return tgb.ergebnisT;
            }else{
                this.beenden(thread);
                return new String[]{"ERROR: Es wurde ein Endlosprozess implementiert.",null};
            }
        }catch(Exception e){
            return new String[]{"ERROR: Es wurde ein Endlosprozess implementiert und es traten Fehler beim Threadding auf.",null};
        }
    }
    /**
     * Carries one source text to the worker thread and publishes gccNormal's result for the
     * polling loop.
     */
    private final class ThreadGccBegrenzt implements Runnable
    {
        /**
         * volatile makes the worker's write visible to the polling thread; null means not finished
         * yet.
         */
        public volatile String[] ergebnisT = null;
        public String in_quelltext = null;
        public ThreadGccBegrenzt(String quelltext)
        {
            this.in_quelltext=quelltext;
        }
        public void run()
        {
            this.ergebnisT=gccNormal(this.in_quelltext);
        }
    }

    /**
     * Default entry point with a 5000 ms limit.
     */
    public final String[] gcc(String quelltext)
    {
        return this.gccBegrenzt(quelltext,5000);
    }


    /**
     * Same flow as gccNormal, using a .cpp file and g++.
     */
    public final String[] gppNormal(String quelltext)
    {
        String[] erg = new String[2];
	String pfad=null;
	pfad=Linuxsystem.class.getProtectionDomain().getCodeSource().getLocation().getPath();
	int i;
	i=pfad.length()-1;
	while (!(pfad.charAt(i)=='/'))
	    i--;
	pfad=pfad.substring(0,i);

	long x;
	x=this.zufall.nextLong();
        String name="temporaer"+x;
        Thread.currentThread().setName(name);
        this.speichern(pfad+"/"+name+".cpp",quelltext);
        erg[0] = this.callString("g++ -o "+pfad+"/"+name+" "+pfad+"/"+name+".cpp");
        this.syst("rm -f "+pfad+"/"+name+".cpp");
        erg[1] = this.callString(pfad+"/"+name);
        this.syst("rm -f "+pfad+"/"+name);

        return erg;
    }

    /**
     * Same time-out wrapper as gccBegrenzt, around gppNormal.
     */
    public final String[] gppBegrenzt(String quelltext,long max_dauer_millis)
    {
        ThreadGppBegrenzt tgb=new ThreadGppBegrenzt(quelltext);
        try{
            Thread thread=new Thread(tgb);
            thread.start();
            long zeit=System.currentTimeMillis();
            while (System.currentTimeMillis()<zeit+max_dauer_millis && 
                        tgb.ergebnisT==null)
            {
                Thread.sleep(50);
            }
            if(tgb.ergebnisT!=null)
            {
                return tgb.ergebnisT;
            }else{
                this.beenden(thread);
                return new String[]{"ERROR: Es wurde ein Endlosprozess implementiert.",null};
            }
        }catch(Exception e){
            return new String[]{"ERROR: Es wurde ein Endlosprozess implementiert und es traten Fehler beim Threadding auf.",null};
        }
    }
    /**
     * Worker that stores gppNormal's result in the volatile ergebnisT for the polling loop.
     */
    private final class ThreadGppBegrenzt implements Runnable
    {
        public volatile String[] ergebnisT = null;
        public String in_quelltext = null;
        public ThreadGppBegrenzt(String quelltext)
        {
            this.in_quelltext=quelltext;
        }
        public void run()
        {
            this.ergebnisT=gppNormal(this.in_quelltext);
        }
    }

    /**
     * Default entry point with a 5000 ms limit.
     */
    public final String[] gpp(String quelltext)
    {
        return this.gppBegrenzt(quelltext,5000);
    }

    /**
     * Nests the submitted classes inside a generated class named temporaerN, compiles it with
     * javac into the code directory, runs it with java -cp, and then deletes the .java and all
     * matching .class files. The submission must begin, after package, import and blank lines,
     * with a class header and must contain a public static void main. If either is missing, the
     * method prints a notice and ends the whole JVM.
     */
    public final String[] javacNormal(String quelltext)
    {
        
	String[] erg = new String[2];
	String pfad=null;
	pfad=Linuxsystem.class.getProtectionDomain().getCodeSource().getLocation().getPath();
	int i;
	i=pfad.length()-1;
	while (!(pfad.charAt(i)=='/'))
	    i--;
	pfad=pfad.substring(0,i);

	long x;
	x=this.zufall.nextLong();
        // A negative value is negated so the generated class name has no minus sign, which would
        // not be a valid Java identifier.
        if (x>=0){}else{x=-x;}
        String name="temporaer"+x;
        Thread.currentThread().setName(name);
	
	
	// Skips leading blank lines and lines that start with import or package and are longer than
	// the keyword. u stops at the first other line, which is taken as the class header. Example:
	// the lines import java.util.*;, an empty line and class Aufgabe { give u = 2.
	String[] zeilen=this.parser.zerlegeZeilenNeu(quelltext);
	int u=0;
	while (zeilen!=null && zeilen.length>u && 
	       (
		(zeilen[u].trim().length()>"import".length() &&
		 zeilen[u].trim().substring(0,"import".length()).equals("import"))
		||
		(zeilen[u].trim().length()>"package".length() &&
		 zeilen[u].trim().substring(0,"package".length()).equals("package"))
		||
		(zeilen[u].trim().length()==0)))
	    u++;
	// Takes the word after class if class is among the first four words, so up to three modifiers
	// may come before it; later matches overwrite earlier ones.
	ArrayList<String> klassenwoerter=this.parser.extrahiereWoerter(zeilen[u]);
	String klassenname=null;
	if (klassenwoerter.size()>1 && 
	    klassenwoerter.get(0).equals("class"))
	    klassenname=klassenwoerter.get(1);
	if (klassenwoerter.size()>2 && 
	    klassenwoerter.get(1).equals("class"))
	    klassenname=klassenwoerter.get(2);
	if (klassenwoerter.size()>3 && 
	    klassenwoerter.get(2).equals("class"))
	    klassenname=klassenwoerter.get(3);
	if (klassenwoerter.size()>4 && 
	    klassenwoerter.get(3).equals("class"))
	    klassenname=klassenwoerter.get(4);
	// Cuts off a brace attached to the name, so a word such as Aufgabe{ becomes Aufgabe.
	if (klassenname!=null)
	    klassenname=klassenname.split("\\{")[0];


	// Searches from the class header onwards for the first line whose first four words are public,
	// static, void and a word starting with main.
	int uu=u;
	String mainzeile=null;
	while (uu<zeilen.length)
	    {

		ArrayList<String> woerter=this.parser.extrahiereWoerter(zeilen[uu]);
		if (woerter==null || woerter.size()<4 || 
		    !woerter.get(0).trim().equals("public") ||
		    !woerter.get(1).trim().equals("static") ||
		    !woerter.get(2).trim().equals("void") ||
		    !woerter.get(3).trim().startsWith("main"))
		    {}
		else
		    {
			// The submitted classes become inner classes of the wrapper, so static is removed from
			// main and main is called on an instance created in testen.
			mainzeile=zeilen[uu].replaceFirst("static","");
			break;
		    }
		uu++;
	    }
	// Ends the JVM with status 0 instead of returning, so no result is ever produced for a
	// submission without such a main.
	if (mainzeile==null)
	    {
		System.out.println("Bei Java-Aufgaben mu\u00df die erste Klasse eine main-Methode enthalten.");
		System.out.println("Diese wurde nicht gefunden.");
		System.out.println("Ansonsnten d\u00fcrfen die Klassen keine statischen Elemente enthalten!");
		System.out.println("Das Programm terminiert jetzt, um keine nicht funktionierenden Aufgaben zuzulassen.");
		System.exit(0);
	    }



	System.out.println("Linuxsystem.javacNormal()");
	System.out.println("Kompilieren eines Java-Quelltextes.");
	System.out.println("Kompilieren eines Java-Quelltextes.");
	// A missing class name also ends the JVM after printing the required submission format.
	if (klassenname!=null)
	    {
		System.out.println("Es wurde folgender Klassenname gefunden:"+klassenname);
	    }
	else
            {
		System.out.println("Es konnte kein Klassenname gefunden werden.");
		System.out.println("ACHTUNG:");
		System.out.println("Beim Erstellen von Java-Aufgaben mu\u00df eine besondere Form eingehalten werden:");
		System.out.println("Es k\u00f6nnen mehrere Klassen hintereinander folgen.");
		System.out.println("Die erste Klasse mu\u00df eine main-Mathode enthalten.");
		System.out.println("Das Programm terminiert jetzt, um keine nicht funktionierenden Aufgaben zuzulassen.");
		System.exit(0);
            }

	

	// Builds the wrapper. The leading package, import and blank lines come first, then the
	// generated class header, then the submitted lines with the main line replaced by its
	// non-static form.
	StringBuffer sq = new StringBuffer();
	

	for (int ii=0;ii<u;ii++)
	    {
		sq.append(zeilen[ii]);
		sq.append("\n");
	    }
	sq.append("public class "+name+"\n");
	sq.append("{\n");

	for (int ii=u;ii<zeilen.length;ii++)
	    {
		// By this point uu is the index of the main line, because the not-found case has already
		// exited, so exactly one line is replaced.
		if (ii==uu)
		    sq.append(mainzeile);
		else
		    sq.append(zeilen[ii]);
		sq.append("\n");
	    }
	// testen creates an instance of the first class and calls its main with an empty array. The
	// wrapper's own static main creates the wrapper and calls testen, so java can start it by the
	// generated name. Example: temporaer42 wrapping Aufgabe emits Aufgabe meinAufgabe= new
	// Aufgabe();.
	sq.append("    public void testen()");
	sq.append("    {\n");
	sq.append("        "+klassenname+" mein"+klassenname+"= new "+klassenname+"();\n");
	sq.append("        mein"+klassenname+".main(new String[] {});\n");
	sq.append("    }\n");
	sq.append("    public static void main(String[] args)");
	sq.append("    {\n");
	sq.append("        "+name+" mein"+name+"= new "+name+"();\n");
	sq.append("        mein"+name+".testen();\n");
	sq.append("    }\n");
	sq.append("}\n");

	
	quelltext=sq.toString();
	
	System.out.println("Es wird nun das folgende Java-Programm kompiliert und gestartet:"); 
	System.out.println(quelltext);

	System.out.println("SPEICHERN:"+pfad+"/"+name+".java");
        this.speichern(pfad+"/"+name+".java",quelltext);
	System.out.println("AUFRUFEN:javac -d "+pfad+" "+pfad+"/"+name+".java");
        // javac writes the class files into the code directory, which the following java -cp call
        // uses as its classpath.
        erg[0] = this.callString("javac "+pfad+"/"+name + ".java -d "+pfad);
	System.out.println("AUFRUFEN2:cd "+pfad+"; java "+name);

        erg[1] = this.callString("java -cp "+pfad+" "+name);
        // The escaped dollar reaches the shell as a literal $, so the glob deletes inner-class
        // files such as temporaerN$Aufgabe.class.
        this.syst("rm -f "+pfad+"/"+name+".java "+pfad+"/"+name+".class "+pfad+"/"+name+"\\$*.class");

        return erg;
    }

    /**
     * Default entry point with a 5000 ms limit.
     */
    public final String[] javac(String quelltext)
    {
        return this.javacBegrenzt(quelltext,5000);
    }

    /**
     * Same time-out wrapper as gccBegrenzt, around javacNormal; an exit inside javacNormal ends
     * the JVM before this method can return.
     */
    public final String[] javacBegrenzt(String quelltext,long max_dauer_millis)
    {
        ThreadJavacBegrenzt tgb=new ThreadJavacBegrenzt(quelltext);
        try{
            Thread thread=new Thread(tgb);
            thread.start();
            long zeit=System.currentTimeMillis();
            while (System.currentTimeMillis()<zeit+max_dauer_millis && 
                        tgb.ergebnisT==null)
            {
                Thread.sleep(50);
            }
            if(tgb.ergebnisT!=null)
            {
                return tgb.ergebnisT;
            }else{
                this.beenden(thread);
                return new String[]{"ERROR: Es wurde ein Endlosprozess implementiert.",null};
            }
        }catch(Exception e){
            return new String[]{"ERROR: Es wurde ein Endlosprozess implementiert und es traten Fehler beim Threadding auf.",null};
        }
    }
    /**
     * Worker that stores javacNormal's result in the volatile ergebnisT for the polling loop.
     */
    private final class ThreadJavacBegrenzt implements Runnable
    {
        public volatile String[] ergebnisT = null;
        public String in_quelltext = null;
        public ThreadJavacBegrenzt(String quelltext)
        {
            this.in_quelltext=quelltext;
        }
        public void run()
        {
            this.ergebnisT=javacNormal(this.in_quelltext);
        }
    }

    /**
     * Wraps the script in try/catch so that a Scilab error prints one line starting with ERROR,
     * and appends quit so the interpreter ends. Runs the script non-interactively through exec and
     * deletes it. All output first lands in erg[1] and is then sorted: error text goes to erg[0],
     * normal output stays in erg[1].
     */
    public final String[] scilabNormal(String quelltext)
    {
        String[] erg = new String[2];
	String pfad=null;
	pfad=Linuxsystem.class.getProtectionDomain().getCodeSource().getLocation().getPath();
	int i;
	i=pfad.length()-1;
	while (!(pfad.charAt(i)=='/'))
	    i--;
	pfad=pfad.substring(0,i);

	long x;
	x=this.zufall.nextLong();
        if (x>=0){}else{x=-x;}

        String name="temporaer"+x;
        Thread.currentThread().setName(name);
        quelltext="try\n"+quelltext+
            "\ncatch\n"+
            "    mprintf('ERROR - Bei der Abarbeitung des Scilab-Scriptes trat ein Fehler auf.\\n');\n"+ 
            "end\n"+
            "quit;\n";
        this.speichern(pfad+"/"+name+".sce",quelltext);
        erg[1] = this.callString("scilab -ns -nb -nwni -nogui -e \"exec('"+pfad+"/"+name+".sce',-1)\"");
        this.syst("rm -f "+pfad+"/"+name+".sce");

        // Non-empty output that does not begin with ERROR counts as success: erg[0] becomes empty
        // and erg[1] keeps the output. Example: ans = 3 stays in erg[1].
        if (erg[1]!=null && 
            erg[1].trim().length()!=0 &&
            (erg[1].trim().length()<"ERROR".length() ||
             !erg[1].trim().substring(0,"ERROR".length()).equals("ERROR")))
        {
            erg[0]="";
        }
        else
        {
            // In every other case erg[1] is cleared. erg[0] takes the output if it begins with
            // ERROR, or a generic ERROR line if the output was empty or null.
            if (erg[1]!=null &&
                erg[1].trim().length()>= "ERROR".length() &&
                erg[1].trim().substring(0,"ERROR".length()).equals("ERROR"))
            {
                erg[0]=erg[1];
            }
            else
            {
                erg[0]="ERROR - Bei der Abarbeitung des Scilab-Scriptes trat ein Fehler auf.";
            }
            erg[1]="";
        }

        return erg;
    }

    /**
     * Default entry point with a 5000 ms limit.
     */
    public final String[] scilab(String quelltext)
    {
        return this.scilabBegrenzt(quelltext,5000);
    }

    /**
     * Same time-out wrapper as gccBegrenzt, around scilabNormal.
     */
    public final String[] scilabBegrenzt(String quelltext,long max_dauer_millis)
    {
        ThreadScilabBegrenzt tgb=new ThreadScilabBegrenzt(quelltext);
        try{
            Thread thread=new Thread(tgb);
            thread.start();
            long zeit=System.currentTimeMillis();
            while (System.currentTimeMillis()<zeit+max_dauer_millis && 
                        tgb.ergebnisT==null)
            {
                Thread.sleep(50);
            }
            if(tgb.ergebnisT!=null)
            {
                return tgb.ergebnisT;
            }else{
                this.beenden(thread);
                return new String[]{"ERROR: Es wurde ein Endlosprozess implementiert.",null};
            }
        }catch(Exception e){
            return new String[]{"ERROR: Es wurde ein Endlosprozess implementiert und es traten Fehler beim Threadding auf.",null};
        }
    }
    /**
     * Worker that stores scilabNormal's result in the volatile ergebnisT for the polling loop.
     */
    private final class ThreadScilabBegrenzt implements Runnable
    {
        public volatile String[] ergebnisT = null;
        public String in_quelltext = null;
        public ThreadScilabBegrenzt(String quelltext)
        {
            this.in_quelltext=quelltext;
        }
        public void run()
        {
            this.ergebnisT=scilabNormal(this.in_quelltext);
        }
    }

    /**
     * Prepares the source for the host gcc. It replaces 8-bit binary literals with decimals, puts
     * stdio.h and the lines of AVRIO.pdetemp in front, and drops the submission's own #include
     * lines. It then compiles, runs and deletes as gccNormal does.
     */
    public final String[] avrgccNormal(String quelltext)
    {
        String[] erg = new String[2];
	String pfad=null;
	pfad=Linuxsystem.class.getProtectionDomain().getCodeSource().getLocation().getPath();
	int i;
	i=pfad.length()-1;
	while (!(pfad.charAt(i)=='/'))
	    i--;
	pfad=pfad.substring(0,i);

	long x;
	x=this.zufall.nextLong();
        String name="temporaer"+x;
        Thread.currentThread().setName(name);

        char[] bits=new char[8];
        // For qq from 0 to 255, builds the eight-digit binary string by filling bits from the
        // right and replaces 0b plus that string with the decimal value. Example: qq = 5 gives
        // 00000101, so 0b00000101 becomes 5. Shorter literals such as 0b101 contain none of these
        // strings and stay as written.
        for (int qq=0;qq<256;qq++)
        {
            int ii=qq;
            for (int k=0;k<8;k++)
            {
                if (ii%2==1)
                    bits[7-k]='1';
                else
                    bits[7-k]='0';
                ii=ii/2;
            }
            String ersetze="0b"+(new String(bits));
            quelltext=this.parser.ersetze(quelltext,ersetze,""+qq);
        }

        String[] zeilen=this.parser.zerlegeZeilenNeu(quelltext);
        
        StringBuffer sb=new StringBuffer();
        sb.append("#include<stdio.h>");
        sb.append("\n");
        // Initialises AVRIO if needed so that pdetemp can be read.
        if (AVRIO.pdetemp==null) {AVRIO.init();}
	for (int ii=0;ii<AVRIO.pdetemp.length;ii++)
	{
	  sb.append(AVRIO.pdetemp[ii]);
	  sb.append("\n");
	}
        // Lines that start with #include after trimming are dropped; every other line is copied
        // unchanged after the prepended header.
        for (int ii=0;ii<zeilen.length;ii++)
            if (zeilen[ii].trim().length()<"#include".length() ||
                !zeilen[ii].trim().substring(0,"#include".length()).equals(
                "#include"))
            {
                sb.append(zeilen[ii]);
                sb.append("\n");
            }
        quelltext=sb.toString();

        this.speichern(pfad+"/"+name+".c",quelltext);
        erg[0] = this.callString("gcc -o "+pfad+"/"+name+" "+pfad+"/"+name+".c");
        this.syst("rm -f "+pfad+"/"+name+".c");
        erg[1] = this.callString(pfad+"/"+name);
        this.syst("rm -f "+pfad+"/"+name);

        return erg;
    }

    public final String[] avrgcc(String quelltext)
    {
        return this.avrgccBegrenzt(quelltext,5000);
    }

    public final String[] avrgccBegrenzt(String quelltext,long max_dauer_millis)
    {
        ThreadAvrgccBegrenzt tgb=new ThreadAvrgccBegrenzt(quelltext);
        try{
            Thread thread=new Thread(tgb);
            thread.start();
            long zeit=System.currentTimeMillis();
            while (System.currentTimeMillis()<zeit+max_dauer_millis && 
                        tgb.ergebnisT==null)
            {
                Thread.sleep(50);
            }
            if(tgb.ergebnisT!=null)
            {
                return tgb.ergebnisT;
            }else{
                this.beenden(thread);
                return new String[]{"ERROR: Es wurde ein Endlosprozess implementiert.",null};
            }
        }catch(Exception e){
            return new String[]{"ERROR: Es wurde ein Endlosprozess implementiert und es traten Fehler beim Threadding auf.",null};
        }
    }
    private final class ThreadAvrgccBegrenzt implements Runnable
    {
        public volatile String[] ergebnisT = null;
        public String in_quelltext = null;
        public ThreadAvrgccBegrenzt(String quelltext)
        {
            this.in_quelltext=quelltext;
        }
        public void run()
        {
            this.ergebnisT=avrgccNormal(this.in_quelltext);
        }
    }

    /**
     * Same preparation as avrgccNormal, but writes a .cpp file and compiles it with g++.
     */
    public final String[] avrcppNormal(String quelltext)
    {
        String[] erg = new String[2];
	String pfad=null;
	pfad=Linuxsystem.class.getProtectionDomain().getCodeSource().getLocation().getPath();
	int i;
	i=pfad.length()-1;
	while (!(pfad.charAt(i)=='/'))
	    i--;
	pfad=pfad.substring(0,i);

	long x;
	x=this.zufall.nextLong();
        String name="temporaer"+x;
        Thread.currentThread().setName(name);

        char[] bits=new char[8];
        for (int qq=0;qq<256;qq++)
        {
            int ii=qq;
            for (int k=0;k<8;k++)
            {
                if (ii%2==1)
                    bits[7-k]='1';
                else
                    bits[7-k]='0';
                ii=ii/2;
            }
            String ersetze="0b"+(new String(bits));
            quelltext=this.parser.ersetze(quelltext,ersetze,""+qq);
        }

        String[] zeilen=this.parser.zerlegeZeilenNeu(quelltext);
        
        StringBuffer sb=new StringBuffer();
        sb.append("#include<stdio.h>");
        sb.append("\n");
        if (AVRIO.pdetemp==null) {AVRIO.init();}
	for (int ii=0;ii<AVRIO.pdetemp.length;ii++)
	{
	  sb.append(AVRIO.pdetemp[ii]);
	  sb.append("\n");
	}
        for (int ii=0;ii<zeilen.length;ii++)
            if (zeilen[ii].trim().length()<"#include".length() ||
                !zeilen[ii].trim().substring(0,"#include".length()).equals(
                "#include"))
            {
                sb.append(zeilen[ii]);
                sb.append("\n");
            }
        quelltext=sb.toString();

        this.speichern(pfad+"/"+name+".cpp",quelltext);
        erg[0] = this.callString("g++ -o "+pfad+"/"+name+" "+pfad+"/"+name+".cpp");
        this.syst("rm -f "+pfad+"/"+name+".cpp");
        erg[1] = this.callString(pfad+"/"+name);
        this.syst("rm -f "+pfad+"/"+name);

        return erg;
    }

    /**
     * Default entry point with a 5000 ms limit.
     */
    public final String[] avrcpp(String quelltext)
    {
        return this.avrcppBegrenzt(quelltext,5000);
    }

    /**
     * Same time-out wrapper as gccBegrenzt, around avrcppNormal.
     */
    public final String[] avrcppBegrenzt(String quelltext,long max_dauer_millis)
    {
        ThreadAvrcppBegrenzt tgb=new ThreadAvrcppBegrenzt(quelltext);
        try{
            Thread thread=new Thread(tgb);
            thread.start();
            long zeit=System.currentTimeMillis();
            while (System.currentTimeMillis()<zeit+max_dauer_millis && 
                        tgb.ergebnisT==null)
            {
                Thread.sleep(50);
            }
            if(tgb.ergebnisT!=null)
            {
                return tgb.ergebnisT;
            }else{
                this.beenden(thread);
                return new String[]{"ERROR: Es wurde ein Endlosprozess implementiert.",null};
            }
        }catch(Exception e){
            return new String[]{"ERROR: Es wurde ein Endlosprozess implementiert und es traten Fehler beim Threadding auf.",null};
        }
    }
    /**
     * Worker that stores avrcppNormal's result in the volatile ergebnisT for the polling loop.
     */
    private final class ThreadAvrcppBegrenzt implements Runnable
    {
        public volatile String[] ergebnisT = null;
        public String in_quelltext = null;
        public ThreadAvrcppBegrenzt(String quelltext)
        {
            this.in_quelltext=quelltext;
        }
        public void run()
        {
            this.ergebnisT=avrcppNormal(this.in_quelltext);
        }
    }

    /**
     * Force-kills every descendant process of this JVM whose command line contains the thread's
     * name, which is the temporaerN name the worker set. A process whose command line is
     * unavailable is matched against an empty string and left alone.
     */
    private final void beenden(Thread thread)
    {
        String name=thread.getName();
        ProcessHandle.current().descendants()
            .filter(p -> p.info().commandLine().orElse("").contains(name))
            .forEach(ProcessHandle::destroyForcibly);
    }

    /**
     * Writes the text in the platform default charset and replaces any existing file. An
     * IOException is printed but not passed on, so callers continue as if the write had succeeded.
     */
    private final void speichern(String dateiname,String text)
	{
	try
	    {
		File meinFile= new File(dateiname);
		FileWriter meinSchreiber= new FileWriter(meinFile);
		PrintWriter meinPrinter= new PrintWriter(meinSchreiber);
		meinPrinter.print(text);
		meinPrinter.close();
	    }catch (IOException e)
		{
		    System.out.println(e.getMessage());
		}
	}

    /**
     * Writes the bytes unchanged and overwrites any existing file; errors are printed and not
     * passed on.
     */
    public void speichernBinaer(String name,byte[] daten)
    {
        try
        {
            File meinFile= new File(name);
            FileOutputStream meinStream= new FileOutputStream(meinFile);
            meinStream.write(daten);
            meinStream.close();
        }catch (IOException e)
        {
            System.out.println("Fehler beim Speichern:");
            System.out.println(e.getMessage());
        }
    }

    /**
     * Returns a random hidden path named .tmpzN in the code directory; the file itself is not
     * created here.
     */
    private final String holeZufallspfad()
    {
	String pfad="";
	pfad= 
	    Linuxsystem.class.getProtectionDomain().getCodeSource().getLocation().getPath();
	int i=0;
	i=pfad.length()-1;
	while (!(pfad.charAt(i)=='/'))
	    i--;
	pfad=pfad.substring(0,i);
	
	long x=0;
	x=this.zufall.nextLong();
        pfad=pfad+"/.tmpz"+x;
        return pfad;
    }

    /**
     * Writes the text as UTF-8 to a temp file, base64-encodes it on one line (-w 0), pipes the
     * result through the command encode and reads the output as UTF-8. If callBytes returns null,
     * the String constructor throws, the handler prints the error, and an empty string is
     * returned.
     */
    public final String encodeString(String text)
    {
	String datei=this.holeZufallspfad();


	byte[] daten=new byte[0];
        try{
        	daten=text.getBytes("UTF-8");
        }catch(Exception e){
		System.out.println(e);
	}

        this.speichernBinaer(datei, daten);
	// Because callBytes merges stderr, error messages from either command become part of the
	// result.
	byte[] ergebnis=this.callBytes("base64 -w 0 "+datei+" | encode ");
	this.syst("rm -f "+datei);

	String ausgabe="";
        try{
        	ausgabe=new String(ergebnis,"UTF-8");
	}catch(Exception e){
		System.out.println(e);
	}
	return ausgabe;
    }

    /**
     * Reverses encodeString. The text is written as UTF-8 and piped through decode into a second
     * file with suffix 2. base64 -d then restores the bytes, which are read as UTF-8. Both temp
     * files are deleted along the way.
     */
    public final String decodeString(String text)
    {
	String datei=this.holeZufallspfad();
	String datei2=datei+"2";
	
	byte[] daten=new byte[0];
	try{
        	daten=text.getBytes("UTF-8");
        }catch(Exception e){
		System.out.println(e);
	}

	this.speichernBinaer(datei, daten);
	this.syst("cat "+datei+" | decode > "+datei2);
	this.syst("rm -f "+datei);
	byte[] ergebnis=this.callBytes("base64 -d -w 0 "+datei2);
	this.syst("rm -f "+datei2);
	String ausgabe="";
	try{
	    ausgabe=new String(ergebnis,"UTF-8");
	}catch(Exception e){
		System.out.println(e);
	}
	return ausgabe;
    }

    /**
     * Same encoding pipeline as encodeString, but for raw bytes. The output comes back through
     * callString, so any line break the commands print stays in the result.
     */
    public final String encodeBytes(byte[] bytes)
    {
	String datei=this.holeZufallspfad();

        this.speichernBinaer(datei, bytes);
	String ergebnis=this.callString("base64 -w 0 "+datei+" | encode ");
	this.syst("rm -f "+datei);

	return ergebnis;
    }

    /**
     * Writes the text with speichern, in the default charset rather than explicitly UTF-8, then
     * runs the same decode pipeline as decodeString. Returns the raw bytes, or null when reading
     * fails.
     */
    public final byte[] decodeBytes(String text)
    {
	String datei=this.holeZufallspfad();
	String datei2=datei+"2";
	

	this.speichern(datei, text);
	this.syst("cat "+datei+" | decode > "+datei2);
	this.syst("rm -f "+datei);
	byte[] ergebnis=this.callBytes("base64 -d -w 0 "+datei2);
	this.syst("rm -f "+datei2);
	return ergebnis;
    }

    /**
     * Manual check. Runs call on a javac command and round-trips text, bytes and German umlauts
     * through encode and decode. Then compiles and runs small C and C++ programs, one with a
     * syntax error.
     */
    public static void main(String[] args)
    {
	Linuxsystem ls= new Linuxsystem();
	String[] ergebnis;
	String quelltext;
	String[] erg2;
	System.out.println("\n\nTesten von String call(String)"+
			   " mit \"javac huhu.java\":");
	ergebnis=ls.call("javac huhu.java");
	for (int i=0;i<ergebnis.length;i++)
	    System.out.println(ergebnis[i]);

	
	System.out.println("\n\nTeste von encodeString und decodeString "+
			   "mit \"Dies ist ein Satz.\"");
	String erg;
	erg=ls.encodeString("Dies ist ein Satz.");
	System.out.println("encoded:"+erg);
        String decoded = ls.decodeString(erg);
	System.out.println("decoded:"+decoded);
	
	System.out.println("\n\nTeste von encodeBytes und decodeBytes "+
			   "mit {65,66,67}");
	String er;
	er=ls.encodeBytes(new byte[] {65,66,67});
	System.out.println("encoded:"+er);
        // Expects at least three decoded bytes, since indexes 0 to 2 are printed.
        byte[] de = ls.decodeBytes(er);
	System.out.println("decoded:"+
			   de[0]+","+de[1]+","+de[2]);
	
	System.out.println("PR\u00dcFEN, OB DECODE/ENCODE AUCH MIT UMLAUTEN FUNKTIONIERT:");
	System.out.println("\n\nTeste von encodeString und decodeString "+
			   "mit \"Da\u00df \u00fcber m\u00e4andernden M\u00fchlenr\u00e4dern...\"");
	erg=ls.encodeString("Da\u00df \u00fcber m\u00e4andernden M\u00fchlenr\u00e4dern...");
	System.out.println("encoded:"+erg);
        decoded = ls.decodeString(erg);
	System.out.println("decoded:"+decoded);

	System.out.println("gcc testen:");
	quelltext="#include<stdio.h>\n"+
	    "int main()\n"+
	    "{printf(\"huhu\");}\n";
	// gccNormal is called directly, not through gcc, so no time limit applies here.
	erg2=ls.gccNormal(quelltext);
        System.out.println("Fehlerausgabe des Kompilers:");
        System.out.println(erg2[0]);
        System.out.println("Ausgabe des Programms:");
        System.out.println(erg2[1]);

	System.out.println("gcc testen mit fehlerhaftem Quelltext:");
	quelltext="#include<stdio.h>\n"+
	    "int main()\n"+
	    "{printf(\"huhu\")}\n";
	// The missing semicolon after printf makes gcc report an error, which appears in erg2[0].
	erg2=ls.gccNormal(quelltext);
        System.out.println("Fehlerausgabe des Kompilers:");
        System.out.println(erg2[0]);
        System.out.println("Ausgabe des Programms:");
        System.out.println(erg2[1]);

	System.out.println("g++ testen mit Quelltext:");
	quelltext="#include<iostream>\n"+
	    "using namespace std;\n"+
	    "int main()\n"+
	    "{cout<<\"huhu\"<<endl;}\n";
	erg2=ls.gppNormal(quelltext);
        System.out.println("Fehlerausgabe des Kompilers:");
        System.out.println(erg2[0]);
        System.out.println("Ausgabe des Programms:");
        System.out.println(erg2[1]);
    }
}
