/*
 * Encodes byte arrays to standard Base64 text with '=' padding, using character tables that the
 * static initializer fills once when the class loads. Each whole three-byte group becomes four
 * characters. A trailing one or two bytes is finished with two or one pad characters. A reverse
 * table from ASCII codes to 6-bit values is built alongside, with -1 for codes outside the
 * alphabet.
 */
package com.netease.huatian.module.trade.ali;

public final class Base64
{
  private static char[] encodeMap;
  private static byte[] decodeMap;
  private static char pad;

  public static String encode(byte[] data)
  {
    if (data == null)
      return null;
    int bitCount = data.length * 8;
    if (bitCount == 0)
      return "";
    // Input is whole bytes, so the leftover is 0, 8 or 16 bits; for 5 bytes, 40 bits give one full
    // group and 16 leftover bits, so the output holds 8 characters.
    int remainderBits = bitCount % 24;
    int groupCount = bitCount / 24;
    char[] encoded = new char[(remainderBits != 0 ? groupCount + 1 : groupCount) * 4];
    int dataIndex = 0;
    int encodedIndex = 0;
    for (int group = 0; group < groupCount; group++)
    {
      byte first = data[dataIndex++];
      byte second = data[dataIndex++];
      byte third = data[dataIndex++];
      byte secondLow = (byte)(second & 0xF);
      byte firstLow = (byte)(first & 3);
      // right shifts of negative bytes are sign-extended, so the copied sign bits are cleared with xor
      byte firstHigh = (byte)((first & ~0x7F) != 0 ? first >> 2 ^ 0xC0 : first >> 2);
      byte secondHigh = (byte)((second & ~0x7F) != 0 ? second >> 4 ^ 0xF0 : second >> 4);
      byte thirdHigh = (byte)((third & ~0x7F) != 0 ? third >> 6 ^ 0xFC : third >> 6);
      encoded[encodedIndex++] = encodeMap[firstHigh];
      encoded[encodedIndex++] = encodeMap[firstLow << 4 | secondHigh];
      encoded[encodedIndex++] = encodeMap[secondLow << 2 | thirdHigh];
      encoded[encodedIndex++] = encodeMap[third & 0x3F];
    }
    // One leftover byte gives two characters and two pads; for 0xFF the masked shift yields 63
    // ('/') and the low bits give 3<<4 = 48 ('w'), so the result is "/w==".
    if (remainderBits == 8)
    {
      byte first = data[dataIndex];
      byte firstLow = (byte)(first & 3);
      byte firstHigh = (byte)((first & ~0x7F) != 0 ? first >> 2 ^ 0xC0 : first >> 2);
      encoded[encodedIndex++] = encodeMap[firstHigh];
      encoded[encodedIndex++] = encodeMap[firstLow << 4];
      encoded[encodedIndex] = pad;
      encoded[encodedIndex + 1] = pad;
    }
    else if (remainderBits == 16)
    {
      byte first = data[dataIndex];
      byte second = data[dataIndex + 1];
      byte secondLow = (byte)(second & 0xF);
      byte firstLow = (byte)(first & 3);
      byte firstHigh = (byte)((first & ~0x7F) != 0 ? first >> 2 ^ 0xC0 : first >> 2);
      byte secondHigh = (byte)((second & ~0x7F) != 0 ? second >> 4 ^ 0xF0 : second >> 4);
      encoded[encodedIndex++] = encodeMap[firstHigh];
      encoded[encodedIndex++] = encodeMap[secondHigh | firstLow << 4];
      encoded[encodedIndex++] = encodeMap[secondLow << 2];
      encoded[encodedIndex] = pad;
    }
    return new String(encoded);
  }

  static
  {
    encodeMap = new char[64];
    decodeMap = new byte[128];
    pad = 61;
    // Every code starts as -1 so characters outside the alphabet stay marked as invalid.
    for (int i = 0; i < 128; i++)
      decodeMap[i] = -1;
    for (int i = 90; i >= 65; i--)
      decodeMap[i] = (byte)(i - 65);
    for (int i = 122; i >= 97; i--)
      decodeMap[i] = (byte)(i - 97 + 26);
    for (int i = 57; i >= 48; i--)
      decodeMap[i] = (byte)(i - 48 + 52);
    decodeMap[43] = 62;
    decodeMap[47] = 63;
    for (int i = 0; i <= 25; i++)
      encodeMap[i] = (char)(i + 65);
    for (int i = 26, j = 0; i <= 51; i++, j++)
      encodeMap[i] = (char)(j + 97);
    for (int i = 52, j = 0; i <= 61; i++, j++)
      encodeMap[i] = (char)(j + 48);
    encodeMap[62] = 43;
    encodeMap[63] = 47;
  }
}
