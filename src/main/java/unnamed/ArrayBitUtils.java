package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class ArrayBitUtils
{

    private static byte[] bitCountTable;
    static
    {
        // Builds a 16-bit bit-count table at class load by summing pairs, nibbles and bytes in
        // parallel. For example, 0xF0F0 gives 8.
        final int bit16 = (1 << 16);
        bitCountTable = new byte[bit16];

        for (int i = 0; i < bit16; i++)
        {
            // count
            int cb = (i >> 1 & 0x5555) + (i & 0x5555);
            cb = (cb >> 2 & 0x3333) + (cb & 0x3333);
            cb = (cb >> 4 & 0x0F0F) + (cb & 0x0F0F);
            cb = (cb >> 8) + (cb & 0x00FF);
            bitCountTable[i] = (byte) cb;
        }
    }

    /**
     * Searches a[fromIndex..toIndex), which must be sorted ascending. Returns the index of key, or
     * -1 if it is absent.
     */
    public static int binarySearch(int key, int[] a, int fromIndex, int toIndex)
    {

        int low = fromIndex;

        int high = toIndex - 1;

        while (low <= high)
        {
            int mid = (low + high) / 2;
            if (a[mid] < key)

                low = mid + 1;
            else if (a[mid] > key)

                high = mid - 1;
            else

                return mid;
        }
        // key not found.
        return -1;
    }

    /**
     * Reads 2 bytes in little-endian order and returns them as a 2 byte unsigned
     * short.
     * 
     * @param is
     *            the InputStream to read from.
     * @return the value read.
     * @throws IOException
     *             if reading failed.
     */
    public static int readShort(InputStream is) throws IOException
    {
        int b1 = is.read();
        int b2 = is.read();
        if (b1 == -1 || b2 == -1) throw new IOException();
        // For example, the bytes 0x34 and 0x12 give 0x1234.
        return b1 | (b2 << 8);
    }

    /**
     * The gaps follow h = 3h + 1. The 0 at index 0 is never used as a gap.
     */
    private static final int[] shellGaps =

        {
                0,
                1, 4, 13, 40, 121, 364, 1093
        };

    /** Sorts a[lo..hi) together with b[lo..hi) by descending b. */
    public static void shellSort(int[] a, int[] b, int lo, int hi)
    {
        int gn = 1;
        int h, i, key, j;
        int keyScore;
        // Finds the first gap not below the range length, then steps back to the largest gap below
        // it. For example, 20 moves use gaps 13, 4 and 1.
        while (shellGaps[gn] < hi - lo)
        {
            gn++;
        }
        for (gn--; gn > 0; gn--)
        {
            h = shellGaps[gn];
            for (i = lo + h; i < hi; i++)
            {
                key = a[i];
                keyScore = b[i];
                // Sorts by descending b. The strict > leaves equal scores in place within a pass.
                for (j = i - h; j >= lo && keyScore > b[j]; j = j - h)
                {
                    a[j + h] = a[j];
                    b[j + h] = b[j];
                }
                a[j + h] = key;
                b[j + h] = keyScore;
            }
        }
    }

    /**
     * Reads 4 bytes in little-endian order and returns them as an int.
     * 
     * @param is
     *            the InputStream to read from.
     * @return the value read.
     * @throws IOException
     *             if reading failed.
     */
    public static int readInt(InputStream is) throws IOException
    {
        int b1 = is.read();
        int b2 = is.read();
        int b3 = is.read();
        int b4 = is.read();
        if (b1 == -1 || b2 == -1 || b3 == -1 || b4 == -1) throw new IOException();
        // b4 << 24 sets the sign bit, so values at or above 2^31 come back negative.
        return b1 | (b2 << 8) | (b3 << 16) | (b4 << 24);
    }

}
