package com.renbevia.smartplus.data.repository;

import com.renbevia.smartplus.data.specification.Specification;

import java.util.List;

/**
 * Repository where items of type {@code T} can be added, queried, updated and removed.
 *
 * @param <T> item type
 */
public interface Repository<T> {

    void add(T item);

    List<T> query(Specification specification);

    void update(T item);

    void remove(T item);

    void remove(Specification specification);
}
