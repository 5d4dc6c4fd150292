/*
 * Reads the port name and an optional delay from the command line, then builds the window on the
 * Swing event thread: status labels and a progress bar on top, three scrolled views in the middle
 * and a button row below. All of these go, with an empty device vector, to a BusScanProcess. The
 * buttons are wired only after that object exists. Skip and Back call static methods on
 * BusScanProcess, while the cancel button stops a scan that is still alive or exits once it has
 * ended. InterframeDelay is public and static so that main can overwrite it first.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The program's window: scans the AISG bus on the serial port it is given and shows the devices
 * found and the frames sent and received.
 */
public class AISGGUI {

  /**
   * Time waited for answers after each scan frame, in milliseconds: a device scan takes about 50 ms
   * on the line at 9600 baud and its answer about 30 ms more.
   */
  public static long InterframeDelay = 200;

  public static void main(String[] args) {
    // Without a port name it prints the usage and returns before any window is built.
    if (args.length < 1) {
      System.out.println("Usage: AISGGUI SERIALPORT [INTERFRAMEDELAY_MS]");
      return;
    }
    if (args.length > 1) {
      // A second argument that is not a whole number makes parseLong throw here, ending main with
      // no window. The value is set before invokeLater, so it is in place before any
      // BusScanProcess is made.
      InterframeDelay = Long.parseLong(args[1]);
    }
    // The line always starts at 9600 baud; only the port name comes from the arguments.
    SwingUtilities.invokeLater(() -> showWindow(new SerialParameters(args[0], 9600)));
  }

  private static void showWindow(SerialParameters parameters) {
    DefaultListModel<String> devListModel = new DefaultListModel<>();
    JList<String> devList = new JList<>(devListModel);
    FrameHistory cmdHistory = new FrameHistory();
    FrameHistory rspHistory = new FrameHistory();
    JLabel subTitle = new JLabel();
    JLabel progressLabel = new JLabel();
    JLabel howMany = new JLabel();
    JLabel waitNotice = new JLabel("Please wait...");
    JLabel vdrSelection = new JLabel("Vendor:");
    JProgressBar progressBar = new JProgressBar();
    JButton cancelButton = new JButton();
    JButton skipButton = new JButton("Skip");
    JButton backButton = new JButton("Back");

    JPanel status = new JPanel(new GridLayout(0, 1));
    status.add(subTitle);
    status.add(progressLabel);
    status.add(howMany);
    status.add(waitNotice);
    status.add(progressBar);

    JPanel views = new JPanel(new GridLayout(1, 3));
    views.add(titled(devList, "Devices found"));
    views.add(titled(cmdHistory, "Sent frames"));
    views.add(titled(rspHistory, "Responses"));

    JPanel buttons = new JPanel();
    buttons.add(vdrSelection);
    buttons.add(skipButton);
    buttons.add(backButton);
    buttons.add(cancelButton);

    JFrame frame = new JFrame("AISG bus scan - " + parameters.getPortName());
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.add(status, BorderLayout.NORTH);
    frame.add(views, BorderLayout.CENTER);
    frame.add(buttons, BorderLayout.SOUTH);
    frame.setSize(900, 500);
    frame.setVisible(true);

    // Nothing in this method starts the scan, so building the object is what sets it going;
    // listeners are attached afterwards and capture it.
    BusScanProcess scan = new BusScanProcess(parameters, new Vector<>(), devListModel, devList, progressLabel, progressBar, cmdHistory,
        rspHistory, cancelButton, skipButton, backButton, vdrSelection, subTitle, howMany, waitNotice);

    skipButton.addActionListener(e -> BusScanProcess.skipCurrentVendor());
    backButton.addActionListener(e -> BusScanProcess.goBackVendor());
    cancelButton.addActionListener(e -> {
      // isAlive tells a running scan from a finished one. Once the thread has ended, the same
      // button closes the program instead of stopping anything.
      if (scan.isAlive()) {
        scan.cancelProcedure();
      } else {
        System.exit(0);
      }
    });
  }

  /**
   * Puts the view in a scroll pane whose border carries the title, so each of the three columns is
   * labelled and scrolls on its own.
   */
  private static JScrollPane titled(java.awt.Component view, String title) {
    JScrollPane pane = new JScrollPane(view);
    pane.setBorder(BorderFactory.createTitledBorder(title));
    return pane;
  }
}
