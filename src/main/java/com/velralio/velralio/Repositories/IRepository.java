/*
 * Common contract for local stores that are opened before use, then paged, looked up and deleted
 * by id.
 */
package com.velralio.velralio.Repositories;

import java.util.List;

public interface IRepository<T> {

    void open();
    boolean isOpen();
    void close();

    long delete(long objId);

    List<T> byPage(long offset);

    T getById(long objId);

    List<Integer> IdsByPage(long offset);
}
