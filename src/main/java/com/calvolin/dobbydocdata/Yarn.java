/*
 * A yarn slot combines a color, a parameter set, a name, a code and a validity flag. SerializeLite
 * always handles a 4-byte little-endian flag first. Only when that flag is above zero does it go
 * on to the color record, then the name and the code (each stored as a one-byte length followed by
 * the bytes), and then the parameter record. A slot that is not valid therefore takes just four
 * bytes. The read and write branches must keep this exact order.
 */
package com.calvolin.dobbydocdata;

import com.calvolin.globalstruct.Serialize;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Yarn {

    TDSColor m_tdsColor;
    YarnParameter m_yarnParameter;
    String m_yarnName,m_yarnCode;
    /**
     * Any value above zero counts as valid; zero or a negative value means only the flag is
     * stored.
     */
    int m_IsValidYarn;

    public Yarn() {

        m_tdsColor = new TDSColor();
        m_yarnParameter = new YarnParameter();
        m_IsValidYarn = 0;
        m_yarnCode = "";
        m_yarnName = "";
    }

    public Yarn(Yarn iYarn) {

        // The color and the parameters are copied deeply, but the TDSColor copy constructor clears
        // the color's own name and code.
        m_tdsColor = new TDSColor(iYarn.m_tdsColor);
        m_yarnParameter = new YarnParameter(iYarn.m_yarnParameter);
        m_yarnName = iYarn.getYarnName();
        m_IsValidYarn = iYarn.getIsValidYarn();
        m_yarnCode = iYarn.getYarnCode();
    }

    public TDSColor getYarnColor() {
        return m_tdsColor;
    }

    public void SerializeLite(Serialize i_Serlize) {
        byte[] bytebuffer = new byte[4];     // int size is 4 byte
        int nSize;

        if (i_Serlize.bIsRead) {

            try {
                // read int(m_IsValidYarn)
                i_Serlize.inFile.read(bytebuffer);
                ByteBuffer btBuffer = ByteBuffer.wrap(bytebuffer);
                btBuffer.order(ByteOrder.LITTLE_ENDIAN);
                m_IsValidYarn = btBuffer.getInt();
                btBuffer.clear();
                if (m_IsValidYarn > 0) {
                    m_tdsColor.SerializeLite(i_Serlize);
                    // read m_Yarn Name
                    int iNoOfByte = i_Serlize.inFile.readByte() & 0xFF;
                    bytebuffer = new byte[iNoOfByte];
                    nSize = i_Serlize.inFile.read(bytebuffer);
                    // Builds the string from the count actually read and decodes it with the
                    // platform default charset, the same one getBytes uses when writing.
                    m_yarnName = new String(bytebuffer, 0, nSize);
                    // read m_Yarn Code
                    iNoOfByte = i_Serlize.inFile.readByte() & 0xFF;
                    bytebuffer = new byte[iNoOfByte];
                    nSize = i_Serlize.inFile.read(bytebuffer);
                    m_yarnCode = new String(bytebuffer, 0, nSize);
                    m_yarnParameter.SerializeLite(i_Serlize);

                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            /////////////////////////////// for writing to file byte by byte ///////////////////////////////
            try {
                // Yarn valid flag
                int nTemp = m_IsValidYarn;
                int b1 = (nTemp >> 0) & 0xff;
                int b2 = (nTemp >> 8) & 0xff;
                int b3 = (nTemp >> 16) & 0xff;
                int b4 = (nTemp >> 24) & 0xff;
                // The bytes are reversed before a big-endian putInt, so flag 1 reaches the file as
                // 01 00 00 00.
                nTemp = b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0;
                ByteBuffer btBuffer = ByteBuffer.allocate(4);
                btBuffer.putInt(nTemp);
                bytebuffer = btBuffer.array();
                i_Serlize.outFile.write(bytebuffer);
                i_Serlize.lFilePos += 4;
                if (m_IsValidYarn > 0) {
                    m_tdsColor.SerializeLite(i_Serlize);
                    // Yarn name: the length is the encoded byte count, which the read takes
                    nSize = m_yarnName.getBytes().length;
                    // Counts the one length byte plus the string bytes.
                    i_Serlize.lFilePos += (1 + nSize);
                    i_Serlize.outFile.write(nSize);
                    i_Serlize.outFile.write(m_yarnName.getBytes());

                    // Yarn code
                    nSize = m_yarnCode.getBytes().length;
                    i_Serlize.lFilePos += (1 + nSize);
                    i_Serlize.outFile.write(nSize);
                    i_Serlize.outFile.write(m_yarnCode.getBytes());
                    m_yarnParameter.SerializeLite(i_Serlize);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public YarnParameter getYarnParameter() {
        return m_yarnParameter;
    }
    public int getIsValidYarn() {
        return m_IsValidYarn;
    }
    public String getYarnName() {
        return m_yarnName;
    }
    public void setYarnName(String str) {
        m_yarnName = str;
    }
    public String getYarnCode() {
        return m_yarnCode;
    }
}
