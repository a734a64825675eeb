import javax.microedition.rms.RecordStore;

/**
 * The saved slots: one byte array kept in the first record of one record store. Slot 2 counts
 * the trial starts, slots 3..6 the achievements, slots 10..17 a tournament in progress (-1 until
 * one is saved). Every caller opens, loads, reads or writes slots, flushes and closes.
 */
public class SaveData
{
    private static final String STORE_NAME = "TennisSave";
    private static final int SLOT_COUNT = 18;

    /**
     * The slots are static, so every SaveData instance reads and writes the same array; load
     * replaces it.
     */
    private static byte[] slots = defaults();
    private RecordStore store;

    private static byte[] defaults()
    {
        byte[] values = new byte[SLOT_COUNT];
        // -1 in slots 10..17 marks that no tournament is saved; slots 0..9 start at 0.
        for (int i = 10; i < SLOT_COUNT; i++)
        {
            values[i] = -1;
        }
        return values;
    }

    public void open()
    {
        try
        {
            this.store = RecordStore.openRecordStore(STORE_NAME, true);
        }
        catch (Exception e)
        {
            System.out.println("Exception while opening save:" + e);
        }
    }

    /** Reads the record into the slots, or the defaults while there is none. */
    public void load()
    {
        slots = defaults();
        try
        {
            if (this.store.getNumRecords() > 0)
            {
                // The store's first record is the whole slot array. It is used as stored, at the
                // length it was written.
                slots = this.store.getRecord(1);
            }
        }
        catch (Exception e)
        {
            System.out.println("Exception while loading save:" + e);
        }
    }

    /** Writes the slots into the record. */
    public void flush()
    {
        try
        {
            // The first addRecord into a new store gets record id 1, which load and the else
            // branch then use.
            if (this.store.getNumRecords() == 0)
            {
                this.store.addRecord(slots, 0, SLOT_COUNT);
            }
            else
            {
                this.store.setRecord(1, slots, 0, SLOT_COUNT);
            }
        }
        catch (Exception e)
        {
            System.out.println("Exception while saving:" + e);
        }
    }

    public void close()
    {
        try
        {
            this.store.closeRecordStore();
        }
        catch (Exception e)
        {
            System.out.println("Exception while closing save:" + e);
        }
        // After close, open must run again before load or flush.
        this.store = null;
    }

    public static byte read(byte slot)
    {
        return slots[slot];
    }

    public static void write(byte slot, byte value)
    {
        slots[slot] = value;
    }

    /** Big-endian: a is the highest byte. */
    public static int bytesToInt(byte a, byte b, byte c, byte d)
    {
        // Masking stops sign extension, so the byte 0x80 adds 128, not -128.
        return (a & 0xFF) << 24 | (b & 0xFF) << 16 | (c & 0xFF) << 8 | (d & 0xFF);
    }
}
