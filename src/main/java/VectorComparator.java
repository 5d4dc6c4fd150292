/*
 * Orders RET devices by sector ID followed by antenna serial number.
 */
class VectorComparator implements java.util.Comparator<Device> {
	protected boolean sortasc;

	public VectorComparator(boolean asc) {
		sortasc = asc;
	}

	/**
	 * Both arguments are cast to RETDevice, so any other Device throws ClassCastException. The
	 * sector plus serial key is trimmed, compared case-insensitively, and negated for descending
	 * order.
	 */
	public final int compare(Device a, Device b) {
		RETDevice retA = (RETDevice) a;
		RETDevice retB = (RETDevice) b;

		String keyA = new String(a.getSectorID())
				+ new String(retA.getAntennaSerialNumber());
		String keyB = new String(b.getSectorID())
				+ new String(retB.getAntennaSerialNumber());
		int val = keyA.trim().compareToIgnoreCase(keyB.trim());
		if (!sortasc)
			val = -val;
		return val;
	}
}
