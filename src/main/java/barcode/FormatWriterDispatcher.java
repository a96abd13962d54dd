/*
 * Encodes text into a BitMatrix for any of thirteen barcode formats. It picks a format-specific
 * Writer and passes all arguments to it unchanged, including the hints map. A new writer is
 * created on each call, so no state is kept between calls.
 */
package barcode;

import aztec.AztecWriter;

import common.BitMatrix;

import datamatrix.DataMatrixWriter;

import oned.CodaBarWriter;
import oned.Code128Writer;
import oned.Code39Writer;
import oned.Code93Writer;
import oned.EAN13Writer;
import oned.EAN8Writer;
import oned.ITFWriter;
import oned.UPCAWriter;
import oned.UPCEWriter;

import pdf417.PDF417Writer;

import qrcode.QRCodeWriter;

import java.util.Map;

public final class FormatWriterDispatcher implements Writer {
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) throws WriterException {
        Writer writer;
        // A null format makes the enum switch throw NullPointerException before any writer is
        // chosen.
        switch (format) {
            case EAN_8:
                writer = new EAN8Writer();
                break;
            case UPC_E:
                writer = new UPCEWriter();
                break;
            case EAN_13:
                writer = new EAN13Writer();
                break;
            case UPC_A:
                writer = new UPCAWriter();
                break;
            case QR_CODE:
                writer = new QRCodeWriter();
                break;
            case CODE_39:
                writer = new Code39Writer();
                break;
            case CODE_93:
                writer = new Code93Writer();
                break;
            case CODE_128:
                writer = new Code128Writer();
                break;
            case ITF:
                writer = new ITFWriter();
                break;
            case PDF_417:
                writer = new PDF417Writer();
                break;
            case CODABAR:
                writer = new CodaBarWriter();
                break;
            case DATA_MATRIX:
                writer = new DataMatrixWriter();
                break;
            case AZTEC:
                writer = new AztecWriter();
                break;
            // Any format without a case here fails with an unchecked exception rather than
            // WriterException.
            default:
                throw new IllegalArgumentException("No encoder available for format " + format);
        }
        // Any WriterException from the chosen writer reaches the caller unchanged.
        return writer.encode(contents, format, width, height, hints);
    }
}
