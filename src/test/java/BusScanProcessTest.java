/*
 * Exercises BusScanProcess without a bus. A scan on a port that cannot be opened ends at once.
 * Device-scan responses built by response() are then fed straight into the static
 * drivenByPortInput, and the views that scan was given are checked. A second test builds a frame
 * with deviceScanComm and checks that fcsRx accepts it and refuses it with one bit flipped.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class BusScanProcessTest {

  @Test
  void deviceScanResponsesAddAndUpdateDevices() throws InterruptedException {
    ScanViews views = new ScanViews();
    // The path does not exist, so the scan ends on the open error; 19200 lets the test see that
    // the rate is unchanged afterwards.
    SerialParameters parameters = new SerialParameters("/nonexistent/aisg-port", 19200);
    BusScanProcess scan = views.start(parameters);
    scan.join();
    // A port that can't be opened ends the scan with its error shown and the rate put back.
    assertTrue(views.subTitle.getText().contains("could not be opened"));
    assertEquals("Close", views.cancelButton.getText());
    assertEquals(19200, parameters.getBaudRate());

    // The scan thread has already ended, yet frames fed here still update the devices and list
    // given to it.
    BusScanProcess.drivenByPortInput(response(5, "KA", "1234567", 1));
    assertInstanceOf(RETDevice.class, views.devices.get(0));
    assertEquals("KA1234567", views.listModel.get(0));
    assertEquals(1, scan.getNumberFound());
    assertTrue(views.responses.getText().startsWith("05 73 81 F0"));

    // The same address, vendor and serial again adds no entry, and the count stays at 1.
    BusScanProcess.drivenByPortInput(response(5, "KA", "1234567", 1));
    assertEquals(1, views.devices.size());
    assertEquals(1, scan.getNumberFound());

    BusScanProcess.drivenByPortInput(response(6, "KA", "7654321", 2));
    assertInstanceOf(TMADevice.class, views.devices.get(1));

    // A known device that reports another type is rebuilt as that type.
    BusScanProcess.drivenByPortInput(response(6, "KA", "7654321", 1));
    assertInstanceOf(RETDevice.class, views.devices.get(1));

    // Address 5 already belongs to KA1234567, so the new device is kept under address 0 and a
    // warning is logged.
    BusScanProcess.drivenByPortInput(response(5, "AN", "42", 1));
    assertEquals(0, views.devices.get(2).getAddressVal());
    assertTrue(views.responses.getText().contains("Warning: Received a response from an unknown device with known address"));

    byte[] badFcs = response(9, "AN", "43", 1);
    // Byte 8 lies in the unique ID, after the five header bytes and parameter 1's two; the flipped
    // bit breaks the FCS, so nothing is added.
    badFcs[8] ^= 0x01;
    BusScanProcess.drivenByPortInput(badFcs);
    assertEquals(3, views.devices.size());
    assertEquals(3, scan.getNumberFound());
  }

  @Test
  void fcsRxAcceptsADeviceScanAndRefusesItWithOneBitChanged() {
    byte[] frame = AISGCommResp.deviceScanComm("KA12".getBytes(), new byte[] { -1, -1, 0, 0 });
    assertTrue(FCSProcess.fcsRx(frame));
    // Byte 8 falls inside the 4-byte unique ID (bytes 7 to 10), so one changed bit must fail the
    // check.
    frame[8] ^= 0x04;
    assertFalse(FCSProcess.fcsRx(frame));
  }

  /**
   * A device-scan response as processValidFrame reads it.
   */
  private static byte[] response(int address, String vendor, String serial, int type) {
    byte[] uniqueId = (vendor + serial).getBytes();
    ByteArrayOutputStream frame = new ByteArrayOutputStream();
    frame.write(address);
    frame.write(0x73);
    frame.write(0x81);
    frame.write(0xf0);
    // Two bytes for parameter 1's tag and length, and three each for parameters 2 and 4. For
    // example, "KA1234567" gives 2+9+3+3 = 17, so the frame is 5+17+2 = 24 bytes.
    frame.write(2 + uniqueId.length + 3 + 3);
    frame.write(0x01);
    frame.write(uniqueId.length);
    frame.writeBytes(uniqueId);
    frame.writeBytes(new byte[] { 0x02, 1, (byte) address, 0x04, 1, (byte) type });
    // write(int) keeps only the low 8 bits, so the complemented register goes out low byte first,
    // then fcs >> 8 for the high byte.
    int fcs = ~FCSProcess.fcsRegister(frame.toByteArray(), frame.size());
    frame.write(fcs);
    frame.write(fcs >> 8);
    return frame.toByteArray();
  }
}
