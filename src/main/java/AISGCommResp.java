/**
 * Builds the AISG commands that the bus scan sends and renders bytes for the text areas.
 */
public class AISGCommResp {

  /**
   * Device scan: an XID command to all stations carrying the unique ID (parameter 1) and its bit
   * mask (parameter 3), ending in its FCS. Flags and escapes are added by the serial link.
   */
  public static byte[] deviceScanComm(byte[] uniqueId, byte[] mask) {
    int groupLength = 2 + uniqueId.length + 2 + mask.length;
    byte[] frame = new byte[5 + groupLength + 2];
    int pos = 0;

    frame[pos++] = (byte) 0xff; // All-station address
    frame[pos++] = (byte) 0xbf; // XID
    frame[pos++] = (byte) 0x81; // Format identifier
    frame[pos++] = (byte) 0xf0; // Group identifier
    frame[pos++] = (byte) groupLength;
    frame[pos++] = 0x01;
    frame[pos++] = (byte) uniqueId.length;
    System.arraycopy(uniqueId, 0, frame, pos, uniqueId.length);
    pos += uniqueId.length;
    frame[pos++] = 0x03;
    frame[pos++] = (byte) mask.length;
    System.arraycopy(mask, 0, frame, pos, mask.length);
    pos += mask.length;

    int fcs = ~FCSProcess.fcsRegister(frame, pos);
    frame[pos++] = (byte) fcs;
    frame[pos] = (byte) (fcs >> 8);
    return frame;
  }

  /**
   * The bytes as hex text, e.g. "7E FF BF"; empty text for an empty array.
   */
  public static String displayByteArrayTxtArea(byte[] array) {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < array.length; i++) {
      text.append(i == 0 ? "" : " ").append(String.format("%02X", array[i] & 0x00ff));
    }
    return text.toString();
  }
}
