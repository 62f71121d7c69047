/*
 * Gives sortable items a sort key and the less-than test that HeapSort uses.
 */
package com.vallalor.android.inds.client.common.sort;

public interface SortItem<T> {
	public boolean IsLessThan(T firstItem, T affterItem);
	public T getSortValue();
}
