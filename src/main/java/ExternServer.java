/*
 * Runs a TCP server on a background thread started by the constructor, so another process can
 * exchange sample data with a SpdcShow. Connections are served one at a time: NEW followed by
 * numbers builds a Wave that is added to the SpdcShow, and GET returns the current signal and ends
 * the connection.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class ExternServer implements Runnable {
    static int backlog=10;
    static int port=1958;
    SpdcShow sps;
    ExternServer (SpdcShow spsArg) {
	sps=spsArg;
	// sps is assigned before the thread starts, so run never sees it unset.
	new Thread (this, "Server").start ();
    }

    public void run () {
	try (ServerSocket s = new ServerSocket (port, backlog)) {
	    Socket s1;
	    StreamTokenizer t;
	    InputStreamReader in;
	    BufferedReader bin;
	    PrintStream out;
	    
    
	    while (true) {
		System.out.println ("Warte auf naechste Verbindung... ");

		s1=s.accept ();

		System.out.println ("Connected with " + s1);

		// an I/O error ends this connection only, not the server
		try {
		out =  new PrintStream (s1.getOutputStream());

		in= new InputStreamReader (s1.getInputStream ());
		bin = new BufferedReader (in);
		t=new StreamTokenizer (bin);
		while (t.nextToken()!=StreamTokenizer.TT_EOF) {
		    System.out.println (">> " + t.toString());
		    if ("NEW".equals (t.sval)) {
			Vector samples=new Vector();
			
			// collect samples until the first non-numeric token
			while (true) {
			    // The non-numeric token that ends the list is consumed here, and the outer loop
			    // reads past it, so a command placed right after the numbers is skipped.
			    t.nextToken ();
			    if (t.ttype!=StreamTokenizer.TT_NUMBER)
				break;
			    // The cast narrows large values, so 40000 is stored as -25536.
			    samples.add (new Short ((short)t.nval));
			}
			
			System.out.println ("Wave completed, add to internal list");

			Wave w=new Wave (samples);
			sps.addInternalWave (w);
		    }
		    else if ("GET".equals (t.sval)) {
			short []signal = sps.getSignal();
			int i=0;
			while (i<signal.length) {
			    out.println (signal[i]+ " ");
			    i++;
			}
			out.println (";");
			// Ending the token loop lets the finally block close this socket, so a client gets one
			// signal per connection.
			break;
		    }
		}
		} catch (IOException e) {
		    System.err.println (e);
		} finally {
		s1.close();
		}
	    }
	}
	catch (IOException e) {
	    System.err.println (e);
	}
    }
}
