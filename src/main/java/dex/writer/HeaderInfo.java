/*
 * Holds the header and map list figures as plain mutable ints: an offset and size pair for the
 * header, each id section and each kind of data item, plus a few single positions and sizes.
 * Nothing here computes or checks a value. What each field means, and when it is set, rests with
 * the code that fills and reads it, so every field stays 0 until assigned.
 */
package dex.writer;

/**
 * The offsets and sizes the header and map list are written from; each is set while the
 * sections are laid out.
 */
public final class HeaderInfo {
    public int headerOffset;
    public int headerSize;
    public int featureFlags;
    public int fileSize;
    public int mapOffset;

    public int stringIdsOff;
    public int stringIdsSize;
    public int typeIdsOff;
    public int typeIdsSize;
    public int protoIdsOff;
    public int protoIdsSize;
    public int fieldIdsOff;
    public int fieldIdsSize;
    public int methodIdsOff;
    public int methodIdsSize;
    public int classDefsOff;
    public int classDefsSize;
    public int callSiteIdsOff;
    public int callSiteIdsSize;
    public int methodHandlesOff;
    public int methodHandlesSize;

    public int dataOff;
    public int dataSize;
    public int codeItemsOffset;
    public int codeItemsSize;

    public int debugInfosOff;
    public int debugInfosSize;
    public int typeListsOff;
    public int typeListsSize;
    public int annotationSetRefListsOff;
    public int annotationSetRefListsSize;
    public int annotationSetsOff;
    public int annotationSetsSize;
    public int classDataOff;
    public int classDataSize;
    public int annotationsOff;
    public int annotationsSize;
    public int encodedArraysOff;
    public int encodedArraysSize;
    public int annotationsDirectoriesOff;
    public int annotationsDirectoriesSize;

    /**
     * These last four are single values rather than offset and size pairs, so code that walks the
     * pairs above must not treat them as one.
     */
    public int debugInfoOffsetsPos;
    public int debugInfoBase;
    public int ownedDataEnd;
    public int containerSize;
}
