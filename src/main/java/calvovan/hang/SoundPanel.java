/*
 * Wraps a SoundDisplay in a tab view with loop, play and stop buttons. All three buttons report to
 * one actionPerformed, which keeps the loop toggle in step with what the clip is doing. The
 * constructor's path both loads the sound and serves as the tab title, string form and equality
 * key. Most TabView methods return fixed values.
 */
package calvovan.hang;

import tellanex.Messages;
import tellanex.SwingUtil;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import calvovan.tabpanel.TabView;

/**
 *
 * Látható hangpanel (play, loop, stop gombokkal)
 */
public final class SoundPanel extends JPanel implements TabView, ActionListener {
   BorderLayout mainLayout = new BorderLayout();
   JPanel controlPanel = new JPanel();
   JButton playButton = new JButton();
   JButton stopButton = new JButton();
   JToggleButton loopButton = new JToggleButton();
   JPanel displayPanel = new JPanel();
   BorderLayout displayLayout = new BorderLayout();
   private SoundDisplay soundView;
   private String path;

   public SoundPanel(String path) {
      // Key events are enabled, but processKeyEvent is overridden empty, so key listeners on this
      // panel are never notified.
      enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.INPUT_METHOD_EVENT_MASK);
      this.path = path;
      soundView = new SoundDisplay(path);
      try {
         // A layout failure is only printed, and the constructor still returns a partly built
         // panel.
         buildLayout();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   protected final void processKeyEvent(KeyEvent e) {
   }

   public final void refresh() {
      // The captions come from Messages, so calling refresh again relabels the buttons.
      playButton.setText(Messages.getString("SoundPanel.Play"));
      stopButton.setText(Messages.getString("SoundPanel.Stop"));
      loopButton.setText(Messages.getString("SoundPanel.Loop"));
   }

   private void buildLayout() throws Exception {
      refresh();
      this.setLayout(mainLayout);
      // Clicking a button does not move focus to it.
      playButton.setRequestFocusEnabled(false);
      stopButton.setRequestFocusEnabled(false);
      loopButton.setRequestFocusEnabled(false);
      displayPanel.setLayout(displayLayout);
      this.add(controlPanel, BorderLayout.SOUTH);
      controlPanel.add(loopButton, null);
      controlPanel.add(playButton, null);
      controlPanel.add(stopButton, null);
      this.add(displayPanel, BorderLayout.CENTER);
      displayPanel.add(soundView, BorderLayout.CENTER);
      stopButton.addActionListener(this);
      playButton.addActionListener(this);
      loopButton.addActionListener(this);
   }

   /**
    * The flag is ignored; the call only repaints.
    */
   public final void setDirty(boolean dirty) {
      repaint();
   }

   public final void setTitle(String s) {
      this.path = s;
   }

   public final String getTitle() {
      return this.path;
   }

   public final String toString() {
      return path;
   }

   public final void close() {
   }

   /**
    * Equal to any TabView with the same title, including views of other classes.
    */
   public final boolean equals(Object b) {
      if (b instanceof TabView) {
         return path.equals(((TabView) b).getTitle());
      }
      else {
         return false;
      }
   }

   public final int getPanelCount() {
      return 1;
   }

   public final boolean isBusy() {
      return false;
   }

   public final boolean isDirty() {
      return false;
   }

   public final boolean hasTask() {
      return false;
   }

   public final boolean isStarted() {
      return false;
   }

   public final boolean isSelectable() {
      // Selectable only when SwingUtil.isUrl accepts the path.
      return SwingUtil.isUrl(path);
   }

   public final boolean isClosable() {
      return false;
   }

   public final void reset() {
   }

   private void playSound() {
      // play runs the clip once, so the loop toggle is cleared to match.
      loopButton.setSelected(false);
      soundView.play();
   }

   private void toggleLoop() {
      // The toggle has already flipped when the event arrives, so selected means start looping and
      // unselected means stop.
      if (loopButton.isSelected()) {
         soundView.loop();
      }
      else {
         soundView.stop();
      }
   }

   public final void stopSound() {
      loopButton.setSelected(false);
      soundView.stop();
   }

   public final void actionPerformed(ActionEvent e) {
      Object src = e.getSource();

      if (src == playButton) {
         playSound();
      }
      if (src == loopButton) {
         toggleLoop();
      }
      // These are separate ifs, but a source matches at most one branch.
      if (src == stopButton) {
         stopSound();
      }
   }

   /**
    * A zero minimum lets enclosing layouts shrink this panel completely.
    */
   public final Dimension getMinimumSize() {
      return new Dimension(0, 0);
   }
}
