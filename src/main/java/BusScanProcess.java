import java.awt.Color;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * Manages the procedure of scanning all the RCUs attached to the bus and
 * preparing the information the user will later on manage. <br>
 * This class works interacting with:
 * BusScanSerialConnection, AISGCommResp, FrameHistory, Device, TMADevice, RETDevice, DefaultListModel<br>
 * The bus scanning process consists of:
 * <ul>
 * <li>Device scan frame to broadcast address for every known vendor code.</li>
 * <li>Listening for activity on the bus after each frame.</li>
 * <li>If activity is detected - Scanning the serial number digits of the same vendor code</li>
 * <li>If no activity is detected from the vendor - then scanning for next vendor</li>
 * </ul>
 */
public class BusScanProcess extends Thread {

  /**
   * A frame equal to this marker is neither FCS-checked nor parsed, but still counts as bus
   * activity in drivenByPortInput.
   */
  public static final byte[] INVALIDACTIVITY = { (byte) 0xca, (byte) 0xfe };
  private static final byte SWITCHOFF = 0x00;
  /**
   * The full mask on the two vendor bytes makes them match exactly. The serial bytes are masked
   * with zero, so every serial of that vendor is addressed.
   */
  private static final byte[] VENDORMASK = { (byte) 0xff, (byte) 0xff };

  /*
   * Time waited for responses after each scan frame. Value is expressed in milliseconds.
   */
  public static final long WAITFORRESPONSE = AISGGUI.InterframeDelay;

  /*
   * Sent frame count after which the wait notice label toggles its colour. Does not affect the performance of the
   * scanning task.
   */
  public static final int CHANGECOLOUR = 2;

  private static final Color COLOR_1 = new Color(204, 0, 0);
  private static final Color COLOR_2 = new Color(255, 255, 0);
  private static final Color BGND = new Color(204, 204, 204);

  /**
   * This is set by the receiving thread in drivenByPortInput and cleared by the scan thread once
   * read. Skip and back also clear it, so pending activity does not start a deep scan.
   */
  private static volatile boolean scanThroughBranch = false;

  private SerialParameters parameters;
  /**
   * These static fields are shared with the static frame handler. Each new process replaces them.
   */
  private static Vector<Device> deviceVector;
  private BusScanSerialConnection connection;
  private FrameHistory cmdHistory;
  private static FrameHistory rspHistory;
  private static DefaultListModel<String> devListModel;
  private static JList<String> devList;
  private JLabel progressLabel;
  private JProgressBar progressBar;
  private JLabel subTitle;
  private JLabel howMany;
  private JButton cancelButton;
  private JButton skipButton;
  private JButton backButton;
  private JLabel vdrSelection;
  private JLabel waitNotice;
  private long startTime = 0;
  private long endTime = 0;
  private static int devFound = 0;
  private int sentFrames = 0;
  private int oldBaudRate;

  private static boolean skipFlag = false;
  private static boolean backFlag = false;

  /**
   * Public constructor:
   * + Device Scan to broadcast address using known manufacturers
   * + Scanning bus for activity after each device scan
   * + Scanning bus for devices if activity exists
   */
  public BusScanProcess(SerialParameters paramsIn, Vector<Device> devVectorIn, DefaultListModel<String> devDefaultModel, JList<String> devListIn, JLabel progressLabel,
          JProgressBar progressBar, FrameHistory cmdHistoryIn, FrameHistory rspHistoryIn, JButton cancelButton, JButton skipButton, JButton backButton,
          JLabel vdrSelection, JLabel subTitle, JLabel howMany, JLabel waitNotice) {

    /* Collecting references to objects */
    parameters = paramsIn;
    deviceVector = devVectorIn;
    devListModel = devDefaultModel;
    devList = devListIn;
    this.progressLabel = progressLabel;
    this.progressBar = progressBar;
    cmdHistory = cmdHistoryIn;
    rspHistory = rspHistoryIn;
    this.subTitle = subTitle;
    this.howMany = howMany;
    this.waitNotice = waitNotice;
    this.cancelButton = cancelButton;
    this.skipButton = skipButton;
    this.backButton = backButton;
    this.vdrSelection = vdrSelection;

    /* Configuring progress bar */
    this.progressBar.setStringPainted(true);

    /* Starting scan at lower baud rate */
    oldBaudRate = parameters.getBaudRate();
    // Scanning always runs at 9600. The previous rate is put back at the end of run.
    parameters.setBaudRate(9600);

    // The thread starts only after every field above is assigned.
    start();
  }

