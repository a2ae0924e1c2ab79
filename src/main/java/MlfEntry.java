/*
 * Holds one labelled entry of a master label file: a quoted name, the path parts split from it,
 * and one or more alternative transcriptions, each an MlfTrans of label lines. read fills an empty
 * entry from a LineNumberReader. It takes the name line, then one label per line until a line
 * starting with ".", and a "///" line opens a new alternative. The accessors, text and GetSegment
 * look only at the first alternative, so one must exist; read and setNewTrans always create it.
 * print writes all alternatives back in the same layout, and comparePath scores how closely
 * another path matches this entry's path.
 */
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

class MlfEntry {
  /**
   * Debug level shared by all entries: above 0 read prints each parsed field, above 1 it also
   * prints every token with its parser state.
   */
  static int verbose = 0;  
  String name;
  /**
   * Kept in step with name by setName and read; comparePath and printInfo need it set and
   * non-empty.
   */
  String[] pathPart;
  /**
   * MlfTrans objects in file order; element 0 is the transcription every accessor reads.
   */
  Vector alternateTranscriptions;

  /**
   * Returns the start time of label i in the first alternative, or -1 when that label is a plain
   * MlfLine because its line held a single token; an index outside the transcription throws from
   * Vector.elementAt.
   */
  public int start(int i) {
    MlfTrans mt = (MlfTrans)alternateTranscriptions.firstElement();
    try {
      fullMlfLine ml = (fullMlfLine) mt.lines.elementAt( i );
      return ml.start;
    } catch ( ClassCastException e ) {
      return -1;
    }
  }
  /**
   * Same as start but for the end time, again with -1 for untimed labels.
   */
  public int end(int i) {
    MlfTrans mt = (MlfTrans)alternateTranscriptions.firstElement();
    try {
      fullMlfLine ml = (fullMlfLine) mt.lines.elementAt( i );
      return ml.end;
    } catch ( ClassCastException e ) {
      return -1;
    }
  }
  public int wordCount () {
    MlfTrans mt = (MlfTrans)alternateTranscriptions.firstElement();
    return mt.size();
  }
  /**
   * Names come from MlfLine's shared word table, so this works for timed and untimed labels alike.
   */
  public String words(int i) {
    MlfTrans mt = (MlfTrans)alternateTranscriptions.firstElement();
    MlfLine ml = (MlfLine) mt.lines.elementAt( i );
    return ml.getName();
  }
  /**
   * Prepends item to the first alternative unless its first label already has that name, so two
   * calls add one copy. With no alternative at all it creates one from item, which MlfTrans splits
   * on whitespace.
   */
  public void insertNoDouble(String item) {
    MlfTrans mt = null;
    if ( alternateTranscriptions.isEmpty() ) {
      System.out.println( "Adding pause to empty MLF entry" );
      mt = new MlfTrans( item );
      alternateTranscriptions.add( mt );
      return;
    } else {
      mt = (MlfTrans)alternateTranscriptions.firstElement();
    }
    // An empty transcription has no first label to compare, so the item is inserted.
    if ( mt.lines.isEmpty() ) {
      System.out.println( "Adding pause to empty transcription" );      
    } else {
      MlfLine ml = (MlfLine)mt.lines.firstElement();
      if ( item.equals(ml.getName()) ) return;
    }
    MlfLine m = new MlfLine();
    m.setName(item);
    mt.insertLine(m);
  }
  /**
   * Appends item to the first alternative unless its last label already has that name; this needs
   * a first alternative with at least one label, since lastElement on an empty Vector throws.
   */
  public void appendNoDouble(String item) {
    MlfTrans mt = (MlfTrans)alternateTranscriptions.firstElement();
    MlfLine ml = (MlfLine)mt.lines.lastElement();
    if ( item.equals(ml.getName()) ) return;
    MlfLine m = new MlfLine();
    m.setName(item);
    mt.add(m);
  }
  
  public void setName(String text) {
    name = text;
    pathPart = Mlf.parsePath(name);
  }
  /**
   * Drops every alternative and keeps a single transcription of plain labels, one per
   * whitespace-separated word of text.
   */
  public void setNewTrans(String text) {
    alternateTranscriptions.clear(); 
    MlfTrans mt = new MlfTrans( text );
    alternateTranscriptions.add( mt );
  }

  MlfEntry() {
    alternateTranscriptions = new Vector();
  }
  
