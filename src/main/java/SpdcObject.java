import java.util.Vector;

// SKELETON: to be written (issue 3)
class SpdcObject {
  static float sampleRate = 16000.0f;
  int numChannel = 0;
  String[] channelName = new String[0];
  Wave[] wave = new Wave[0];

  SpdcObject( String name, String firstFileName ) { }
  void setChannelNames( String[] names ) { }
  void readWaveMultiFiles( String[] names, Vector internalWaves ) throws Exception { }
  void readWaveMultiFiles( String name ) throws Exception { }
  void readMultiWave( String name ) throws Exception { }
  String guessLabelFile() { return null; }
  void readSpdcLabelFile( String fileName ) throws Exception { }
  void setTranscriptions( Mlf mlf ) { }
  String infoText() { return ""; }
  short getGlobalMax() { return 0; }
  short getGlobalMin() { return 0; }
  double duration() { return 0; }
  short[] getSignal( int channel ) { return wave[channel].samples; }
  int getChannelIndex( String name ) { return -1; }
  void playChannel( int channel ) { }
  void playChannel( int channel, int startSample, int endSample ) { }
}
