/*
 * Builds a BusScanProcess with AISGGUI's argument order, keeping the views the tests read and
 * passing throwaway components for the rest.
 */
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;

/**
 * The views that AISGGUI hands to a BusScanProcess, kept for the tests to read.
 */
class ScanViews {
  final Vector<Device> devices = new Vector<>();
  final DefaultListModel<String> listModel = new DefaultListModel<>();
  final FrameHistory responses = new FrameHistory();
  final JLabel subTitle = new JLabel();
  final JLabel howMany = new JLabel();
  final JButton cancelButton = new JButton();

  /**
   * Each call passes the same vector and views, so one ScanViews should serve one scan.
   */
  BusScanProcess start(SerialParameters parameters) {
    return new BusScanProcess(parameters, devices, listModel, new JList<>(listModel), new JLabel(), new JProgressBar(), new FrameHistory(),
        responses, cancelButton, new JButton(), new JButton(), new JLabel(), subTitle, howMany, new JLabel());
  }
}
