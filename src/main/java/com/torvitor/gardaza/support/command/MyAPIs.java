/*
 * Static helpers for command frames. generateCRC and generateCRCNew append a two-byte checksum,
 * low byte first, and validCRC recomputes the same checksum over a whole frame. validCRCNew checks
 * a different CRC with polynomial 0x1021 over a frame's middle bytes. The remaining methods set
 * and read bits, assemble little-endian ints and format bytes as hex or binary text; intFrom
 * relies on unsigned, and toBinaryString relies on getBit.
 */
package com.torvitor.gardaza.support.command;

public class MyAPIs {
	/**
	 * 将int 型的该bit位设置为1
	 * 
	 * @param tag
	 */
	public static int setBit1(int tag, int bitSite) {
		if (bitSite < 0)
			throw new RuntimeException("弄啥勒");
		// Java uses only the low five bits of a shift distance, so bitSite 32 behaves like 0.
		// Example: setBit1(0x10, 0) gives 0x11.
		int mask = 1 << bitSite;
		return tag | mask;

	}

	/**
	 * 将int 型的该bit位设置为0 bitsite从0开始
	 * 
	 * @param tag
	 * @param bitSite
	 */
	public static int setBit0(int tag, int bitSite) {
		if (bitSite < 0)
			throw new RuntimeException("弄啥勒");
		int mask = 1 << bitSite;
		// Example: setBit0(0xFF, 3) clears bit 3, so ~0x08 masks 0xFF down to 0xF7.
		return tag & (~mask);
	}

	/**
	 * 数据添加校验码
	 */
	public static byte[] generateCRCNew(byte[] data8byte, int len) {
		// The checksum is written at data8byte[len] and data8byte[len + 1], so the array must be
		// at least len + 2 long. The same array is modified and returned.
		if (data8byte == null)
			return null;
		// data字节最后一位是CRC校验
		int[] GGBuffer_int_CRC = new int[len];
		// The 16-bit register is kept as two bytes, both starting at 0xFF. Each data byte is XORed
		// into the low byte, and the pair is then shifted right eight times. Each time, the bit
		// leaving the high byte enters the low byte's top bit. If the low byte's bit 0 was set,
		// 0xa0 is XORed into the high byte and 0x01 into the low byte.
		int ByteCRCH = 0xff;
		int ByteCRCL = 0xff;
		for (int i = 0; i < len; i++) {
			GGBuffer_int_CRC[i] = 0xff & (data8byte[i]);
			ByteCRCL = GGBuffer_int_CRC[i] ^ ByteCRCL;
			for (int j = 0; j < 8; j++) {
				int temp = 0, temps = 0, Ltmp = 0, LtmpS = 0;
				Ltmp = ByteCRCH / 2;
				LtmpS = ByteCRCL / 2;
				if ((ByteCRCH & 1) == 1) {
					LtmpS += 0x80;
				}
				if ((ByteCRCL & 1) == 1) {
					temp = Ltmp ^ 0xa0;
					temps = LtmpS ^ (0x01);
				} else {
					temp = Ltmp;
					temps = LtmpS;
				}
				ByteCRCH = temp;
				ByteCRCL = temps;
			}
		}
		// The low byte is stored before the high byte, which validCRC depends on.
		data8byte[len] = (byte) ByteCRCL;
		data8byte[len + 1] = (byte) ByteCRCH;

		return data8byte;
	}

	/**
	 * 数组添加校验码
	 */
	public static void generateCRC(byte[] data8byte, int len) {
		// Same computation and placement as generateCRCNew, but it returns nothing. The array must
		// still hold len + 2 bytes.
		if (data8byte == null)
			return;
		// data字节最后一位是CRC校验
		int[] GGBuffer_int_CRC = new int[len];
		int ByteCRCH = 0xff;
		int ByteCRCL = 0xff;
		for (int i = 0; i < len; i++) {
			GGBuffer_int_CRC[i] = 0xff & (data8byte[i]);
			ByteCRCL = GGBuffer_int_CRC[i] ^ ByteCRCL;
			for (int j = 0; j < 8; j++) {
				int temp = 0, temps = 0, Ltmp = 0, LtmpS = 0;
				Ltmp = ByteCRCH / 2;
				LtmpS = ByteCRCL / 2;
				if ((ByteCRCH & 1) == 1) {
					LtmpS += 0x80;
				}
				if ((ByteCRCL & 1) == 1) {
					temp = Ltmp ^ 0xa0;
					temps = LtmpS ^ (0x01);
				} else {
					temp = Ltmp;
					temps = LtmpS;
				}
				ByteCRCH = temp;
				ByteCRCL = temps;
			}
		}
		data8byte[len] = (byte) ByteCRCL;
		data8byte[len + 1] = (byte) ByteCRCH;

		return;

	}

