/**
 * Small utilities shared by the viewer and the MLF tools.
 */
class SEUtils {
  /**
   * Prints the used, free and total memory of the JVM on one line.
   */
  static void logMemStats() {
    Runtime rt = Runtime.getRuntime();
    long total = rt.totalMemory();
    long free = rt.freeMemory();
    System.out.println( "Memory used: " + (total - free) / 1024 + " kB, free: " + free / 1024
                        + " kB, total: " + total / 1024 + " kB" );
  }
}
