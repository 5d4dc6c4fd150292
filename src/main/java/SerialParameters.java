/**
 * The serial port of the AISG bus and its baud rate; the line runs 8 data bits, 1 stop bit, no
 * parity.
 */
public class SerialParameters {
  private String portName;
  private int baudRate;

  public SerialParameters(String portName, int baudRate) {
    this.portName = portName;
    this.baudRate = baudRate;
  }

  public String getPortName() {
    return portName;
  }

  public int getBaudRate() {
    return baudRate;
  }

  public void setBaudRate(int baudRate) {
    this.baudRate = baudRate;
  }
}
