import java.util.Vector;

// SKELETON: to be written (issue 3)
class Wave {
  String name = "UNK";
  String fileName = null;
  String channelName = null;
  String transcription = null;
  MlfEntry mE = null;
  boolean samplesHaveChanged = false;
  short[] samples = new short[0];

  static void setDefaultByteOrderMotorola( boolean motorola ) { }
  Wave() { }
  Wave( Vector samples ) { }
  Wave( String fileName ) throws Exception { }
  void setName( String name ) { this.name = name; }
  String getName() { return name; }
  boolean isReadOnly() { return true; }
  void undoAll() { }
  void saveSamples() throws Exception { }
  int[] getLabelBorders() { return new int[0]; }
  String[] getLabelsForBorders() { return new String[0]; }
}
