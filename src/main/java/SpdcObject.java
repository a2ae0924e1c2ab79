// SpdcObject: the channels the viewer shows at one time, and their playback.
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * The channels shown at one time: one Wave per channel, each with a channel name, read from
 * files, internal waves or empty placeholders.
 */
class SpdcObject {
  /** Sample rate of all channels; static as the views and Wave need it without an object. */
  static float sampleRate = 16000.0f;
  int numChannel = 0;
  String[] channelName = new String[0];
  Wave[] wave = new Wave[0];

  /** The list entry the channels were read for, shown by infoText. */
  private String firstFileName;

  /**
   * @param name name of the object (not shown)
   * @param firstFileName the file list entry of the first channel
   */
  SpdcObject( String name, String firstFileName ) {
    this.firstFileName = firstFileName;
  }

  /**
   * Names the channels read next; channels without a name get "CH0", "CH1", ...
   */
  void setChannelNames( String[] names ) {
    channelName = names;
  }

  /**
   * Channel i comes from names[i]: the internal wave of that name ("#k"), an empty channel for
   * SpdcShow.emptyWaveName, else the file of that name.
   */
  void readWaveMultiFiles( String[] names, Vector internalWaves ) throws Exception {
    Vector waves = new Vector();

    for( int i = 0; i < names.length; i++ ) {
      Wave w = null;

      if( names[i].equals( SpdcShow.emptyWaveName ) )
        w = new Wave();
      else
        for( int k = 0; k < internalWaves.size(); k++ )
          if( names[i].equals( ((Wave)internalWaves.get( k )).getName() ) )
            w = (Wave)internalWaves.get( k );

      if( w == null )
        w = new Wave( names[i] );

      waves.add( w );
    }

    setWaves( waves );
  }

  /**
   * Multi directory mode: for dir/a/file.raw, every directory beside dir/a that holds a file.raw
   * gives a channel, in name order, named after its directory.
   */
  void readWaveMultiFiles( String name ) throws Exception {
    File file = new File( name ).getAbsoluteFile();
    File[] dirs = file.getParentFile().getParentFile().listFiles();

    Arrays.sort( dirs );

    Vector waves = new Vector();
    Vector names = new Vector();

    for( int i = 0; i < dirs.length; i++ ) {
      File f = new File( dirs[i], file.getName() );

      if( f.isFile() ) {
        waves.add( new Wave( f.getPath() ) );
        names.add( dirs[i].getName() );
      }
    }

    channelName = (String[])names.toArray( new String[0] );

    setWaves( waves );
  }

  /**
   * SAM naming convention: the channel files of one recording differ only in the last
   * character, a digit. Every one of them with 0 to 9 that exists is read, in that order. A name
   * that does not end in a digit is one channel.
   */
  void readMultiWave( String name ) throws Exception {
    Vector waves = new Vector();
    char last = name.charAt( name.length() - 1 );

    if( last >= '0' && last <= '9' ) {
      String base = name.substring( 0, name.length() - 1 );

      for( char d = '0'; d <= '9'; d++ )
        if( (base + d).equals( name ) || new File( base + d ).exists() )
          waves.add( new Wave( base + d ) );
    }
    else
      waves.add( new Wave( name ) );

    setWaves( waves );
  }

  /**
   * Takes the waves as the channels. Channels without a name are named "CH0", "CH1", ...
   */
  private void setWaves( Vector waves ) {
    String[] given = channelName;

    numChannel = waves.size();
    wave = (Wave[])waves.toArray( new Wave[0] );
    channelName = new String[numChannel];

    for( int i = 0; i < numChannel; i++ ) {
      channelName[i] = (i < given.length) ? given[i] : "CH" + i;
      wave[i].channelName = channelName[i];
    }
  }

  /**
   * The SAM orthographic label file: the first channel's file name with the last character
   * replaced by 'O', or null where that file does not exist.
   */
  String guessLabelFile() {
    String name = wave[0].fileName;
    String labelName = name.substring( 0, name.length() - 1 ) + "O";

    if( new File( labelName ).exists() )
      return labelName;

    return null;
  }

