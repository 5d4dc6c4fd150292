/**
 * HDLC frame check sequence of the AISG link (CRC-16/X.25): the register starts at 0xFFFF, the
 * polynomial 0x1021 runs bit-reversed as 0x8408, and the ones' complement of the register is sent
 * low byte first.
 */
public class FCSProcess {

  /**
   * Register left over a whole frame, FCS bytes included, when the frame arrived intact.
   */
  private static final int GOODFCS = 0xf0b8;

  /**
   * Runs the FCS register over the first length bytes of the frame.
   */
  public static int fcsRegister(byte[] frame, int length) {
    int register = 0xffff;
    for (int i = 0; i < length; i++) {
      register ^= frame[i] & 0x00ff;
      for (int bit = 0; bit < 8; bit++) {
        register = ((register & 1) != 0) ? (register >>> 1) ^ 0x8408 : register >>> 1;
      }
    }
    return register;
  }

  /**
   * True when a received frame, from its address byte to its two FCS bytes, has the right FCS.
   */
  public static boolean fcsRx(byte[] frame) {
    return (frame.length > 2) && (fcsRegister(frame, frame.length) == GOODFCS);
  }
}
