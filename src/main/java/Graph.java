import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A word network read from an HTK standard lattice file (SLF). Node lines "I=n W=word" and
 * link lines "J=k S=from E=to" are read; other lines are skipped. In the words-on-links form
 * (Graph(netFile, true)) the words stand on the links, "J=k S=a E=b W=word", and each such
 * link becomes a word node between its two null nodes.
 */
class Graph {
    static Node[] nodes;
    static int verbose = 0;

    Graph (String netFile) throws Exception {
	this (netFile, false);
    }

    Graph (String netFile, boolean wordsOnLinks) throws Exception {
	Vector nodeLines = new Vector ();
	Vector linkLines = new Vector ();
	int numNodes = 0;
	LineNumberReader lnr = new LineNumberReader (new FileReader (netFile));
	String line;
	while ((line = lnr.readLine ()) != null) {
	    Hashtable fields = new Hashtable ();
	    StringTokenizer st = new StringTokenizer (line);
	    while (st.hasMoreTokens ()) {
		String item = st.nextToken ();
		int eq = item.indexOf ('=');
		if (eq > 0)
		    fields.put (item.substring (0, eq), item.substring (eq + 1));
	    }
	    if (line.startsWith ("I=")) {
		nodeLines.add (fields);
		numNodes = Math.max (numNodes, Integer.parseInt ((String) fields.get ("I")) + 1);
	    }
	    else if (line.startsWith ("J="))
		linkLines.add (fields);
	}
	lnr.close ();

	nodes = new Node[numNodes];
	for (int i = 0; i < nodeLines.size (); i++) {
	    Hashtable fields = (Hashtable) nodeLines.get (i);
	    int n = Integer.parseInt ((String) fields.get ("I"));
	    nodes[n] = new Node (n, wordsOnLinks ? null : word (fields));
	    if (verbose > 0)
		nodes[n].print ();
	}
	for (int i = 0; i < linkLines.size (); i++) {
	    Hashtable fields = (Hashtable) linkLines.get (i);
	    Node from = nodes[Integer.parseInt ((String) fields.get ("S"))];
	    Node to = nodes[Integer.parseInt ((String) fields.get ("E"))];
	    if (wordsOnLinks) {
		Node link = new Node (numNodes + i, word (fields));
		link.successors.add (to);
		to = link;
	    }
	    from.successors.add (to);
	    if (verbose > 0)
		System.out.println ("link " + fields.get ("J") + ": " + from.number + " -> " + to.number);
	}
    }

    /** the word of a W= field, null for none or !NULL */
    static String word (Hashtable fields) {
	String w = (String) fields.get ("W");
	return Mlf.nullNodeName.equals (w) ? null : w;
    }

    /**
     * true when the words of the entry's first transcription, in order, are the words along a
     * path from the start node (CheckMlfSeq's -s) to a node with no successors.
     */
    boolean mlfEntryInNet (MlfEntry entry) {
	int n = entry.wordCount ();
	String[] words = new String[n];
	for (int i = 0; i < n; i++)
	    words[i] = entry.words (i);

	// depth first search over (node, words matched so far); visited keeps null loops finite
	HashSet visited = new HashSet ();
	Stack nodeStack = new Stack ();
	Stack posStack = new Stack ();
	nodeStack.push (nodes[CheckMlfSeq.curStartNode]);
	posStack.push (Integer.valueOf (0));
	while (!nodeStack.isEmpty ()) {
	    Node node = (Node) nodeStack.pop ();
	    int k = ((Integer) posStack.pop ()).intValue ();
	    if (!visited.add (node.number + ":" + k))
		continue;
	    if (node.word != null) {
		if (k >= n || !node.matches (words[k]))
		    continue;
		k++;
		if (verbose > 0)
		    System.out.println ("matched " + node.word + " at node " + node.number);
	    }
	    if (node.successors.isEmpty ()) {
		if (k == n)
		    return true;
		continue;
	    }
	    for (int i = 0; i < node.successors.size (); i++) {
		nodeStack.push (node.successors.get (i));
		posStack.push (Integer.valueOf (k));
	    }
	}
	return false;
    }
}
