// WaveView: the wave view of one channel in the SpdcShow window.
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Shows the samples of one channel in its plot region, with grid lines, label borders and a
 * selection made by dragging the mouse. The right button opens a popup menu.
 */
class WaveView extends JPanel {
  /**
   * When set, a selection is played as soon as the mouse button is released.
   */
  static boolean autoSelectionPlay = false;

  /**
   * A vertical grid line every autoXgrid samples, none if 0.
   */
  int autoXgrid = 0;

  /**
   * The samples shown: plotRegionLength samples from plotRegionStart.
   */
  public int plotRegionStart = 0;
  public int plotRegionLength = 0;

  private Wave wave = null;
  private int yMin = -1;
  private int yMax = 1;
  private double[] yGrid = new double[0];
  private int[] xBorders = null;
  private String[] xLabels = null;
  private int zoom = 1;
  private double position = 0.0;

  // the selection in samples, from selStart up to (not including) selEnd
  private int selStart = 0;
  private int selEnd = 0;
  private int selAnchor = 0;

  private final JPopupMenu popup = new JPopupMenu();

  /**
   * The name is the channel name, by which SpdcShow finds the channel of a focused view.
   */
  WaveView( String name ) {
    setName( name );
    setBackground( Color.white );
    setFocusable( true );

    JMenuItem item = new JMenuItem( "zero selection" );
    item.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        zeroSelection();
      }
    } );
    popup.add( item );
    setComponentPopupMenu( popup );

    MouseAdapter mouse = new MouseAdapter() {
      public void mousePressed( MouseEvent e ) {
        requestFocusInWindow();

        // the right button opens the popup menu
        if( SwingUtilities.isRightMouseButton( e ) )
          return;

        selAnchor = sampleAt( e.getX() );
        selStart = selAnchor;
        selEnd = selAnchor;
        repaint();
      }

      public void mouseDragged( MouseEvent e ) {
        if( SwingUtilities.isRightMouseButton( e ) )
          return;

        int s = sampleAt( e.getX() );
        selStart = Math.min( selAnchor, s );
        selEnd = Math.max( selAnchor, s );
        repaint();
      }

      public void mouseReleased( MouseEvent e ) {
        if( autoSelectionPlay && !SwingUtilities.isRightMouseButton( e ) && selEnd > selStart ) {
          final short[] samples = wave.samples;
          final int start = selStart;
          final int end = selEnd;

          // play outside the event thread, so the window stays responsive
          new Thread( new Runnable() {
            public void run() {
              SpdcObject.play( samples, start, end );
            }
          } ).start();
        }
      }
    };
    addMouseListener( mouse );
    addMouseMotionListener( mouse );
  }

  /**
   * Shows this wave, keeping the zoom and position.
   */
  void setWave( Wave w ) {
    wave = w;
    updateRegion();
    repaint();
  }

  /**
   * The amplitudes at the bottom and top of the view.
   */
  void setYRange( int min, int max ) {
    yMin = min;
    yMax = max;
    repaint();
  }

  /**
   * Horizontal grid lines at these amplitudes.
   */
  void setYGrid( double[] grid ) {
    yGrid = grid;
  }

  /**
   * Labelled vertical lines at these sample positions.
   */
  void setXGrid( int[] borders, String[] labels ) {
    xBorders = borders;
    xLabels = labels;
    repaint();
  }

  void resetXGrid() {
    xBorders = null;
    xLabels = null;
  }

  void resetXSelection() {
    selStart = 0;
    selEnd = 0;
  }

  /**
   * Shows 1/zoom of the wave, 1 being all of it.
   */
  void activateZoomFactor( int zoom ) {
    this.zoom = zoom;
    updateRegion();
    repaint();
  }

  /**
   * Moves the start of the plot region to this fraction of the wave.
   */
  void movePosition( double fraction ) {
    position = fraction;
    updateRegion();
    repaint();
  }

  float getSelectionStartTime() {
    return selStart / SpdcObject.sampleRate;
  }

  float getSelectionEndTime() {
    return selEnd / SpdcObject.sampleRate;
  }

  /**
   * Selects the samples between these times in seconds.
   */
  void setSelectionTime( float start, float end ) {
    selStart = Math.round( start * SpdcObject.sampleRate );
    selEnd = Math.round( end * SpdcObject.sampleRate );
    repaint();
  }

  void addMenuSeparator() {
    popup.addSeparator();
  }

  /**
   * Appends a popup item whose action command is its text.
   */
  void addMenuItem( String text, ActionListener listener ) {
    JMenuItem item = new JMenuItem( text );
    item.setActionCommand( text );
    item.addActionListener( listener );
    popup.add( item );
  }

  /**
   * Sets the selected samples to 0 and marks the wave as changed.
   */
  private void zeroSelection() {
    short[] samples = wave.samples;
    int end = Math.min( selEnd, samples.length );

    if( selStart >= end )
      return;

    for( int i = selStart; i < end; i++ )
      samples[i] = 0;

    wave.samplesHaveChanged = true;
    repaint();
  }

  private int waveLength() {
    return wave == null ? 0 : wave.samples.length;
  }

  /**
   * Sets the plot region from the zoom and the position, keeping it inside the wave.
   */
  private void updateRegion() {
    int n = waveLength();

    plotRegionLength = n / zoom;
    plotRegionStart = (int) (position * n);

    if( plotRegionStart > n - plotRegionLength )
      plotRegionStart = n - plotRegionLength;
  }

  /**
   * The sample at pixel column x, inside the wave.
   */
  private int sampleAt( int x ) {
    int s = plotRegionStart + (int) ((long) x * plotRegionLength / Math.max( 1, getWidth() ));

    return Math.max( 0, Math.min( s, waveLength() ) );
  }

  private int xOf( int sample ) {
    return (int) ((long) (sample - plotRegionStart) * getWidth() / Math.max( 1, plotRegionLength ));
  }

  private int yOf( double value ) {
    int h = getHeight() - 1;
    double range = yMax - yMin;

    if( range <= 0 )
      return h / 2;

    return (int) ((yMax - value) * h / range);
  }

  protected void paintComponent( Graphics g ) {
    super.paintComponent( g );

    int w = getWidth();
    int h = getHeight();
    int end = plotRegionStart + plotRegionLength;

    // selection
    if( selEnd > selStart && selEnd > plotRegionStart && selStart < end ) {
      int x0 = Math.max( 0, xOf( selStart ) );
      int x1 = Math.min( w, xOf( selEnd ) );

      g.setColor( new Color( 255, 230, 150 ) );
      g.fillRect( x0, 0, Math.max( 1, x1 - x0 ), h );
    }

    // automatic x grid, left out where the lines would crowd
    if( autoXgrid > 0 && plotRegionLength > 0 && (long) autoXgrid * w / plotRegionLength >= 4 ) {
      g.setColor( new Color( 225, 225, 225 ) );

      for( int s = (plotRegionStart + autoXgrid - 1) / autoXgrid * autoXgrid; s < end; s += autoXgrid )
        g.drawLine( xOf( s ), 0, xOf( s ), h );
    }

    // y grid
    g.setColor( Color.lightGray );

    for( int i = 0; i < yGrid.length; i++ )
      g.drawLine( 0, yOf( yGrid[i] ), w, yOf( yGrid[i] ) );

    // samples: per pixel column a line from the minimum to the maximum
    if( plotRegionLength > 0 ) {
      short[] samples = wave.samples;
      int prevY = yOf( samples[plotRegionStart] );

      g.setColor( Color.blue.darker() );

      for( int x = 0; x < w; x++ ) {
        int s0 = plotRegionStart + (int) ((long) x * plotRegionLength / w);
        int s1 = plotRegionStart + (int) ((long) (x + 1) * plotRegionLength / w);

        if( s1 <= s0 )
          s1 = s0 + 1;

        if( s1 > end )
          s1 = end;

        if( s0 >= s1 )
          break;

        int min = samples[s0];
        int max = samples[s0];

        for( int i = s0 + 1; i < s1; i++ ) {
          min = Math.min( min, samples[i] );
          max = Math.max( max, samples[i] );
        }

        int yTop = Math.min( prevY, yOf( max ) );
        int yBottom = Math.max( prevY, yOf( min ) );

        g.drawLine( x, yTop, x, yBottom );
        prevY = yOf( samples[s1 - 1] );
      }
    }

    // label borders
    if( xBorders != null ) {
      g.setColor( Color.red.darker() );

      for( int i = 0; i < xBorders.length; i++ ) {
        if( xBorders[i] < plotRegionStart || xBorders[i] > end )
          continue;

        int x = xOf( xBorders[i] );
        g.drawLine( x, 0, x, h );

        if( xLabels != null && i < xLabels.length && xLabels[i] != null )
          g.drawString( xLabels[i], x + 2, 12 );
      }
    }
  }
}
