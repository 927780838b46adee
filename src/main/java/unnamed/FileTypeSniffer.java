/*
 * Extractor that recognizes one of two single-image container formats from a few leading bytes and
 * hands all real work to a SingleSampleExtractor. The constructor chooses the MIME argument for
 * the delegate by kind 1 versus any other kind. sniff chooses its byte check by type 0 versus any
 * other type. Reading, seeking and init go to the same delegate in every branch, and one four-byte
 * scratch buffer is reused for every comparison.
 */
package unnamed;

import java.io.EOFException;

public final class FileTypeSniffer implements Extractor {
    public final int type;
    public final Input scratch;
    public final SingleSampleExtractor extractor;

    public FileTypeSniffer(int kind) {
        type = kind;
        switch (kind) {
            case 1:
                scratch = new Input(4);
                extractor = new SingleSampleExtractor(-1, -1, "");
                return;
            default:
                scratch = new Input(4);
                extractor = new SingleSampleExtractor(-1, -1, "image/avif");
                return;
        }
    }

    private void release() {}

    private void reset() {}

    @Override
    public final boolean sniff(ExtractorInput extractorInput) {
        switch (type) {
            case 0: {
                // "ftyp" box followed by the "avif" brand
                Input buffer = this.scratch;
                DefaultExtractorInput extractorInput2 = (DefaultExtractorInput) extractorInput;
                // Skips the first four bytes, so the two comparisons below look at bytes 4-7 and
                // then bytes 8-11.
                extractorInput2.advancePeekPosition(4, false);
                // reset(4) is called before each peek so that the following readUnsignedInt reads
                // the four newly peeked bytes rather than continuing past the old ones.
                buffer.reset(4);
                extractorInput2.peekFully(buffer.data, 0, 4, false);
                if (buffer.readUnsignedInt() == 1718909296L) {
                    buffer.reset(4);
                    extractorInput2.peekFully(buffer.data, 0, 4, false);
                    if (buffer.readUnsignedInt() == 1635150182L) {
                        return true;
                    }
                }
                // A mismatch in either word rejects the input.
                return false;
            }
            default: {
                // "RIFF" container with the "WEBP" form type
                Input buffer2 = this.scratch;
                buffer2.reset(4);
                DefaultExtractorInput extractorInput3 = (DefaultExtractorInput) extractorInput;
                // Here the first word checked is bytes 0-3; bytes 4-7 are skipped and bytes 8-11
                // form the second word.
                extractorInput3.peekFully(buffer2.data, 0, 4, false);
                if (buffer2.readUnsignedInt() == 1380533830L) {
                    extractorInput3.advancePeekPosition(4, false);
                    buffer2.reset(4);
                    extractorInput3.peekFully(buffer2.data, 0, 4, false);
                    if (buffer2.readUnsignedInt() == 1464156752L) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    @Override
    public final int read(ExtractorInput extractorInput, PositionHolder positionHolder) throws EOFException, ParserException {
        switch (type) {
            case 0:
                // Both branches are identical; the type matters only for sniffing.
                return extractor.read(extractorInput, positionHolder);
            default:
                return extractor.read(extractorInput, positionHolder);
        }
    }

    @Override
    public final void seek(long position, long timeUs) {
        switch (type) {
            case 0:
                extractor.seek(position, timeUs);
                return;
            default:
                extractor.seek(position, timeUs);
                return;
        }
    }

    @Override
    public final void init(ExtractorOutput extractorOutput) {
        switch (type) {
            case 0:
                extractor.init(extractorOutput);
                return;
            default:
                extractor.init(extractorOutput);
                return;
        }
    }

    @Override
    public final void close() {
    }
}
