/*
 * Holds a list of ints in one array field and moves it between a count-prefixed binary record,
 * read by fromBytes and written by toBytes, and a comma-separated string, read and written by
 * getTabDataString and setTabDataString. A null array stands for no data, and toBytes writes it as
 * a count of zero.
 */
package com.fk189.fkplayer.communication.dataobj;

import com.fk189.fkplayer.communication.command.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.Serializable;

public class TabDataParam implements Serializable {
    int[] mTabData;
    public TabDataParam()
    {
        mTabData = null;
    }

    public boolean fromBytes(DataInputStream inputStream)
    {
        // The field is cleared first, so after any failure, or a count of zero or less, it ends up
        // null.
        mTabData = null;
        try {
            int count = ByteUtils.reverseInt(inputStream.readInt());
            if ( count > 0 ) {
                // The count is widened to long before multiplying so a huge count cannot wrap:
                // 0x40000000 * 4 is 0 in int arithmetic but 4294967296 as a long, which exceeds
                // any available byte count and is rejected.
                if ( (long) count * 4 > inputStream.available() ) {
                    return false;
                }
                mTabData = new int[count];
                for (int i = 0; i < count; i++) {
                    mTabData[i] = ByteUtils.reverseInt(inputStream.readInt());
                }
            }
            return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }

    public int[] getTabData()
    {
        return mTabData;
    }
    // 获取TAB数据
    public String getTabDataString()
    {
        String result = "";
        // Joins the values with commas, so {3, 7, 9} gives "3,7,9"; the last element is appended
        // outside the loop, so the array must be non-null with at least one entry.
        for ( int index = 0; index < mTabData.length - 1; index++ )
        {
            result = result + mTabData[index] + ",";
        }
        result = result + mTabData[mTabData.length-1];
        return result;
    }

    // 设置Tab数据
    public void setTabDataString(String value)
    {
        if ( value == null ) {
            mTabData = null;
            return;
        }
        if ( value.length() == 0 ) {
            mTabData = null;
            return;
        }
        try {
            // Each piece is parsed as it stands, so "1, 2" fails on the space, and any bad piece
            // leaves the field null rather than half filled.
            String strings[] = value.split(",");
            if (strings.length > 0) {
                mTabData = new int[strings.length];
                int index = 0;
                for (String item : strings) {
                    mTabData[index] = Integer.parseInt(item);
                    index = index + 1;
                }
            }
        }
        catch (Exception e)
        {
            mTabData = null;
        }
    }

    public byte[] toBytes()
    {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream(4096);
        try {
            // 写入数据的长度
            if (mTabData != null && mTabData.length > 0) {
                byteOutputStream.write(ByteUtils.intToBytes(mTabData.length));
                for (int item : mTabData) {
                    byteOutputStream.write(ByteUtils.intToBytes(item));
                }
            }
            else
            {
                byteOutputStream.write(ByteUtils.intToBytes(0));
            }
        }
        catch ( Exception e)
        {
        }
        byte[] result;
        try {
            result = byteOutputStream.toByteArray();
        }
        catch (Exception e)
        {
            return null;
        }
        try {
            byteOutputStream.close();
        }
        catch ( Exception e)
        {
        }
        return result;
    }
}
