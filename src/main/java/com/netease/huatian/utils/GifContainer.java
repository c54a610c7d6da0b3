/*
 * Decodes a GIF byte stream into a list of full-screen Android bitmaps, one per image block, plus
 * a map from time slots to frame numbers. read() resets state, reads the header and global color
 * table, then readContents walks the block codes. A graphic control extension sets delay, disposal
 * and transparency for the next image, and an image separator goes to readFrame. readFrame decodes
 * the LZW data into indexedPixels, has renderFrame composite it over the previous frame, and
 * appends the result. The shared `block` buffer carries each sub-block from readBlock to its
 * readers, and the last* fields that saveFrameState copies carry one frame's placement and
 * disposal into the next render.
 */
package com.netease.huatian.utils;

import android.graphics.Bitmap;

import com.netease.huatian.common.log.L;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

public class GifContainer {

	// delay (milliseconds)
	protected int delay;
	/**
	 * Number of frames decoded so far; getFrame treats indexes outside 0..frameCount-1 as absent.
	 */
	protected int frameCount;
	/**
	 * Offset of the current image inside the logical screen, read from the image descriptor.
	 */
	protected int frameX, frameY;
	protected int frameWidth, frameHeight;
	private String source;

	/**
	 * Logical screen size; every rendered bitmap has exactly these dimensions.
	 */
	protected int screenWidth, screenHeight;
	protected boolean globalColorTableFlag;
	/**
	 * Entry count from the low three packed bits as 2 << n, so it is between 2 and 256.
	 */
	protected int globalColorTableSize;
	protected int[] globalColorTable;
	protected int[] localColorTable;
	// color table used for the current frame (local or global)
	protected int[] activeColorTable;
	/**
	 * Background index and color from the screen descriptor; readFrame sets bgColor to 0 when a
	 * frame using the global table marks that index as transparent.
	 */
	protected int bgIndex;
	protected int bgColor;
	protected int lastBgColor;
	protected boolean localColorTableFlag;
	protected int localColorTableSize;
	protected Bitmap currentImage;

	// current data block
	protected byte[] block = new byte[256];
	/**
	 * Length byte of the last sub-block read; 0 (terminator) or -1 (end of stream) stops the skip
	 * loops.
	 */
	protected int blockSize = 0;

	// last graphic control extension info
	protected int disposal = 0;
	/**
	 * LZW output stack: a code's string is pushed last byte first and popped one pixel at a time.
	 */
	protected byte[] pixelStack;

	/**
	 * With prefixes this is the LZW dictionary of up to 4096 codes, each one a prefix code plus a
	 * final byte.
	 */
	protected byte[] suffixes;
	protected boolean interlaced;

	/**
	 * One color index per frame pixel, row by row; kept between frames and reallocated only when a
	 * larger frame needs more room.
	 */
	protected byte[] indexedPixels;
	/**
	 * Previous frame's disposal and placement, copied by saveFrameState and read by renderFrame to
	 * prepare the next canvas.
	 */
	protected int lastDisposal = 0;
	protected int lastX, lastY;

	protected int lastWidth, lastHeight;
	protected Bitmap lastImage;

	/**
	 * Sum of the delays of all decoded frames, in milliseconds.
	 */
	public int getDuration() {
		return duration;
	}

	protected short[] prefixes;

	/**
	 * 0 means no error, 1 a format or read error, 2 a null stream passed to read.
	 */
	protected int status;

	/**
	 * Sum of getBitmapBytes over every stored frame.
	 */
	private long totalBytes = 0;

	protected InputStream inputStream;

	/**
	 * Maps (cumulative duration / 49) - 1, taken when a frame is added, to that frame's index.
	 */
	protected HashMap<Integer, Integer> timeToFrame = new HashMap<Integer, Integer>();

	public GifContainer(String source) {
		this.source = source;
	}

