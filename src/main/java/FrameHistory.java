import javax.swing.JTextArea;

/**
 * Frame log view: each frame (as hex) or message on a line of its own, newest last.
 */
public class FrameHistory extends JTextArea {

  public FrameHistory() {
    setEditable(false);
  }

  public void updateFrameHistory(byte[] frame) {
    updateFrameHistoryMsg(AISGCommResp.displayByteArrayTxtArea(frame));
  }

  public void updateFrameHistoryMsg(String message) {
    append(message + "\n");
  }
}
