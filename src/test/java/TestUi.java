import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: starts the viewer as a user does and answers its modal dialogs.
 */
class TestUi {

    /** Starts SpdcShow.main with these arguments and returns its open window. */
    static SpdcShow start( String... args ) throws Exception {
        SpdcShow.main( args );
        for( Frame f : Frame.getFrames() )
            if( f instanceof SpdcShow && f.isDisplayable() )
                return (SpdcShow) f;
        throw new AssertionError( "no SpdcShow window" );
    }

    /**
     * Starts a thread that answers every modal dialog showing until the thread is interrupted:
     * it ticks the dialog's check box where tick is set, then clicks the button labelled
     * button, and adds the dialog's texts to seen.
     */
    static Thread answer( String button, boolean tick, List<String> seen ) {
        Thread t = new Thread( () -> {
            try {
                while( true ) {
                    for( Window w : Window.getWindows() )
                        if( w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal() ) {
                            Thread.sleep( 300 ); // hidden before its modal loop runs, a dialog would block for good
                            if( !w.isShowing() )
                                continue;
                            List<Component> all = new Vector<>();
                            collect( w, all );
                            StringBuilder text = new StringBuilder();
                            for( Component c : all ) {
                                if( c instanceof JLabel )
                                    text.append( ((JLabel) c).getText() ).append( '\n' );
                                if( c instanceof JTextComponent )
                                    text.append( ((JTextComponent) c).getText() ).append( '\n' );
                            }
                            seen.add( text.toString() );
                            for( Component c : all )
                                if( c instanceof JCheckBox && tick )
                                    SwingUtilities.invokeAndWait( ((JCheckBox) c)::doClick );
                            for( Component c : all )
                                if( c instanceof AbstractButton && button.equals( ((AbstractButton) c).getText() ) )
                                    SwingUtilities.invokeAndWait( ((AbstractButton) c)::doClick );
                        }
                    Thread.sleep( 50 );
                }
            } catch( InterruptedException e ) {
                // stopped by the test
            } catch( Exception e ) {
                throw new RuntimeException( e );
            }
        } );
        t.setDaemon( true );
        t.start();
        return t;
    }

    private static void collect( Container c, List<Component> all ) {
        for( Component child : c.getComponents() ) {
            all.add( child );
            if( child instanceof Container )
                collect( (Container) child, all );
        }
    }
}
