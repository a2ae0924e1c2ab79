import javax.swing.JFrame;

// SKELETON: to be written (issue 4)
class CrossCorrelationView extends JFrame {
  CrossCorrelationView( SpdcObject spdc, int channel ) { }
  void processWaves() { }
}
