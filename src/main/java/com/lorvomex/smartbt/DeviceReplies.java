package com.lorvomex.smartbt;

import java.util.Arrays;

/**
 * Cuts what a device sends (SPP reads, BLE values) into frames 55 AA LEN CMD_HI CMD_LO DATA.. CHK
 * and hands each frame SmartBT.checkBytes accepts to the host, by its command code.
 */
class DeviceReplies {

	/** What the host does with each reply the app reads. */
	interface Host {
		/** SLAVE_GET_ONLINE_DECIVE: the device's module bitmask. */
		void onModules(int modules);

		/** SLAVE_GET_SPI_LEDS_STATUS: {lumin, speed, effect index}, for FragmentScene2.setData. */
		void onSpiLedsStatus(byte[] data);

		/** A time the device holds, for FragmentTimer row {@code row}. */
		void onTime(int row, int hour, int minute);
	}

	private final SmartBT app;
	private final Host host;
	private byte[] pending = new byte[0];

	DeviceReplies(SmartBT app, Host host) {
		this.app = app;
		this.host = host;
	}

	/** Takes bytes as they arrive; a frame may come in pieces or several in one piece. */
	void received(byte[] data) {
		pending = BytesUtils.appendToByteArray(pending, data);
		while (pending.length >= 3) {
			if (pending[0] != (byte) 0x55 || pending[1] != (byte) 0xAA) {
				pending = Arrays.copyOfRange(pending, 1, pending.length);
				continue;
			}
			int length = (pending[2] & 0xFF) + 6;
			if (pending.length < length)
				return;
			byte[] frame = Arrays.copyOf(pending, length);
			if (app.checkBytes(frame)) {
				pending = Arrays.copyOfRange(pending, length, pending.length);
				dispatch(frame);
			} else {
				// not a frame after all: look for the next header
				pending = Arrays.copyOfRange(pending, 1, pending.length);
			}
		}
	}

	private void dispatch(byte[] frame) {
		int command = ((frame[3] & 0xFF) << 8) | (frame[4] & 0xFF);
		byte[] data = Arrays.copyOfRange(frame, 5, frame.length - 1);
		switch (command) {
			case SmartBTCommand.SLAVE_GET_ONLINE_DECIVE:
				int modules = 0;
				for (byte b : data)
					modules = (modules << 8) | (b & 0xFF);
				host.onModules(modules);
				break;
			case SmartBTCommand.SLAVE_GET_SPI_LEDS_STATUS:
				if (data.length >= 3)
					host.onSpiLedsStatus(data);
				break;
			case SmartBTCommand.SLAVE_GET_LED_TIME:
				times(1, 2, data);
				break;
			case SmartBTCommand.SLAVE_GET_MUISIC_TIME:
				times(4, 2, data);
				break;
			case SmartBTCommand.SLAVE_GET_ALARM1_TIME:
				times(7, 1, data);
				break;
			case SmartBTCommand.SLAVE_GET_ALARM2_TIME:
				times(8, 1, data);
				break;
			case SmartBTCommand.SLAVE_GET_ALARM3_TIME:
				times(9, 1, data);
				break;
		}
	}

	/** hh mm for row, then (on and off times: rows 2) hh mm for the row after it. */
	private void times(int row, int rows, byte[] data) {
		for (int n = 0; n + 1 < data.length && n < rows * 2; n += 2)
			host.onTime(row + n / 2, data[n] & 0xFF, data[n + 1] & 0xFF);
	}
}
