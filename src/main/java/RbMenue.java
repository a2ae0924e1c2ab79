/*
 * Builds a menu bar with File, Mlf and Help menus whose items all report to the one given
 * listener. Each item's action command is its menu's prefix plus its label, such as "F_Open" and
 * "M_Open", so the listener can tell same-named items apart.
 */
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class RbMenue {
    JMenuBar menuBar;
    ActionListener actionListener;

    static String[] fileItems = {"Open", "Save", "Exit"};
    static String[] mlfItems = {"Open", "Info", "Save"};
    static String[] helpItems = {"About", "Version"};
    
    public RbMenue( ActionListener actionListener ) {
      this.actionListener = actionListener;
      
      menuBar = new JMenuBar();
      addMenu("File", fileItems, "F_");
      addMenu("Mlf", mlfItems, "M_");      
      addMenu("Help", helpItems, "H_" );
    }
    void addMenu( String title, String[] items, String prefix ) {
      JMenu menu = new JMenu( title );
      menuBar.add(menu);
      for ( int i = 0; i < items.length; i++ ) {
        menu.add(myAddItem( items[i], prefix + items[i], actionListener ) );
      }
    }
    private JMenuItem myAddItem(String text, String command, ActionListener listener) {
      JMenuItem item = new JMenuItem(text);
      item.setActionCommand(command);
      item.addActionListener(listener);
      return item;
      }
}
