/*
 * Holds one color as RGB and HSV float triples plus a name and a code, and reads or writes the two
 * triples as a compact binary record through a shared Serialize object whose bIsRead flag picks
 * the direction. The record is one version byte followed by six little-endian floats, HSV before
 * RGB. Name and code are not part of that record; only the Parcel constructor reads them. Reading
 * and writing must walk the same field order, so any change on one side has to be made on the
 * other.
 */
package com.calvolin.dobbydocdata;

import android.os.Parcel;

import com.calvolin.globalstruct.Serialize;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TDSColor implements Serializable {

    public float[] t_RGB;
    public float[] t_HSV;
    public String t_ColorName,t_ColorCode;

    /**
     * Starts as white in both models: RGB 255,255,255 and HSV hue 0, saturation 0, value 100.
     */
    public TDSColor() {
        t_RGB = new float[3];
        t_HSV = new float[3];
        t_RGB[0] = 255;
        t_RGB[1]=255;
        t_RGB[2]=255;
        t_HSV[0] =0;
        t_HSV[1] = 0;
        t_HSV[2] = 100;
        t_ColorName = "";
        t_ColorCode = "";
    }

    /**
     * Copies the six components into fresh arrays, so the copy never shares an array with the
     * source; name and code are reset to empty rather than copied.
     */
    public TDSColor(TDSColor iTDSColor) {

        t_RGB = new float[3];
        t_HSV = new float[3];
        t_RGB[0] = iTDSColor.t_RGB[0];
        t_RGB[1] = iTDSColor.t_RGB[1];
        t_RGB[2] = iTDSColor.t_RGB[2];
        t_HSV[0] =iTDSColor.t_HSV[0];
        t_HSV[1] = iTDSColor.t_HSV[1];
        t_HSV[2] = iTDSColor.t_HSV[2];
        t_ColorName = "";
        t_ColorCode = "";
    }

    /**
     * Reads into the preallocated three-element arrays, so the parcel must hold RGB, then HSV,
     * then name, then code, in exactly this order.
     */
    public TDSColor(Parcel source) {

        t_RGB = new float[3];
        t_HSV = new float[3];
        source.readFloatArray(t_RGB);
        source.readFloatArray(t_HSV);
        t_ColorName = source.readString();
        t_ColorCode = source.readString();
    }

    public void setName(String strName) {
        t_ColorName = strName;
    }

    /**
     * Copies the first three values into the existing array, so clrValue needs at least three
     * elements and later changes to it do not reach this color.
     */
    public void setRGB(float clrValue[]) {
        t_RGB[0] = clrValue[0];
        t_RGB[1]=clrValue[1];
        t_RGB[2]=clrValue[2];
    }
    /**
     * Returns the live array, so a caller that changes it changes this color.
     */
    public float[] getRGB(){
        return t_RGB;
    }
    public void setHSV(float clrValue[]) {
        t_HSV[0] = clrValue[0];
        t_HSV[1]=clrValue[1];
        t_HSV[2]=clrValue[2];
    }
    public float[] getHSV(){
        return t_HSV;
    }


    public void SerializeLite(Serialize i_Serlize) {

        byte[] bytebuffer = new byte[4];     // int-float size is 4 byte

        if (i_Serlize.bIsRead) {
            // The version byte is skipped without being checked. Any exception is printed and
            // swallowed, so the caller cannot tell a failed read from a good one, and the fields
            // not yet read keep their earlier values.
            try {
                //--- Skip version number
                i_Serlize.inFile.readByte();

                // read t_HSV[0]
                i_Serlize.inFile.read(bytebuffer);
                ByteBuffer btBuffer = ByteBuffer.wrap(bytebuffer);
                // Little-endian order reads the low byte first: the bytes 00 00 80 3F give 1.0f.
                btBuffer.order(ByteOrder.LITTLE_ENDIAN);
                t_HSV[0] = btBuffer.getFloat();
                // read t_HSV[1]
                i_Serlize.inFile.read(bytebuffer);
                btBuffer = ByteBuffer.wrap(bytebuffer);
                btBuffer.order(ByteOrder.LITTLE_ENDIAN);
                t_HSV[1] = btBuffer.getFloat();

                // read t_HSV[2]
                i_Serlize.inFile.read(bytebuffer);
                btBuffer = ByteBuffer.wrap(bytebuffer);
                btBuffer.order(ByteOrder.LITTLE_ENDIAN);
                t_HSV[2] = btBuffer.getFloat();

                // read t_RGB[0]
                i_Serlize.inFile.read(bytebuffer);
                btBuffer = ByteBuffer.wrap(bytebuffer);
                btBuffer.order(ByteOrder.LITTLE_ENDIAN);
                t_RGB[0] = btBuffer.getFloat();


                // read t_RGB[1]
                i_Serlize.inFile.read(bytebuffer);
                btBuffer = ByteBuffer.wrap(bytebuffer);
                btBuffer.order(ByteOrder.LITTLE_ENDIAN);
                t_RGB[1] = btBuffer.getFloat();


                // read t_RGB[2]
                i_Serlize.inFile.read(bytebuffer);
                btBuffer = ByteBuffer.wrap(bytebuffer);
                btBuffer.order(ByteOrder.LITTLE_ENDIAN);
                t_RGB[2] = btBuffer.getFloat();

            }
            catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                /////////////////////////////// for writing to file byte by byte ///////////////////////////////
                int nVarsion=1;
                // write(int) emits only the low eight bits, so the version takes a single byte,
                // which is the byte the read branch skips.
                i_Serlize.outFile.write(nVarsion);

                // write t_HSV[0]
                float fTemp = swap(t_HSV[0]);
                // A new ByteBuffer is big-endian, so putting the byte-swapped float lays the bytes
                // down in little-endian order, matching the read: 1.0f becomes 00 00 80 3F.
                ByteBuffer btBuffer = ByteBuffer.allocate(4);
                btBuffer.putFloat(fTemp);
                bytebuffer=btBuffer.array();
                i_Serlize.outFile.write(bytebuffer);
                // write t_HSV[1]
                fTemp = swap(t_HSV[1]);
                btBuffer = ByteBuffer.allocate(4);
                btBuffer.putFloat(fTemp);
                bytebuffer=btBuffer.array();
                i_Serlize.outFile.write(bytebuffer);
                // write t_HSV[2]
                fTemp = swap(t_HSV[2]);
                btBuffer = ByteBuffer.allocate(4);
                btBuffer.putFloat(fTemp);
                bytebuffer=btBuffer.array();
                i_Serlize.outFile.write(bytebuffer);

                // write t_RGB[0]
                fTemp = swap(t_RGB[0]);
                btBuffer = ByteBuffer.allocate(4);
                btBuffer.putFloat(fTemp);
                bytebuffer=btBuffer.array();
                i_Serlize.outFile.write(bytebuffer);
                // write t_RGB[1]
                fTemp = swap(t_RGB[1]);
                btBuffer = ByteBuffer.allocate(4);
                btBuffer.putFloat(fTemp);
                bytebuffer=btBuffer.array();
                i_Serlize.outFile.write(bytebuffer);
                // write t_RGB[2]
                fTemp = swap(t_RGB[2]);
                btBuffer = ByteBuffer.allocate(4);
                btBuffer.putFloat(fTemp);
                bytebuffer=btBuffer.array();
                i_Serlize.outFile.write(bytebuffer);
                i_Serlize.lFilePos += 24;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    // function implemented for converting float from normal to little endian format
    public static float swap (float value)
    {
        // Swaps the raw bit pattern through the int overload instead of doing arithmetic on the
        // float value.
        int intValue = Float.floatToRawIntBits (value);
        intValue = swap (intValue);
        return Float.intBitsToFloat (intValue);
    }
    // function implemented for converting int from normal to little endian format
    public static int  swap (int value)
    {
        // Splits the value into four bytes and reverses their order: 0x11223344 becomes
        // 0x44332211.
        int b1 = (value >> 0) & 0xff;
        int b2 = (value >> 8) & 0xff;
        int b3 = (value >> 16) & 0xff;
        int b4 = (value >> 24) & 0xff;

        return b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0;
    }

}
