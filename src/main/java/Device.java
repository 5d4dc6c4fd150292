/*
 * Holds one bus device's identity, the data read from it and its HDLC link state as plain fields
 * with getters and setters. It adds two static lookups over a device vector and three text
 * renderings. The copy constructor lets a subclass take over a device that was already filled in,
 * as TMADevice(Device) does. Every byte-array field starts as an empty array, so each rendering
 * works before anything is set. The vendor is kept as an index into VDRCODE rather than as its
 * code.
 */
import java.util.Vector;

/**
 * Generic AISG device on the bus: its identity, the data stored in it and the state of its HDLC
 * link. RETDevice and TMADevice add what is their own.
 */
public class Device {
	/**
	 * Two-letter AISG vendor codes that the bus scan walks through, and the parallel vendor names.
	 */
	public static final String[] VDRCODE = { "AN", "AR", "CS", "ER", "HW", "KA", "NK", "PW", "RF", "TY", "ZT" };
	/**
	 * Entry i names the vendor whose code is VDRCODE[i]; both arrays hold 11 entries and must stay
	 * in the same order.
	 */
	public static final String[] VDRNAME = { "Andrew", "Argus", "CSS Antenna", "Ericsson", "Huawei", "Kathrein", "Nokia", "Powerwave",
			"RFS", "Tongyu", "ZTE" };

	/**
	 * AISG device type of a single-antenna RET; a TMA is 0x02.
	 */
	public static final byte RETTYPE = 0x01;

	/**
	 * Compared by value in sweepManagedDevicesByAddress, and shown unsigned, so an address of 0x85
	 * prints as 133 or 0x85, never as a negative number.
	 */
	private byte addressVal;
	private byte devType;
	/**
	 * Defaults to 0, so a new device reports VDRCODE[0] until set. Any index at or past
	 * VDRCODE.length shows as "??" in getUniqueIDString.
	 */
	private int vendorIdx;
	/**
	 * Starting empty rather than null lets new String(...) and displayByteArrayTxtArea render
	 * these fields as empty text.
	 */
	private byte[] serialNoVal = new byte[0];
	private byte[] modelNoVal = new byte[0];
	private byte[] installDate = new byte[0];
	private byte[] installerID = new byte[0];
	private byte[] baseStationID = new byte[0];
	private byte[] sectorID = new byte[0];
	private int supportedBitRates;
	private short antennaBearing;
	private short mechanicalTilt;
	private int currentBitRate;
	private byte enabledStatus;
	private byte comStatus;
	private byte[] hwVersion = new byte[0];
	private byte[] swVersion = new byte[0];
	private boolean resetReceived;
	private int memorySection;
	private byte[] errors = new byte[0];
	private int alarmLogPointer;
	private byte[] alarmLog = new byte[0];
	private int sequenceNumberReceived;
	private int sequenceNumberSend;
	private boolean frmrCondition;
	private int oldBitRate;
	private byte[] rejectedFrame = new byte[0];
	/**
	 * Raw Vector; it is handed over by reference through the getter, the setter and the copy
	 * constructor.
	 */
	private Vector iqueue = new Vector();
	private int rxIframeSize;
	private int rxWindowSize;
	private int txIframeSize;
	private int txWindowSize;
	private boolean delayingResponse;
	private int pollTimeOuts;
	private boolean foundInBus;
	private boolean showMainValue;
	private String[] stringArrayErrorLog = new String[0];

	public Device() {
	}

