import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Scans on stubs/aisg_bus.py, the stand-in AISG bus, through the program's own serial link.
 */
class StandInBusScanTest {
  private static final String LINK = "target/aisg-bus-link";

  static {
    // BusScanProcess reads it once, when it is first loaded; a deep scan sends 2800 frames.
    AISGGUI.InterframeDelay = 15;
  }

  @Test
  void scanFindsARetAndATmaOfOneVendor() throws Exception {
    // Address 125 is 0x7D, which crosses the line escaped both ways.
    Process bus = startBus("KA:1234567:1:125", "KA:1234568:2:5");
    try {
      ScanViews views = new ScanViews();
      SerialParameters parameters = new SerialParameters(LINK, 38400);
      BusScanProcess scan = views.start(parameters);
      scan.join(120000);

      assertEquals("Network scan finished!", views.subTitle.getText());
      assertEquals("Result: 2 devices found.", views.howMany.getText());
      assertEquals(38400, parameters.getBaudRate());
      assertEquals(Set.of("KA1234567", "KA1234568"), new HashSet<>(Collections.list(views.listModel.elements())));
      for (Device device : views.devices) {
        if (device.getAddressVal() == 0x7d) {
          assertInstanceOf(RETDevice.class, device);
          assertEquals("1234567", new String(device.getSerialNoVal()));
        } else {
          assertInstanceOf(TMADevice.class, device);
          assertEquals("1234568", new String(device.getSerialNoVal()));
        }
      }
    } finally {
      bus.destroy();
      bus.waitFor();
    }
  }

  @Test
  void skipLeavesTheVendorBeingDeepScanned() throws Exception {
    // The serials differ far to the left, so the deep scan needs several positions to part them.
    Process bus = startBus("KA:1000000:1:3", "KA:2000000:2:4");
    try {
      ScanViews views = new ScanViews();
      BusScanProcess scan = views.start(new SerialParameters(LINK, 9600));
      while (scan.isAlive() && !"Activity detected! Deep scanning vendor branch".equals(views.howMany.getText())) {
        Thread.sleep(5);
      }
      BusScanProcess.skipCurrentVendor();
      scan.join(120000);

      assertFalse(scan.isAlive());
      assertEquals("Result: no devices found.", views.howMany.getText());
    } finally {
      bus.destroy();
      bus.waitFor();
    }
  }

  @Test
  void stopEndsTheScanAndPutsTheRateBack() throws Exception {
    Process bus = startBus("KA:1234567:1:3");
    try {
      ScanViews views = new ScanViews();
      SerialParameters parameters = new SerialParameters(LINK, 38400);
      BusScanProcess scan = views.start(parameters);
      while (scan.isAlive() && views.devices.isEmpty()) {
        Thread.sleep(5);
      }
      try {
        scan.cancelProcedure();
      } catch (HeadlessException noScreen) {
        // The line is closed before the dialog that tells the count.
      }
      scan.join(120000);

      assertEquals("Scan stopped, 1 device found.", views.subTitle.getText());
      assertEquals("Close", views.cancelButton.getText());
      assertEquals(38400, parameters.getBaudRate());
    } finally {
      bus.destroy();
      bus.waitFor();
    }
  }

  private static Process startBus(String... devices) throws Exception {
    List<String> command = new ArrayList<>(List.of("python3", "stubs/aisg_bus.py", LINK));
    command.addAll(List.of(devices));
    Process bus = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    // The stand-in prints one line once its link is in place.
    new BufferedReader(new InputStreamReader(bus.getInputStream())).readLine();
    return bus;
  }
}
