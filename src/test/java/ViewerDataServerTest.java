// Test of ExternServer feeding an internal wave to the viewer; own JVM for port 1958.
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

import org.junit.Test;

/**
 * "NEW 1 2 3 ;" to a viewer started without arguments, then "GET".
 */
public class ViewerDataServerTest {
  @Test public void newFillsPlaceholderAndGetAnswersChannel0() throws Exception {
    SpdcShow app = TestUi.start();
    String got = "";
    // a client whose connection breaks ends only its own connection
    try( Socket s = new Socket( "localhost", 1958 ) ) {
      s.getOutputStream().write( "NEW 1".getBytes() );
      Thread.sleep( 300 );
      s.setSoLinger( true, 0 );
    }
    try( Socket s = new Socket( "localhost", 1958 ) ) {
      s.setSoTimeout( 10000 );
      s.getOutputStream().write( "NEW 1 2 3 ; GET\n".getBytes() );
      BufferedReader in = new BufferedReader( new InputStreamReader( s.getInputStream() ) );
      for( String l; !(l = in.readLine()).equals( ";" ); ) got += l.trim() + ",";
    }
    assertEquals( "1,2,3,", got );
    assertEquals( "#0", SpdcShow.inFileList.get( 0 ) );
    assertTrue( app.tFileInfo.getText().contains( "#0  4 channels" ) );
  }
}
