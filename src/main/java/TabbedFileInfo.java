import javax.swing.JFrame;

// SKELETON: to be written (issue 4)
class TabbedFileInfo extends JFrame {
  TabbedFileInfo( SpdcObject spdc ) { }
  void updateInfo( SpdcObject spdc ) { }
}
