package com.galmera.android.utils;

/**
 * 该类用于基本数据类型与byte数组之间的转换
 */
public final class ByteUtil
{
	/**
	 * 将short转换为长度为2的byte数组
	 * @param input short
	 * @return short值的byte数组表示
	 */
	public final static byte[] toBytes(short input)
	{
		return toBytes(input, new byte[2], 0);
		
		
	}
	
	/**
	 * 将short转换为byte数组
	 * @param input short
	 * @param buf 用于装载byte数组的缓冲区
	 * @param offset buf开始装载byte数组的偏移量
	 * @return 入参buf
	 */
	public final static byte[] toBytes(short input, byte[] buf, int offset)
	{
		
		// Big-endian: high byte first. For example, 0x1234 gives {0x12, 0x34}. buf needs at least
		// offset+2 elements or this throws.
		buf[offset] = (byte) ((input >> 8 ) & 0x00ff);
		buf[offset+1] = (byte) (input & 0x00ff);
		
		return buf;
	}
	
	/**
	 * 将int转换为长度为4的byte数组
	 * @param input int
	 * @return int值的byte数组表示
	 */
	public final static byte[] toBytes(int input)
	{
		return toBytes(input, new byte[4], 0);
	}
	
	/**
	 * 将int转换为byte数组
	 * @param input int
	 * @param buf 用于装载byte数组的缓冲区
	 * @param offset buf开始装载byte数组的偏移量
	 * @return 入参buf
	 */
	public final static byte[] toBytes(int input, byte[] buf, int offset)
	{
		// Big-endian, so 0x01020304 gives {1, 2, 3, 4}. buf needs at least offset+4 elements.
		buf[offset] = (byte) ((input >> 24) & 0x000000ff);
		buf[offset+1] = (byte) ((input >> 16) & 0x000000ff);
		buf[offset+2] = (byte) ((input >> 8) & 0x000000ff);
		buf[offset+3] = (byte) (input & 0x000000ff);
		
		return buf;
	}
	
	/**
	 * 将long转换为长度为8的byte数组
	 * @param input long
	 * @return long值的byte数组表示
	 */
	public final static byte[] toBytes(long input)
	{
		return toBytes(input, new byte[8], 0);
	}
	
	/**
	 * 将long转换为byte数组
	 * @param input long
	 * @param buf 用于装载byte数组的缓冲区
	 * @param offset buf开始装载byte数组的偏移量
	 * @return 入参buf
	 */
	public final static byte[] toBytes(long input, byte[] buf, int offset)
	{
		// Big-endian, eight bytes starting at offset, with the most significant byte first.
		buf[offset] = (byte) ((input >> 56) & 0x00000000000000ff);
		buf[offset+1] = (byte) ((input >> 48) & 0x00000000000000ff);
		buf[offset+2] = (byte) ((input >> 40) & 0x00000000000000ff);
		buf[offset+3] = (byte) ((input >> 32) & 0x00000000000000ff);
		buf[offset+4] = (byte) ((input >> 24) & 0x00000000000000ff);
		buf[offset+5] = (byte) ((input >> 16) & 0x00000000000000ff);
		buf[offset+6] = (byte) ((input >> 8) & 0x00000000000000ff);
		buf[offset+7] = (byte) (input & 0x00000000000000ff);
		
		return buf;
	}
	
	
	
	
	/**
	 * 将表示16进制值的字符串转换为byte数组，和public static String toHexString(byte[] b)操作互逆
	 * @param in 某一16进制值的字符串表示
	 * @return 16进制值的byte数组表示
	 */
	public final static byte[] toBytes(String in)
	{
		// An odd length drops the last char, and a non-hex char reads as digit -1, which corrupts
		// the byte. For example, "0aff" gives {0x0a, (byte)0xff}.
		byte[] buf = new byte[in.length()/2];
		
		int j = 0;
		for (int i = 0; i < buf.length; i++)
		{
			buf[i] = (byte) ((Character.digit(in.charAt(j++), 16) << 4) |
	                             Character.digit(in.charAt(j++), 16));
		}
		return buf;
		
	}
	
	/**
	 * 将byte数组的前两个元素转换为short
	 * @param bytes
	 * @return short值
	 */
	public final static short toShort(byte[] bytes)
	{
		return toShort(bytes, 0);
	}
	
	/**
	 * 将byte数组从某一偏移位置开始的两个元素转换为short
	 * @param bytes
	 * @param offset
	 * @return short值
	 */
	public final static short toShort(byte[] bytes, int offset)
	{
		// Masking with 0xff stops sign extension of negative bytes; {0xff, 0x01} gives
		// (short)0xff01.
		return (short) (((bytes[offset] & 0x00ff) << 8) + (bytes[offset+1] & 0x00ff));
	}
	
	/**
	 * 将byte数组的前四个元素转换为int
	 * @param bytes
	 * @return int值
	 */
	public final static int toInt(byte[] bytes)
	{
		return toInt(bytes, 0);
	}
	
	/**
	 * 将byte数组从某一偏移位置开始的四个元素转换为int
	 * @param bytes
	 * @param offset
	 * @return int值
	 */
	public final static int toInt(byte[] bytes, int offset)
	{
		// Big-endian; the inverse of toBytes(int, byte[], int).
		return ((bytes[offset] & 0xff) << 24) +
				((bytes[offset+1] & 0xff) << 16) +
				((bytes[offset+2] & 0xff) << 8) +
				(bytes[offset+3] & 0xff);
	}
	
	/**
	 * 将byte数组转换为它的16进制值的字符串表示，和public static byte[] toBytes(String s)操作互逆
	 * @param b
	 * @return
	 */
	public final static String toHexString(byte[] b)
	{
		int len = b.length;
		final StringBuilder sb = new StringBuilder(len * 2);

		for (int i = 0; i < len; i++) {
			// Masking gives 0 to 255, and a single digit is padded with a leading zero so that
			// every byte is two chars; 5 becomes "05", not "5".
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() < 2)
				sb.append(0);
			sb.append(hex);
		}
		
		return sb.toString();
	}
	
	/**
	 * 判断两数组是否相等
	 * @param buf1
	 * @param buf2
	 * @return
	 */
	public final static boolean compare(byte[] buf1, byte[] buf2) 
	{
		// A null buf1 throws. Arrays of different length are never equal.
		int len = buf1.length;
		
		if(len != buf2.length)
			return false;
		
		boolean result = true;
		for(int i=0; i<len; i++)
		{
			if(buf1[i] != buf2[i])
			{
				result = false;
				break;
			}
		}
		
		return result;
	}
	
	
	/**
	 * 将byte数组以字符串形式打印
	 * @param buf
	 * @return
	 */
	public static final String toPrintString(byte[] buf)
	{
		StringBuilder sb = new StringBuilder();
		
		for(byte b : buf)
		{
			sb.append(" ").append(b);
		}
		
		return sb.toString();
	}
	
	
	
	private ByteUtil() {}
}
