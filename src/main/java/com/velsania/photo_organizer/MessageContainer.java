/*
 * Keeps a first-in, first-out queue of messages and moves it between memory and a file by Java
 * serialization. Each message is a HashMap of extras plus a unique Long id and an int code. idList
 * holds the ids in insertion order and container maps each id to its message. addMessage appends
 * to both, getFirstMessage reads the head as a Bundle, and removeMessage drops one id from both,
 * while getMessageContainer and save load and persist the whole object.
 */
package com.velsania.photo_organizer;

import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MessageContainer implements Serializable {
	public static final String KEY_MESSAGE_WHAT = "MESSAGE_WHAT";
	private static final String KEY_MESSAGE_ID = "MESSAGE_ID";
	private static final long serialVersionUID = 1L;
	/**
	 * Ids in the order they were added; index 0 is the message getFirstMessage returns.
	 */
	private ArrayList idList = new ArrayList();
	private HashMap container = new HashMap();
	public static synchronized MessageContainer getMessageContainer(
			final File file) {
		MessageContainer result = null;
		try {
			if (!file.exists()) {
				return new MessageContainer();
			}
			final FileInputStream fs = new FileInputStream(file);
			// Reads the whole file into memory, sizing the buffer from available() before
			// deserializing.
			final byte[] buffer = new byte[fs.available()];
			fs.read(buffer);
			fs.close();
			final ByteArrayInputStream bs = new ByteArrayInputStream(buffer);
			final ObjectInputStream os = new ObjectInputStream(bs);
			result = (MessageContainer) os.readObject();
			// failures while closing keep the loaded container
			try {
				try {
					os.reset();
				} catch (final IOException e) {
				}
				os.close();
				bs.reset();
				bs.close();
			} catch (final Exception e) {
			}
		} catch (final Exception e) {
			result = null;
		}
		// Never returns null: a missing file, unreadable data or a failed cast all yield an empty
		// container.
		return result != null ? result : new MessageContainer();
	}
	@SuppressWarnings("unchecked")
	public void addMessage(final int what, final HashMap extras) {
		try {
			// find an id that is not in use yet
			long now = System.currentTimeMillis();
			// Bumps the clock value until neither structure uses it, e.g. two adds in the same
			// millisecond 1000 get ids 1000 and 1001.
			while (this.container.containsKey(now)
					|| this.idList.contains(now)) {
				now++;
			}
			final HashMap message = new HashMap();
			// With null extras keySet() throws here, yet the id and code are still stored, leaving
			// a message with only those two entries.
			try {
				final String[] keyNames = (String[]) extras.keySet().toArray(
						new String[0]);
				for (int i = 0; i <= keyNames.length - 1; i++) {
					message.put(keyNames[i], extras.get(keyNames[i]));
				}
			} catch (final Exception e) {
			}
			message.put(MessageContainer.KEY_MESSAGE_ID, new Long(now));
			message.put(MessageContainer.KEY_MESSAGE_WHAT, new Integer(what));
			this.idList.add(new Long(now));
			this.container.put(new Long(now), message);
		} catch (final Exception e) {
		}
	}
	public Bundle getFirstMessage() {
		Bundle result = null;
		try {
			// An empty queue makes get(0) throw, so the method returns null.
			final long id = (Long) this.idList.get(0);
			final HashMap source = (HashMap) this.container.get(id);
			result = new Bundle();
			try {
				final String[] keyNames = (String[]) source.keySet().toArray(
						new String[0]);
				for (int i = 0; i <= keyNames.length - 1; i++) {
					if (!keyNames[i].equals(MessageContainer.KEY_MESSAGE_ID)
							&& !keyNames[i]
									.equals(MessageContainer.KEY_MESSAGE_WHAT)) {
						result.putStringArray(keyNames[i],
								(String[]) source.get(keyNames[i]));
					}
				}
			} catch (final Exception e) {
			}
			result.putLong(MessageContainer.KEY_MESSAGE_ID,
					(Long) source.get(MessageContainer.KEY_MESSAGE_ID));
			result.putInt(MessageContainer.KEY_MESSAGE_WHAT,
					(Integer) source.get(MessageContainer.KEY_MESSAGE_WHAT));
		} catch (final Exception e) {
			result = null;
		}
		return result;
	}
	public int getRemainMessageCount() {
		int result = 0;
		try {
			result = this.idList.size();
		} catch (final Exception e) {
			result = 0;
		}
		return result;
	}
	public void removeMessage(final Bundle extras) {
		try {
			final Long id = (Long) extras.get(MessageContainer.KEY_MESSAGE_ID);
			// id is a Long, so ArrayList.remove(Object) removes by value, not by index.
			this.idList.remove(id);
			this.container.remove(id);
		} catch (final Exception e) {
		}
	}
	public synchronized boolean save(final File file) {
		boolean result = false;
		try {
			// Serializes to memory first, so the file is opened only after the whole object has
			// been written.
			final ByteArrayOutputStream bs = new ByteArrayOutputStream();
			final ObjectOutputStream os = new ObjectOutputStream(bs);
			os.writeObject(this);
			final byte[] buffer = bs.toByteArray();
			os.reset();
			os.close();
			bs.reset();
			bs.close();
			final FileOutputStream fs = new FileOutputStream(file);
			fs.write(buffer);
			fs.close();
			result = true;
		} catch (final Exception e) {
			result = false;
		}
		return result;
	}
}
