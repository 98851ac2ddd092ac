package com.obvilio.util;

import javax.microedition.rms.RecordStore;

/**
 * Save slots kept in the record store. Slot n is the store "save" + n, and its one record holds
 * the bytes of the save. Stores are opened only while a call needs them, since this is built while
 * GameUi's class loads, before the MIDlet runs.
 */
public final class SaveStore {
	private static final String PREFIX = "save";
	/** Records are never deleted, so the first one added keeps id 1. */
	private static final int RECORD = 1;

	/** Replaces what the slot holds with data. */
	public final void write(byte[] data, int slot) throws Exception {
		RecordStore store = RecordStore.openRecordStore(PREFIX + slot, true);
		try {
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(RECORD, data, 0, data.length);
			}
		} finally {
			store.closeRecordStore();
		}
	}

	/** Returns the bytes of the slot. A slot that was never written throws. */
	public final byte[] read(int slot) throws Exception {
		RecordStore store = RecordStore.openRecordStore(PREFIX + slot, false);
		try {
			return store.getRecord(RECORD);
		} finally {
			store.closeRecordStore();
		}
	}

	/** The byte size of the save in the slot, 0 when the slot is empty. */
	public final int slotSize(int slot) {
		try {
			RecordStore store = RecordStore.openRecordStore(PREFIX + slot, false);
			try {
				if (store.getNumRecords() == 0) {
					return 0;
				}
				return store.getRecordSize(RECORD);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			// No store under that name: nothing was saved in the slot.
			return 0;
		}
	}

	/** The number of slots that hold a save. */
	public final int saveCount() {
		String[] names = RecordStore.listRecordStores();
		int count = 0;
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].startsWith(PREFIX) && slotSize(Integer.parseInt(names[i].substring(PREFIX.length()))) > 0) {
				count++;
			}
		}
		return count;
	}

}
