import java.io.ByteArrayOutputStream;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

/**
 * The serial line of the AISG bus. Sent frames get HDLC flags and escapes; what arrives is
 * unescaped and handed to BusScanProcess.drivenByPortInput a frame at a time.
 */
public class BusScanSerialConnection {
  private static final byte FLAG = 0x7e;
  private static final byte ESCAPE = 0x7d;
  /**
   * A quiet line for this long, in milliseconds, ends whatever arrived without a closing flag.
   */
  private static final int QUIETLINE = 50;

  private SerialParameters parameters;
  private SerialPort port;
  private ByteArrayOutputStream received = new ByteArrayOutputStream();
  private boolean escaped = false;

  public BusScanSerialConnection(SerialParameters parameters) {
    this.parameters = parameters;
  }

  /**
   * Opens the port at the parameters' baud rate and starts reading the line.
   */
  public void openConnection() throws SerialConnectionException {
    try {
      port = SerialPort.getCommPort(parameters.getPortName());
    } catch (SerialPortInvalidPortException e) {
      throw new SerialConnectionException("Port " + parameters.getPortName() + " could not be opened: " + e.getMessage());
    }
    port.setComPortParameters(parameters.getBaudRate(), 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
    port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, QUIETLINE, 0);
    if (!port.openPort()) {
      throw new SerialConnectionException("Port " + parameters.getPortName() + " could not be opened");
    }
    Thread reader = new Thread(this::readLine, "AISG line reader");
    reader.setDaemon(true);
    reader.start();
  }

  public boolean isOpen() {
    return port != null && port.isOpen();
  }

  /**
   * Sends the frame between two flags, with each flag or escape byte in it escaped.
   */
  public void sendFrame(byte[] frame) {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    line.write(FLAG);
    for (byte b : frame) {
      if (b == FLAG || b == ESCAPE) {
        line.write(ESCAPE);
        b ^= 0x20;
      }
      line.write(b);
    }
    line.write(FLAG);
    port.writeBytes(line.toByteArray(), line.size());
  }

  public void closeConnection() {
    port.closePort();
  }

  private void readLine() {
    byte[] buffer = new byte[256];
    int count;
    while ((count = port.readBytes(buffer, buffer.length)) >= 0) {
      // Bytes left without a closing flag when the line falls quiet are noise or a broken burst.
      if (count == 0 && received.size() > 0) {
        received.reset();
        escaped = false;
        BusScanProcess.drivenByPortInput(BusScanProcess.INVALIDACTIVITY);
      }
      for (int i = 0; i < count; i++) {
        takeByte(buffer[i]);
      }
    }
  }

  private void takeByte(byte b) {
    if (b == FLAG) {
      if (received.size() > 0) {
        BusScanProcess.drivenByPortInput(received.toByteArray());
      }
      received.reset();
      escaped = false;
    } else if (b == ESCAPE) {
      escaped = true;
    } else {
      received.write(escaped ? b ^ 0x20 : b);
      escaped = false;
    }
  }
}