	/**
	 * Takes over all the attributes of the given device.
	 */
	protected Device(Device device) {
		// Every field is assigned, not cloned: arrays, iqueue and the error-log array end up
		// shared with the source device, so changing their contents through either object shows in
		// both.
		addressVal = device.addressVal;
		devType = device.devType;
		vendorIdx = device.vendorIdx;
		serialNoVal = device.serialNoVal;
		modelNoVal = device.modelNoVal;
		installDate = device.installDate;
		installerID = device.installerID;
		baseStationID = device.baseStationID;
		sectorID = device.sectorID;
		supportedBitRates = device.supportedBitRates;
		antennaBearing = device.antennaBearing;
		mechanicalTilt = device.mechanicalTilt;
		currentBitRate = device.currentBitRate;
		enabledStatus = device.enabledStatus;
		comStatus = device.comStatus;
		hwVersion = device.hwVersion;
		swVersion = device.swVersion;
		resetReceived = device.resetReceived;
		memorySection = device.memorySection;
		errors = device.errors;
		alarmLogPointer = device.alarmLogPointer;
		alarmLog = device.alarmLog;
		sequenceNumberReceived = device.sequenceNumberReceived;
		sequenceNumberSend = device.sequenceNumberSend;
		frmrCondition = device.frmrCondition;
		oldBitRate = device.oldBitRate;
		rejectedFrame = device.rejectedFrame;
		iqueue = device.iqueue;
		rxIframeSize = device.rxIframeSize;
		rxWindowSize = device.rxWindowSize;
		txIframeSize = device.txIframeSize;
		txWindowSize = device.txWindowSize;
		delayingResponse = device.delayingResponse;
		pollTimeOuts = device.pollTimeOuts;
		foundInBus = device.foundInBus;
		showMainValue = device.showMainValue;
		stringArrayErrorLog = device.stringArrayErrorLog;
	}

	public boolean isRET() {
		// Any other type byte, including the default 0 of a device whose type was never set,
		// counts as not RET, and toStringArray then labels it TMA.
		return devType == RETTYPE;
	}

	/**
	 * Vendor code and serial number; "??" stands for a vendor code that is not in VDRCODE.
	 */
	public String getUniqueIDString() {
		// The serial bytes are decoded with the platform charset, and trim drops leading and
		// trailing characters up to space, NULs included. For example, index 5 and serial
		// "1234567\0" give VDRCODE[5] followed by "1234567".
		String vendor = (vendorIdx < VDRCODE.length) ? VDRCODE[vendorIdx] : "??";
		return vendor + new String(serialNoVal).trim();
	}

	/**
	 * Index of the first device in the vector with this vendor and serial number, -1 if none.
	 */
	public static int sweepManagedDevicesByUniqueID(Vector<Device> devices, byte[] serialNo, int vendorIdx) {
		for (int i = 0; i < devices.size(); i++) {
			Device device = devices.elementAt(i);
			// Arrays.equals compares contents, so two devices with empty serials and the same
			// vendor match. Only the first match is returned, and later duplicates stay unseen.
			if (device.vendorIdx == vendorIdx && java.util.Arrays.equals(device.serialNoVal, serialNo))
				return i;
		}
		return -1;
	}

	/**
	 * Index of the first device in the vector with this address, -1 if none.
	 */
	public static int sweepManagedDevicesByAddress(Vector<Device> devices, byte address) {
		for (int i = 0; i < devices.size(); i++) {
			// Compares signed bytes on both sides, so a caller must pass the address as the same
			// byte, e.g. (byte) 0x85.
			if (devices.elementAt(i).addressVal == address)
				return i;
		}
		return -1;
	}

	public String toStringAllAttributes() {
		// Eighteen lines in a fixed order, from address, type and vendor index through the
		// versions to foundInBus; link state is left out. Bytes are masked to 0..255 and the
		// shorts to 0..65535, so a tilt of -1 prints 65535. Arrays print as hex.
		String[] lines = { String.valueOf(addressVal & 0xFF), String.valueOf(devType & 0xFF), String.valueOf(vendorIdx),
				AISGCommResp.displayByteArrayTxtArea(serialNoVal), AISGCommResp.displayByteArrayTxtArea(modelNoVal),
				AISGCommResp.displayByteArrayTxtArea(installDate), AISGCommResp.displayByteArrayTxtArea(installerID),
				AISGCommResp.displayByteArrayTxtArea(baseStationID), AISGCommResp.displayByteArrayTxtArea(sectorID),
				String.valueOf(supportedBitRates), String.valueOf(antennaBearing & 0xFFFF), String.valueOf(mechanicalTilt & 0xFFFF),
				String.valueOf(currentBitRate), String.valueOf(enabledStatus & 0xFF), String.valueOf(comStatus & 0xFF),
				AISGCommResp.displayByteArrayTxtArea(hwVersion), AISGCommResp.displayByteArrayTxtArea(swVersion),
				String.valueOf(foundInBus) };
		// Joined with no trailing newline; RETDevice's rendering follows on after a further "\n",
		// as the test ending in "\n65535" shows.
		return String.join("\n", lines);
	}

