import java.awt.Frame;
import javax.swing.JDialog;

// SKELETON: to be written (issue 4)
class GeneralDialog extends JDialog {
  GeneralDialog( Frame owner, String message ) { super( owner, true ); }
  GeneralDialog( Frame owner, String message, String checkboxText ) { super( owner, true ); }
  boolean getResult() { return false; }
  boolean getCheckboxResult() { return false; }
}
