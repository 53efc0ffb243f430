package com.renvovio.qq6w.dbutil;

/**
 * The robot's status report, decoded, and the 4-byte commands the control screen sends.
 * A command is a header byte, a group, a value and the sum of the three as a check byte.
 */
public class DataContainer {
	// byte 2 of the status: switch, power mode, running, status
	public static String switchBit = "0";
	public static String powerModeBit = "0";
	public static String runningBit = "0";
	public static String statusCode = "0";
	// byte 3: area, collision, mode or error code
	public static String areaCode = "0";
	public static String collisionBit = "0";
	public static String modeCode = "0";
	// byte 4: direction
	public static String directionCode = "0";

	/**
	 * This is the first byte of every command.
	 */
	private static final int HEADER = 0xAA;
	private static final int MODE = 1;
	private static final int ONOFF = 2;
	private static final int POWERMODE = 3;
	private static final int ONOFFVU = 4;
	private static final int COLLISION_GROUP = 5;
	private static final int CLEANINGAREA = 6;

	public static final byte[] MODE_AUTOCLEANLING = command(MODE, 1);
	public static final byte[] MODE_FIXEDSCREW = command(MODE, 2);
	public static final byte[] MODE_BOWCLEAN = command(MODE, 3);
	public static final byte[] MODE_POLYGOY = command(MODE, 4);
	public static final byte[] MODE_BORDERCLEANL = command(MODE, 5);
	public static final byte[] MODE_CHARGEBACK = command(MODE, 6);
	public static final byte[] MODE_STANDBY = command(MODE, 7);

	public static final byte[] ONOFF_START = command(ONOFF, 1);
	public static final byte[] ONOFF_STOP = command(ONOFF, 2);
	public static final byte[] ONOFF_CANCEL = command(ONOFF, 3);
	public static final byte[] ONOFF_DIRECTTION_FOR = command(ONOFF, 4);
	public static final byte[] ONOFF_DIRECTTION_BAC = command(ONOFF, 5);
	public static final byte[] ONOFF_DIRECTTION_LEF = command(ONOFF, 6);
	public static final byte[] ONOFF_DIRECTTION_RIG = command(ONOFF, 7);

	public static final byte[] POWERMODE_STAND = command(POWERMODE, 0);
	public static final byte[] POWERMODE_MUTE = command(POWERMODE, 1);

	public static final byte[] ONOFFVU_OFF = command(ONOFFVU, 0);
	public static final byte[] ONOFFVU_ON = command(ONOFFVU, 1);

	public static final byte[] NOCOLLISION = command(COLLISION_GROUP, 0);
	public static final byte[] COLLISION = command(COLLISION_GROUP, 1);

	public static final byte[] CLEANINGAREA_120 = command(CLEANINGAREA, 0);
	public static final byte[] CLEANINGAREA_80 = command(CLEANINGAREA, 1);
	public static final byte[] CLEANINGAREA_30 = command(CLEANINGAREA, 2);

	private static byte[] command(int group, int value) {
		// The check byte is the low 8 bits of header + group + value. MODE, 1 gives 0xAA + 1 + 1 =
		// 0xAC. CLEANINGAREA, 2 gives 0xB2.
		return new byte[] { (byte) HEADER, (byte) group, (byte) value, (byte) (HEADER + group + value) };
	}

	/**
	 * Two lower-case hex digits per byte.
	 */
	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// b & 0xff gives 0..255, so each byte is exactly two digits: 0xD4 gives "d4".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * The byte whose two hex digits start at offset, as 8 binary digits, bit 7 first.
	 */
	public static String convertHexToBinary(String hex, int offset) {
		// offset counts hex digits, two per byte, so byte n starts at 2n: offset 4 is byte 2. A
		// string shorter than offset + 2 throws.
		int value = Integer.parseInt(hex.substring(offset, offset + 2), 16);
		String bits = Integer.toBinaryString(value);
		// This pads to 8 digits: 0x63 gives "1100011", which becomes "01100011".
		return "00000000".substring(bits.length()) + bits;
	}

	/**
	 * The count bits from bit high down, read as one number, in decimal.
	 */
	public static String getType(String bits, int high, int count) {
		// Index 0 of bits holds bit 7, so bit high sits at index 7 - high. For "11010100" with
		// high 3 and count 4, that is "0100", giving "4".
		int start = 7 - high;
		return String.valueOf(Integer.parseInt(bits.substring(start, start + count), 2));
	}
}
