package com.renbevia.smartplus.data.specification;

/**
 * Criteria used by a Repository to select items.
 */
public interface Specification {

}
