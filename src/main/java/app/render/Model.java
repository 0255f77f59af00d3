/*
 * Parses a chunked binary model into a tree of SkeletonNode objects, builds direct vertex and
 * index buffers for each node's mesh, and draws them. load checks a 24-byte header, reads the body
 * into memory and hands each top-level node block to readNode, which recurses into child blocks
 * and, for mesh blocks, triangulates polygons and fills the buffers. After parsing, load computes
 * world matrices with applyTransform, flattens the tree into nodes with collectNodes, and derives
 * the bounds and center fields from the meshes. draw, findNode and assignMaterials all iterate the
 * nodes list, so they depend on it having been filled, as load does. load sets keepNormals for
 * readNode to consult and clears it once parsing and setup finish.
 */
package app.render;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.game.BattleManager;
import math.Matrix2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * A model read from a chunked binary file into a tree of SkeletonNode, linked through each node's
 * first child and next sibling. It also keeps a flat draw list and the model's bounds.
 */
public final class Model extends Camera {
    /**
     * Static list cleared at the start of load and again at the end of a completed load; nothing
     * else in this class reads or fills it.
     */
    public static final ArrayList nodeCache = new ArrayList<>();
    /**
     * Format version from the header double at byte 8; load rejects values above 1.2, and readNode
     * switches record layouts at the thresholds 1.0 and 1.1.
     */
    public double version;
    /**
     * Set by load before parsing and set to null at the end of a completed load; readNode
     * dereferences it whenever a mesh has normal data, so it must be non-null while readNode runs.
     */
    public Toggle keepNormals;
    /**
     * First top-level node; further top-level nodes hang off its nextSibling chain.
     */
    public SkeletonNode root = null;
    /**
     * Becomes true when any 279707658 block is parsed; load resets it to false before parsing.
     */
    public boolean skinned = false;
    /**
     * Flat pre-order list of every node, emptied and rebuilt by collectNodes when it is called
     * with root; draw, findNode and assignMaterials iterate it.
     */
    public final ArrayList nodes = new ArrayList<>();
    /**
     * boundsMin and boundsMax are filled by load from each mesh's computeBounds result, taken with
     * the node's world matrix.
     */
    public final Vector3 boundsMin = new Vector3();
    public final Vector3 boundsMax = new Vector3();
    /**
     * Written by load from computeRadius results taken around the midpoint of the bounds.
     */
    public final Vector3 center = new Vector3();

    /**
     * Computes world matrices for node, every sibling after it and all their descendants by
     * recursion: each world is local combined with matrixParent through Matrix2.multiply.
     * Recursion depth grows with both sibling chain length and tree depth, and node must not be
     * null.
     */
    public static void applyTransform(SkeletonNode node, Matrix2 matrixParent) {
        node.local.multiply(matrixParent, node.world);
        // Siblings share this node's parent matrix, while children chain from this node's
        // world matrix.
        SkeletonNode sibling = node.nextSibling;
        if (sibling != null) {
            applyTransform(sibling, matrixParent);
        }
        SkeletonNode child = node.firstChild;
        if (child != null) {
            applyTransform(child, node.world);
        }
    }

    /**
     * Bounds check used before bulk reads: count items of elementSize bytes starting at offset
     * must end at or before the buffer limit. count is a long, so the product is computed in 64
     * bits and cannot wrap; for example offset 100, count 4, size 12 needs a limit of at least
     * 148.
     */
    private static boolean fits(ByteBuffer stream, int offset, long count, int elementSize) {
        return offset >= 0 && count >= 0 && offset + count * elementSize <= stream.limit();
    }

