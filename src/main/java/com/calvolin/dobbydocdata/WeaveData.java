package com.calvolin.dobbydocdata;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calvolin.globalstruct.GlobalData;
import com.calvolin.globalstruct.Serialize;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Holds the weave image. On file it is width, height, a 4-byte offset, a 4-byte length, then the
 * PNG bytes.
 */
public class WeaveData  {

    Bitmap m_cWeaveBitmap;
    int m_nWidth, m_nHeight;
    GlobalData m_cGlobalData;

    /**
     * The bitmap stays null until it is set or read. Writing with a null bitmap throws at
     * compress, after width, height and offset are already out, and the write fails.
     */
    WeaveData() {
        m_nWidth = 0; m_nHeight = 0;
        m_cWeaveBitmap = null;
    }

    public Bitmap getWeaveBitmap()
    {
        return  m_cWeaveBitmap;
    }

    public void setWeaveBitmap(Bitmap i_WeaveBitmap)
    {
        m_cWeaveBitmap = i_WeaveBitmap;
    }

    public void SerializeLite(Serialize i_Serlize) {

        byte[] bytebuffer = new byte[4];     // int-float size is 4 byte
        long lNoOfbytes;

        if (i_Serlize.bIsRead) {
            try {
                // read width
                i_Serlize.inFile.read(bytebuffer);
                ByteBuffer btBuffer = ByteBuffer.wrap(bytebuffer);
                btBuffer.order(ByteOrder.LITTLE_ENDIAN);
                m_nWidth = btBuffer.getInt();
                btBuffer.clear();
                // read Height
                i_Serlize.inFile.read(bytebuffer);
                btBuffer = ByteBuffer.wrap(bytebuffer);
                btBuffer.order(ByteOrder.LITTLE_ENDIAN);
                m_nHeight = btBuffer.getInt();
                btBuffer.clear();
                // long will take always 4 byte
                bytebuffer = new byte[4];
                // read start offset location of png image (not used)
                i_Serlize.inFile.read(bytebuffer);
                m_cGlobalData = new GlobalData();
                // The offset is read only to move past it. Just the length that follows is used.
                m_cGlobalData.getUInt32(bytebuffer);
                // read Length of bytes of png image data
                i_Serlize.inFile.read(bytebuffer);
                lNoOfbytes = m_cGlobalData.getUInt32(bytebuffer);
                // read pngBytes from dobby file in parts, up to the length readed from dobby file
                ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
                long lRemaining = lNoOfbytes;
                // read may return fewer bytes than asked, so this loops in chunks of at most 8192
                // until the declared length is met. A return of 0 or -1 stops early, and whatever
                // arrived is decoded.
                while (lRemaining > 0) {
                    byte[] chunk = new byte[(int) Math.min(8192, lRemaining)];
                    int nRead = i_Serlize.inFile.read(chunk);
                    if (nRead <= 0) {
                        break;
                    }
                    imageStream.write(chunk, 0, nRead);
                    lRemaining -= nRead;
                }
                byte[] pngBytes = imageStream.toByteArray();
                // byte array to png image
                m_cWeaveBitmap = BitmapFactory.decodeByteArray(pngBytes, 0, pngBytes.length);

            }
            catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {

                // Width to little endian
                int nTemp = m_nWidth;
                int b1 = (nTemp >> 0) & 0xff;
                int b2 = (nTemp >> 8) & 0xff;
                int b3 = (nTemp >> 16) & 0xff;
                int b4 = (nTemp >> 24) & 0xff;
                nTemp = b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0;
                //Write width
                ByteBuffer btBuffer = ByteBuffer.allocate(4);
                btBuffer.putInt(nTemp);
                bytebuffer=btBuffer.array();
                i_Serlize.outFile.write(bytebuffer);
                i_Serlize.lFilePos += 4;
                // Height to little endian
                b1 = (m_nHeight >> 0) & 0xff;
                b2 = (m_nHeight >> 8) & 0xff;
                b3 = (m_nHeight >> 16) & 0xff;
                b4 = (m_nHeight >> 24) & 0xff;
                nTemp = b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0;
                // write Height to file
                btBuffer = ByteBuffer.allocate(4);
                btBuffer.putInt(nTemp);
                bytebuffer=btBuffer.array();
                i_Serlize.outFile.write(bytebuffer);
                i_Serlize.lFilePos += 4;
                // The stored offset is the tracked file position just after width and height.
                long lStartOffeSet = i_Serlize.lFilePos;
                //********writing image start offset in 4 bytes
                byte[] b = new byte[4];
                // Repeated division by 256 stores the value least-significant byte first, keeping
                // only the low 4 bytes. For example 300 gives 2C 01 00 00.
                if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
                    for (int i = 0; i < b.length; i++) {
                        b[i] = (byte) (lStartOffeSet % 256);  //<== keep right-most byte
                        lStartOffeSet /= 256;
                    }
                }
                i_Serlize.outFile.write(b);
                i_Serlize.lFilePos += 4;
                //************writing bitmap in byte stream
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 100 does not change the output.
                m_cWeaveBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                bytebuffer = baos.toByteArray();
                lNoOfbytes = bytebuffer.length;
                i_Serlize.lFilePos += lNoOfbytes;
                //********writing image length in 4 bytes
                b = new byte[4];
                if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
                    for (int i = 0; i < b.length; i++) {
                        b[i] = (byte) (lNoOfbytes % 256);  //<== keep right-most byte
                        lNoOfbytes /= 256;
                    }
                }
                /////////////////////////////// for writing to file byte by byte ///////////////////////////////
                i_Serlize.outFile.write(b);
                i_Serlize.lFilePos += 4;
                i_Serlize.outFile.write(bytebuffer);
                i_Serlize.lFilePos += lNoOfbytes;
            } catch (Exception e) {
                e.printStackTrace();
                // The caller's save must fail too: the record in the file is incomplete.
                throw new RuntimeException(e);
            }
        }
    }

}
