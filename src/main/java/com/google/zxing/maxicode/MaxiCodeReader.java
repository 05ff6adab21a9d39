/*
 * Decodes a MaxiCode that fills the whole image. When the hint map holds PURE_BARCODE, the
 * enclosing rectangle of the black matrix is sampled into a 30 by 33 module grid and passed to the
 * MaxiCode Decoder. The decoder's text, raw bytes and error correction level become the Result.
 * Without that hint, or with a null map, decode always throws NotFoundException, and it never
 * searches for the symbol inside a larger picture.
 */
package com.google.zxing.maxicode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.maxicode.decoder.Decoder;

import java.util.Map;

/**
 * Decodes a MaxiCode from an image; only pure barcodes are supported.
 */
public final class MaxiCodeReader implements Reader {

  /**
   * Shared empty array used as the result points, since this reader reports no positions.
   */
  private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

  private final Decoder decoder = new Decoder();

  @Override
  public Result decode(BinaryBitmap image, Map map)
      throws NotFoundException, ChecksumException, FormatException {
	    if (map != null && map.containsKey(DecodeHintType.PURE_BARCODE)) {
	        BitMatrix bits = image.getBlackMatrix();
	        // Bounds of the black area as left, top, width and height; a null result is treated as
	        // no barcode found.
	        int[] enclosingRectangle = bits.getEnclosingRectangle();
	        if (enclosingRectangle == null) {
	          throw NotFoundException.getNotFoundInstance();
	        }
	        final int left = enclosingRectangle[0];
	        final int top = enclosingRectangle[1];
	        final int width = enclosingRectangle[2];
	        final int height = enclosingRectangle[3];
	        final int MATRIX_WIDTH = 30;
	        final int MATRIX_HEIGHT = 33;
	        BitMatrix matrix = new BitMatrix(MATRIX_WIDTH, MATRIX_HEIGHT);
	        for (int y = 0; y < MATRIX_HEIGHT ; y++) {
	          // Samples the vertical middle of module row y. With height 66, row 0 reads top+1 and
	          // row 1 reads top+3, because adding height/2 before dividing by 33 rounds to the
	          // centre of each row.
	          int iy = top + ((y * height + height/2) / MATRIX_HEIGHT);
	          for (int x = 0; x < MATRIX_WIDTH; x++) {
	            // odd rows are shifted right by half a module
	            int ix = left + ((x * width + width/2 + (y & 0x01) * width/2) / MATRIX_WIDTH);
	            if (bits.get(ix,iy)) {
	              matrix.set(x, y);
	            }
	          }
	        }
	        // Throws ChecksumException when a Reed-Solomon block cannot be corrected, and
	        // FormatException for an unsupported mode.
	        DecoderResult decoderResult = decoder.decode(matrix);

	        ResultPoint[] points = NO_POINTS;
	        Result result = new Result(
	            decoderResult.getText(),
	            decoderResult.getRawBytes(),
	            points,
	            BarcodeFormat.MAXICODE);
	        String ecLevel = decoderResult.getECLevel();
	        if (ecLevel != null) {
	          result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
	        }
	        return result;
	      } else {
	          throw NotFoundException.getNotFoundInstance();
	        }	 
  }

  @Override
  public void reset() {
    // do nothing
  }

}
