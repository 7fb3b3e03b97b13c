/*
 * Reads a packed asset file into a map from entry name to decoded bytes. loadTable reads a fixed
 * header and then a table of entries, each holding a 30-char name, an offset and a size. It skips
 * to the first entry's data and reads every entry back to back in table order, so the data blocks
 * must lie contiguously in that order. Each block's bytes are then shifted back by the header's
 * password value, in the direction its password mode gives.
 */
package unnamed;

import android.content.res.AssetManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class AssetTableReader {

    /**
     * Byte position just past the entry table; loadTable's skip measures from here, so it lands
     * right only if getHeaderLength and entrySize match what is really consumed: 70 bytes for the
     * header fields readHeader reads, and 76 per entry.
     */
    private long dataOffset(PakHeader header){
        return PakHeader.getHeaderLength() +
                header.getTableCount() * TableEntry.entrySize();
    }

    private PakHeader readHeader(DataInputStream dataInputStream) throws IOException {

        PakHeader pakHeader = new PakHeader();

        pakHeader.setSignature(readChars(dataInputStream, 8));
        pakHeader.setVersion(dataInputStream.readFloat());
        pakHeader.setTableCount(dataInputStream.readLong());
        pakHeader.setPasswordMode(dataInputStream.readByte());
        pakHeader.setPassword(dataInputStream.readByte());
        pakHeader.setFileId(readChars(dataInputStream, 16));
        pakHeader.setReserved(dataInputStream.readLong());
        return pakHeader;
    }
    /**
     * Mode 0 subtracts the password from every byte and mode 1 adds it, while any other mode
     * leaves data untouched; byte arithmetic wraps, so 5 minus 7 gives -2.
     */
    private void applyDelta(byte[] data, int length, PakHeader header){
        for (int i = 0; i < length; i++) {
            switch(header.getPasswordMode()){
                case 0:
                    data[i] -= header.getPassword();
                    break;
                case 1:
                    data[i] += header.getPassword();
                    break;
            }
        }
    }

    private byte[] readEntryData(DataInputStream dataInputStream, PakHeader header, TableEntry entry) 
		throws IOException {

        int dataSize = (int)entry.getSize();
        byte[] data = new byte[dataSize];
        // Reads until size bytes are in or the stream ends; a short entry maps to null instead of
        // holding partial data.
        int numRead = 0;
        int n;
        while (numRead < dataSize && (n = dataInputStream.read(data, numRead, dataSize - numRead)) > 0) {
            numRead += n;
        }
        if (numRead < dataSize) {
            data = null;
        } else {
            applyDelta(data, numRead, header);
        }
        return data;
    }

    /**
     * Each readChar consumes two big-endian bytes, so n chars take 2n bytes of the stream.
     */
    private char[] readChars(DataInputStream inputStream, int length) throws IOException {

        char[] output = new char[length];
        for (int i = 0; i < length; i++) {
            output[i] = inputStream.readChar();
        }
        return output;
    }

    private TableEntry[] readEntries(DataInputStream inputStream, int tableCount) throws IOException {
        TableEntry[] output = new TableEntry[tableCount];
        for (int i = 0; i < tableCount; i++) {
            TableEntry entry = new TableEntry();
            entry.setName(readChars(inputStream, 30));
            entry.setOffset(inputStream.readLong());
            entry.setSize(inputStream.readLong());
            output[i] = entry;
        }
        return output;
    }

    public HashMap loadTable(AssetManager assetManager, String fileName) {
        HashMap<String, byte[]> output = new HashMap();
        try (InputStream pakStream = assetManager.open(fileName)) {

            DataInputStream inputStream = new DataInputStream(pakStream);
            PakHeader header = readHeader(inputStream);

            int tableCount = (int)header.getTableCount();
            TableEntry[] entries = readEntries(inputStream, tableCount);

            // Moves from the end of the table to the first entry's offset; with zero entries,
            // entries[0] throws and the catch below returns an empty map.
            inputStream.skip(entries[0].getOffset() - dataOffset(header));

            for (int i = 0; i < entries.length; i++) {
                // trim strips padding such as trailing spaces or NUL chars; a repeated name keeps
                // the later entry, and a truncated entry stores null.
                output.put(new String(entries[i].getName()).trim(), 
							readEntryData(inputStream, header, entries[i]));
            }

        } catch (Exception ex) {
            // Any failure keeps the entries already put, so callers may get a partial map.
            ex.printStackTrace();
        }
        return output;
    }
}
