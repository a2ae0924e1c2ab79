// SKELETON: to be written (issue 2)
class Graph {
  static Node[] nodes;
  static int verbose = 0;
  Graph( String netFile ) throws Exception { }
  Graph( String netFile, boolean wordsOnLinks ) throws Exception { }
  boolean mlfEntryInNet( MlfEntry entry ) { return false; }
}
