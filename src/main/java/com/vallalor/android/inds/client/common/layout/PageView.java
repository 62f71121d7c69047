/*
 * Splits an in-memory result list into fixed-size pages, numbered from 1, and computes the page
 * count, the start offsets and the sublist for a given page. The list is held by reference, so
 * setResult and removeInstanceByIndex change what later page calls see.
 */
package com.vallalor.android.inds.client.common.layout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PageView<T> implements Serializable{
	
    public static final Integer DEFAULT_RECPERPAGE = 15;
    
    protected Integer recNumPerPage = DEFAULT_RECPERPAGE;  
    
	protected List<T> result = new ArrayList<T>();
    
	public PageView(int recNumPerPage) {
		this.recNumPerPage = recNumPerPage;
	}
	
    public PageView(List<T> result, int recNumPerPage) {  
        this.result = result;  
        this.recNumPerPage = recNumPerPage;  
    }  
   
	/**
	 * This is ceiling division with a floor of one page. For 31 records at 15 per page, 31/15
	 * gives 2, and 2*15=30 is below 31, so the result is 3. An empty list gives 0, which is bumped
	 * to 1. A non-positive page size leaves the result at 1.
	 */
	public int getPageNum() {
		 int pages = 1;
		 if(recNumPerPage > 0){
			 pages = getRecNum() / recNumPerPage;
             if (pages * recNumPerPage < getRecNum() || pages == 0) {
            	 pages++;
            }
		 }		 
		 return pages;
    }  
   
	public int getRecNum() {
        return (result == null)? 0 : result.size();
    } 

	/**
	 * Pages start at 1, so at 15 per page, page 3 starts at index 30.
	 */
	public Integer getOffset(int currPage){
        return (currPage - 1) * recNumPerPage ;
    }
	
	public int getRecNumPerPage() {
		return recNumPerPage;
	}
   
	public List<T> getResult() {
		return result;
	}

	public void setResult(List<T> result) {
		this.result = result;
	}   
	
	public String getPageInfo(int currPage) {
		StringBuilder sb = new StringBuilder();
	    sb.append(currPage).append("页").append(" - ").append("共").append(getPageNum()).append("页");	    
        return sb.toString();
    }   
	
	/**
	 * Returns every record before the given page, or the whole list when that offset reaches its
	 * size. subList is a view backed by result.
	 */
	public List<T> getPrevAllRecords(int curPage)
	{
		return (curPage - 1) * recNumPerPage >= result.size() ? 
    			result :
    			result.subList(0, (curPage - 1) * recNumPerPage);
	}
	
	public List<T> getCertainPageRecords(int curPage)
	{				
		int fromIndex = getOffset(curPage);
	    // The last page is clipped to the list size. With 31 records at 15 per page, page 3 starts
	    // at 30, and 31-30=1 is below 15, so it ends at 31. A page past the end has from not below
	    // to and yields a new empty list.
	    int toIndex = (result.size() - getOffset(curPage) >= getRecNumPerPage()) ?
					  fromIndex + getRecNumPerPage() : result.size();
		return (fromIndex < toIndex) ? 
						result.subList(fromIndex, toIndex) : new ArrayList<T>();
	}
	
	public int getPageNumByIndex(int listIndex)
	{
		// This is the inverse of getOffset: index 30 at 15 per page gives 30/15+1 = page 3.
		return (listIndex / recNumPerPage + 1);		
	}
	
	public T getInstanceByIndex(int index)
	{
		return result.get(index);
	}
	
	public T removeInstanceByIndex(int index)
	{
		return result.remove(index);
	}
}
