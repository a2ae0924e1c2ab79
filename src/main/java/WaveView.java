import java.awt.event.ActionListener;
import javax.swing.JPanel;

// SKELETON: to be written (issue 4)
class WaveView extends JPanel {
  static boolean autoSelectionPlay = false;
  int autoXgrid = 0;
  public int plotRegionStart = 0;
  public int plotRegionLength = 0;

  WaveView( String name ) { setName( name ); }
  void setWave( Wave w ) { }
  void setYRange( int min, int max ) { }
  void setYGrid( double[] grid ) { }
  void setXGrid( int[] borders, String[] labels ) { }
  void resetXGrid() { }
  void resetXSelection() { }
  void activateZoomFactor( int zoom ) { }
  void movePosition( double fraction ) { }
  float getSelectionStartTime() { return 0; }
  float getSelectionEndTime() { return 0; }
  void setSelectionTime( float start, float end ) { }
  void addMenuSeparator() { }
  void addMenuItem( String text, ActionListener listener ) { }
}
