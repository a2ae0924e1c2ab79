import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.JFrame;

// SKELETON: to be written (issue 4)
class LexButtons extends JFrame {
  LexButtons( Vector lexicon, ActionListener listener ) { }
}
