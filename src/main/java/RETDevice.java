/**
 * Adds RET antenna data to the generic Device: a frequency band mask, per-band beam width and
 * gain, model and serial number bytes, a configuration block, and tilt limits and current tilt.
 * Both constructors start these as zero-filled fixed-size buffers, and the second constructor
 * first copies the generic attributes from an existing Device through its getters and setters. The
 * setters store the caller's arrays as given, so their sizes can differ from the defaults.
 * getCurrentTilt is not a plain getter: each call adds currentTilt to a ring buffer and returns a
 * rounded running mean.
 */
public class RETDevice extends Device {
	/**
	 * Each band constant has a single distinct bit, so bands combine with OR, for example FREQ800
	 * | FREQ1900 gives 1 | 16 = 17.
	 */
	public static final int FREQ800 = 1;
	public static final int FREQ900 = 1 << 1;
	public static final int FREQ1500 = 1 << 2;
	public static final int FREQ1700 = 1 << 3;
	public static final int FREQ1900 = 1 << 4;
	public static final int FREQ2100 = 1 << 5;
	/**
	 * Sets the length of the beam width and gain arrays that the constructors create.
	 */
	public static final int MAXFREQBAND = 3;

	public static final int SMOOTHINGDEFAULT = 12;

	private short freqBands;
	private byte[] beamWidthBand;
	private byte[] gainBand;
	private byte[] antennaModelNumber;
	private byte[] antennaSerialNumber;
	private byte[] configData;

	private short maxTilt;
	private short minTilt;
	private short currentTilt;
	/**
	 * This is the number of tilt samples that getCurrentTilt averages. It is static and shared by
	 * all devices, and it is read when each device sizes weightedTilt.
	 */
	public static int Smoothing = SMOOTHINGDEFAULT;
	/**
	 * weightedCount is the divisor of the mean and counts only nonzero samples, up to Smoothing.
	 * weightedInd is the next ring slot, and weightedTot is the sum of the stored samples.
	 */
	private int weightedCount = 0;
	private int weightedInd = 0;
	private short[] weightedTilt;
	private long weightedTot = 0;

	public RETDevice() {
		this.freqBands = 0;
		this.beamWidthBand = new byte[MAXFREQBAND];
		this.gainBand = new byte[MAXFREQBAND];
		// Default buffer sizes: 17 bytes for the serial number, 15 for the model number and 70 for
		// the configuration.
		this.antennaSerialNumber = new byte[17];
		this.antennaModelNumber = new byte[15];
		this.configData = new byte[70];
		for (int i = 0; i < configData.length; i++) {
			this.configData[i] = 0;
		}
		for (int i = 0; i < MAXFREQBAND; i++) {
			this.beamWidthBand[i] = 0;
			this.gainBand[i] = 0;
		}

		for (int i = 0; i < antennaSerialNumber.length; i++) {
			this.antennaSerialNumber[i] = 0;
		}

		for (int i = 0; i < antennaModelNumber.length; i++) {
			this.antennaModelNumber[i] = 0;
		}

		this.maxTilt = 0;
		this.minTilt = 0;
		this.currentTilt = 0;

		// The ring buffer length is fixed by the value of Smoothing at construction time.
		this.weightedTilt = new short[Smoothing];
		for (int i = 0; i < Smoothing; i++) {
			weightedTilt[i] = 0;
		}

	}