	/**
	 * The device's row: unique ID, address, type and model number.
	 */
	public String[] toStringArray() {
		// Four columns: unique ID, address as two-digit hex (5 gives "0x05"), "RET" or "TMA" from
		// isRET, and the model number with its padding trimmed.
		return new String[] { getUniqueIDString(), String.format("0x%02X", addressVal & 0xFF), isRET() ? "RET" : "TMA",
				new String(modelNoVal).trim() };
	}

	public String toString() {
		// Unlike toStringAllAttributes, byte arrays print as untrimmed text and bearing and tilt
		// print signed, so -1 stays -1. The type prints as an unsigned decimal.
		return "Unique ID: " + getUniqueIDString() + "\nAddress: " + String.format("0x%02X", addressVal & 0xFF) + "\nType: " + (devType & 0xFF)
				+ "\nModel#: " + new String(modelNoVal) + "\nInstall Date: " + new String(installDate) + "\nInstaller ID: "
				+ new String(installerID) + "\nBase Station ID: " + new String(baseStationID) + "\nSector ID: " + new String(sectorID)
				+ "\nBearing: " + antennaBearing + "\nMechanical Tilt: " + mechanicalTilt + "\nHW Version: " + new String(hwVersion)
				+ "\nSW Version: " + new String(swVersion);
	}

	public byte getAddressVal() {
		return addressVal;
	}

	public void setAddressVal(byte addressVal) {
		this.addressVal = addressVal;
	}

	public byte getDevType() {
		return devType;
	}

	public void setDevType(byte devType) {
		this.devType = devType;
	}

	public int getVendorIdx() {
		return vendorIdx;
	}

	/**
	 * The setter's name differs from its getter, getVendorIdx; the value should be an index into
	 * VDRCODE.
	 */
	public void setVendorCodeIdx(int vendorIdx) {
		this.vendorIdx = vendorIdx;
	}

	/**
	 * Returns the held array itself, so writing into it changes the device and what the unique-ID
	 * lookup compares against.
	 */
	public byte[] getSerialNoVal() {
		return serialNoVal;
	}

	/**
	 * Keeps the caller's array as given; a later change to it by the caller changes this device's
	 * serial too.
	 */
	public void setSerialNoVal(byte[] serialNoVal) {
		this.serialNoVal = serialNoVal;
	}

	public byte[] getModelNoVal() {
		return modelNoVal;
	}

	public void setModelNoVal(byte[] modelNoVal) {
		this.modelNoVal = modelNoVal;
	}

	public byte[] getInstallDate() {
		return installDate;
	}

	public void setInstallDate(byte[] installDate) {
		this.installDate = installDate;
	}

	public byte[] getInstallerID() {
		return installerID;
	}

	public void setInstallerID(byte[] installerID) {
		this.installerID = installerID;
	}

	public byte[] getBaseStationID() {
		return baseStationID;
	}

	public void setBaseStationID(byte[] baseStationID) {
		this.baseStationID = baseStationID;
	}

	public byte[] getSectorID() {
		return sectorID;
	}

	public void setSectorID(byte[] sectorID) {
		this.sectorID = sectorID;
	}

	public int getSupportedBitRates() {
		return supportedBitRates;
	}

	public void setSupportedBitRates(int supportedBitRates) {
		this.supportedBitRates = supportedBitRates;
	}

	public short getAntennaBearing() {
		return antennaBearing;
	}

	public void setAntennaBearing(short antennaBearing) {
		this.antennaBearing = antennaBearing;
	}

	public short getMechanicalTilt() {
		return mechanicalTilt;
	}

	public void setMechanicalTilt(short mechanicalTilt) {
		this.mechanicalTilt = mechanicalTilt;
	}

	public int getCurrentBitRate() {
		return currentBitRate;
	}

	public void setCurrentBitRate(int currentBitRate) {
		this.currentBitRate = currentBitRate;
	}

	public byte getEnabledStatus() {
		return enabledStatus;
	}

	public void setEnabledStatus(byte enabledStatus) {
		this.enabledStatus = enabledStatus;
	}

	public byte getComStatus() {
		return comStatus;
	}

