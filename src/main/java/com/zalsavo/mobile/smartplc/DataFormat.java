package com.zalsavo.mobile.smartplc;

/**
 * Fixed fields of the frames SocketClient sends to the PLC (two-byte fields little-endian) and
 * the PLC addresses and labels used by the fragments.
 */
public class DataFormat {

    /**
     * These arrays stay writable through final, so changing an element changes every frame built
     * from it afterwards.
     */
    public static final byte[] company_id2 = {0x00, 0x00};
    public static final byte[] plc_info = {0x00, 0x00};
    public static final byte[] length = {0x10, 0x00};

    public static final byte[] command_read = {0x54, 0x00};
    public static final byte[] command_write = {0x58, 0x00};
    public static final byte[] data_type = {0x14, 0x00};
    public static final byte[] reserved = {0x00, 0x00};
    public static final byte[] block_no = {0x01, 0x00};
    public static final byte[] data_count = {0x02, 0x00};

    // writeData sends [0] for true and [1] for false.
    public static final byte[][] write_data = {{0x00, 0x00}, {0x01, 0x00}};

    // Slot bytes of the four ADC reads; the receiver files each reply by it.
    public static final byte[] invoke_Mid = {0x30, 0x31, 0x32, 0x33};
    /**
     * mdata[i] goes with invoke_Mid[i]. The read of %MW100 goes out in slot 0x30, and its reply
     * fills MReceiveData[0].
     */
    public static final String[] mdata = {"%MW100", "%MW200", "%MW300", "%MW400"};

    /**
     * Index i pairs each address with its label: qdata[3] is "%QX3" and qtext[3] is "Q03".
     * writeOutput relies on this pairing to go from a label to an address.
     */
    public static final String[] idata = new String[16];
    public static final String[] qdata = new String[16];
    public static final String[] itext = new String[16];
    public static final String[] qtext = new String[16];

    static {
        for (int i = 0; i < 16; i++) {
            idata[i] = "%IX" + i;
            qdata[i] = "%QX" + i;
            itext[i] = String.format("I%02d", i);
            qtext[i] = String.format("Q%02d", i);
        }
    }
}