	/**
	 * Decodes one frame's LZW image data into indexedPixels, reading the minimum code size byte
	 * and then sub-blocks through readBlock. Sets status 1 on allocation failure or an invalid
	 * code size.
	 */
	protected void decodePixels() {
		int i = 0;
		int top, bi, pi;
		int clearCode;
		int data;
		int code;
		int npix;
		int first = 0;
		int oldCode;
		int endOfInformation;
		int available;
		int bitsPerChunk;
		// bit accumulator and current code size
		int in = 0, ac = 0;
		int bitCount = 0;
		int bitMask;
		// bytes left in the current data block
		int componentIndex;

		npix = frameWidth * frameHeight;

		// The buffer is reused when large enough; if allocation fails the frame is abandoned with
		// status 1.
		if ((indexedPixels == null) || (indexedPixels.length < npix)) {
			try {
				indexedPixels = new byte[npix];
			} catch (OutOfMemoryError e) {
				L.error(e);
				status = 1;
				return;
			}
		}

		if (prefixes == null) {
			prefixes = new short[4096];
		}

		if (suffixes == null) {
			suffixes = new byte[4096];
		}

		if (pixelStack == null) {
			pixelStack = new byte[4097];
		}

		// The minimum code size must stay at or below 11 so the clear code and the codes that
		// follow fit the 4096-entry table.
		bitsPerChunk = readByte();
		if (bitsPerChunk < 0 || bitsPerChunk > 11) {
			status = 1;
			return;
		}

		// Example: code size 8 gives clear code 256, end code 257, first free code 258, code width
		// 9 and mask 511.
		clearCode = 1 << bitsPerChunk;
		endOfInformation = clearCode + 1;
		available = clearCode + 2;
		oldCode = -1;
		top = 0;
		ac = bitsPerChunk + 1;
		bitMask = (1 << ac) - 1;
		// Root codes map to themselves, so walking a prefix chain always ends at a single byte.
		for (i = 0; i < clearCode; i++) {
			prefixes[i] = 0;
			suffixes[i] = (byte) i;
		}

		componentIndex = 0;
		bi = 0;

		i = 0;

		pi = 0;
		while (i < npix) {
			// A new code is needed only once the stack is empty; otherwise the loop just pops the
			// next pixel.
			if (top == 0) {
				// Bytes are added above the bits already held, least significant first, until a
				// whole code is available; a zero-length sub-block or the end of the stream ends
				// decoding.
				if (bitCount < ac) {
					if (componentIndex == 0) {
						componentIndex = readBlock();
						if (componentIndex <= 0) {
							break;
						}
						bi = 0;
					}
					in += ((int) block[bi] & 0xff) << bitCount;
					bitCount += 8;
					bi++;
					componentIndex--;
					continue;
				}
				// Takes the low ac bits as the next code and drops them from the accumulator.
				data = in & bitMask;
				in >>= ac;
				bitCount -= ac;

				// End Of Information
				if (data > available) {
					break;
				}
				if (data == endOfInformation) {
					break;
				}
				// A clear code restores the starting code width and empties the dictionary down to
				// the root codes.
				if (data == clearCode) {
					ac = bitsPerChunk + 1;
					bitMask = (1 << ac) - 1;
					available = clearCode + 2;
					oldCode = -1;
					continue;
				}
				// The first code after a clear is always a root code and is emitted directly, with
				// no new entry.
				if (oldCode == -1) {
					pixelStack[top++] = suffixes[data];
					oldCode = data;
					first = data;
					continue;
				}
				code = data;
				// A code equal to the next free slot is not yet in the table; its string is
				// oldCode's string plus that string's first byte, pushed here first because it is
				// emitted last.
				if (data == available) {
					pixelStack[top++] = (byte) first;
					code = oldCode;
				}
				// Walks the prefix chain, pushing each suffix so the string comes out in order
				// when popped.
				while (code > clearCode) {
					pixelStack[top++] = suffixes[code];
					code = prefixes[code];
				}
				first = suffixes[code] & 0xff;
				// Once all 4096 entries are used, no more can be added and decoding stops.
				if (available >= 4096) {
					break;
				}
				pixelStack[top++] = (byte) first;
				// The new entry is the previous code's string extended by the first byte of the
				// current string.
				prefixes[available] = (short) oldCode;
				suffixes[available] = (byte) first;
				available++;
				// The width grows when the next free code reaches a power of two. Example: width
				// 9, mask 511, available becomes 512; 512 & 511 is 0, so the width becomes 10 and
				// the mask 1023.
				if ((available & bitMask) == 0 && available < 4096) {
					ac++;
					bitMask += available;
				}
				oldCode = data;
			}
			// Each pass of the outer loop writes one pixel, taken from the top of the stack.
			top--;
			indexedPixels[pi++] = pixelStack[top];
			i++;
		}

		// If the data ended early, the rest of the frame is filled with index 0.
		for (i = pi; i < npix; i++) {
			indexedPixels[i] = 0;
		}
	}

