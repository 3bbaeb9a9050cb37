/*
 * Holds the settings of one yarn. Only count, ply, unit and effect go into the binary record, as
 * four 4-byte little-endian values in that order, 16 bytes in all. Name, code, type, cost and the
 * seersucker flag live only in memory; the copy constructor carries them, but a read leaves them
 * as they were. The write branch byte-swaps each value before putting it into a big-endian buffer,
 * and the read branch wraps the bytes with little-endian order.
 */
package com.calvolin.dobbydocdata;

import com.calvolin.globalstruct.Serialize;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class YarnParameter {

    String m_stryarn_Name, m_stryarn_Code;
    int m_iyarn_Type, m_iyarn_Ply, m_iyarn_Unit,m_nYarnEffect;
    float m_fyarn_Count,m_fyarn_Cost;
    boolean m_bSeerSucker;

    public YarnParameter() {
        m_stryarn_Name = "";
        m_stryarn_Code = "";
        m_iyarn_Type = 0;
        m_fyarn_Cost = 0;
        m_fyarn_Count = 0;
        m_iyarn_Ply = 0;
        m_iyarn_Unit = 0;
        // The effect defaults to 4; every other field starts at zero, an empty string or false.
        m_nYarnEffect = 4;
        m_bSeerSucker = false;
    }

    public YarnParameter(YarnParameter iYarnParameter) {

        m_stryarn_Name = iYarnParameter.m_stryarn_Name;
        m_stryarn_Code = iYarnParameter.m_stryarn_Code;
        m_iyarn_Type = iYarnParameter.m_iyarn_Type;
        m_fyarn_Cost = iYarnParameter.m_fyarn_Cost;
        m_fyarn_Count = iYarnParameter.getYarnCount();
        // Ply and unit pass through float getters and are cast back to int, which is exact for
        // values up to 2^24.
        m_iyarn_Ply = (int) iYarnParameter.getYarnPly();
        m_iyarn_Unit = (int) iYarnParameter.getYarnUnit();
        m_nYarnEffect = iYarnParameter.getYarnEffect();
        m_bSeerSucker = iYarnParameter.getSeerSucker();
    }

    public void SerializeLite(Serialize i_Serlize) {
        byte[] bytebuffer = new byte[4];     // int-float size is 4 byte
        if (i_Serlize.bIsRead) {
            // Must read in the writer's order: a float count, then int ply, int unit and int
            // effect. Exceptions are printed and swallowed, and the fields not yet read keep their
            // earlier values.
            try {
                // read m_fYArn_Count
                i_Serlize.inFile.read(bytebuffer);
                ByteBuffer btBuffer = ByteBuffer.wrap(bytebuffer);
                btBuffer.order(ByteOrder.LITTLE_ENDIAN);
                m_fyarn_Count = btBuffer.getFloat();
                // read m_iYarn_Ply
                i_Serlize.inFile.read(bytebuffer);
                btBuffer = ByteBuffer.wrap(bytebuffer);
                btBuffer.order(ByteOrder.LITTLE_ENDIAN);
                m_iyarn_Ply = btBuffer.getInt();
                // read m_iyarn_Unit
                i_Serlize.inFile.read(bytebuffer);
                btBuffer = ByteBuffer.wrap(bytebuffer);
                btBuffer.order(ByteOrder.LITTLE_ENDIAN);
                m_iyarn_Unit = btBuffer.getInt();
                // read m_nYarnEffect, which the writer puts fourth
                i_Serlize.inFile.read(bytebuffer);
                btBuffer = ByteBuffer.wrap(bytebuffer);
                btBuffer.order(ByteOrder.LITTLE_ENDIAN);
                m_nYarnEffect = btBuffer.getInt();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                /////////////////////////////// for writing to file byte by byte ///////////////////////////////
                float fTemp = m_fyarn_Count;
                // After the swap, a big-endian putFloat stores the bytes low byte first, so a
                // count of 1.0f is written as 00 00 80 3F.
                fTemp = swap(fTemp);
                ByteBuffer btBuffer = ByteBuffer.allocate(4);
                btBuffer.putFloat(fTemp);
                bytebuffer=btBuffer.array();
                i_Serlize.outFile.write(bytebuffer);

                int nTemp = m_iyarn_Ply;
                nTemp = swap(nTemp);
                btBuffer = ByteBuffer.allocate(4);
                btBuffer.putInt(nTemp);
                bytebuffer=btBuffer.array();
                i_Serlize.outFile.write(bytebuffer);

                nTemp = m_iyarn_Unit;
                nTemp = swap(nTemp);
                btBuffer = ByteBuffer.allocate(4);
                btBuffer.putInt(nTemp);
                bytebuffer=btBuffer.array();
                i_Serlize.outFile.write(bytebuffer);

                nTemp = m_nYarnEffect;
                nTemp = swap(nTemp);
                btBuffer = ByteBuffer.allocate(4);
                btBuffer.putInt(nTemp);
                bytebuffer=btBuffer.array();
                i_Serlize.outFile.write(bytebuffer);
                // The position is advanced once for all four values, after the last write, so a
                // failure midway leaves lFilePos unchanged.
                i_Serlize.lFilePos += 16;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // function implemented for converting float from normal to little endian format
    public static float swap (float value)
    {
        // Reverses the bytes of the raw bit pattern through the int overload.
        int intValue = Float.floatToRawIntBits (value);
        intValue = swap (intValue);
        return Float.intBitsToFloat (intValue);
    }
    // function implemented for converting int from normal to little endian format
    public static int  swap (int value)
    {
        // Reverses the byte order: 2, which is 0x00000002, becomes 0x02000000.
        int b1 = (value >> 0) & 0xff;
        int b2 = (value >> 8) & 0xff;
        int b3 = (value >> 16) & 0xff;
        int b4 = (value >> 24) & 0xff;

        return b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0;
    }

    public float getYarnCount() {
        return m_fyarn_Count;
    }
    /**
     * Returns the stored int widened to float.
     */
    public float getYarnPly() {
        return m_iyarn_Ply;
    }
    public int getType() {
        return m_iyarn_Type;
    }
    public float getYarnUnit() {
        return m_iyarn_Unit;
    }
    public void setYarnCount(float fyarn_Count) {
        m_fyarn_Count = fyarn_Count;
    }
    /**
     * The cast truncates toward zero, so 2.9 is stored as 2.
     */
    public void setYarnPly(float iyarn_Ply) {
        m_iyarn_Ply = (int) iyarn_Ply;
    }
    public void setYarnUnit(int iyarn_Unit) {
        m_iyarn_Unit = iyarn_Unit;
    }
    public int getYarnEffect() {
        return m_nYarnEffect;
    }
    public void setYarnEffect(int nYarnEffect) {
        m_nYarnEffect = nYarnEffect;
    }
    public boolean getSeerSucker() {
        return m_bSeerSucker;
    }
    public void setSeerSucker(boolean bSeerSucker) {
        m_bSeerSucker = bSeerSucker;
    }
}
