/*
 * Stores each label name once in two shared tables, one in order of first use and one sorted, and
 * every MlfLine holds only an index into the first. setName finds the word by binary search in the
 * sorted table and adds it to both when new.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Vector;

/** 
* @see java.util.Vector
*/

class MlfLine {
  
   private static Vector wordList = new Vector();
   private static Vector wordSortedList = new Vector();
   
   private int nameIndex;

   public void setName(String text) {
     // For a new word binarySearch returns -(insertion point)-1, so with [a, c] the word "b" gives
     // -2 and goes in at 1, keeping the list sorted.
     int index = Collections.binarySearch( wordSortedList, text );
     if ( index >= 0 ) {
       nameIndex = wordList.indexOf( text );
     } else {
       wordList.add( text ); // just add
       nameIndex = wordList.size() - 1;
       wordSortedList.add( -(index+1), text );
     }
   }
   
   public String getName() {
     return (String)wordList.get(nameIndex);
   }
   
   /**
    * Writes every distinct name seen so far, sorted, one per line; errors are printed, not thrown.
    */
   public static void printSortedWordList(String fileName) {
     try {
       PrintWriter dout = new PrintWriter( new FileOutputStream(new File( fileName )) );
       for ( int i = 0; i < wordSortedList.size(); i++ ) {
         dout.println( wordSortedList.get(i) );
       }
       dout.close();
     } catch (Exception ex) {
       System.out.println("Error " + ex );
       System.out.println("in saving SortedWordList to " + fileName );
     }
   }
    
   public void print( PrintWriter dout ) throws Exception {
     dout.print( getName()+"\n");
   }
}//class MlfLine
