/*
 * Keeps static caches of images and parsed animation objects, plus a table of records decoded from
 * /d.dat. loadData must run before getText, getShortRow or getObject, because they all read the
 * decoded data array. Images are loaded on demand, and their numeric index picks both a folder and
 * a file number. Objects are also loaded on demand from .bin files: row 1 of the short table
 * decides whether an index is parsed as FrameData or as SpriteData. releaseMenu drops the menu
 * object together with the images it preloaded.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class GameResources {
	/**
	 * Indexed 0 to 4099; the index range selects the folder, as worked out in getImage.
	 */
	public static Sprite[] images;
	public static Object[] objects;
	public static boolean ready;
	/**
	 * Holds one entry per /d.dat record, and its array type depends on the record's first byte; an
	 * entry is null for a null record or an unrecognised type.
	 */
	private static Object[] data = null;

	public static InputStream[] midiStreams = new InputStream[2];
	/**
	 * Cached on first use from data[3], which must have been decoded as a type 0 (string) record.
	 */
	private static String[] texts = null;

	/**
	 * An index past the end of the table returns one fixed placeholder string, and a null entry
	 * returns a different one, so callers always get a non-null string for a non-negative index.
	 */
	public static String getText(int index) {
		if (texts == null) {
			texts = (String[]) data[3];
		}
		if (index >= texts.length) {
			return "超出限制";
		}
		return texts[index] == null ? "没有内容" : texts[index];
	}

	/**
	 * Ranges map as follows: below 400 to /ui/index.png; 400 to 999 to /man/(index-400); 1000 to
	 * 3999 to /map/(index-1000); otherwise /menu/(index-4000). For example, 4005 loads
	 * /menu/5.png. A failed load is not cached, so the next call tries again.
	 */
	public static Sprite getImage(int index) {
		Sprite sprite = null;
		if (index >= images.length) {
			return null;
		}
		if (images[index] == null) {
			String filename = null;

			if (index < 400) {
				filename = new StringBuffer().append("/ui/").append(index).append(".png").toString();
			} else if (index < 1000) {
				filename = new StringBuffer().append("/man/").append(index - 400).append(".png").toString();
			} else if (index < 4000) {
				filename = new StringBuffer().append("/map/").append(index - 1000).append(".png").toString();
			} else {
				filename = new StringBuffer().append("/menu/").append(index - 4000).append(".png").toString();
			}

			System.out.println(filename);
			sprite = Screen.loadImage(filename);

			if (sprite != null) {
				images[index] = sprite;
				return sprite;
			}

		} else {
			sprite = images[index];
		}

		return sprite;
	}

	/**
	 * Reads every record from /d.dat and decodes each one according to its leading type byte.
	 * Types 0 to 4 are a sequence of length-prefixed chunks read until the record ends: strings,
	 * byte arrays, short arrays, int arrays or long arrays respectively. Type 5 packs several
	 * typed arrays into ArrayBundle objects.
	 */
	public static void loadData() {

		Vector records = Screen.readRecordList("/d.dat");

		data = new Object[records.size()];
		
		for (int i = 0; i < records.size(); i++) {
			byte[] record = (byte[]) records.elementAt(i);
			Object[] currentData = null;
			if (record != null) {
				int offset = 0;
				byte size = 0;
				// the first byte selects how the rest of the record is laid out
				byte type = record[offset++];
				if (type == 5) {
					// In type 5, the second byte is the number of entries in each bundle and the
					// third byte is the number of bundles.
					size = record[offset++];
					ArrayBundle[] shortValues = new ArrayBundle[record[offset++]];
					Vector tempList = new Vector();
					if (type == 5) {
						if (shortValues != null) {
							for (int i1 = 0; i1 < shortValues.length; i1++) {
								shortValues[i1] = new ArrayBundle();
								tempList.removeAllElements();
								for (int i2 = 0; i2 < size; i2++) {
									// each entry: total length (including the kind field), then its kind
									short short1 = GameUtil.readShort(record, offset);
									offset += 2;
									short short2 = GameUtil.readShort(record, offset);
									offset += 2;
									// The kind selects the array filled: 0 strings, 1 bytes, 2
									// shorts, 3 ints, 4 longs. The payload is short1 minus the
									// 2-byte kind field; for example, short1 = 10 with kind 2
									// yields (10-2)/2 = 4 shorts.
									if (short2 == 0) {
										byte[] bytes;
										bytes = new byte[short1 - 2];
										System.arraycopy(record, offset, bytes, 0, short1 - 2);
										offset += short1 - 2;

										// The payload is itself a run of length-prefixed UTF-8
										// strings.
										for (int index = 0; index < bytes.length;) {
											short length = GameUtil.readShort(bytes, index);
											index += 2;

											tempList.addElement(GameUtil.decodeUtf8Range(bytes, index, length));
											index += length;
										}

										if (!tempList.isEmpty()) {
											shortValues[i1].strings = new String[tempList.size()];
											for (int i3 = 0; i3 < tempList.size(); i3++) {
												shortValues[i1].strings[i3] = (String) tempList.elementAt(i3);
											}
										}
									} else if (short2 == 2) {
										shortValues[i1].shorts = new short[(short1 - 2) / 2];
										for (int i3 = 0; i3 < (short1 / 2) - 1; i3++) {
											shortValues[i1].shorts[i3] = GameUtil.readShort(record, offset);
											offset += 2;
										}
									} else if (short2 == 1) {
										shortValues[i1].bytes = new byte[short1 - 2];
										for (int i3 = 0; i3 < shortValues[i1].bytes.length; i3++) {
											shortValues[i1].bytes[i3] = record[offset];
											offset++;
										}
									} else if (short2 == 3) {
										shortValues[i1].ints = new int[(short1 - 2) / 4];
										for (int i3 = 0; i3 < shortValues[i1].ints.length; i3++) {
											shortValues[i1].ints[i3] = GameUtil.readInt(record, offset);
											offset += 4;
										}
									} else if (short2 == 4) {
										shortValues[i1].longs = new long[(short1 - 2) / 8];
										for (int i3 = 0; i3 < shortValues[i1].longs.length; i3++) {
											shortValues[i1].longs[i3] = GameUtil.readLong(record, offset);
											offset += 8;
										}
									}
								}
							}
							currentData = shortValues;
						}
					}
				} else if (type == 0) {
					Vector vector = new Vector();
					String[] stringArray = null;
					// Each chunk is a 2-byte length followed by that many bytes of UTF-8 text.
					while (offset < record.length) {
						short length = GameUtil.readShort(record, offset);
						offset += 2;

						byte[] data = new byte[length];
						System.arraycopy(record, offset, data, 0, length);
						String text = GameUtil.decodeUtf8(data);
						offset += length;
						vector.addElement(text);
					}
					stringArray = new String[vector.size()];
					for (int index = 0; index < vector.size(); index++) {
						stringArray[index] = (String) vector.elementAt(index);
					}
					vector.removeAllElements();
					currentData = stringArray;
				} else if (type == 1) {
					Vector vector = new Vector();
					byte[][] byteArray = null;
					while (offset < record.length) {
						short length = GameUtil.readShort(record, offset);
						offset += 2;

						byte[] data = new byte[length];
						System.arraycopy(record, offset, data, 0, length);
						offset += length;
						vector.addElement(data);
					}
					byteArray = new byte[vector.size()][];
					for (int index = 0; index < vector.size(); index++) {
						byteArray[index] = (byte[]) vector.elementAt(index);
					}
					vector.removeAllElements();
					currentData = byteArray;
				} else if (type == 2) {
					ArrayBundle bundle = new ArrayBundle();
					Vector vector = new Vector();
					short[][] array = null;
					while (offset < record.length) {
						short length = GameUtil.readShort(record, offset);
						offset += 2;

						byte[] data = new byte[length];
						System.arraycopy(record, offset, data, 0, length);
						offset += length;

						int index = 0;
						// The element count is the chunk length divided by 2, so a 6-byte chunk
						// yields 3 shorts.
						short[] rawShorts = new short[data.length / 2];
						while (index < data.length) {
							for (int shortIndex = 0; shortIndex < rawShorts.length; shortIndex++) {
								rawShorts[shortIndex] = (GameUtil.readShort(data, index));
								index += 2;
							}
						}
						vector.addElement(rawShorts);
					}
					array = new short[vector.size()][];
					for (int index = 0; index < array.length; index++) {
						array[index] = (short[]) vector.elementAt(index);
					}
					vector.removeAllElements();
					currentData = array;
				} else if (type == 3) {
					Vector vector = new Vector();
					int[][] array = null;
					while (offset < record.length) {
						short length = GameUtil.readShort(record, offset);
						offset += 2;
						byte[] data = new byte[length];
						System.arraycopy(record, offset, data, 0, length);
						offset += length;
						int index = 0;
						// A 12-byte chunk yields 3 ints.
						int[] rawInts = new int[data.length / 4];
						while (index < data.length) {
							for (int intIndex = 0; intIndex < rawInts.length; intIndex++) {
								rawInts[intIndex] = (GameUtil.readInt(data, index));
								index += 4;
							}
						}
						vector.addElement(rawInts);
					}
					array = new int[vector.size()][];
					for (int index = 0; index < vector.size(); index++) {
						array[index] = (int[]) vector.elementAt(index);
					}
					vector.removeAllElements();
					currentData = array;
				} else if (type == 4) {
					Vector vector = new Vector();
					long[][] array = null;
					while (offset < record.length) {
						short length = GameUtil.readShort(record, offset);
						offset += 2;

						byte[] data = new byte[length];
						System.arraycopy(record, offset, data, 0, length);
						offset += length;

						int index = 0;
						// A 16-byte chunk yields 2 longs.
						long[] rawLongs = new long[data.length / 8];
						while (index < data.length) {
							for (int longIndex = 0; longIndex < rawLongs.length; longIndex++) {
								rawLongs[longIndex] = GameUtil.readLong(data, index);
								index += 8;
							}
						}
						vector.addElement(rawLongs);
					}
					array = new long[vector.size()][];
					for (int i2 = 0; i2 < vector.size(); i2++) {
						array[i2] = (long[]) vector.elementAt(i2);
					}

					vector.removeAllElements();
					currentData = array;
				}
			}
			data[i] = currentData;
		}
		// Opens the two MIDI resources from the classpath and keeps them for later playback.
		midiStreams[0] = new String().getClass().getResourceAsStream("/2.mid");
		midiStreams[1] = new String().getClass().getResourceAsStream("/3.mid");
	}

	/**
	 * Slot 200 holds a menu FrameData parsed with a base of 4000. Its stored offset is added back
	 * to each index to clear exactly the images it preloaded; for example, index 12 with offset
	 * 4000 clears images[4012]. The objects then reload those images on their next use.
	 */
	public static void releaseMenu(int currentTab) {
		if (objects.length <= 200) {
			return;
		}
		if (objects[200] instanceof FrameData) {
			FrameData frameData = (FrameData) objects[200];
			for (int i = 0; i < frameData.indexes.length; i++) {
				images[frameData.indexes[i] + frameData.offset] = null;
			}
		}
		objects[200] = null;
	}

	/**
	 * Returns a row only when the record at tableIndex was decoded as short[][] (type 2) and the
	 * row exists; every other case gives null.
	 */
	public static short[] getShortRow(int index, int tableIndex) {
		short[][] shortTable = null;
		if (tableIndex < data.length && data[tableIndex] instanceof short[][]) {
			shortTable = (short[][]) data[tableIndex];
		}
		if (shortTable != null && index < shortTable.length) {
			return shortTable[index];
		}
		return null;
	}

	public static Object getObject(int index) {
		if (index >= objects.length) {
			return null;
		}
		if (objects[index] == null) {
			short[] data = null;
			// A missing row, or a row whose first value is -1, means the object is parsed as
			// FrameData. Otherwise it is loaded as SpriteData from /man/.
			if ((data = getShortRow(index, 1)) == null || data[0] == -1) {
				String filename = null;
				if (index < 200) {
					filename = new StringBuffer().append("/man/").append(index).append(".bin").toString();
				} else {
					filename = new StringBuffer().append("/menu/").append(index).append(".bin").toString();
				}
				byte[] bytes = Screen.readResource(filename);
				if (bytes != null) {
					FrameData frameData = new FrameData();
					if (index < 200) {
						// Base 400 maps frame image indexes into the /man/ image range, and 4000
						// maps them into the /menu/ range.
						frameData.parse(bytes, (short) 400);
					} else {
						frameData.parse(bytes, (short) 4000);
					}
					objects[index] = frameData;
					// If readResource returns null, nothing is cached and the method ends up
					// returning the still-null slot.
					return frameData;
				}
			} else {
				String filename = new StringBuffer().append("/man/").append(index).append(".bin").toString();
				boolean isSprite = true;
				DataInputStream dis = new DataInputStream(new String().getClass().getResourceAsStream(filename));
				SpriteData spriteData = SpriteData.load(filename, dis, isSprite);
				// Stores the slot index on the sprite data so it can be traced back to its cache
				// entry.
				spriteData.resourceId = (short) index;
				objects[index] = spriteData;
				return spriteData;
			}
		}
		return objects[index];
	}

	static {
		// 4100 slots cover /menu/ images numbered 0 to 99; getImage returns null for any larger
		// index.
		images = new Sprite[4100];
		objects = new Object[400];
		ready = false;
	}
}
