/*
 * Checks RETDevice through its public methods: tilt averaging, the all-zero test on config data,
 * its text renderings placed after the Device fields, and VectorComparator ordering by sector and
 * then antenna serial, ascending or descending.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class RETDeviceTest {

  @Test
  void currentTiltIsAveragedOverNonzeroReadings() {
    RETDevice ret = new RETDevice();
    ret.setCurrentTilt((short) 10);
    assertEquals(10, ret.getCurrentTilt());
    ret.setCurrentTilt((short) 20);
    // Readings of 10 and 20 average to (10+20)/2 = 15.
    assertEquals(15, ret.getCurrentTilt());
    // A zero reading takes a slot but not the divisor.
    ret.setCurrentTilt((short) 0);
    // Sum 30 over the two nonzero readings is still 15.
    assertEquals(15, ret.getCurrentTilt());
  }

  @Test
  void configDataIsClearOnlyWhileAllBytesAreZero() {
    RETDevice ret = new RETDevice();
    assertTrue(ret.isConfigDataClear());
    // Index 69 assumes the config array holds at least 70 bytes.
    ret.getConfigData()[69] = 1;
    assertFalse(ret.isConfigDataClear());
  }

  @Test
  void textRenderingsPutTheRetDataAfterTheDeviceData() {
    RETDevice ret = new RETDevice();
    ret.setAntennaModelNumber("AM-1\0\0".getBytes());
    ret.setCurrentTilt((short) -1);
    // Column 3 of the row shows the antenna model with its trailing NULs trimmed.
    assertEquals("AM-1", ret.toStringArray()[3]);
    assertTrue(ret.toStringAllAttributes().endsWith("\n65535"));
    assertTrue(ret.toString().contains("\nFrequency: 0\n"));
  }

  @Test
  void comparatorOrdersBySectorThenAntennaSerial() {
    RETDevice a = ret("1", "B"), b = ret("1", "C"), c = ret("2", "A");
    Vector<Device> devices = new Vector<>(java.util.List.of(c, b, a));

    // Ascending, sector "1" comes before "2", and within "1" serial "B" comes before "C"; false
    // gives the exact reverse.
    Collections.sort(devices, new VectorComparator(true));
    assertEquals(java.util.List.of(a, b, c), devices);

    Collections.sort(devices, new VectorComparator(false));
    assertEquals(java.util.List.of(c, b, a), devices);
  }

  private static RETDevice ret(String sector, String antennaSerial) {
    RETDevice ret = new RETDevice();
    ret.setSectorID(sector.getBytes());
    ret.setAntennaSerialNumber(antennaSerial.getBytes());
    return ret;
  }
}