    /**
     * Parses one node's blocks from streamPosition until their declared sizes add up to remaining,
     * returning the node through outNode[0]. Each block is an int type and an int size (8 bytes),
     * then size bytes of payload. Returns the position after the last block read, or a value below
     * 1 on failure (-5 for malformed data, -1 from the buffer checks), which every caller tests
     * with < 1. Child blocks recurse with their own size as remaining.
     */
    public final int readNode(ByteBuffer stream, int streamPosition, SkeletonNode[] outNode, int remaining) {
        float[] positions = null;
        byte[] labelBuffer = new byte[40];
        SkeletonNode node = new SkeletonNode();
        // The node is published through outNode before its blocks are read so that mesh and child
        // blocks can reach it as outNode[0].
        outNode[0] = node;
        node.visible = true;
        node.shape = null;
        node.nextSibling = null;
        node.firstChild = null;
        node.local = new Matrix2(4);
        node.world = new Matrix2(4);
        // Reused for every child recursion; its slot is read right after each call returns, before
        // the next call overwrites it.
        SkeletonNode[] outChild = new SkeletonNode[1];
        int bytesRead = 0;
        // bytesRead grows by the 8-byte header plus each block's declared size, not by how far
        // streamPosition actually moved, so the loop ends based on declared sizes alone.
        while (bytesRead < remaining) {
            int blockType = stream.getInt(streamPosition);
            int logicalSize = stream.getInt(streamPosition + 4);
            // cursor points at the block payload; several handlers below address fields relative
            // to streamPosition instead, which is cursor minus 8.
            int cursor = streamPosition + 8;
            bytesRead += 8;
            switch (blockType) {
                // Mesh block: attaches a fresh MeshData to the current node, then walks the
                // sub-chunks inside it, each again with an 8-byte type and size header.
                case 279707649: {
                    SkeletonNode current = outNode[0];
                    MeshData created = new MeshData();
                    ArrayList createdSubMeshes = created.subMeshes = new ArrayList<>();
                    created.vertexBuffer = null;
                    created.indexBuffer = null;
                    created.vertexCount = 0;
                    created.indexCount = 0;
                    created.vertexFormat = 0;
                    created.vertexStride = 0;
                    created.hasFrames = false;
                    created.bones = null;
                    created.frames = null;
                    createdSubMeshes.clear();
                    current.shape = created;
                    // The locals below only collect sub-chunk data; the mesh is built after every
                    // sub-chunk is read, so chunk order matters only where a later chunk
                    // overwrites a variable set by an earlier one.
                    MeshData mesh = outNode[0].shape;
                    byte[] textBuffer = new byte[260];
                    float[] normals = null;
                    float[][] uLayer = null;
                    float[][] vLayer = null;
                    Sprite[] matTextures = null;
                    Integer[] faceCounts = null;
                    Integer[] faceGroups = null;
                    int triGroups = 0;
                    int vertCount = 0;
                    int frames = 0;
                    int textures = 0;
                    int chunkSize;
                    // consumed counts headers plus declared chunk sizes. A case ending in continue
                    // has moved cursor itself and still gets consumed += chunkSize from the loop
                    // update; a case that breaks falls through to the jump past the chunk's
                    // declared size.
                    for (int consumed = 0; consumed < logicalSize; consumed += chunkSize) {
                        int chunkType = stream.getInt(cursor);
                        chunkSize = stream.getInt(cursor + 4);
                        int chunkData = cursor + 8;
                        consumed += 8;
                        switch (chunkType) {
                            case 279707650: {
                                // vertex positions
                                vertCount = stream.getInt(chunkData);
                                // Skips the 8-byte chunk header and the 4-byte count, so the data
                                // begins 12 bytes after the chunk start.
                                cursor += 12;
                                // Needs vertCount * 12 bytes, three floats per vertex; for example
                                // 4 vertices need 48 bytes and give 12 floats.
                                if (!fits(stream, cursor, vertCount, 12)) {
                                    return -5;
                                }
                                int floatCount = vertCount * 3;
                                // The float view used next starts at the buffer's current position
                                // and keeps its byte order, so the position is moved to cursor
                                // first.
                                positions = new float[floatCount];
                                ((Buffer) stream).position(cursor);
                                stream.asFloatBuffer().get(positions, 0, floatCount);
                                cursor = vertCount * 12 + cursor;
                                continue;
                            }
                            case 279707651: {
                                // polygon index lists, each prefixed by its vertex count
                                triGroups = stream.getInt(chunkData);
                                cursor += 12;
                                // After its 4-byte count the chunk is a flat int list in which
                                // each polygon is its vertex count followed by that many vertex
                                // indices. For example chunkSize 36 gives 8 entries, such as
                                // 3,0,1,2,3,2,1,3 for two triangles.
                                int entryCount = (chunkSize - 4) / 4;
                                if (!fits(stream, cursor, entryCount, 4)) {
                                    return -5;
                                }
                                faceCounts = new Integer[entryCount];
                                for (int entry = 0; entry < entryCount; entry++) {
                                    faceCounts[entry] = stream.getInt(cursor);
                                    cursor += 4;
                                }
                                continue;
                            }
                            case 279707654: {
                                // texture coordinates, one layer per frame
                                int vertCountTex = stream.getInt(chunkData);
                                int uvStart = cursor + 12;
                                // Versions above 1.1 store a frame count before the pairs, moving
                                // the data start from 12 to 16 bytes past the chunk start; older
                                // files have exactly one layer.
                                if (version > 1.1) {
                                    frames = stream.getInt(uvStart);
                                    uvStart = cursor + 16;
                                } else {
                                    frames = 1;
                                }
                                // The product is taken as a long so a large frames times count
                                // cannot wrap; each entry is a u,v float pair of 8 bytes, and the
                                // pairs are stored frame by frame.
                                if (frames < 0 || vertCountTex < 0
                                        || !fits(stream, uvStart, (long) frames * vertCountTex, 8)) {
                                    return -5;
                                }
                                uLayer = new float[frames][vertCountTex];
                                vLayer = new float[frames][vertCountTex];
                                cursor = uvStart;
                                for (int frame = 0; frame < frames; frame++) {
                                    for (int vertex = 0; vertex < vertCountTex; vertex++) {
                                        uLayer[frame][vertex] = stream.getFloat(cursor);
                                        vLayer[frame][vertex] = stream.getFloat(cursor + 4);
                                        cursor += 8;
                                    }
                                }
                                continue;
                            }
                            case 279707655: {
                                // normals
                                vertCount = stream.getInt(chunkData);
                                cursor += 12;
                                if (!fits(stream, cursor, vertCount, 12)) {
                                    return -5;
                                }
                                int floatCount = vertCount * 3;
                                normals = new float[floatCount];
                                ((Buffer) stream).position(cursor);
                                stream.asFloatBuffer().get(normals, 0, floatCount);
                                cursor = vertCount * 12 + cursor;
                                continue;
                            }
                            case 279707656:
                                // per-face material ids followed by the material entries
                                triGroups = stream.getInt(chunkData);
                                // This chunk's first int also sets triGroups, shared with the
                                // polygon chunk, so whichever of the two is parsed later decides
                                // how many polygons are built. The second int is the material
                                // count, which puts the per-polygon material ids 16 bytes into the
                                // chunk.
                                textures = stream.getInt(cursor + 12);
                                cursor += 16;
                                if (!fits(stream, cursor, triGroups, 4)) {
                                    return -5;
                                }
                                faceGroups = new Integer[triGroups];
                                for (int ti = 0; ti < triGroups; ti++) {
                                    faceGroups[ti] = stream.getInt(cursor);
                                    cursor += 4;
                                }
                                // Each material entry is a length-prefixed name, then 68 skipped
                                // bytes, then for versions above 1.1 a counted list of further
                                // length-prefixed strings.
                                if (textures > 0) {
                                    if (!fits(stream, cursor, textures, 4)) {
                                        return -5;
                                    }
                                    matTextures = new Sprite[textures];
                                    for (int texIndex = 0; texIndex < textures; texIndex++) {
                                        int textLen = stream.getInt(cursor);
                                        cursor += 4;
                                        // Lengths must stay below 260 because textBuffer[textLen]
                                        // is set to 0 next; a length of 260 would index past the
                                        // array.
                                        if (textLen < 0 || textLen >= textBuffer.length || !fits(stream, cursor, textLen, 1)) {
                                            return -5;
                                        }
                                        textBuffer[textLen] = 0;
                                        ((Buffer) stream).position(cursor);
                                        stream.get(textBuffer, 0, textLen);
                                        cursor += textLen;
                                        ArrayList loaded = TextureRegistry.sources;
                                        // Every material slot gets the same value: the first entry
                                        // of TextureRegistry.sources, or null when that list is
                                        // empty.
                                        matTextures[texIndex] = loaded.size() > 0 ? (Sprite) loaded.get(0) : null;
                                        int extraStart = cursor + 68;
                                        // cursor + 72 lands past the 68 skipped bytes and the
                                        // 4-byte string count read at extraStart.
                                        if (version > 1.1) {
                                            int matStrings = stream.getInt(extraStart);
                                            cursor += 72;
                                            for (int stringIndex = 0; stringIndex < matStrings; stringIndex++) {
                                                int stringLen = stream.getInt(cursor);
                                                cursor += 4;
                                                if (stringLen < 0 || stringLen >= textBuffer.length
                                                        || !fits(stream, cursor, stringLen, 1)) {
                                                    return -5;
                                                }
                                                textBuffer[stringLen] = 0;
                                                ((Buffer) stream).position(cursor);
                                                stream.get(textBuffer, 0, stringLen);
                                                cursor += stringLen;
                                            }
                                        } else {
                                            cursor = extraStart;
                                        }
                                    }
                                }
                                continue;
                            case 279707657: {
                                // Reads a length-prefixed string of at most 259 bytes and steps
                                // past it; nothing from it is stored on the mesh.
                                int textLen = stream.getInt(chunkData);
                                cursor += 12;
                                if (textLen < 0 || textLen >= textBuffer.length || !fits(stream, cursor, textLen, 1)) {
                                    return -5;
                                }
                                textBuffer[textLen] = 0;
                                ((Buffer) stream).position(cursor);
                                stream.get(textBuffer, 0, textLen);
                                new String(textBuffer, 0, textLen);
                                cursor += textLen;
                                continue;
                            }
                            case 279707659:
                                break;
                            // Steps over the 8-byte header and one byte without using the declared
                            // size.
                            case 279707663: {
                                stream.get(chunkData);
                                cursor += 9;
                                continue;
                            }
                            default:
                                break;
                        }
                        // Chunks handled with break are skipped by their declared size, measured
                        // from the start of their data.
                        cursor = chunkData + chunkSize;
                    }
                    // A mesh needs the position, polygon and material id chunks; if any is missing
                    // the node fails with -5.
                    if (positions != null && faceCounts != null && faceGroups != null) {
                        ArrayList localSubmeshFaces = new ArrayList<>();
                        ArrayList faceMaterials = new ArrayList<>();
                        // fi counts finished polygons, vCursor indexes the flat polygon list at
                        // the current polygon's vertex count, and groupIndex indexes that
                        // polygon's material id.
                        int fi = 0;
                        int vCursor = 0;
                        int groupIndex = 0;
                        // The loop makes one pass per polygon through continue, then a final pass
                        // that builds and fills the buffers. cursor doubles as the result: each
                        // error exit sets it to -5 or -1, while the success exits leave it at the
                        // stream position after the mesh chunks.
                        build:
                        while (true) {
                            IndexBatch indexBatch;
                            if (fi < triGroups) {
                                if (vCursor >= faceCounts.length) {
                                    cursor = -5;
                                    break;
                                }
                                int vCount = faceCounts[vCursor];
                                // vCursor + vCount must be a valid index because it holds the
                                // polygon's last vertex; a polygon with fewer than 3 vertices
                                // fails the whole mesh.
                                if (vCount < 3 || (long) vCursor + vCount >= faceCounts.length
                                        || groupIndex >= faceGroups.length) {
                                    cursor = -5;
                                    break;
                                }
                                // Fan triangulation: vertices v0..vn-1 become (v0,v1,v2),
                                // (v0,v2,v3) and so on. For entries 4,5,6,7,8 at vCursor 0, vBase
                                // is 1 and vCursor starts at 2, giving (5,6,7) then (5,7,8), and
                                // vCursor ends at 5, the next polygon's count. Every triangle of a
                                // polygon gets that polygon's material id.
                                if (vCount > 3) {
                                    // split the polygon into a triangle fan
                                    int vBase = vCursor + 1;
                                    vCursor += 2;
                                    for (int li = 0; li < vCount - 2; li++) {
                                        localSubmeshFaces.add(faceCounts[vBase]);
                                        localSubmeshFaces.add(faceCounts[vCursor]);
                                        vCursor++;
                                        localSubmeshFaces.add(faceCounts[vCursor]);
                                        faceMaterials.add(faceGroups[groupIndex]);
                                    }
                                    groupIndex++;
                                    vCursor = vBase + vCount;
                                    fi++;
                                    continue;
                                }
                                if (vCount == 3) {
                                    // A triangle copies its three indices directly and skips 4
                                    // entries: the count and the three indices.
                                    localSubmeshFaces.add(faceCounts[vCursor + 1]);
                                    localSubmeshFaces.add(faceCounts[vCursor + 2]);
                                    localSubmeshFaces.add(faceCounts[vCursor + 3]);
                                    faceMaterials.add(faceGroups[groupIndex]);
                                    vCursor += 4;
                                    groupIndex++;
                                    fi++;
                                    continue;
                                }
                                indexBatch = null;
                            } else {
                                // All polygons are consumed here: every index must lie in
                                // 0..vertCount-1, where vertCount comes from whichever positions
                                // or normals chunk was parsed last.
                                for (Object faceIndex : localSubmeshFaces) {
                                    int value = (Integer) faceIndex;
                                    if (value < 0 || value >= vertCount) {
                                        cursor = -5;
                                        break build;
                                    }
                                }
                                // Each array must hold data for at least vertCount vertices so the
                                // fill loops below, which run to vertexCount, never read past its
                                // end.
                                if (positions.length < (long) vertCount * 3
                                        || (normals != null && this.keepNormals.enabled
                                        && normals.length < (long) vertCount * 3)) {
                                    cursor = -5;
                                    break;
                                }
                                for (int f = 0; f < frames; f++) {
                                    if (uLayer[f].length < vertCount || vLayer[f].length < vertCount) {
                                        cursor = -5;
                                        break build;
                                    }
                                }
                                // triangleCount is the index count divided by 3; materialIds holds
                                // one id per triangle at the same triangle position as in indices.
                                indexBatch = new IndexBatch();
                                indexBatch.indices = null;
                                indexBatch.materialIds = null;
                                indexBatch.triangleCount = 0;
                                indexBatch.triangleCount = localSubmeshFaces.size() / 3;
                                Integer[] indexArray = new Integer[localSubmeshFaces.size()];
                                indexBatch.indices = indexArray;
                                indexBatch.indices = (Integer[]) localSubmeshFaces.toArray(indexArray);
                                Integer[] materialArray = new Integer[localSubmeshFaces.size()];
                                indexBatch.materialIds = materialArray;
                                indexBatch.materialIds = (Integer[]) faceMaterials.toArray(materialArray);
                            }
                            int vertexFlags;
                            // 257 is 0x101 and 769 is 0x301; bit 0x100 reserves the first UV pair,
                            // 0x200 the second, and 0x20 is added for normals.
                            if (frames != 1) {
                                if (frames != 2) {
                                    vertexFlags = 1;
                                } else {
                                    vertexFlags = 769;
                                }
                            } else {
                                vertexFlags = 257;
                            }
                            // Normals take vertex space only when their chunk was present and
                            // keepNormals is enabled; the same test guards validation above and
                            // the normal fill below.
                            if (normals != null && this.keepNormals.enabled) {
                                vertexFlags |= 0x20;
                            }
                            int faceCount = indexBatch.triangleCount;
                            int allocStatus;
                            // Stride in bytes is 12 for a position, 24 with normals, plus 8 per UV
                            // layer bit; for example normals and one UV layer give 32 bytes, so
                            // vertexStride is 8 floats. The index buffer gets 6 bytes, three
                            // shorts, per triangle.
                            if (mesh.vertexBuffer == null && mesh.indexBuffer == null) {
                                int stride;
                                if ((vertexFlags & 0x20) > 0) {
                                    stride = 24;
                                } else {
                                    stride = 12;
                                }
                                if ((vertexFlags & 0x100) > 0) {
                                    stride += 8;
                                }
                                if ((vertexFlags & 0x200) > 0) {
                                    stride += 8;
                                }
                                mesh.vertexStride = stride / 4;
                                int count = mesh.vertexCount = vertCount;
                                mesh.indexCount = faceCount;
                                mesh.vertexBuffer = ByteBuffer.allocateDirect(count * stride).order(ByteOrder.nativeOrder())
                                        .asFloatBuffer();
                                mesh.indexBuffer = ByteBuffer.allocateDirect(faceCount * 6).order(ByteOrder.nativeOrder())
                                        .asShortBuffer();
                                mesh.vertexFormat = vertexFlags;
                                allocStatus = 1;
                            } else {
                                allocStatus = -1;
                            }
                            // allocStatus is -1 when the mesh already has buffers; the MeshData
                            // created at the start of this block has none.
                            if (allocStatus < 1) {
                                cursor = allocStatus;
                                break;
                            }
                            int positionStatus;
                            if (mesh.vertexBuffer == null) {
                                positionStatus = -1;
                            } else {
                                // Each vertex's position fills the first three floats of its
                                // stride slot, reached by moving the float buffer position before
                                // each put.
                                for (int v = 0; v < mesh.vertexCount; v++) {
                                    ((Buffer) mesh.vertexBuffer).position(mesh.vertexStride * v);
                                    mesh.vertexBuffer.put(positions, v * 3, 3);
                                }
                                positionStatus = 1;
                            }
                            if (positionStatus < 1) {
                                cursor = positionStatus;
                                break;
                            }
                            if (normals != null && this.keepNormals.enabled) {
                                int normalStatus;
                                if (mesh.vertexBuffer == null) {
                                    normalStatus = -1;
                                } else {
                                    // Game.attributeOffset gives the offset of the normal
                                    // attribute, flag 32 (0x20), within the format; divided by 4
                                    // it becomes a float position added to each vertex slot.
                                    int normalOffset = Game.attributeOffset(mesh.vertexFormat, 32) / 4;
                                    for (int v = 0; v < mesh.vertexCount; v++) {
                                        ((Buffer) mesh.vertexBuffer).position(mesh.vertexStride * v + normalOffset);
                                        mesh.vertexBuffer.put(normals, v * 3, 3);
                                    }
                                    normalStatus = 1;
                                }
                                if (normalStatus < 1) {
                                    cursor = normalStatus;
                                    break;
                                }
                            }
                            // Frame 0 writes into the slot of flag 256 (0x100) and later frames
                            // into the slot of flag 512 (0x200), u then v, two floats per vertex.
                            for (int frame = 0; frame < frames; frame++) {
                                float[] uFrame = uLayer[frame];
                                float[] vFrame = vLayer[frame];
                                int uvStatus;
                                if (mesh.vertexBuffer == null) {
                                    uvStatus = -1;
                                } else {
                                    int uvOffset = (frame == 0 ? Game.attributeOffset(mesh.vertexFormat, 256)
                                            : Game.attributeOffset(mesh.vertexFormat, 512)) / 4;
                                    for (int v = 0; v < mesh.vertexCount; v++) {
                                        ((Buffer) mesh.vertexBuffer).position(mesh.vertexStride * v + uvOffset);
                                        mesh.vertexBuffer.put(uFrame, v, 1);
                                        mesh.vertexBuffer.put(vFrame, v, 1);
                                    }
                                    uvStatus = 1;
                                }
                                if (uvStatus < 1) {
                                    cursor = uvStatus;
                                    break build;
                                }
                            }
                            Integer[] indices = indexBatch.indices;
                            Integer[] subMeshes = indexBatch.materialIds;
                            if (mesh.indexBuffer == null) {
                                break;
                            }
                            int indexCount = mesh.indexCount;
                            // indexCount counts triangles, hence three shorts each. shortValue
                            // keeps the low 16 bits, which GL_UNSIGNED_SHORT reads back as
                            // 0..65535.
                            short[] indexArr = new short[indexCount * 3];
                            ArrayList subs = mesh.subMeshes;
                            // With a single material the triangles keep their original order in
                            // one SubMesh spanning all of them.
                            if (textures == 1) {
                                SubMesh sm = new SubMesh();
                                sm.material = matTextures[0];
                                sm.count = indexCount;
                                sm.offset = 0;
                                subs.add(sm);
                                for (int iFace = 0; iFace < mesh.indexCount; iFace++) {
                                    int iPos = iFace * 3;
                                    indexArr[iPos] = indices[iPos].shortValue();
                                    indexArr[iPos + 1] = indices[iPos + 1].shortValue();
                                    indexArr[iPos + 2] = indices[iPos + 2].shortValue();
                                }
                                ShortBuffer indexBuffer = mesh.indexBuffer;
                                if (indexBuffer == null) {
                                    break;
                                }
                                ((Buffer) indexBuffer).position(0);
                                mesh.indexBuffer.put(indexArr, 0, mesh.indexCount * 3);
                                break;
                            }
                            // Otherwise triangles are regrouped by material id so each SubMesh is
                            // one contiguous run, with offset and count in triangles. For ids
                            // 1,0,1 and 2 materials, material 0 gets triangle 1 at offset 0, count
                            // 1, and material 1 gets triangles 0 and 2 at offset 1, count 2. With
                            // textures 0 no SubMesh is added.
                            int offset = 0;
                            for (int iMat = 0; iMat < textures; iMat++) {
                                SubMesh sm = new SubMesh();
                                sm.material = matTextures[iMat];
                                sm.offset = offset;
                                for (int iFace = 0; iFace < mesh.indexCount; iFace++) {
                                    if (subMeshes[iFace].intValue() == iMat) {
                                        int outPos = offset * 3;
                                        int iPos = iFace * 3;
                                        indexArr[outPos] = indices[iPos].shortValue();
                                        indexArr[outPos + 1] = indices[iPos + 1].shortValue();
                                        indexArr[outPos + 2] = indices[iPos + 2].shortValue();
                                        offset++;
                                    }
                                }
                                sm.count = offset - sm.offset;
                                subs.add(sm);
                            }
                            ShortBuffer indexBuffer = mesh.indexBuffer;
                            if (indexBuffer == null) {
                                break;
                            }
                            ((Buffer) indexBuffer).position(0);
                            mesh.indexBuffer.put(indexArr, 0, mesh.indexCount * 3);
                            break;
                        }
                    } else {
                        cursor = -5;
                    }
                    // A cursor below 1 is the failure code; otherwise the node's parsing resumes
                    // where the mesh chunks ended.
                    if (cursor < 1) {
                        return cursor;
                    }
                    streamPosition = cursor;
                    break;
                }
                // Child block: parsed recursively with its size as the byte budget, then linked as
                // the first child or after the current last child.
                case 279707652: {
                    SkeletonNode cur = outNode[0].firstChild;
                    if (cur != null) {
                        while (cur.nextSibling != null) {
                            cur = cur.nextSibling;
                        }
                        streamPosition = readNode(stream, cursor, outChild, logicalSize);
                        if (streamPosition < 1) {
                            return streamPosition;
                        }
                        cur.nextSibling = outChild[0];
                        break;
                    }
                    streamPosition = readNode(stream, cursor, outChild, logicalSize);
                    if (streamPosition < 1) {
                        return streamPosition;
                    }
                    outNode[0].firstChild = outChild[0];
                    break;
                }
                case 279707653: {
                    // Sixteen floats from the payload; each group of four, in file order, fills
                    // indices r, r+4, r+8 and r+12 of values, transposing the file order. The
                    // block always consumes 72 bytes including its header.
                    Matrix2 cur = outNode[0].local;
                    cur.values[0] = stream.getFloat(cursor);
                    cur.values[4] = stream.getFloat(streamPosition + 12);
                    cur.values[8] = stream.getFloat(streamPosition + 16);
                    cur.values[12] = stream.getFloat(streamPosition + 20);
                    cur.values[1] = stream.getFloat(streamPosition + 24);
                    cur.values[5] = stream.getFloat(streamPosition + 28);
                    cur.values[9] = stream.getFloat(streamPosition + 32);
                    cur.values[13] = stream.getFloat(streamPosition + 36);
                    cur.values[2] = stream.getFloat(streamPosition + 40);
                    cur.values[6] = stream.getFloat(streamPosition + 44);
                    cur.values[10] = stream.getFloat(streamPosition + 48);
                    cur.values[14] = stream.getFloat(streamPosition + 52);
                    cur.values[3] = stream.getFloat(streamPosition + 56);
                    cur.values[7] = stream.getFloat(streamPosition + 60);
                    cur.values[11] = stream.getFloat(streamPosition + 64);
                    cur.values[15] = stream.getFloat(streamPosition + 68);
                    streamPosition += 72;
                    break;
                }
                // Label block: a length-prefixed string shorter than 40 bytes, the size of
                // labelBuffer, which becomes the label findNode matches against.
                case 279707657: {
                    int textLen = stream.getInt(cursor);
                    streamPosition += 12;
                    if (textLen < 0 || textLen >= labelBuffer.length || !fits(stream, streamPosition, textLen, 1)) {
                        return -5;
                    }
                    labelBuffer[textLen] = 0;
                    ((Buffer) stream).position(streamPosition);
                    stream.get(labelBuffer, 0, textLen);
                    outNode[0].label = new String(labelBuffer, 0, textLen);
                    streamPosition += textLen;
                    break;
                }
                // Linked exactly like the child block, and also marks the model as skinned.
                case 279707658: {
                    SkeletonNode cur = outNode[0].firstChild;
                    if (cur != null) {
                        while (cur.nextSibling != null) {
                            cur = cur.nextSibling;
                        }
                        streamPosition = readNode(stream, cursor, outChild, logicalSize);
                        if (streamPosition < 1) {
                            return streamPosition;
                        }
                        cur.nextSibling = outChild[0];
                    } else {
                        streamPosition = readNode(stream, cursor, outChild, logicalSize);
                        if (streamPosition < 1) {
                            return streamPosition;
                        }
                        outNode[0].firstChild = outChild[0];
                    }
                    this.skinned = true;
                    break;
                }
                // Fixed-layout record of 80 bytes with its header, or 92 when version is above 1.0
                // because three more floats sit before the last three.
                case 279707661: {
                    // values are read but not kept
                    stream.getFloat(cursor);
                    stream.getFloat(streamPosition + 12);
                    stream.getFloat(streamPosition + 16);
                    stream.getFloat(streamPosition + 20);
                    stream.getFloat(streamPosition + 24);
                    stream.getFloat(streamPosition + 28);
                    stream.getInt(streamPosition + 32);
                    stream.getFloat(streamPosition + 36);
                    stream.getFloat(streamPosition + 40);
                    stream.getFloat(streamPosition + 44);
                    stream.getInt(streamPosition + 48);
                    stream.getFloat(streamPosition + 52);
                    stream.getFloat(streamPosition + 56);
                    stream.getFloat(streamPosition + 60);
                    stream.getInt(streamPosition + 64);
                    int tail = streamPosition + 68;
                    if (version > 1.0) {
                        stream.getFloat(tail);
                        stream.getFloat(streamPosition + 72);
                        stream.getFloat(streamPosition + 76);
                        tail = streamPosition + 80;
                    }
                    stream.getFloat(tail);
                    stream.getFloat(tail + 4);
                    stream.getFloat(tail + 8);
                    tail += 12;
                    streamPosition = tail;
                    break;
                }
                // Fixed-layout record of 88 bytes including its header.
                case 279707662: {
                    // values are read but not kept
                    stream.getFloat(cursor);
                    stream.getFloat(streamPosition + 12);
                    stream.getFloat(streamPosition + 16);
                    stream.getFloat(streamPosition + 20);
                    stream.getFloat(streamPosition + 24);
                    stream.getFloat(streamPosition + 28);
                    stream.getInt(streamPosition + 32);
                    stream.getFloat(streamPosition + 36);
                    stream.getFloat(streamPosition + 40);
                    stream.getFloat(streamPosition + 44);
                    stream.getFloat(streamPosition + 48);
                    stream.getFloat(streamPosition + 52);
                    stream.getFloat(streamPosition + 56);
                    stream.getFloat(streamPosition + 60);
                    stream.getFloat(streamPosition + 64);
                    stream.getFloat(streamPosition + 68);
                    stream.getInt(streamPosition + 72);
                    stream.getFloat(streamPosition + 76);
                    stream.getFloat(streamPosition + 80);
                    stream.getFloat(streamPosition + 84);
                    streamPosition += 88;
                    break;
                }
                // Any other block type is skipped by its declared size.
                default:
                    streamPosition = cursor + logicalSize;
                    break;
            }
            bytesRead += logicalSize;
            // positions is declared outside the mesh case, so it is cleared after every block to
            // keep one mesh block's data out of the next.
            positions = null;
        }
        return streamPosition;
    }

