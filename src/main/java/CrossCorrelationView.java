// CrossCorrelationView: the window of the popup item "calculate correlation".
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Correlates one channel with each other channel over lags of up to maxLagTime seconds both ways,
 * draws the curves and names each curve's best lag.
 */
class CrossCorrelationView extends JFrame {
  static final double maxLagTime = 0.02;

  private static final Color[] colors = { Color.blue, Color.red, Color.green.darker(), Color.magenta,
                                          Color.orange.darker(), Color.cyan.darker(), Color.black };

  private final SpdcObject spdc;
  private final int channel;
  private final int maxLag;

  // curves[i] is the correlation of channel i at lags -maxLag to maxLag, null for the channel itself
  private double[][] curves;

  private final JTextArea results;

  CrossCorrelationView( SpdcObject spdc, int channel ) {
    super( "correlation with " + spdc.channelName[channel] );

    this.spdc = spdc;
    this.channel = channel;
    maxLag = (int) (SpdcObject.sampleRate * maxLagTime);
    curves = new double[spdc.numChannel][];

    setDefaultCloseOperation( DISPOSE_ON_CLOSE );

    JPanel plot = new JPanel() {
      protected void paintComponent( Graphics g ) {
        super.paintComponent( g );
        drawCurves( g, getWidth(), getHeight() );
      }
    };
    plot.setBackground( Color.white );
    plot.setPreferredSize( new Dimension( 550, 250 ) );
    getContentPane().add( plot, BorderLayout.CENTER );

    results = new JTextArea( Math.max( 1, spdc.numChannel - 1 ), 40 );
    results.setEditable( false );
    getContentPane().add( results, BorderLayout.SOUTH );
  }

  /**
   * Computes the curves and shows the best lag of each, in samples and ms. A positive lag means
   * the other channel is later.
   */
  void processWaves() {
    short[] x = spdc.getSignal( channel );
    String text = "";

    for( int c = 0; c < spdc.numChannel; c++ ) {
      if( c == channel )
        continue;

      curves[c] = correlate( x, spdc.getSignal( c ) );

      int best = 0;

      for( int k = 1; k < curves[c].length; k++ )
        if( curves[c][k] > curves[c][best] )
          best = k;

      int lag = best - maxLag;

      if( text.length() > 0 )
        text += "\n";

      text += spdc.channelName[c] + ": best lag " + lag + " samples = "
              + Pretty.pretty( lag / SpdcObject.sampleRate * 1000.0 ) + " ms (r = "
              + Pretty.pretty( curves[c][best] ) + ")";
    }

    results.setText( text );
    repaint();
  }

  /**
   * r[k + maxLag] = sum x[i] y[i + k] / sqrt( sum x^2 * sum y^2 ) for k from -maxLag to maxLag.
   */
  private double[] correlate( short[] x, short[] y ) {
    double[] r = new double[2 * maxLag + 1];
    double norm = Math.sqrt( energy( x ) * energy( y ) );

    if( norm == 0 )
      return r;

    for( int k = -maxLag; k <= maxLag; k++ ) {
      double sum = 0;
      int end = Math.min( x.length, y.length - k );

      for( int i = Math.max( 0, -k ); i < end; i++ )
        sum += x[i] * y[i + k];

      r[k + maxLag] = sum / norm;
    }

    return r;
  }

  private static double energy( short[] s ) {
    double e = 0;

    for( int i = 0; i < s.length; i++ )
      e += (double) s[i] * s[i];

    return e;
  }

  /**
   * Lags from -maxLag (left) to maxLag (right), correlations from -1 (bottom) to 1 (top).
   */
  private void drawCurves( Graphics g, int w, int h ) {
    g.setColor( Color.lightGray );
    g.drawLine( 0, h / 2, w, h / 2 );
    g.drawLine( w / 2, 0, w / 2, h );

    int line = 0;

    for( int c = 0; c < curves.length; c++ ) {
      if( curves[c] == null )
        continue;

      g.setColor( colors[line % colors.length] );
      g.drawString( spdc.channelName[c], 5, 15 + 15 * line++ );

      int n = curves[c].length;

      for( int k = 1; k < n; k++ )
        g.drawLine( (k - 1) * (w - 1) / (n - 1), (int) ((1 - curves[c][k - 1]) * (h - 1) / 2),
                    k * (w - 1) / (n - 1), (int) ((1 - curves[c][k]) * (h - 1) / 2) );
    }
  }
}
