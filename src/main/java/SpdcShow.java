/*
 * A Swing viewer that shows a group of audio channels, one per row, with play buttons, zoom and
 * position sliders, and an editable transcription area holding one line per channel. main turns
 * the options into static settings and a file list, loads an optional MLF, and calls setUp to read
 * the channels at posFileList into the shared static spdc before the frame is built. Moving
 * through the list works by setting posFileList and the list selection: WaveFileList.valueChanged
 * then calls activateNewFile, which runs setUp again and refills the views and text panes. Before
 * a switch or exit, checkChanges saves edited samples and, in transcribe mode, writes each
 * transcription line back into the MLF entry of the matching file.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Caret;

/**
 *  spdc show main classes
 */

public class SpdcShow extends JFrame implements  ActionListener, FocusListener {
    /**
     * Compared as a string with the running java.version in main; a lower value brings up a dialog
     * that can end the program.
     */
    static final String requiredJavaVersion = "1.3.0";

    /**
     * Shown in the frame title, the startup line, the version menu entry and the help output.
     */
    static final String version = "2.62";

    // constants indicating menu selections
    static final String extendSelection = "extend selection";
    /**
     * Each wave view gets these labels followed by a space and its channel index, e.g. "calculate
     * correlation 2"; actionPerformed matches the prefix and reads the number after the last
     * space.
     */
    static final String calcCorrelation = "calculate correlation";

    /**
     * Separator written after the channel name on each transcription line; checkMlfChange strips
     * everything up to and including its first occurrence before storing the line.
     */
    static final String endChannelLabel = ") ";

    /**
     * Suffix added to the MLF file name for the periodic autosave copy, so the MLF file itself is
     * only written by an explicit save.
     */
    static final String mlfAutoSaveMarker = "_as";

    /**
     * Placeholder list entry: main fills the list with four of them when started without
     * arguments, and WaveFileList.append replaces the first remaining one with a real file name.
     */
    static final String emptyWaveName = "LEER";

    /**
     * Range and start value of the zoom slider; ZOOM_MAX also divides the position slider value,
     * so position 15 becomes 0.5.
     */
    static final int ZOOM_INIT = 15;
    static final int ZOOM_MIN = 1;
    static final int ZOOM_MAX = 30;

    // transcription mode
    static boolean transcribeMode = false;

    // autosaving of audio data
    static boolean audioAutoSave = false;

    // periodic autosaving of mlf data to an alternative file name
    static boolean mlfAutoSave = false;

	/**
	 * With more channels than this, channel names are written before each transcription line even
	 * when every channel is transcribed.
	 */
	static int minShowChannelNumber = 4;
	/**
	 * The MLF autosave copy is written whenever the unsaved change count reaches a multiple of
	 * this, e.g. after 8, 16 and 24 changes.
	 */
	static int mlfAutoSaveCount = 8;

	static int verbose = 0;

	/**
	 * Frame size; xsize also serves as the x position of the file list and lexicon windows.
	 */
	static int xsize = 800;
	static int ysize = 550;
    static int xstart = 10;
    static int ystart = 50;

    /**
     * Preferred size of each wave view; the height is recomputed in createComponents when the wave
     * pane already has a height.
     */
    static int waveViewXsize = 2000;
    static int waveViewYsize = 110;

    static int sliderXsize = 100;
    static int sliderYsize = 10;

    /**
     * Share of the signal range added above and below the y range, e.g. min -1000 and max 1000
     * give a range of 2000 and a view of -1100 to 1100.
     */
    static double viewFactor = 0.05;

	/**
	 * Data of the current file group, replaced by every setUp call; createComponents sizes its
	 * views from the channel count found here at that time.
	 */
	static SpdcObject spdc;

	/**
	 * Input file names in order; the same Vector is handed to WaveFileList, so appending there
	 * grows this list as well.
	 */
	static Vector inFileList = new Vector();
	/**
	 * Index of the first list entry of the group being shown; with mainNumChannel above zero,
	 * channel i is read from entry posFileList + i.
	 */
	static int posFileList = 0;

	/**
	 * Built by setUp: an optional "*" for unsaved MLF changes, the list position, the data info
	 * and the y range.
	 */
	static String infoText = "";

	static boolean multiFiles = false;

    static Mlf mlf = null;

    /**
     * Shared y range of all views, widened by viewFactor and clamped to the short range in setUp.
     */
    static short wMax = 0;
    static short wMin = 0;

    /**
     * Zero means a single list entry holds all channels; above zero, each channel is its own list
     * entry and fileListInc equals this count, so prev and next jump by whole groups.
     */
    static int mainNumChannel = 0;
    static int fileListInc   = 1;

    /**
     * Assigned to each new SpdcObject in setUp.
     */
    static float defaultSampleRate = 16000.0f;

	private static JFrame frame;

    // internal (virtual) waves
    static Vector internalWaves = new Vector();

    /**
     * One view per channel; the index matches spdc.wave and the line of that channel in the
     * transcription area.
     */
    WaveView[] ch;

	JLabel label;
    JTextArea tInfo;
    JTextArea tFileInfo;
    /**
     * One line per channel, laid out by fillTextPanes; edits are written back to the MLF by
     * checkMlfChange.
     */
    JTextArea transTextArea;
    Caret transTextCaret;
    JSlider zoomSlider;
    JSlider positionSlider;

    JPanel wavePane;

    /**
     * Created by createFileList after createComponents; addInternalWave, the file commands and
     * activateNewFile use it, so it has to exist before any of them runs.
     */
    WaveFileList fileList = null;
    File fileOpenDirectory = null;

    TabbedFileInfo fileInfo = null;

    boolean showFileList = false;
    boolean showFileInfo = false;

    /**
     * Set by the document listener on any insert or remove, including the setText in
     * fillTextPanes, which clears it again afterwards.
     */
    boolean transcriptionChanged = false;

    int activeChannel = 0;

    public SpdcShow() {
        super("FB multi channel viewer " + version);

        new ExternServer(this);
    }

    /**
     * returns the actual sample buffer
     * @return signal array
     */

    public short[] getSignal() {
        // Samples of channel 0 of the group now loaded.
        return spdc.getSignal( 0 );
    }

    /**
     * add an internal wave (i.e. not saved to disk) to the scope
     * @param w internal wave
     */

