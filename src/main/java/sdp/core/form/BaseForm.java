/*
 * Holds a request's paging state as strings and turns it into a zero-based row offset for a query.
 * Each page setter (next, previous, first, last, page) also overwrites currentPage, so the last
 * one called decides the page. getFirstResult then multiplies (currentPage - 1) by the size from
 * pageSize(), which is FrameConstant.pageSize while autoPagesize is true, the manual pageSize
 * otherwise, and 10 if the chosen value is 0. After the query, the paging code writes records,
 * totals and the has-next and has-previous flags back here.
 */
package sdp.core.form;

import java.io.Serializable;
import java.util.List;

import sdp.core.util.FrameConstant;

public class BaseForm implements Serializable {
	// 指定页面 Event
	private String event;
	private String previousPage;	
	private String nextPage;
	/*当前页*/
	private String currentPage;
	/*页面总计*/
	private String totalPage;
	/*第一页*/
	private String firstPage;
	/*最后一页*/
	private String lastPage;
	/*页数*/
	private String page;
	// 开始行数
	private String start;
	/*第一个result*/
	private int firstResult;
	// 查询数据库总记录数
	private int totalRecord;
	// 返回数据
	private List<?> records;
	private String returnInfo;
	/**
	 * 启用自动分页，默认启用
	 */
	private boolean autoPagesize = true;
	/**
	 * 是否有上一页 
	 */
	private boolean isHasPreviousPage;
	/**
	 * 是否有下一页
	 */
	private boolean isHasNextPage;
	
	private String prePage;

    /**
     * 每页最大记录数
     */
    private int limit;

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
	 *pageSize 分页大小  
	 */
	private int pageSize = 0 ;

	/**
	 * 获取页面事件
	 * @return
	 */
	public String getEvent() {
		if(event == null){
			event = "";
		}
		return event;
	}
	/**
	 * 设置页面事件
	 * @param event
	 */
	public void setEvent(String event) {
		this.event = event;
	}
	
	/**
	 * 是否启用自动分页
	 * @return
	 */
	public boolean isAutoPagesize() {
		return autoPagesize;
	}

	public int getPageSize(){
		return pageSize;
	}
	/**
	 * 
	 * @param pageSize  分页大小
	 * @param isAuto    是否启用自动分页，手动设置时必须为 false
	 */
	public void setPageSize(int pageSize, Boolean isAuto){
		// autoPagesize is assigned before the check, so passing true leaves auto paging switched
		// on and then throws. A null isAuto fails on unboxing with NullPointerException.
		this.autoPagesize= isAuto;
		if(this.autoPagesize){
			throw new IllegalArgumentException("手动设置分页记录数，必须isAuto 设置为 false ");
		}
		this.pageSize = pageSize;
	}

	public void setPageSize(int pageSize){
		// autoPagesize defaults to true, so this throws on a fresh form until
		// setAutoPagesize(false) has been called.
		if(this.autoPagesize){
			throw new IllegalArgumentException("手动设置分页记录数，必须isAuto 设置为 false ");
		}
		this.pageSize = pageSize;
	}
	/**
	 * 
	 * @param autoPagesize
	 */
	public void setAutoPagesize(boolean autoPagesize) {
		this.autoPagesize = autoPagesize;
	}
	
