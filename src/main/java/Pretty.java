import java.util.Locale;

/**
 * Formatting of values for display.
 */
class Pretty {
  /**
   * The time in seconds as text to the millisecond, e.g. 1.234.
   */
  static String pretty( double seconds ) {
    return String.format( Locale.US, "%.3f", seconds );
  }
}
