/*
 * Ordered label lines of one alternative; the text constructor makes one plain MlfLine per
 * whitespace-separated word, and insertLine prepends.
 */
import java.util.StringTokenizer;
import java.util.Vector;

class MlfTrans{
  Vector lines;
  MlfTrans() {
    lines = new Vector();
  } 
  MlfTrans( String text ) {
    lines = new Vector();
    StringTokenizer st = new StringTokenizer( text );
    while ( st.hasMoreTokens() ) {
      String item = st.nextToken();
      MlfLine ml = new MlfLine();
      ml.setName( item );
      lines.add( ml );
    }
  }
  int size() {
    return (lines.size());
  }
  void add( Object o ) {
    lines.add(o);
  }
  void insertLine( MlfLine ml ) {
    lines.insertElementAt(ml, 0);
  }
}
