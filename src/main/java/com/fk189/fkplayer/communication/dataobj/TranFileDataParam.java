/*
 * Holds one piece of a file transfer as four int header fields and a byte payload. toBytes writes
 * flag, total, index and offset, then the payload length and bytes. fromBytes reads them back in
 * the same order.
 */
package com.fk189.fkplayer.communication.dataobj;

import com.fk189.fkplayer.communication.command.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.Serializable;

// 传输文件数据对象
public class TranFileDataParam implements Serializable {
    public int flag;
    public int total;
    public int index;
    public int offset;
    public byte[] data;

    public TranFileDataParam()
    {
        flag    = 0;
        total   = 0;
        index   = 0;
        offset  = 0;
        data    = null;
    }

    public boolean fromBytes(DataInputStream inputStream)
    {
        try{
            flag = ByteUtils.reverseInt(inputStream.readInt());
            total = ByteUtils.reverseInt(inputStream.readInt());
            index = ByteUtils.reverseInt(inputStream.readInt());
            offset = ByteUtils.reverseInt(inputStream.readInt());
            int len = ByteUtils.reverseInt(inputStream.readInt());
            // A length of zero or less sets data to null, and a length beyond the bytes still
            // available fails; header fields read before that failure keep their new values.
            if ( len > 0 )
            {
                if ( len > inputStream.available() )
                    return false;
                data = new byte[len];
                inputStream.read(data);
            }
            else
                data = null;
            return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }

    public byte[] toBytes()
    {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream(4096);
        try{
            byteOutputStream.write(ByteUtils.intToBytes(flag));
            byteOutputStream.write(ByteUtils.intToBytes(total));
            byteOutputStream.write(ByteUtils.intToBytes(index));
            byteOutputStream.write(ByteUtils.intToBytes(offset));

            // Null and empty payloads are both written as length 0, so an empty array comes back
            // from fromBytes as null.
            if ( data != null  && data.length > 0 ) {

                byteOutputStream.write(ByteUtils.intToBytes(data.length));
                byteOutputStream.write(data);
            }
            else
                byteOutputStream.write(ByteUtils.intToBytes(0));
        }
        catch ( Exception e)
        {
        }
        // Exceptions in the writes are swallowed, and the partial output is returned.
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
