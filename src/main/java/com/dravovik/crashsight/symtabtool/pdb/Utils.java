/*
 * Static helpers that read unsigned little-endian values, compare ints as unsigned, align buffer
 * positions, split strings from the right and bound buffer capacities. The unsigned helpers share
 * one static 8-byte scratch buffer, which each call clears and refills. Calls must therefore not
 * overlap across threads.
 */
package com.dravovik.crashsight.symtabtool.pdb;

import com.dravovik.crashsight.symtabtool.common.utils.Log;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class Utils {
    /**
     * Big-endian by default: zero high bytes are written first, then the value bytes, and the
     * result is read back as a wider type.
     */
    private static final ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);

    /**
     * Splits s into at most n parts taken from the right, last part first. The delimiter is a
     * regex for split but is joined back literally. "lion::tiger::leopard" with n=2 gives
     * [leopard, lion::tiger]. With n of 1 or less the break never fires, so every part is returned
     * in reverse.
     */
    public static List<String> rsplitn(String s, String delimiter, int n) {
        // 分割字符串
        String[] parts = s.split(delimiter);
        // 保存结果
        List<String> resultList = new ArrayList<>(n);

        // 从后向前截取元素并添加到结果列表中
        int index = parts.length - 1;
        while (index >= 0) {
            resultList.add(parts[index]);
            // Breaking here leaves index on the last part already taken, so the join below stops
            // before it.
            if (resultList.size() == n-1) {
                break;
            }
            index--;
        }

        // 判断是否还有剩余部分，如果有需要合并后加入到最后一个元素
        StringBuilder remainPart = new StringBuilder();

        // Joins parts 0 to index-1: for "Mary had a little lamb" with n=3, index is 3 and the
        // remainder is "Mary had a".
        for(int i = 0; i < index; i++) {
            remainPart.append(parts[i]);
            if (i < index-1)
                remainPart.append(delimiter);
        }

        if (remainPart.length() > 0)
            resultList.add(remainPart.toString());

        return resultList;
    }

    /**
     * Moves the position up to the next multiple of n, or to the limit if reached first: position
     * 5 with n=4 becomes 8.
     */
    public static void align(ByteBuffer bb, int n) {
        while(bb.hasRemaining() && bb.position() % n != 0)
            bb.position(bb.position()+1);
    }

    /**
     * a widens to 0..65535 and b to 0..4294967295, so (short)-1 compared with 1 is positive.
     */
    public static int unsignedCompare(short a, int b) {
        buffer.clear();
        buffer.putInt(0);
        buffer.putShort((short)0);
        buffer.putShort(a);
        buffer.flip();
        long aa = buffer.getLong();

        buffer.clear();
        buffer.putInt(0);
        buffer.putInt(b);
        buffer.flip();
        long bb = buffer.getLong();
        return Long.compare(aa, bb);
    }

    /**
     * Both widen to 0..4294967295, so -1 compared with 1 is positive.
     */
    public static int unsignedCompare(int a, int b) {
        buffer.clear();
        buffer.putInt(0);
        buffer.putInt(a);
        buffer.flip();
        long aa = buffer.getLong();

        buffer.clear();
        buffer.putInt(0);
        buffer.putInt(b);
        buffer.flip();
        long bb = buffer.getLong();
        return Long.compare(aa, bb);
    }

    /**
     * Byte 0xFF gives 255.
     */
    public static short readUByte(ByteBuffer bb) {
        byte old = bb.get();
        buffer.clear();
        buffer.put((byte)0);
        buffer.put(old);
        buffer.flip();
        return buffer.getShort();
    }

    /**
     * Reads four bytes little-endian whatever bb's order is: 01 00 00 00 gives 1, and FF FF FF FF
     * gives 4294967295.
     */
    public static long readUInt(ByteBuffer bb) {
        byte[] v = new byte[Integer.BYTES];
        bb.get(v);
        buffer.clear();
        buffer.putInt(0);
        for (int i = Integer.BYTES-1; i >= 0; --i)
            buffer.put(v[i]);
        buffer.flip();
        return buffer.getLong();
    }

    /**
     * Reads two bytes little-endian as an int in 0..65535.
     */
    public static int readUShort(ByteBuffer bb) {
        byte[] v = new byte[Short.BYTES];
        bb.get(v);
        buffer.clear();
        buffer.putShort((short)0);
        for (int i = Short.BYTES-1; i >= 0; --i)
            buffer.put(v[i]);
        buffer.flip();
        return buffer.getInt();
    }

    /**
     * Same byte order as the ByteBuffer version; on a read error it logs and returns -1, which no
     * valid result can equal.
     */
    public static long readUInt(RandomAccessFile reader) {
        try {
            byte[] v = new byte[Integer.BYTES];
            reader.readFully(v);
            buffer.clear();
            buffer.putInt(0);
            for (int i = Integer.BYTES-1; i >= 0; --i)
                buffer.put(v[i]);
            buffer.flip();
            return buffer.getLong();
        } catch (Exception e) {
            Log.error(e);
        }

        return -1L;
    }

    /**
     * Throws above Integer.MAX_VALUE; smaller values, negatives included, are returned unchanged.
     */
    public static int getBufferCapacity(long capacity) throws Exception {
        if (capacity > Integer.MAX_VALUE) throw new Exception("ByteBuffer capacity too big!");
        return (int) capacity;
    }

    /**
     * Runs three sample splits and prints only the last, [leopard, lion::tiger].
     */
    public static void main(String[] args) {
        String str = "Mary had a little lamb", del = " ";
        int n = 3;
        rsplitn(str, del, n);

        str = "lionXXtigerXleopard";
        del = "X";
        n = 3;
        rsplitn(str, del, n);

        str = "lion::tiger::leopard";
        del = "::";
        n = 2;
        List<String> parts = rsplitn(str, del, n);
        System.out.println(parts);
    }
}
