// GeneralDialog: the modal yes/no question of SpdcShow, optionally with a check box.
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * A modal dialog showing a message, which may hold "\n", with the buttons "Yes" and "No". The
 * caller shows it with setVisible(true), which returns when it is answered.
 */
class GeneralDialog extends JDialog implements ActionListener {
  private boolean result = false;
  private JCheckBox checkbox = null;

  GeneralDialog( Frame owner, String message ) {
    this( owner, message, null );
  }

  /**
   * With a checkboxText, the dialog also shows a check box with this text.
   */
  GeneralDialog( Frame owner, String message, String checkboxText ) {
    super( owner, true );

    JTextArea text = new JTextArea( message );
    text.setEditable( false );
    text.setFocusable( false );
    text.setOpaque( false );
    text.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
    getContentPane().add( text, BorderLayout.NORTH );

    if( checkboxText != null ) {
      checkbox = new JCheckBox( checkboxText );
      getContentPane().add( checkbox, BorderLayout.CENTER );
    }

    JPanel buttons = new JPanel();
    JButton yes = new JButton( "Yes" );
    JButton no = new JButton( "No" );
    yes.addActionListener( this );
    no.addActionListener( this );
    buttons.add( yes );
    buttons.add( no );
    getContentPane().add( buttons, BorderLayout.SOUTH );

    getRootPane().setDefaultButton( yes );
    pack();
    setLocationRelativeTo( owner );
  }

  public void actionPerformed( ActionEvent e ) {
    result = "Yes".equals( e.getActionCommand() );
    dispose();
  }

  /**
   * True if the answer was yes; closing the dialog counts as no.
   */
  boolean getResult() {
    return result;
  }

  /**
   * The state of the check box, false without one.
   */
  boolean getCheckboxResult() {
    return checkbox != null && checkbox.isSelected();
  }
}