    public void addInternalWave( Wave w ) {
        // Named "#" plus the count before it is added, so the first is "#0" and the next "#1"; the
        // vector is passed to readWaveMultiFiles in setUp, and the name goes through
        // fileList.append, which may fill a placeholder and reload.
        w.setName( "#" + internalWaves.size() );
        internalWaves.add( w );

        fileList.append( w.getName() );
    }

    /**
     * checkChanges runs first so that transcription edits are already in the MLF when its unsaved
     * count is checked; exit is false for the save menu command and true for exit and window
     * closing.
     */
    void cleanup( boolean exit ) {

        // (1) save sample data
        checkChanges();

        // (2) ask for saving mlf data
        if( mlf != null && mlf.unsavedChangesCount() > 0 ) {
            String message = "Saving MLF " + mlf.mlfFileName + "?";
            GeneralDialog dialog = new GeneralDialog( this, message );

            dialog.setVisible( true );

            if( dialog.getResult())
                mlf.save();
        }

        if( exit )
            System.exit( 0 );
    }

    /**
     *  this method defines the GUI components
     *  of this window
     * @return left side main frame
     */
    
    public Component createComponents() {

        // wave panes, one row per channel
        wavePane = new JPanel();
        // GridLayout with one column, so each channel gets one row of equal height.
        wavePane.setLayout( new GridLayout( spdc.numChannel, 1 ) );

        ch = new WaveView[spdc.numChannel];

        // define WaveView components
        // and set the individual parameters
        
        for (int i = 0; i < spdc.numChannel; i++) {
            // focusGained maps the name of the focused component back to a channel index with
            // spdc.getChannelIndex.
            ch[i] = new WaveView( spdc.channelName[i] );
            ch[i].setPreferredSize( new Dimension( waveViewXsize, waveViewYsize ) );
            ch[i].addFocusListener( this );

            // A single horizontal grid line at the zero level.
            double[] yg = {0.0};

            ch[i].setYGrid( yg );

            // A tenth of the sample rate, e.g. 1600 at 16000 Hz.
            ch[i].autoXgrid = (int) (spdc.sampleRate / 10.0f);

            ch[i].addMenuSeparator();
            ch[i].addMenuItem( extendSelection + " " + i, this );
            ch[i].addMenuItem( calcCorrelation + " " + i, this );

            wavePane.add( ch[i] );
        }
        
        // Needs the views created above and the y range computed by setUp.
        fillWaveView();

        // channel labels panel
        Font labelFont = new Font( "SansSerif", Font.PLAIN, 24 );

        JPanel labelPane = new JPanel();
        labelPane.setLayout( new GridLayout ( spdc.numChannel, 1 ) );

        JLabel label;

        for (int i = 0; i < spdc.numChannel; i++) {
            label = new JLabel( spdc.channelName[i] );
            label.setFont( labelFont );

            labelPane.add( label );
        }

        // channel buttons panel
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout( new GridLayout ( spdc.numChannel, 1 ) );

        JButton button;

        // GridLayout ignores the column count when rows are set, so the 2 * numChannel buttons in
        // numChannel rows are laid out two per row, next to the matching channel.
        for (int i = 0; i < spdc.numChannel; i++) {
            button = new JButton( "play all" );
            buttonPane.add( button );
            button.addActionListener( this );
            // Both commands have a 9 character prefix including the space, which actionPerformed
            // cuts off with substring(9).
            button.setActionCommand( "play_all " + i );

            button = new JButton( "play win" );
            buttonPane.add( button );
            button.addActionListener( this );
            button.setActionCommand( "play_win " + i );
        }

        // +++++++++++++++++++++++++++++++++++++++++++++
        // control frame
        // +++++++++++++++++++++++++++++++++++++++++++++

        JPanel controlFrame = new JPanel();
        
        controlFrame.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        controlFrame.setLayout( gridbag );
        // The one constraints object is changed between components; setConstraints keeps a copy,
        // so each component holds the values set before its own call.
        c.fill = GridBagConstraints.BOTH;
        
        tFileInfo = new JTextArea( infoText );
        tFileInfo.setFont( new Font("SansSerif", Font.PLAIN, 12) );
        tFileInfo.setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5) );
        
        // REMAINDER ends the grid row, so the file info text sits alone in the first row.
        c.gridwidth = GridBagConstraints.REMAINDER;

        gridbag.setConstraints( tFileInfo, c );
        controlFrame.add( tFileInfo );

        // transcription text area

        MyDocumentListener dl = new MyDocumentListener();

        transTextArea = new JTextArea();
        transTextArea.setLineWrap( true );
        transTextArea.setWrapStyleWord( true );
        transTextArea.setFont( new Font("SansSerif", Font.PLAIN, 11) );
        transTextArea.setBorder( BorderFactory.createEmptyBorder(0, 0, 0, 0) );
        transTextArea.getDocument().addDocumentListener( dl );

        transTextCaret = transTextArea.getCaret();

        c.gridwidth = GridBagConstraints.REMAINDER;

        gridbag.setConstraints( transTextArea, c );
        controlFrame.add( transTextArea );

        // set the text from the loaded MLF
        fillTextPanes();
        
        // add label pane
        c.weightx = 0.05;
        // Weight 1.0 makes the label, wave and button row take nearly all extra height; the 0.05,
        // 0.90 and 0.02 x weights give most of the width to the waves.
        c.weighty = 1.0;
        
        c.gridwidth = 1;
        gridbag.setConstraints( labelPane, c);

        controlFrame.add( labelPane );

        // add wave pane
        c.weightx = 0.90;
        // The wave pane spans seven grid columns of the row.
        c.gridwidth = 7;
        gridbag.setConstraints( wavePane, c);

        controlFrame.add( wavePane );

        // add button pane
        c.weightx = 0.02;
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints( buttonPane, c);
        
        controlFrame.add( buttonPane );
        
        // buttons
        JButton b = new JButton( "list" );
        b.addActionListener( this );
        b.setActionCommand( "file_list" );

        c.weightx = 0.05;
        // The lower weight stays in place for the buttons, sliders and time info that follow,
        // keeping that bottom row short.
        c.weighty = 0.01;
        c.gridwidth = 1;

        gridbag.setConstraints( b, c );
        controlFrame.add( b );

        b = new JButton( "info" );
        b.addActionListener( this );
        b.setActionCommand( "file_info" );

        c.weightx = 0.05;
        c.gridwidth = 1;

        gridbag.setConstraints( b, c );
        controlFrame.add( b );
        
        b = new JButton( "prev" );
        b.addActionListener( this );
        b.setActionCommand( "prev_file" );

        c.weightx = 0.05;
        c.gridwidth = 1;

        gridbag.setConstraints( b, c );
        controlFrame.add( b );

        b = new JButton( "next" );
        b.addActionListener( this );
        b.setActionCommand( "next_file" );

        c.weightx = 0.05;
        c.gridwidth = 1;

        gridbag.setConstraints( b, c );
        controlFrame.add( b );
        
        // zoom slider
        label = new JLabel( "ZOOM", SwingConstants.CENTER );
        
        label.setAlignmentX( Component.CENTER_ALIGNMENT );

		// Starts at ZOOM_INIT and is set to 1 at the end of this method, which fires
		// SliderListener.
		zoomSlider = new JSlider( SwingConstants.HORIZONTAL, ZOOM_MIN, ZOOM_MAX, ZOOM_INIT );

	    zoomSlider.addChangeListener( new SliderListener() );
        zoomSlider.setMajorTickSpacing( 10 );
        zoomSlider.setMinorTickSpacing( 1 );
        zoomSlider.setPaintTicks(false);
        zoomSlider.setPaintLabels(false);

        zoomSlider.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0) );
        zoomSlider.setPreferredSize( new Dimension( sliderXsize, sliderYsize ));

        // position slider
        JLabel positionLabel = new JLabel( "POSITION", SwingConstants.CENTER );
        
        positionLabel.setAlignmentX( Component.CENTER_ALIGNMENT );

		// Range 1 to 30; PositionSliderListener divides the value by ZOOM_MAX to get a fraction
		// from about 0.03 to 1.0.
		positionSlider = new JSlider( SwingConstants.HORIZONTAL, 1, 30, 1 );

	    positionSlider.addChangeListener( new PositionSliderListener() );
        positionSlider.setMajorTickSpacing( 10 );
        positionSlider.setMinorTickSpacing( 1 );
        positionSlider.setPaintTicks( true );
        positionSlider.setPaintLabels( true );

        positionSlider.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0) );
        positionSlider.setPreferredSize( new Dimension( sliderXsize, sliderYsize ));

        // put zoom slider and position slider in a little vertical box 
        JPanel sliderPanel = new JPanel();
        
        sliderPanel.setLayout( new BoxLayout(sliderPanel, BoxLayout.Y_AXIS));

        sliderPanel.add( label );
        sliderPanel.add( zoomSlider );
		sliderPanel.add( positionLabel );
        sliderPanel.add( positionSlider );

        c.weightx = 0.20;
        c.gridwidth = 2;

        gridbag.setConstraints( sliderPanel, c );

        controlFrame.add( sliderPanel );

        // Placeholder text, replaced by timeInfo below.
        tInfo = new JTextArea( "hallo" );
        tInfo.setFont( new Font("SansSerif", Font.PLAIN, 12) );
        tInfo.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10) );
        
        c.gridwidth = GridBagConstraints.REMAINDER;

        gridbag.setConstraints( tInfo, c );
        controlFrame.add( tInfo );

        // get wave view height after external layout manager; before the first layout the pane
        // has no height and the default stays
        if( wavePane.getSize().height > 0 )
            waveViewYsize = (wavePane.getSize().height - 5)/ spdc.numChannel;
        
        // After the first layout, e.g. a pane height of 335 with 3 channels gives (335 - 5) / 3 =
        // 110 per view.
        for (int i = 0; i < spdc.numChannel; i++)
            ch[i].setPreferredSize( new Dimension( waveViewXsize, waveViewYsize ) );

        tInfo.setText( timeInfo() );

        // The slider starts at 15, so this change fires SliderListener, which applies zoom 1 to
        // every view and updates the time info.
        zoomSlider.setValue( 1 );

        // Info window over the current spdc; activateNewFile refreshes it with updateInfo.
        fileInfo = new TabbedFileInfo( spdc );
        fileInfo.pack();

        return controlFrame;
    }

    /**
     * Same list object as inFileList; placed at x = xsize, y = 0.
     */
    void createFileList() {
        fileList = new WaveFileList( this, inFileList );
        fileList.pack();
        fileList.setLocation( xsize , 0 );
    }

    void setActiveWave() {
        System.out.println( "set active wave view" );
    }

    /**
     * init the two text panes
     */

    void fillTextPanes() {
        // tFileInfo needs the infoText from the latest setUp.
        tFileInfo.setText( infoText );

        String tr = "";

        // Starts true above minShowChannelNumber channels; the loop below sets it for any channel
        // without a transcription and sets showTrans for any channel with one.
        boolean showChannelName = spdc.numChannel > minShowChannelNumber;
        boolean showTrans = transcribeMode;
        int pos = 0;

        // if we have more than minShowChannelNumber channels,
        // show the channel names, too. If at least one channel
        // is untranscribed, show channel names.
        // if all channels remain unnamed, change the channel captions
        // into "CH0", ..., "CH<n>"

        for( int i = 0; i < spdc.numChannel; i++ )
            if( spdc.wave[i].transcription == null )
                showChannelName = true;
            else
                showTrans = true;

        // Without transcribe mode and with no transcription at all, the area stays empty; in
        // transcribe mode every channel writes a line, so line k belongs to channel k.
        if( showTrans ) {
            for( int i = 0; i < spdc.numChannel; i++ ) {
                if( spdc.wave[i].transcription != null || transcribeMode ) {

                    if( i > 0 )
                        tr += "\n";

                    // Wave channel name first, else "CH" plus the index, e.g. "CH0) hello".
                    if( showChannelName ) {
                        if( spdc.wave[i].channelName != null )
                            tr += spdc.wave[i].channelName +  endChannelLabel;
                        else
                            tr += "CH" + i + endChannelLabel;
                    }

                    // In transcribe mode a channel without a transcription still gets its label,
                    // so the user can type after it.
                    if( spdc.wave[i].transcription != null)
                        tr += spdc.wave[i].transcription;

                    // The caret target is the end of channel 0's line. It stays 0 when channel 0
                    // writes no line.
                    if( i == 0 )
                        pos = tr.length();
                }
            }
        }

        // setText fires remove and insert events that set transcriptionChanged; it is cleared
        // after the caret move so a reload does not count as an edit. For "CH0) hello" the caret
        // goes to 10.
        transTextArea.setText( tr );

        // put the cursor to the end of the first channel
        transTextArea.setCaretPosition( pos );
        
        // (re)set the change status
        transcriptionChanged = false;
    }

    /**
     * fill the wave panels 
     */

    void fillWaveView() {
        // All channels share the y range from setUp; only channels with label data (mE not null)
        // get their label borders as x grid, the others keep the grid reset by activateNewFile.
        for (int i = 0; i < spdc.numChannel; i++) {
			ch[i].setWave( spdc.wave[i] );

            ch[i].setYRange( wMin, wMax );

            if( spdc.wave[i].mE != null ) {
                int[] bord = spdc.wave[i].getLabelBorders();
                String[] lab = spdc.wave[i].getLabelsForBorders();

                ch[i].setXGrid( bord, lab );
            }
        }
    }

    /**
     *  set time information text
     * @return return start time, end time and duration
     */
    
    String timeInfo() {
        // Times in seconds from the plot region of channel 0, e.g. start 8000 and length 16000 at
        // 16000 Hz give 0.5, 1.5 and a duration of 1.0.
        double startTime = ch[0].plotRegionStart / spdc.sampleRate;
        double endTime = (ch[0].plotRegionStart + ch[0].plotRegionLength) / spdc.sampleRate;


        String info = "start: \t" + Pretty.pretty( startTime );
        info += "\nend: \t" + Pretty.pretty( endTime );
        info += "\ndur: \t" + Pretty.pretty( endTime - startTime );

        return info;
    }

    /**
     * Samples are handled first; the MLF only in transcribe mode, where main makes sure an Mlf
     * exists.
     */
    public void checkChanges() {
        checkSampleChange();

        if (transcribeMode) {
            checkMlfChange();
        }
    }

    /**
     * A read-only channel is reported and its edits undone; otherwise the user is asked unless
     * auto save is on. A declined or failed save leaves samplesHaveChanged set, so the next check
     * asks again.
     */
    void checkSampleChange() {
        System.out.println("checkSampleChange");

        for (int i = 0; i < spdc.numChannel; i++) {
            if (spdc.wave[i].samplesHaveChanged) {
                if( spdc.wave[i].isReadOnly() ) {
                    String mess = "sorry, ";

                    // A wave named "UNK" is reported by its channel number instead.
                    if( spdc.wave[i].name.equals( "UNK" ))
                        mess += "channel " + i + " is read only, can not save it";
                    else
                        mess += spdc.wave[i].name + " is read only, can not save it";

                    JOptionPane.showMessageDialog( this, mess );

                    spdc.wave[i].undoAll();
                }
                else {
                    // if the auto save feature is not yet activated, ask the user
                    if( !audioAutoSave ) {
                        String message = "Saving " + spdc.wave[i].fileName + "?";

                        GeneralDialog dialog = new GeneralDialog( this, message, "Enable auto save" );

                        dialog.setVisible( true );

                        // Taken even when the save is declined; once set, this and all later
                        // channels are saved without asking.
                        audioAutoSave = dialog.getCheckboxResult();

                        if( !dialog.getResult() )
                            continue;
                    }

                    try {
                        // The flag is cleared only after saveSamples returns; an exception keeps
                        // the channel marked as changed and shows a message.
                        spdc.wave[i].saveSamples();

                        spdc.wave[i].samplesHaveChanged = false;
                    } catch( Exception e) {
                        JOptionPane.showMessageDialog( this, "Exception occured in saveSamples() :" + e );
                    }
                }
            }
        }
    }

    /**
     * save MLF entries, if there is a mlf associated
     * and the text has changed
     */

    public void checkMlfChange() {
        if (transcriptionChanged) {
            System.out.println( "transcriptionChanged = " + transcriptionChanged );
            String text = transTextArea.getText();

            // split drops trailing empty strings, so "a\n\n" gives one line and the second channel
            // gets no update in this pass.
            String[] lines = text.split( "\n" );

            int count = 0;

            while( count < lines.length ) {
                String line = lines[ count ];

                // skip the channel labels (i.e. everything up to ") " )

                int first = line.indexOf( endChannelLabel );

                // Only the first separator is removed, e.g. "CH0) a) b" becomes "a) b"; a line
                // without one is stored as it stands.
                if( first >= 0 )
                    line = line.substring( first + endChannelLabel.length() );

                // Each line is matched to the list entry at posFileList plus its line count, so
                // line k has to belong to channel k. An empty line counts too; empty lines at the
                // end are dropped by split.
                int unsaved = mlf.unsavedChangesCount();
                mlf.updateEntry( (String)inFileList.get( posFileList +  count), line );
                count++;

                // save according to mlfAutoSaveCount
                if( mlf.unsavedChangesCount() > unsaved && mlf.unsavedChangesCount() % mlfAutoSaveCount == 0) {
                    // E.g. the count going from 7 to 8 writes the copy with the "_as" suffix; an
                    // update that does not raise the count never triggers it.
                    System.out.println( "Autosave of mlf file after " + mlf.unsavedChangesCount() + " changes" );
                    mlf.save( mlf.mlfFileName + mlfAutoSaveMarker );
                    // save() clears the count, but the MLF file itself is still unsaved
                    mlf.unsavedChanges = unsaved + 1;
                }

            }

            // Cleared only after every line has been written back.
            transcriptionChanged = false;
        }
    }

    /**
     * Every step works on the fixed ch array and channel count from createComponents; x grids and
     * selections of the old data are cleared before setUp replaces spdc.
     */
    public void activateNewFile() throws Exception {
        SEUtils.logMemStats();
        
        System.gc();

        SEUtils.logMemStats();
		
		for (int i = 0; i < spdc.numChannel; i++) {
		    ch[i].resetXGrid();
		    ch[i].resetXSelection();
		}
	
		// An exception here leaves text panes and views unfilled and reaches the caller;
		// WaveFileList.valueChanged reacts by selecting the previous position.
		setUp();

        fillTextPanes();
        fillWaveView();

        // Selecting the index that is already selected fires no list event, so this does not
        // reload again from valueChanged.
        fileList.updateIndex();
        fileInfo.updateInfo( spdc );

        // Resets the zoom; a change of value makes SliderListener apply it to every view.
        zoomSlider.setValue( 1 );
        tInfo.setText( timeInfo() );
        
        wavePane.revalidate();

        repaint();
    }

    /**
     * In transcribe mode, giving focus to a wave view moves the transcription caret to the end of
     * that channel's line.
     */
    public void focusGained( FocusEvent e) {
        if( transcribeMode ) {
            String name = e.getComponent().getName();

            // An index with no matching line makes getElement throw; the catch below only prints
            // it.
            int index = spdc.getChannelIndex( name );
            if( verbose > 0 )
                System.out.println( "Focus gained: " + index );

            try {
                // The line element's end offset includes the newline (on the last line the
                // document's implicit one), so minus one places the caret at the end of that
                // channel's text. The channel index is used as the line number laid out by
                // fillTextPanes.
                transTextArea.setCaretPosition( transTextArea.getDocument().getDefaultRootElement().getElement( index ).getEndOffset() - 1);
            } catch( Exception ex) {
                System.out.println( "Exception occured in focusGained :" + ex);
            }
        }
    }

    /**
     * Leaving a view needs no action.
     */
    public void focusLost( FocusEvent e) {

    }

    /**
     *  action routine for playing, file selection
     * and other commands
     * @param e action event
     */
    
    public void actionPerformed( ActionEvent e) {
        // Any exception in a command is printed with its stack trace and not shown to the user.
        try {
            String action = e.getActionCommand();

            System.out.println( action );

            if( action.startsWith( "play_all" ) ) {
                // "play_all 2" gives "2", so channel 2 is played in full.
                String s = action.substring( 9 );
                int ind = new Integer( s).intValue();

                spdc.playChannel( ind );
            }
            else
            if( action.startsWith( "play_win" ) ) {
                String s = action.substring( 9 );
                int ind = new Integer( s).intValue();

                // Plays only the part shown in the view: from plotRegionStart to plotRegionStart +
                // plotRegionLength.
                spdc.playChannel( ind, ch[ ind ].plotRegionStart,  ch[ ind ].plotRegionStart + ch[ ind ].plotRegionLength );
            }
            else
            if( action.startsWith( "prev_file" ) ) {
                // Already at the first group: nothing happens and no changes are checked.
                if( posFileList == 0)
                    return;

                // Runs while posFileList still points at the current group, since checkMlfChange
                // maps lines to list entries from that position.
                checkChanges();

                // With a step of 2, position 1 goes to -1 and is clamped to 0.
                posFileList -= fileListInc;

                if( posFileList < 0 )
                    posFileList = 0;

                System.out.println( "prev_file: " + inFileList.get( posFileList ) );

                // Changing the list selection fires WaveFileList.valueChanged, which loads the
                // new position through activateNewFile. This call is what actually switches files.
                fileList.updateIndex();
            }
            else
            if( action.startsWith( "next_file" ) ) {
                // Already at the last full group, e.g. position 4 of 6 files with step 2, nothing
                // happens.
                if( posFileList == inFileList.size() - fileListInc )
                    return;

                checkChanges();

                posFileList += fileListInc;

                // Clamps to the last full group, e.g. 5 files with step 2: 2 + 2 = 4 exceeds 3 and
                // becomes 3.
                if( posFileList > inFileList.size() - fileListInc)
                    posFileList = inFileList.size() - fileListInc;

                System.out.println( "next_file: " + inFileList.get( posFileList ) );

                // posFileList already equals the new selection, so valueChanged loads without
                // running checkChanges a second time.
                fileList.updateIndex();
            }
            else
            if( action.startsWith( "file_list" ) ) {
                System.out.println( "choose from file list" );
                // Each press toggles the window between shown and hidden.
                showFileList = !showFileList;

                fileList.setVisible( showFileList );
            }
            else
            if( action.startsWith( "file_info" ) ) {
                System.out.println( "display infos" );
                showFileInfo = !showFileInfo;

                fileInfo.setVisible( showFileInfo );
            }
            else
            if( action.startsWith( "reset_zoom" ) ) {
                // ZOOM_INIT differs from 1, so from the start-up value this fires SliderListener.
                zoomSlider.setValue( ZOOM_INIT );
            }
            // word has been selected
            else
            if( action.startsWith( "lex_" ) ) {
                // "lex_hello" inserts " hello " at the caret and moves to the next channel;
                // "lex_hello.." inserts " hello " and leaves the caret after it.
                boolean doInc = true;
                String s = action.substring( 4 ); // skip lex_

                // suffix ".." suppresses automatic increment of the label line
                if( s.endsWith("..")) {
                    doInc = false;
                    s = s.substring( 0, s.length() - 2);
                }

                s =  " " + s + " ";

                System.out.println( "insert word <" + s + ">" );
                System.out.println( "getDot = " + transTextCaret.getDot() );

                // Inserted at the caret position, with spaces on both sides so it stays apart from
                // the text around it.
                transTextArea.insert( s, transTextArea.getCaretPosition() );
                
                transcriptionChanged = true;

                if( doInc ) {
                    // Unless ".." was given, the caret moves to the end of the next line, i.e. the
                    // next channel, or to the end of the last line. Any exception here reaches the
                    // outer catch.
                    int lineNumber = transTextArea.getLineOfOffset( transTextArea.getCaretPosition());

                    if( lineNumber < spdc.numChannel ) {
                        System.out.println( "lineNumber = " + lineNumber );

                        if( lineNumber < transTextArea.getLineCount() - 1 )
                            lineNumber++;

                        System.out.println( "lineNumber = " + lineNumber );

                        transTextArea.setCaretPosition( transTextArea.getDocument().getDefaultRootElement().getElement( lineNumber ).getEndOffset() - 1);
                    }
                }
            }
            // calculate a correlation curve
            else
            if( action.startsWith( calcCorrelation )) {
                // "calculate correlation 3" yields " 3", trimmed to 3.
                String s = action.substring( action.lastIndexOf(" "));

                int ind = new Integer( s.trim()).intValue();

                CrossCorrelationView cc = new CrossCorrelationView( spdc, ind );

                cc.setSize( 550, 250 );

                cc.setVisible( true );
                cc.pack();

                // Runs after the window is shown and packed.
                cc.processWaves();
            } 
            // get the boundaries of the active view and apply them to all
            // other views
            else
            if( action.startsWith( extendSelection )) {
                String s = action.substring( action.lastIndexOf(" "));

                int ind = new Integer( s.trim()).intValue();

                // The selection of the view that sent the command is copied as times to every
                // other view.
                float start = ch[ ind ].getSelectionStartTime();
                float end = ch[ ind ].getSelectionEndTime();

                System.out.println( "extend the selection [" + start + ", " + end + "] from view " + ind + " to all views" );

                for( int i = 0; i < spdc.numChannel; i++ ) {
                    if( i == ind )
                        continue;

                    ch[ i ].setSelectionTime( start, end );
                }

                repaint();
            }
            else
            if("F_Open".equals(e.getActionCommand())) {
                // Several files can be picked; each goes through fileList.append, which fills
                // placeholders first and otherwise adds at the end of the list.
                JFileChooser fc = new JFileChooser();
                fc.setMultiSelectionEnabled( true );
                fc.setCurrentDirectory( fileOpenDirectory );

                int returnVal = fc.showDialog( this, null );

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File[] files = fc.getSelectedFiles();

                    if( files != null ) {
                        // The chosen directory is kept so the next file dialog opens there.
                        for( int i = 0; i < files.length; i++ )
                            fileList.append( files[ i ].getAbsolutePath() );

                        fileOpenDirectory = fc.getCurrentDirectory();
                        return;
                    }

                    JOptionPane.showMessageDialog( this, "No file was chosen." );
                }
            }
            else
            if("F_Save".equals(e.getActionCommand())) {
                // Runs the same save prompts as exit but keeps the program running.
                cleanup( false );
            }
            else
            if("F_Exit".equals(e.getActionCommand())) {
                cleanup( true );
            }
            else
            if("H_Version".equals(e.getActionCommand())) {
                JOptionPane.showMessageDialog( this, "Current version: " + version );
            }
            else
            if("H_About".equals(e.getActionCommand())) {
                JOptionPane.showMessageDialog( this, "Multi channel viewer");
            }
            else
            if("M_Save".equals(e.getActionCommand())) {
                // Saves only when the MLF counts unsaved changes, otherwise says so.
                if( mlf == null ) {
                    JOptionPane.showMessageDialog( this, "No MLF loaded" );
                    return;
                }

                if( mlf.unsavedChangesCount() > 0 )
                    mlf.save();
                else
                    JOptionPane.showMessageDialog( this, "MLF unchanged, no save necessary" );
            }
            else
            if("M_Info".equals(e.getActionCommand())) {
                String message;

                if( mlf == null )
                    message = "No MLF loaded";
                else
                    message = "current MLF:\n" + mlf.infoText();

                JOptionPane.showMessageDialog( this, message );
            }
            else
            if("M_Open".equals(e.getActionCommand())) {
                // An existing file is read with no options; a missing one becomes an empty Mlf
                // with that name, so a later save creates it.
                JFileChooser fc = new JFileChooser();
                fc.setCurrentDirectory( fileOpenDirectory );

                int returnVal = fc.showDialog( this, null );

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    try {
                        File f = fc.getSelectedFile();

                        if( f.exists())
                            mlf = new Mlf( f.getAbsolutePath(), null );
                        else {
                            mlf = new Mlf();
                            mlf.setFileName( f.getAbsolutePath() );
                        }

                        // activateNewFile then runs setUp, which hands the new MLF to
                        // setTranscriptions and refills the text panes.
                        fileOpenDirectory = fc.getCurrentDirectory();

                        // show the transcriptions of the new MLF
                        activateNewFile();
                    }
                    catch( Exception ex) {
                        JOptionPane.showMessageDialog( this, "Exception " + ex );
                    }
                }
                else if (returnVal == JFileChooser.CANCEL_OPTION) {
                    // Cancel shows a message; other return values do nothing.
                    JOptionPane.showMessageDialog( this, "No file was chosen." );
                    return;
                }
            }
            else
                System.out.println( "command <" + action + "> not implemented");

	    } catch( Exception ex) {
	    	System.out.println( "Exception occured " + ex + " in  SpdcShow->actionPerformed");
            ex.printStackTrace();
	    }
    }
    
    /**
     * Applies the zoom value to all views only when the slider is released, not during a drag,
     * then updates the time text from channel 0.
     */
    class SliderListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JSlider s = (JSlider)e.getSource();
            
            if (!s.getValueIsAdjusting()) {
                int zoom = s.getValue();
                
                System.out.println( "zoom = " + zoom );
				
				for (int i = 0; i < spdc.numChannel; i++)
					ch[i].activateZoomFactor( zoom );
                
                wavePane.repaint();
                
                tInfo.setText( timeInfo() );
            }
        }
    }

    /**
     * Moves all views to the fraction value / ZOOM_MAX, e.g. 15 gives 0.5 and 30 gives 1.0, once
     * the slider is released.
     */
    class PositionSliderListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JSlider s = (JSlider)e.getSource();
            
            if (!s.getValueIsAdjusting()) {
                int posi = s.getValue();
                
                System.out.println( "position = " + posi );
				
				for (int i = 0; i < spdc.numChannel; i++)
					ch[i].movePosition( (double)posi / ZOOM_MAX );
                
                wavePane.repaint();
                
                tInfo.setText( timeInfo() );
            }
        }
    }

    /**
     * Any text insert or removal marks the transcription as changed; attribute changes are
     * ignored.
     */
    class MyDocumentListener  implements DocumentListener {

        public void insertUpdate( DocumentEvent e) {
            markChanged(e);
        }

        public void removeUpdate( DocumentEvent e) {
            markChanged(e);
        }

        public void changedUpdate( DocumentEvent e) {
        }

        private void markChanged(DocumentEvent e) {
        	transcriptionChanged = true;
        }
    }

    /**
     * The D= values of the options backed by fields are printed from their current state.
     */
    static void printHelp() {
        System.out.println( "USAGE:  [ arg1 arg2 ... ] input1 input2 ... " );
        System.out.println( "  -v        :  verbose mode                         D=no" );
        System.out.println( "  -m        :  read files in multi directory mode   D=no" );
        System.out.println( "  -t        :  set transcribe mode                  D=" + transcribeMode );
        System.out.println( "  -n n      :  number of channels                   D=" + mainNumChannel );
        System.out.println( "  -f m      :  sampling frequency                   D=" + defaultSampleRate );
        System.out.println( "  -sw       :  set byte order to Intel              D=Motorola" );
        System.out.println( "  -I file   :  read MLF file");
        System.out.println( "  -l file   :  lexikon file");
        System.out.println( "  -S name   :  list of input files ");
    }

    /**
     * The steps run in order: options, file list, channel count cut, look and feel, frame, Java
     * version check, MLF, setUp, then components; createComponents reads spdc, so setUp has to
     * come first.
     */
    public static void main( String[] args ) throws Exception {
        String mlfFileName = null;
        String mlfOptions = null;

        String lexFileName = null;
        String sourceFileList = null;

        System.out.println("FB multi channel viewer  Version " + version);

        // Without arguments the viewer starts with four placeholder channels and verbose output.
        if (args.length < 1) {
            mainNumChannel = 4;
            fileListInc = mainNumChannel;

            for (int i = 1; i <= mainNumChannel; i++)
                inFileList.add( emptyWaveName );

            verbose = 1;
        }

        // Options with a value read it with args[++i], so the loop skips it; -h and unknown
        // options print the help and exit.
        for (int i = 0; i < args.length; i++) {
            if( args[i].equals( "-h" ) ) {
                printHelp();
                System.exit( 0 );
            }
            else if (args[i].equals("-v"))
                verbose = 1;
			else if (args[i].equals("-t")) {
                transcribeMode = true;

                // activate auto play feature at selection
                WaveView.autoSelectionPlay = true;
            }
			else if (args[i].equals("-m"))
				multiFiles = true;
            else if (args[i].equals("-f"))
                defaultSampleRate = new Float( args[++i] ).floatValue();
            else if (args[i].equals("-sw"))
                Wave.setDefaultByteOrderMotorola( false );
            else if (args[i].equals("-n")) {
                // Sets the step to the channel count, so prev and next move by whole groups.
                mainNumChannel = new Integer(args[++i]).intValue();
                fileListInc = mainNumChannel;
            }
            else if (args[i].equals("-X"))
                mlfOptions = args[++i];
            else if (args[i].equals("-l"))
                lexFileName = args[++i];
            else if (args[i].equals("-I")) {
                mlfFileName = args[++i];
            }
            else if (args[i].equals("-S"))
                sourceFileList = args[++i];
            else if( ! args[i].startsWith( "-")) {
                // Any argument not starting with "-" is an input file, kept in order.
                inFileList.add(args[i]);
            }
            else {
                System.out.println( "unknown option <" + args[i] + ">" );
                printHelp();
                System.exit( 0 );
            }
        }

		if( sourceFileList != null ) {
            if( verbose > 0 )
                System.out.println( "fileListFile:" + sourceFileList );

			// Each line of the -S file, empty ones included, is appended after the files given on
			// the command line.
			LineNumberReader d = new LineNumberReader(new FileReader( sourceFileList ) );
			String line;

			while((line = d.readLine()) != null) {
				if (verbose > 0)
					System.out.println( line );

                inFileList.addElement(line);
			}

			d.close();
		}

        // A channel count larger than the file list is cut down, e.g. -n 4 with two files gives
        // two channels, and so is the step between positions.
        if( inFileList.size() < mainNumChannel) {
            // A count of zero is never cut, since the list size cannot be negative.
            mainNumChannel = inFileList.size();
            fileListInc = mainNumChannel;
        }

        try {
            // On failure the default look and feel stays.
            UIManager.setLookAndFeel( UIManager.getCrossPlatformLookAndFeelClassName() );
        } catch (Exception e) {
        	// fall back to the default L&F
        }

        SpdcShow app = new SpdcShow();

        // Closing the window goes through cleanup(true), so the save prompts run before the JVM
        // exits.
        app.addWindowListener( new WindowAdapter() {
                                       public void windowClosing( WindowEvent e) {
                                           app.cleanup( true );
                                       }
                               }
        );
        
        // check version number of java system
        final String javaVersion = System.getProperty( "java.version" );

        System.out.println( "javaVersion = " + javaVersion );

        // The comparison is lexicographic on the version strings.
        if( javaVersion.compareTo( requiredJavaVersion ) < 0 ) {
            System.out.println( "version should be at least " + requiredJavaVersion );

            String message = "JAVA version should be at least " + requiredJavaVersion + " \nContinue anyhow?";

            GeneralDialog dialog = new GeneralDialog( app, message );

            dialog.setVisible( true );

            if( !dialog.getResult())
                System.exit( 0 );
        }
        
        // Transcribe mode needs an MLF name; a file that does not exist yet starts as an empty Mlf
        // under that name.
        if( transcribeMode ) {
            if( mlfFileName == null) {
                System.out.println( "Please specify MLF file for transcribe mode");
                System.exit( 0 );
            }

            File mlfFile = new File( mlfFileName );

            if( mlfFile.exists())
                mlf = new Mlf( mlfFileName, mlfOptions );
            else {
                mlf = new Mlf();
                mlf.setFileName( mlfFileName );
            }
        }
        else if (mlfFileName != null) {
            // Outside transcribe mode the MLF only supplies transcriptions to show.
            mlf = new Mlf( mlfFileName, mlfOptions );
        }

        setUp();

        // append components to main frame

        Component left = app.createComponents();
        // Created after the components, as shown above.
        app.createFileList();

        app.getContentPane().add(left, BorderLayout.CENTER);

        JMenuBar menu = new RbMenue( app).menuBar;

        app.setJMenuBar( menu );

        app.setSize( xsize, ysize );

        // The lexicon window is opened after the main frame is visible.
        app.setVisible( true );

        // create event listener for dictionary tokens (lexicon buttons)
        if( lexFileName != null) { // null -> no lexicon

            // Each line of the lexicon file, empty ones included, becomes one element.
            Vector lexicon = new Vector();

            LineNumberReader d = new LineNumberReader(new FileReader( lexFileName ) );
            String line;

            while((line = d.readLine()) != null) {
                if (verbose > 0)
                    System.out.println( line );

                lexicon.addElement(line);
            }

            d.close();

            LexButtons lb = new LexButtons( lexicon, app );

            lb.pack();
            lb.setLocation( xsize, 0 );
            lb.setVisible( true );
        }
    }
    
    /**
     * Replaces spdc with the data at posFileList; with mainNumChannel set, entries posFileList up
     * to posFileList + mainNumChannel - 1 must exist, which the clamps in prev, next and
     * valueChanged keep.
     */
    static void setUp() throws Exception {
        spdc = new SpdcObject( "test", (String)inFileList.get(posFileList) );

        spdc.sampleRate = defaultSampleRate;

        // Channels are named "CH0", "CH1" and so on; internalWaves goes along to
        // readWaveMultiFiles.
        if( mainNumChannel != 0 ) {
            String[] names = new String[mainNumChannel];
            String[] channelNames = new String[mainNumChannel];

            for( int i = 0; i < mainNumChannel; i++) {
                names[i] = (String)inFileList.get( posFileList + i );
                channelNames[ i ] = "CH" + i;
            }

            spdc.setChannelNames( channelNames );

            spdc.readWaveMultiFiles( names, internalWaves );
        }
        else {
            String name = (String)inFileList.get( posFileList );

            // With one list entry, -m reads it as a set of files, otherwise as a multi-channel
            // file plus a label file found by guessLabelFile, if any.
            if (multiFiles) {
                spdc.readWaveMultiFiles( name );
            }
            else {
                spdc.readMultiWave( name );
                String labelName = spdc.guessLabelFile();

                if (labelName != null)
                    spdc.readSpdcLabelFile( labelName );
            }
        }

        infoText = "";

        if( mlf != null ) {
            // A leading "*" in the info text marks an MLF with unsaved changes.
            spdc.setTranscriptions( mlf );

            if( mlf.unsavedChangesCount()> 0 )
                infoText += "*";
        }

        // One-based position, e.g. posFileList 2 of 10 files shows "(3/10)".
        infoText += "(" + (posFileList+1) + "/" + inFileList.size() + ")  " + spdc.infoText();

        // get global maximum and minimum for all channels
		// and add some additional range
		// on both sides of the view
        wMax = spdc.getGlobalMax();
        wMin = spdc.getGlobalMin();

        // The margins are computed in long to avoid short overflow, e.g. min -30000 and max 30000
        // give 33000 and -33000, clamped to 32767 and -32768.
        double range = wMax - wMin;

        long ma = (long)(wMax + viewFactor * range);
        long mi = (long)(wMin - viewFactor * range);

        if( ma > Short.MAX_VALUE)
            wMax = Short.MAX_VALUE;
        else
            wMax = (short)ma;

        if( mi < Short.MIN_VALUE)
            wMin = Short.MIN_VALUE;
        else
            wMin = (short)mi;

        infoText += "  <MIN: " + wMin + " MAX : " + wMax + ">";
    }

    /**
     * Separate window listing inFileList; picking an entry loads the group starting there, and
     * emptyCount tracks placeholders still to be filled.
     */
    public static class WaveFileList extends JFrame implements ListSelectionListener {
        private JList     list;
        private DefaultListModel listModel;
        private Vector files;
        private int emptyCount;
        private final SpdcShow spdcShow;
        // the position last loaded, taken back when loading another one fails
        private int shownPosition;

        public WaveFileList( SpdcShow spdcShow, Vector files ) {
            super( "File List" );

            this.spdcShow = spdcShow;

            emptyCount = 0;

            this.files = files;

            listModel = new DefaultListModel();

            for (int i = 0; i < files.size(); i++) {
                String s = (String)files.get( i );

                listModel.addElement( s );

                if( s.equals( emptyWaveName ))
                    emptyCount++;
            }

            list = new JList( listModel );
            list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

            // The start selection is set before the listener is added, so building the list loads
            // nothing.
            list.setSelectedIndex( posFileList );
            list.addListSelectionListener( this );
            shownPosition = posFileList;

            JScrollPane listScrollPane = new JScrollPane( list );

            getContentPane().add( listScrollPane, BorderLayout.CENTER);
        }

        /**
         * While placeholders remain, the first one is replaced in both the vector and the model
         * and the current group is reloaded; a reload failure is only printed. Without
         * placeholders the name is added at the end and nothing is reloaded.
         */
        public void append( String name ) {
            if( emptyCount > 0 ) {
                for( int i = 0; i < files.size(); i++ ) {
                    if( emptyWaveName.equals( files.get( i ))) {
                        files.set( i, name );
                        listModel.set( i, name );

                        emptyCount--;

                        try {
                            spdcShow.activateNewFile();
                        }
                        catch( Exception ex) {
                            System.out.println( "Exception " + ex + " occured in valueChanged");
                        }

                        break;
                    }
                }

                return;
            }

            files.add( name );
            listModel.addElement( name );
        }
        
        /**
         * Selects posFileList; valueChanged fires only if that changes the selection.
         */
        public void updateIndex() {
            list.setSelectedIndex( posFileList );
        }

        /**
         * A pick different from posFileList checks changes against the old position first; a pick
         * past the last full group is moved back, e.g. with 6 files and step 2, picking 5 selects
         * 4, whose own event loads it.
         */
        public void valueChanged(ListSelectionEvent e) {
            if( !e.getValueIsAdjusting()) {
                // prev and next check before they move posFileList, so only a pick in the list is
                // checked here
                if( list.getSelectedIndex() != posFileList )
                    spdcShow.checkChanges();

                posFileList = list.getSelectedIndex();
                
                if( verbose > 0) {
                    System.out.println( "index = " + posFileList );
                    System.out.println( "Size = " + inFileList.size() );
                    System.out.println( "Inc = " + fileListInc);
                }
                
                if( posFileList > inFileList.size() - fileListInc) {
                    posFileList = inFileList.size() - fileListInc;
                    list.setSelectedIndex( posFileList );
                    return;
                }
                
                // shownPosition follows only successful loads; on failure the previous position is
                // reselected, and that selection event loads it again.
                try {
                    spdcShow.activateNewFile();
                    shownPosition = posFileList;
                }
                catch( Exception ex) {
                    System.out.println( "Exception " + ex + " occured in valueChanged");
                    // back to the position shown before; the reselect loads it again
                    posFileList = shownPosition;
                    list.setSelectedIndex( posFileList );
                }
            }
        }

    }
}
