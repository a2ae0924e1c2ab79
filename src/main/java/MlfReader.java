/*
 * Opens a label file, requires a "#!MLF!#" first line, then returns one MlfEntry per getNextEntry
 * call until input ends. With addAutomaticPause set, each entry's first alternative gets "pau" at
 * both ends unless already there.
 */
import java.io.FileReader;
import java.io.LineNumberReader;

/** 
* @see java.util.Vector
*/
class MlfReader {
  static boolean addAutomaticPause = false;
  static int verbose = 0; 
  String labelExtension = null; 

  LineNumberReader lnr = null;
  public MlfReader(String fileName, String labelExtension) throws Exception {
    this(fileName);
    this.labelExtension = labelExtension;
    // One leading dot is removed, so ".lab" and "lab" are stored alike.
    if ( labelExtension.startsWith(".") ) {
      System.out.println("given labelExtension    = " + labelExtension);
      this.labelExtension = labelExtension.substring(1);
      System.out.println("modified labelExtension = " + this.labelExtension);
    }
  }
  public MlfReader(String fileName) throws Exception {
    lnr = new LineNumberReader( new FileReader(fileName) ); 
    if ( "#!MLF!#".equals(lnr.readLine()) ) {
      System.out.println("found valid MLF file");
    } else {
      System.out.println("not a valid MLF file <" + fileName + ">");
      lnr.close();
      throw new Exception("not a valid MLF file: <" + fileName + ">");
    }
  }
  public MlfEntry getNextEntry() {
    MlfEntry entry = new MlfEntry();
    // Both end of input and a read error give null, so callers stop either way.
    if ( entry.read(lnr) < 0 ) return null;
    if ( addAutomaticPause ) {
      // Inserting first makes the transcription non-empty before appendNoDouble reads its last
      // label.
      entry.insertNoDouble("pau");
      entry.appendNoDouble("pau");
    }
    return entry;       
  }
  public void close() {
    try {
      lnr.close();
    } catch ( Exception e ) {
      System.out.println("Error "+e+" at closing mlf reader");
      System.exit(1);
    }  
  }
}// MLF reader
