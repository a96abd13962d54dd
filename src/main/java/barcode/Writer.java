/*
 * Encoding contract: text, format, size and hints in, BitMatrix out.
 */
package barcode;

import common.BitMatrix;

import java.util.Map;

public interface Writer {
    BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) throws WriterException;
}