  /**
   * Reads a SAM label file ("KEY: value" lines) and sets the transcription of every channel to
   * the text of its LBO: line, "begin,center,end,text".
   */
  void readSpdcLabelFile( String fileName ) throws Exception {
    LineNumberReader d = new LineNumberReader( new FileReader( fileName ) );
    String line;
    String text = null;

    while( (line = d.readLine()) != null ) {
      if( line.startsWith( "LBO:" ) ) {
        // the text follows the third comma
        int pos = -1;

        for( int i = 0; i < 3; i++ )
          pos = line.indexOf( ',', pos + 1 );

        text = line.substring( pos + 1 ).trim();
      }
    }

    d.close();

    for( int i = 0; i < numChannel; i++ )
      wave[i].transcription = text;
  }

  /**
   * Each channel with a file gets its MLF entry and, where one is found, its text as
   * transcription.
   */
  void setTranscriptions( Mlf mlf ) {
    for( int i = 0; i < numChannel; i++ ) {
      if( wave[i].fileName == null )
        continue;

      wave[i].mE = mlf.getEntry( wave[i].fileName );

      if( wave[i].mE != null )
        wave[i].transcription = wave[i].mE.text();
    }
  }

  /**
   * One line: the file, the channel count, sample rate and duration.
   */
  String infoText() {
    return firstFileName + "  " + numChannel + " channels  " + (int)sampleRate + " Hz  "
      + Pretty.pretty( duration() ) + " s";
  }

  /**
   * The largest sample of all channels, 0 where there are no samples.
   */
  short getGlobalMax() {
    boolean found = false;
    short max = 0;

    for( int i = 0; i < numChannel; i++ )
      for( int k = 0; k < wave[i].samples.length; k++ )
        if( !found || wave[i].samples[k] > max ) {
          max = wave[i].samples[k];
          found = true;
        }

    return max;
  }

  /**
   * The smallest sample of all channels, 0 where there are no samples.
   */
  short getGlobalMin() {
    boolean found = false;
    short min = 0;

    for( int i = 0; i < numChannel; i++ )
      for( int k = 0; k < wave[i].samples.length; k++ )
        if( !found || wave[i].samples[k] < min ) {
          min = wave[i].samples[k];
          found = true;
        }

    return min;
  }

  /**
   * The duration of the longest channel in seconds.
   */
  double duration() {
    int length = 0;

    for( int i = 0; i < numChannel; i++ )
      length = Math.max( length, wave[i].samples.length );

    return length / sampleRate;
  }

  /**
   * The samples of channel i.
   */
  short[] getSignal( int channel ) { return wave[channel].samples; }

  /**
   * The index of the channel with this name, or -1.
   */
  int getChannelIndex( String name ) {
    for( int i = 0; i < numChannel; i++ )
      if( channelName[i].equals( name ) )
        return i;

    return -1;
  }

  /**
   * Plays all samples of the channel.
   */
  void playChannel( int channel ) {
    play( wave[channel].samples, 0, wave[channel].samples.length );
  }

  /**
   * Plays the channel's samples startSample up to endSample (exclusive).
   */
  void playChannel( int channel, int startSample, int endSample ) {
    play( wave[channel].samples, startSample, endSample );
  }

  /**
   * Plays samples startSample up to endSample (exclusive) at sampleRate and returns when they
   * have been played. The end is cut to the samples there are, as a view's region may reach
   * beyond them.
   */
  static void play( short[] samples, int startSample, int endSample ) {
    endSample = Math.min( endSample, samples.length );

    byte[] bytes = new byte[(endSample - startSample) * 2];
    ByteBuffer buffer = ByteBuffer.wrap( bytes ).order( ByteOrder.LITTLE_ENDIAN );
    buffer.asShortBuffer().put( samples, startSample, endSample - startSample );

    // signed 16 bit mono in Intel byte order, which ALSA devices take as they are
    AudioFormat format = new AudioFormat( sampleRate, 16, 1, true, false );

    try {
      SourceDataLine line = AudioSystem.getSourceDataLine( format );

      line.open( format );
      line.start();
      line.write( bytes, 0, bytes.length );
      line.drain();
      line.close();
    } catch( Exception e ) {
      System.out.println( "can not play: " + e );
    }
  }
}
