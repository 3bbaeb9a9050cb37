/*
 * Holds one cloth design in memory and saves it to, or loads it from, a binary file through
 * read_writeDLTFile. The fields hold the colorway list, the design and weave data, two preview
 * bitmaps, warp and weft densities, a design unit and the warp and weft pattern strings. Getters
 * pass these to callers and upper-case the pattern strings on the way out. Saving writes the
 * fields in a fixed order as little-endian numbers, length-prefixed strings and embedded PNGs. It
 * then appends the predefined yarn-effect asset files that the active colorway uses. Loading reads
 * the same sequence back, so it must stay in step with the writer field for field.
 */
package com.calvolin.dobbydocdata;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calvolin.globalstruct.GlobalData;
import com.calvolin.globalstruct.Serialize;
import com.calvolin.globalstruct.StringOperation;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class ClothData 
{
    /**
     * Starts as element 0 of m_cColorWayArray. A load replaces that slot with set, and after that
     * this field no longer refers to a list entry.
     */
    public Colorway m_colorwayData = new Colorway();
    public DesignData m_cDesData = new DesignData();
    WeaveData m_cWeaveData = new WeaveData();
    GlobalData m_cGlobalData = new GlobalData();

    Bitmap m_bThumb = null;
    Bitmap m_bBestFit = null;

    float m_fEPI = 0;
    float m_fPPI = 0;

    int m_nDesunit = 0;
    int Version;

    /**
     * Starts at 1 to match the single colorway the constructor adds. The save loop uses it as the
     * colorway count, so addNewColorway and removeColorWayAt must keep it equal to the list size.
     */
    int m_inoOfColorWays = 1;
    /**
     * getActiveColorway reads the list at this index. Nothing here checks the index against the
     * list size, so an index past the end makes that call throw.
     */
    public int m_iCurrColorwayIndex = 0;

    int m_nWarpCount =0;
    int m_nWeftCount =0;

    String m_irawdatadesigndib;
    String m_strWarpPatt = "";
    String m_strWeftPatt ="";

    /**
     * These hold the patterns after brackets are removed and repeats are expanded by
     * StringOperation, and their lengths give the warp and weft counts. A load recomputes them
     * from the stored patterns, and the setters below overwrite them directly.
     */
    String m_strwarpExpandedPatt = "";
    String m_strweftExpandedPatt ="";

    String m_strUserDefWarp ="";
    String m_strUserDefWeft ="";

    public ArrayList<Colorway> m_cColorWayArray = new ArrayList<>();

    /**
     * Seeding the list here makes index 0 valid for getActiveColorway right away and matches
     * m_inoOfColorWays starting at 1.
     */
    public ClothData()
    {
        m_cColorWayArray.add(m_colorwayData);

    }

    public Bitmap getThumb()
    {
        return m_bThumb;
    }

    public void setThumb(Bitmap thumb)
    {
        m_bThumb = thumb;
    }

    public Bitmap getBestFit()
    {
        return m_bBestFit;
    }

    public void setBestFit(Bitmap bestFit)
    {
        m_bBestFit = bestFit;
    }

    public void setWarpDensity(float fEPI)
    {
        this.m_fEPI = fEPI;
    }
    public void setWeftDensity(float fPPI)
    {
        this.m_fPPI = fPPI;
    }

    public WeaveData getWeaveData() {
        return m_cWeaveData;
    }

    public Colorway getActiveColorway() {
        return m_cColorWayArray.get(m_iCurrColorwayIndex);
    }

    public Colorway getColorwayAt(int inIndex) {
        return m_cColorWayArray.get(inIndex);
    }

    /**
     * Copies the colorway at inCurrentClrWay, appends the copy and bumps the counter. An index at
     * or past the list size does nothing, and a negative index makes getColorwayAt throw.
     */
    public void addNewColorway(int inCurrentClrWay) {
        Colorway newColorwayData = null;
        int nClrwayCount = m_cColorWayArray.size();
        if (inCurrentClrWay < nClrwayCount) {
            Colorway currentColorway = getColorwayAt(inCurrentClrWay);
            newColorwayData = new Colorway(currentColorway);
            int nIndex;
            try {
                // The new name is the current numeric name plus one: a colorway named "3" yields
                // "4". A non-numeric name such as "Blue" in a list of 2 falls back to 2 + 1,
                // giving "3".
                nIndex = Integer.parseInt(currentColorway.m_strColorWayname);
            } catch (Exception e) {
                nIndex = nClrwayCount;
            }
            int nNewClrWayIndex = nIndex + 1;
            newColorwayData.m_strColorWayname = String.valueOf(nNewClrWayIndex);
            m_cColorWayArray.add(newColorwayData);
            m_inoOfColorWays++;
        }
    }

    public int getTotalNoofColorWay() {
        return m_cColorWayArray.size();
    }

    /**
     * Only the list is cleared, and m_inoOfColorWays keeps its value.
     */
    public void removeAllColorWay() {
        m_cColorWayArray.clear();
    }

    public int getDesignUnit()
    {
        return m_nDesunit;
    }

    public void setDesignUnit(int DsnUnit)
    {
        m_nDesunit = DsnUnit;
    }

    public void removeColorWayAt(int inIndex) {
        // ArrayList.remove throws on a bad index before the counter is decremented, so the counter
        // only changes when a colorway is removed.
        m_cColorWayArray.remove(inIndex);
        m_inoOfColorWays--;
    }

    public void SetWarpPat(String strWarpPat)
    {
        this.m_strWarpPatt = strWarpPat;
    }

    public String getWarpPat()
    {
        // The stored text keeps the case it was set with. Only the returned copy is upper-cased.
        return this.m_strWarpPatt.toUpperCase();
    }

    public String getWeftPat()
    {
        return this.m_strWeftPatt.toUpperCase();
    }

    public void SetWarpUserPat(String strWarpUserPat)
    {
        this.m_strUserDefWarp = strWarpUserPat;
    }

    public String getWarpUserPat()
    {
        return this.m_strUserDefWarp.toUpperCase();
    }

    public void SetWeftUserPat(String strWeftUserPat)
    {
        this.m_strUserDefWeft = strWeftUserPat;
    }

    public String getWeftUserPat()
    {
        return this.m_strUserDefWeft.toUpperCase();
    }

    public  int getWarpcount()
    {
        // The count is recomputed from the expanded pattern on each call, so it follows any later
        // SetWarpExpandedPat.
        m_nWarpCount = getWarpExpandedPat().length();
        return m_nWarpCount;
    }

    public int getWeftcount()
    {
        m_nWeftCount = getWeftExpandedPat().length();
        return m_nWeftCount;
    }

    public float getWeftDensity()
    {
        return m_fPPI;
    }

    public void SetWeftPat(String strWeftPat)
    {
        this.m_strWeftPatt = strWeftPat;
    }

    public String getWarpExpandedPat()
    {
        return this.m_strwarpExpandedPatt.toUpperCase();
    }

    public void SetWarpExpandedPat(String strWarpPat)
    {
        this.m_strwarpExpandedPatt = strWarpPat;
    }

    public String getWeftExpandedPat()
    {
        return this.m_strweftExpandedPatt.toUpperCase();
    }

    public void SetWeftExpandedPat(String strWeftPat)
    {
        this.m_strweftExpandedPatt = strWeftPat;
    }

    public float getWarpDensity()
    {
        return m_fEPI;
    }

    /**
     * When i_bIsRead is false, the method writes every field to i_strFilePath and returns true on
     * success. When it is true, it fills the fields from that file. Any exception is printed and
     * turned into false. asm is used only when writing, to copy the yarn-effect asset files into
     * the output.
     */
    public boolean read_writeDLTFile(AssetManager asm, String i_strFilePath, Boolean i_bIsRead)
	{
		FileOutputStream fileOutput = null;
		FileInputStream fileInput = null;
        StringOperation cStringOperation = new StringOperation();
        byte[] bytebuffer;
        ByteBuffer btBuffer;
        ByteBuffer btBuffer1;

		if (!i_bIsRead) {
			try {
				fileOutput = new FileOutputStream(i_strFilePath);
            } catch (Exception e) {
				e.printStackTrace();
			}
			// fileOutput stays null only when the FileOutputStream constructor threw, and that
			// case falls through to return false.
			if (fileOutput != null) {
				try {
					//Creating object for writing some structured data
					Serialize cSerialize = new Serialize();
					cSerialize.bIsRead = false;
					cSerialize.outFile = new DataOutputStream(fileOutput);

					//Writing file version
					String strVarsion = "LIT";

					// The appended NUL makes the tag exactly 4 bytes, and the reader consumes it
					// as one 4-byte read.
					strVarsion = strVarsion + '\0';
					cSerialize.outFile.write(strVarsion.getBytes());


					int nFileType = 27;
					// ByteBuffer writes big-endian, so swapping first puts the bytes on disk in
					// little-endian order. For 27, swap gives 0x1B000000 and the file gets 1B 00
					// 00 00, which the reader's little-endian getInt turns back into 27.
					int nfile = swap(nFileType);
					btBuffer = ByteBuffer.allocate(4);
					btBuffer.putInt(nfile);
					bytebuffer = btBuffer.array();
					cSerialize.outFile.write(bytebuffer);

					int nByte0 = 1;
					nByte0 = nByte0 & 0xff;
					int nByte1 = 0;
					nByte1 = nByte1 & 0xff;
					int nByte2 = 0;
					nByte2 = nByte2 & 0xff;
					int nByte3 = 0;
					nByte3 = nByte3 & 0xff;

					// With bytes (1,0,0,0) this is 0x01000000. Written big-endian, that is 01 00
					// 00 00, which the reader reads little-endian as 1.
					int nVarsion = (nByte0 << 24) | (nByte1 << 16) | (nByte2 << 8) | nByte3;
					btBuffer = ByteBuffer.allocate(4);
					btBuffer.putInt(nVarsion);
					bytebuffer = btBuffer.array();
					cSerialize.outFile.write(bytebuffer);

					long lStartOffeSet = 20;
					byte[] leBytes = new byte[4];
					if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
						for (int i = 0; i < 4; i++) {
							leBytes[i] = (byte) (lStartOffeSet % 256);
							lStartOffeSet /= 256;
						}
					}

					cSerialize.outFile.write(leBytes);
					// From here lFilePos is advanced by hand for each block written. Its value
					// after the design data is stored as the offset that precedes the best-fit
					// image.
					cSerialize.lFilePos = 24;

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// m_bThumb must be set before saving. A null bitmap throws here, the catch
					// below returns false, and the partly written file stays on disk.
					m_bThumb.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bytebuffer = bos.toByteArray();
					long lNoOfBytes = bytebuffer.length;
					cSerialize.lFilePos += lNoOfBytes;

					leBytes = new byte[4];
					if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
						for (int i = 0; i < 4; i++) {
							leBytes[i] = (byte) (lNoOfBytes % 256);
							lNoOfBytes /= 256;
						}
					}

					cSerialize.outFile.write(leBytes);
					cSerialize.lFilePos += 4;
					cSerialize.outFile.write(bytebuffer);

					// The design data sits between the thumbnail and the best-fit block. The
					// reader calls SerializeLite at the same point, so the two sides must stay in
					// the same order.
					m_cDesData.SerializeLite(cSerialize);

					lStartOffeSet = cSerialize.lFilePos;

					leBytes = new byte[4];
					if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
						for (int i = 0; i < 4; i++) {
							leBytes[i] = (byte) (lStartOffeSet % 256);
							lStartOffeSet /= 256;
						}
					}

					cSerialize.outFile.write(leBytes);
					cSerialize.lFilePos += 4;

					bos = new ByteArrayOutputStream();
					m_bBestFit.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bytebuffer = bos.toByteArray();
					lNoOfBytes = bytebuffer.length;
					cSerialize.lFilePos += lNoOfBytes;

					leBytes = new byte[4];
					if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
						for (int i = 0; i < 4; i++) {
							leBytes[i] = (byte) (lNoOfBytes % 256);
							lNoOfBytes /= 256;
						}
					}

					cSerialize.outFile.write(leBytes);
					cSerialize.lFilePos += 4;
					cSerialize.outFile.write(bytebuffer);

					// Same trick as for the ints: swapping the raw float bits and then putFloat in
					// big-endian leaves little-endian bytes, which the reader decodes with
					// getFloat under LITTLE_ENDIAN.
					float fEPI = swap(m_fEPI);
					btBuffer = ByteBuffer.allocate(4);
					btBuffer.putFloat(fEPI);
					bytebuffer = btBuffer.array();
					cSerialize.outFile.write(bytebuffer);


					float fPPI = swap(m_fPPI);
					btBuffer = ByteBuffer.allocate(4);
					btBuffer.putFloat(fPPI);
					bytebuffer = btBuffer.array();
					cSerialize.outFile.write(bytebuffer);


					int nDesunit = swap(m_nDesunit);
					btBuffer = ByteBuffer.allocate(4);
					btBuffer.putInt(nDesunit);
					bytebuffer = btBuffer.array();
					cSerialize.outFile.write(bytebuffer);


					// This adds 12 bytes for the three 4-byte values just written: EPI, PPI and
					// design unit.
					cSerialize.lFilePos += 12;


					// Only the active colorway's yarn board feeds the seersucker strings and the
					// yarn-effect list below.
					String strWarpSeersucker = GlobalData.getSeerSuckerString(getActiveColorway().m_cYarnBoardData, true);
					String strWeftSeersucker = GlobalData.getSeerSuckerString(getActiveColorway().m_cYarnBoardData, false);

					int nSize = strWarpSeersucker.length();
					cSerialize.lFilePos = cSerialize.lFilePos + nSize + 1;
					// write(int) emits only the low 8 bits, so the length prefix is one byte. The
					// reader reads it back unsigned, so lengths 0 to 255 round-trip.
					cSerialize.outFile.write(nSize);
					cSerialize.outFile.write(strWarpSeersucker.getBytes());

					nSize = strWeftSeersucker.length();
					cSerialize.lFilePos = cSerialize.lFilePos + nSize + 1;
					cSerialize.outFile.write(nSize);
					cSerialize.outFile.write(strWeftSeersucker.getBytes());


					nSize = this.m_strWarpPatt.length();
					cSerialize.lFilePos = cSerialize.lFilePos + nSize + 1;
					cSerialize.outFile.write(nSize);
					cSerialize.outFile.write(this.m_strWarpPatt.getBytes());

					nSize = this.m_strWeftPatt.length();
					cSerialize.lFilePos = cSerialize.lFilePos + nSize + 1;
					cSerialize.outFile.write(nSize);
					cSerialize.outFile.write(this.m_strWeftPatt.getBytes());


					m_cWeaveData.SerializeLite(cSerialize);

					int nUsedYpdCount = 0;
					// Unused slots hold -1, so counting the other slots gives the number of
					// distinct effects, at most 5.
					int[] usedYPDArr = getUsedYPD(getActiveColorway().m_cYarnBoardData);
					for (int i = 0; i < 5; i++) {
						if (usedYPDArr[i] != -1) {
							nUsedYpdCount++;
						}
					}


					int nYpdCnt = swap(nUsedYpdCount);
					btBuffer = ByteBuffer.allocate(4);
					btBuffer.putInt(nYpdCnt);
					bytebuffer = btBuffer.array();

					// Each entry adds 4 bytes for the effect id, 4 for the file size and the file
					// length. Two files of 100 and 50 bytes give 12 + 108 + 58 = 178.
					int nPrevSizeOfYPD = 12;

					// Measures the size of the YPD block without writing it
					for (int k = 0; k < nUsedYpdCount; k++) {
						// getUsedYPD fills its slots from index 0 with no gaps, so the first
						// nUsedYpdCount entries are exactly the used effects.
						int nYarnEffectIndex = usedYPDArr[k];
						int nYarnEffect = swap(nYarnEffectIndex);
						btBuffer1 = ByteBuffer.allocate(4);
						btBuffer1.putInt(nYarnEffect);
						bytebuffer = btBuffer1.array();
						nPrevSizeOfYPD = nPrevSizeOfYPD + 4;

						// The effect value is used as an index into the names AssetManager.list
						// returns for the Predefine folder. An effect outside that list throws and
						// the save returns false.
						String[] strPaths = asm.list("Predefine");
						InputStream ypdFileInStream = asm.open("Predefine/" + strPaths[nYarnEffectIndex]);
						// The byte count recorded for the file is whatever available() reports,
						// and exactly that many bytes are read and written.
						int nYpdFileSize = ypdFileInStream.available();
						int nSizeFile = swap(nYpdFileSize);

						btBuffer1 = ByteBuffer.allocate(4);
						btBuffer1.putInt(nSizeFile);
						bytebuffer = btBuffer1.array();
						nPrevSizeOfYPD = nPrevSizeOfYPD + 4;

						byte[] byteFile = new byte[nYpdFileSize];
						ypdFileInStream.read(byteFile, 0, nYpdFileSize);
						nPrevSizeOfYPD = nPrevSizeOfYPD + nYpdFileSize;

						ypdFileInStream.close();
					}



					// Only the measured total from the first pass is written. The buffers filled
					// inside that loop are never written.
					int offsetYPD = swap(nPrevSizeOfYPD);
					btBuffer = ByteBuffer.allocate(4);
					btBuffer.putInt(offsetYPD);
					bytebuffer = btBuffer.array();
					cSerialize.outFile.write(bytebuffer);

					int nFilePosBeforeYpd = (int) cSerialize.lFilePos;

					nUsedYpdCount = 0;
					// The yarn board has not changed since the first pass, so this recount gives
					// the same list and count. That keeps the written total consistent with the
					// entries that follow.
					usedYPDArr = getUsedYPD(getActiveColorway().m_cYarnBoardData);
					for (int i = 0; i < 5; i++) {
						if (usedYPDArr[i] != -1) {
							nUsedYpdCount = nUsedYpdCount + 1;
						}
					}

					int nSizeOfYpdFiles = 0;
					nYpdCnt = swap(nUsedYpdCount);
					btBuffer = ByteBuffer.allocate(4);
					btBuffer.putInt(nYpdCnt);
					bytebuffer = btBuffer.array();
					cSerialize.outFile.write(bytebuffer);
					nSizeOfYpdFiles = nSizeOfYpdFiles + 4;

					for (int k = 0; k < nUsedYpdCount; k++) {
						int nYarnEffectIndex = usedYPDArr[k];
						int nYarnEffect = swap(nYarnEffectIndex);
						btBuffer1 = ByteBuffer.allocate(4);
						btBuffer1.putInt(nYarnEffect);
						bytebuffer = btBuffer1.array();
						// Each entry is laid out as effect id, file size, then the raw file bytes,
						// all little-endian. The reader relies on this layout to skip each entry.
						cSerialize.outFile.write(bytebuffer);
						nSizeOfYpdFiles = nSizeOfYpdFiles + 4;

						String[] strPaths = asm.list("Predefine");
						InputStream ypdFileInStream = asm.open("Predefine/" + strPaths[nYarnEffectIndex]);
						int nYpdFileSize = ypdFileInStream.available();
						int nSizeFile = swap(nYpdFileSize);

						btBuffer1 = ByteBuffer.allocate(4);
						btBuffer1.putInt(nSizeFile);
						bytebuffer = btBuffer1.array();
						cSerialize.outFile.write(bytebuffer);
						nSizeOfYpdFiles = nSizeOfYpdFiles + 4;

						byte[] byteFile = new byte[nYpdFileSize];
						ypdFileInStream.read(byteFile, 0, nYpdFileSize);
						cSerialize.outFile.write(byteFile);
						nSizeOfYpdFiles = nSizeOfYpdFiles + nYpdFileSize;

						ypdFileInStream.close();
					}

					// The colorway count goes before the colorways so the reader knows how many
					// SerializeLite calls to make.
					nSize = m_inoOfColorWays;
					nSize = swap(nSize);
					btBuffer = ByteBuffer.allocate(4);
					btBuffer.putInt(nSize);
					bytebuffer = btBuffer.array();
					cSerialize.outFile.write(bytebuffer);
					cSerialize.lFilePos = cSerialize.lFilePos + 4;

					// The loop runs to m_inoOfColorWays, not to the list size. That counter must
					// not exceed m_cColorWayArray.size(). addNewColorway increments it and
					// removeColorWayAt decrements it.
					for (int nInd = 0; nInd < m_inoOfColorWays; nInd++) {
						Colorway cClrWay = m_cColorWayArray.get(nInd);
						cClrWay.SerializeLite(cSerialize);
					}

					// Closing the DataOutputStream also closes the underlying FileOutputStream.
					cSerialize.outFile.close();
					return true;

				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			return false;
		} else {

			try {
				// Here a failure to open returns false at once, so the null check below always
				// passes.
				fileInput = new FileInputStream(i_strFilePath);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			if (fileInput != null) {
				try {


					Serialize cSerialize = new Serialize();
					cSerialize.inFile = new DataInputStream(fileInput);
					// The total file size is the upper bound passed to checkedLength for every
					// length read below. A corrupt length therefore fails with IOException instead
					// of a huge allocation.
					long lFileLength = fileInput.getChannel().size();
					bytebuffer = new byte[4];
					// The tag, file type and version are read only to move the stream past the
					// 12-byte header.
					int nSize = cSerialize.inFile.read(bytebuffer);
					String strVarsion = new String(bytebuffer, 0, nSize);

					bytebuffer = new byte[4];
					cSerialize.inFile.read(bytebuffer);
					btBuffer = ByteBuffer.wrap(bytebuffer);
					btBuffer.order(ByteOrder.LITTLE_ENDIAN);
					int nFileType = btBuffer.getInt();
					btBuffer.clear();

					bytebuffer = new byte[4];
					cSerialize.inFile.read(bytebuffer);
					btBuffer = ByteBuffer.wrap(bytebuffer);
					btBuffer.order(ByteOrder.LITTLE_ENDIAN);
					int nVarsion = btBuffer.getInt();
					btBuffer.clear();

					bytebuffer = new byte[4];
					cSerialize.inFile.read(bytebuffer);
					long nthumbFileoffset = m_cGlobalData.getUInt32(bytebuffer);


					// The 4-byte buffer from the offset read is reused for the thumbnail length.
					cSerialize.inFile.read(bytebuffer);
					long lNoOfBytes = m_cGlobalData.getUInt32(bytebuffer);

					// A stored length larger than the whole file is rejected. A 5000-byte
					// thumbnail claimed in a 4000-byte file throws and the load returns false.
					bytebuffer = new byte[checkedLength(lNoOfBytes, lFileLength)];
					cSerialize.inFile.read(bytebuffer);

					// BitmapFactory returns null for bytes it cannot decode, so m_bThumb may end
					// up null without an exception.
					m_bThumb = BitmapFactory.decodeByteArray(bytebuffer, 0, bytebuffer.length);

					// This read must happen at the same point where the writer called
					// DesignData.SerializeLite, just after the thumbnail.
					m_cDesData.SerializeLite(cSerialize);

					bytebuffer = new byte[4];
					cSerialize.inFile.read(bytebuffer);
					long nDesOffSetFile = m_cGlobalData.getUInt32(bytebuffer);

					cSerialize.inFile.read(bytebuffer);
					lNoOfBytes = m_cGlobalData.getUInt32(bytebuffer);

					bytebuffer = new byte[checkedLength(lNoOfBytes, lFileLength)];
					cSerialize.inFile.read(bytebuffer);

					m_bBestFit = BitmapFactory.decodeByteArray(bytebuffer, 0, bytebuffer.length);

					bytebuffer = new byte[4];
					cSerialize.inFile.read(bytebuffer);
					btBuffer = ByteBuffer.wrap(bytebuffer);
					btBuffer.order(ByteOrder.LITTLE_ENDIAN);
					// EPI, PPI and design unit come back in the order they were written, each 4
					// bytes little-endian.
					m_fEPI = btBuffer.getFloat();
					btBuffer.clear();

					cSerialize.inFile.read(bytebuffer);
					btBuffer = ByteBuffer.wrap(bytebuffer);
					btBuffer.order(ByteOrder.LITTLE_ENDIAN);
					m_fPPI = btBuffer.getFloat();
					btBuffer.clear();

					cSerialize.inFile.read(bytebuffer);
					btBuffer = ByteBuffer.wrap(bytebuffer);
					btBuffer.order(ByteOrder.LITTLE_ENDIAN);
					m_nDesunit = btBuffer.getInt();
					btBuffer.clear();

					// The length is one unsigned byte, matching the single byte written by
					// outFile.write(nSize).
					nSize = cSerialize.inFile.readByte() & 0xFF;
					bytebuffer = new byte[nSize];
					nSize = cSerialize.inFile.read(bytebuffer);
					String wseersucker = new String(bytebuffer, 0, nSize);

					btBuffer.clear();

					nSize = cSerialize.inFile.readByte() & 0xFF;
					bytebuffer = new byte[nSize];
					nSize = cSerialize.inFile.read(bytebuffer);
					String weftseersucker = new String(bytebuffer, 0, nSize);


					nSize = cSerialize.inFile.readByte() & 0xFF;
					bytebuffer = new byte[nSize];
					nSize = cSerialize.inFile.read(bytebuffer);
					m_strWarpPatt = new String(bytebuffer, 0, nSize);
					m_strWarpPatt.toUpperCase();
					// Only the bracketed patterns are stored, so the expanded forms used for the
					// warp and weft counts are rebuilt from them here.
					String strWithOutBracketWarp = cStringOperation.removeBracketsFromPattern(m_strWarpPatt);
					m_strwarpExpandedPatt = cStringOperation.expandPatternStr(strWithOutBracketWarp);
					btBuffer.clear();


					nSize = cSerialize.inFile.readByte() & 0xFF;
					bytebuffer = new byte[nSize];
					nSize = cSerialize.inFile.read(bytebuffer);
					m_strWeftPatt = new String(bytebuffer, 0, nSize);
					m_strWeftPatt.toUpperCase();
					String strWithOutBracketWeft = cStringOperation.removeBracketsFromPattern(m_strWeftPatt);
					m_strweftExpandedPatt = cStringOperation.expandPatternStr(strWithOutBracketWeft);
					btBuffer.clear();

					m_cWeaveData.SerializeLite(cSerialize);

					bytebuffer = new byte[4];
					// This consumes the 4-byte YPD block size that the writer put after the weave
					// data. The loop below steps through the block entry by entry instead of
					// seeking.
					nSize = cSerialize.inFile.read(bytebuffer);
					btBuffer = ByteBuffer.wrap(bytebuffer);
					btBuffer.order(ByteOrder.LITTLE_ENDIAN);
					String strYPDOffset = new String(bytebuffer, 0, nSize);
					btBuffer.clear();


					cSerialize.inFile.read(bytebuffer);
					btBuffer = ByteBuffer.wrap(bytebuffer);
					btBuffer.order(ByteOrder.LITTLE_ENDIAN);
					int nYpdCnt = btBuffer.getInt();
					// Each entry takes at least 8 bytes for its id and size, so a count above a
					// file length divided by 8 cannot fit and is rejected.
					checkedLength(nYpdCnt, lFileLength / 8);
					btBuffer.clear();

					// YPD entries are skipped: yarn id, file size, file bytes
					for (int nYpdIdx = 0; nYpdIdx < nYpdCnt; nYpdIdx++) {
						bytebuffer = new byte[4];
						cSerialize.inFile.read(bytebuffer);
						btBuffer1 = ByteBuffer.wrap(bytebuffer);
						btBuffer1.order(ByteOrder.LITTLE_ENDIAN);
						int nYarnId = btBuffer1.getInt();
						btBuffer1.clear();

						bytebuffer = new byte[4];
						cSerialize.inFile.read(bytebuffer);
						btBuffer1 = ByteBuffer.wrap(bytebuffer);
						btBuffer1.order(ByteOrder.LITTLE_ENDIAN);
						int nSizeFile = btBuffer1.getInt();
						btBuffer1.clear();

						// Each embedded yarn-effect file is read into a local buffer and dropped,
						// so it only advances the stream.
						byte[] byteFile = new byte[checkedLength(nSizeFile, lFileLength)];
						cSerialize.inFile.read(byteFile);

					}

					bytebuffer = new byte[4];
					cSerialize.inFile.read(bytebuffer);
					btBuffer = ByteBuffer.wrap(bytebuffer);
					btBuffer.order(ByteOrder.LITTLE_ENDIAN);
					m_inoOfColorWays = btBuffer.getInt();
					// A negative count, or one larger than the file length, throws before any
					// colorway is read.
					checkedLength(m_inoOfColorWays, lFileLength);
					btBuffer.clear();

					for (int nInd = 0; nInd < m_inoOfColorWays; nInd++) {
						Colorway cClrWay = new Colorway();
						cClrWay.SerializeLite(cSerialize);
						// Every loaded colorway gets the design bitmap that was just read as its
						// design thumbnail.
						cClrWay.setBmpThumbDesign(m_cDesData.m_cDesBitmap);
						// Existing slots are overwritten in place and further colorways are
						// appended. Entries past the loaded count stay in the list.
						if (m_cColorWayArray.size() > nInd) {
							m_cColorWayArray.set(nInd, cClrWay);
						} else {
							m_cColorWayArray.add(cClrWay);
						}
					}


					cSerialize.inFile.close();
					fileInput.close();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		// The read branch reaches this line only when it succeeds. The write branch always returns
		// before this point.
		return true;
	}

	/**
	 * Returns lLength as an int when it lies in 0..lLimit and throws IOException otherwise. The
	 * load's catch turns that exception into a false result.
	 */
	private static int checkedLength(long lLength, long lLimit) throws IOException
	{
		if (lLength < 0 || lLength > lLimit) {
			throw new IOException("Invalid length in file: " + lLength);
		}
		return (int) lLength;
	}

	public static byte[] bitmapToByteArray(Bitmap bm)
	{
		// Four bytes per pixel are assumed, so a 10×10 bitmap gets a 400-byte buffer.
		// copyPixelsToBuffer throws if the bitmap's pixels need more than that.
		int iBytes = bm.getWidth()*bm.getHeight()*4;
		ByteBuffer buffer = ByteBuffer.allocate(iBytes);
		bm.copyPixelsToBuffer(buffer);

		return buffer.array();

	}

    /**
     * The raw bit pattern is reversed through the int overload, so the result is only meaningful
     * as bytes to write, not as a number.
     */
    public static float swap(float value)
    {
        int intValue = Float.floatToRawIntBits(value);
        intValue = swap(intValue);
        return Float.intBitsToFloat(intValue);
    }

    /**
     * Reverses the byte order: 0x12345678 becomes 0x78563412. Applying it twice gives back the
     * original value.
     */
    public static int swap(int value)
    {
        int b1 = (value >> 0) & 0xff;
        int b2 = (value >> 8) & 0xff;
        int b3 = (value >> 16) & 0xff;
        int b4 = (value >> 24) & 0xff;

        return b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0;
    }

	public ArrayList<Colorway> getColorWayArray() {
		return m_cColorWayArray;
	}

	/**
	 * Collects the distinct yarn effects of the first MAXYARNWND warp and weft yarns, taking warp
	 * then weft at each position. The slots fill from index 0 with no gaps, and unused slots stay
	 * -1. For example, effects warp 2 and weft 0 at i = 0, then warp 2 and weft 3 at i = 1, give
	 * [2, 0, 3, -1, -1]. A sixth distinct effect would index past the five slots and throw.
	 */
	public int[] getUsedYPD(YarnBoardData activeYarnBoard)
	{
		int[] usedYPDArr = new int[5];
		for (int i = 0; i < 5; i++) {
			usedYPDArr[i] = -1;
		}
		int nUsedYPDCount = 0;
		int nYarnCount = GlobalData.MAXYARNWND;
		for (int i = 0; i < nYarnCount; i++) {
			int nWarpYarnEffect = activeYarnBoard.m_warpYarnArray.get(i).m_yarnParameter.getYarnEffect();
			// Because searchYarnEffect also scans the -1 fillers, an effect value of -1 always
			// counts as already present and is never stored.
			if (!searchYarnEffect(usedYPDArr, nWarpYarnEffect)) {
				usedYPDArr[nUsedYPDCount] = nWarpYarnEffect;
				nUsedYPDCount++;
			}
			int nWeftYarnEffect = activeYarnBoard.m_weftYarnArray.get(i).m_yarnParameter.getYarnEffect();
			if (!searchYarnEffect(usedYPDArr, nWeftYarnEffect)) {
				usedYPDArr[nUsedYPDCount] = nWeftYarnEffect;
				nUsedYPDCount++;
			}

		}
		return usedYPDArr;
	}

	public boolean searchYarnEffect(int[] usedYarnArr, int nYarnEffe)
	{
		// All five slots are scanned, whether filled or not.
		for (int i = 0; i < 5; i++) {
			if (usedYarnArr[i] == nYarnEffe) {
				return true;
			}
		}
		return false;
	}

	public int getActiveClrWayIndex()
	{
		return m_iCurrColorwayIndex;
	}
}