	public void setComStatus(byte comStatus) {
		this.comStatus = comStatus;
	}

	public byte[] getHwVersion() {
		return hwVersion;
	}

	public void setHwVersion(byte[] hwVersion) {
		this.hwVersion = hwVersion;
	}

	public byte[] getSwVersion() {
		return swVersion;
	}

	public void setSwVersion(byte[] swVersion) {
		this.swVersion = swVersion;
	}

	public boolean isResetReceived() {
		return resetReceived;
	}

	public void updateResetReceived(boolean resetReceived) {
		this.resetReceived = resetReceived;
	}

	public int getMemorySection() {
		return memorySection;
	}

	public void setMemorySection(int memorySection) {
		this.memorySection = memorySection;
	}

	public byte[] getErrors() {
		return errors;
	}

	public void setErrors(byte[] errors) {
		this.errors = errors;
	}

	public int getAlarmLogPointer() {
		return alarmLogPointer;
	}

	public void setAlarmLogPointer(int alarmLogPointer) {
		this.alarmLogPointer = alarmLogPointer;
	}

	public byte[] getAlarmLog() {
		return alarmLog;
	}

	public void setAlarmLog(byte[] alarmLog) {
		this.alarmLog = alarmLog;
	}

	public int getSequenceNumberReceived() {
		return sequenceNumberReceived;
	}

	public void setSequenceNumberReceived(int sequenceNumberReceived) {
		this.sequenceNumberReceived = sequenceNumberReceived;
	}

	public int getSequenceNumberSend() {
		return sequenceNumberSend;
	}

	public void setSequenceNumberSend(int sequenceNumberSend) {
		this.sequenceNumberSend = sequenceNumberSend;
	}

	public boolean getFRMRCondition() {
		return frmrCondition;
	}

	public void setFRMRCondition(boolean frmrCondition) {
		this.frmrCondition = frmrCondition;
	}

	public int getOldBitRate() {
		return oldBitRate;
	}

	public void setOldBitRate(int oldBitRate) {
		this.oldBitRate = oldBitRate;
	}

	public byte[] getRejectedFrame() {
		return rejectedFrame;
	}

	public void setRejectedFrame(byte[] rejectedFrame) {
		this.rejectedFrame = rejectedFrame;
	}

	/**
	 * Returns the queue itself, not a copy, so additions made by a caller land in this device's
	 * queue.
	 */
	public Vector getIqueue() {
		return iqueue;
	}

	public void setIqueue(Vector iqueue) {
		this.iqueue = iqueue;
	}

	public int getRxIframeSize() {
		return rxIframeSize;
	}

	public void setRxIframeSize(int rxIframeSize) {
		this.rxIframeSize = rxIframeSize;
	}

	public int getRxWindowSize() {
		return rxWindowSize;
	}

	public void setRxWindowSize(int rxWindowSize) {
		this.rxWindowSize = rxWindowSize;
	}

	public int getTxIframeSize() {
		return txIframeSize;
	}

	public void setTxIframeSize(int txIframeSize) {
		this.txIframeSize = txIframeSize;
	}

	public int getTxWindowSize() {
		return txWindowSize;
	}

	public void setTxWindowSize(int txWindowSize) {
		this.txWindowSize = txWindowSize;
	}

	public boolean isDelayingResponse() {
		return delayingResponse;
	}

	public void setDelayingResponse(boolean delayingResponse) {
		this.delayingResponse = delayingResponse;
	}

	public int getPollTimeOuts() {
		return pollTimeOuts;
	}

	public void setPollTimeOuts(int pollTimeOuts) {
		this.pollTimeOuts = pollTimeOuts;
	}

	public boolean isFoundInBus() {
		return foundInBus;
	}

	public void setFoundInBus(boolean foundInBus) {
		this.foundInBus = foundInBus;
	}

	public boolean isShowMainValue() {
		return showMainValue;
	}

	public void setShowMainValue(boolean showMainValue) {
		this.showMainValue = showMainValue;
	}

	public String[] getStringArrayErrorLog() {
		return stringArrayErrorLog;
	}

	public void setStringArrayErrorLog(String[] stringArrayErrorLog) {
		this.stringArrayErrorLog = stringArrayErrorLog;
	}
}
