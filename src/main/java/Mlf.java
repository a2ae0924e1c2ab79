/*
 * Keeps an MLF in memory as an ordered Vector of MlfEntry objects read through MlfReader. Callers
 * can look up an entry by path, change or add its transcription, and write it all back.
 * updateEntry counts edits in unsavedChanges, and save resets that count after a complete write.
 * main is a standalone check that reads every entry of a file and reports progress and memory use.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

public class Mlf {
    public final static String mlfMarker    = "#!MLF!#";
    public final static String nullNodeName = "!NULL";
    public final static String seperateAlternatives="///";
    public final static int timeFactor = 10000000;

    public static int verbose=0;

    int unsavedChanges=0;

    public int unsavedChangesCount()  {
	return unsavedChanges;
    }

    public void resetUnsavedChangesCount ()  {
	unsavedChanges=0;
    }

    String mlfFileName=null;
    public void setFileName (String name)  {
	mlfFileName=name;
    }


    public Mlf () {
	if (verbose>0) 
	    System.out.println ("create new MLF");
    }
    
    /**
     * A null labExtension selects the MlfReader constructor that takes no extension.
     */
    public Mlf (String mlfFile, String labExtension) throws Exception  {
	mlfFileName=mlfFile;
	MlfReader pr;
	if (labExtension!=null) {
	    pr = new MlfReader (mlfFile, labExtension);
	}
	else
	{
	    pr = new MlfReader (mlfFile);
	}
	MlfEntry entry;
	while ((entry=pr.getNextEntry()) != null) {
	    if (verbose >0) 
		System.out.println (entry.name + " : " + entry.text());
	    mlfEntries.add (entry);
	    
	}
	pr.close();
    }




    /**
     * generate String with some information about instance
     * @return string with some information about instance
     **/
    public String infoText()  {
	String info;
	info = mlfFileName+"\n";
	info = info + "#entries:         " + mlfEntries.size()+"\n";
	info = info + "#unsaved changes: " + unsavedChanges+"\n";
	return info;
    }





    /* list of mlfEntries */
    Vector mlfEntries =new Vector ();

    /**
     * Writes to the name set by the loading constructor or setFileName.
     */
    public void save ()  {
	save (mlfFileName);
    }

    /**
     * Writes the marker line, then each entry's own print output. Any exception ends the process
     * with status 1, so unsavedChanges is cleared only after a full write.
     */
    public void save (String mlfFile)  {
	System.out.println ("Saving MLF to file " + mlfFile);
	PrintWriter mlfFop=null;
	try {
	    mlfFop = new PrintWriter (new FileOutputStream (new File(mlfFile)));
	    mlfFop.println (mlfMarker);
	    int i=0;
	    while (i<mlfEntries.size()) {
		((MlfEntry)mlfEntries.get(i)).print (mlfFop);
		i++;
	    }
	    mlfFop.close();
	    unsavedChanges=0;
	} catch (Exception e) {
	    System.out.println ("Error, saving mlf file failed for " + mlfFile);
	    System.exit (1);
	}
    }



    public static void main (String arg []) throws Exception   {
	boolean printMode=false;
	String mlfFile=null;
	Mlf m= new Mlf();
	if (arg.length<1) {
	    printHelp ();
	    System.exit (0);
	}
	
	// Only the last argument is used, and printMode stays false, so entries are counted but not
	// printed.
	mlfFile=arg[arg.length-1];

	System.out.println ("MLF Checker Version 1.0");
	System.out.println ("Checking " + mlfFile);

	SEUtils.logMemStats();

	MlfReader pr=null;
	try {
	    pr = new MlfReader (mlfFile);

	} catch (Exception e) {
	    System.out.println ("MlfReader failed for " + mlfFile);
	    System.out.println ("Exception " + e);
	    System.exit (1);
	}
	
	MlfEntry entry;
	int cnt=0;
	while ((entry=pr.getNextEntry()) != null) {
	    if (printMode) 
		entry.printInfo();
	    m.mlfEntries.add (entry);
	    cnt++;
	    // Progress and memory statistics are logged every 1000 entries.
	    if (cnt%1000==0) {
		System.out.println ("Checked " + cnt + " entries");
		SEUtils.logMemStats();
	    }
	}
	System.out.println ("Checked " + cnt + " entries");
	SEUtils.logMemStats();

	MlfLine.printSortedWordList ("dict.txt");
    }

    public static void printHelp () {
	System.out.println ("MLF Checker Version 1.0");
	System.out.println ("Usage:  mlf-file");
    }


    /**
     * Splits fileName into path parts and keeps the entry with the highest comparePath score. The
     * strict comparison keeps the earlier entry on ties, and null is returned when no score
     * exceeds 0.
     */
    public MlfEntry getEntry (String fileName)  {
	MlfEntry resEntry=null;
	String path[] = parsePath (fileName);
	
	int resScore=0;
	int i=0;
	while (i<mlfEntries.size()) {
	    MlfEntry actEntry =(MlfEntry) mlfEntries.get (i);
	    int score = actEntry.comparePath (path);
	    if (score>resScore) {
		resEntry=actEntry;
		resScore=score;
		if (verbose>0)
		    System.out.println (actEntry.name + " with score " + resScore);
	    }
	    i++;
	}
	return resEntry;
    }
    
    

    /**
     * An entry that cannot be found is created only for non-empty text. Setting an existing entry
     * to the same text leaves unsavedChanges unchanged.
     */
    public void updateEntry (String fileName, String text)  {
	MlfEntry resEntry=getEntry (fileName);
	if (resEntry==null) {
	    if (text.length()==0)
		return;
	    
	    System.out.println ("creating new entry" + fileName + " with text <" + text+">");
	    resEntry=new MlfEntry ();
	    resEntry.setName (fileName);
	    resEntry.setNewTrans (text);
	    mlfEntries.add (resEntry);
	    unsavedChanges++;
	    return;
	}
	
	if (text.equals(resEntry.text()))
	    return;
	
	System.out.println ("Updating " +fileName+" with text <" + text + ">");
	
	resEntry.setNewTrans (text);
	unsavedChanges++;
    }
    

    
    /**
     * Splits on slash, backslash and colon and drops empty pieces, so "C:\data/a.lab" gives {"C",
     * "data", "a.lab"}.
     */
    static public String [] parsePath (String pathName)  {
	StringTokenizer tok= new StringTokenizer (pathName, "/\\:");
	int cnt=tok.countTokens();
	String result[] = new String [cnt];
	int i=0;
	while (tok.hasMoreTokens()) {
	    result[i++]=tok.nextToken();
	}
	return result;
    }
    
}