  /**
   * This method gets all the scan process rolling.
   */
  @Override
  public synchronized void run() {

    /* Initializing the process */
    devFound = 0;
    sentFrames = 0;
    waitNotice.setForeground(COLOR_1);
    subTitle.setText("Searching for devices from " + Device.VDRCODE.length + " known vendors");
    progressLabel.setText("");
    howMany.setText("");
    progressBar.setValue(0);
    skipButton.setVisible(true);
    backButton.setVisible(true);
    vdrSelection.setVisible(true);
    cancelButton.setText("Stop");

    // --- Serial Connection config ---
    connection = new BusScanSerialConnection(parameters);

    try {
      connection.openConnection();
    } catch (SerialConnectionException e) {
      System.out.println("Error on Serial Communications! BusScanSerialConnection couldn't be opened");
      e.printStackTrace();
      endScan(e.getMessage());
      return;
    }

    startTime = System.currentTimeMillis();

    /* ---------------- Searching for vendor codes ---------------- */
    for (int vCodeIndex = 0; vCodeIndex < Device.VDRCODE.length; vCodeIndex++) {
      // The flags are reset so skip or back applies only to the vendor being scanned.
      skipFlag = false;
      backFlag = false;

      byte[] vCode = new byte[2];

      for (int byteIndex = 0; byteIndex < 2; byteIndex++) {
        // Each VDRCODE entry needs at least two characters. Each character is cast to a byte.
        vCode[byteIndex] = (byte) Device.VDRCODE[vCodeIndex].charAt(byteIndex);
      }

      // --- Searching for responses on current vendor code ---

      progressLabel.setText(Device.VDRNAME[vCodeIndex]);
      howMany.setText("No device from this vendor has been detected");

      // A return of 2 ends run at once through endScan, so the finishing steps below are not reached.
      switch (vendorActivitySearch(vCode)) {
      case 1: // Vendor has been scanned
        if (backFlag) {
          // Moves back so the loop increment lands on the previous vendor
          if (vCodeIndex > 0) {
            // The loop increment follows, so from index 3 this lands on 2, the previous vendor.
            // From index 0 it becomes -1 and then 0, so the first vendor is rescanned.
            vCodeIndex -= 2;
          } else {
            vCodeIndex = -1;
          }

          // vCodeIndex + 1 is the vendor the loop will scan next.
          cmdHistory.updateFrameHistoryMsg("Scanning bus for devices from " + Device.VDRNAME[vCodeIndex + 1]);
        } else {
          cmdHistory.updateFrameHistoryMsg("Finished scanning bus for devices from " + Device.VDRNAME[vCodeIndex]);
        }

        break;

      case 2: // Connection lost, stop the operation
        endScan("Scan stopped, " + devPlural());
        return;
      }

      // For example, with 10 vendors, finishing index 3 sets 4 * 10 = 40.
      progressBar.setValue((int) ((vCodeIndex + 1) * (100.0 / Device.VDRCODE.length)));
    }

    endTime = System.currentTimeMillis();

    /* If not stopped this is the end of the process */
    subTitle.setText("Network scan finished!");
    progressLabel.setText("Search duration: " + getSearchDuration() + "\"");
    howMany.setText("Result: " + devPlural());
    waitNotice.setForeground(BGND);
    skipButton.setVisible(false);
    backButton.setVisible(false);
    vdrSelection.setVisible(false);
    cancelButton.setText("Close");
    connection.closeConnection();
    parameters.setBaudRate(oldBaudRate);
  }

  /**
   * Leaves the panel of a scan that ended early with the given message and puts the previous baud
   * rate back.
   */
  private void endScan(String message) {
    subTitle.setText(message);
    waitNotice.setForeground(BGND);
    skipButton.setVisible(false);
    backButton.setVisible(false);
    vdrSelection.setVisible(false);
    cancelButton.setText("Close");
    parameters.setBaudRate(oldBaudRate);
  }

  public static void skipCurrentVendor() {
    skipFlag = true;
    scanThroughBranch = false;
  }

  public static void goBackVendor() {
    backFlag = true;
    scanThroughBranch = false;
  }

  /**
   * Returns the search duration in seconds as string. Method to be used after process
   * completion.
   */
  public String getSearchDuration() {
    // This returns "NA" until run has both started and finished the vendor loop.
    if (startTime != 0 && endTime != 0) {
      // For example, 12345 ms gives "12.345".
      return Double.toString((endTime - startTime) / 1000.0);
    }

    return "NA";
  }

  /**
   * Returns the number of devices found in the scanning process.
   */
  public int getNumberFound() {
    return devFound;
  }

  private String devPlural() {
    switch (devFound) {
    case 0:
      return "no devices found.";
    case 1:
      return "1 device found.";
    default:
      return devFound + " devices found.";
    }
  }

