// SKELETON: to be written (issue 2)
class Node {
  static boolean ignoreCase = false;
  void print() { }
}
