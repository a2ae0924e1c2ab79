// LexButtons: the window of lexicon buttons (option -l) for transcribe mode.
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JFrame;

/**
 * One button per lexicon line, in columns of at most 20 buttons. A button's action command is
 * "lex_" plus its line, which SpdcShow inserts into the transcription pane.
 */
class LexButtons extends JFrame {
  LexButtons( Vector lexicon, ActionListener listener ) {
    super( "Lexicon" );

    getContentPane().setLayout( new GridLayout( 0, Math.max( 1, (lexicon.size() + 19) / 20 ) ) );

    for( int i = 0; i < lexicon.size(); i++ ) {
      String word = (String) lexicon.get( i );
      JButton b = new JButton( word );
      b.setActionCommand( "lex_" + word );
      b.addActionListener( listener );
      getContentPane().add( b );
    }
  }
}
