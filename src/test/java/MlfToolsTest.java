/*
 * Tests the MLF tools as a user runs them: CheckMlfSeq.main on a network and an MLF written to a
 * temporary folder, the Mlf class read, changed and saved directly, and Mlf.main in a separate
 * JVM. The helpers write inputs (write, mlf), run the checker with four fixed output files (check)
 * and read those outputs back (read). The static switches of Node and CheckMlfSeq are reset before
 * each test because a run's options set them and they would carry over into the next run.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MlfToolsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Nodes 1 and 5 carry no word, 2 is hello, 3 world and 4 there; the links run 1→2, 2→3, 2→4,
     * 3→5 and 4→5, so the only word paths from 1 to 5 are "hello world" and "hello there".
     */
    static final String NET = "VERSION=1.0\nN=6 L=5\n# start 1\nI=1 W=!NULL\nI=2 W=hello\nI=3 W=world\n"
        + "I=4 W=there\nI=5\nJ=0 S=1 E=2\nJ=1 S=2 E=3\nJ=2 S=2 E=4\nJ=3 S=3 E=5\nJ=4 S=4 E=5\n";

    /**
     * The options -c, -a and -s set these static fields, so wordsOnLinksAndStartNode also calls
     * reset between its own checks.
     */
    @Before public void reset() {
        Node.ignoreCase = false;
        CheckMlfSeq.temicMode = false;
        CheckMlfSeq.addAutomaticPause = false;
        CheckMlfSeq.curStartNode = -1;
    }

    File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    List<String> read(String name) throws Exception {
        return Files.readAllLines(new File(tmp.getRoot(), name).toPath());
    }

    static String mlf(String... entries) {
        StringBuilder b = new StringBuilder("#!MLF!#\n");
        for (int i = 0; i < entries.length; i++)
            b.append("\"*/e" + i + ".lab\"\n" + entries[i].replace(' ', '\n') + "\n.\n");
        return b.toString();
    }

    /** runs CheckMlfSeq with options, then network and MLF, writing hits, fails, cover, notCover */
    void check(String net, String mlfText, String... options) throws Exception {
        String d = tmp.getRoot() + "/";
        List<String> args = new java.util.ArrayList<>(Arrays.asList(options));
        // The output switches follow the caller's options, and the network and MLF come last as
        // the two positional arguments.
        args.addAll(Arrays.asList("-oh", d + "hits", "-of", d + "fails", "-oc", d + "cover", "-on", d + "notCover",
            write("net", net).getPath(), write("in.mlf", mlfText).getPath()));
        CheckMlfSeq.main(args.toArray(new String[0]));
    }

    @Test public void checkMlfSeqSplitsEntriesByTheNetwork() throws Exception {
        // e0, e1 and e5 follow a network path. e2 stops after hello, e3 has a word too many, and
        // e4 fails because case counts without -c. Cover gives each accepted sequence with its
        // count after a tab, so "hello world" has 2.
        check(NET, mlf("hello world", "hello there", "hello", "hello world there", "Hello World", "hello world"));
        assertEquals(Arrays.asList("*/e0.lab", "*/e1.lab", "*/e5.lab"), read("hits"));
        assertEquals(Arrays.asList("*/e2.lab", "*/e3.lab", "*/e4.lab"), read("fails"));
        assertTrue(read("cover").containsAll(Arrays.asList("hello world \t2", "hello there \t1")));
        assertEquals(3, read("notCover").size());
    }

    @Test public void ignoreCaseAutomaticPauseAndScriptList() throws Exception {
        // Nodes 1 and 5 become pau and PAU. With -c these match either case, and -a adds the pause
        // to the entries. Only the entries listed by -S are checked, their .wav names mapped to
        // .lab by -X, so e0 is in neither output.
        String net = NET.replace("I=1 W=!NULL", "I=1 W=pau").replace("I=5", "I=5 W=PAU");
        check(net, mlf("hello world", "HELLO there", "hello"), "-c", "-a", "-S",
            write("list", "*/e1.wav\n*/e2.wav\n").getPath(), "-X", ".lab");
        assertEquals(Arrays.asList("*/e1.lab"), read("hits"));
        assertEquals(Arrays.asList("*/e2.lab"), read("fails"));
        // the cover lists show the entries without the added pau
        assertEquals(Arrays.asList("HELLO there \t1"), read("cover"));
    }

    @Test public void wordsOnLinksAndStartNode() throws Exception {
        // Here the words sit on the links and -t is given. The path from node 0 reads "good
        // morning", so only e0 hits; with -s 1 the path starts after "good", so only "morning"
        // (e1) hits.
        String net = "I=0\nI=1\nI=2\nI=3\nJ=0 S=0 E=1 W=good\nJ=1 S=1 E=2 W=morning\nJ=2 S=2 E=3 W=!NULL\n";
        check(net, mlf("good morning", "morning"), "-t");
        assertEquals(Arrays.asList("*/e0.lab"), read("hits"));
        reset();
        check(net, mlf("good morning", "morning"), "-t", "-s", "1");
        assertEquals(Arrays.asList("*/e1.lab"), read("hits"));
        // on a word node the start node's own word counts
        reset();
        check(NET, mlf("hello world", "world"), "-s", "3");
        assertEquals(Arrays.asList("*/e1.lab"), read("hits"));
    }

    @Test public void wordLoopThroughNullNodesEnds() throws Exception {
        // Nodes 1, 4 and 5 have no word, and the links 4→1 and 1→4 form a loop through null nodes
        // alone. The test expects the check to end anyway, accepting the repeated words "a b a a"
        // and failing on c, which no node carries.
        String net = "I=1\nI=2 W=a\nI=3 W=b\nI=4\nI=5\nJ=0 S=1 E=2\nJ=1 S=1 E=3\nJ=2 S=2 E=4\nJ=3 S=3 E=4\n"
            + "J=4 S=4 E=1\nJ=5 S=4 E=5\nJ=6 S=1 E=4\n";
        check(net, mlf("a b a a", "a c"));
        assertEquals(Arrays.asList("*/e0.lab"), read("hits"));
        assertEquals(Arrays.asList("*/e1.lab"), read("fails"));
    }

    @Test public void mlfRoundTripWithTimesAndAlternatives() throws Exception {
        // The first entry has a timed line with score -12.5 and the alternatives s (0.5) and i.
        // Blank lines are dropped, and "///" starts a second alternative ("nein") that text()
        // leaves out.
        String text = "#!MLF!#\n\"*/spk1/a.lab\"\n0 500000 sil -12.5 s 0.5 i\n500000 900000 ja\n\n \n///\nnein\n.\n"
            + "\"*/spk2/a.lab\"\nhallo\n.\n";
        Mlf m = new Mlf(write("t.mlf", text).getPath(), null);
        MlfEntry e = m.getEntry("/data/spk1/a.wav");
        assertEquals("*/spk1/a.lab", e.name);
        assertEquals("sil ja", e.text());
        assertEquals(500000, e.start(1));
        // 0.07 s is 700000 in 100 ns units, which lies inside the second segment (500000 to
        // 900000), so the result is index 1.
        assertEquals(1, e.GetSegment(0.07));
        assertEquals("hallo", m.getEntry("/data/spk2/a.lab").text());

        // Storing the same text counts no change, while a changed entry and a new entry count one
        // each.
        m.updateEntry("/data/spk2/a.lab", "hallo");
        assertEquals(0, m.unsavedChangesCount());
        m.updateEntry("/data/spk2/a.lab", "guten tag");
        m.updateEntry("/data/spk3/b.wav", "neu");
        assertEquals(2, m.unsavedChangesCount());
        String out = tmp.getRoot() + "/out.mlf";
        m.save(out);
        // A new entry is saved under the full path it was given, and its text is written one word
        // per line.
        assertEquals("#!MLF!#\n\"*/spk1/a.lab\"\n0 500000 sil -12.5 s 0.5 i 0.\n500000 900000 ja\n///\nnein\n.\n"
            + "\"*/spk2/a.lab\"\nguten\ntag\n.\n\"/data/spk3/b.wav\"\nneu\n.\n",
            new String(Files.readAllBytes(new File(out).toPath())));
        assertEquals(0, m.unsavedChangesCount());
        // a file that ends before the last entry's "." keeps that entry
        m = new Mlf(write("cut.mlf", "#!MLF!#\n\"*/a.lab\"\neins\n").getPath(), null);
        assertEquals("eins", m.getEntry("/x/a.lab").text());
    }

    /** runs a tool's main in its own JVM in the temp folder; returns its exit code */
    int run(String tool, String arg) throws Exception {
        // The tool runs in its own JVM so that its exit status can be read and its relative output
        // file dict.txt is written into the temporary folder.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), tool, arg).directory(tmp.getRoot()).inheritIO().start();
        return p.waitFor();
    }

    @Test public void mlfCheckerWritesDictionaryOrFails() throws Exception {
        write("a.mlf", mlf("zwei eins", "drei eins"));
        assertEquals(0, run("Mlf", "a.mlf"));
        // dict.txt holds each distinct word once, sorted.
        assertEquals(Arrays.asList("drei", "eins", "zwei"), read("dict.txt"));
        write("bad.mlf", "\"*/x.lab\"\neins\n.\n");
        // This file has no "#!MLF!#" header line, and the test expects exit status 1 for it.
        assertEquals(1, run("Mlf", "bad.mlf"));
    }
}
