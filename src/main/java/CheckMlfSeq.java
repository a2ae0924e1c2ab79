/*
 * Checks each transcription entry of an MLF file against a network loaded into a Graph and records
 * which entries the network accepts. main first parses options and copies flags such as verbose
 * and addAutomaticPause into Mlf, Graph and MlfReader. It can read a script file that limits which
 * entries are checked, then builds the Graph and streams entries from an MlfReader, sending each
 * to the hit or fail outputs. Per-text counts build up in two hashtables and are written out only
 * after the last entry is read.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CheckMlfSeq {
    static int verbose = 0;
    /**
     * A value of -1 means no -s option was given; main later replaces it with 0 in temic mode or 1
     * otherwise.
     */
    static int curStartNode = -1;
    static boolean temicMode=false;
    static boolean addAutomaticPause=false;
    static boolean printPau=false;
    static Graph graph;

    static String labelExtension="lab";
    static void printHelp () {
	System.out.println ("MLF Checker sequential Version 2.0");
	System.out.println ("USAGE:  [ arg1 arg2 ... ] network mlf-file");
	System.out.println ("  -v        :  verbose mode                       D=no");
	System.out.println ("  -c        :  ignore case                        D=" + Node.ignoreCase);
	System.out.println ("  -a        :  add automatic pau label            D=" + addAutomaticPause);
	System.out.println ("  -oh file  :  list of covered files (hits)       D=none");
	System.out.println ("  -of file  :  list of not covered files (fails)  D=none");
	System.out.println ("  -oc file  :  list of covered entries            D=none");
	System.out.println ("  -on file  :  list of not covered entries        D=none");
	System.out.println ("  -X lab    :  set label extension                D=" + labelExtension);
	System.out.println ("  -S name   :  list of files                      D= all files in MLF");
    }


    /**
     * Writes each element of v on its own line using its string form; an existing file with that
     * name is overwritten, not appended to.
     */
    public static void saveResults (String name, Vector v) throws Exception  {
	File f = new File (name);
	FileOutputStream fop = new FileOutputStream (f);
	PrintWriter printWriter= new PrintWriter (fop);
	int i=0;
	while (i<v.size()) {
	    printWriter.println (v.elementAt(i));
	    i++;
	}
	printWriter.close ();
    }	


    
    public static void main (String arg[]) throws Exception {
	String netFile=null;
	String scriptFile=null;
	String mlfFile=null;

	int i=0;
	PrintWriter fopHits=null;
	PrintWriter fopFails=null;
	PrintWriter fopCover=null;
	PrintWriter fopNotCover=null;
	Hashtable cover =new Hashtable ();
	Hashtable notCover=new Hashtable ();
	
	// Fewer than two arguments cannot hold both the network and the MLF file name.
	if (arg.length<2) {
	    printHelp ();
	    System.exit (0);
	}
	
	// Options that take a value read the following argument through ++i, so the loop also steps
	// past that value.
	for (i=0; i<arg.length; i++) {
	    if (arg[i].equals ("-h")) {
		printHelp ();
		System.exit (0);
	    }
	    else if (arg[i].equals ("-v")) {
		verbose =1;
		Mlf.verbose=1;
		Graph.verbose=1;
	    }
	    else if (arg[i].equals ("-s")) {
		curStartNode =  new Integer (arg[++i]).intValue();
		System.out.println ("Start with node " + curStartNode);
	    }
	    else if (arg[i].equals ("-oh")) {
		fopHits = new PrintWriter  (new FileOutputStream (new File (arg[++i])));
	    }
	    else if (arg[i].equals ("-of")) {
		fopFails =   new PrintWriter (new FileOutputStream (new File (arg[++i])));
	    }
	    else if (arg[i].equals ("-oc")) {
		fopCover =   new PrintWriter (new FileOutputStream (new File (arg[++i])));
	    }
	    else if (arg[i].equals ("-on")) {
		fopNotCover =   new PrintWriter (new FileOutputStream (new File (arg[++i])));
	    }
	    else if (arg[i].equals ("-S")) {
		scriptFile = arg[++i];
		System.out.println ("setting script file " + scriptFile);
	    }
	    else if (arg[i].equals ("-X")) {
		labelExtension=arg[++i];
	    }
	    else if (arg[i].equals ("-c"))   
		Node.ignoreCase=true;
	
	    else if (arg [i].equals ("-t"))
		temicMode=true;
	    
	    else if (arg [i].equals ("-a"))
		addAutomaticPause=true;
	    
	    else  {
		// A non-option argument is accepted only in second-to-last position; it becomes the
		// network and the last argument the MLF, and i++ skips the MLF. For example "-c net.txt
		// data.mlf" works, but "net.txt -c data.mlf" reports net.txt as an unknown option.
		if (i==(arg.length-2)) {
		    netFile=arg[i++];
		    mlfFile=arg[i];
		}
		else
		{
		    System.out.println ("unknown option <" + arg[i] + ">");
		    printHelp ();
		    System.exit (0);
		}
	    }
	}

	// The leading dot is removed because the script handling below keeps the dot from each file
	// name, so ".lab" and "lab" give the same keys.
	if (labelExtension.startsWith ("."))  {
	    System.out.println ("given labelExtension    = " + labelExtension);
	    labelExtension = labelExtension.substring (1);
	    System.out.println ("modified labelExtension = " + labelExtension);
	}
	
	Hashtable scriptEntries=null;
	if (scriptFile!=null) {
	    System.out.println ("reading script file");
	    scriptEntries =new Hashtable ();
	    LineNumberReader scriptReader = new LineNumberReader (new FileReader (scriptFile));
	    String line;
	    while ( (line=scriptReader.readLine()) != null) {
		// Keeps the name up to and including its last dot and appends the extension, so
		// "dir/a.wav" becomes "dir/a.lab"; a line with no dot becomes just the extension.
		line=line.substring (0,line.lastIndexOf ('.')+1);
		line+=labelExtension;
		if (verbose>0)
		    System.out.println (line);
		// Only the presence of the key matters; the check below compares it exactly with
		// entry.name.
		scriptEntries.put (line, new Integer (1));
	    }
	    
	    scriptReader.close();
	}
	System.out.println ("reading network " + netFile);
	// Temic mode uses the two-argument Graph constructor and defaults the start node to 0 instead
	// of 1, unless -s set one.
	if (temicMode==true) {
	    graph=new Graph (netFile,true);
	    if (curStartNode<0)
		curStartNode=0;
	}
	else
	    graph=new Graph (netFile);

	if (curStartNode<0)
	    curStartNode=1;

	if (verbose>0)
	    Graph.nodes[curStartNode].print ();
	
	MlfReader.addAutomaticPause=addAutomaticPause;
	MlfReader pr = new MlfReader (mlfFile, labelExtension );
	MlfEntry entry;
	while ((entry=pr.getNextEntry()) != null) {
	    if (verbose >0) 
		System.out.println (entry.name + " : " + entry.text());
	    
	    if ((scriptEntries!=null) && (!scriptEntries.containsKey (entry.name)))
		continue;
	    
	    String entryText=entry.text();
	    
	    // Removes one leading "pau " and one trailing " pau" so that "pau hello world pau" and
	    // "hello world" share the coverage key "hello world"; this changes only the key, not what
	    // is checked against the graph.
	    if ( !printPau) {
		if (entryText.startsWith ("pau ")) 
		    entryText = entryText.substring (4);
		if (entryText.endsWith (" pau")) 
		    entryText = entryText.substring (0,entryText.length()-4);
	    }
	    
	    
	    // The whole entry is checked, not the shortened entryText.
	    if (graph.mlfEntryInNet (entry)==true) {
		if (fopHits!=null)
		    fopHits.println (entry.name);
		if (fopCover!=null) {
		    // The first occurrence of a text stores 1, and each repeat replaces the count with
		    // count+1.
		    if (!cover.containsKey (entryText))  {
			if (verbose>0) 
			    System.out.println ("hit: " + entry.name +" : " + entry.text());

			cover.put (entryText, new Integer (1));
		    }
		    else {
			int count;
			count =((Integer) cover.get (entryText)).intValue();
			cover.put (entryText, new Integer (count+1));
		    }
		}
	    }
	    else {
		if (fopFails!=null)
		    fopFails.println (entry.name);
		if (fopNotCover!=null) {
		    if (!notCover.containsKey (entryText))  {
			if (verbose>0)
			    System.out.println ("fail: " + entry.name +" : " + entry.text());
			notCover.put (entryText, new Integer (1));
		    } else {
			int count;
			count = ((Integer) notCover.get (entryText)).intValue();
			notCover.put (entryText, new Integer (count+1));
		    }
		}
	    }
	    
	}
	pr.close();
	if (fopHits!=null) fopHits.close ();
	if (fopFails!=null) fopFails.close ();
	// Hashtable enumeration order is unspecified, so the lines are not sorted; each line holds the
	// text, a space and tab, then its count.
	if (fopCover!=null) {
	    System.out.println ("Saving covered entries to " + fopCover);
	    Enumeration e= cover.keys();
	    while (e.hasMoreElements()) {
		String s = (String) e.nextElement();
		int c = ((Integer) cover.get (s)).intValue();
		fopCover.println (s+ " \t" + c);
	    }
	    fopCover.close ();
	}
	if (fopNotCover!=null) {
	    System.out.println ("Saving not covered entries to " + fopNotCover);
	    Enumeration e= notCover.keys();
	    while (e.hasMoreElements()) {
		String s = (String) e.nextElement();
		int c = ((Integer) notCover.get (s)).intValue();
		fopNotCover.println (s+ " \t" + c);
	    }
	    fopNotCover.close ();
	}
    }
}