	/**
	 * 获取返回报错信息
	 * @return
	 */
	public String getReturnInfo() {
		return returnInfo;
	}
	/**
	 * 
	 * @param returnInfo
	 */
	public void setReturnInfo(String returnInfo) {
		this.returnInfo = returnInfo;
	}
	/**
	 * 返回数据
	 * @return
	 */
	public List<?> getRecords() {
		return records;
	}
	public void setRecords(List<?> records) {
		this.records = records;
	}
	/**
	 * 数据库总条数
	 * @return
	 */
	public int getTotalRecord() {
		return totalRecord;
	}
	public void setTotalRecord(int totalRecord) {
		this.totalRecord = totalRecord;
	}
	public BaseForm(){
		// All fields are still null here, so both checks pass and both pages start at "1".
		// getNextPage and getPreviousPage dereference currentPage, so they depend on it being set.
		if(getStr(currentPage) == null){
			currentPage = "1";
		}
		if(getStr(totalPage) == null){
			totalPage = "1";
		}
	}
	public String getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}
	/**
	 * Later checks overwrite earlier ones and currentPage is checked last. Because every page
	 * setter also copies its value into currentPage, currentPage normally decides the result.
	 * Example: currentPage "3" with an effective size of 10 gives (3-1)*10 = 20. A non-numeric
	 * page string throws NumberFormatException.
	 */
	public int getFirstResult() {
		if(getStr(nextPage)!=null){
			firstResult = (Integer.parseInt(nextPage) -1 )* pageSize();
		}
		if(getStr(previousPage)!=null){
			firstResult = (Integer.parseInt(previousPage) -1 ) * pageSize();
		}
		if(getStr(firstPage) != null){
			firstResult = 0 ;
		}
		if(getStr(lastPage) != null){
			firstResult = (Integer.parseInt(lastPage) - 1 ) * pageSize();
		}
		if(getStr(page) != null ){
			firstResult =  (Integer.parseInt(page) - 1 ) * pageSize();
		}
		if(getStr(currentPage) != null){
			firstResult =  (Integer.parseInt(currentPage) - 1 ) * pageSize();
		}
		return firstResult;
	}
	public void setFirstResult(int firstResult) {
		this.firstResult = firstResult;
	}
	public String getNextPage() {
		// On the last page this returns the current page instead of going past it; the test is
		// plain string equality. Example: current "2" and total "5" give "3".
		if(currentPage.equals(totalPage)){
			return currentPage;
		}
		return String.valueOf(Integer.parseInt(currentPage) + 1);
	}
	public void setNextPage(String nextPage) {
		this.nextPage = nextPage;
		if(getStr(nextPage)!=null){
			// Parsing and reformatting turns "07" into "7" and throws on non-numeric input.
			currentPage = String.valueOf(Integer.parseInt(nextPage));
		}
	}
	public String getPreviousPage() {
		if(currentPage.equals("1")){
			return currentPage;
		}
		return String.valueOf(Integer.parseInt(currentPage) - 1);
	}
	public void setPreviousPage(String previousPage) {
		this.previousPage = previousPage;
		if(getStr(previousPage)!=null){
			currentPage = String.valueOf(Integer.parseInt(previousPage));
		}
	}
	public String getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}
	public String getFirstPage() {
		// Always returns "1", whatever firstPage holds.
		return "1";
	}
	public void setFirstPage(String firstPage) {
		this.firstPage = firstPage;
		if(getStr(firstPage) != null){
			currentPage = "1";
		}
	}
	public String getLastPage() {
		return totalPage;
	}
	
	public void setLastPage(String lastPage) {
		if(getStr(lastPage) != null ){
			// Unlike setNextPage, the value is copied without being parsed.
			currentPage = lastPage;
		}
		this.lastPage = lastPage;
	}
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
		if(getStr(page) != null){
			currentPage = page;
		}
	}
	/**
	 * An empty string counts as absent, so setters given "" leave currentPage unchanged.
	 */
	private String getStr(String str){
		if(str == null || "".equals(str)){
			str = null;
		}
		return str;
	}
	/**
	 * @return the start
	 */
	public String getStart() {
		return start;
	}
	/**
	 * @param start the start to set
	 */
	public void setStart(String start) {
		this.start = start;
	}
	/**
	 * Example: with auto paging off and pageSize still 0, the size becomes 10.
	 */
	private int pageSize(){
		int size = 0;
		if(autoPagesize){
			size = FrameConstant.pageSize;
		}else{
			size = pageSize;
		}
		if(size == 0){
			size = 10;
		}
		return size;
	}
	public boolean isHasNextPage() {
		return isHasNextPage;
	}
	public void setHasNextPage(boolean isHasNextPage) {
		this.isHasNextPage = isHasNextPage;
	}
	public boolean isHasPreviousPage() {
		return isHasPreviousPage;
	}
	public void setHasPreviousPage(boolean isHasPreviousPage) {
		this.isHasPreviousPage = isHasPreviousPage;
	}
	public String getPrePage() {
		return prePage;
	}
	public void setPrePage(String prePage) {
		this.prePage = prePage;
	}
    
}
