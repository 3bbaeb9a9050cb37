/*
 * Keeps a warp list and a weft list, each filled with GlobalData.MAXYARNWND yarns. Serialization
 * walks the indexes in order and handles the warp yarn before the weft yarn at each index, so the
 * file interleaves them. Yarn.SerializeLite catches its own I/O exceptions. Only exceptions that
 * escape it, such as an index past the list size, stop the loop, and they leave later yarns
 * untouched.
 */
package com.calvolin.dobbydocdata;

import com.calvolin.globalstruct.GlobalData;
import com.calvolin.globalstruct.Serialize;

import java.util.ArrayList;

public class YarnBoardData {

    public ArrayList<Yarn> m_warpYarnArray, m_weftYarnArray;

    public YarnBoardData() {

        // 25 warp and 25 weft yarns
        m_warpYarnArray = new ArrayList<>(26);
        m_weftYarnArray = new ArrayList<>(26);
        for (int i = 0; i < GlobalData.MAXYARNWND; i++) {
            m_warpYarnArray.add(new Yarn());
            m_weftYarnArray.add(new Yarn());
        }
    }

    /**
     * Copies each yarn deeply through the Yarn copy constructor, so the source must hold at least
     * MAXYARNWND yarns in each list.
     */
    public YarnBoardData(YarnBoardData iYarnBoardData) {

        m_warpYarnArray = new ArrayList<>(25);
        m_weftYarnArray = new ArrayList<>(25);
        for (int i = 0; i < GlobalData.MAXYARNWND; i++) {
            m_warpYarnArray.add(new Yarn(iYarnBoardData.getWarpYarnAt(i)));
            m_weftYarnArray.add(new Yarn(iYarnBoardData.getWeftYarnAt(i)));
        }
    }

    /**
     * Returns the live list; changes made to it change this board.
     */
    public ArrayList<Yarn> getYarnBoardDataWarp() {
        return m_warpYarnArray;
    }

    public ArrayList<Yarn> getYarnBoardDataWeft() {
        return m_weftYarnArray;
    }

    public Yarn getWeftYarnAt(int index) {
        return m_weftYarnArray.get(index);
    }

    public Yarn getWarpYarnAt(int index) {
        return m_warpYarnArray.get(index);
    }

    /**
     * set replaces an entry that already exists and never grows the list, so the index must be
     * below the current size.
     */
    public void setWeftYarnAt(int index, Yarn weftYarn) {
        m_weftYarnArray.set(index, weftYarn);
    }

    public void setWarpYarnAt(int index, Yarn warpYArn) {
        m_warpYarnArray.set(index, warpYArn);
    }

    /**
     * Returns the yarn's own color object, not a copy.
     */
    public TDSColor getWarpYarnColorAt(int index) {
        return m_warpYarnArray.get(index).m_tdsColor;
    }

    public TDSColor getWeftYarnColorAt(int index) {
        return m_weftYarnArray.get(index).m_tdsColor;
    }

    public void SerializeLite(Serialize i_Serlize) {

        int iYarnIndex;
        if (i_Serlize.bIsRead) {
            for (iYarnIndex = 0; iYarnIndex < GlobalData.MAXYARNWND; iYarnIndex++) {
                try {
                    m_warpYarnArray.get(iYarnIndex).SerializeLite(i_Serlize);
                    m_weftYarnArray.get(iYarnIndex).SerializeLite(i_Serlize);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        } else {
            for (iYarnIndex = 0; iYarnIndex < GlobalData.MAXYARNWND; iYarnIndex++) {
                try {

                    m_warpYarnArray.get(iYarnIndex).SerializeLite(i_Serlize);
                    m_weftYarnArray.get(iYarnIndex).SerializeLite(i_Serlize);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }
}
