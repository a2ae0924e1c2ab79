import java.util.Vector;

/**
 * One node of a word network: a word, or a null node (word == null) that matches no word,
 * and the nodes that follow it.
 */
class Node {
    static boolean ignoreCase = false;

    int number;
    String word;
    Vector successors = new Vector ();

    Node (int number, String word) {
	this.number = number;
	this.word = word;
    }

    /**
     * true when this is a word node whose word is w (ignoring case with -c)
     */
    boolean matches (String w) {
	if (word == null)
	    return false;
	return ignoreCase ? word.equalsIgnoreCase (w) : word.equals (w);
    }

    public void print () {
	String s = "Node " + number + " <" + (word == null ? Mlf.nullNodeName : word) + "> ->";
	for (int i = 0; i < successors.size(); i++)
	    s += " " + ((Node) successors.get (i)).number;
	System.out.println (s);
    }
}