  /**
   * Stops the scan by closing the open connection and informs the user about the devices found so far.
   */
  public void cancelProcedure() {
    // Closing the connection makes the scan thread get 2 at its next frame, which stops it.
    if (connection != null && connection.isOpen()) {
      connection.closeConnection();
      waitNotice.setForeground(BGND);
      JOptionPane.showMessageDialog(null, "Process stopped, " + devPlural(), "Scan stopped", JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Scans the bus for the given vendor code and deep scans its branch if activity is detected.
   * Returns 1 when done, 2 if the connection is no longer open.
   */
  private int vendorActivitySearch(byte[] vendorCode) {
    int registeredVal = progressBar.getValue();
    // This is two vendor code bytes plus 17 serial bytes, 19 in all.
    int serialLength = 17;
    byte[] serialNo = new byte[2 + serialLength];
    byte[] serialMask = new byte[2 + serialLength];

    System.arraycopy(vendorCode, 0, serialNo, 0, 2);
    System.arraycopy(VENDORMASK, 0, serialMask, 0, 2);

    for (int index = 0; index < serialLength; index++) {
      serialNo[index + 2] = SWITCHOFF;
      serialMask[index + 2] = SWITCHOFF;
    }

    /* Note that this message to the group asks for the vendor code */
    byte[] outFrame = AISGCommResp.deviceScanComm(serialNo, serialMask);

    if (connection != null && connection.isOpen()) {
      connection.sendFrame(outFrame);

      // ------- Displaying on display panels -------

      sentFrames++;

      // The counter resets after exceeding 2, so the colour toggles every third frame.
      if (sentFrames > CHANGECOLOUR) {
        sentFrames = 0;

        // The colour is compared by reference. Any other colour, such as BGND after a cancel,
        // switches to COLOR_1.
        if (waitNotice.getForeground() == COLOR_1) {
          waitNotice.setForeground(COLOR_2);
        } else {
          waitNotice.setForeground(COLOR_1);
        }
      }

      // ------- Displaying on display panel. Ending -------

      try {
        // Responses arrive on another thread through drivenByPortInput during this sleep.
        // scanThroughBranch is read only after it ends.
        Thread.sleep(WAITFORRESPONSE); // Waiting for responses
      } catch (InterruptedException e) {
        System.out.println("Occured in sleep thread on vendoractivitysearch");
        e.printStackTrace();
      }

      if (scanThroughBranch) { /* Vendor activity detected, deep scanning its branch */
        scanThroughBranch = false;

        howMany.setText("Activity detected! Deep scanning vendor branch");
        cmdHistory.updateFrameHistory(outFrame);

        switch (serialNumberActivitySearch(serialNo, serialMask)) {
        case 1:
          break;
        case 2:
          return 2;
        }
      }

      // This adds 100 / vendor count per vendor, truncated. For example, 10 vendors give 17 * 100
      // / 170 = 10.
      registeredVal = registeredVal + (int) (serialLength * 100.0 / (serialLength * Device.VDRCODE.length));
      progressBar.setValue(registeredVal);

      return 1;
    }

    return 2;
  }

  /**
   * Scans the serial number digits of the vendor branch.
   * Returns 1 when done, 2 if the connection was found closed.
   */
  private int serialNumberActivitySearch(byte[] serialNo, byte[] serialMask) {
    byte[] arrayValues = new byte[] { 0x30/* ASCII 0 */, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39 };
    byte[] outFrame;
    int indexU = 0;
    int errorLevel = 1;

    byte[] tempSerialNo = new byte[serialNo.length];
    byte[] tempSerialMask = new byte[serialMask.length];

    System.arraycopy(serialNo, 0, tempSerialNo, 0, serialNo.length);
    System.arraycopy(serialMask, 0, tempSerialMask, 0, serialMask.length);

    // indexU runs from 18 down to 5 for a 19-byte array, and the digit before it reaches down to
    // index 3. Each position sends 2 offsets × 10 × 10 = 200 frames, so a full branch is 14 × 200
    // = 2800 frames.
    for (indexU = serialNo.length; indexU-- > 5;) {

      // Skip and back are only seen here, once per position, that is after up to 200 frames.
      if (skipFlag || backFlag) {
        break;
      }

      tempSerialMask[indexU] = (byte) 0xff;

      // --- This loop analyzes the two digits preceding the current one ---
      for (int digitOffset = 1; digitOffset < 3; digitOffset++) {

        tempSerialMask[indexU - digitOffset] = (byte) 0xff;

        for (int indexV = 0; indexV < arrayValues.length; indexV++) {

          tempSerialNo[indexU - digitOffset] = arrayValues[indexV];
          tempSerialMask[indexU - digitOffset] = (byte) 0xff;

          for (int indexW = 0; indexW < arrayValues.length; indexW++) {

            // The outer loop fixes the digit at indexU - digitOffset and this one fixes indexU,
            // giving 100 two-digit combinations.
            tempSerialNo[indexU] = arrayValues[indexW];

            // --- Finally assembling frame ---

            outFrame = AISGCommResp.deviceScanComm(tempSerialNo, tempSerialMask);

            if (connection != null && connection.isOpen()) {
              connection.sendFrame(outFrame);

              // ------- Displaying on display panels -------

              sentFrames++;

              if (sentFrames > CHANGECOLOUR) {
                sentFrames = 0;

                if (waitNotice.getForeground() == COLOR_1) {
                  waitNotice.setForeground(COLOR_2);
                } else {
                  waitNotice.setForeground(COLOR_1);
                }
              }

              // ------- Displaying on display panel. Ending -------

              try {
                Thread.sleep(WAITFORRESPONSE); // Waiting for responses
              } catch (InterruptedException e) {
                System.out.println("Occured in sleep thread on serialnumberactivitysearch");
                e.printStackTrace();
              }

              if (scanThroughBranch) {

                scanThroughBranch = false;

                cmdHistory.updateFrameHistory(outFrame);
              }
            } else { // If 'connection' is no longer open
              // No frame is sent, but the loops keep running. The 2 is returned only after they
              // end or skip/back breaks out.
              errorLevel = 2;
            }
          }
        }

        // --- Returning value to 0 before next iteration ---

        tempSerialNo[indexU - digitOffset] = SWITCHOFF;
        // This resets the preceding digit so the next offset leaves only two digits unmasked.
        tempSerialMask[indexU - digitOffset] = SWITCHOFF;

      } /* <-- Finishes 3 digits analysis */

      // This clears the current digit before moving one position left.
      tempSerialNo[indexU] = SWITCHOFF;
      tempSerialMask[indexU] = SWITCHOFF;
    }

    return errorLevel;
  }

  /**
   * Static method that should be called when a frame is received over the
   * serial connection. Only frames passing the FCS check are processed;
   * any reception marks activity on the bus.
   */
  public static synchronized void drivenByPortInput(byte[] validSerialFrame) {

    if (!arrayEquals(validSerialFrame, INVALIDACTIVITY)) {
      if (FCSProcess.fcsRx(validSerialFrame)) {
        processValidFrame(validSerialFrame);
      }
    }

    // This is set for every call, even for the marker, a failed FCS check or an unparsed frame.
    // Any reception during the wait therefore triggers a deep scan.
    scanThroughBranch = true;
  }

  /**
   * A valid frame has been received, now we have to manage it.
   */
  private static void processValidFrame(byte[] framePacket) {
    int len = 0;
    int pos = 0;

    int paramLen = 0;
    byte[] serialNoVal = null;

    /* Confirming the XID device scan response header */
    if ((framePacket.length > 4) && (framePacket[1] == 0x73) && (framePacket[2] == ((byte) 0x81)) && (framePacket[3] == ((byte) 0xf0))) {

      // The response is logged before any of its parameters are checked.
      rspHistory.updateFrameHistory(framePacket);

      // --- XID Frame response to device scan ---
      // --- We proceed to add / update rsp to corresponding vector entry ---

      Device workingDev = new Device();

      int typeOneArrayPos = 0;
      int typeTwoArrayPos = 0;
      int typeFourArrayPos = 0;

      pos = 4;
      // Byte 4 holds the total parameter field length, read as unsigned.
      len = framePacket[pos] & 0x00ff;

      pos++;

      int endPos = pos + len;

      // A field running past the frame end rejects the whole frame.
      if (endPos > framePacket.length) {
        return; // Not a valid frame
      }

      // Each parameter is an id byte, a length byte and a value. For example, with the id at 5 and
      // length 3 at 6, pos becomes 9 and the loop increment moves to the next id at 10.
      for (; pos < endPos; pos++) {
        switch (framePacket[pos]) {
        case 0x01: // Vendor code and serial number parameter
          typeOneArrayPos = pos;
          break;
        case 0x02: // Address parameter
          typeTwoArrayPos = pos;
          break;
        case 0x04: // Device type parameter
          typeFourArrayPos = pos;
          break;
        default:
          System.out.println("Warning, unknown parameter in XID DevScan Response: " + (framePacket[pos] & 0x00ff));
        }

        // Skipping the parameter length byte and the parameter value
        pos++;
        // The length byte must lie inside the parameter field.
        if (pos >= endPos) {
          return; // Not a valid frame
        }
        pos = pos + (framePacket[pos] & 0x00ff);
      }

      // --- Analyzing Stored Parameters ---

      if ((typeOneArrayPos != 0) && (typeTwoArrayPos != 0)) {

        // typeTwoArrayPos + 2 is the first address value byte and must be within the field.
        if (typeTwoArrayPos + 2 >= endPos) {
          return;// Not a valid frame
        }

        // The address inside the parameter must equal the frame address in byte 0.
        if (framePacket[0] != framePacket[typeTwoArrayPos + 2]) {
          return;// Not a valid frame
        }

        workingDev.setAddressVal(framePacket[0]);

        // --- Starting Serial Number Capture ---

        pos = typeOneArrayPos;
        pos++;

        paramLen = framePacket[pos] & 0x00ff;
        pos++;

        // At least the two vendor code bytes are required, and the value must fit in the field.
        if ((paramLen < 2) || (pos + paramLen > endPos)) {
          return;// Not a valid frame
        }

        // --- Capturing Vendor Code ---

        byte[] vendorCodeBytes = new byte[2];

        System.arraycopy(framePacket, pos, vendorCodeBytes, 0, 2);
        pos += 2;

        String vendorCode = new String(vendorCodeBytes);

        int vdrCodeIdx;

        // An unknown vendor code leaves vdrCodeIdx equal to VDRCODE.length.
        for (vdrCodeIdx = 0; vdrCodeIdx < Device.VDRCODE.length; vdrCodeIdx++) {
          if (Device.VDRCODE[vdrCodeIdx].equals(vendorCode)) {
            break;
          }
        }

        // The serial is what follows the vendor code. For example, paramLen 19 gives 17 bytes.
        serialNoVal = new byte[paramLen - 2];

        System.arraycopy(framePacket, pos, serialNoVal, 0, paramLen - 2);

        workingDev.setVendorCodeIdx(vdrCodeIdx);
        workingDev.setSerialNoVal(serialNoVal);

        if ((typeFourArrayPos != 0) && (typeFourArrayPos + 2 < endPos)) {
          workingDev.setDevType(framePacket[typeFourArrayPos + 2]);
        }

        // --- Saving into Vector Below ---
        workingDev.setFoundInBus(true);

        int devPos = Device.sweepManagedDevicesByUniqueID(deviceVector, serialNoVal, vdrCodeIdx);

        // Only devices not already in deviceVector count towards devFound.
        if (devPos == -1) {
          ++devFound;

          // Device is unknown
          int sweep = Device.sweepManagedDevicesByAddress(deviceVector, workingDev.getAddressVal());
          // An unknown device whose address is already taken is stored with address 0x00.
          if (sweep != -1) {
            rspHistory.updateFrameHistoryMsg("Warning: Received a response from an unknown device with known address. New Device inserted with address 0x00");
            workingDev.setAddressVal((byte) 0x00);
          }

          if (workingDev.isRET()) {
            RETDevice newDev = new RETDevice(workingDev);
            deviceVector.addElement(newDev);
            devListModel.addElement(newDev.getUniqueIDString());
          } else {
            TMADevice newDev = new TMADevice(workingDev);
            deviceVector.addElement(newDev);
            devListModel.addElement(newDev.getUniqueIDString());
          }

        } else { // Device already known

          if (!deviceVector.elementAt(devPos).isFoundInBus()) {
            deviceVector.elementAt(devPos).setFoundInBus(true);
          }

          // A device stored with address 0 keeps it. Others take the address just received.
          if (deviceVector.elementAt(devPos).getAddressVal() != 0) {
            deviceVector.elementAt(devPos).setAddressVal(workingDev.getAddressVal());
          }

          // When the reported type changes, the entry is rebuilt from workingDev as the other
          // subclass. devListModel is not touched.
          if (deviceVector.elementAt(devPos).isRET()) {

            if (!(workingDev.isRET())) {
              TMADevice newDev = new TMADevice(workingDev);
              deviceVector.setElementAt(newDev, devPos);
            }

          } else if (workingDev.isRET()) {

            RETDevice newDev = new RETDevice(workingDev);
            deviceVector.setElementAt(newDev, devPos);

          }
        }
      }

    }

  } // End of processValidFrame Method

  private static boolean arrayEquals(byte[] array1, byte[] array2) {

    if (array1.length == array2.length) {
      for (int i = 0; i < array1.length; i++) {
        if (array1[i] != array2[i]) {
          return false;
        }
      }
    } else {
      return false;
    }

    return true;
  }
}
