/*
 * Produces a key-seeded byte stream with the RC4 scheme: the constructor mixes the key into a
 * 256-entry permutation, and each nextByte call advances posI and posJ, so the output depends on
 * the order of calls.
 */
package unnamed;

public class Rc4Random {
    /** 状态数据, 初始状态需初始化。 */
    public int[] sbox = new int[256];
    public int posI = 0;
    public int posJ = 0;
    /** 构造器。 */
    public Rc4Random(final byte[] key) {
        // 初始化状态数据为0-255的数字。
        for (int i = 0; i < 256; i++) {
            sbox[i] = i;
        }
        // 通过种子计算
        for (int i = 0, j = 0; i < 256; i++) {
            // Key bytes are signed, and & 255 keeps j in 0..255: with j 0, sbox[i] 0 and key byte
            // -1, j becomes 255.
            j = (j + sbox[i] + key[i % key.length]) & 255;
            // 交换
            swap(i, j);
        }
    }

    /** 获得下一个byte。 */
    public int nextByte() {
        int i = posI;
        int j = posJ;

        i = (i + 1) & 255;
        j = (j + sbox[i]) & 255;
        // swap 交换S盒的数据
        swap(i, j);
        int k = (sbox[i] + sbox[j]) & 255;
        int result = sbox[k];
        posI = i;
        posJ = j;
        return result;
    }

    /** 交换S盒。 */
    public void swap(final int a, final int b) {
        int tmp = sbox[a];
        sbox[a] = sbox[b];
        sbox[b] = tmp;
    }

    /** 获得下一个int。 */
    public int nextInt() {
        // The first byte becomes the lowest: bytes 1, 2, 3, 4 give 67305985, and a fourth byte of
        // 128 or more makes the result negative.
        return (nextByte() + (nextByte() << 8) + (nextByte() << 16) + (nextByte() << 24));
    }
}
