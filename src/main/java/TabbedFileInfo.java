// TabbedFileInfo: the window of the "info" button, one tab per channel of the loaded file.
import java.awt.BorderLayout;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * Shows per channel its file name, sample rate, sample count, duration and transcription.
 */
class TabbedFileInfo extends JFrame {
  private final JTabbedPane tabs = new JTabbedPane();

  TabbedFileInfo( SpdcObject spdc ) {
    super( "File Info" );

    getContentPane().add( tabs, BorderLayout.CENTER );
    updateInfo( spdc );
  }

  /**
   * Replaces the tabs by those of this file.
   */
  void updateInfo( SpdcObject spdc ) {
    tabs.removeAll();

    for( int i = 0; i < spdc.numChannel; i++ ) {
      Wave w = spdc.wave[i];

      String text = "file: \t" + w.fileName;
      text += "\nsample rate: \t" + SpdcObject.sampleRate + " Hz";
      text += "\nsamples: \t" + w.samples.length;
      text += "\nduration: \t" + Pretty.pretty( w.samples.length / SpdcObject.sampleRate ) + " s";
      text += "\ntranscription: \t" + (w.transcription == null ? "" : w.transcription);

      JTextArea area = new JTextArea( text );
      area.setEditable( false );
      tabs.addTab( spdc.channelName[i], area );
    }
  }
}
