/*
 * Sorts a list of SortItem in place with heapsort, so that items end in ascending order by each
 * item's IsLessThan applied to the two sort values. buildMaxHeap sifts down every parent from the
 * last one to the root. sort then repeatedly swaps the root, the largest item, to the end of a
 * shrinking range, and maintainMaxHeap sifts the new root down within indices 0 to lastIdx. Equal
 * items may change relative order.
 */
package com.vallalor.android.inds.client.common.sort;

import java.util.List;

public class HeapSort
{
	private static int parentIdx(int childIdx)
    {
        return (childIdx - 1) / 2;
    }

    private static int leftChildIdx(int parentIdx)
    {
        return parentIdx * 2 + 1;
    }

    /**
     * For 6 items lastIdx is 5, so sifting starts at parent 2 and walks down to 0. An empty list
     * gives parentIdx(-1) = -1, which skips the loop, and a single item gives parent 0 with no
     * children.
     */
    private static <T extends SortItem> void buildMaxHeap(List<T> datas)
    {
    	int lastIdx = datas.size() - 1;
        for (int i = parentIdx(lastIdx); i >= 0; i--)
        {
        	int k = i;
        	for(;leftChildIdx(k) <= lastIdx;  )
    		{
    			int j = leftChildIdx(k);
        		// j < lastIdx means the right child j+1 exists, so the larger of the two children
        		// is picked before comparing with the parent.
        		if (j < lastIdx && 
        			datas.get(j).IsLessThan(
        									datas.get(j).getSortValue(), 
        									datas.get(j + 1).getSortValue()))
        		{
        			j++;
                }
                if (datas.get(k).IsLessThan(
                							datas.get(k).getSortValue(), 
                							datas.get(j).getSortValue()))
                {
                    swap(datas, k, j);
                }
                else
                {
                	break;
                }
        		k = j;
        	}
        }
    }

    /**
     * lastIdx is the inclusive end of the heap. Items after it are already in their final sorted
     * places and must not be touched.
     */
    private static <T extends SortItem> void maintainMaxHeap(List<T> datas, int lastIdx)
    {
    	int k = 0;
		for(;leftChildIdx(k) <= lastIdx;  )
		{
			int j = leftChildIdx(k);
    		if (j < lastIdx && 
    			datas.get(j).IsLessThan(
    									datas.get(j).getSortValue(), 
    									datas.get(j + 1).getSortValue()))
    		{
    			j++;
            }
            if (datas.get(k).IsLessThan(
            							datas.get(k).getSortValue(), 
            							datas.get(j).getSortValue()))
            {
                swap(datas, k, j);
            }
            else
            {
            	break;
            }
    		k = j;
    	}
    }
	
    public static <T extends SortItem> void sort(List<T> datas) throws NullPointerException
    {
    	if(datas == null)
    	{
    		throw new NullPointerException();
    	}
        buildMaxHeap(datas);
        int lastIdx = datas.size() - 1;
        while (lastIdx > 0)
        {
            // Moves the current maximum to its final place and then shrinks the heap. Sifting is
            // skipped once one item is left, since a single item is already a heap.
            swap(datas, 0, lastIdx);
            lastIdx--;
            if(lastIdx > 0)
            {
            	maintainMaxHeap(datas, lastIdx);
            }
        }
    }
    
    @SuppressWarnings("unchecked")
	private static <T extends SortItem> void swap(List<T> datas, int indexA, int indexB)
    {
         T itemA = datas.get(indexA);
         T itemB = datas.get(indexB);
         datas.set(indexA, itemB);
         datas.set(indexB, itemA);
    }
}