	/*
	 * Takes over the generic device attributes and starts with empty RET data.
	 */
	public RETDevice(Device device) {
		super.setAddressVal(device.getAddressVal());
		super.setDevType(device.getDevType());
		super.setVendorCodeIdx(device.getVendorIdx());
		super.setSerialNoVal(device.getSerialNoVal());
		super.setModelNoVal(device.getModelNoVal());
		super.setInstallDate(device.getInstallDate());
		super.setInstallerID(device.getInstallerID());
		super.setBaseStationID(device.getBaseStationID());
		super.setSectorID(device.getSectorID());
		super.setSupportedBitRates(device.getSupportedBitRates());
		super.setAntennaBearing(device.getAntennaBearing());
		super.setMechanicalTilt(device.getMechanicalTilt());
		super.setCurrentBitRate(device.getCurrentBitRate());
		super.setEnabledStatus(device.getEnabledStatus());
		super.setComStatus(device.getComStatus());
		super.setHwVersion(device.getHwVersion());
		super.setSwVersion(device.getSwVersion());
		super.updateResetReceived(device.isResetReceived());
		super.setMemorySection(device.getMemorySection());
		super.setErrors(device.getErrors());
		super.setAlarmLogPointer(device.getAlarmLogPointer());
		super.setAlarmLog(device.getAlarmLog());
		super.setSequenceNumberReceived(device.getSequenceNumberReceived());
		super.setSequenceNumberSend(device.getSequenceNumberSend());
		super.setFRMRCondition(device.getFRMRCondition());
		super.setOldBitRate(device.getOldBitRate());
		super.setRejectedFrame(device.getRejectedFrame());
		super.setIqueue(device.getIqueue());
		super.setRxIframeSize(device.getRxIframeSize());
		super.setRxWindowSize(device.getRxWindowSize());
		super.setTxIframeSize(device.getTxIframeSize());
		super.setTxWindowSize(device.getTxWindowSize());
		super.setDelayingResponse(device.isDelayingResponse());
		super.setPollTimeOuts(device.getPollTimeOuts());
		super.setFoundInBus(device.isFoundInBus());
		super.setShowMainValue(device.isShowMainValue());
		super.setStringArrayErrorLog(device.getStringArrayErrorLog());

		this.freqBands = 0;
		this.beamWidthBand = new byte[MAXFREQBAND];
		this.gainBand = new byte[MAXFREQBAND];
		this.antennaSerialNumber = new byte[17];
		this.antennaModelNumber = new byte[15];
		this.configData = new byte[70];
		for (int i = 0; i < configData.length; i++) {
			this.configData[i] = 0;
		}
		for (int i = 0; i < MAXFREQBAND; i++) {
			this.beamWidthBand[i] = 0;
			this.gainBand[i] = 0;
		}

		for (int i = 0; i < antennaSerialNumber.length; i++) {
			this.antennaSerialNumber[i] = 0;
		}

		for (int i = 0; i < antennaModelNumber.length; i++) {
			this.antennaModelNumber[i] = 0;
		}

		this.maxTilt = 0;
		this.minTilt = 0;
		this.currentTilt = 0;

		this.weightedTilt = new short[Smoothing];
		for (int i = 0; i < Smoothing; i++) {
			weightedTilt[i] = 0;
		}
	}

	/**
	 * Null, empty and all-zero configuration data all count as clear, and the loop stops at the
	 * first nonzero byte.
	 */
	public boolean isConfigDataClear() {
		if (this.configData == null)
			return true;
		if (this.configData.length == 0)
			return true;
		for (int i = 0; i < this.configData.length; i++) {
			if (this.configData[i] != 0)
				return false;
		}
		return true;
	}

	/**
	 * The array reference itself is kept, so later writes by the caller show up here and in
	 * isConfigDataClear.
	 */
	public void setConfigData(byte[] _configData) {
		configData = _configData;
	}

	public byte[] getConfigData() {
		return this.configData;
	}

	public void setFrequencyBands(short _freqBands) {
		freqBands = _freqBands;
	}

	public void setBeamWidthBand(byte[] _beamWidthBand) {
		beamWidthBand = _beamWidthBand;
	}

	public void setGainBand(byte[] _gainBand) {
		gainBand = _gainBand;
	}

	public void setAntennaSerialNumber(byte[] _antennaSerialNumber) {
		antennaSerialNumber = _antennaSerialNumber;
	}

	public void setAntennaModelNumber(byte[] _antennaModelNumber) {
		antennaModelNumber = _antennaModelNumber;
	}

	public void setMaxTilt(short _maxTilt) {
		maxTilt = _maxTilt;
	}

	public void setMinTilt(short _minTilt) {
		minTilt = _minTilt;
	}

	public void setCurrentTilt(short _currentTilt) {
		currentTilt = _currentTilt;
	}

	public short getFrequencyBands() {
		return freqBands;
	}

