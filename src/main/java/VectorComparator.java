/*
 * Orders RET devices by sector ID followed by antenna serial number.
 */
class VectorComparator implements java.util.Comparator<Device> {
	protected boolean sortasc;

	public VectorComparator(boolean asc) {
		sortasc = asc;
	}

	/**
	 * Non-RETDevice arguments throw ClassCastException. Only the joined key's outer ends are
	 * trimmed, and case is ignored.
	 */
	public final int compare(Device a, Device b) {
		RETDevice tmp_a = (RETDevice) a;
		RETDevice tmp_b = (RETDevice) b;

		String ae = new String(a.getSectorID())
				+ new String(tmp_a.getAntennaSerialNumber());
		String be = new String(b.getSectorID())
				+ new String(tmp_b.getAntennaSerialNumber());
		int val = ae.trim().compareToIgnoreCase(be.trim());
		// Negation gives descending order.
		if (!sortasc)
			val = 0 - val;
		return val;
	}
}
