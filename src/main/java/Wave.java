// Wave: one channel of 16-bit speech samples, read from and saved to a headerless file.
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Vector;

/**
 * One channel of 16-bit samples: read from a headerless 16-bit linear PCM file, built from
 * samples handed in (an internal wave), or empty (the "LEER" placeholder).
 */
class Wave {
  /** Byte order of the files read from now on: Motorola (big-endian) unless -sw was given. */
  private static boolean defaultMotorola = true;

  /** The file name without its directory, "UNK" where there is none. */
  String name = "UNK";
  /** The full path of the file, null where there is none. */
  String fileName = null;
  String channelName = null;
  /** The channel's transcription, null where it has none. */
  String transcription = null;
  /** The channel's MLF entry, or null. */
  MlfEntry mE = null;
  /** Set by whoever changes samples in place. */
  boolean samplesHaveChanged = false;
  short[] samples = new short[0];

  /** The samples as they were read, for undoAll. */
  private short[] originalSamples = new short[0];
  /** Byte order the file was read in, and is saved in. */
  private boolean motorola = defaultMotorola;

  /**
   * Sets the byte order of the files read from now on: true for Motorola (big-endian), false
   * for Intel (little-endian).
   */
  static void setDefaultByteOrderMotorola( boolean motorola ) {
    defaultMotorola = motorola;
  }

  /**
   * An empty wave without a file.
   */
  Wave() {
  }

  /**
   * An internal wave without a file, from a Vector of Short values.
   */
  Wave( Vector samples ) {
    this.samples = new short[samples.size()];

    for( int i = 0; i < samples.size(); i++ )
      this.samples[i] = ((Short)samples.get( i )).shortValue();

    originalSamples = this.samples.clone();
  }

  /**
   * Reads a headerless 16-bit file in the current default byte order. A last odd byte is
   * ignored.
   */
  Wave( String fileName ) throws Exception {
    this.fileName = fileName;
    name = new File( fileName ).getName();

    ByteBuffer bytes = ByteBuffer.wrap( Files.readAllBytes( new File( fileName ).toPath() ) );
    bytes.order( byteOrder() );

    samples = new short[bytes.capacity() / 2];
    bytes.asShortBuffer().get( samples );

    originalSamples = samples.clone();
  }

  private ByteOrder byteOrder() {
    return motorola ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
  }

  void setName( String name ) { this.name = name; }

  String getName() { return name; }

  /**
   * True where there is no file or it cannot be written.
   */
  boolean isReadOnly() {
    return fileName == null || !new File( fileName ).canWrite();
  }

  /**
   * Brings back the samples as they were read, in the same array, and clears samplesHaveChanged.
   */
  void undoAll() {
    System.arraycopy( originalSamples, 0, samples, 0, originalSamples.length );

    samplesHaveChanged = false;
  }

  /**
   * Writes the samples back to fileName in the byte order they were read in.
   */
  void saveSamples() throws Exception {
    ByteBuffer bytes = ByteBuffer.allocate( samples.length * 2 );
    bytes.order( byteOrder() );
    bytes.asShortBuffer().put( samples );

    Files.write( new File( fileName ).toPath(), bytes.array() );
  }

  /**
   * The sample index at which each word of mE with times starts; MLF times count
   * 1/Mlf.timeFactor seconds.
   */
  int[] getLabelBorders() {
    Vector borders = new Vector();

    for( int i = 0; i < mE.wordCount(); i++ )
      if( mE.start( i ) >= 0 )
        borders.add( Integer.valueOf( (int)((double)mE.start( i ) * SpdcObject.sampleRate / Mlf.timeFactor) ) );

    int[] result = new int[borders.size()];

    for( int i = 0; i < result.length; i++ )
      result[i] = ((Integer)borders.get( i )).intValue();

    return result;
  }

  /**
   * The words that belong to getLabelBorders(), in the same order.
   */
  String[] getLabelsForBorders() {
    Vector labels = new Vector();

    for( int i = 0; i < mE.wordCount(); i++ )
      if( mE.start( i ) >= 0 )
        labels.add( mE.words( i ) );

    return (String[])labels.toArray( new String[0] );
  }
}