  /**
   * Returns 0 after the closing "." line or when input ends inside the entry, -1 when input ends
   * before an entry starts, and -2 on a read error.
   */
  public int read( LineNumberReader lnr ) {
    String line;
    try {
      line = lnr.readLine();
    } catch (Exception ex) {
      System.out.println("Error " + ex + " at reading MLF");
      return -2;
    }
    if ( line == null ) return -1;
    if (verbose > 0 ) System.out.println( "ENTRY: " + line );
    // A missing quote is only reported; the next line still strips the first and last characters
    // whatever they are.
    if ( !(line.startsWith("\"") && line.endsWith("\"")) ) {
      System.out.println("problem with leading quotes at  ENTRY: " + line );
    }
    name = line.substring(1,line.length()-1);
    pathPart = Mlf.parsePath(name);
    // The first alternative exists before any label is read, so an entry with no labels still has
    // one empty transcription for the accessors.
    MlfTrans mt = new MlfTrans();
    alternateTranscriptions.add( mt );   
    while (true) {
      try {
        line = lnr.readLine();
      } catch (Exception ex) {
        System.out.println("Error " + ex + " at reading MLF");
        return -2;
      }
      
      // End of input inside an entry still returns 0, so the caller keeps the labels read so far.
      if ( line == null ) {
        System.out.println("problem with missing \".\" at end of ENTRY: " + name );
        return 0;
      }
      // Any line beginning with a dot ends the entry, not only a lone ".".
      if ( line.startsWith(".") ) return 0; 
      if ( line.trim().equals("") ) {
        System.out.println("problem with empty lines at  ENTRY: " + name );
        continue;
      }
      if ( line.startsWith("///")) {
        if ( verbose > 0 ) System.out.println( "found alternative" );
        mt = new MlfTrans();
        alternateTranscriptions.add( mt );
        continue;
      }
      StringTokenizer st = new StringTokenizer( line );
      // Parser state per token: 0 start time, 1 end time, 2 name, 3 score, then 4 and 5 alternate
      // between an auxiliary name and its score. A failed number parse falls through to the next
      // state, so leading fields may be left out. For "100 200 a -3.5 p1 0.2 p2" this gives start
      // 100, end 200, name a, score -3.5, auxNames p1 p2 and auxScores "0.2" "0."; for "a b" the
      // name is a and b becomes the first auxname.
      int state = 0;
      // Blank lines were skipped above, so there is at least one token; a single token becomes an
      // untimed MlfLine holding just a name.
      if ( st.countTokens() < 2 ) { // TODO: check numbers s.start
        MlfLine ml = new MlfLine();
        ml.setName( st.nextToken() );
        mt.add( ml );
      } else {
        fullMlfLine ml = new fullMlfLine();
        while ( st.hasMoreTokens() ) {
          String item = st.nextToken();
          // Single quotes around a token are removed before any parsing, so '100' counts as a
          // number.
          if ( item.startsWith("'") && item.endsWith("'") ) {
            item = item.substring(1,item.length()-1);
          }
          if ( verbose > 1 ) {
            System.out.println( "<" + item + "> at state " + state );
          }
          switch ( state ) {
            case 0 :
              try {
                 int t = (int) Long.parseLong(item);
                 ml.start = t;
                 if ( verbose > 0) {
                   System.out.println("Start: " + ml.start);
                 }
                 state = 1;
                 continue;
              } catch (Exception e) {
                 state = 2;
              }
              // no start time: the item fails state 1 as well and ends up as the name
            case 1 :
              try {
                 int t = (int) Long.parseLong(item);
                 ml.end = t;
                 if ( verbose > 0) {
                   System.out.println("End: " + ml.end);
                 }
                 state = 2;
                 continue;
              } catch (Exception e) {
                 state = 2;
              }                          
              // no end time: fall through to take the item as the name
            case 2 :
              ml.setName( item );
              if ( verbose > 0) {
                System.out.println("Name: " + ml.getName());
              }
              state = 3;
              continue;
            case 3 :
              try {
                 double s = Double.parseDouble(item);
                 ml.score = s;
                 if ( verbose > 0) {
                   System.out.println("score: " + ml.score);
                 }
                 state = 4;
                 continue;
              } catch (Exception e) {
                 state = 4;
              }
              // necessary fall through to process pronunciation too
            case 4:                               
              ml.auxNames.add( item );
              if ( verbose > 0 ) System.out.println("auxname: " + item );
              state = 5;
              continue;
            // A number after an auxname is stored as its score in text form; anything else records
            // "0." for the missing score and becomes the next auxname, so auxScores is never more
            // than one entry behind auxNames.
            case 5:
              double s = 0;
              state = 4;
              try {
                 s = Double.parseDouble(item);
                 if ( verbose > 0) { System.out.println("auxscore: " + s); }
                 ml.auxScores.add( item );
                 continue;
              } catch (Exception e) { ml.auxScores.add("0."); }
              if ( verbose > 0) { System.out.println("auxscore: <0>"); }
              // no score given: the item is the next auxname
              ml.auxNames.add( item );
              if ( verbose > 0 ) System.out.println("auxname: " + item );
              state = 5;
              continue;
            default :
              // nothing
          }
        }// while
        if ( verbose > 0) {
          System.out.println("found " + ml.auxNames.size() + " auxnames");            
        }
        // Pads the score of a final auxname that had none, so both lists end with equal length.
        if ( ml.auxScores.size() < ml.auxNames.size() ) ml.auxScores.add("0.");
        mt.add( ml );
      } // else tokens
    }
  }
  