	protected boolean hasError() {
		return status != 0;
	}

	/**
	 * Memory estimate as row bytes times height; 0 for null.
	 */
	public long getBitmapBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return 0;
		}
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * Returns null for any index outside the decoded range.
	 */
	public Bitmap getFrame(int frame) {
		return (frame < frameCount) && (frame >= 0) ? frames.elementAt(frame).image
				: null;
	}

	public String getSource() {
		return source;
	}

	public Bitmap getFirstFrame() {
		return getFrame(0);
	}

	/**
	 * Holds one rendered frame; only the bitmap is kept from the constructor arguments.
	 */
	class GifFrame {
		public GifFrame(Bitmap im, int forDelay, int forDuration) {
			image = im;
		}

		public Bitmap image;

	}

	/**
	 * Filled in decode order by readFrame; reset() replaces it with an empty vector.
	 */
	protected Vector<GifFrame> frames;

	/**
	 * Clears the error state and frame list; duration, timeToFrame and totalBytes are not cleared
	 * here.
	 */
	public void reset() {
		status = 0;
		frameCount = 0;
		frames = new Vector<GifContainer.GifFrame>();
		globalColorTable = null;
		localColorTable = null;
	}

	/**
	 * Returns -1 at end of stream, as InputStream.read does; on an exception it sets status 1 and
	 * returns 0.
	 */
	protected int readByte() {
		int val = 0;
		try {
			val = inputStream.read();
		} catch (Exception e) {
			L.log(e);
			status = 1;
			val = 0;
		}
		return val;
	}

	/**
	 * Decodes the whole stream, closes it in every case where it is not null, and returns the
	 * resulting status.
	 */
	public int read(InputStream inputStream) {
		reset();
		if (inputStream != null) {
			this.inputStream = inputStream;
			readHeader();
			if (!hasError()) {
				readContents();

				if (frameCount < 0) {
					status = 1;
				}
			}
		} else {
			status = 2;
		}

		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception e) {
				L.error(e);
			}
		}

		return status;
	}

	/**
	 * Reads a length byte and then that many bytes into `block`, looping over short reads. Sets
	 * status 1 if the stream ends first, and returns the byte count actually read.
	 */
	protected int readBlock() {
		blockSize = readByte();
		int n = 0;

		if (blockSize > 0) {
			try {
				int count = 0;
				while (n < blockSize) {
					count = inputStream
							.read(block, n, blockSize - n);
					if (count == -1) {
						break;
					}
					n += count;
				}
			} catch (Exception e) {
				L.error(e);
			}

			if (n < blockSize) {
				status = 1;
			}
		}
		return n;
	}

	/**
	 * Reads ncolors RGB triples into opaque ARGB ints. The table always has 256 entries, so any
	 * byte index is in range, and unused entries stay 0. Returns null and sets status 1 on a short
	 * read.
	 */
	protected int[] readColorTable(int ncolors) {
		int nbytes = 3 * ncolors;
		int[] tab = null;
		byte[] c = new byte[nbytes];
		int n = 0;
		try {
			int count;
			while (n < nbytes
					&& (count = inputStream.read(c, n, nbytes - n)) > 0) {
				n += count;
			}
		} catch (Exception e) {
			L.error(e);
			n = 0;
		}
		if (n < nbytes) {
			status = 1;
		} else {
			tab = new int[256];
			int i = 0;
			int j = 0;
			while (i < ncolors) {
				int r = (c[j++]) & 0xff;
				int g = (c[j++]) & 0xff;
				int b = (c[j++]) & 0xff;
				tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return tab;
	}

	/**
	 * Dispatches on each block introducer until the terminator or an error; end of stream reads as
	 * -1 and sets status 1 through the default case.
	 */
	protected void readContents() {

		// read GIF file content blocks
		boolean done = false;
		while (!(done || hasError())) {
			int code = readByte();
			switch (code) {

			case 0x2C: // image separator
				readFrame();
				break;

			case 0x21: // extension
				code = readByte();
				switch (code) {
				case 0xf9: // graphics control extension
					readGraphicControl();
					break;

				// The first sub-block's first 11 bytes are compared with the identifier; either
				// way the rest of the extension's sub-blocks are consumed.
				case 0xff: // application extension
					readBlock();
					String app = "";
					for (int i = 0; i < 11; i++) {
						app += (char) block[i];
					}
					if (app.equals("NETSCAPE2.0")) {
						readLoopExtension();
					} else {
						skipBlocks(); // don't care
					}
					break;

				default: // uninteresting extension
					skipBlocks();
				}
				break;

			case 0x3b: // terminator
				done = true;
				break;

			case 0x00: // bad byte, but keep going and see what happens
				break;

			default:
				status = 1;
			}
		}

	}

	/**
	 * Reads the graphic control body: block size (skipped), packed flags, delay in hundredths of a
	 * second, transparent index and terminator. Example: a delay field of 5 gives 50 ms, and 0
	 * becomes 100 ms. Disposal 0 is treated as 1.
	 */
	protected void readGraphicControl() {
		readByte();
		int packed = readByte();
		disposal = (packed & 0x1c) >> 2; // disposal method
		if (disposal == 0) {
			disposal = 1; // elect to keep old image if discretionary
		}
		transparency = (packed & 1) != 0;
		delay = readShort() * 10; // delay in milliseconds
		if (delay <= 0) {
			delay = 100;
		}
		transparentIndex = readByte();
		readByte();
	}

	protected int transparentIndex;
	protected boolean transparency = false;

	/**
	 * Only the "GIF" prefix of the six-byte signature is checked. The global table, when present,
	 * also supplies bgColor.
	 */
	protected void readHeader() {
		String id = "";
		for (int i = 0; i < 6; i++) {
			id += (char) readByte();
		}
		if (!id.startsWith("GIF")) {
			status = 1;
			return;
		}

		readScreenDescriptor();
		if (globalColorTableFlag && !hasError()) {
			globalColorTable = readColorTable(globalColorTableSize);
			if (globalColorTable != null && bgIndex >= 0
					&& bgIndex < globalColorTable.length) {
				bgColor = globalColorTable[bgIndex];
			}
		}
	}

	// total duration
	protected int duration = 0;

	/**
	 * Reads the image descriptor, picks the local or global color table, checks sizes, decodes and
	 * renders the frame, then records its timing. The transparent entry is set to 0 only while the
	 * frame is decoded and rendered, because renderFrame leaves a destination pixel unchanged
	 * wherever the color is 0.
	 */
	protected void readFrame() {
		frameX = readShort();
		frameY = readShort();
		frameWidth = readShort();
		frameHeight = readShort();
		int packed = readByte();
		localColorTableFlag = (packed & 0x80) != 0; // 1 - local color table

		interlaced = (packed & 0x40) != 0; // 2 - interlace flag
		// 3 - sort flag
		// 4-5 - reserved
		localColorTableSize = 2 << (packed & 7); // 6-8 - local color table size
		int save = 0;
		if (localColorTableFlag) {
			localColorTable = readColorTable(localColorTableSize);
			activeColorTable = localColorTable;
		} else {
			activeColorTable = globalColorTable;
			if (bgIndex == transparentIndex) {
				bgColor = 0;
			}
		}
		if (activeColorTable == null) {
			status = 1;
		}
		// Negative sizes, or areas past Integer.MAX_VALUE, would break the pixel-buffer
		// arithmetic, so they are treated as format errors.
		if (frameX < 0 || frameY < 0 || frameWidth < 0 || frameHeight < 0
				|| screenWidth < 0 || screenHeight < 0
				|| (long) frameWidth * frameHeight > Integer.MAX_VALUE
				|| (long) screenWidth * screenHeight > Integer.MAX_VALUE) {
			status = 1;
		}
		if (hasError()) {
			return;
		}

		boolean clearTransparent = transparency && transparentIndex >= 0
				&& transparentIndex < activeColorTable.length;
		if (clearTransparent) {
			int[] colorTable = activeColorTable;
			save = colorTable[transparentIndex];
			colorTable[transparentIndex] = 0;
		}

		decodePixels();

		// Consumes any sub-blocks left after decoding, along with the terminator, so the next
		// introducer byte is read in the right place.
		skipBlocks();

		if (hasError()) {
			return;
		}
		// Counted before rendering, because renderFrame's disposal-3 lookup depends on the new
		// count.
		frameCount++;
		renderFrame();
		duration += delay;
		// Example: delays of 100 ms each give keys 100/49-1 = 1 and 200/49-1 = 3, so
		// getFrameByTime(60) finds frame 0 and getFrameByTime(100) finds nothing.
		timeToFrame.put((duration / 49) - 1, frameCount - 1);
		frames.addElement(new GifFrame(currentImage, delay, duration));
		totalBytes += getBitmapBytes(currentImage);

		// Restored because the table, especially the global one, is shared with later frames.
		if (clearTransparent) {
			activeColorTable[transparentIndex] = save;
		}
		// Must run after rendering so the next frame composites over this one with this frame's
		// disposal.
		saveFrameState();
	}

	/**
	 * Reads Logical Screen Descriptor.
	 */
	protected void readScreenDescriptor() {
		// Screen width and height are little-endian 16-bit values; after them come packed flags,
		// the background index and an ignored aspect byte.
		screenWidth = readShort();
		screenHeight = readShort();
		int packed = readByte();
		// 0 - global color table flag
		globalColorTableFlag = (packed & 0x80) != 0;
		// 1-3 - color resolution
		// 4 - gct sort flag
		globalColorTableSize = 2 << (packed & 7); // 6-8 - gct size
		bgIndex = readByte(); // background color index
		readByte(); // pixel aspect ratio
	}

	/**
	 * Consumes the loop extension's sub-blocks up to the terminator or an error; the loop count is
	 * not kept.
	 */
	protected void readLoopExtension() {
		do {
			readBlock();
			if (block[0] == 1) {
				// loop count bytes, read but not used
				byte loopCountLow = block[1];
				byte loopCountHigh = block[2];
			}
		} while ((blockSize > 0) && !hasError());
	}

	/**
	 * Returns next word (according to GIF spec)
	 */
	protected int readShort() {
		// read 16-bit value, LSB first
		return readByte() | (readByte() << 8);
	}

	/**
	 * Clears the per-frame control values, so a frame with no graphic control extension gets
	 * disposal 0, no transparency and delay 0.
	 */
	protected void saveFrameState() {
		lastDisposal = disposal;
		lastX = frameX;
		lastY = frameY;
		lastWidth = frameWidth;
		lastHeight = frameHeight;
		lastImage = currentImage;
		lastBgColor = bgColor;
		disposal = 0;
		transparency = false;
		delay = 0;
		localColorTable = null;
	}

	/**
	 * Builds a screen-sized ARGB canvas. It starts blank when the previous disposal is 0, and
	 * otherwise from the previous image, or from an earlier one for disposal 3. The current
	 * frame's non-zero colors are then drawn at its offset.
	 */
	protected void renderFrame() {
		try {
			int[] dest = new int[screenWidth * screenHeight];
			if (lastDisposal > 0) {
				// Disposal 3 restores an earlier frame. Example: with frameCount 4, n is 2 and
				// frame index 1 is used; with frameCount 2 or less the canvas starts blank.
				if (lastDisposal == 3) {
					int n = frameCount - 2;
					if (n > 0) {
						lastImage = getFrame(n - 1);
					} else {
						lastImage = null;
					}
				}

				if (lastImage != null) {
					lastImage.getPixels(dest, 0, screenWidth, 0, 0,
							screenWidth, screenHeight);
					// Disposal 2 fills the previous frame's rectangle with the background color,
					// or with 0 when the current frame is transparent; rows are clipped at the
					// bottom and right screen edges.
					if (lastDisposal == 2) {
						int c = 0;
						if (!transparency) {
							c = lastBgColor;
						}
						for (int i = 0; i < lastHeight; i++) {
							int row = lastY + i;
							if (row >= screenHeight) {
								break;
							}
							int n1 = row * screenWidth + lastX;
							int n2 = n1 + lastWidth;
							int rowEnd = (row + 1) * screenWidth;
							if (n2 > rowEnd) {
								n2 = rowEnd;
							}
							for (int k = n1; k < n2; k++) {
								dest[k] = c;
							}
						}
					}
				}
			}
			int pass = 1;
			int inc = 8;
			int iline = 0;
			for (int i = 0; i < frameHeight; i++) {
				int line = i;
				if (interlaced) {
					if (iline >= frameHeight) {
						pass++;
						switch (pass) {
						case 2:
							iline = 4;
							break;
						case 3:
							iline = 2;
							inc = 4;
							break;
						case 4:
							iline = 1;
							inc = 2;
							break;
						}
					}
					line = iline;
					iline += inc;
				}
				line += frameY;
				if (line < screenHeight) {
					int k = line * screenWidth;
					int dx = k + frameX; // start of line in dest
					int dlim = dx + frameWidth; // end of dest line
					// Clips the row at the right screen edge.
					if ((k + screenWidth) < dlim) {
						dlim = k + screenWidth; // past dest edge
					}
					int sx = i * frameWidth; // start of line in source
					while (dx < dlim) {
						// Map color and insert in destination
						int index = ((int) indexedPixels[sx++]) & 0xff;
						int c = activeColorTable[index];
						// A color of 0 (the cleared transparent entry or an unset entry) leaves
						// the underlying pixel visible.
						if (c != 0) {
							dest[dx] = c;
						}
						dx++;
					}
				}
			}
			// On OutOfMemoryError currentImage keeps its previous value, so readFrame stores that
			// bitmap again.
			currentImage = Bitmap.createBitmap(dest, screenWidth, screenHeight,
					Bitmap.Config.ARGB_4444);
		} catch (OutOfMemoryError e) {
			System.gc();
			L.error(e);
		}
	}

	/**
	 * Looks up only the exact time slot time / 49; a slot with no stored key returns null.
	 */
	public Bitmap getFrameByTime(int time) {
		int index = time / 49;
		if (timeToFrame.containsKey(index)) {
			return getFrame(timeToFrame.get(index));
		} else {
			return null;
		}
	}

	/**
	 * Reads and discards sub-blocks until a zero or negative length byte, or an error.
	 */
	protected void skipBlocks() {
		do {
			readBlock();
		} while ((blockSize > 0) && !hasError());
	}

}
