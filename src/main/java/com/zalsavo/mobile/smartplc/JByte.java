package com.zalsavo.mobile.smartplc;

import java.nio.ByteBuffer;

/**
 * Fixed-capacity byte builder on a ByteBuffer; an append past capacity throws
 * BufferOverflowException rather than growing the buffer.
 */
public class JByte {
    private ByteBuffer m_buffer = null;

    /** Creates a new instance of JByte */
    public JByte ()
    {
        m_buffer = ByteBuffer.allocate (4096);
    }
    public JByte (int size)
    {
        m_buffer = ByteBuffer.allocate (size);
    }

    public void append (byte data)
    {
        m_buffer.put(data);
    }

    public void append (byte[] data)
    {
        m_buffer.put (data);
    }

    /**
     * 숫자를 지정한 길이의 바이트 Array로 변환하여 버퍼에 추가한다.
     * @param data 변환하고자 하는 값
     * @param dataSize 지정길이 값
     */
    public void append (int data, int dataSize)
    {
           m_buffer.put(DataTypeConversion.intToByteArray(data, dataSize));
    }

    /**
     * Reads by absolute index from 0, so the write position is unchanged and it can be called
     * repeatedly. byteLength may exceed the bytes written, in which case it returns zeros, but it
     * must not exceed capacity.
     */
    public byte[] toByteArray (int byteLength)
    {
        byte[] tmp = new byte[byteLength];
       for (int i=0; i<tmp.length; i++) {
            tmp[i]= m_buffer.get(i);
        }
      return tmp;
   }
}
