/**
 * Tower-mounted amplifier: a device on the bus that is not a RET antenna.
 */
public class TMADevice extends Device {

	public TMADevice(Device device) {
		super(device);
	}
}