    /**
     * Recomputes world matrices from root with parentLocal as the parent, then draws each visible
     * node that has a mesh. For each SubMesh it binds the material and issues one indexed triangle
     * draw over that SubMesh's range of the index buffer.
     */
    public final void draw(Matrix2 parentLocal) {
        ArrayList nodesToRender = this.nodes;
        int nodeCount = nodesToRender.size();

        applyTransform(this.root, parentLocal);

        for (int i = 0; i < nodeCount; i++) {
            SkeletonNode node = (SkeletonNode) nodesToRender.get(i);
            MeshData mesh = node.shape;

            if (mesh != null && node.visible) {
                Matrix2 mat = node.world;
                // The node's world matrix and vertex buffer are stored on the shared Game.mainMesh
                // just before the submesh draws.
                Mesh target = Game.mainMesh;
                target.minBounds = mat;
                target.vertexBuffer = mesh.vertexBuffer;

                ArrayList smeshes = mesh.subMeshes;
                int smeshCount = smeshes.size();

                if (mesh.hasFrames) {
                    Game.mainMesh.frames = mesh.frames;
                }

                for (int si = 0; si < smeshCount; si++) {
                    SubMesh sm = (SubMesh) mesh.subMeshes.get(si);
                    sm.material.bind();

                    ((Buffer) mesh.indexBuffer).position(sm.offset * 3);

                    // sm.offset is in triangles, so times 3 gives the index position. Drawing
                    // starts at the buffer's current position.
                    GLES20.glDrawElements(GLES20.GL_TRIANGLES, sm.count * 3, GLES20.GL_UNSIGNED_SHORT, mesh.indexBuffer);
                }
            }
        }
    }