  /**
   * Needs pathPart set and at least one alternative, since it calls text.
   */
  public void printInfo() {
    System.out.println("*************************************************************");
    System.out.println("MLF entry         : " + name);
    System.out.print("path parts        : ");
    for ( int i = 0; i < pathPart.length; i++ ) {
      System.out.print( pathPart[i] + " ");
    }
    System.out.println("");
    System.out.println("1st transcription : " + text() );
    System.out.println("# of alternatives : " + alternateTranscriptions.size() );
  }
  /**
   * Writes the layout read expects: quoted name, labels through each line's own print, "///"
   * between alternatives and a closing ".".
   */
  public void print( PrintWriter dout ) throws Exception {
    dout.println( "\"" + name + "\"" );
    for ( int j = 0; j < alternateTranscriptions.size(); j++ ) {
      if ( j > 0 ) dout.println( "///" );
      MlfTrans mt = (MlfTrans)alternateTranscriptions.elementAt(j);
      for ( int i = 0; i < mt.size(); i++ ) {
        MlfLine ml = (MlfLine)mt.lines.elementAt(i);
        ml.print( dout );
      }
    }
    dout.println(".");
  }
  
  public void print() {
    System.out.println(name);
    MlfTrans mt = (MlfTrans)alternateTranscriptions.firstElement();    
    for ( int i = 0; i < mt.size(); i++ ) {
      MlfLine ml = (MlfLine)mt.lines.elementAt(i); 
      System.out.println("#" + i + " " + ml.getName());
    }
  }
  /**
   * Joins the first alternative's names with single spaces; an empty transcription gives an empty
   * string.
   */
  public String text() {
    String transcription = "";
    MlfTrans mt = (MlfTrans)alternateTranscriptions.firstElement();    
    for ( int i = 0; i < mt.size() ; i++ ) {
      MlfLine ml = (MlfLine)mt.lines.elementAt(i);
      transcription += ml.getName();
      if ( i < mt.size() - 1 )  transcription += " ";
    }
    transcription = transcription.trim();
    return transcription;
  }
  /**
   * Scales time by Mlf.timeFactor, truncates to int and returns the index of the first label whose
   * inclusive start and end enclose it, or -1. With labels 0..100 and 100..200 a scaled time of
   * 100 gives 0 and 150 gives 1. Every label must be timed, as a plain MlfLine fails the cast.
   */
  int GetSegment( double time ) {
    int iTime = (int) (time * Mlf.timeFactor);
    MlfTrans mt = (MlfTrans)alternateTranscriptions.firstElement();    
    for ( int i = 0; i < mt.size(); i++ ) {
      fullMlfLine ml = (fullMlfLine) mt.lines.elementAt(i);
      if ( ml.start <= iTime && iTime <= ml.end ) return i;
    }     
    return -1;
  }
  /**
   * Scores testPath against pathPart from the last part backwards; both must be non-empty. Last
   * parts give 4 if equal, 3 ignoring case, 2 or 1 if only their names without extension match
   * those ways, else 0 at once. Each earlier pair then adds 2 if equal or 1 ignoring case,
   * stopping at the first mismatch. Example: data/spk1/a.lab against x/spk1/a.wav gives 2 for "a",
   * plus 2 for spk1, then stops: 4.
   */
  int comparePath( String[] testPath ) {
    int testLast = testPath.length - 1;
    int refLast = pathPart.length - 1;
    int match = 0;
    String refBaseName;
    // Only a dot after the first character marks an extension, cut at the last dot, so ".lab" is
    // kept whole.
    if ( pathPart[refLast].indexOf('.') > 0 ) {
      refBaseName = pathPart[refLast].substring( 0, pathPart[refLast].lastIndexOf('.') );
    } else {
      refBaseName = pathPart[refLast];
    }
    String testBaseName;
    if ( testPath[testLast].indexOf('.') > 0 ) {
      testBaseName = testPath[testLast].substring( 0, testPath[testLast].lastIndexOf('.') );
    } else {
      testBaseName = testPath[testLast];
    }
    if ( testPath[testLast].equals(pathPart[refLast]) ) {
      match = 4;
    } else if ( testPath[testLast].equalsIgnoreCase(pathPart[refLast]) ) {
      match = 3;
    } else if ( refBaseName.equals(testBaseName) ) {
      match = 2;
    } else if ( refBaseName.equalsIgnoreCase(testBaseName) ) {
      match = 1;
    } else {
      return 0;
    }
    testLast--;
    refLast--;
    while ( testLast >= 0 && refLast >= 0 ) {
      if ( testPath[testLast].equals(pathPart[refLast]) ) {
        match += 2;
        testLast--; refLast--;
      } else if ( testPath[testLast].equalsIgnoreCase(pathPart[refLast]) ) {
        match ++;
        testLast--; refLast--;      
      } else {
        break;
      }
    }
    return match;
  }

}
