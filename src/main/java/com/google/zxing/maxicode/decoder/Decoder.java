/*
 * Turns a MaxiCode module grid into decoded text. BitMatrixParser reads the codewords and a
 * Reed-Solomon decoder over the MaxiCode 64-element field corrects the primary block. The mode
 * read from that block sets the size of the two interleaved secondary blocks. The corrected data
 * codewords are then joined and passed to DecodedBitStreamParser.
 */
package com.google.zxing.maxicode.decoder;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

/**
 * <p>The main class which implements MaxiCode decoding -- as opposed to locating and extracting
 * the MaxiCode from an image.</p>
 */
public final class Decoder {

  private final ReedSolomonDecoder rsDecoder;

  public Decoder() {
    rsDecoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);
  }

  public DecoderResult decode(BitMatrix bits) throws FormatException, ChecksumException {

    BitMatrixParser parser = new BitMatrixParser(bits);
    byte[] codewords = parser.readCodewords();
    // The primary message is codewords 0 to 19, 10 data then 10 check symbols. It is corrected
    // first so that the mode nibble read next is already repaired.
    correctErrors(codewords, 0, 10, 10, 0);
    int mode = codewords[0] & 0x0F;
    byte[] datawords;
    switch (mode) {
    case 2:
    case 3:
    case 4:
      // Modes 2 to 4 carry 84 data and 40 check codewords from index 20. These are split into an
      // even and an odd block of 42 data plus 20 check codewords each.
      correctErrors(codewords, 20, 84, 40, 1);
      correctErrors(codewords, 20, 84, 40, 2);
      datawords = new byte[94];
      break;
    case 5:
      correctErrors(codewords, 20, 68, 56, 1);
      correctErrors(codewords, 20, 68, 56, 2);
      datawords = new byte[78];
      break;
    default:
      throw FormatException.getFormatInstance();  
    }

    System.arraycopy(codewords, 0, datawords, 0, 10);
    // Skips the primary check symbols at 10 to 19. In mode 4, codewords 20 to 103 land in
    // datawords 10 to 93.
    System.arraycopy(codewords, 20, datawords, 10, datawords.length - 10);
    return DecodedBitStreamParser.decode(datawords, mode);
  }

  /**
   * Corrects errors in a block of codewords; with split 1 or 2 only every other
   * codeword (the even or the odd ones) belongs to the block.
   */
  private void correctErrors(byte[] codewords, int start, int dataCodewords,
      int ecCodewords, int split) throws ChecksumException {
    int codewordsSize = dataCodewords + ecCodewords;
    // With a split, i runs over the full interleaved range and i/2 packs the chosen half densely;
    // for split 2, codeword start+5 becomes rsBlock[2].
    int factor = split == 0 ? 1 : 2;
    int[] rsBlock = new int[codewordsSize / factor];
    for (int i = 0; i < codewordsSize; i++) {
      if (split == 0 || i % 2 == split - 1) {
        rsBlock[i / factor] = codewords[i + start] & 0xFF;
      }
    }
    try {
      rsDecoder.decode(rsBlock,ecCodewords / factor);
    } catch (ReedSolomonException ignored) {
      throw ChecksumException.getChecksumInstance();
    }
    // Only data positions are copied back, so corrected check symbols stay unchanged in codewords.
    for (int i = 0; i < dataCodewords; i++) {
      if (split == 0 || i % 2 == split - 1) {
        codewords[i + start] = (byte) rsBlock[i / factor];
      }
    }
  }

}
