// Tests of the viewer window jobs, each through SpdcShow.main and its actions.
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.swing.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/**
 * One test per viewer window job, started as a user does: SpdcShow.main, its buttons, sliders,
 * menus and popup items; files and MLFs are made in a temporary folder.
 */
public class ViewerWindowsTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  SpdcShow app;
  /**
   * The paths of a0, a1, b0 and b1, filled by reset.
   */
  String[] f = new String[4];
  String mlf;
  /**
   * Dialog texts collected by TestUi.answer.
   */
  List<String> seen = new Vector<>();

  /** a0 (2 s of noise), a1 = a0 delayed by 20 samples, b0 and b1 (1 s each). */
  @Before public void reset() throws Exception {
    SpdcShow.inFileList.clear();
    SpdcShow.posFileList = 0;
    SpdcShow.mainNumChannel = 0;
    SpdcShow.fileListInc = 1;
    SpdcShow.mlf = null;
    SpdcShow.transcribeMode = WaveView.autoSelectionPlay = false;
    // A fixed seed gives the same noise on every run, so the correlation lag found is always the
    // 20 samples written into a1.
    Random r = new Random( 1 );
    short[] x = new short[32000];
    for( int i = 0; i < x.length; i++ ) x[i] = (short) (r.nextGaussian() * 3000);
    for( int k = 0; k < 4; k++ ) {
      // Gives the names a0, a1, b0 and b1 for k = 0 to 3.
      f[k] = tmp.getRoot() + "/" + "ab".charAt( k / 2 ) + k % 2;
      DataOutputStream o = new DataOutputStream( new FileOutputStream( f[k] ) );
      // The a files get 32000 samples (2 s at 16 kHz) and the b files 16000. a1 starts with 20
      // zeros, then x shifted by 20. DataOutputStream writes big endian, the default order that
      // reset in SpdcShow leaves set.
      for( int i = 0; i < 32000 / (k / 2 + 1); i++ ) o.writeShort( k == 1 ? (i < 20 ? 0 : x[i - 20]) : x[i] );
      o.close();
    }
    mlf = tmp.getRoot() + "/x.mlf";
  }

  @After public void close() {
    for( Frame w : Frame.getFrames() ) w.dispose();
  }

  void start( String... args ) throws Exception {
    app = TestUi.start( args );
  }

  /** The open window of this class (windows of earlier tests are closed). */
  static Frame frame( Class<?> k ) {
    Frame found = null;
    for( Frame w : Frame.getFrames() )
      if( k.isInstance( w ) && w.isDisplayable() ) found = w;
    return found;
  }

  void start2( String... opts ) throws Exception {
    List<String> a = new Vector<>( Arrays.asList( opts ) );
    // With two channels per position, the four files form the positions a0, a1 and b0, b1.
    a.addAll( Arrays.asList( "-n", "2", f[0], f[1], f[2], f[3] ) );
    start( a.toArray( new String[0] ) );
  }

  void act( String command ) {
    app.actionPerformed( new ActionEvent( app, 0, command ) );
  }

  static <T> List<T> all( Container c, Class<T> k ) {
    List<T> l = new Vector<>();
    for( Component x : c.getComponents() ) {
      if( k.isInstance( x ) ) l.add( k.cast( x ) );
      if( x instanceof Container ) l.addAll( all( (Container) x, k ) );
    }
    return l;
  }

  static void mouse( Component c, int id, int x, int button ) throws Exception {
    int mask = button == 3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
    // The event has y 5 and click count 1, and it is a popup trigger only for button 3. It is
    // dispatched on the event thread and waited for.
    SwingUtilities.invokeAndWait( () -> c.dispatchEvent( new MouseEvent( c, id, 0, mask, x, 5, 1, button == 3, button ) ) );
  }

  /** Clicks the button with this text in window w, on the event thread as a user would. */
  static void click( Container w, String text ) throws Exception {
    // Clicks every button with that text, not only the first one found.
    for( AbstractButton b : all( w, AbstractButton.class ) )
      if( b.getText().equals( text ) ) SwingUtilities.invokeAndWait( b::doClick );
  }

  String text( Container w ) {
    String s = "";
    for( JTextArea t : all( w, JTextArea.class ) ) s += t.getText() + "\n";
    return s;
  }

  @Test public void windowShowsViewsLabelsButtonsAndTexts() throws Exception {
    start2();
    assertEquals( "CH1", app.ch[1].getName() );
    assertTrue( app.ch[1].isShowing() && app.transTextArea.isShowing() );
    String s = "";
    for( Component c : all( app.getContentPane(), Component.class ) )
      s += c instanceof JLabel ? ((JLabel) c).getText() + "," : c instanceof JButton ? ((JButton) c).getText() + "," : "";
    assertTrue( s, s.startsWith( "CH0,CH1,play all,play win,play all,play win,list,info,prev,next,ZOOM," ) );
    assertTrue( app.tFileInfo.getText().startsWith( "(1/4)  " + f[0] ) );
  }

  @Test public void zoomAndPositionSetRegionKeptInsideAndTimeInfo() throws Exception {
    start2();
    // Zoom 4 shows a quarter of the 32000 samples, so the length is 8000. The expected start of
    // 24000 is the last window that still fits inside the file, which is 1.5 s to 2.0 s.
    app.zoomSlider.setValue( 4 );
    app.positionSlider.setValue( 30 );
    assertEquals( 24000, app.ch[1].plotRegionStart );
    assertEquals( 8000, app.ch[1].plotRegionLength );
    assertEquals( "start: \t1.500\nend: \t2.000\ndur: \t0.500", app.tInfo.getText() );
  }

  @Test public void prevNextAndListMoveByChannelCount() throws Exception {
    start2();
    // The list position steps by the channel count. Two steps forward end at index 2 (b0 and b1,
    // shown as 3/4), and one step back returns to 0.
    act( "next_file" );
    act( "next_file" );
    assertEquals( 16000, SpdcShow.spdc.wave[1].samples.length );
    assertTrue( app.tFileInfo.getText().startsWith( "(3/4)  " + f[2] ) );
    assertTrue( app.tInfo.getText().contains( "end: \t1.000" ) );
    act( "prev_file" );
    assertEquals( 0, SpdcShow.posFileList );
    act( "file_list" );
    assertTrue( app.fileList.isShowing() );
    // Selecting the list's fourth file selects the position that holds it, which starts at index
    // 2.
    all( app.fileList, JList.class ).get( 0 ).setSelectedIndex( 3 );
    assertEquals( 2, SpdcShow.posFileList );
  }

  @Test public void transcribeModeFillsMlfAsksAndAutosaves() throws Exception {
    // One word per line; the test expects these to appear as buttons in the LexButtons window.
    Files.write( Paths.get( mlf + ".lex" ), "hello\nuh..\n".getBytes() );
    start2( "-t", "-I", mlf, "-l", mlf + ".lex" );
    JTextArea pane = app.transTextArea;
    Robot user = new Robot();
    pane.setCaretPosition( 0 );
    // clicked again while the window is still coming up
    for( int i = 0; i < 20 && pane.getCaretPosition() != 5; i++ ) {
      Point p = app.ch[0].getLocationOnScreen();
      user.mouseMove( p.x + 9, p.y + 9 );
      user.mousePress( InputEvent.BUTTON1_DOWN_MASK );
      user.mouseRelease( InputEvent.BUTTON1_DOWN_MASK );
      Thread.sleep( 250 );
    }
    assertEquals( 5, pane.getCaretPosition() );
    Frame lex = frame( LexButtons.class );
    click( lex, "hello" );
    click( lex, "uh.." );
    assertEquals( 1, pane.getLineOfOffset( pane.getCaretPosition() ) );
    // the caret went to the end of the last line, not one character before it
    assertEquals( "CH0)  hello \nCH1)  uh ", pane.getText() );
    act( "next_file" );
    // Leaving the position stores each line, without its channel prefix, as the MLF entry of that
    // channel's file.
    assertEquals( "hello", SpdcShow.mlf.getEntry( f[0] ).text() );
    assertEquals( "uh", SpdcShow.mlf.getEntry( f[1] ).text() );
    // After three changes, the test expects an autosave file, named after the MLF with "_as"
    // appended, to hold the latest text.
    for( int k = 0; k < 3; k++ ) {
      pane.setText( "CH0) w" + k + "\nCH1) v" + k );
      app.checkChanges();
    }
    assertTrue( new String( Files.readAllBytes( Paths.get( mlf + "_as" ) ) ).contains( "v2" ) );
    // an emptied line still stands for its channel
    pane.setText( "\nCH1) x" );
    app.checkChanges();
    // The position is now b0 and b1, so the line for CH1 goes to f[3].
    assertEquals( "x", SpdcShow.mlf.getEntry( f[3] ).text() );
    // a position whose first channel has no words loads, the caret at the end of that line
    act( "prev_file" );
    assertEquals( 5, pane.getCaretPosition() );
    act( "next_file" );
    assertEquals( "\nx", pane.getText() );
    Thread t = TestUi.answer( "Yes", false, seen );
    act( "F_Save" );
    t.interrupt();
    // F_Save asks once for the MLF, and answering Yes writes it to its own path.
    assertEquals( "Saving MLF " + mlf + "?\n", seen.get( 0 ) );
    assertTrue( new String( Files.readAllBytes( Paths.get( mlf ) ) ).contains( "hello" ) );
  }

  @Test public void popupZeroesExtendsAndCorrelatesSelectionPlays() throws Exception {
    File played = new File( "/tmp/spdcshow-play.raw" );
    // Deleting the file first makes sure the length checked below comes from this test's playback.
    played.delete();
    start2( "-t", "-I", mlf );
    WaveView v = app.ch[0];
    int w = v.getWidth();
    mouse( v, MouseEvent.MOUSE_PRESSED, w / 4, 1 );
    mouse( v, MouseEvent.MOUSE_DRAGGED, w / 2, 1 );
    mouse( v, MouseEvent.MOUSE_RELEASED, w / 2, 1 );
    // n is the number of selected samples. Dragging from a quarter to half of the width selects
    // about 8000 of the 32000.
    int n = Math.round( (v.getSelectionEndTime() - v.getSelectionStartTime()) * 16000 );
    assertTrue( n > 7000 );
    // Waits up to 5 s for playback to write 2 bytes per selected sample.
    for( int i = 0; i < 50 && played.length() < 2 * n; i++ ) Thread.sleep( 100 );
    assertEquals( 2 * n, played.length() );
    act( "extend selection 0" );
    // Extending copies channel 0's selection to the other channels.
    assertEquals( v.getSelectionEndTime(), app.ch[1].getSelectionEndTime(), 0 );
    act( "calculate correlation 0" );
    Frame cc = frame( CrossCorrelationView.class );
    // a1 lags a0 by 20 samples, which at 16000 Hz is 1.250 ms.
    assertTrue( text( cc ).startsWith( "CH1: best lag 20 samples = 1.250 ms" ) );
    mouse( app.ch[1], MouseEvent.MOUSE_PRESSED, w / 3, 3 );
    click( app.ch[1].getComponentPopupMenu(), "zero selection" );
    Wave zeroed = SpdcShow.spdc.wave[1];
    // The selection starts near sample 8000, so 8000 + n/2 lies inside it.
    assertEquals( 0, zeroed.samples[8000 + n / 2] );
    assertTrue( zeroed.samplesHaveChanged );
    Thread t = TestUi.answer( "No", false, seen );
    // Leaving a changed file asks to save it, and the answer No leaves it unsaved.
    act( "next_file" );
    t.interrupt();
    assertEquals( "Saving " + f[1] + "?\n", seen.get( 0 ) );
  }

  @Test public void menusOpenFilesIntoPlaceholdersThenAppendAndMlf() throws Exception {
    start();
    // Without arguments, the viewer shows four empty placeholder channels.
    assertEquals( 4, app.ch.length );
    app.ch[3].paint( new BufferedImage( 200, 50, BufferedImage.TYPE_INT_RGB ).getGraphics() );
    Thread t = TestUi.answer( "OK", false, seen );
    // With no MLF loaded, M_Save only shows the "No MLF loaded" message.
    act( "M_Save" );
    // The chooser thread must be started before the action, because the action blocks in the modal
    // chooser. Four of the chosen files fill the placeholders and the fifth is appended, so the
    // list holds five files.
    choose( new File( f[0] ), new File( f[1] ), new File( f[2] ), new File( f[3] ), new File( f[0] ) );
    act( "F_Open" );
    Files.write( Paths.get( mlf ), "#!MLF!#\n\"*/a1\"\nguten\ntag\n.\n".getBytes() );
    choose( new File( mlf ) );
    act( "M_Open" );
    assertEquals( "guten tag", SpdcShow.spdc.wave[1].transcription );
    act( "M_Info" );
    act( "H_About" );
    act( "H_Version" );
    t.interrupt();
    assertEquals( Arrays.asList( f[0], f[1], f[2], f[3], f[0] ), SpdcShow.inFileList );
    assertEquals( 32000, SpdcShow.spdc.wave[1].samples.length );
    String s = String.join( "", seen );
    for( String m : new String[] { "No MLF loaded\n", "current MLF:\n" + mlf + "\n", "Multi channel viewer\n", "Current version: 2.62\n" } )
      assertTrue( s, s.contains( m ) );
  }

  /** Waits for the file chooser and selects these files in it. */
  static void choose( File... files ) {
    new Thread( () -> {
      try {
        while( true ) {
          for( Window w : Window.getWindows() )
            if( w.isShowing() && !all( w, JFileChooser.class ).isEmpty() ) {
              // The selection is done through invokeLater on the event thread, which runs the
              // chooser's modal loop. The thread ends after the first chooser it handles.
              JFileChooser fc = all( w, JFileChooser.class ).get( 0 );
              Thread.sleep( 300 ); // hidden before its modal loop runs, a dialog would block for good
              SwingUtilities.invokeLater( () -> { fc.setSelectedFiles( files ); fc.approveSelection(); } );
              return;
            }
          Thread.sleep( 50 );
        }
      } catch( InterruptedException e ) {
        // not stopped by the tests
      }
    } ).start();
  }

  /** In a subprocess: the viewer with an unsaved MLF change, ended by File > Exit or by closing the window. */
  public static void main( String[] a ) throws Exception {
    // The arguments are: how to end ("exit" or "close"), the MLF path and a wave file.
    SpdcShow.main( new String[] { "-t", "-I", a[1], a[2] } );
    SpdcShow app = (SpdcShow) frame( SpdcShow.class );
    // An unsaved edit is made, and answering Yes to the save dialog writes it before the JVM ends.
    app.transTextArea.setText( "CH0) hi" );
    TestUi.answer( "Yes", false, new Vector<>() );
    if( a[0].equals( "exit" ) ) app.actionPerformed( new ActionEvent( app, 0, "F_Exit" ) );
    else app.dispatchEvent( new WindowEvent( app, WindowEvent.WINDOW_CLOSING ) );
  }

  @Test public void exitAndClosingAskToSaveMlf() throws Exception {
    for( String how : new String[] { "exit", "close" } ) {
      // Each way of ending runs in its own JVM, because ending the viewer ends the JVM. The test
      // checks for exit status 0 within 60 s and that the MLF file holds the edit.
      Process p = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "-cp", System.getProperty( "java.class.path" ),
                                      "ViewerWindowsTest", how, mlf + how, f[0] ).inheritIO().start();
      assertTrue( p.waitFor( 60, TimeUnit.SECONDS ) && p.exitValue() == 0 );
      assertTrue( new String( Files.readAllBytes( Paths.get( mlf + how ) ) ).contains( "hi" ) );
    }
  }

  @Test public void infoWindowShowsEachChannelOfTheLoadedFile() throws Exception {
    start2();
    act( "file_info" );
    assertTrue( app.fileInfo.isShowing() );
    // The open info window follows the position change, showing one text area per channel of b0
    // and b1.
    act( "next_file" );
    assertEquals( 2, all( app.fileInfo.getContentPane(), JTextArea.class ).size() );
    // The second area describes f[3]: 16000 samples at 16000 Hz, 1.000 s, with an empty
    // transcription.
    assertEquals( "file: \t" + f[3] + "\nsample rate: \t16000.0 Hz\nsamples: \t16000\nduration: \t1.000 s\ntranscription: \t\n",
                  text( app.fileInfo ).substring( text( app.fileInfo ).indexOf( "file: \t" + f[3] ) ) );
  }
}
