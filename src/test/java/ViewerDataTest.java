// Tests of the viewer's data jobs: reading, saving and playing channels.
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/**
 * Each viewer data job started as a user does, through SpdcShow.main and its actions.
 */
public class ViewerDataTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * SpdcShow keeps its file list, channels, MLF and options in static fields that a previous main
   * call would leave set. The default byte order is Motorola (big endian), and -sw switches it.
   */
  @Before public void reset() {
    SpdcShow.inFileList.clear();
    SpdcShow.internalWaves.clear();
    SpdcShow.posFileList = 0;
    SpdcShow.mainNumChannel = 0;
    SpdcShow.fileListInc = 1;
    SpdcShow.mlf = null;
    SpdcShow.multiFiles = false;
    SpdcShow.audioAutoSave = false;
    SpdcShow.defaultSampleRate = 16000;
    Wave.setDefaultByteOrderMotorola( true );
  }

  /**
   * Disposing every frame makes earlier windows undisplayable, so TestUi.start finds only the one
   * this test opens.
   */
  @After public void close() {
    for( Frame f : Frame.getFrames() ) f.dispose();
  }

  /**
   * Packs 16-bit samples, big endian when motorola is set. For example, bytes(true, 300) gives
   * 0x01 0x2C.
   */
  static byte[] bytes( boolean motorola, int... s ) {
    ByteBuffer b = ByteBuffer.allocate( 2 * s.length ).order( motorola ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN );
    for( int v : s ) b.putShort( (short) v );
    return b.array();
  }

  String file( String name, String text ) throws Exception {
    return file( name, text.getBytes() );
  }

  String file( String name, byte[] content ) throws Exception {
    File f = new File( tmp.getRoot(), name );
    // Creates the parent folders for nested names such as d/b/x.raw.
    f.getParentFile().mkdirs();
    Files.write( f.toPath(), content );
    return f.getPath();
  }

  static void same( short[] got, int... want ) {
    // Compares the arrays as strings, so a failure message shows both of them.
    assertEquals( Arrays.toString( want ), Arrays.toString( got ) );
  }

  @Test public void oneRecording() throws Exception {
    String f = file( "a.raw", bytes( true, 1, -2, 300 ) );
    SpdcShow app = TestUi.start( f );
    Wave w = SpdcShow.spdc.wave[0];
    same( w.samples, 1, -2, 300 );
    assertEquals( "a.raw", w.name );
    // A raw file opens as one channel at the default 16000 Hz.
    assertTrue( app.tFileInfo.getText().contains( f + "  1 channels  16000 Hz" ) );
  }

  @Test public void samChannelsWithLabelFile() throws Exception {
    // Opening rec.ra1 loads every rec.ra* file found: ra0, ra1 and ra3 become CH0 to CH2, and with
    // no ra2 the ra3 file is wave[2]. The LBO text after the third comma keeps its own comma, and
    // the test expects it to become wave[2]'s transcription.
    file( "rec.ra0", bytes( true, 1 ) );
    String f = file( "rec.ra1", bytes( true, 2 ) );
    file( "rec.ra3", bytes( true, 3, 4 ) );
    file( "rec.raO", "LHD: SAM\nLBO: 0,800,1600,ja, gut\n" );
    SpdcShow app = TestUi.start( f );
    SpdcObject s = SpdcShow.spdc;
    assertEquals( "[CH0, CH1, CH2]", Arrays.toString( s.channelName ) );
    assertEquals( "rec.ra0", s.wave[0].name );
    same( s.wave[2].samples, 3, 4 );
    assertEquals( "ja, gut", s.wave[2].transcription );
    assertTrue( app.transTextArea.getText().startsWith( "ja, gut\n" ) );
  }

  @Test public void channelsFromList() throws Exception {
    String list = "";
    for( int i = 1; i <= 4; i++ ) list += file( i + ".raw", bytes( true, i ) ) + "\n";
    // With -n 2, each list position shows two files, so the first position is 1.raw and 2.raw.
    TestUi.start( "-n", "2", "-S", file( "list", list ) );
    assertEquals( "[CH0, CH1]", Arrays.toString( SpdcShow.spdc.channelName ) );
    same( SpdcShow.spdc.wave[1].samples, 2 );
  }

  @Test public void multiDirectory() throws Exception {
    // With -m, a channel is made from each sibling folder of d that holds a file named x.raw, and
    // it is named after that folder. The folder c holds only y.raw, so the channels are a, b and
    // e, and e's sample 5 is in wave[2].
    file( "d/e/x.raw", bytes( true, 5 ) );
    file( "d/c/y.raw", bytes( true, 9 ) );
    file( "d/a/x.raw", bytes( true, 1 ) );
    TestUi.start( "-m", file( "d/b/x.raw", bytes( true, 2 ) ) );
    assertEquals( "[a, b, e]", Arrays.toString( SpdcShow.spdc.channelName ) );
    same( SpdcShow.spdc.wave[2].samples, 5 );
  }

  @Test public void timeAlignedMlf() throws Exception {
    String f = file( "rec.raw", bytes( true, 0 ) );
    // The times are in 100 ns units, so 5000000 is 0.5 s, which is sample 8000 at 16000 Hz. pau
    // has no times, so it appears in the text but has no border.
    String mlf = file( "a.mlf", "#!MLF!#\n\"*/rec.lab\"\n0 5000000 hello\n5000000 10000000 world\npau\n.\n" );
    SpdcShow app = TestUi.start( "-I", mlf, f );
    Wave w = SpdcShow.spdc.wave[0];
    assertEquals( "hello world pau", app.transTextArea.getText() );
    assertEquals( "[0, 8000]", Arrays.toString( w.getLabelBorders() ) );
    assertEquals( "[hello, world]", Arrays.toString( w.getLabelsForBorders() ) );
  }

  @Test public void intelOrderAndRate() throws Exception {
    int[] s = new int[4000];
    s[0] = 258;
    s[1] = -2;
    // 4000 samples at 8000 Hz last 0.500 s. With -sw, the value 258 read as little endian checks
    // that the two bytes are taken in Intel order.
    SpdcShow app = TestUi.start( "-sw", "-f", "8000", file( "a.raw", bytes( false, s ) ) );
    same( Arrays.copyOf( SpdcShow.spdc.wave[0].samples, 2 ), 258, -2 );
    assertTrue( app.tFileInfo.getText().contains( "8000 Hz  0.500 s" ) );
  }

  @Test public void saveAsksUntilAutoSave() throws Exception {
    String f = file( "a.raw", bytes( false, 1, 2 ) );
    SpdcShow app = TestUi.start( "-sw", f );
    Wave w = SpdcShow.spdc.wave[0];
    Vector<String> seen = new Vector<>();
    // The first save shows a dialog, and ticking its check box sets auto-save, so the second save
    // asks nothing. That is why only one dialog text is seen and the file holds the last values,
    // still in Intel order.
    Thread t = TestUi.answer( "Yes", true, seen );
    for( int i = 0; i < 2; i++ ) {
      w.samples[i] = (short) (7 + i);
      w.samplesHaveChanged = true;
      app.actionPerformed( new ActionEvent( app, 0, "F_Save" ) );
    }
    t.interrupt();
    assertEquals( 1, seen.size() );
    assertTrue( seen.get( 0 ).contains( "Saving " + f + "?" ) );
    assertArrayEquals( bytes( false, 7, 8 ), Files.readAllBytes( Paths.get( f ) ) );
    assertFalse( w.samplesHaveChanged );
  }

  @Test public void readOnlyChannelIsUndone() throws Exception {
    SpdcShow app = TestUi.start();
    Vector v = new Vector();
    v.add( (short) 5 );
    v.add( (short) 6 );
    // A wave made from a Vector of Shorts is an internal wave, shown as "#0", which cannot be
    // saved. The test expects saving it to undo the edit.
    app.addInternalWave( new Wave( v ) );
    Wave w = SpdcShow.spdc.wave[0];
    w.samples[0] = 0;
    w.samplesHaveChanged = true;
    Vector<String> seen = new Vector<>();
    Thread t = TestUi.answer( "OK", false, seen );
    app.actionPerformed( new ActionEvent( app, 0, "F_Save" ) );
    t.interrupt();
    assertTrue( seen.get( 0 ).contains( "sorry, #0 is read only" ) );
    same( w.samples, 5, 6 );
    assertFalse( w.samplesHaveChanged );
  }

  @Test public void playAllAndWindow() throws Exception {
    SpdcShow app = TestUi.start( file( "a.raw", bytes( true, 1, 2, 3, 4, 5 ) ) );
    app.actionPerformed( new ActionEvent( app, 0, "play_all 0" ) );
    // The played file is written little endian even though the source is big endian. play_win then
    // plays plotRegionLength samples from plotRegionStart, here samples 2 and 3.
    assertArrayEquals( bytes( false, 1, 2, 3, 4, 5 ), Files.readAllBytes( Paths.get( "/tmp/spdcshow-play.raw" ) ) );
    app.ch[0].plotRegionStart = 1;
    app.ch[0].plotRegionLength = 2;
    app.actionPerformed( new ActionEvent( app, 0, "play_win 0" ) );
    assertArrayEquals( bytes( false, 2, 3 ), Files.readAllBytes( Paths.get( "/tmp/spdcshow-play.raw" ) ) );
  }
}
