package com.velralio.velralio.DomainModel;

/**
 * A vote on a collection, stored in collection_marks and sent to the server.
 */
public class CollectionMark {
    private long id;
    private long collectionId;
    private short mark;

    /**
     * With this constructor, id stays 0.
     */
    public CollectionMark(long _collectionId, short _mark)
    {
        collectionId = _collectionId;
        mark = _mark;
    }
    public CollectionMark(long _id, long _collectionId, short _mark)
    {
        id = _id;
        collectionId = _collectionId;
        mark = _mark;
    }
    public long getId() {
        return id;
    }
    public long getCollectionId() {
        return collectionId;
    }
    public short getMark() {
        return mark;
    }
}
