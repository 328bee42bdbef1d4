package com.alienfactory.javamappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.alienfactory.javamappy.loader.MapLoader;
import com.alienfactory.javamappy.util.Logger;
import com.alienfactory.javamappy.viewer.MapViewer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

/**
 * The loader and the collision queries on a 3x2 map of 16x16 blocks made here (little-endian, as
 * the shipped maps are):
 *   row 0: empty, right half solid, anim 1 (solid block 1, then block 3 with no collision)
 *   row 1: solid, solid, solid (block 1: user1 12, user2 10, user7 5)
 */
public class MapLoaderTest {
	@Test
	public void loadsSizesBlocksAndAnimsAndAnswersCollisionQueries() throws IOException {
		Map map = MapLoader.loadMap(new ByteArrayInputStream(mapFile()));
		Layer layer = map.getLayers()[0];
		assertEquals(16, map.getMapHeader().getBlockWidth());
		assertEquals(3, layer.getWidthInBlocks());
		assertEquals(2, layer.getHeightInBlocks());
		assertEquals(48, layer.getWidthInPixels());
		assertEquals(32, layer.getHeightInPixels());

		Block solid = layer.getBlock(1, 1);
		assertEquals(12, solid.getUserData(1));
		assertEquals(10, solid.getUserData(2));
		assertEquals(5, solid.getUserData(7));
		assertSame(Map.EMPTY_BLOCK, layer.getBlock(3, 0));
		assertSame(Map.EMPTY_BLOCK, layer.getBlock(0, -1));

		// Air, and outside the map.
		assertEquals(-1, layer.getBottomCollisionCoor(0, 0, 16, 8));
		assertEquals(-1, layer.getLeftCollisionCoor(-20, 20, 8, 8));
		// Feet reaching into the solid row: its top.
		assertEquals(16, layer.getBottomCollisionCoor(4, 10, 8, 8));
		// The right half of block (1,0) is solid, its left half is not.
		assertEquals(-1, layer.getBottomCollisionCoor(16, 0, 8, 16));
		assertEquals(4, layer.getBottomCollisionCoor(20, 4, 8, 8));
		assertEquals(31, layer.getLeftCollisionCoor(16, 0, 16, 8));
		assertEquals(24, layer.getRightCollisionCoor(16, 0, 16, 8));
		assertEquals(24, layer.getRightCollisionCoor(4, 0, 40, 8));
		assertEquals(43, layer.getLeftCollisionCoor(4, 0, 40, 8));

		// Anim 1 loops forward over blocks 1 and 3, a step per update (delay 0).
		MapViewer viewer = new MapViewer(map, null, 480, 320, 0, 0);
		assertSame(solid, layer.getBlock(2, 0));
		assertEquals(0, layer.getBottomCollisionCoor(32, 0, 8, 8));
		viewer.updateAnimBlocks();
		assertEquals(3, layer.getBlock(2, 0).m_iBgGraphic);
		assertEquals(-1, layer.getBottomCollisionCoor(32, 0, 8, 8));
		viewer.updateAnimBlocks();
		assertSame(solid, layer.getBlock(2, 0));
	}

	@Test
	public void truncatedFileThrowsIOException() {
		byte[] file = mapFile();
		try {
			MapLoader.loadMap(new ByteArrayInputStream(Arrays.copyOf(file, file.length - 5)));
			fail("a truncated map loaded");
		} catch (IOException expected) {
		}
	}

	private static byte[] mapFile() {
		Logger.setLoggingEnabled(false);
		// Version 1.0, lsb, maptype 1, 3x2 blocks, 16x16 px, depth 8, 32-byte blocks, 4 of them.
		ByteBuffer mphd = le(24).put((byte) 1).put((byte) 0).put((byte) 1).put((byte) 1)
				.putShort((short) 3).putShort((short) 2).putInt(0)
				.putShort((short) 16).putShort((short) 16).putShort((short) 8).putShort((short) 32)
				.putShort((short) 4).putShort((short) 4);
		ByteBuffer bkdt = le(4 * 32);
		block(bkdt, 0, 0, 0, 0, 0);
		block(bkdt, 1, 12, 10, 5, Block.COLLISION_TL | Block.COLLISION_TR | Block.COLLISION_BL | Block.COLLISION_BR);
		block(bkdt, 2, 0, 0, 0, Block.COLLISION_TR | Block.COLLISION_BR);
		block(bkdt, 3, 0, 0, 0, 0);
		// Frames (blocks 1, 3), the end record, then anim 1: loop forward, delay 0, offsets 0..2.
		ByteBuffer andt = le(8 + 16 + 16).putInt(1).putInt(3).put((byte) 0xFF);
		andt.position(24);
		andt.put((byte) AnimBlock.AN_LOOPF).put((byte) 0).put((byte) 0).put((byte) 0).putInt(0).putInt(0).putInt(2);
		ByteBuffer body = le(12).putShort((short) 0).putShort((short) 2).putShort((short) -1)
				.putShort((short) 1).putShort((short) 1).putShort((short) 1);

		ByteArrayOutputStream chunks = new ByteArrayOutputStream();
		chunks.writeBytes("FMAP".getBytes());
		chunk(chunks, "ATHR", le(4));
		chunk(chunks, "MPHD", mphd);
		chunk(chunks, "BKDT", bkdt);
		chunk(chunks, "ANDT", andt);
		chunk(chunks, "BODY", body);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.writeBytes("FORM".getBytes());
		file.writeBytes(ByteBuffer.allocate(4).putInt(chunks.size()).array());
		file.writeBytes(chunks.toByteArray());
		return file.toByteArray();
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** Block i: bg graphic i, user1, user2, user7 and the collision flags. */
	private static void block(ByteBuffer bkdt, int i, int user1, int user2, int user7, int flags) {
		bkdt.putInt(i * 32, i).putInt(i * 32 + 16, user1).putInt(i * 32 + 20, user2);
		bkdt.put(i * 32 + 30, (byte) user7).put(i * 32 + 31, (byte) flags);
	}

	/** Id, big-endian length, data. */
	private static void chunk(ByteArrayOutputStream out, String id, ByteBuffer data) {
		out.writeBytes(id.getBytes());
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.capacity()).array());
		out.writeBytes(data.array());
	}
}