    /**
     * Appends node, then its whole child subtree, then its siblings, giving pre-order; the list is
     * emptied only when node is root. For root A with children B then C, where B has child D, the
     * order is A, B, D, C.
     */
    public final void collectNodes(SkeletonNode node) {
        ArrayList nodesToRender = this.nodes;

        if (node == root) {
            nodesToRender.clear();
        }

        nodesToRender.add(node);
        SkeletonNode child = node.firstChild;
        if (child != null) {
            collectNodes(child);
        }
        SkeletonNode sibling = node.nextSibling;
        if (sibling != null) {
            collectNodes(sibling);
        }
    }

    /**
     * Linear search of nodes for the first label equal to name, ignoring case; nodes without a
     * label hold null and never match. Returns null when nothing matches or nodes is still empty.
     */
    public final SkeletonNode findNode(String name) {
        ArrayList nodesToRender = this.nodes;
        int nodeCount = nodesToRender.size();

        for (int i = 0; i < nodeCount; i++) {
            if (name.equalsIgnoreCase(((SkeletonNode) nodesToRender.get(i)).label)) {
                return (SkeletonNode) nodesToRender.get(i);
            }
        }

        return null;
    }

    /**
     * Reads the whole file into memory and parses it, then sets up transforms, the node list,
     * bounds and center. Each failure returns without output: a rejected header, a failure code
     * from readNode, or an IOException, Resources.NotFoundException or IndexOutOfBoundsException,
     * which ByteBuffer throws on reads past its limit.
     */
    public final void load(InputStream inputStream) {
        final Toggle keepNormals = BattleManager.keepNormals;
        ArrayList cache = nodeCache;
        cache.clear();
        int meshIndex;
        boolean firstRadius;
        try {
            byte[] headerBuffer = new byte[24];
            meshIndex = 0;
            // Header: the int at byte 0 must equal 279707648, the double version at byte 8 must be
            // at most 1.2, and the int at byte 16 is the length of the body that follows, all in
            // native byte order.
            new DataInputStream(inputStream).readFully(headerBuffer, 0, 24);
            ByteBuffer headerBytes = ByteBuffer.wrap(headerBuffer).order(ByteOrder.nativeOrder());
            if (headerBytes.getInt(0) != 279707648) {
                inputStream.close();
                return;
            }
            if ((this.version = headerBytes.getDouble(8)) > 1.2) {
                inputStream.close();
                return;
            }
            int fileLength = headerBytes.getInt(16);
            if (fileLength < 0) {
                inputStream.close();
                return;
            }
            // A negative length is rejected above; a length of zero reads nothing and the block
            // loop below does not run.
            byte[] fileBuffer = new byte[fileLength];
            new DataInputStream(inputStream).readFully(fileBuffer, 0, fileLength);
            inputStream.close();
            ByteBuffer fileBytes = ByteBuffer.wrap(fileBuffer).order(ByteOrder.nativeOrder());
            this.skinned = false;
            // readNode reads keepNormals to decide whether normals are kept; it is cleared again
            // at the end of load.
            this.keepNormals = keepNormals;
            int i;
            // For versions above 1.1 the first 4 body bytes are skipped before the block list
            // starts.
            if (version > 1.1) {
                i = 4;
            } else {
                i = 0;
            }
            firstRadius = true;
            SkeletonNode[] outNode = new SkeletonNode[1];
            while (i < fileLength) {
                int type = fileBytes.getInt(i);
                int size = fileBytes.getInt(i + 4);
                i += 8;
                // Only 279707652 blocks are parsed at the top level; any other block is skipped by
                // its size.
                if (type != 279707652) {
                    i += size;
                    continue;
                }
                // The first node becomes root; later ones are appended after the last node in
                // root's sibling chain, which includes nodes from earlier loads since root is not
                // reset here.
                SkeletonNode cur = this.root;
                if (cur != null) {
                    while (cur.nextSibling != null) {
                        cur = cur.nextSibling;
                    }
                    i = readNode(fileBytes, i, outNode, size);
                    if (i < 1) {
                        return;
                    }
                    cur.nextSibling = outNode[0];
                    continue;
                }
                i = readNode(fileBytes, i, outNode, size);
                if (i < 1) {
                    return;
                }
                this.root = outNode[0];
            }
        } catch (IOException | Resources.NotFoundException | IndexOutOfBoundsException e) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
            return;
        }
        // World matrices are computed with an identity parent, then collectNodes fills nodes in
        // pre-order.
        Matrix2 identity = new Matrix2(4);
        identity.setIdentity();
        applyTransform(this.root, identity);
        collectNodes(this.root);
        ArrayList nodesToRender = this.nodes;
        if (this.skinned) {
            int numNodes = nodesToRender.size();
            for (int m = 0; m < numNodes; m++) {
                MeshData mu = ((SkeletonNode) nodesToRender.get(m)).shape;
            }
            int nodeCount = nodesToRender.size();
            float[] inverse = new float[16];
            for (int ni = 0; ni < nodeCount; ni++) {
                SkeletonNode node = (SkeletonNode) nodesToRender.get(ni);
                MeshData mu = node.shape;
                if (mu != null && mu.hasFrames) {
                    for (int m = 0; m < nodeCount; m++) {
                        SkeletonNode n = (SkeletonNode) nodesToRender.get(m);
                        Matrix2 bone = n.world;
                        Matrix.invertM(inverse, 0, bone.values, 0);
                    }
                }
            }
        }
        int numNodes = nodesToRender.size();
        applyTransform(this.root, identity);
        Vector3 max = this.boundsMax;
        Vector3 min = this.boundsMin;
        // index marks the first mesh: its computeBounds writes straight into boundsMin and
        // boundsMax, and each later mesh widens them per axis. For example x ranges -1..2 then
        // -3..1 give min.x -3 and max.x 2.
        int index = 1;
        for (int l = 0; l < numNodes; l++) {
            SkeletonNode node = (SkeletonNode) nodesToRender.get(l);
            MeshData meshData = node.shape;
            if (meshData != null) {
                if (index != 0) {
                    meshData.computeBounds(node.world, min, max);
                    index = 0;
                } else {
                    Vector3 meshMin = new Vector3();
                    Vector3 meshMax = new Vector3();
                    meshData.computeBounds(node.world, meshMin, meshMax);
                    if (meshMax.x > max.x) {
                        max.x = meshMax.x;
                    }
                    if (meshMin.x < min.x) {
                        min.x = meshMin.x;
                    }
                    if (meshMax.y > max.y) {
                        max.y = meshMax.y;
                    }
                    if (meshMin.y < min.y) {
                        min.y = meshMin.y;
                    }
                    if (meshMax.z > max.z) {
                        max.z = meshMax.z;
                    }
                    if (meshMin.z < min.z) {
                        min.z = meshMin.z;
                    }
                }
            }
        }
        // Box midpoint; with the example above its x is (-3 + 2) * 0.5 = -0.5.
        Vector3 centre = new Vector3();
        centre.x = (min.x + max.x) * 0.5F;
        centre.y = (min.y + max.y) * 0.5F;
        centre.z = (min.z + max.z) * 0.5F;
        // The first mesh's computeRadius result around the midpoint is stored in center; each
        // later mesh's result is compared with it by distance from the midpoint.
        for (int j = 0; j < numNodes; j++) {
            SkeletonNode node = (SkeletonNode) nodesToRender.get(j);
            MeshData meshData = node.shape;
            if (meshData != null) {
                Vector3 result = this.center;
                if (firstRadius) {
                    meshData.computeRadius(node.world, centre, result);
                    firstRadius = false;
                } else {
                    Vector3 farthest = new Vector3();
                    meshData.computeRadius(node.world, centre, farthest);
                    float dx = farthest.x - centre.x;
                    float dy = farthest.y - centre.y;
                    float dz = farthest.z - centre.z;
                    // farthest.x is reused to hold that distance; for example a point offset by
                    // (3,4,0) from the midpoint gives 5, and currentRadius is the same distance
                    // for the stored result.
                    farthest.x = (float) Math.sqrt(dz * dz + (dy * dy + dx * dx));
                    float ex = result.x - centre.x;
                    float ey = result.y - centre.y;
                    float ez = result.z - centre.z;
                    float currentRadius = (float) Math.sqrt(ez * ez + (ey * ey + ex * ex));
                    farthest.y = currentRadius;
                    float candidate = farthest.x;
                    // When the new distance is larger, center.x takes it, center.y the previous
                    // distance and center.z the new point's z.
                    if (candidate > currentRadius) {
                        result.x = candidate;
                        result.y = currentRadius;
                        result.z = farthest.z;
                    }
                }
            }
        }
        for (; meshIndex < numNodes; meshIndex++) {
            MeshData mesh = ((SkeletonNode) nodesToRender.get(meshIndex)).shape;
        }
        // keepNormals is cleared here at the end of a completed load, and the cache is emptied as
        // at the start.
        this.keepNormals = null;
        cache.clear();
    }

    /**
     * Hands diffuse to each node's mesh in nodes order while threading an index through: each
     * MeshData.assignMaterials call starts at the value the previous call returned, beginning at
     * 0. Nodes without a mesh leave the index unchanged.
     */
    public final void assignMaterials(Sprite[] diffuse) {
        ArrayList nodesToRender = this.nodes;
        int nodeCount = nodesToRender.size();
        int startMaterialIndex = 0;

        for (int i = 0; i < nodeCount; i++) {
            if (((SkeletonNode) nodesToRender.get(i)).shape != null) {
                startMaterialIndex = ((SkeletonNode) nodesToRender.get(i)).shape.assignMaterials(diffuse, startMaterialIndex);
            }
        }
    }
}
