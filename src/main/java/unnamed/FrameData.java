/*
 * Reads a packed resource of 2-byte values into tables of image indexes, frames, groups and
 * routes, and preloads every referenced image as it goes. The base offset passed to parse is added
 * to each image index before the image is fetched, and it is kept so that
 * GameResources.releaseMenu can later clear the same image cache slots.
 */
package unnamed;

import com.lanmera.game.GameCanvas;

public final class FrameData {
	public short[] indexes = null;
	public short[][] frameTable = null;
	public short[][] groupTable = null;
	public short[][] routes = null;
	public short[] firstFrame = null;
	public short offset = 0;

	/**
	 * Sections are read strictly in sequence (image indexes, frames, groups, routes), each
	 * starting with a count, and pos moves on by 2 per value, so the read order must match the
	 * data layout exactly.
	 */
	public final void parse(byte[] bytes, short baseOffset) {
		this.offset = baseOffset;
		int pos = 0;

		short count = GameUtil.readShort(bytes, pos);
		pos += 2;

		this.indexes = new short[count];
		for (int idx = 0; idx < count; idx++) {
			this.indexes[idx] = GameUtil.readShort(bytes, pos);
			pos += 2;

			// With a base of 400, a stored index of 7 preloads image 407, which
			// GameResources.getImage maps to /man/7.png.
			GameResources.getImage(this.indexes[idx] + baseOffset);
		}

		short frameCount = GameUtil.readShort(bytes, pos);
		pos += 2;

		this.frameTable = new short[frameCount][5];
		for (int framePos = 0; framePos < frameCount; framePos++) {
			for (int i = 0; i < 5; i++) {
				this.frameTable[framePos][i] = GameUtil.readShort(bytes, pos);
				pos += 2;
			}
		}

		short groupCount = GameUtil.readShort(bytes, pos);
		pos += 2;

		this.groupTable = new short[groupCount][];
		for (int groupPos = 0; groupPos < groupCount; groupPos++) {
			short subCount = GameUtil.readShort(bytes, pos);
			pos += 2;

			// 8 header values followed by 4 values per sub entry
			this.groupTable[groupPos] = new short[8 + (subCount << 2)];
			for (int i = 0; i < 8; i++) {
				this.groupTable[groupPos][i] = GameUtil.readShort(bytes, pos);
				pos += 2;
			}

			for (int subIdx = 0; subIdx < subCount; subIdx++) {
				for (int j = 0; j < 4; j++) {
					this.groupTable[groupPos][8 + j + subIdx * 4] = GameUtil.readShort(bytes, pos);
					pos += 2;
				}
			}
		}

		// Copies the first four header values of group 0, so the data must hold at least one
		// group.
		this.firstFrame = new short[4];
		this.firstFrame[0] = this.groupTable[0][0];
		this.firstFrame[1] = this.groupTable[0][1];
		this.firstFrame[2] = this.groupTable[0][2];
		this.firstFrame[3] = this.groupTable[0][3];

		System.out.println("");

		short routeCount = GameUtil.readShort(bytes, pos);
		pos += 2;

		this.routes = new short[routeCount][];
		for (int routePos = 0; routePos < routeCount; routePos++) {
			short routeEntries = GameUtil.readShort(bytes, pos);
			pos += 2;

			this.routes[routePos] = new short[routeEntries << 1];
			for (int entry = 0; entry < routeEntries; entry++) {
				this.routes[routePos][entry * 2] = GameUtil.readShort(bytes, pos);
				pos += 2;

				this.routes[routePos][entry * 2 + 1] = GameUtil.readShort(bytes, pos);
				// The second value of each pair is multiplied by GameCanvas.speedDivisor at load
				// time, so the stored route values are already scaled.
				this.routes[routePos][entry * 2 + 1] *= GameCanvas.speedDivisor;
				pos += 2;
			}
		}

	}
}