	/**
	 * 校验数据
	 * 
	 * @param data8byte
	 * @param len
	 */
	public static boolean validCRC(byte[] data8byte, int len) {
		if (data8byte == null)
			return false;
		// Same shift as generateCRC with the names swapped: ByteCRCH acts as the low byte here and
		// ByteCRCL as the high byte. A frame that ends with the two bytes generateCRC appended
		// leaves both registers at zero, so len must include those two bytes.
		int[] GGBuffer_int_CRC = new int[len];
		int ByteCRCH = 0xff;
		int ByteCRCL = 0xff;
		for (int i = 0; i < len; i++) {
			GGBuffer_int_CRC[i] = 0xff & (data8byte[i]);
			ByteCRCH = GGBuffer_int_CRC[i] ^ ByteCRCH;
			for (int j = 0; j < 8; j++) {
				int temp = 0, temps = 0, Ltmp = 0, LtmpS = 0;
				Ltmp = ByteCRCL / 2;
				LtmpS = ByteCRCH / 2;

				if ((ByteCRCL & 1) == 1) {
					LtmpS = (LtmpS + 0x80);
				}
				if ((ByteCRCH & 1) == 1) {// Check CRC data
					temp = (Ltmp ^ 0xa0);
					temps = (LtmpS ^ (0x01));
				} else {
					temp = Ltmp;
					temps = LtmpS;
				}
				ByteCRCL = temp;
				ByteCRCH = temps;
			}
		}
		return 0 == ByteCRCL && 0 == ByteCRCH;
	}

	/**
	 * 校验数据
	 * 
	 * @param bs
	 */
	public static boolean validCRCNew(byte[] bs) {
		// With fewer than 8 bytes the method returns false before reading anything.
		if (bs.length < 8)
			return false;
		// The first four bytes and the last two are left out of the CRC; a 10-byte frame, for
		// example, covers indexes 4 to 7.
		byte[] temp = new byte[bs.length - 6];
		System.arraycopy(bs, 4, temp, 0, bs.length - 6);
		// 计算校验结果（CRC16，多项式0x1021），与末尾两个字节比较
		int i, j;
		int crc_reg = 0xFFFF;
		int r;
		for (j = 0; j < temp.length; j++) {
			// Sign extension of a negative byte only sets bits above 15, and the following &
			// 0xffff removes them, so the result matches the unsigned value.
			r = (temp[j] << 8);
			crc_reg = (crc_reg ^ r) & 0xffff;

			for (i = 0; i < 8; i++) {
				if ((crc_reg & 0x8000) != 0)
					crc_reg = (crc_reg << 1 ^ 0x1021) & 0xffff;
				else
					crc_reg = (crc_reg << 1);
			}
		}
		// The received CRC is stored little-endian: the last byte is the high byte and the one
		// before it is the low byte.
		int value = (unsigned(bs[bs.length - 1]) << 8) + (unsigned(bs[bs.length - 2]));
		return value == crc_reg;
	}

	private static final char[] UPPER_CASE_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
			'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
			'Y', 'Z' };

	/**
	 * byte转化为hex string 返回顺序 是解析出现的顺序
	 * 
	 * @param d
	 */
	public static String toHexString(byte... d) {
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			// The mask keeps each index within 0 to 15, so only the first sixteen digits are used.
			// Example: (byte) 0xA5 gives "A5 ". Every byte is followed by a space, and an empty
			// input gives "".
			sb.append(UPPER_CASE_DIGITS[(b >> 4) & 0x0f]);
			sb.append(UPPER_CASE_DIGITS[b & 0x0f]);
			sb.append(" ");
		}
		return sb.toString();
	}

	public static String toBinaryString(byte[] d) {
		StringBuilder sb = new StringBuilder();
		// 由高到低
		for (int i = d.length - 1; i >= 0; i--) {
			byte b = d[i];
			for (int k = 7; k >= 0; k--) {
				sb.append(getBit(b, k));
			}
			if (i > 0) {
				sb.append(' ');
			}
		}
		return sb.toString();
	}

	public static int intFrom(byte... bs) {
		int result = 0;
		int times = 1;
		for (byte b : bs) {
			// Little-endian: {0x34, 0x12} gives 0x1234 = 4660. After four bytes, times wraps to 0
			// in int arithmetic, so any further bytes add nothing. A fourth byte of 0x80 or more
			// gives a negative result.
			result += unsigned(b) * times;
			times *= 256;
		}
		return result;
	}

	/**
	 * 得到整数tag的第bitSite位
	 * 
	 * @param tag
	 * @param bitSite
	 */
	public static int getBit(int tag, int bitSite) {
		// The shift is arithmetic and its distance is taken modulo 32, so a negative tag reads 1
		// for bits above its sign bit.
		return (tag >> bitSite) & 0x01;
	}

	/**
	 * 有符号整形转无符号整形
	 * 
	 * @param b
	 *            byte
	 * @return int
	 */
	public static int unsigned(byte b) {
		int t = b;
		// Maps -128..-1 to 128..255; for example, (byte) 0xFF gives 255.
		if (t < 0)
			t += 256;
		return t;
	}
}
