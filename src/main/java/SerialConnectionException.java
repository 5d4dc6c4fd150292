/**
 * The serial port of the AISG bus could not be opened.
 */
public class SerialConnectionException extends Exception {
  public SerialConnectionException(String message) {
    super(message);
  }
}