	public byte[] getBeamWidthBand() {
		return beamWidthBand;
	}

	public byte[] getGainBand() {
		return gainBand;
	}

	public byte[] getAntennaSerialNumber() {
		return antennaSerialNumber;
	}

	public byte[] getAntennaModelNumber() {
		return antennaModelNumber;
	}

	public short getMaxTilt() {
		return maxTilt;
	}

	public short getMinTilt() {
		return minTilt;
	}

	public short getCurrentTilt() {
		// Each call records a sample. It subtracts the sample being overwritten, stores
		// currentTilt, advances the index with wrap-around, and adds the new sample to the total.
		// Calling twice without a new setCurrentTilt therefore records the same tilt twice. For
		// example, with Smoothing 12 on a new device, tilts 30 then 31 give totals 30 and 61 with
		// count 2, so the result is round(30.5) = 31. Until a nonzero tilt is seen, the raw tilt
		// is returned.
		short weighted = currentTilt;
		weightedTot -= weightedTilt[weightedInd];
		weightedTilt[weightedInd++] = currentTilt;
		weightedInd %= Smoothing;
		// Zero tilts are stored but do not raise the count, so 30 followed by 0 still returns 30.
		// Once the count reaches Smoothing it never drops, so zeros in the window lower the mean.
		if ((weightedCount < Smoothing) && (currentTilt != 0))
			weightedCount++;
		weightedTot += currentTilt;
		if (weightedCount > 0)
			weighted = (short) Math.round((double) weightedTot / weightedCount);
		return weighted;
	}

	public String toStringAllAttributes() {
		String str = super.toStringAllAttributes() + "\n";
		// Masking with 0xFFFF prints shorts as unsigned values, so -1 appears as 65535.
		str = str + String.valueOf(freqBands & 0xFFFF) + "\n";
		str = str + AISGCommResp.displayByteArrayTxtArea(beamWidthBand) + "\n";
		str = str + AISGCommResp.displayByteArrayTxtArea(gainBand) + "\n";
		str = str + AISGCommResp.displayByteArrayTxtArea(antennaModelNumber)
				+ "\n";
		str = str + AISGCommResp.displayByteArrayTxtArea(antennaSerialNumber)
				+ "\n";
		str = str + AISGCommResp.displayByteArrayTxtArea(configData) + "\n";
		str = str + String.valueOf(maxTilt & 0xFFFF) + "\n";
		str = str + String.valueOf(minTilt & 0xFFFF) + "\n";
		// This uses the raw field, so building this text does not touch the averaging state.
		str += String.valueOf(currentTilt & 0xFFFF);
		return str;
	}

	public String[] toStringArray() {
		String[] strArray = super.toStringArray();
		// Slot 3 of the base array gets the model number decoded with the default charset. trim()
		// strips the zero-byte padding, because NUL falls below the space character.
		strArray[3] = new String(antennaModelNumber).trim();

		return strArray;
	}

	public String toString() {
		String str = super.toString();
		String separator = "";
		str = str + "\nFrequency: ";
		// Unlike toStringAllAttributes, this prints the signed values and decodes the byte arrays
		// as text, so zero padding is kept in the output.
		str = str + this.freqBands;
		str = str + "\nBeam Width: ";
		for (int i = 0; i < beamWidthBand.length; i++) {
			str = str + separator + this.beamWidthBand[i];
			separator = ", ";
		}
		separator = "";
		str = str + "\nGain: ";
		for (int i = 0; i < gainBand.length; i++) {
			str = str + separator + this.gainBand[i];
			separator = ", ";
		}
		str = str + "\nAnt Model#: ";
		str = str + new String(antennaModelNumber);
		str = str + "\nAnt Serial#: ";
		str = str + new String(antennaSerialNumber);
		str = str + "\nConfiguration: ";
		str = str + new String(configData);
		str = str + "\nMax Tilt: ";
		str = str + maxTilt;
		str = str + "\nMin Tilt: ";
		str = str + minTilt;
		str = str + "\nCurrent Tilt: ";
		str = str + currentTilt;
		return str;
	}
}
