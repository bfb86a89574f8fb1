/*
 * Iterable record manager type, plus the filters its counting and iteration accept.
 */
package com.wellarel.fastscout.datamanagers;

public interface IDataManager<T> extends Iterable<T> {
    enum FilterBy {HIDE, VISIBLE}
}
