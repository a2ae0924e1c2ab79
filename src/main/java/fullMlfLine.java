import java.io.PrintWriter;
import java.util.Vector;

/**
 * A full MLF line with times and scores: start end name [score [auxname auxscore ...]].
 * Times count 1/Mlf.timeFactor seconds.
 */
class fullMlfLine extends MlfLine {
  int start;
  int end;
  /** NaN where the line gives no score. */
  double score = Double.NaN;
  Vector auxNames = new Vector();
  Vector auxScores = new Vector();

  /**
   * Writes the line back in the form that MlfEntry.read parses.
   */
  public void print( PrintWriter dout ) throws Exception {
    String line = start + " " + end + " " + getName();
    if ( !Double.isNaN(score) ) line += " " + score;
    for ( int i = 0; i < auxNames.size(); i++ ) {
      line += " " + auxNames.get(i);
      if ( i < auxScores.size() ) line += " " + auxScores.get(i);
    }
    dout.print( line + "\n" );
  }
}
