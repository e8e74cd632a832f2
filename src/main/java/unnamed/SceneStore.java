/*
 * Keeps up to eight scene save slots and a resource index in an RmsStore. The constructor calls
 * load. If the scene list record exists, load parses it and the per-slot time stamps. If it does
 * not and there is enough free space, load creates empty records and reserves up to three
 * 12288-byte data records. saveScene places data in a slot in one of three ways: it reuses the
 * slot that already holds the id, appends a new slot, or overwrites the slot with the oldest time
 * stamp. The resource table and store reference are static, so getResource and hasResource read
 * what the last constructed instance loaded.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class SceneStore {
    /**
     * Maps a slot number to an int array of {slot, id, value}; saveScene keeps sceneListData in
     * step with it.
     */
    private Hashtable sceneEntries = new Hashtable();
    /**
     * Maps a slot number to its time-stamp string, which saveScene parses as a long when it picks
     * a slot to reuse.
     */
    private Hashtable sceneTimes = new Hashtable();
    /**
     * Filled only by putSceneValue; load does not fill it, so getSceneValue returns -1 for scenes
     * read from storage until they are saved again.
     */
    private Hashtable sceneValues = new Hashtable();
    /**
     * Byte 0 holds the entry count, followed by 5-byte records from offset 1, so eight slots need
     * 41 bytes.
     */
    private byte[] sceneListData = null;
    /**
     * Number of SCDATA records that exist, mirrored under SCPRE; saveScene needs 12288 free bytes
     * to add a slot at or beyond this count.
     */
    private int sceneCount = 0;

    /**
     * Static, so each constructor call replaces it for every instance and for the static resource
     * methods.
     */
    private static RmsStore store = null;
    public boolean loaded = false;

    /**
     * Maps a resource id to {offset, length} within the RES_DATA record.
     */
    private static Hashtable resources = new Hashtable();

    public SceneStore(RmsStore store) {
        this.store = store;
        this.load();
    }

    private void load() {
        try {
            this.sceneCount = this.store.getInt("SCPRE");
            this.sceneListData = this.store.getBytes("RMS_SCENE_LIST");
            int i;
            if (this.sceneListData != null) {
                this.loaded = true;

                // Each scene record is 5 bytes: slot, id (2 bytes), value (2 bytes)
                if ((i = ByteUtils.unsignedByte(this.sceneListData[0])) > 0) {
                    for (int j = 0; j < i; j++) {
                        // Record j starts at 1 + j * 5; for j = 2 the slot byte is at 11, the id
                        // at 12 and 13, and the value at 14 and 15.
                        int a = ByteUtils.unsignedByte(this.sceneListData[1 + j * 5]);
                        int b = ByteUtils.readUnsignedShort(this.sceneListData, 1 + j * 5 + 1);
                        int c = ByteUtils.readUnsignedShort(this.sceneListData, 1 + j * 5 + 3);
                        this.sceneEntries.put(new Integer(a), new int[]{a, b, c});
                    }
                    for (int j = 0; j < i; j++) {
                        byte[] tdata;
                        // Time stamps are keyed by the loop index j, not by the slot byte a; the
                        // two agree because saveScene writes slots in order.
                        if ((tdata = this.store.getBytes("SCTIME" + j)) != null) {
                            String time = ByteUtils.readString(tdata, 0, 13);
                            this.sceneTimes.put(new Integer(j), time);
                        }
                    }
                }
            } else if (this.store.getFreeSpace() >= 12288 * 3) {
                // First-run setup only proceeds with room for three full data records (36864
                // bytes); it writes a zeroed list with count 0 and eight 13-byte time records.
                this.sceneListData = new byte[1+5*8];
                this.store.putBytes("RMS_SCENE_LIST", this.sceneListData);
                for (int j=0; j<8; j++) {
                    this.store.putBytes("SCTIME" + j, new byte[13]);
                }

                // Builds a 24-space user name and an 18-space password as blank placeholders.
                String c = "";
                for (int j = 0; j < 24; j++) {
                    c = c + " ";
                }
                this.store.writeString("RmsUserName", c);
                c = "";
                for (int j = 0; j < 18; j++) {
                    c = c + " ";
                }
                this.store.writeString("RmsPassword", c);
                this.store.writeInt("RmsSaveInfo", 0);
                this.store.writeInt("RmsLastMapID", -1);
                this.store.writeInt("RmsLastCol", -1);
                this.store.writeInt("RmsLastMapRow", -1);
                this.store.writeInt("SCPRE", 0);

                this.sceneCount = 0;
                // Each data record is reserved only while 12288 bytes remain, and sceneCount
                // counts the successes; for example, it is 2 if the third record does not fit.
                for (int j = 0; j < 3; j++) {
                    if (this.store.getFreeSpace() >= 12288) {
                        this.store.putBytes("SCDATA" + j, new byte[12288]);
                        this.sceneCount++;
                    }
                }
                this.store.writeInt("SCPRE", this.sceneCount);
                this.loaded = true;
            } else {
                this.loaded = false;
            }

            // Runs on every branch, so the resource index is rebuilt even when scene storage is
            // unavailable.
            this.loadResourceIndex();
            this.checkEntries();
        } catch (Exception e) {
            // A failure leaves loaded at whatever value it held when the failure occurred.
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * The first two bytes of the data record give a payload length, and the result holds that
     * length plus the two header bytes; a header of 100 returns 102 bytes. Returns null when the
     * id is unknown or the record is missing.
     */
    public final byte[] readSceneData(int id) {
        int[] v;
        byte[] buffer;
        if ((v = this.findScene(id)) != null) {
            if ((buffer = this.store.getBytes("SCDATA" + v[0])) != null) {
                int n;
                byte[] data = new byte[n = 2 + ByteUtils.readUnsignedShort(buffer, 0)];
                System.arraycopy(buffer, 0, data, 0, n);
                return data;
            }
        }
        return null;
    }

    /**
     * Ids come in Hashtable enumeration order, not slot order; the result is null rather than an
     * empty array when there are no entries.
     */
    public final int[] getSceneIds() {
        int[] ids = null;
        Enumeration keys;
        int i = 0;
        if (this.sceneEntries.size() > 0) {
            ids = new int[this.sceneEntries.size()];
            for (keys = this.sceneEntries.keys();keys.hasMoreElements();) {
                Integer key = (Integer) keys.nextElement();
                int[] v = (int[]) this.sceneEntries.get(key);
                ids[i++] = v[1];
            }
        }
        return ids;
    }

    public final synchronized void putSceneValue(int id, int value) {
        this.sceneValues.put(new Integer(id), new Integer(value));
    }

    public final int getSceneValue(int id) {
        Integer value;
        if ((value = (Integer) this.sceneValues.get(new Integer(id))) != null) {
            return value.intValue();
        }
        return -1;
    }

    public final synchronized void touchScene(int id) {
        int[] v;
        if ((v = this.findScene(id)) != null) {
            try {
                // The stamp is the current time in milliseconds as a decimal string; it is written
                // to the SCTIME record of the scene's slot and also cached.
                String now = String.valueOf(System.currentTimeMillis());
                this.store.putBytes("SCTIME" + v[0], now.getBytes());
                this.sceneTimes.put(new Integer(v[0]), now);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear scan that returns the live array held in sceneEntries, so changing the array, as
     * saveScene does, changes the entry itself.
     */
    public final int[] findScene(int id) {
        int[] v = null;

        for (Enumeration keys = this.sceneEntries.keys(); keys.hasMoreElements();) {
            Integer index = (Integer) keys.nextElement();
            if ((v = (int[]) this.sceneEntries.get(index))[1] == id) {
                return v;
            }
        }
        return null;
    }

    /**
     * Returns false for data over 12288 bytes, a value no higher than the stored one, or no slot to
     * store it in.
     */
    public final synchronized boolean saveScene(int id, int value, byte[] data) {
        this.checkEntries();
        int[] v = null;

        if (data.length > 12288) {
            return false;
        }

        // Pads the data with zeros to a full 12288 bytes so every SCDATA record keeps the same
        // size.
        byte[] dup = new byte[12288];
        System.arraycopy(data, 0, dup, 0, data.length);

        int count;
        if ((v = this.findScene(id)) == null) {
            boolean strike = false;
            // A new id takes the next slot, which equals the current entry count; with 3 entries
            // it goes to slot 3.
            if (this.sceneEntries.size() < 8) {
                count = this.sceneEntries.size();
                // A slot beyond the reserved records needs 12288 free bytes; otherwise control
                // falls through to reuse of the oldest slot.
                if (this.store.getFreeSpace() < 12288 && count >= this.sceneCount) {
                    strike = true;
                } else {
                    v = new int[]{count, id, value};
                    this.sceneEntries.put(new Integer(count), v);
                    this.putSceneValue(id, value);

                    // Updates the count byte, then writes the slot, id and value at the same
                    // offsets load reads, with the id and value read back as unsigned shorts.
                    this.sceneListData[0] = (byte) this.sceneEntries.size();
                    this.sceneListData[1 + count * 5] = (byte) count;
                    byte[] idBs;
                    System.arraycopy(idBs = ByteUtils.toBytes(id), 0, this.sceneListData, 1 + count * 5 + 1, idBs.length);
                    byte[] valueBs;
                    System.arraycopy(valueBs = ByteUtils.toBytes(value), 0, this.sceneListData, 1 + count * 5 + 3, valueBs.length);

                    this.store.putBytes("RMS_SCENE_LIST", this.sceneListData);
                    this.store.putBytes("SCDATA" + count, dup);
                    this.touchScene(id);
                }
            } else {
                strike = true;
            }

            // No free slot: reuse the slot with the oldest time stamp
            if (strike && this.sceneTimes.size() > 0) {
                int earliestKey = -1;
                long earliestTime = -1;
                for (Enumeration keys = this.sceneTimes.keys(); keys.hasMoreElements();) {
                    Integer key = (Integer) keys.nextElement();
                    String timeStr = (String) this.sceneTimes.get(key);
                    // Slot 1 is never chosen for reuse.
                    if (key.intValue() == 1)
                        continue;
                    if (earliestKey == -1) {
                        earliestKey = key.intValue();
                        // Each stamp considered must parse as a decimal long, as touchScene writes
                        // it.
                        earliestTime = Long.parseLong(timeStr);
                    } else {
                        // Strict less-than keeps the first slot found when stamps tie.
                        if (Long.parseLong(timeStr) < earliestTime) {
                            earliestKey = key.intValue();
                            earliestTime = Long.parseLong(timeStr);
                        }
                    }
                }

                // Stays -1 when slot 1 holds the only stamp; nothing is saved, and the findScene
                // check below then returns false.
                if (earliestKey >= 0) {
                    // Replacing the entry drops the old id from sceneEntries, but its value stays
                    // in sceneValues.
                    v = new int[]{earliestKey, id, value};
                    this.sceneEntries.put(new Integer(earliestKey), v);
                    this.putSceneValue(id, value);

                    byte[] idBs;
                    System.arraycopy(idBs = ByteUtils.toBytes(id), 0, this.sceneListData, 1 + earliestKey * 5 + 1, idBs.length);
                    byte[] valueBs;
                    System.arraycopy(valueBs = ByteUtils.toBytes(value), 0, this.sceneListData, 1 + earliestKey * 5 + 3, valueBs.length);

                    this.store.putBytes("RMS_SCENE_LIST", this.sceneListData);
                    this.store.putBytes("SCDATA" + earliestKey, dup);
                    this.touchScene(id);
                }
            }
        } else {
            // An existing scene is overwritten only by a strictly higher value; an equal value
            // returns false.
            if (v[2] >= value)
                return false;

            v[2] = value;
            this.sceneEntries.put(new Integer(v[0]), v);
            this.putSceneValue(id, value);

            byte[] valueBs;
            System.arraycopy(valueBs = ByteUtils.toBytes(value), 0, this.sceneListData, 1 + v[0] * 5 + 3, valueBs.length);

            this.store.putBytes("RMS_SCENE_LIST", this.sceneListData);
            this.store.putBytes("SCDATA" + v[0], dup);
            this.touchScene(id);
        }
        // Confirms the id actually ended up in a slot, covering every path where no slot was
        // found.
        if (this.findScene(id) == null)
            return false;
        this.checkEntries();
        return true;
    }

    public final void setResVersion(int version) {
        this.store.writeInt("RES_VER", version);
    }

    public final int getResVersion() {
        // Passes -1 as the default for when no version is stored.
        return this.store.readIntOrDefault("RES_VER", -1);
    }

    public final void setResList(byte[] listData) {
        if (listData != null) {
            this.store.putBytes("RES_LIST", listData);
        }
    }

    public final void setResData(byte[] resData) {
        if (resData != null) {
            this.store.putBytes("RES_DATA", resData);
        }
    }

    public static final byte[] getResource(String id) {
        int[] row;
        if (store != null && (row = (int[]) resources.get(id)) != null) {
            // row[0] is the offset and row[1] the length within RES_DATA; the method returns null
            // when no store is set or the id is unknown.
            return store.readBytes("RES_DATA", row[0], row[1]);
        }
        return null;
    }

    public static final boolean hasResource(String id) {
        return resources.containsKey(id);
    }

    public final void reset() {
        // Two-byte zero records are read back by loadResourceIndex as a total of 0.
        this.store.putBytes("RES_LIST", new byte[2]);
        this.store.putBytes("RES_DATA", new byte[2]);
        this.setResVersion(-1);
        this.resources.clear();
    }

    public final void loadResourceIndex() {
        // Clearing first means a missing list leaves the index empty, and a failure partway leaves
        // the entries parsed before it.
        this.resources.clear();
        try {
            byte[] data;
            if ((data = this.store.getBytes("RES_LIST")) != null) {
                // 2 byte total num
                int total = ByteUtils.readUnsignedShort(data, 0);
                int offset = 2;

                // Each entry is a 2-byte id length, the id bytes, a 4-byte offset and a 2-byte
                // length; for example, the id "ab" takes 10 bytes.
                for (int i=0; i<total; i++) {
                    int len = ByteUtils.readUnsignedShort(data, offset);
                    offset += 2;

                    String id = ByteUtils.readString(data, offset, len);
                    offset += len;

                    int index = ByteUtils.readInt(data, offset);
                    offset += 4;

                    int width = ByteUtils.readUnsignedShort(data, offset);
                    offset += 2;

                    // The value read as width is stored as the length that getResource passes to
                    // readBytes.
                    this.resources.put(id, new int[]{index, width});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reads each scene entry and its time stamp; the results are not used
    private void checkEntries() {
        Enumeration keys;
        int i = 0;
        Integer key = null;
        for (keys = this.sceneEntries.keys(); keys.hasMoreElements();) {
            key = (Integer) keys.nextElement();
            int[] v = (int[]) this.sceneEntries.get(key);

            String s = (String) this.sceneTimes.get(key);
        }
    }
}
